/*
 * Shows a paged list of rebate application records from the server, with pull-to-refresh and
 * load-more both going through getOrderList. The viewRefreshState field records which kind of load
 * is running. getOrderList and its callbacks read it to pick the page, decide whether to show the
 * blocking loading dialog, finish the right refresh indicator, and choose between a full reload
 * and a load-more update of the adapter. Tapping a row shows that record's admin remarks in a
 * dialog. Confirming the dialog posts a read-state change, and on success the row is updated in
 * the adapter. An empty local token, or server code 1001, opens the token-expired dialog.
 */
package com.cylanex.sdk.ui.order;

import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.PagingHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.util.ViewRefreshState;
import com.cylanex.sdk.core.widget.MaterialToolBar;
import com.cylanex.sdk.core.widget.refresh.RefreshViewLayout;
import com.cylanex.sdk.core.widget.refresh.api.RefreshLayout;
import com.cylanex.sdk.core.widget.refresh.listener.OnRefreshLoadMoreListener;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.common.MsgAlertDialog;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.RebateOrderList;
import com.cylanex.sdk.ui.order.adapter.RebateOrderAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RebateOrderListFragment extends BaseFragment implements OnRefreshLoadMoreListener {

    /**
     * Supplies the page number sent with each list request, chosen from the current
     * viewRefreshState.
     */
    private final PagingHelper paging = PagingHelper.create();
    private final RebateOrderAdapter adapter = new RebateOrderAdapter();

    /**
     * Run when the toolbar navigation is tapped; if the host never sets it, the tap does nothing.
     */
    private Runnable onBackCallback;

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    private LoadingDialogWrapper loadingDialogWrapper;
    private RefreshViewLayout refreshLayoutView;
    private LinearLayout stateContainer;

    /**
     * Starts as Default, so the first load from initData counts as an initial load. onRefresh and
     * onLoadMore overwrite it before each request, and the callbacks read this field when the
     * response arrives rather than keeping a copy from request time.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_rebate_order_list";
    }

    @Override
    protected void initView(View rootView) {

        // Created here, before any request can start, so the callbacks below can show and dismiss
        // it; they still check it for null.
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());

        // Views and drawables are looked up by resource-name strings, so these names must match
        // the packaged layout and drawable resources.
        MaterialToolBar toolBar = findViewById(rootView, "rebate_order_list_toolbar");
        toolBar.setTitle("申请记录");
        toolBar.setTitleStyle(Typeface.BOLD);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) onBackCallback.run();
            }
        });

        refreshLayoutView = findViewById(rootView, "rebate_order_refresh_layout");
        refreshLayoutView.setOnRefreshLoadMoreListener(this);

        ListView refreshListView = findViewById(rootView, "rebate_order_list_view");
        refreshListView.setAdapter(adapter);
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position maps straight to the adapter item, which is then handed to the
                // remarks dialog.
                RebateOrderList item = adapter.getItem(position);
                showDetailDialog(item);
            }
        });

        //空白状态页面
        stateContainer = findViewById(rootView, "state_view_container");
        ImageView stateIcon = findViewById(rootView, "state_view_icon");
        TextView stateText = findViewById(rootView, "state_view_text");

        stateIcon.setImageResource(getDrawableId("yc_icon_status_no_data"));
        stateText.setText("暂无数据");
    }

    /**
     * The first load runs with the Default state, so it may show the loading dialog and the
     * empty-state view.
     */
    @Override
    protected void initData() { getOrderList(); }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // The state must be set before the request, because getOrderList reads it to choose the
        // page and the callbacks read it to finish the right indicator.
        viewRefreshState = ViewRefreshState.Refresh;
        getOrderList();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        viewRefreshState = ViewRefreshState.LoadMore;
        getOrderList();
    }

    /**
     * 加载返利订单
     */
    private void getOrderList() {
        LogHelper.d("加载充值返利列表");
        String token = AccountManager.with().getToken();
        // Without a token no request is sent; an indicator already running is finished.
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            refreshLayoutView.finish(viewRefreshState);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // The page depends on the state: a load-more asks PagingHelper for a page according to
        // LoadMore, while Default and Refresh ask according to their own state.
        params.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));

        // Only the initial load shows the modal loading dialog, and only while the fragment is
        // visible to the user; refresh and load-more rely on the layout's own indicator.
        if (viewRefreshState == ViewRefreshState.Default) {
            if (loadingDialogWrapper != null && getUserVisibleHint()) {
                loadingDialogWrapper.show();
            }
        }

        ClientRequest.with().post(HostConstants.getApplyRecord, params,
            new Callback.PrepareCallback<String, ResultBody<List<RebateOrderList>>>() {
                @Override
                public ResultBody<List<RebateOrderList>> prepare(String result) throws Throwable {
                    // The raw response string is parsed here into a result holding the list of
                    // records.
                    return RebateOrderList.format(result);
                }

                @Override
                public void onSuccess(ResultBody<List<RebateOrderList>> result) {
                    if (loadingDialogWrapper != null) {
                        loadingDialogWrapper.dismiss();
                    }
                    // Code 200 is success, 1001 means the token has expired, and any other code
                    // shows the server's message.
                    if (result.getCode() == 200) {
                        List<RebateOrderList> orderList = result.getData();
                        //显示无数据布局
                        if (
                            viewRefreshState == ViewRefreshState.Default &&
                            orderList.isEmpty()
                        ) {
                            // The empty-state view replaces the list only on a Default load that
                            // returns no rows. For example, if the first load returns 0 items, the
                            // "暂无数据" view is shown and the refresh layout is hidden; a refresh
                            // that returns rows shows the list again.
                            stateContainer.setVisibility(View.VISIBLE);
                            refreshLayoutView.setVisibility(View.GONE);
                        } else {
                            stateContainer.setVisibility(View.GONE);
                            refreshLayoutView.setVisibility(View.VISIBLE);
                        }
                        // Besides the state, this tells the layout whether the returned page came
                        // back empty.
                        refreshLayoutView.finish(viewRefreshState, null != orderList && orderList.isEmpty());
                        // The flag is false only for LoadMore, which separates a load-more page
                        // from a Default or Refresh reload.
                        adapter.setDataChanged(orderList, viewRefreshState != ViewRefreshState.LoadMore);
                    } else if (result.getCode() == 1001) {
                        refreshLayoutView.finish(viewRefreshState);
                        TokenExceedAlertDialog.show(getActivity());
                    } else {
                        refreshLayoutView.finish(viewRefreshState);
                        ToastHelper.show(result.getMsg());
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (loadingDialogWrapper != null) {
                        loadingDialogWrapper.dismiss();
                    }
                    // On a network error the indicator is finished and a toast is shown, but the
                    // list and the empty-state view are left as they were.
                    refreshLayoutView.finish(viewRefreshState);
                    ToastHelper.show("加载列表失败!");
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {
                    if (loadingDialogWrapper != null) {
                        loadingDialogWrapper.dismiss();
                    }
                    // A cancelled request is handled the same way as an error.
                    refreshLayoutView.finish(viewRefreshState);
                    ToastHelper.show("加载列表失败!");
                }
            }
        );
    }


    /**
     * 显示返利订单备注信息
     * @param item 返利订单信息
     */
    private void showDetailDialog(final RebateOrderList item) {

        MsgAlertDialog.Builder builder = new MsgAlertDialog.Builder();
        builder.setTitle("提示");
        builder.setMessage(item.getAdminRemarks());
        // With the cancel button disabled, confirm is the dialog's only button, and its click is
        // what marks the record read.
        builder.setCancelButtonEnable(false);
        builder.setOnConfirmListener("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record's read state is not checked first, so every confirm sends a request,
                // even for a record that is already read.
                modifyRebateOrderReadState(item);
            }
        });
        builder.show(getChildFragmentManager());
    }

    /**
     * 修改返利订单状态为已读
     */
    private void modifyRebateOrderReadState(final RebateOrderList item) {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("id", String.valueOf(item.getId()));

        // Unlike the list load, this always shows the loading dialog when the fragment is visible,
        // whatever the refresh state.
        if (loadingDialogWrapper != null && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }

        ClientRequest.with().post(HostConstants.modifyRebateOrderReadState, map,
            new Callback.PrepareCallback<String, ResultBody<String>>() {
                @Override
                public ResultBody<String> prepare(String result) throws Throwable {
                    return ResultBody.format(result);
                }

                @Override
                public void onSuccess(ResultBody<String> result) {
                    if (loadingDialogWrapper != null) {
                        loadingDialogWrapper.dismiss();
                    }
                    if (result.getCode() == 200) {
                        // Only the tapped row is updated in the adapter; the list is not reloaded.
                        adapter.setOrderReadState(item);
                    } else if (result.getCode() == 1001) {
                        TokenExceedAlertDialog.show(getActivity());
                    } else {
                        ToastHelper.show(result.getMsg());
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A failed read-state update is only logged. The row stays unread and the user
                    // sees no toast, unlike a failed list load.
                    LogHelper.d("修改返利订单读取状态异常：" + ((null != ex && null != ex.getMessage()) ? ex.getMessage() : ""));
                    if (loadingDialogWrapper != null) {
                        loadingDialogWrapper.dismiss();
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException ex) {
                    LogHelper.d("修改返利订单读取状态异常：" + ((null != ex && null != ex.getMessage()) ? ex.getMessage() : ""));
                    if (loadingDialogWrapper != null) {
                        loadingDialogWrapper.dismiss();
                    }
                }
            }
        );
    }
}

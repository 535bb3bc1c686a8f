/*
 * Shows the signed-in user's coupons in a pull-to-refresh list and lets the user claim one from a
 * row. initData, onRefresh and onLoadMore all lead into getDiscountList, which reads the mode
 * stored in viewRefreshState to choose the request page, whether to show the loading dialog,
 * whether to show the empty-state view and how to finish the refresh layout. Each response goes
 * through a PrepareCallback, whose prepare step parses the raw string into a typed result before
 * onSuccess runs. A claim starts at the adapter's receive callback and goes to receiveDiscount,
 * which posts the coupon id and hands that item back to the adapter on success. A missing token
 * stops either request before any network call and shows the expired-token dialog.
 */
package com.cylanex.sdk.ui.welfare;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.core.util.PagingHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.util.ViewRefreshState;
import com.cylanex.sdk.core.widget.refresh.RefreshViewLayout;
import com.cylanex.sdk.core.widget.refresh.api.RefreshLayout;
import com.cylanex.sdk.core.widget.refresh.listener.OnRefreshLoadMoreListener;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.common.MsgAlertDialog;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.Constant;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.DiscountList;
import com.cylanex.sdk.ui.welfare.adapter.DiscountListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 优惠券列表
 */

public class DiscountListFragment extends BaseFragment implements OnRefreshLoadMoreListener {

    /**
     * Gives each request its page number based on the current refresh mode, and is shared by the
     * first load, refresh and load-more.
     */
    private final PagingHelper paging = PagingHelper.create();
    private final DiscountListAdapter adapter = new DiscountListAdapter();
    /**
     * Mode of the request in flight. It starts as Default for the first load, and because nothing
     * resets it, later calls keep the last gesture's value (Refresh or LoadMore).
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;
    private LoadingDialogWrapper loadingDialogWrapper;
    private RefreshViewLayout refreshLayoutView;
    private LinearLayout stateContainer;

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_refresh_list";
    }

    @Override
    protected void initView(View view) {
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());
        refreshLayoutView = findViewById(view, "refresh_layout");
        // Pull and load-more gestures call back into onRefresh and onLoadMore on this fragment.
        refreshLayoutView.setOnRefreshLoadMoreListener(this);
        ListView refreshListView = findViewById(view, "refresh_list_view");
        refreshListView.setAdapter(adapter);
        // A row's receive action passes the tapped coupon here, which is how receiveDiscount gets
        // its data.
        adapter.setOnReceiveCallback(new OnConsumer<DiscountList>() {
            @Override
            public void accept(DiscountList discountList) {
                receiveDiscount(discountList);
            }
        });

        // A row tap does not look at which coupon was tapped and always shows the same go-to-app
        // prompt.
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showDiscountDetail();
            }
        });

        // Empty-state view that replaces the refresh layout when a Default load returns no
        // coupons; its icon and text are set once here.
        stateContainer = findViewById(view, "state_view_container");
        ImageView stateIcon = findViewById(view, "state_view_icon");
        TextView stateText = findViewById(view, "state_view_text");
        stateIcon.setImageResource(getDrawableId("yc_icon_status_coupon"));
        stateText.setText("暂无优惠券");
    }


    /**
     * 提示前往APP查看更多优惠
     */
    private void showDiscountDetail() {
        new MsgAlertDialog.Builder()
                .setTitle("提示")
                .setMessage("前往APP查看更多优惠")
                .setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Fills the auth URL template with the fixed value gamedetails via
                        // String.format and opens the app with the result.
                        Constant.startCylaNexApp(getActivity(), String.format(Constant.getAppAuthUrl(), "gamedetails"));
                    }
                })
                .show(getChildFragmentManager());
    }

    @Override
    protected void initData() {
        // The first load runs while viewRefreshState is still Default.
        getDiscountList();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // The mode is set before the request so that getDiscountList and its callback both read
        // Refresh.
        viewRefreshState = ViewRefreshState.Refresh;
        getDiscountList();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        viewRefreshState = ViewRefreshState.LoadMore;
        getDiscountList();
    }

    /**
     * 获取优惠券列表
     */
    private void getDiscountList() {
        String token = AccountManager.with().getToken();
        // Without a token the request is skipped, but the refresh layout is still finished so a
        // pull or load-more gesture does not stay pending.
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            refreshLayoutView.finish(viewRefreshState);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // The page comes from the paging helper for the current mode, so the same method serves
        // first load, refresh and load-more.
        params.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));
        // The blocking loading dialog appears only for a Default-mode load while the fragment is
        // visible to the user.
        if (loadingDialogWrapper != null && viewRefreshState == ViewRefreshState.Default && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }
        ClientRequest.with().post(HostConstants.getDiscountList, params, new Callback.PrepareCallback<String, ResultBody<List<DiscountList>>>() {

            @Override
            public ResultBody<List<DiscountList>> prepare(String result) throws Throwable {
                // Runs before onSuccess and turns the raw response string into a list result.
                return DiscountList.format(result);
            }

            @Override
            public void onSuccess(ResultBody<List<DiscountList>> result) {
                if (loadingDialogWrapper != null) loadingDialogWrapper.dismiss();
                // Code 200 is handled as success. 1001 shows the expired-token dialog. Any other
                // code ends the gesture and shows the server message only while the fragment is
                // visible.
                if (result.getCode() == 200) {
                    List<DiscountList> discountList = result.getData();
                    // The empty state replaces the list only on a Default load with a null or
                    // empty list; an empty Refresh or LoadMore page keeps the list visible.
                    // Example: a first load returning [] makes the state container visible and
                    // hides the refresh layout.
                    if (viewRefreshState == ViewRefreshState.Default && (null == discountList || discountList.isEmpty())) {
                        stateContainer.setVisibility(View.VISIBLE);
                        refreshLayoutView.setVisibility(View.GONE);
                    } else {
                        stateContainer.setVisibility(View.GONE);
                        refreshLayoutView.setVisibility(View.VISIBLE);
                    }
                    // Only a non-null empty list counts as no more data; a null list finishes the
                    // gesture without that flag.
                    boolean isNoMoreData = discountList != null && discountList.isEmpty();
                    refreshLayoutView.finish(viewRefreshState, isNoMoreData);
                    // True for Default and Refresh and false only for LoadMore, so the adapter can
                    // tell a follow-on page apart from a fresh list.
                    boolean isNotLoadMore = viewRefreshState != ViewRefreshState.LoadMore;
                    adapter.setDataChanged(discountList, isNotLoadMore);
                } else if (result.getCode() == 1001) {
                    refreshLayoutView.finish(viewRefreshState);
                    TokenExceedAlertDialog.show(getActivity());
                } else {
                    refreshLayoutView.finish(viewRefreshState);
                    if (getUserVisibleHint()) ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network error only dismisses the dialog and ends the gesture, leaving the
                // current list and views as they were.
                if (loadingDialogWrapper != null) loadingDialogWrapper.dismiss();
                refreshLayoutView.finish(viewRefreshState);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // Cancellation is handled the same way as an error.
                if (loadingDialogWrapper != null) loadingDialogWrapper.dismiss();
                refreshLayoutView.finish(viewRefreshState);
            }
        });
    }

    /**
     * 领取优惠券
     */
    private void receiveDiscount(final DiscountList data) {
        String token = AccountManager.with().getToken();
        // No refresh layout is finished here, because a claim is not tied to a pull or load-more
        // gesture.
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        // The coupon is sent to the server by its id, converted to a string.
        map.put("coupon_id", String.valueOf(data.getId()));
        if (loadingDialogWrapper != null && getUserVisibleHint())
            loadingDialogWrapper.show();
        ClientRequest.with().post(HostConstants.receiveCoupon, map, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String result) throws Throwable {
                return ResultBody.format(result);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                if (loadingDialogWrapper != null) loadingDialogWrapper.dismiss();
                if (result.getCode() == 200) {
                    ToastHelper.show("领取优惠券成功!");
                    // Only the claimed item is passed to the adapter; the list is not reloaded.
                    adapter.notifyDataChanged(data);
                } else if (result.getCode() == 1001) {
                    TokenExceedAlertDialog.show(getActivity());
                } else if (getUserVisibleHint()) {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (loadingDialogWrapper != null) loadingDialogWrapper.dismiss();
                // Errors and cancellation both show a fixed failure toast, whether or not the
                // fragment is visible.
                ToastHelper.show("领取优惠券失败!");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (loadingDialogWrapper != null) loadingDialogWrapper.dismiss();
                ToastHelper.show("领取优惠券失败!");
            }

        });
    }
}

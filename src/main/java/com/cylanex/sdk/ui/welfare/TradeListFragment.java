/*
 * Shows the user's trades page by page, with pull-to-refresh and load-more, and offers a jump to
 * an external app to see more. initData makes the first request; onRefresh and onLoadMore first
 * set viewRefreshState, then call getTradeList. That shared field picks the page number, whether
 * the loading dialog shows, whether empty results show the placeholder, and whether the adapter
 * replaces or appends. A row tap or the bottom button opens a confirm dialog that ends in
 * startCylaNexApp.
 */
package com.cylanex.sdk.ui.welfare;

import android.content.ComponentName;
import android.content.Intent;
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
import com.cylanex.sdk.core.util.ViewHelper;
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
import com.cylanex.sdk.ui.data.model.GameTradeList;
import com.cylanex.sdk.ui.welfare.adapter.TradeListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradeListFragment extends BaseFragment implements OnRefreshLoadMoreListener {

    private LoadingDialogWrapper loadingDialogWrapper;
    private RefreshViewLayout refreshLayoutView;
    private LinearLayout stateContainer;
    private final PagingHelper paging = PagingHelper.create();
    private final TradeListAdapter adapter = new TradeListAdapter();
    /**
     * Only the initial load runs as Default. Refresh and load-more overwrite this field and
     * nothing resets it, so later requests keep the last gesture's state.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_trade_list";
    }

    @Override
    protected void initView(View view) {
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());
        refreshLayoutView = findViewById(view, "trade_list_refresh");
        refreshLayoutView.setOnRefreshLoadMoreListener(this);
        final ListView refreshListView = findViewById(view, "trade_list_view");
        refreshListView.setAdapter(adapter);
        // A row tap passes that trade so the launch can target its order. The bottom button passes
        // null for the general listing.
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                showAlertDialog(adapter.getItem(position));
            }
        });
        ViewHelper.setSingleClick(findViewById(view, "trade_bottom_button"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog(null);
            }
        });

        stateContainer = findViewById(view, "state_view_container");
        ImageView stateIcon = findViewById(view, "state_view_icon");
        TextView stateText = findViewById(view, "state_view_text");
        stateIcon.setImageResource(getDrawableId("yc_icon_status_trade"));
        stateText.setText("暂无交易");
    }

    @Override
    protected void initData() {
        getTradeList();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        viewRefreshState = ViewRefreshState.Refresh;
        getTradeList();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        viewRefreshState = ViewRefreshState.LoadMore;
        getTradeList();
    }

    private void getTradeList() {
        final String token = AccountManager.with().getToken();
        // With no stored token, no request is sent. The expiry dialog is shown and the refresh
        // indicator is stopped so it does not spin forever.
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            refreshLayoutView.finish(viewRefreshState);
            return;
        }

        final Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // PagingHelper derives the page from the current state. Its rules live there, not here.
        params.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));
        // The blocking loading dialog appears only on the initial load and only while the fragment
        // is visible to the user.
        if (loadingDialogWrapper != null && viewRefreshState == ViewRefreshState.Default && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }

        ClientRequest.with().post(HostConstants.getTradeList, params, new Callback.PrepareCallback<String, ResultBody<List<GameTradeList>>>() {
            @Override
            public ResultBody<List<GameTradeList>> prepare(String result) throws Throwable {
                // Converts the raw response string into a ResultBody before onSuccess sees it.
                return GameTradeList.format(result);
            }

            @Override
            public void onSuccess(final ResultBody<List<GameTradeList>> result) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }

                if (result.getCode() == 200) {
                    final List<GameTradeList> tradeList = result.getData();

                    // An empty or null first page shows the placeholder. An empty refresh or
                    // load-more result keeps the list visible.
                    if (viewRefreshState == ViewRefreshState.Default && (null == tradeList || tradeList.isEmpty())) {
                        stateContainer.setVisibility(View.VISIBLE);
                        refreshLayoutView.setVisibility(View.GONE);
                    } else {
                        stateContainer.setVisibility(View.GONE);
                        refreshLayoutView.setVisibility(View.VISIBLE);
                    }
                    // The second argument is true only for a non-null empty list, for example a
                    // load-more that returns []. A null list passes false.
                    refreshLayoutView.finish(viewRefreshState, tradeList != null && tradeList.isEmpty());
                    // Every state except LoadMore replaces the adapter's contents. LoadMore
                    // appends the new page.
                    adapter.setDataChanged(tradeList, viewRefreshState != ViewRefreshState.LoadMore);
                } else if (result.getCode() == 1001) {
                    refreshLayoutView.finish(viewRefreshState);
                    TokenExceedAlertDialog.show(getActivity());
                } else {
                    refreshLayoutView.finish(viewRefreshState);
                    // For other codes, the placeholder appears only on the initial load, and the
                    // server message is shown as a toast only while the fragment is visible.
                    if (viewRefreshState == ViewRefreshState.Default) {
                        stateContainer.setVisibility(View.VISIBLE);
                        refreshLayoutView.setVisibility(View.GONE);
                    } else {
                        stateContainer.setVisibility(View.GONE);
                        refreshLayoutView.setVisibility(View.VISIBLE);
                    }
                    if (getUserVisibleHint()) {
                        ToastHelper.show(result.getMsg());
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                refreshLayoutView.finish(viewRefreshState);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                refreshLayoutView.finish(viewRefreshState);
            }
        });
    }

    private void showAlertDialog(final GameTradeList data) {
        // A null trade becomes id 0 and an empty order number, which sends the launch down the
        // general-listing branch.
        final int id = data != null ? data.getId() : 0;
        final String orderNumber = data != null ? data.getOrdernumber() : "";
        new MsgAlertDialog.Builder()
                .setTitle("提示")
                .setMessage("前往APP查看更多交易")
                .setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startCylaNexApp(id, orderNumber);
                    }
                })
                .show(getChildFragmentManager());
    }

    private void startCylaNexApp(final int id, final String orderNumber) {
        // With no order number, the code launches a fixed external activity with extras that name
        // this package and a tab. If starting it throws, for example because the app is not
        // installed, it falls back to a URL for the "commoditydetails" page.
        if (TextHelper.isEmpty(orderNumber)) {
            final ComponentName componentName = new ComponentName("com.youcsy.gameapp", "com.youcsy.gameapp.ui.activity.MainActivity");
            try {
                Intent intent = new Intent();
                intent.setComponent(componentName);
                intent.putExtra("jumpType", 1);
                intent.putExtra("user_package_name", getActivity().getPackageName());
                intent.putExtra("accesskey", getActivity().getPackageName());
                intent.putExtra("tabPosition", "2");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                LogHelper.d("没有找到对应app");
                Constant.startCylaNexApp(getActivity(), String.format(Constant.getAppAuthUrl(), "commoditydetails"));
            }
        } else {
            // With an order, the query is appended to that URL. For example, id 12 and order "A1"
            // add "&order_id=12&ordernumber=A1".
            Constant.startCylaNexApp(getActivity(), String.format(Constant.getAppAuthUrl(), "commoditydetails") + "&order_id=" + id + "&ordernumber=" + orderNumber);
        }
    }

}

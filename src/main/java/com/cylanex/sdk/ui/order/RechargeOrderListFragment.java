/*
 * Shows the signed-in user's recharge orders as a paged list with pull-to-refresh and load-more,
 * and opens a detail screen for a tapped order. initView wires the toolbar, list, refresh layout
 * and empty-state view, and initData starts the first load. onRefresh and onLoadMore set
 * viewRefreshState and call getOrderList, which posts the token, uid and page number. The reply
 * then updates the empty view, the refresh layout and the adapter. showOrderDetail swaps the list
 * container for a child detail fragment, and that fragment's callbacks swap back, optionally
 * reloading everything.
 */
package com.cylanex.sdk.ui.order;

import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.PagingHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.util.ViewRefreshState;
import com.cylanex.sdk.core.widget.MaterialToolBar;
import com.cylanex.sdk.core.widget.refresh.RefreshViewLayout;
import com.cylanex.sdk.core.widget.refresh.api.RefreshLayout;
import com.cylanex.sdk.core.widget.refresh.listener.OnRefreshLoadMoreListener;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.RechargeOrderList;
import com.cylanex.sdk.ui.order.adapter.RechargeOrderAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 充值订单
 */
public class RechargeOrderListFragment extends BaseFragment implements OnRefreshLoadMoreListener {
    /**
     * Turns viewRefreshState into the page number sent with each request, so this class keeps no
     * page counter of its own.
     */
    private final PagingHelper paging = PagingHelper.create();
    private final RechargeOrderAdapter adapter = new RechargeOrderAdapter();
    private LoadingDialogWrapper loadingDialogWrapper;
    private RefreshViewLayout refreshLayoutView;
    private LinearLayout stateContainer;
    /**
     * Changed only by onRefresh, onLoadMore and the order-changed callback. It is read when a
     * request is built and again when its reply arrives, so a newer trigger before the reply
     * changes how that reply is applied.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;
    /**
     * Run when the toolbar navigation icon is tapped. If none has been set, the tap does nothing.
     */
    private Runnable onBackCallback;
    /**
     * Hosts the detail fragment. showOrderDetail and its two callbacks keep exactly one of this
     * frame and container visible.
     */
    private FrameLayout orderSecondary;
    private LinearLayout container;

    public void setOnBackCallback(final Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_recharge_order_list";
    }

    @Override
    protected void initView(final View view) {
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());
        container = findViewById(view, "recharge_order_container");
        orderSecondary = findViewById(view, "recharge_order_secondary");


        MaterialToolBar toolBar = findViewById(view, "recharge_order_toolbar");
        toolBar.setTitle("我的订单");
        toolBar.setTitleStyle(Typeface.BOLD);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });

        // The hint hides itself on tap, and nothing in this class shows it again.
        final RelativeLayout rlHint = findViewById(view, "recharge_order_hint");
        rlHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlHint.setVisibility(View.GONE);
            }
        });

        refreshLayoutView = findViewById(view, "recharge_order_refresh_layout");
        // This fragment is the listener, so pull-down and load-more gestures reach onRefresh and
        // onLoadMore.
        refreshLayoutView.setOnRefreshLoadMoreListener(this);

        ListView refreshListView = findViewById(view, "recharge_order_list");
        refreshListView.setAdapter(adapter);

        // The click position indexes the adapter's list directly, because the list view has no
        // header offset added here.
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                showOrderDetail(adapter.getItem(position));
            }
        });

        // Shown instead of the refresh layout only when a Default load returns no orders. Its icon
        // and text are set once, just below.
        stateContainer = findViewById(view, "state_view_container");

        ImageView stateIconView = findViewById(view, "state_view_icon");
        TextView stateTextView = findViewById(view, "state_view_text");

        stateIconView.setImageResource(getDrawableId("yc_icon_status_no_data"));
        stateTextView.setText("暂无订单");
    }

    @Override
    protected void initData() {
        // The first load runs with viewRefreshState still at Default, so it can show the loading
        // dialog and the empty view.
        getOrderList();
    }

    @Override
    public void onRefresh(final RefreshLayout refreshLayout) {
        viewRefreshState = ViewRefreshState.Refresh;
        getOrderList();
    }

    @Override
    public void onLoadMore(final RefreshLayout refreshLayout) {
        viewRefreshState = ViewRefreshState.LoadMore;
        getOrderList();
    }

    /**
     * Sends one page request for the current viewRefreshState. With no token it shows the
     * expired-login dialog, finishes the refresh layout and sends nothing.
     */
    private void getOrderList() {

        final String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            refreshLayoutView.finish(viewRefreshState);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("order_type", "1");
        params.put("user_play", AccountManager.with().getUid());
        // The page number comes from PagingHelper for the current state, not from the size of the
        // adapter.
        params.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));

        // 默认加载并且当前页面才显示
        if (viewRefreshState == ViewRefreshState.Default && loadingDialogWrapper != null && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }
        ClientRequest.with().post(HostConstants.getSpendOrder, params, new Callback.PrepareCallback<String, ResultBody<List<RechargeOrderList>>>() {

            @Override
            public ResultBody<List<RechargeOrderList>> prepare(final String text) throws Throwable {
                return RechargeOrderList.format(text);
            }

            @Override
            public void onSuccess(final ResultBody<List<RechargeOrderList>> resultBody) {
                // The dialog is dismissed on success, error and cancel alike, whether or not it
                // was shown for this request.
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                // Only code 200 is treated as success. Code 1001 shows the login-expired dialog,
                // and any other code toasts the server's message.
                if (resultBody.getCode() == 200) {
                    final List<RechargeOrderList> result = resultBody.getData();
                    // The empty view needs both a Default load and no data. For example, a Refresh
                    // that returns an empty list still shows the list area, which is now cleared
                    // by the adapter.
                    if (viewRefreshState == ViewRefreshState.Default && (null == result || result.isEmpty())) {
                        stateContainer.setVisibility(View.VISIBLE);
                        refreshLayoutView.setVisibility(View.GONE);
                    } else {
                        stateContainer.setVisibility(View.GONE);
                        refreshLayoutView.setVisibility(View.VISIBLE);
                    }
                    // The extra flag is true only for a non-null, empty page. A null data field
                    // passes false.
                    refreshLayoutView.finish(viewRefreshState, result != null && result.isEmpty());
                    // Only LoadMore appends to the list; Default and Refresh replace the adapter's
                    // contents.
                    adapter.setDataChanged(result, viewRefreshState != ViewRefreshState.LoadMore);
                } else {
                    if (resultBody.getCode() == 1001) {
                        refreshLayoutView.finish(viewRefreshState);
                        TokenExceedAlertDialog.show(getActivity());
                    } else {
                        refreshLayoutView.finish(viewRefreshState);
                        ToastHelper.show(resultBody.getMsg());
                    }
                }
            }

            @Override
            public void onError(final Throwable ex, final boolean isOnCallback) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                // Every outcome finishes the refresh layout with the current state, so a pending
                // refresh or load-more indicator stops.
                refreshLayoutView.finish(viewRefreshState);
                ToastHelper.show("加载列表失败!");
            }

            @Override
            public void onCancelled(final Callback.CancelledException cex) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                refreshLayoutView.finish(viewRefreshState);
                ToastHelper.show("加载列表失败!");
            }
        });
    }

    private void showOrderDetail(final RechargeOrderList item) {
        // The list is hidden rather than removed, so its loaded rows and scroll position remain
        // when the detail closes.
        container.setVisibility(View.GONE);
        orderSecondary.setVisibility(View.VISIBLE);

        final RechargeOrderDetailFragment fragment = new RechargeOrderDetailFragment();
        // The detail fragment receives only the order number and must load everything else itself.
        fragment.setArguments(RechargeOrderDetailFragment.toBundle(item.getOrderNumber()));

        // commitAllowingStateLoss lets the swap run even after the activity has saved its state,
        // at the cost of the transaction not being restored.
        getChildFragmentManager().beginTransaction().replace(orderSecondary.getId(), fragment).commitAllowingStateLoss();

        fragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                container.setVisibility(View.VISIBLE);
                orderSecondary.setVisibility(View.GONE);

                // After the fragment is removed, any views left in the frame are cleared so the
                // next detail starts empty.
                getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                orderSecondary.removeAllViews();
            }
        });

        fragment.setOnOrderChangedCallback(new Runnable() {
            @Override
            public void run() {
                container.setVisibility(View.VISIBLE);
                orderSecondary.setVisibility(View.GONE);

                getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                orderSecondary.removeAllViews();

                // 全部刷新一下
                viewRefreshState = ViewRefreshState.Default;
                getOrderList();
            }
        });
    }
}

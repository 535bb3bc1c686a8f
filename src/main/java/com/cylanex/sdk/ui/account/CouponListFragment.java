/*
 * Lists the coupons of one TicketType in a pull-to-refresh list and shows an empty-state view when
 * the first load finds none. with() stores the type name in the arguments; initData reads it back,
 * sets the empty tip and the adapter's type, and starts the first load. The refresh and load-more
 * callbacks set viewRefreshState and call the same getCouponList, which gets the page number from
 * PagingHelper for that state, posts the request, and on reply replaces or appends the adapter
 * data and ends the running refresh or load-more. The response callback reads viewRefreshState
 * when it runs, not when the request was sent.
 */
package com.cylanex.sdk.ui.account;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.PagingHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.util.ViewRefreshState;
import com.cylanex.sdk.core.widget.refresh.RefreshViewLayout;
import com.cylanex.sdk.core.widget.refresh.api.RefreshLayout;
import com.cylanex.sdk.core.widget.refresh.listener.OnRefreshLoadMoreListener;
import com.cylanex.sdk.ui.account.adapter.CouponListAdapter;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.CouponList;
import com.cylanex.sdk.ui.data.model.TicketType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 优惠券
 */
public class CouponListFragment extends BaseFragment implements OnRefreshLoadMoreListener {

    private static final String EXTRA_LIST_TYPE = "list_type";

    /**
     * Stores the enum name as a string; initData converts it back with valueOf, so the stored
     * value is always a valid TicketType name.
     */
    public static CouponListFragment with(TicketType type) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_LIST_TYPE, type.name());

        CouponListFragment fragment = new CouponListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Computes the page number sent with each request from the current viewRefreshState.
     */
    private final PagingHelper paging = PagingHelper.create();
    private RefreshViewLayout refreshLayoutView;
    private final CouponListAdapter adapter = new CouponListAdapter();
    private TicketType type;
    private LoadingDialogWrapper loadingDialogWrapper;
    private LinearLayout stateContainer;
    private TextView stateText;
    /**
     * Only the first load runs in Default; onRefresh and onLoadMore switch the state, and nothing
     * in this class sets it back to Default.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_refresh_list";
    }

    @Override
    protected void initView(View root) {
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());
        refreshLayoutView = findViewById(root, "refresh_layout");
        refreshLayoutView.setOnRefreshLoadMoreListener(this);

        ListView listView = findViewById(root, "refresh_list_view");
        listView.setAdapter(adapter);


        stateContainer = findViewById(root, "state_view_container");
        ImageView stateIcon = findViewById(root, "state_view_icon");
        stateText = findViewById(root, "state_view_text");
        stateIcon.setImageResource(getDrawableId("yc_icon_status_no_data"));
    }

    /**
     * Returns a per-type "no coupons" message; any type other than the three listed falls back to
     * the generic "暂无数据".
     */
    private String getEmptyTips(TicketType type){
        switch (type){
            case UNUSED:return "暂无未使用优惠券";
            case USED:return "暂无已使用优惠券";
            case EXPIRED:return "暂无已过期优惠券";
        }
        return "暂无数据";
    }
    @Override
    protected void initData() {
        // Missing arguments fall back to an empty bundle, so the type defaults to UNUSED; a stored
        // name that is not a TicketType constant makes valueOf throw IllegalArgumentException.
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        String typeName = bundle.getString(EXTRA_LIST_TYPE, TicketType.UNUSED.name());
        type = TicketType.valueOf(typeName);
        stateText.setText(getEmptyTips(type));
        adapter.setType(type);
        getCouponList();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        viewRefreshState = ViewRefreshState.Refresh;
        getCouponList();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        viewRefreshState = ViewRefreshState.LoadMore;
        getCouponList();
    }

    private void getCouponList() {
        String token = AccountManager.with().getToken();
        // Ends any running refresh or load-more animation so the layout does not stay in its
        // loading state when no request is sent.
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            refreshLayoutView.finish(viewRefreshState);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // Sends the type's numeric mode and the page number chosen by PagingHelper for the current
        // state.
        params.put("type", String.valueOf(type.mode));
        params.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));

        // The loading dialog appears only on the Default load and only when getUserVisibleHint()
        // reports the page as visible, so pages created off screen load without a dialog.
        if (viewRefreshState == ViewRefreshState.Default && loadingDialogWrapper != null && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }

        ClientRequest.with().post(HostConstants.getMyCoupon, params,
                new Callback.PrepareCallback<String, ResultBody<List<CouponList>>>() {

                    @Override
                    public ResultBody<List<CouponList>> prepare(String result) throws Throwable {
                        return CouponList.format(result);
                    }

                    @Override
                    public void onSuccess(ResultBody<List<CouponList>> result) {
                        // Each callback outcome dismisses the dialog, whether or not this load
                        // showed it.
                        if (null != loadingDialogWrapper) {
                            loadingDialogWrapper.dismiss();
                        }

                        if (result.getCode() == 200) {
                            List<CouponList> list = result.getData();
                            // The empty-state view replaces the list only on the first load with a
                            // null or empty result; an empty refresh or load-more keeps the list
                            // visible.
                            if (viewRefreshState == ViewRefreshState.Default && (null == list || list.isEmpty())) {
                                stateContainer.setVisibility(View.VISIBLE);
                                refreshLayoutView.setVisibility(View.GONE);
                            } else {
                                stateContainer.setVisibility(View.GONE);
                                refreshLayoutView.setVisibility(View.VISIBLE);
                            }
                            // The list is treated as finished only when it is non-null and empty.
                            refreshLayoutView.finish(viewRefreshState, list != null && list.isEmpty());
                            // Default and Refresh replace the adapter contents, while LoadMore
                            // appends; for example, a load-more that returns 10 coupons adds them
                            // after the rows already shown.
                            boolean isOverwrite = viewRefreshState != ViewRefreshState.LoadMore;
                            adapter.setDataChanged(list, isOverwrite);
                        } else if (result.getCode() == 1001) {
                            refreshLayoutView.finish(viewRefreshState);
                            TokenExceedAlertDialog.show(getActivity());
                        } else {
                            // Any other code ends the refresh and shows the server message as a
                            // toast, leaving the list as it was.
                            refreshLayoutView.finish(viewRefreshState);
                            ToastHelper.show(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        if (null != loadingDialogWrapper) {
                            loadingDialogWrapper.dismiss();
                        }
                        // On a failed request the dialog and any refresh or load-more are ended
                        // without a message, and the adapter data is left as it was.
                        refreshLayoutView.finish(viewRefreshState);
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        if (null != loadingDialogWrapper) {
                            loadingDialogWrapper.dismiss();
                        }
                        refreshLayoutView.finish(viewRefreshState);
                    }
                });
    }

}

/*
 * Shows the user's welfare coin balance and a paged, filterable list of coin records, and can swap
 * in a rule-note screen on demand. initData starts two independent token-authenticated POSTs: one
 * fills the balance text and the other fills the record adapter. The viewRefreshState field marks
 * each record load as a first or filter load (Default), a pull-to-refresh or a load-more. That
 * state picks the page number, whether the loading dialog appears, whether the empty view is shown
 * and the flag passed to the adapter. The type field holds the chosen filter and is sent with
 * every record request, so it must be set before getWelfareCoinRecord runs.
 */
package com.cylanex.sdk.ui.account;

import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.core.util.BigDecimalHelper;
import com.cylanex.sdk.core.util.PagingHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.util.ViewRefreshState;
import com.cylanex.sdk.core.widget.MaterialToolBar;
import com.cylanex.sdk.core.widget.refresh.RefreshViewLayout;
import com.cylanex.sdk.core.widget.refresh.api.RefreshLayout;
import com.cylanex.sdk.core.widget.refresh.listener.OnRefreshLoadMoreListener;
import com.cylanex.sdk.ui.account.adapter.WelfareCoinRecordAdapter;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.WelfareCoinRecord;

import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WelfareCoinFragment extends BaseFragment implements OnRefreshLoadMoreListener {

    /**
     * Run when the toolbar navigation is tapped; while it is null the tap does nothing.
     */
    private Runnable onBackCallback;
    private LoadingDialogWrapper loadingDialogWrapper;
    /**
     * Main content; showWelfareNoteFragment and its back callback swap its visibility with
     * secondaryContainer.
     */
    private LinearLayout container;
    private FrameLayout secondaryContainer;
    private LinearLayout xt_ll_view;
    private TextView tvOver;
    private TextView tvCondition;
    private TextView xt_tv_text;
    private RefreshViewLayout refreshViewLayout;
    /**
     * Empty-state view, shown in place of refreshViewLayout when a Default load returns no
     * records.
     */
    private LinearLayout stateContainer;

    private final PagingHelper paging = PagingHelper.create();
    private final WelfareCoinRecordAdapter adapter = new WelfareCoinRecordAdapter();
    /**
     * Set before each getWelfareCoinRecord call and read again inside its response callbacks
     * rather than captured, so the callbacks see the value current when the response arrives.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;
    /**
     * Filter index sent as the type parameter, labelled by getSortText: 1 is income, 2 is expense
     * and anything else is all.
     */
    private int type = 0;

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_welfare_coin";
    }

    @Override
    protected void initView(View view) {
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());
        container = findViewById(view, "welfare_coin_container");
        secondaryContainer = findViewById(view, "welfare_coin_secondary_container");
        MaterialToolBar toolBar = findViewById(view, "welfare_coin_toolbar");
        toolBar.setTitle("福利币余额");
        toolBar.setTitleStyle(Typeface.BOLD);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != onBackCallback) {
                    onBackCallback.run();
                }
            }
        });

        //获取控件，
        xt_ll_view=findViewById(view,"xt_ll_view");
        tvOver = findViewById(view,"xt_tv_over");
        tvCondition=findViewById(view,"xt_tv_condition");
        refreshViewLayout=findViewById(view,"xt_wallet_spring");
        // This fragment handles both pull-to-refresh and load-more for the list.
        refreshViewLayout.setOnRefreshLoadMoreListener(this);

        ListView listView=findViewById(view,"xt_wallet_list");
        listView.setAdapter(adapter);

        //点击规则说明，在下一级展示
        xt_tv_text=findViewById(view,"xt_tv_text");
        xt_tv_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWelfareNoteFragment();
            }
        });

        //点击排序
        final WalletSortWindow sortWindow = new WalletSortWindow(getActivity());
        LinearLayout sortView=findViewById(view,"welfare_coin_sort");
        sortWindow.create(sortView);
        sortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortWindow.show("全部","收入","支出");
            }
        });

        // A filter choice resets the state to Default so the list reloads like a first load, with
        // the loading dialog and the empty check, and type is updated before the request reads it.
        sortWindow.setOnItemClickCallback(new OnConsumer<Integer>() {
            @Override
            public void accept(Integer i) {
                viewRefreshState = ViewRefreshState.Default;
                tvCondition.setText(getSortText(i));
                type = i;
                getWelfareCoinRecord();
            }
        });

        stateContainer = findViewById(view, "state_view_container");
        ImageView stateViewIcon = findViewById(view, "state_view_icon");
        TextView stateViewTextView = findViewById(view, "state_view_text");
        // The state view's icon and text are set once here; only its visibility changes later, in
        // the record response.
        stateViewIcon.setImageResource(getDrawableId("yc_icon_status_no_data"));
        stateViewTextView.setText("暂无数据");
    }

    /**
     * Any index other than 1 or 2 falls back to the all label, so 0 and 5 both give 全部.
     */
    private String getSortText(int currentIndex) {
        switch (currentIndex) {
            case 1:
                return "收入";
            case 2:
                return "支出";
            default:
                return "全部";
        }
    }

    /**
     * Hides the main content and shows a new WelfareCoinNoteFragment in the secondary container;
     * its back callback reverses the swap and removes that fragment.
     */
    private void showWelfareNoteFragment() {
        container.setVisibility(View.GONE);
        secondaryContainer.setVisibility(View.VISIBLE);
        final WelfareCoinNoteFragment fragment = new WelfareCoinNoteFragment();
        // commitAllowingStateLoss lets the transaction run even after the host state has been
        // saved, instead of throwing.
        getChildFragmentManager()
                .beginTransaction()
                .replace(secondaryContainer.getId(), fragment)
                .commitAllowingStateLoss();
        fragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                container.setVisibility(View.VISIBLE);
                secondaryContainer.setVisibility(View.GONE);
                getChildFragmentManager()
                        .beginTransaction()
                        .remove(fragment)
                        .commitAllowingStateLoss();
                // Clears any views still held by the container once the note fragment is removed.
                secondaryContainer.removeAllViews();
            }
        });
    }

    @Override
    protected void initData() {
        // The two loads are independent, so a failed balance request does not stop the record list
        // from loading.
        getWelfareCoinBalance();
        getWelfareCoinRecord();
    }

    /**
     * With no token it shows the expired-login dialog and sends no request.
     */
    private void getWelfareCoinBalance() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }
        final Map<String, String> map = new HashMap<>();
        map.put("token", token);

        ClientRequest.with().post(
                HostConstants.getWalletUserInfo,
                map,
                new Callback.PrepareCallback<String, ResultBody<String>>() {
                    @Override
                    public ResultBody<String> prepare(String s) throws Throwable {
                        // Parsing runs in prepare, and onSuccess then receives the parsed body.
                        return ResultBody.format(s);
                    }

                    @Override
                    public void onSuccess(ResultBody<String> resultBody) {
                        // Only code 200 is read; its data is itself a JSON string holding the
                        // welfare field.
                        if (resultBody.getCode()==200){
                            try {
                                JSONObject jsonObject = new JSONObject(resultBody.getData());
                                Number welfare = BigDecimalHelper.format(jsonObject.optString("welfare"));
                                // Two decimals with RoundingMode.DOWN truncate toward zero, so
                                // 12.349 shows as 12.34, not 12.35.
                                tvOver.setText(BigDecimalHelper.formatAmount(welfare, 2, RoundingMode.DOWN));
                            } catch (JSONException e) {
                                // If the data string is malformed, only a toast is shown and the
                                // balance text keeps its previous value.
                                ToastHelper.show("加载详情失败!");
                            }
                        }else {
                            ToastHelper.show(resultBody.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        ToastHelper.show("加载详情失败!");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {
                        ToastHelper.show("加载详情失败!");
                    }
                }
        );
    }

    /**
     * Pull-to-refresh marks the state as Refresh, so the page number and the adapter flag follow
     * that mode.
     */
    @Override
    public void onRefresh(final RefreshLayout refreshLayout) {
        viewRefreshState = ViewRefreshState.Refresh;
        getWelfareCoinRecord();
    }

    /**
     * Load-more marks the state as LoadMore, so the response goes to the adapter with a false
     * flag.
     */
    @Override
    public void onLoadMore(final RefreshLayout refreshLayout) {
        viewRefreshState = ViewRefreshState.LoadMore;
        getWelfareCoinRecord();
    }

    /**
     * Posts a record query for the current type and page. Every path calls
     * refreshViewLayout.finish, including the missing-token return, so the refresh or load-more
     * indicator is always stopped.
     */
    private void getWelfareCoinRecord() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            refreshViewLayout.finish(viewRefreshState);
            return;
        }
        final Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("type", String.valueOf(type));
        // The page comes from paging for the current state, so Default, Refresh and LoadMore loads
        // can ask for different pages.
        map.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));
        // The dialog appears only for Default loads while the fragment is visible to the user;
        // refresh and load-more rely on the layout's own indicator.
        if (ViewRefreshState.Default == viewRefreshState && null != loadingDialogWrapper && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }

        ClientRequest.with().post(
                HostConstants.getWelfareDetail,
                map,
                new Callback.PrepareCallback<String, ResultBody<List<WelfareCoinRecord>>>() {
                    @Override
                    public ResultBody<List<WelfareCoinRecord>> prepare(String s) throws Throwable {
                        return WelfareCoinRecord.format(s);
                    }

                    @Override
                    public void onSuccess(ResultBody<List<WelfareCoinRecord>> resultBody) {
                        // The dialog is dismissed before any result check, so it closes on every
                        // response code.
                        if (null != loadingDialogWrapper) {
                            loadingDialogWrapper.dismiss();
                        }
                        if (resultBody.getCode() == 200) {
                            List<WelfareCoinRecord> records = resultBody.getData();
                            // The empty state appears only for a Default load whose data is null
                            // or empty. An empty Refresh or LoadMore result keeps the list
                            // visible.
                            if (viewRefreshState == ViewRefreshState.Default && (null == records || records.isEmpty())) {
                                refreshViewLayout.setVisibility(View.GONE);
                                stateContainer.setVisibility(View.VISIBLE);
                            } else {
                                refreshViewLayout.setVisibility(View.VISIBLE);
                                stateContainer.setVisibility(View.GONE);
                            }
                            // The second argument is true only for a non-null empty list; null
                            // data passes false.
                            refreshViewLayout.finish(viewRefreshState, null != records && records.isEmpty());
                            // The flag is true for Default and Refresh and false only for
                            // LoadMore.
                            adapter.setDataChanged(records, viewRefreshState != ViewRefreshState.LoadMore);
                        } else if (resultBody.getCode() == 1001) {
                            refreshViewLayout.finish(viewRefreshState);
                            TokenExceedAlertDialog.show(getActivity());
                        } else {
                            refreshViewLayout.finish(viewRefreshState);
                            ToastHelper.show(resultBody.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        if (null != loadingDialogWrapper) {
                            loadingDialogWrapper.dismiss();
                        }
                        // The loading dialog is closed and the indicator stopped, with no message
                        // shown.
                        refreshViewLayout.finish(viewRefreshState);
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {
                        if (null != loadingDialogWrapper) {
                            loadingDialogWrapper.dismiss();
                        }
                        refreshViewLayout.finish(viewRefreshState);
                    }
                }
        );
    }
}

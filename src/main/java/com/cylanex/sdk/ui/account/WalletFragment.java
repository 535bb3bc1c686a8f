/*
 * Wallet screen that shows the platform-coin balance and a pageable list of balance records,
 * filterable to all, income or expense. initData loads the balance and the first page of records
 * and registers a recharge-result callback that reloads both. Every record load goes through
 * getWalletRecord, which reads the shared type and viewRefreshState fields. Callers set the state
 * first (Default for a first load or filter change, Refresh for pull-down, LoadMore for paging,
 * Append after a recharge), and that state picks the page number, whether a loading dialog
 * appears, whether the empty-state view may replace the list and the isRefresh flag passed to the
 * adapter. The recharge button swaps the main container for a child WalletRechargeFragment, and
 * its back callback restores the wallet.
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
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.PagingHelper;
import com.cylanex.sdk.core.util.PayControlUtils;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.util.ViewRefreshState;
import com.cylanex.sdk.core.widget.MaterialToolBar;
import com.cylanex.sdk.core.widget.refresh.RefreshViewLayout;
import com.cylanex.sdk.core.widget.refresh.api.RefreshLayout;
import com.cylanex.sdk.core.widget.refresh.listener.OnRefreshLoadMoreListener;
import com.cylanex.sdk.open.api.OnRechargeResultCallbacks;
import com.cylanex.sdk.ui.account.adapter.WalletRecordAdapter;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.WalletRecord;
import com.cylanex.sdk.ui.pay.PayDispatcher;

import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钱包管理
 */
public class WalletFragment extends BaseFragment implements OnRefreshLoadMoreListener{
    /**
     * Turns the current viewRefreshState into the page number sent with each record request.
     */
    private final PagingHelper paging = PagingHelper.create();
    /**
     * One adapter for the fragment's whole lifetime; each successful record response is handed to
     * it together with an isRefresh flag.
     */
    private final WalletRecordAdapter adapter = new WalletRecordAdapter();

    private ListView listView;
    private RefreshViewLayout refreshViewLayout;
    private LinearLayout stateContainer;
    private TextView tvOver;
    private TextView tvCondition;
    private LinearLayout container;
    private LoadingDialogWrapper loadingDialogWrapper;
    private FrameLayout secondaryContainer;
    private TextView toPay;
    private ImageView xt_iv_activity;

    private Runnable onBackCallback;

    /**
     * Record filter sent as the type parameter: 0 for all, 1 for income, 2 for expense, matching
     * getSortText and the order of the sort window's items.
     */
    private int type = 0;

    /**
     * Set by every caller just before getWalletRecord and read both while building the request and
     * again when its callbacks run.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;

    public void setOnBackCallback(Runnable callback) {
        onBackCallback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_wallet";
    }

    @Override
    protected void initView(View root) {
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());

        container = findViewById(root, "wallet_container");
        secondaryContainer = findViewById(root, "wallet_secondary_container");

        MaterialToolBar toolBar = findViewById(root, "wallet_toolbar");
        toolBar.setTitle("平台币余额");
        toolBar.setTitleStyle(Typeface.BOLD);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });


        tvOver = findViewById(root,"xt_tv_over");
        tvCondition = findViewById(root,"xt_tv_condition");
        refreshViewLayout = findViewById(root,"xt_wallet_spring");
        refreshViewLayout.setOnRefreshLoadMoreListener(this);
        listView = findViewById(root,"xt_wallet_list");

        listView.setAdapter(adapter);
        xt_iv_activity = findViewById(root,"xt_iv_activity");

        View walletSort = findViewById(root, "wallet_sort");
        toPay= findViewById(root, "xt_tv_pay");
        // INVISIBLE rather than GONE, so the button keeps its space in the layout when payment is
        // not allowed to show.
        if(!PayControlUtils.getInstance().checkCanShow()){
            toPay.setVisibility(View.INVISIBLE);
        }
        // One window is built and anchored to the sort view once, then reused for every click.
        final WalletSortWindow walletSortWindow= new WalletSortWindow(getActivity());
        walletSortWindow.create(walletSort);
        walletSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order of these labels defines the index passed back, so tapping "支出" yields
                // 2.
                walletSortWindow.show("全部","收入","支出");
            }
        });

        walletSortWindow.setOnItemClickCallback(new OnConsumer<Integer>() {
            @Override
            public void accept(Integer index) {
                // A filter change counts as a fresh first load: Default brings up the loading
                // dialog and allows the empty-state view; picking index 2 sets the label "支出" and
                // type 2 before loading.
                viewRefreshState = ViewRefreshState.Default;
                tvCondition.setText(getSortText(index));
                type = index;
                getWalletRecord();
            }
        });

        toPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWalletRechargeFragment();
            }
        });

        stateContainer = findViewById(root,"state_view_container");
        ImageView stateIcon = findViewById(root,"state_view_icon");
        TextView stateText = findViewById(root,"state_view_text");

        // The empty-state view is filled in once here; getWalletRecord only switches its
        // visibility.
        stateIcon.setImageResource(getDrawableId("yc_icon_status_no_data"));
        stateText.setText("暂无明细");
    }

    /**
     * Maps a filter index to its label; any index other than 1 or 2, including 0, reads "全部".
     */
    private String getSortText(int type) {
        switch (type){
            case 1:return "收入";
            case 2:return "支出";
            default:return "全部";
        }
    }

    @Override
    protected void initData() {
        // Balance and records are two separate requests, so either can fail without affecting the
        // other.
        getWalletDetail();
        getWalletRecord();

        // Registered on the shared PayDispatcher; it reloads on every result code, successful or
        // not.
        PayDispatcher.with().setRechargeCallback(new OnRechargeResultCallbacks() {
            @Override
            public void onResult(int resultCode) {
                // 充值完成后，刷新明细列表
                LogHelper.d("充值完成，刷新钱包数据，充值结果：" + resultCode);
                // Append is neither Default nor LoadMore, so this reload shows no loading dialog,
                // keeps the list visible even when empty and passes isRefresh true.
                viewRefreshState = ViewRefreshState.Append;
                getWalletDetail();
                getWalletRecord();
            }
        });
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Pull-down reload for the current filter; the page number comes from paging for the
        // Refresh state.
        viewRefreshState = ViewRefreshState.Refresh;
        getWalletRecord();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Next-page load; LoadMore is the only state that passes isRefresh false to the adapter.
        viewRefreshState = ViewRefreshState.LoadMore;
        getWalletRecord();
    }

    /**
     * Fetches the balance; without a token it opens the token dialog instead of sending anything.
     */
    private void getWalletDetail(){
        String token= AccountManager.with().getToken();
        if(TextHelper.isEmpty(token)){
            TokenExceedAlertDialog.show(getActivity());
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("token", token);

        ClientRequest.with()
                .post(HostConstants.getWalletUserInfo, params,new Callback.PrepareCallback<String, ResultBody<String>>() {
                    @Override
                    public ResultBody<String> prepare(String result) throws Throwable {
                        return ResultBody.format(result);
                    }

                    @Override
                    public void onSuccess(ResultBody<String> resultBody) {
                        if (resultBody.getCode() == 200) {
                            try {
                                // 格式化金额
                                Number money = BigDecimalHelper.format(new JSONObject(resultBody.getData()).optString("money"));
                                // Two decimals with RoundingMode.DOWN truncate toward zero, so a
                                // balance of 12.349 reads 12.34 and is never rounded up.
                                tvOver.setText(BigDecimalHelper.formatAmount(money, 2, RoundingMode.DOWN));
                            } catch (JSONException e) {
                                // Only a data field that is not a valid JSON object lands here;
                                // network failures go to onError instead.
                                ToastHelper.show("加载详情失败!");
                            }
                        } else {
                            ToastHelper.show(resultBody.getMsg());
                        }
                    }
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ToastHelper.show("加载详情失败!");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        ToastHelper.show("加载详情失败!");
                    }
                });
    }

    /**
     * Fetches one page of records for the current type, with the page chosen by paging from
     * viewRefreshState.
     */
    private void getWalletRecord(){
        String token= AccountManager.with().getToken();
        if(TextHelper.isEmpty(token)){
            TokenExceedAlertDialog.show(getActivity());
            // Ends any pull or load-more animation even though no request is sent.
            refreshViewLayout.finish(viewRefreshState);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("type", String.valueOf(type));
        params.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));
        // Only Default loads show the blocking dialog; pull-down and load-more rely on the refresh
        // layout's own indicator.
        if(viewRefreshState== ViewRefreshState.Default){
            if (loadingDialogWrapper != null && getUserVisibleHint()) {
                loadingDialogWrapper.show();
            }
        }

        ClientRequest.with()
                .post(HostConstants.getMoneyDetail, params, new Callback.PrepareCallback<String, ResultBody<List<WalletRecord>>>() {
                    @Override
                    public ResultBody<List<WalletRecord>> prepare(String result) throws Throwable {
                        return WalletRecord.format(result);
                    }

                    @Override
                    public void onSuccess(ResultBody<List<WalletRecord>> result) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        if (result.getCode() == 200) {
                            List<WalletRecord> data = result.getData();
                            boolean isEmpty = false;

                            // 首页为空
                            if (viewRefreshState== ViewRefreshState.Default&&(null == data || data.isEmpty())) {
                                refreshViewLayout.setVisibility(View.GONE);
                                stateContainer.setVisibility(View.VISIBLE);
                            } else {
                                refreshViewLayout.setVisibility(View.VISIBLE);
                                stateContainer.setVisibility(View.GONE);
                            }
                            // Null data leaves isEmpty false; only an explicit empty list is
                            // reported to finish as having no more records.
                            if (data != null && data.isEmpty()) {
                                isEmpty = true;
                            }
                            refreshViewLayout.finish(viewRefreshState, isEmpty);
                            // Every state except LoadMore passes true here, Append and Refresh
                            // included.
                            boolean isRefresh = viewRefreshState!= ViewRefreshState.LoadMore;
                            adapter.setDataChanged(data,isRefresh);
                        } else if (result.getCode() == 1001) {
                            // Non-200 replies still call finish so the refresh layout does not
                            // stay stuck in its loading state.
                            refreshViewLayout.finish(viewRefreshState);
                            TokenExceedAlertDialog.show(getActivity());
                        } else {
                            refreshViewLayout.finish(viewRefreshState);
                            ToastHelper.show(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        refreshViewLayout.finish(viewRefreshState);
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        refreshViewLayout.finish(viewRefreshState);
                    }
                });

    }

    /**
     * Hides the wallet and shows the recharge screen in the secondary container; each tap builds a
     * new WalletRechargeFragment, which replace swaps in for any earlier one.
     */
    private void showWalletRechargeFragment() {
        container.setVisibility(View.GONE);
        secondaryContainer.setVisibility(View.VISIBLE);

        final WalletRechargeFragment fragment = new WalletRechargeFragment();
        getChildFragmentManager()
                .beginTransaction()
                .replace(secondaryContainer.getId(), fragment)
                .commitAllowingStateLoss();
        // Back reverses the swap: the wallet is shown again, the child fragment is removed, and
        // any views still left in the container are cleared.
        fragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {

                container.setVisibility(View.VISIBLE);
                secondaryContainer.setVisibility(View.GONE);

                getChildFragmentManager()
                        .beginTransaction()
                        .remove(fragment)
                        .commitAllowingStateLoss();

                secondaryContainer.removeAllViews();
            }
        });
    }
}

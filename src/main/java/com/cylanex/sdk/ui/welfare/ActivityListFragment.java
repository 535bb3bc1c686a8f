/*
 * Lists rebate activities in one refreshable list and passes taps to the host: a row tap goes to
 * the detail consumer and the adapter's apply action goes to the apply consumer. Load-more is
 * switched off in initView, so data comes from the first load in initData and from
 * pull-to-refresh, and no page number is sent. getActivityList posts the token, shows a loading
 * dialog only on the first load while the fragment is visible, and on each callback dismisses it
 * and finishes the refresh layout. When the first load returns no activities, an empty-state
 * container takes the list's place.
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
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.RebateActivityList;
import com.cylanex.sdk.ui.welfare.adapter.ActivityListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityListFragment extends BaseFragment
        implements OnRefreshLoadMoreListener {
    private final PagingHelper paging = PagingHelper.create();
    private final ActivityListAdapter adapter = new ActivityListAdapter();
    /**
     * Default until the first pull; the empty-state check and the loading dialog apply only while
     * it is still Default. It is never reset, so after one pull later results can no longer bring
     * up the empty state.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;

    /**
     * Created in initView for the host activity; each use checks it for null first.
     */
    private LoadingDialogWrapper loadingDialogWrapper;
    private RefreshViewLayout refreshLayoutView;
    private LinearLayout stateContainer;
    /**
     * Host consumers for the apply action and for row taps; either may stay unset, and then that
     * tap is ignored.
     */
    private OnConsumer<RebateActivityList> onRebateApplyCallbacks;
    private OnConsumer<RebateActivityList> onRebateDetailCallbacks;

    public void setOnRebateApplyCallbacks(OnConsumer<RebateActivityList> callbacks) {
        this.onRebateApplyCallbacks = callbacks;
    }

    public void setOnRebateDetailCallbacks(OnConsumer<RebateActivityList> callbacks) {
        this.onRebateDetailCallbacks = callbacks;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_refresh_list";
    }

    @Override
    protected void initView(View view) {
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());
        refreshLayoutView = findViewById(view, "refresh_layout");
        // Load-more is disabled so the list is one page; finish is called once with Default and
        // noMoreData false to set the layout up before any data arrives.
        refreshLayoutView.setEnableLoadMore(false);
        refreshLayoutView.setOnRefreshLoadMoreListener(this);
        refreshLayoutView.finish(viewRefreshState, false);

        ListView refreshListView = findViewById(view, "refresh_list_view");
        refreshListView.setAdapter(adapter);
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onRebateDetailCallbacks != null) {
                    onRebateDetailCallbacks.accept(adapter.getItem(position));
                }
            }
        });

        // The adapter's apply action goes through this wrapper, which reads the field when it
        // fires, so the host can set or change its callback after initView.
        adapter.setOnRebateApplyCallbacks(new OnConsumer<RebateActivityList>() {
            @Override
            public void accept(RebateActivityList data) {
                if (onRebateApplyCallbacks != null) {
                    onRebateApplyCallbacks.accept(data);
                }
            }
        });

        // The icon and text of the empty state are fixed here; getActivityList only toggles this
        // container's visibility against the refresh layout.
        stateContainer = findViewById(view, "state_view_container");
        ImageView stateIcon = findViewById(view, "state_view_icon");
        TextView stateText = findViewById(view, "state_view_text");

        stateIcon.setImageResource(getDrawableId("yc_icon_status_activity"));
        stateText.setText("暂无活动");
    }

    @Override
    protected void initData() {
        getActivityList();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        viewRefreshState = ViewRefreshState.Refresh;
        getActivityList();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        viewRefreshState = ViewRefreshState.LoadMore;
        getActivityList();
    }

    private void getActivityList() {
        String token = AccountManager.with().getToken();
        // Same token check as the request path: the dialog is shown and the layout finished
        // without sending anything.
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            refreshLayoutView.finish(viewRefreshState);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("token", token);

        // The dialog shows only on the first load and only while the fragment reports itself
        // visible to the user; pulls rely on the refresh layout's own indicator.
        if (loadingDialogWrapper != null
                && viewRefreshState == ViewRefreshState.Default
                && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }

        ClientRequest.with()
                .post(HostConstants.getGameRebateActivity, params,
                        new Callback.PrepareCallback<String, ResultBody<List<RebateActivityList>>>() {
                            @Override
                            public ResultBody<List<RebateActivityList>> prepare(String json) throws Throwable {
                                return RebateActivityList.format(json);
                            }

                            @Override
                            public void onSuccess(ResultBody<List<RebateActivityList>> result) {
                                // Each callback dismisses the dialog, so one opened above does not
                                // stay on screen after the request ends.
                                if (loadingDialogWrapper != null) {
                                    loadingDialogWrapper.dismiss();
                                }

                                if (result.getCode() == 200) {
                                    List<RebateActivityList> rebateActivityList =
                                            result.getData();

                                    // Example: a first load returning null or an empty list shows
                                    // the empty state and hides the list; a refresh returning an
                                    // empty list keeps the list visible, because the state is then
                                    // Refresh.
                                    if (viewRefreshState == ViewRefreshState.Default
                                            && (rebateActivityList == null || rebateActivityList.isEmpty())) {
                                        stateContainer.setVisibility(View.VISIBLE);
                                        refreshLayoutView.setVisibility(View.GONE);
                                    } else {
                                        stateContainer.setVisibility(View.GONE);
                                        refreshLayoutView.setVisibility(View.VISIBLE);
                                    }

                                    // noMoreData is true exactly when the result is empty,
                                    // matching QuestionListFragment; change both together.
                                    boolean noMoreData = false;
                                    if (rebateActivityList != null) {
                                        noMoreData = rebateActivityList.isEmpty();
                                    }

                                    refreshLayoutView.finish(viewRefreshState, noMoreData);

                                    // Default and Refresh both give true, so with load-more
                                    // disabled each result goes to the adapter as a refresh.
                                    boolean isRefresh =
                                            viewRefreshState != ViewRefreshState.LoadMore;
                                    adapter.setDataChanged(rebateActivityList,
                                            isRefresh);
                                } else if (result.getCode() == 1001) {
                                    refreshLayoutView.finish(viewRefreshState);
                                    TokenExceedAlertDialog.show(getActivity());
                                } else {
                                    refreshLayoutView.finish(viewRefreshState);
                                    // The server message is shown only while the fragment is
                                    // visible, so a hidden page fails without a toast.
                                    if (getUserVisibleHint()) {
                                        ToastHelper.show(result.getMsg());
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                if (loadingDialogWrapper != null) {
                                    loadingDialogWrapper.dismiss();
                                }

                                refreshLayoutView.finish(viewRefreshState);
                            }

                            @Override
                            public void onCancelled(Callback.CancelledException cex) {
                                if (loadingDialogWrapper != null) {
                                    loadingDialogWrapper.dismiss();
                                }

                                refreshLayoutView.finish(viewRefreshState);
                            }
                        });
    }
}

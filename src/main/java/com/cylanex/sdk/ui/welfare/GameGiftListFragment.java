/*
 * Shows a paged, pull-to-refresh list of gifts and lets the user claim one. initView wires the
 * list, its adapter and the refresh layout to this fragment. initData, onRefresh and onLoadMore
 * set the shared viewRefreshState and then call getGiftList, whose response callbacks read that
 * same field to decide how to finish the layout, whether to show the empty state and how to feed
 * the adapter. Claiming goes from the adapter's receive callback to receiveGift, which posts the
 * gift id; on success it stores the returned key on the item and opens GiftReceiveAlertDialog. Row
 * taps are forwarded to the consumer set through setOnGiftDetailCallbacks.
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
import com.cylanex.sdk.ui.data.model.GiftList;
import com.cylanex.sdk.ui.welfare.adapter.GiftListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameGiftListFragment extends BaseFragment implements OnRefreshLoadMoreListener {

    /**
     * Turns viewRefreshState into the page number sent with each list request.
     */
    private final PagingHelper paging = PagingHelper.create();
    private final GiftListAdapter adapter = new GiftListAdapter();

    private RefreshViewLayout refreshLayoutView;

    private LinearLayout stateContainer;
    private LoadingDialogWrapper loadingDialogWrapper;

    /**
     * Shared by each request and its callbacks. It is set before every pull but never put back to
     * Default in this class, so Default holds only until the first refresh or load-more.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;
    /**
     * Optional: while it is null, tapping a row does nothing.
     */
    private OnConsumer<GiftList> onGiftDetailCallbacks;

    /**
     * The field is read at click time, so this can be called before or after initView.
     */
    public void setOnGiftDetailCallbacks(OnConsumer<GiftList> onGiftDetailCallbacks) {
        this.onGiftDetailCallbacks = onGiftDetailCallbacks;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_refresh_list";
    }

    @Override
    protected void initView(View rootView) {
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());
        refreshLayoutView = findViewById(rootView, "refresh_layout");
        // This fragment handles both pull directions, and each one only changes viewRefreshState
        // and reloads.
        refreshLayoutView.setOnRefreshLoadMoreListener(this);

        ListView refreshListView = findViewById(rootView, "refresh_list_view");
        refreshListView.setAdapter(adapter);
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onGiftDetailCallbacks != null) {
                    onGiftDetailCallbacks.accept(adapter.getItem(position));
                }
            }
        });
        // The adapter's claim action routes here, so the request, the dialogs and the row update
        // all stay in this fragment.
        adapter.setOnReceiveCallback(new OnConsumer<GiftList>() {
            @Override
            public void accept(GiftList data) {
                receiveGift(data);
            }
        });

        // Empty-state views, shown in place of the list when the first load returns nothing.
        stateContainer = findViewById(rootView, "state_view_container");
        ImageView stateIcon = findViewById(rootView, "state_view_icon");
        TextView stateText = findViewById(rootView, "state_view_text");
        stateIcon.setImageResource(getDrawableId("yc_icon_status_gift"));
        stateText.setText("暂无礼包");
    }

    @Override
    protected void initData() {
        // The first load runs while viewRefreshState is still Default.
        getGiftList();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        viewRefreshState = ViewRefreshState.Refresh;
        getGiftList();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        viewRefreshState = ViewRefreshState.LoadMore;
        getGiftList();
    }

    /**
     * Loads one page for the current viewRefreshState. With no token it shows the expired-login
     * dialog, finishes the refresh layout and sends nothing.
     */
    private void getGiftList() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            // The layout is finished even without a request, so a pull gesture does not stay in
            // its loading state.
            refreshLayoutView.finish(viewRefreshState);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));

        // The blocking dialog appears only for the initial Default load, and only while the
        // fragment is visible to the user.
        if (loadingDialogWrapper != null && viewRefreshState == ViewRefreshState.Default && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }
        ClientRequest.with().post(HostConstants.getGiftList, params,
                new Callback.PrepareCallback<String, ResultBody<List<GiftList>>>() {
                    @Override
                    public ResultBody<List<GiftList>> prepare(String json) throws Throwable {
                        // Parsing uses the state held when the response arrives.
                        return GiftList.format(json, viewRefreshState);
                    }

                    @Override
                    public void onSuccess(ResultBody<List<GiftList>> res) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }

                        if (res.getCode() == 200) {
                            List<GiftList> list = res.getData();
                            // The empty state replaces the list only on the Default load. An empty
                            // page from a refresh or load-more keeps the list visible.
                            if (viewRefreshState == ViewRefreshState.Default && (null == list || list.isEmpty())) {
                                stateContainer.setVisibility(View.VISIBLE);
                                refreshLayoutView.setVisibility(View.GONE);
                            } else {
                                stateContainer.setVisibility(View.GONE);
                                refreshLayoutView.setVisibility(View.VISIBLE);
                            }

                            // Only a non-null empty page marks the end. For example, a load-more
                            // returning [] finishes with noMoreData true, while a null list gives
                            // false.
                            boolean noMoreData = (list != null && list.isEmpty());
                            refreshLayoutView.finish(viewRefreshState, noMoreData);
                            // This is true for Default and Refresh, and false only for LoadMore.
                            boolean dataChanged = viewRefreshState != ViewRefreshState.LoadMore;
                            adapter.setDataChanged(list, dataChanged);

                        } else if (res.getCode() == 1001) {
                            refreshLayoutView.finish(viewRefreshState);
                            TokenExceedAlertDialog.show(getActivity());
                        } else {
                            refreshLayoutView.finish(viewRefreshState);
                            // Server messages are toasted only while the fragment is visible.
                            if (getUserVisibleHint()) {
                                ToastHelper.show(res.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        // Errors and cancels leave the list and the empty state as they were, and
                        // only finish the refresh layout.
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


    /**
     * Claims one gift by posting its id with the token. On code 200 it shows the returned key in a
     * dialog, stores the key on the item and passes that item to the adapter. A missing token
     * shows the expired-login dialog and sends nothing.
     */
    private void receiveGift(final GiftList data) {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("gift_id", String.valueOf(data.getId()));
        if (loadingDialogWrapper != null && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }
        ClientRequest.with().post(HostConstants.receiveGift, params,
                new Callback.PrepareCallback<String, ResultBody<String>>() {
                    @Override
                    public ResultBody<String> prepare(String json) throws Throwable {
                        return ResultBody.format(json);
                    }

                    @Override
                    public void onSuccess(ResultBody<String> res) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }

                        if (res.getCode() == 200) {
                            String key = res.getData();
                            showReceiveSuccessAlert(key);
                            data.setKey(key);
                            adapter.notifyDataChanged(data);
                        }

                        // This check runs for every response, so a 200 reply is also followed by a
                        // toast of its message when the fragment is visible. Code 1001 shows the
                        // expired-login dialog instead.
                        if (res.getCode() == 1001) {
                            TokenExceedAlertDialog.show(getActivity());
                        } else if (getUserVisibleHint()) {
                            ToastHelper.show(res.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        // Errors and cancels get a fixed failure toast, shown whether or not the
                        // fragment is visible.
                        ToastHelper.show("领取礼包失败!");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        ToastHelper.show("领取礼包失败!");
                    }
                });
    }


    /**
     * Shown through the child fragment manager with the class simple name as tag. The key travels
     * in the arguments bundle built by toBundle.
     */
    private void showReceiveSuccessAlert(String key) {
        String tag = GiftReceiveAlertDialog.class.getSimpleName();
        GiftReceiveAlertDialog alertDialog = new GiftReceiveAlertDialog();
        alertDialog.showDialog(getChildFragmentManager(), tag, GiftReceiveAlertDialog.toBundle(key));
    }

}

/*
 * Shows one paged list of the user's gifts, chosen by type, inside a pull-to-refresh layout.
 * initData, onRefresh and onLoadMore all set viewRefreshState and call getGiftList. getGiftList
 * uses that state to pick the page from PagingHelper and to decide whether to show the loading
 * dialog. When results arrive, the same state decides whether the adapter replaces or appends
 * rows, and whether the empty-state view is shown. GiftAdapter draws each row and hides the copy
 * button for the expired list.
 */
package com.cylanex.sdk.ui.account;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.image.ImageManagerImpl;
import com.cylanex.sdk.core.util.PagingHelper;
import com.cylanex.sdk.core.util.ResHelper;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的礼包的一页：type 2 为未过期，1 为已过期，分页加载，同 CouponListFragment。
 */
public class GiftListFragment extends BaseFragment implements OnRefreshLoadMoreListener {

    private static final String EXTRA_LIST_TYPE = "list_type";

    /**
     * Stores the type in the arguments so that initData reads it after the fragment is created.
     */
    public static GiftListFragment with(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_LIST_TYPE, type);

        GiftListFragment fragment = new GiftListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Turns the current viewRefreshState into the page number sent to the server.
     */
    private final PagingHelper paging = PagingHelper.create();
    private final GiftAdapter adapter = new GiftAdapter();
    private RefreshViewLayout refreshLayoutView;
    private LoadingDialogWrapper loadingDialogWrapper;
    private LinearLayout stateContainer;
    /**
     * Starts as Default for the first load; onRefresh and onLoadMore overwrite it, and the shown
     * code never sets it back to Default.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;
    private int type;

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
        TextView stateText = findViewById(root, "state_view_text");
        stateIcon.setImageResource(getDrawableId("yc_icon_status_gift"));
        stateText.setText("暂无礼包");
    }

    @Override
    protected void initData() {
        // Missing arguments fall back to an empty bundle, so the type defaults to 2.
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        type = bundle.getInt(EXTRA_LIST_TYPE, 2);
        // Set before the first load so that every row drawn already knows whether to hide its copy
        // button.
        adapter.expired = type == 1;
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

    private void getGiftList() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            // Ends any running refresh or load-more animation, even though no request is sent.
            refreshLayoutView.finish(viewRefreshState);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("type", String.valueOf(type));
        params.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));
        // The dialog appears only for the first load, and only while the fragment is visible to
        // the user; pulls show just the layout's own indicator.
        if (viewRefreshState == ViewRefreshState.Default && loadingDialogWrapper != null && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }
        ClientRequest.with().post(HostConstants.getMyGift, params,
                new Callback.PrepareCallback<String, ResultBody<List<GiftList>>>() {
                    @Override
                    public ResultBody<List<GiftList>> prepare(String result) throws Throwable {
                        return GiftList.format(result);
                    }

                    @Override
                    public void onSuccess(ResultBody<List<GiftList>> result) {
                        if (loadingDialogWrapper != null) {
                            loadingDialogWrapper.dismiss();
                        }
                        if (result.getCode() == 200) {
                            // Null data is treated as an empty page.
                            List<GiftList> list = result.getData() != null ? result.getData() : new ArrayList<GiftList>();
                            // The empty-state view replaces the list only on a first load with no
                            // rows; an empty refresh or load-more keeps the list visible.
                            if (viewRefreshState == ViewRefreshState.Default && list.isEmpty()) {
                                stateContainer.setVisibility(View.VISIBLE);
                                refreshLayoutView.setVisibility(View.GONE);
                            } else {
                                stateContainer.setVisibility(View.GONE);
                                refreshLayoutView.setVisibility(View.VISIBLE);
                            }
                            // The second argument tells the layout the page was empty, e.g. a
                            // load-more that returns 0 rows.
                            refreshLayoutView.finish(viewRefreshState, list.isEmpty());
                            // Default and Refresh replace the rows, and LoadMore appends them; for
                            // example, 10 rows plus a 10-row load-more gives 20.
                            adapter.setDataChanged(list, viewRefreshState != ViewRefreshState.LoadMore);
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
                        // Failures only stop the animation; unlike a non-200 result, they show no
                        // toast.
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
     * 礼包行：游戏图标、礼包名、激活码（可复制）和有效期；已过期的礼包不显示复制。
     */
    private static class GiftAdapter extends BaseAdapter {
        /**
         * Grows by one page on each load-more and is cleared by any other load.
         */
        private final List<GiftList> currentList = new ArrayList<>();
        private boolean expired;

        void setDataChanged(List<GiftList> data, boolean refresh) {
            if (refresh) {
                currentList.clear();
            }
            currentList.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return currentList.size();
        }

        @Override
        public GiftList getItem(int position) {
            return currentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            final GiftList item = getItem(position);
            if (convertView == null) {
                // Inflated without a parent; recycled rows skip this step, and their child views
                // are looked up again below.
                convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "yc_item_gift"), null);
            }
            ImageView icon = ResHelper.findViewById(convertView, "xt_iv_game_icon");
            TextView name = ResHelper.findViewById(convertView, "xt_tv_gift_name");
            TextView gameName = ResHelper.findViewById(convertView, "xt_tv_game_name");
            TextView code = ResHelper.findViewById(convertView, "xt_tv_activation_code");
            TextView copy = ResHelper.findViewById(convertView, "xt_tv_copy");
            TextView period = ResHelper.findViewById(convertView, "xt_effective_time");
            ImageManagerImpl.with().bind(icon, item.getGame_icon());
            name.setText(item.getName());
            gameName.setText(item.getGame_name());
            code.setText(String.format("激活码：%s", item.getKey()));
            period.setText(String.format("有效期：%s至%s", item.getStarttime(), item.getEndtime()));
            // Set on every bind because a recycled row may come from either list type.
            copy.setVisibility(expired ? View.GONE : View.VISIBLE);
            copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes this row's key to TextHelper.plainText, whose runnable shows the
                    // copied toast.
                    TextHelper.plainText(item.getKey(), new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.show("激活码复制成功!");
                        }
                    });
                }
            });
            return convertView;
        }
    }
}

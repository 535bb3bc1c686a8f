/*
 * Shows a paged list of notice messages fetched from the server, with pull-to-refresh, load-more
 * and an empty-state view. initData registers with MessageDispatcher and loads the first page.
 * Refresh, load-more and NOTICE change events from the dispatcher each set the shared
 * viewRefreshState before calling getMessageList. That state then picks the page number, whether
 * the loading dialog appears, whether the empty view can show and whether the adapter replaces or
 * appends rows. Each response also pushes the total and read counts back to the dispatcher, and
 * the registration is undone in onDestroyView.
 */
package com.cylanex.sdk.ui.message;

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
import com.cylanex.sdk.ui.data.model.MessageBody;
import com.cylanex.sdk.ui.data.model.NoticeMessageList;
import com.cylanex.sdk.ui.message.adapter.NoticeMessageAdapter;
import com.cylanex.sdk.ui.message.callback.MessageType;
import com.cylanex.sdk.ui.message.callback.OnMessageListChangedCallbacks;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeMessageListFragment extends BaseFragment implements OnRefreshLoadMoreListener, OnMessageListChangedCallbacks {
    private final PagingHelper paging = PagingHelper.create();
    private final NoticeMessageAdapter adapter = new NoticeMessageAdapter();

    private RefreshViewLayout refreshViewLayout;
    private LoadingDialogWrapper loadingDialogWrapper;
    private LinearLayout stateContainer;
    /**
     * Starts as Default and is only ever overwritten by the three event handlers, never reset, so
     * the Default-only behaviour (loading dialog, empty-state view) applies only to loads made
     * before the first refresh, load-more or change event.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;
    private OnConsumer<NoticeMessageList> onNoticeMessageDetailCallback;

    public void setOnNoticeMessageDetailCallback(OnConsumer<NoticeMessageList> callbacks) {
        this.onNoticeMessageDetailCallback = callbacks;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_message_list";
    }

    @Override
    protected void initView(View view) {
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());

        refreshViewLayout = findViewById(view, "message_list_refresh");
        refreshViewLayout.setOnRefreshLoadMoreListener(this);

        ListView messageListView = findViewById(view, "message_list_view");
        messageListView.setAdapter(adapter);
        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are dropped when no detail callback has been set.
                if (onNoticeMessageDetailCallback != null)
                    onNoticeMessageDetailCallback.accept(adapter.getItem(position));
            }
        });

        stateContainer = findViewById(view, "state_view_container");
        ImageView stateIcon = findViewById(view, "state_view_icon");
        TextView stateText = findViewById(view, "state_view_text");

        // The empty-state content is fixed here; the container only becomes visible when a Default
        // load returns no messages.
        stateIcon.setImageResource(getDrawableId("yc_icon_status_msg"));
        stateText.setText("暂无相关消息");
    }

    @Override
    protected void initData() {
        // Registering before the first load lets change events reach onMessageListChanged; it must
        // be matched by the unregister in onDestroyView.
        MessageDispatcher.with().register(this);
        getMessageList();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        viewRefreshState = ViewRefreshState.Refresh;
        getMessageList();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        viewRefreshState = ViewRefreshState.LoadMore;
        getMessageList();
    }

    @Override
    public void onMessageListChanged(MessageType type) {
        // Other message types are ignored. A NOTICE change reloads with the Append state, which
        // onSuccess treats as a refresh, so the list is replaced rather than extended.
        if (type == MessageType.NOTICE) {
            viewRefreshState = ViewRefreshState.Append;
            getMessageList();
        }
    }

    private void getMessageList() {
        String token = AccountManager.with().getToken();
        // With no token the request is never sent; the refresh indicator is finished.
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            refreshViewLayout.finish(viewRefreshState);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("user_play", AccountManager.with().getUid());
        // PagingHelper maps the current state to the page to request, so the state must be set
        // before this call.
        params.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));

        // The blocking dialog appears only for the Default load and only while the fragment is
        // visible to the user. Refresh, load-more and dispatcher reloads run silently behind the
        // refresh indicator.
        if (loadingDialogWrapper != null && viewRefreshState == ViewRefreshState.Default && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }

        ClientRequest.with().post(HostConstants.getMessageList, params, new Callback.PrepareCallback<String, ResultBody<MessageBody<List<NoticeMessageList>>>>() {
            @Override
            public ResultBody<MessageBody<List<NoticeMessageList>>> prepare(String response) throws Throwable {
                return NoticeMessageList.format(response);
            }

            @Override
            public void onSuccess(ResultBody<MessageBody<List<NoticeMessageList>>> result) {
                if (loadingDialogWrapper != null)
                    loadingDialogWrapper.dismiss();

                // The counts are read before the code check, so the dispatcher's notice state is
                // updated for every successful response, including error codes.
                int total = result.getData().total;
                int readTotal = result.getData().readTotal;

                MessageDispatcher.with().notifyNoticeState(total, readTotal);

                if (result.getCode() == 200) {
                    List<NoticeMessageList> messageList = result.getData().message;

                    // Only a Default load can switch to the empty view. An empty result from a
                    // refresh keeps the list layout visible.
                    if (viewRefreshState == ViewRefreshState.Default && messageList.isEmpty()) {
                        stateContainer.setVisibility(View.VISIBLE);
                        refreshViewLayout.setVisibility(View.GONE);
                    } else {
                        stateContainer.setVisibility(View.GONE);
                        refreshViewLayout.setVisibility(View.VISIBLE);
                    }

                    // An empty page tells the refresh layout that there is no more data. For
                    // example, a load-more that returns 0 items ends further load-more attempts.
                    boolean noMoreData = messageList != null && messageList.isEmpty();
                    // Only LoadMore appends to the adapter. Default, Refresh and Append all
                    // replace its contents.
                    boolean isRefresh = viewRefreshState != ViewRefreshState.LoadMore;

                    refreshViewLayout.finish(viewRefreshState, noMoreData);
                    adapter.setDataChanged(messageList, isRefresh);
                } else if (result.getCode() == 1001) {
                    refreshViewLayout.finish(viewRefreshState);

                    TokenExceedAlertDialog.show(getActivity());
                } else {
                    refreshViewLayout.finish(viewRefreshState);

                    // Server messages are toasted only while the fragment is visible, so a hidden
                    // tab does not toast.
                    if (getUserVisibleHint()) {
                        ToastHelper.show(result.getMsg());
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors and cancellations must also dismiss the dialog and finish the indicator,
                // or the spinner would stay on screen.
                if (loadingDialogWrapper != null)
                    loadingDialogWrapper.dismiss();

                refreshViewLayout.finish(viewRefreshState);
            }

            @Override
            public void onCancelled(Callback.CancelledException ex) {
                if (loadingDialogWrapper != null)
                    loadingDialogWrapper.dismiss();

                refreshViewLayout.finish(viewRefreshState);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Unregistering here stops dispatcher events from reaching a fragment whose views are
        // gone.
        MessageDispatcher.with().unregister(this);
        super.onDestroyView();
    }
}

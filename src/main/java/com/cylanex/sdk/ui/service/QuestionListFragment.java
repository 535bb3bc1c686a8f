/*
 * Shows a paged list of questions for the one category passed in the arguments, and swaps to a
 * detail child fragment when a row is tapped. initView wires the toolbar, refresh layout and list,
 * then initData reads the category, sets the title and loads the first page. Pull-to-refresh and
 * load-more set viewRefreshState before calling getQuestionList, which posts the token, category
 * id and page number, and every shown callback path ends by finishing the refresh layout. The list
 * container and the detail container are toggled in pairs, so only one of them is visible at a
 * time.
 */
package com.cylanex.sdk.ui.service;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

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
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.QuestionList;
import com.cylanex.sdk.ui.data.model.ServiceQuestion;
import com.cylanex.sdk.ui.service.adapter.QuestionListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionListFragment extends BaseFragment
        implements OnRefreshLoadMoreListener {
    /**
     * Key under which toBundle stores the category and initData reads it back.
     */
    private static final String EXTRA_QUESTION = "question";

    /**
     * Shared by the list view and the success callback, which hands it each page together with the
     * isRefresh flag.
     */
    private final QuestionListAdapter adapter = new QuestionListAdapter();
    private final PagingHelper paging = PagingHelper.create();
    /**
     * Records which kind of load is in flight: Default for the first load from initData, Refresh
     * or LoadMore from the layout. getQuestionList reads it for the page number, for finish and
     * for isRefresh. It is never set back to Default, so a later load reuses the last state until
     * another pull changes it.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;
    /**
     * Set by the host; the toolbar's navigation click runs it only if it is non-null, so without
     * it the back arrow does nothing.
     */
    private Runnable onBackCallback;

    private MaterialToolBar toolBar;
    private RefreshViewLayout refreshViewLayout;
    private LinearLayout questionContainer;
    private FrameLayout questionDetailContainer;
    /**
     * Category taken from the arguments in initData; its id is sent as type_id on every request,
     * so it must be set before any load.
     */
    private ServiceQuestion question;

    /**
     * Builds arguments holding the category as a parcelable under EXTRA_QUESTION, for a host to
     * pass to setArguments before initData runs.
     */
    public static Bundle toBundle(ServiceQuestion item) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_QUESTION, item);
        return bundle;
    }

    public void setOnBackCallback(Runnable callback) {
        this.onBackCallback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_question_list";
    }

    @Override
    protected void initView(View view) {
        toolBar = findViewById(view, "question_toolbar");
        toolBar.setTitleStyle(Typeface.BOLD);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });

        questionContainer = findViewById(view, "question_list_container");
        questionDetailContainer = findViewById(view, "question_detail_container");

        refreshViewLayout = findViewById(view, "question_list_refresh");
        refreshViewLayout.setOnRefreshLoadMoreListener(this);

        // The list view is not kept as a field; a row click maps its position to the adapter item
        // and opens that item's detail.
        ListView questionListView = findViewById(view, "question_list_view");
        questionListView.setAdapter(adapter);
        questionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showQuestionDetail(adapter.getItem(position));
            }
        });
    }

    @Override
    protected void initData() {
        // Falls back to an empty bundle so a missing arguments object does not throw at this step.
        Bundle bundle = getArguments() != null
                ? getArguments()
                : Bundle.EMPTY;

        question = bundle.getParcelable(EXTRA_QUESTION);
        toolBar.setTitle(question.getName());
        getQuestionList();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // The state must be set before the request, because getQuestionList reads it both for the
        // page to ask for and when finishing the layout.
        viewRefreshState = ViewRefreshState.Refresh;
        getQuestionList();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        viewRefreshState = ViewRefreshState.LoadMore;
        getQuestionList();
    }

    private void getQuestionList() {
        String token = AccountManager.with().getToken();
        // Without a token no request is sent and a pull in progress is finished.
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            refreshViewLayout.finish(viewRefreshState);
            return;
        }

        // Request body: the token, the category id as a string, and the page that PagingHelper
        // picks for the current refresh state.
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("type_id", String.valueOf(question.getId()));
        params.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));

        ClientRequest.with()
                .post(HostConstants.getQuestionList, params,
                        new Callback.PrepareCallback<String, ResultBody<List<QuestionList>>>() {
                            @Override
                            public ResultBody<List<QuestionList>> prepare(String json) throws Throwable {
                                // Turns the raw JSON into the result body before onSuccess
                                // receives it.
                                return QuestionList.format(json);
                            }

                            @Override
                            public void onSuccess(ResultBody<List<QuestionList>> resultBody) {
                                // Code 1001 is handled like a missing token, stopping the pull and
                                // showing the token dialog, and any other code but 200 shows the
                                // server message as a toast; both return before the adapter is
                                // touched.
                                if (resultBody.getCode() == 1001) {
                                    refreshViewLayout.finish(viewRefreshState);
                                    TokenExceedAlertDialog.show(getActivity());
                                    return;
                                } else if (resultBody.getCode() != 200) {
                                    refreshViewLayout.finish(viewRefreshState);
                                    ToastHelper.show(resultBody.getMsg());
                                    return;
                                }
                                // noMoreData is true exactly when the page came back empty;
                                // finish receives it as is.
                                boolean noMoreData = false;
                                if (resultBody.getData() != null) {
                                    noMoreData = resultBody.getData().isEmpty();
                                }

                                refreshViewLayout.finish(viewRefreshState, noMoreData);

                                // Default and Refresh both give true and only LoadMore gives
                                // false, so the first load and a pull count as refreshes.
                                boolean isRefresh =
                                        viewRefreshState != ViewRefreshState.LoadMore;
                                adapter.setDataChanged(resultBody.getData(),
                                        isRefresh);
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                refreshViewLayout.finish(viewRefreshState);
                            }

                            @Override
                            public void onCancelled(Callback.CancelledException cex) {
                                refreshViewLayout.finish(viewRefreshState);
                            }
                        });
    }

    /**
     * Hides the list, shows the detail container and puts a new QuestionDetailFragment into it as
     * a child; a replace swaps out any detail fragment already there.
     */
    private void showQuestionDetail(QuestionList item) {
        questionContainer.setVisibility(View.GONE);
        questionDetailContainer.setVisibility(View.VISIBLE);
        final QuestionDetailFragment fragment = new QuestionDetailFragment();
        fragment.setArguments(QuestionDetailFragment.toBundle(item));
        getChildFragmentManager().beginTransaction()
                .replace(questionDetailContainer.getId(), fragment)
                .commitAllowingStateLoss();
        // Undoes the swap: list shown, detail hidden, child fragment removed, and leftover views
        // cleared from the container so the next detail starts empty. commitAllowingStateLoss lets
        // each transaction run even after state has been saved, at the cost that it may not be
        // restored.
        fragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                questionContainer.setVisibility(View.VISIBLE);
                questionDetailContainer.setVisibility(View.GONE);
                getChildFragmentManager().beginTransaction()
                        .remove(fragment)
                        .commitAllowingStateLoss();
                questionDetailContainer.removeAllViews();
            }
        });
    }
}

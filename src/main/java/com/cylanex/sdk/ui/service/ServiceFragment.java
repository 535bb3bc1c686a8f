/*
 * Lists the customer-service question types fetched from the server and opens the questions of a
 * tapped type. initData posts the token to the question-type endpoint. A 200 reply fills
 * QuestionTypeAdapter, while code 1001 or a missing token shows the token-expired dialog. Tapping
 * a row hides the main container, shows the secondary one and places a QuestionListFragment there.
 * That fragment's back callback swaps the visibility back and removes the fragment.
 */
package com.cylanex.sdk.ui.service;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.widget.MaterialToolBar;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.ServiceQuestion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Service tab of the menu: the question types; a tapped type opens its QuestionListFragment in
 * the secondary container, which replaces this page's content until its back button is tapped.
 */
public class ServiceFragment extends BaseFragment {
    /**
     * Created with the fragment, so the ListView and the reply handler share one instance.
     */
    private final QuestionTypeAdapter adapter = new QuestionTypeAdapter();

    private LinearLayout serviceContainer;
    private FrameLayout secondaryContainer;

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_service";
    }

    @Override
    protected void initView(View view) {
        MaterialToolBar toolBar = findViewById(view, "service_toolbar");
        toolBar.setTitle("客服中心");
        toolBar.setTitleStyle(Typeface.BOLD);
        // Top-level page: nothing to go back to.
        toolBar.setNavigationVisibility(View.INVISIBLE);

        serviceContainer = findViewById(view, "service_container");
        secondaryContainer = findViewById(view, "service_secondary_container");

        ListView listView = findViewById(view, "service_list");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showQuestionList(adapter.getItem(position));
            }
        });
    }

    @Override
    protected void initData() {
        getQuestionTypes();
    }

    /**
     * No request is sent without a token; the token-expired dialog is shown instead.
     */
    private void getQuestionTypes() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        ClientRequest.with().post(HostConstants.getQuestionType, params,
                new Callback.PrepareCallback<String, ResultBody<List<ServiceQuestion>>>() {
                    @Override
                    public ResultBody<List<ServiceQuestion>> prepare(String json) throws Throwable {
                        // The reply text is parsed into the typed body in prepare, before
                        // onSuccess sees it.
                        return ServiceQuestion.format(json);
                    }

                    @Override
                    public void onSuccess(ResultBody<List<ServiceQuestion>> result) {
                        // Other codes show the server message only while the page is visible to
                        // the user.
                        if (result.getCode() == 200) {
                            adapter.setData(result.getData());
                        } else if (result.getCode() == 1001) {
                            TokenExceedAlertDialog.show(getActivity());
                        } else if (getUserVisibleHint()) {
                            ToastHelper.show(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Failures show a fixed message, even when the page is not visible.
                        ToastHelper.show("获取问题类型失败");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }
                });
    }

    /**
     * Each tap builds a new fragment; replace drops any fragment already in the container.
     */
    private void showQuestionList(ServiceQuestion item) {
        serviceContainer.setVisibility(View.GONE);
        secondaryContainer.setVisibility(View.VISIBLE);
        final QuestionListFragment fragment = new QuestionListFragment();
        fragment.setArguments(QuestionListFragment.toBundle(item));
        // commitAllowingStateLoss does not throw after the state has been saved, where commit
        // would; such a transaction is not restored with the state.
        getChildFragmentManager().beginTransaction()
                .replace(secondaryContainer.getId(), fragment)
                .commitAllowingStateLoss();
        // Set after committing; commit runs later on the main thread, and the arrow can only be
        // tapped once the fragment is on screen.
        fragment.setOnBackCallback(new Runnable() {
            @Override
            public void run() {
                serviceContainer.setVisibility(View.VISIBLE);
                secondaryContainer.setVisibility(View.GONE);
                getChildFragmentManager().beginTransaction()
                        .remove(fragment)
                        .commitAllowingStateLoss();
                // The remove transaction runs later, so the container's views are cleared now to
                // empty it at once.
                secondaryContainer.removeAllViews();
            }
        });
    }

    /**
     * One row per question type: its name and a "next" arrow.
     */
    private static class QuestionTypeAdapter extends BaseAdapter {
        private final List<ServiceQuestion> data = new ArrayList<>();

        void setData(List<ServiceQuestion> list) {
            data.clear();
            // A null reply list clears the rows instead of throwing.
            if (list != null) {
                data.addAll(list);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public ServiceQuestion getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            if (convertView == null) {
                // Inflated against the parent without attaching, so the row keeps its XML layout
                // params; with no holder, the name view is looked up on every bind.
                convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "yc_item_service_question"), parent, false);
            }
            TextView name = ResHelper.findViewById(convertView, "xt_question_item_name");
            name.setText(getItem(position).getName());
            return convertView;
        }
    }
}

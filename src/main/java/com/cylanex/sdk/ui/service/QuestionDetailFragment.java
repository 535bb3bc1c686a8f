/*
 * Shows a single question. The caller builds the arguments with toBundle and sets the back
 * callback. initView binds the toolbar and three text views, and initData fills those views from
 * the parcelled question. The back arrow only runs the callback, so the hosting fragment decides
 * how this page is removed.
 */
package com.cylanex.sdk.ui.service;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.widget.MaterialToolBar;
import com.cylanex.sdk.ui.data.model.QuestionList;

/**
 * One question with its answer, shown inside QuestionListFragment's detail container.
 */
public class QuestionDetailFragment extends BaseFragment {
    private static final String EXTRA_QUESTION = "question";

    /**
     * If unset, tapping the back arrow does nothing.
     */
    private Runnable onBackCallback;
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvTime;

    public static Bundle toBundle(QuestionList item) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_QUESTION, item);
        return bundle;
    }

    public void setOnBackCallback(Runnable callback) {
        this.onBackCallback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_question_detail";
    }

    @Override
    protected void initView(View view) {
        MaterialToolBar toolBar = findViewById(view, "question_detail_toolbar");
        toolBar.setTitle("问题详情");
        toolBar.setTitleStyle(Typeface.BOLD);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });
        tvTitle = findViewById(view, "question_detail_title");
        tvContent = findViewById(view, "question_detail_content");
        tvTime = findViewById(view, "question_detail_time");
    }

    @Override
    protected void initData() {
        // Without arguments, Bundle.EMPTY yields a null question, and the method returns before
        // touching the views.
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        QuestionList question = bundle.getParcelable(EXTRA_QUESTION);
        if (question == null) return;
        // Relies on initView having assigned the three text views.
        tvTitle.setText(question.getTitle());
        tvContent.setText(question.getContent());
        tvTime.setText(question.getCreateTime());
    }
}

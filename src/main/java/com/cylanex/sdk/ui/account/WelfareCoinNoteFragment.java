/*
 * Shows a static rules page whose bold toolbar runs the host's back callback when one is set.
 */
package com.cylanex.sdk.ui.account;

import android.graphics.Typeface;
import android.view.View;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.widget.MaterialToolBar;

/**
 * 福利币规则说明（福利币余额页的下一级）。
 */
public class WelfareCoinNoteFragment extends BaseFragment {

    private Runnable onBackCallback;

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_welfare_coin_note";
    }

    @Override
    protected void initView(View root) {
        // The view with id xt_tv_back is used as the toolbar, so the layout must place a
        // MaterialToolBar under that id.
        MaterialToolBar toolBar = findViewById(root, "xt_tv_back");
        toolBar.setTitle("福利币说明");
        toolBar.setTitleStyle(Typeface.BOLD);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });
    }

    /**
     * The rules are static text in the layout.
     */
    @Override
    protected void initData() {
    }
}

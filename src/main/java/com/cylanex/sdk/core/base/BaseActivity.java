/*
 * Base for SDK activities that look up their layout and views by resource name through ResHelper,
 * running initView before initData on each creation.
 */
package com.cylanex.sdk.core.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.cylanex.sdk.core.util.ResHelper;

/**
 * Sets the layout named by getLayoutResName, then calls initView and initData.
 */
public abstract class BaseActivity extends Activity {

    protected abstract String getLayoutResName();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResHelper.getLayout(this, getLayoutResName()));
        initView();
        initData();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(String idName) {
        int id = ResHelper.getId(this, idName);
        // An id of 0 means the name was not found, and null is returned instead of searching for
        // id 0.
        return id == 0 ? null : (T) findViewById(id);
    }
}

/*
 * Base for SDK fragments that resolve their layout, views and drawables by resource name through
 * ResHelper, using the host activity as the context for every lookup.
 */
package com.cylanex.sdk.core.base;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylanex.sdk.core.util.ResHelper;

/**
 * Inflates the layout named by getLayoutResName, then calls initView and initData once each time
 * the view is created.
 */
public abstract class BaseFragment extends Fragment {

    protected abstract String getLayoutResName();

    protected abstract void initView(View root);

    protected abstract void initData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(ResHelper.getLayout(getActivity(), getLayoutResName()), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs before initData, so data setup can use the views it found; both run again
        // whenever the view is recreated.
        initView(view);
        initData();
    }

    protected <T extends View> T findViewById(View root, String idName) {
        return ResHelper.findViewById(root, idName);
    }

    protected int getDrawableId(String name) {
        return ResHelper.getDrawableId(getActivity(), name);
    }

    protected Drawable getDrawable(String name) {
        return ResHelper.getDrawable(getActivity(), name);
    }
}

package com.cylanex.sdk.core.base;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.cylanex.sdk.core.util.ResHelper;

/**
 * A dialog whose theme is the style named by dialogStyle and whose content is the layout named by
 * getLayoutResName; initView and initData run once each time the view is created.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * The style used when the one named by dialogStyle is missing.
     */
    private static final String DEFAULT_STYLE = "YCSDK.AppTheme.ThemeOverlay.AlertDialog";

    protected abstract String getLayoutResName();

    protected abstract void initView(View root);

    protected abstract void initData();

    protected String dialogStyle() {
        return DEFAULT_STYLE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A style that is not found falls back to the default one, then to the platform theme.
        int style = ResHelper.getStyle(getActivity(), dialogStyle());
        if (style == 0) {
            style = ResHelper.getStyle(getActivity(), DEFAULT_STYLE);
        }
        // setStyle takes effect only before the dialog is created, which is why it is called here
        // in onCreate.
        setStyle(STYLE_NO_TITLE, style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container; the dialog adds the view itself.
        return inflater.inflate(ResHelper.getLayout(getActivity(), getLayoutResName()), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView gets the root before initData, so data can fill views that already exist.
        initView(view);
        initData();
    }

    /**
     * Sets the arguments and shows the dialog under the tag; returns this dialog.
     */
    public BaseDialogFragment showDialog(FragmentManager manager, String tag, Bundle args) {
        // Arguments are set before show, so the fragment has them when it is created.
        setArguments(args);
        show(manager, tag);
        return this;
    }

    public BaseDialogFragment showDialog(FragmentManager manager, String tag) {
        show(manager, tag);
        return this;
    }

    public BaseDialogFragment showDialog(FragmentManager manager) {
        // The tag is the simple class name, so a dialog can be found by that name, as GameLauncher
        // does.
        return showDialog(manager, getClass().getSimpleName());
    }

    protected <T extends View> T findViewById(View root, String idName) {
        return ResHelper.findViewById(root, idName);
    }

    protected int getDrawableId(String name) {
        return ResHelper.getDrawableId(getActivity(), name);
    }

    protected int getAnim(String name) {
        return ResHelper.getAnim(getActivity(), name);
    }

    /**
     * The window setters do nothing while there is no dialog window.
     */
    protected void setGravity(int gravity) {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(gravity);
        }
    }

    protected void setDialogWidth(int width) {
        Window window = getWindow();
        if (window != null) {
            // Only the width changes; the current height is kept.
            window.setLayout(width, window.getAttributes().height);
        }
    }

    protected void setDialogWidthAndHeight(int width, int height) {
        Window window = getWindow();
        if (window != null) {
            window.setLayout(width, height);
        }
    }

    private Window getWindow() {
        // null before the dialog is created and after it is gone.
        return getDialog() == null ? null : getDialog().getWindow();
    }
}

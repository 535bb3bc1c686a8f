/*
 * A generic message dialog. Builder writes the texts and the cancel-button switch into a Bundle,
 * and keeps the listeners and cancelable in its own fields. show creates the fragment, assigns the
 * listeners straight to its fields, applies cancelable and passes a copy of the Bundle as the
 * arguments. initView reads the arguments with defaults: "提示" for the title, "确定" for confirm,
 * "取消" for cancel, and cancel shown. The window is sized at 80% of the screen width in portrait
 * and 45% in landscape.
 */
package com.cylanex.sdk.ui.common;

import android.app.FragmentManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseDialogFragment;

/**
 * A message with a confirm and an optional cancel button; either button runs its listener and
 * then closes the dialog. Built through {@link Builder}.
 */
public class MsgAlertDialog extends BaseDialogFragment {
    /**
     * These keys are written by Builder and read by initView.
     */
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_MESSAGE = "message";
    private static final String EXTRA_CONFIRM_TEXT = "confirm_text";
    private static final String EXTRA_CANCEL_TEXT = "cancel_text";
    private static final String EXTRA_CANCEL_ENABLE = "cancel_enable";

    /**
     * Only Builder.show sets these. They are not in the arguments, so a recreated instance has
     * none and its buttons only close it.
     */
    private View.OnClickListener onConfirmListener;
    private View.OnClickListener onCancelListener;

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_msg_alert";
    }

    @Override
    protected String dialogStyle() {
        return "YCSDK.AppTheme.ThemeOverlay.Transparent.AlertDialog";
    }

    @Override
    protected void initView(View view) {
        // Missing arguments act as an empty bundle, so every text uses its default.
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        TextView title = findViewById(view, "msg_alert_title");
        TextView content = findViewById(view, "msg_alert_content");
        TextView cancel = findViewById(view, "msg_alert_cancel");
        TextView confirm = findViewById(view, "msg_alert_confirm");
        View space = findViewById(view, "msg_alert_space");
        // getString returns the default both for an absent key and for a stored null, so
        // setTitle(null) still shows "提示".
        title.setText(bundle.getString(EXTRA_TITLE, "提示"));
        content.setText(bundle.getString(EXTRA_MESSAGE, ""));
        confirm.setText(bundle.getString(EXTRA_CONFIRM_TEXT, "确定"));
        cancel.setText(bundle.getString(EXTRA_CANCEL_TEXT, "取消"));
        // Cancel is shown unless setCancelButtonEnable(false) was called. That call hides both the
        // cancel button and the spacer between the buttons.
        boolean cancelEnable = bundle.getBoolean(EXTRA_CANCEL_ENABLE, true);
        cancel.setVisibility(cancelEnable ? View.VISIBLE : View.GONE);
        space.setVisibility(cancelEnable ? View.VISIBLE : View.GONE);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs first, and the dialog then closes whether or not a listener
                // was set.
                if (onConfirmListener != null) {
                    onConfirmListener.onClick(v);
                }
                dismissAllowingStateLoss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCancelListener != null) {
                    onCancelListener.onClick(v);
                }
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    protected void initData() {
        // Sizes the window at 80% of the screen width in portrait and 45% in landscape, repeated
        // on resume and on configuration change.
        DialogSizeHelper.apply(getActivity(), getDialog(), getResources().getConfiguration(), 0.8f, 0.45f);
    }

    @Override
    public void onResume() {
        super.onResume();
        DialogSizeHelper.apply(getActivity(), getDialog(), getResources().getConfiguration(), 0.8f, 0.45f);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DialogSizeHelper.apply(getActivity(), getDialog(), newConfig, 0.8f, 0.45f);
    }

    /**
     * Collects the settings and builds the dialog through show. Texts go into the Bundle, and the
     * listeners and cancelable stay in fields.
     */
    public static class Builder {
        private final Bundle bundle = new Bundle();
        /**
         * Defaults to true, so back presses and outside taps close the dialog unless
         * setCancelable(false) is used.
         */
        private boolean cancelable = true;
        private View.OnClickListener onConfirmListener;
        private View.OnClickListener onCancelListener;

        public Builder setTitle(String title) {
            bundle.putString(EXTRA_TITLE, title);
            return this;
        }

        public Builder setMessage(String message) {
            bundle.putString(EXTRA_MESSAGE, message);
            return this;
        }

        /**
         * This only controls back-press and outside-touch dismissal. Whether the cancel button
         * appears is set by setCancelButtonEnable.
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * False hides the cancel button, leaving only confirm.
         */
        public Builder setCancelButtonEnable(boolean enable) {
            bundle.putBoolean(EXTRA_CANCEL_ENABLE, enable);
            return this;
        }

        /**
         * Sets the listener and keeps the current confirm text, the default "确定" unless another
         * overload set one.
         */
        public Builder setOnConfirmListener(View.OnClickListener listener) {
            this.onConfirmListener = listener;
            return this;
        }

        public Builder setOnConfirmListener(String text, View.OnClickListener listener) {
            bundle.putString(EXTRA_CONFIRM_TEXT, text);
            this.onConfirmListener = listener;
            return this;
        }

        /**
         * A null text still shows "取消", because initView's getString falls back on a stored null.
         */
        public Builder setOnCancelListener(String text, View.OnClickListener listener) {
            bundle.putString(EXTRA_CANCEL_TEXT, text);
            this.onCancelListener = listener;
            return this;
        }

        public MsgAlertDialog show(FragmentManager fragmentManager) {
            MsgAlertDialog dialog = new MsgAlertDialog();
            dialog.onConfirmListener = onConfirmListener;
            dialog.onCancelListener = onCancelListener;
            dialog.setCancelable(cancelable);
            // The Bundle is copied, so reusing this Builder after show cannot change the shown
            // dialog's arguments. Every instance uses the simple class name as its fragment tag.
            dialog.showDialog(fragmentManager, MsgAlertDialog.class.getSimpleName(), new Bundle(bundle));
            return dialog;
        }
    }
}

/*
 * Shows a non-cancellable notice that the server is not open yet, with its opening time and a
 * message. toBundle stores both strings, and initView reads them with empty defaults. An empty
 * message is replaced by a built-in notice. The single button closes the dialog and then runs the
 * exit-game callback. The window is sized at 70% of the screen width in portrait and 40% in
 * landscape.
 */
package com.cylanex.sdk.ui.auth;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.open.api.OnExitGameCallbacks;
import com.cylanex.sdk.ui.common.DialogSizeHelper;

/**
 * 暂未开服：显示开服时间和服务端消息，只能退出游戏
 */
public class UnopenedServiceDialog extends BaseDialogFragment {
    private static final String KEY_OPEN_SERVICE_TIME = "open_service_time";
    private static final String KEY_MSG = "msg";

    /**
     * Set through setOnExitGameCallbacks. While it is null, the button only closes the dialog.
     */
    private OnExitGameCallbacks onExitGameCallbacks;

    /**
     * openServiceTime is already formatted (yyyy.MM.dd HH:mm:ss).
     */
    public static Bundle toBundle(String openServiceTime, String msg) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_OPEN_SERVICE_TIME, openServiceTime);
        bundle.putString(KEY_MSG, msg);
        return bundle;
    }

    public void setOnExitGameCallbacks(OnExitGameCallbacks callbacks) {
        this.onExitGameCallbacks = callbacks;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_non_service";
    }

    @Override
    protected String dialogStyle() {
        return "YCSDK.AppTheme.ThemeOverlay.Transparent.AlertDialog";
    }

    @Override
    protected void initView(View root) {
        setCancelable(false);
        // Missing arguments act as an empty bundle, so both fields fall back to "".
        Bundle args = getArguments() != null ? getArguments() : Bundle.EMPTY;
        TextView timeView = findViewById(root, "xt_tv_time");
        // The time string is shown as given, with no parsing. A missing time leaves only the
        // label.
        timeView.setText(String.format("开服时间：%s", args.getString(KEY_OPEN_SERVICE_TIME, "")));
        String msg = args.getString(KEY_MSG, "");
        TextView contentView = findViewById(root, "xt_tv_content");
        // The server message takes priority. The built-in text appears only when the message is
        // empty.
        contentView.setText(TextHelper.isEmpty(msg) ? "本服暂未开放，请在开服后进入游戏" : msg);
        findViewById(root, "xt_tv_submit").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the exit callback runs.
                dismissAllowingStateLoss();
                if (onExitGameCallbacks != null) {
                    onExitGameCallbacks.onCallback();
                }
            }
        });
    }

    @Override
    protected void initData() {
        DialogSizeHelper.apply(getActivity(), getDialog(), getResources().getConfiguration(), 0.7f, 0.4f);
    }

    @Override
    public void onResume() {
        super.onResume();
        DialogSizeHelper.apply(getActivity(), getDialog(), getResources().getConfiguration(), 0.7f, 0.4f);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DialogSizeHelper.apply(getActivity(), getDialog(), newConfig, 0.7f, 0.4f);
    }
}

package com.cylanex.sdk.ui.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.View;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.open.YCSDKApi;

/**
 * Tells the user the login has expired (server code 1001). Several requests can hit this at
 * once, so only one such dialog is open at a time. Confirm logs out, then runs the caller's
 * Runnable.
 */
public class TokenExceedAlertDialog extends BaseDialogFragment {
    private static final String TAG = "TokenExceedAlertDialog";
    private static boolean opened;

    private Runnable onConfirm;

    public static void show(Activity activity) {
        show(activity, null);
    }

    public static void show(Activity activity, Runnable onConfirm) {
        if (activity == null || activity.isFinishing() || opened) {
            return;
        }
        TokenExceedAlertDialog dialog = new TokenExceedAlertDialog();
        dialog.onConfirm = onConfirm;
        dialog.setCancelable(false);
        opened = true;
        dialog.showDialog(activity.getFragmentManager(), TAG);
    }

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_token_exceed_alert";
    }

    @Override
    protected String dialogStyle() {
        return "YCSDK.AppTheme.ThemeOverlay.Transparent.AlertDialog";
    }

    @Override
    protected void initView(View view) {
        findViewById(view, "token_exceed_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signs out through the public SDK logout (hides the menu and float window and tells the game).
                YCSDKApi.with().logout();
                if (onConfirm != null) {
                    onConfirm.run();
                }
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    protected void initData() {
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

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        opened = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        opened = false;
    }
}

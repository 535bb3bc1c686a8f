package com.cylanex.sdk.ui.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.util.DisplayHelper;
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
        if (activity == null || activity.isFinishing() || opened
                || activity.getFragmentManager().findFragmentByTag(TAG) != null) {
            return;
        }
        TokenExceedAlertDialog dialog = new TokenExceedAlertDialog();
        dialog.onConfirm = onConfirm;
        dialog.setCancelable(false);
        opened = true;
        try {
            dialog.showDialog(activity.getFragmentManager(), TAG);
        } catch (Exception e) {
            opened = false;
        }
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
                logout();
                if (onConfirm != null) {
                    onConfirm.run();
                }
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * Signs the user out through the public SDK logout (hides the menu and float window and tells
     * the game).
     */
    private void logout() {
        YCSDKApi.with().logout();
    }

    @Override
    protected void initData() {
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onResume() {
        super.onResume();
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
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

    private void setDialogWindowSize(Configuration config) {
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        boolean isPortrait = config.orientation == Configuration.ORIENTATION_PORTRAIT;
        Number width = config.screenWidthDp * (isPortrait ? 0.8f : 0.45f);
        window.setLayout(DisplayHelper.dp2px(getActivity(), width.intValue()), ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }
}

package com.cylanex.sdk.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.cylanex.sdk.core.util.ResHelper;

/**
 * A blocking spinner dialog (layout yc_dialog_loading). show and dismiss may be called any
 * number of times and in any order; both do nothing once the activity is finishing.
 */
public class LoadingDialogWrapper {
    private final Activity activity;
    private Dialog dialog;
    private View loadingView;

    private LoadingDialogWrapper(Activity activity) {
        this.activity = activity;
    }

    public static LoadingDialogWrapper create(Activity activity) {
        return new LoadingDialogWrapper(activity);
    }

    public void show() {
        // Showing a dialog on a finishing or destroyed activity would fail, so nothing happens
        // then.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Built on the first show and reused afterwards; loadingView is set at the same time.
        if (dialog == null) {
            View view = LayoutInflater.from(activity).inflate(ResHelper.getLayout(activity, "yc_dialog_loading"), null);
            loadingView = ResHelper.findViewById(view, "xt_loading");
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        // An already showing dialog is left as is, so repeated show calls neither stack nor
        // restart the spinner.
        if (!dialog.isShowing()) {
            try {
                dialog.show();
                // The spinner animation restarts on each actual show.
                loadingView.startAnimation(AnimationUtils.loadAnimation(activity, ResHelper.getAnim(activity, "yc_loading_progress_anim")));
            } catch (Exception ignored) {
                // The activity window may be gone already.
            }
        }
    }

    public void dismiss() {
        // Never shown or already hidden: nothing to do.
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        // Animation stopped first so it does not keep running on the hidden view.
        loadingView.clearAnimation();
        try {
            dialog.dismiss();
        } catch (Exception ignored) {
            // The activity window may be gone already.
        }
    }
}

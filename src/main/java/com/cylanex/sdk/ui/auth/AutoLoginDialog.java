/*
 * Shows a bottom-anchored, full-screen-width, non-cancelable dialog during automatic login.
 * initData runs the start callback, spins a loading animation and shows the game name with a
 * logging-in text. The switch button runs the switch callback and then dismisses the dialog. Both
 * callbacks must be set before initData runs. Gravity and width are applied again on start, resume
 * and configuration change. The animation is cancelled in onPause and restarted in onResume.
 */
package com.cylanex.sdk.ui.auth;

import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.ui.data.db.OptionManager;

public class AutoLoginDialog extends BaseDialogFragment {
    private TextView switchAccountView;
    private TextView gameNameView;
    private ImageView loadingView;
    private Animation loadingAnimation;
    /**
     * Runs once each time initData runs, before the loading animation starts.
     */
    private Runnable onStartAutoLoginCallback;
    private Runnable onSwitcherAccountCallback;

    public AutoLoginDialog() {
    }

    public void setOnStartAutoLoginCallback(Runnable onCallback) {
        this.onStartAutoLoginCallback = onCallback;
    }

    public void setOnSwitcherAccountCallback(Runnable onCallback) {
        this.onSwitcherAccountCallback = onCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_auto_login";
    }

    @Override
    protected String dialogStyle() {
        return "YCSDK.AppTheme.ThemeOverlay.Transparent.AlertDialog";
    }

    @Override
    protected void initView(View root) {
        setCancelable(false);
        loadingView = findViewById(root, "xt_img_switch_account_loading");
        gameNameView = findViewById(root, "xt_tv_switch_account_loading");
        switchAccountView = findViewById(root, "xt_btn_switch_account");
    }

    @Override
    protected void initData() {
        setGravity(Gravity.BOTTOM);
        setDialogWidth(DisplayHelper.getScreenWidth());
        if (onStartAutoLoginCallback != null) {
            onStartAutoLoginCallback.run();
        }
        loadingAnimation =
                AnimationUtils.loadAnimation(getActivity(), getAnim("yc_loading_progress_anim"));
        loadingView.startAnimation(loadingAnimation);
        // The animation is attached to the view and also started directly, so it begins at once.
        loadingAnimation.start();

        String name = getApplicationName();
        // With no name, only the plain loading text is shown; otherwise the name comes first,
        // followed by a comma.
        gameNameView.setText(TextHelper.isEmpty(name) ? "登录中..." : String.format("%s，登录中...", name));
        switchAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onSwitcherAccountCallback != null) {
                    onSwitcherAccountCallback.run();
                }
                // Dismissal is allowed even after state has been saved.
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        setGravity(Gravity.BOTTOM);
        setDialogWidth(DisplayHelper.getScreenWidth());
    }

    @Override
    public void onResume() {
        super.onResume();
        setGravity(Gravity.BOTTOM);
        // The animation cancelled in onPause runs again while login goes on.
        setDialogWidth(DisplayHelper.getScreenWidth());
        // The loading animation cancelled in onPause runs again while login goes on.
        if (loadingAnimation != null) {
            loadingView.startAnimation(loadingAnimation);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setGravity(Gravity.BOTTOM);
        setDialogWidth(DisplayHelper.getScreenWidth());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (loadingAnimation.hasStarted()) {
            loadingAnimation.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadingAnimation.hasStarted()) {
            loadingAnimation.cancel();
        }
    }

    /**
     * Precedence is the configured game name, then the app label resource, then an empty string.
     * An app whose label is not a resource (labelRes 0) ends up as an empty string.
     */
    private String getApplicationName() {
        String gameName = OptionManager.with().getGameName();
        if (TextHelper.isNotEmpty(gameName)) {
            return gameName;
        }
        ApplicationInfo applicationInfo = getActivity().getApplicationInfo();
        if (applicationInfo != null && applicationInfo.labelRes != 0) {
            return getString(applicationInfo.labelRes);
        }
        return "";
    }

}

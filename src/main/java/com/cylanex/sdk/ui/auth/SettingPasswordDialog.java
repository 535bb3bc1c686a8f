/*
 * Asks for a new login password and hands it to OnSettingPasswordCallback. The eye icon toggles
 * the field's visibility through PasswordEyeHelper. Submit passes the typed text, with spaces
 * removed, together with this dialog, so the receiver decides whether and when to close it. The
 * dialog never dismisses itself and cannot be cancelled. It is sized like the other dialogs, at
 * 70% of the screen width in portrait and 40% in landscape.
 */
package com.cylanex.sdk.ui.auth;

import android.content.res.Configuration;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ViewHelper;
import com.cylanex.sdk.ui.common.DialogSizeHelper;

/**
 * 短信登录的账号还没有密码时设置登录密码。校验和提交由回调方（AuthSwitchDialog）完成，弹框不自行关闭，
 * 随 AuthSwitchDialog 一起关闭。
 */
public class SettingPasswordDialog extends BaseDialogFragment {

    /**
     * The dialog instance is passed along so the receiver can dismiss it once its own checks and
     * submit are done.
     */
    public interface OnSettingPasswordCallback {
        void onCallback(SettingPasswordDialog dialog, String password);
    }

    private EditText xtEtNewPassword;
    /**
     * While callback is null, submit does nothing.
     */
    private OnSettingPasswordCallback callback;

    public void setCallback(OnSettingPasswordCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_setting_password";
    }

    @Override
    protected String dialogStyle() {
        return "YCSDK.AppTheme.ThemeOverlay.Transparent.AlertDialog";
    }

    @Override
    protected void initView(View root) {
        // The dialog cannot be cancelled, so it stays open until the callback's owner closes it.
        setCancelable(false);
        xtEtNewPassword = findViewById(root, "xt_et_new_password");
        final ImageView lookPwd = findViewById(root, "xt_look_new_pwd_icon");
        lookPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswordEyeHelper.toggle(xtEtNewPassword, lookPwd);
            }
        });
        ViewHelper.setSingleClick(findViewById(root, "xt_tv_submit"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // Every run of space characters is removed, so "ab  c d" becomes "abcd". Tabs
                    // and other whitespace are kept. No length or emptiness check happens here, so
                    // an empty string can reach the callback.
                    callback.onCallback(SettingPasswordDialog.this, TextHelper.getEditText(xtEtNewPassword).replaceAll(" +", ""));
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Sizes the window at 70% of the screen width in portrait and 40% in landscape. onResume
        // and onConfigurationChanged repeat this so rotation resizes it.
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

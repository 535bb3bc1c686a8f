/*
 * Quick-registration page. The register button checks that account and password are non-empty and
 * that the password passes TextHelper.verifyPassword, then posts username and password to the
 * quick-register endpoint. AuthLoginCallback with the QUICK type handles the reply, so a
 * successful registration is stored and reported like a login. The eye icon toggles password
 * visibility through PasswordEyeHelper.
 */
package com.cylanex.sdk.ui.auth;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.util.ViewHelper;
import com.cylanex.sdk.ui.auth.callback.OnAuthResultCallback;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * 快速注册（登录弹框的注册页）：注册成功即登录
 */
public class QuickLoginFragment extends BaseFragment {
    private LoadingDialogWrapper loadingDialogWrapper;
    private EditText xtEtAccount;
    private EditText xtEditPassword;
    private ImageView xtLookPwdIcon;
    /**
     * This is handed to AuthLoginCallback when the request is built, so it must be set before the
     * user registers.
     */
    private OnAuthResultCallback onAuthResultCallback;

    public void setOnAuthResultCallback(OnAuthResultCallback callback) {
        this.onAuthResultCallback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_quick_login";
    }

    @Override
    protected void initView(View view) {
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());
        xtEtAccount = findViewById(view, "xt_et_account");
        xtEditPassword = findViewById(view, "xt_edit_password");
        xtLookPwdIcon = findViewById(view, "xt_look_pwd_icon");
        ViewHelper.setSingleClick(findViewById(view, "xt_tv_register"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRegister();
            }
        });
    }

    @Override
    protected void initData() {
        xtLookPwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswordEyeHelper.toggle(xtEditPassword, xtLookPwdIcon);
            }
        });
    }

    private void doRegister() {
        // Spaces are removed before any check, so "ab c" is sent and later saved as "abc".
        final String accountText = TextHelper.getEditText(xtEtAccount).replaceAll(" +", "");
        if (TextHelper.isEmpty(accountText)) {
            ToastHelper.show("请输入账号!");
            return;
        }
        final String password = TextHelper.getEditText(xtEditPassword).replaceAll(" +", "");
        if (TextHelper.isEmpty(password)) {
            ToastHelper.show("请输入账号密码!");
            return;
        }
        // The format rule lives in TextHelper.verifyPassword, and ResetPasswordDialog applies the
        // same check to new passwords.
        if (!TextHelper.verifyPassword(password)) {
            ToastHelper.show("密码格式不正确");
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("username", accountText);
        map.put("password", password);
        // The loading dialog is shown only when this page is visible, while the request goes out
        // regardless.
        if (loadingDialogWrapper != null && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }
        // The stripped account text becomes the login name saved with the account on success.
        ClientRequest.with().post(HostConstants.quickRegister, map,
                new AuthLoginCallback(loadingDialogWrapper, accountText, AuthType.QUICK, onAuthResultCallback));
    }
}

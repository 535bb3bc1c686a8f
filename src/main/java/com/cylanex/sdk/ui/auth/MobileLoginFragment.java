/*
 * SMS-code login page. The send button checks the phone and asks SmsCodeHelper for a login code.
 * The login button checks phone and code and posts them to the mobile login endpoint.
 * AuthLoginCallback handles the reply with the MOBILE type, the phone as login name, and the
 * result callback set beforehand.
 */
package com.cylanex.sdk.ui.auth;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
 * 手机号 + 短信验证码登录
 */
public class MobileLoginFragment extends BaseFragment {
    private LoadingDialogWrapper loadingDialogWrapper;
    private EditText xtEditPhone;
    private EditText xtEditCode;
    private TextView xtSendCode;
    /**
     * This is read when the login request is built, so it must be set before the user taps login,
     * and a later change does not reach a request already sent.
     */
    private OnAuthResultCallback onAuthResultCallback;

    public void setOnAuthResultCallback(OnAuthResultCallback callback) {
        this.onAuthResultCallback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_mobile_login";
    }

    @Override
    protected void initView(View view) {
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());
        xtEditPhone = findViewById(view, "xt_edit_phone");
        xtEditCode = findViewById(view, "xt_edit_code");
        xtSendCode = findViewById(view, "xt_send_code");
        ViewHelper.setSingleClick(findViewById(view, "xt_tv_login"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
    }

    @Override
    protected void initData() {
        ViewHelper.setSingleClick(xtSendCode, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces are stripped here exactly as in doLogin, so the number that receives the
                // code matches the one used to log in.
                final String phone = TextHelper.getEditText(xtEditPhone).replaceAll(" +", "");
                if (!SmsCodeHelper.isMobile(phone)) {
                    ToastHelper.show("请输入正确的手机号!");
                    return;
                }
                SmsCodeHelper.send(xtSendCode, phone, SmsCodeHelper.TYPE_LOGIN);
            }
        });
    }

    private void doLogin() {
        final String phone = TextHelper.getEditText(xtEditPhone).replaceAll(" +", "");
        if (!SmsCodeHelper.isMobile(phone)) {
            ToastHelper.show("请输入正确的手机号!");
            return;
        }
        final String code = TextHelper.getEditText(xtEditCode).replaceAll(" +", "");
        // Only emptiness is checked, and any other rule about the code's form is left to the
        // server.
        if (TextHelper.isEmpty(code)) {
            ToastHelper.show("请输入验证码!");
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        map.put("code", code);
        // The loading dialog appears only while this page is the visible one, but the request is
        // sent either way, and AuthLoginCallback dismisses the dialog.
        if (loadingDialogWrapper != null && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }
        ClientRequest.with().post(HostConstants.mobileLogin, map,
                new AuthLoginCallback(loadingDialogWrapper, phone, AuthType.MOBILE, onAuthResultCallback));
    }
}

/*
 * First step of password recovery. The user enters a phone number, requests a code through
 * SmsCodeHelper, and verifyCode then posts phone and code to the verification endpoint. On code
 * 200, prepare pulls a token out of the data JSON and onSuccess passes phone, code and token to
 * the registered callback before closing. Any other code keeps the dialog open with the server's
 * message. The dialog is sized to fixed screen fractions at start, on resume and on each
 * configuration change.
 */
package com.cylanex.sdk.ui.auth;

import android.content.res.Configuration;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.util.ViewHelper;
import com.cylanex.sdk.ui.common.DialogSizeHelper;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 忘记密码：手机号 + 短信验证码，校验通过后把手机号、验证码和服务端给的 token 交给回调（再打开 ResetPasswordDialog）
 */
public class ForgetPasswordDialog extends BaseDialogFragment {

    /**
     * It is called only after a code-200 verification, with the phone and code as sent and the
     * token taken from the reply.
     */
    public interface OnForgetPasswordCallback {
        void onCallback(String phone, String code, String token);
    }

    private LoadingDialogWrapper loadingDialogWrapper;
    private EditText xtEditPhone;
    private EditText xtEditCode;
    private TextView xtSendCode;
    /**
     * This is optional, and if it is unset a successful verification just closes the dialog.
     */
    private OnForgetPasswordCallback callback;

    public void setCallback(OnForgetPasswordCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_forget_password";
    }

    @Override
    protected String dialogStyle() {
        return "YCSDK.AppTheme.ThemeOverlay.Transparent.AlertDialog";
    }

    @Override
    protected void initView(View root) {
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());
        xtEditPhone = findViewById(root, "xt_edit_phone");
        xtEditCode = findViewById(root, "xt_edit_verification_code");
        xtSendCode = findViewById(root, "xt_send_code");
        findViewById(root, "xt_tv_back").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        ViewHelper.setSingleClick(xtSendCode, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All runs of spaces are removed, so an entry typed as "12 34" is checked as
                // "1234".
                final String phone = TextHelper.getEditText(xtEditPhone).replaceAll(" +", "");
                if (!SmsCodeHelper.isMobile(phone)) {
                    ToastHelper.show("请输入正确的手机号!");
                    return;
                }
                // The send button goes to SmsCodeHelper together with TYPE_FORGET, the type that
                // sets this request apart from the TYPE_LOGIN one in MobileLoginFragment.
                SmsCodeHelper.send(xtSendCode, phone, SmsCodeHelper.TYPE_FORGET);
            }
        });
        ViewHelper.setSingleClick(findViewById(root, "xt_tv_next"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCode();
            }
        });
    }

    @Override
    protected void initData() {
        // The fractions 0.7 and 0.4 are applied here, in onResume and on configuration change, so
        // the dialog gets its size again after each of these.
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

    /**
     * It checks the phone, then the code, stopping at the first problem with a toast, and shows
     * the loading dialog only when the request is about to go out.
     */
    private void verifyCode() {
        final String phone = TextHelper.getEditText(xtEditPhone).replaceAll(" +", "");
        if (!SmsCodeHelper.isMobile(phone)) {
            ToastHelper.show("请输入正确的手机号!");
            return;
        }
        final String code = TextHelper.getEditText(xtEditCode).replaceAll(" +", "");
        if (TextHelper.isEmpty(code)) {
            ToastHelper.show("请输入验证码!");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        map.put("code", code);
        loadingDialogWrapper.show();
        ClientRequest.with().post(HostConstants.verifySmsCode, map, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String rawData) throws Throwable {
                ResultBody<String> body = ResultBody.format(rawData);
                // The data is parsed only on 200, so error payloads are never read as JSON, and a
                // 200 reply without a token field yields "" through optString.
                String token = body.getCode() == 200 ? new JSONObject(body.getData()).optString("token") : "";
                // The body is rebuilt with the token as its data, keeping the original code,
                // message and time.
                return ResultBody.create(token, body.getCode(), body.getMsg(), body.getTime());
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                loadingDialogWrapper.dismiss();
                if (result.getCode() == 200) {
                    if (callback != null) {
                        callback.onCallback(phone, code, result.getData());
                    }
                    // The callback runs before the dismissal, while this dialog still exists.
                    dismissAllowingStateLoss();
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure only shows a toast, and the dialog and its entries stay in
                // place for a retry.
                loadingDialogWrapper.dismiss();
                LogHelper.e("验证码校验失败：" + ex.getMessage());
                ToastHelper.show("网络异常");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                onError(cex, false);
            }
        });
    }
}

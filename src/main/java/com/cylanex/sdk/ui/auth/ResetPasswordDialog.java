/*
 * Second step of password recovery. toBundle packs the phone, code and token from
 * ForgetPasswordDialog into the arguments, and resetPassword posts them with the new password to
 * the reset endpoint. Checks run in order, empty then format then match with the repeated entry,
 * and each stops with its own toast. Code 200 shows a success toast and closes the dialog, while
 * other codes and network errors keep it open. Each password field has its own visibility toggle,
 * and the dialog is sized like the forget-password one.
 */
package com.cylanex.sdk.ui.auth;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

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

import java.util.HashMap;
import java.util.Map;

/**
 * 重置密码：ForgetPasswordDialog 校验通过后，输入两次新密码提交
 */
public class ResetPasswordDialog extends BaseDialogFragment {
    /**
     * These keys are shared by toBundle and resetPassword, and if one side changes without the
     * other, the request carries empty strings.
     */
    private static final String KEY_PHONE = "phone";
    private static final String KEY_CODE = "code";
    private static final String KEY_TOKEN = "token";

    private LoadingDialogWrapper loadingDialogWrapper;
    private EditText xtEtNewPassword;
    private EditText xtEtAgainNewPassword;

    /**
     * The caller sets this bundle as the fragment's arguments, and without it all three values are
     * sent as empty strings.
     */
    public static Bundle toBundle(String phone, String code, String token) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_PHONE, phone);
        bundle.putString(KEY_CODE, code);
        bundle.putString(KEY_TOKEN, token);
        return bundle;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_dialog_reset_password";
    }

    @Override
    protected String dialogStyle() {
        return "YCSDK.AppTheme.ThemeOverlay.Transparent.AlertDialog";
    }

    @Override
    protected void initView(View root) {
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());
        xtEtNewPassword = findViewById(root, "xt_et_new_password");
        xtEtAgainNewPassword = findViewById(root, "xt_et_again_new_password");
        final ImageView lookNewPwd = findViewById(root, "xt_look_new_pwd_icon");
        final ImageView lookAgainNewPwd = findViewById(root, "xt_look_again_new_pwd_icon");
        lookNewPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswordEyeHelper.toggle(xtEtNewPassword, lookNewPwd);
            }
        });
        lookAgainNewPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswordEyeHelper.toggle(xtEtAgainNewPassword, lookAgainNewPwd);
            }
        });
        findViewById(root, "xt_tv_back").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        ViewHelper.setSingleClick(findViewById(root, "xt_tv_submit"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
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

    private void resetPassword() {
        final String password = TextHelper.getEditText(xtEtNewPassword).replaceAll(" +", "");
        // Both entries lose their spaces before comparison, so "ab c" and "abc" count as equal.
        final String again = TextHelper.getEditText(xtEtAgainNewPassword).replaceAll(" +", "");
        if (TextHelper.isEmpty(password)) {
            ToastHelper.show("请输入新密码");
            return;
        }
        // The repeated entry needs no format check of its own, because it is accepted only when it
        // equals this valid password.
        if (!TextHelper.verifyPassword(password)) {
            ToastHelper.show("密码格式不正确");
            return;
        }
        if (!password.equals(again)) {
            ToastHelper.show("两次输入的密码不一致");
            return;
        }
        // Missing arguments fall back to an empty bundle, so the request still goes out with empty
        // phone, code and token instead of throwing.
        Bundle args = getArguments() != null ? getArguments() : Bundle.EMPTY;
        Map<String, String> map = new HashMap<>();
        map.put("mobile", args.getString(KEY_PHONE, ""));
        map.put("code", args.getString(KEY_CODE, ""));
        map.put("token", args.getString(KEY_TOKEN, ""));
        map.put("password", password);
        loadingDialogWrapper.show();
        ClientRequest.with().post(HostConstants.resetPassword, map, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String rawData) throws Throwable {
                // The reply's data is never used here, and only its code and message count.
                return ResultBody.format(rawData);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                loadingDialogWrapper.dismiss();
                if (result.getCode() == 200) {
                    ToastHelper.show("密码重置成功，请使用新密码登录");
                    // Nothing is passed back to the caller, and the toast is the only sign of
                    // success.
                    dismissAllowingStateLoss();
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure leaves the dialog and both entries in place for another
                // attempt.
                loadingDialogWrapper.dismiss();
                LogHelper.e("重置密码失败：" + ex.getMessage());
                ToastHelper.show("网络异常");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                onError(cex, false);
            }
        });
    }
}

/*
 * Turns the raw reply of a login-type request into a ResultBody of Account in prepare, then
 * settles it in onSuccess or onError. A code-200 reply passes through an asynchronous
 * AccountManager save, and only that save's outcome decides between onAuthSuccess and
 * onAuthFailure. Network errors and cancellation share one path that reports code -1.
 */
package com.cylanex.sdk.ui.auth;

import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.PreferencesHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.ui.auth.callback.OnAuthResultCallback;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.Account;

/**
 * 短信登录与快速注册的请求回调，步骤同 AccountLoginFragment.doLogin：记录登录方式，200 时保存账号并回调成功，
 * 否则提示服务端消息并回调失败。
 */
class AuthLoginCallback implements Callback.PrepareCallback<String, ResultBody<Account>> {
    /**
     * The loading dialog and the result callback may be null, and every use checks for that.
     */
    private final LoadingDialogWrapper loadingDialogWrapper;
    private final String loginName;
    private final AuthType authType;
    private final OnAuthResultCallback onAuthResultCallback;

    AuthLoginCallback(LoadingDialogWrapper loadingDialogWrapper, String loginName, AuthType authType, OnAuthResultCallback callback) {
        this.loadingDialogWrapper = loadingDialogWrapper;
        this.loginName = loginName;
        this.authType = authType;
        this.onAuthResultCallback = callback;
    }

    @Override
    public ResultBody<Account> prepare(String result) throws Throwable {
        return Account.format(result);
    }

    @Override
    public void onSuccess(final ResultBody<Account> result) {
        // The login mode is stored before the code is checked, so it is saved even when the server
        // rejects the login.
        PreferencesHelper.getDefault().put("auth_mode", authType.name());
        if (loadingDialogWrapper != null) {
            loadingDialogWrapper.dismiss();
        }
        if (result.getCode() == 200) {
            final Account account = result.getData();
            // loginName and authType go with the account, and the result callback waits for the
            // save to finish, so success is reported only once the account is stored.
            AccountManager.with().save(account, loginName, authType, new Callback.Callable<Boolean>() {
                @Override
                public void call(Boolean isSaveCompleted) {
                    if (onAuthResultCallback != null) {
                        if (isSaveCompleted) {
                            onAuthResultCallback.onAuthSuccess(account, authType);
                        } else {
                            ToastHelper.show(result.getMsg());
                            // Code -2 marks a failed local save, as distinct from -1 for network
                            // errors and the server's own codes.
                            onAuthResultCallback.onAuthFailure(-2, "登录失败");
                        }
                    }
                }
            });
        } else {
            ToastHelper.show(result.getMsg());
            LogHelper.e("登录失败:" + result.getMsg());
            if (onAuthResultCallback != null) {
                onAuthResultCallback.onAuthFailure(result.getCode(), result.getMsg());
            }
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        if (loadingDialogWrapper != null) {
            loadingDialogWrapper.dismiss();
        }
        ToastHelper.show("网络异常");
        if (onAuthResultCallback != null) {
            onAuthResultCallback.onAuthFailure(-1, "网络异常");
        }
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
        // Cancellation reuses onError, so a cancelled request also shows the network toast and
        // reports -1.
        onError(cex, false);
    }
}

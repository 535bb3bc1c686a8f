/*
 * Listens for an authorization broadcast from another app, turns the intent into an Account result
 * and reports cancellation, failure or success to an OnAuthResultCallback. register creates the
 * receiver, sets the callback and registers it on the activity with the action filter and a sender
 * permission, choosing the exported-flag overload on Android 13 and later. On success the auth
 * mode is stored in preferences and the account is saved through AccountManager before success is
 * reported.
 */
package com.cylanex.sdk.ui.auth;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.PreferencesHelper;
import com.cylanex.sdk.ui.auth.callback.OnAuthResultCallback;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.Account;

/**
 * 接收app的授权登录的广播
 */
public class AuthBroadcastReceiver extends BroadcastReceiver {

    //游尘登录授权登录 的广播action
    private static final String ACTION_AUTH_RECEIVER = "com.youcsy.gameapp.authorization";
    // Only a sender holding this permission (the login app's signature permission) is heard.
    private static final String PERMISSION_AUTH_RECEIVER = "com.youcsy.gameapp.permission.AUTHORIZATION";

    /**
     * Set by register; may be null, and every use checks it.
     */
    private OnAuthResultCallback callback;

    public static AuthBroadcastReceiver register(Activity activity, OnAuthResultCallback callback) {
        //创建广播接收者对象
        AuthBroadcastReceiver receiver = new AuthBroadcastReceiver();
        receiver.setOnAppAuthLoginCallback(callback);
        //注册广播接收者
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_AUTH_RECEIVER);
        // From Android 13 a receiver for another app's broadcast must be registered as exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, intentFilter, PERMISSION_AUTH_RECEIVER, null, Context.RECEIVER_EXPORTED);
        } else {
            activity.registerReceiver(receiver, intentFilter, PERMISSION_AUTH_RECEIVER, null);
        }
        return receiver;
    }

    public void setOnAppAuthLoginCallback(OnAuthResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //数据格式化用户对象
        ResultBody<Account> result = Account.formatAppAuth(intent);
        // Code 101 is checked before the general non-200 check, so cancellation reports its own
        // fixed message instead of the parsed one.
        if (result.getCode() == 101) { //取消登录
            if (callback != null) {
                callback.onAuthFailure(101, "取消登录");
            }
            return;
        }

        // Any other non-200 code passes through with the parsed message.
        if (result.getCode() != 200) {
            if (callback != null) {
                callback.onAuthFailure(result.getCode(), result.getMsg());
            }
            return;
        }

        // Unlike account login, the username carried in the broadcast account is what gets saved
        // as the login name.
        final Account account = result.getData();
        //记录本次登录的授权方式
        PreferencesHelper.getDefault().put("auth_mode", AuthType.APP_AUTH.name());

        //保存用户信息到数据库
        AccountManager.with().save(account, account.getUsername(),
                AuthType.APP_AUTH, new Callback.Callable<Boolean>() {
                    @Override
                    public void call(Boolean isSaveCompleted) {
                        // A true save result reports success with APP_AUTH; false reports code -2.
                        if (callback != null) {
                            if (isSaveCompleted) {
                                callback.onAuthSuccess(account, AuthType.APP_AUTH);
                            } else {
                                callback.onAuthFailure(-2, "登录失败");
                            }
                        }
                    }
                });
    }
}

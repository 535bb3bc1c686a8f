/*
 * Validates mobile numbers and requests SMS codes, driving the send button's state. Callers check
 * isMobile and then call send with one of the type constants. send disables the button and posts
 * mobile and type to the sendSmsCode endpoint. On a 200 result it starts a 60-second countdown
 * that rewrites the button text every second and re-enables it at the end. Any other result, an
 * error or a cancel re-enables the button at once and shows a toast.
 */
package com.cylanex.sdk.ui.auth;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;

import java.util.HashMap;
import java.util.Map;

/**
 * 短信验证码：手机号校验、发送验证码，以及发送按钮上的60秒倒计时（MobileLoginFragment、ForgetPasswordDialog、BindMobileFragment 共用）
 */
public final class SmsCodeHelper {
    /**
     * These values are sent as the "type" field of the request.
     */
    static final String TYPE_LOGIN = "login";
    static final String TYPE_FORGET = "forget";

    private SmsCodeHelper() {
    }

    public static boolean isMobile(String mobile) {
        // Matches exactly 11 digits starting with 1, so "12345678901" passes. A leading "+",
        // spaces or a 12th digit fail, and null returns false.
        return mobile != null && mobile.matches("^1\\d{10}$");
    }

    /**
     * Sends the code for the mobile; on success the send view counts down and is disabled until
     * the countdown ends.
     */
    public static void send(final TextView sendView, String mobile, String type) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("type", type);
        // The button is disabled before the request. Every non-success path below re-enables it,
        // and on success it stays disabled until the countdown's onFinish.
        sendView.setEnabled(false);
        ClientRequest.with().post(HostConstants.sendSmsCode, map, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String rawData) throws Throwable {
                return ResultBody.format(rawData);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                // Only code 200 counts as sent. Any other code shows the server's message, and the
                // user can retry right away.
                if (result.getCode() == 200) {
                    ToastHelper.show("验证码已发送");
                    startCountDown(sendView);
                } else {
                    sendView.setEnabled(true);
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                sendView.setEnabled(true);
                LogHelper.e("发送验证码失败：" + ex.getMessage());
                ToastHelper.show("网络异常");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                sendView.setEnabled(true);
                ToastHelper.show("网络异常");
            }
        });
    }

    private static void startCountDown(final TextView sendView) {
        final Context context = sendView.getContext();
        final int tickText = ResHelper.getIdentifier(context, "yc_check_verification_code", "string");
        final int sendText = ResHelper.getIdentifier(context, "yc_send_verification_code", "string");
        // The countdown runs 60 seconds with one tick per second. The shown number is the
        // remaining milliseconds divided by 1000 with truncation, so 59,400 ms displays 59.
        new CountDownTimer(60 * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The countdown stops once its page has closed.
                if (!sendView.isAttachedToWindow()) {
                    cancel();
                    return;
                }
                // The countdown string resource is formatted with the remaining whole seconds as
                // its single argument.
                sendView.setText(context.getString(tickText, (int) (millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                // The countdown restores the original send label and re-enables the button.
                sendView.setText(context.getString(sendText));
                sendView.setEnabled(true);
            }
        }.start();
    }
}

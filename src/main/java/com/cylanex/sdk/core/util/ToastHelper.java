/*
 * Shows short toasts on the application context, posting to the main looper when called from
 * another thread. Empty messages are ignored, and a missing context is only logged.
 */
package com.cylanex.sdk.core.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.cylanex.sdk.core.provider.ApplicationWrapper;

/**
 * Toast 工具类，可在任意线程调用
 */
public final class ToastHelper {
    private ToastHelper() {
    }

    /**
     * 空消息不显示
     */
    public static void show(final String msg) {
        if (TextHelper.isEmpty(msg)) {
            return;
        }
        final Context context = ApplicationWrapper.context();
        if (context == null) {
            LogHelper.e("Toast 无上下文：" + msg);
            return;
        }
        // Compared by identity; a thread with no looper gets null here and takes the posting
        // branch.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}

/*
 * Writes debug and error lines to logcat under one tag; String.valueOf turns a null message into
 * "null".
 */
package com.cylanex.sdk.core.util;

import android.util.Log;

/**
 * 日志工具类，接受 null 消息
 */
public final class LogHelper {
    private static final String TAG = "CylaNexSDK";

    private LogHelper() {
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}

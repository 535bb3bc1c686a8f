/*
 * Attaches small listeners to views. One is a click wrapper that drops repeats within 800 ms, one
 * a text watcher that passes the text after each change, and one an attach callback that removes
 * itself once it fires.
 */
package com.cylanex.sdk.core.util;

import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.callback.OnConsumer;

/**
 * 视图工具类
 */
public final class ViewHelper {
    /** 连续点击的忽略间隔 */
    private static final long SINGLE_CLICK_INTERVAL = 800L;

    private ViewHelper() {
    }

    /**
     * 防重复点击：间隔内的再次点击被忽略
     */
    public static void setSingleClick(View view, final View.OnClickListener listener) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            // Each wrapped listener has its own timestamp, so each view is throttled separately;
            // e.g. clicks at 0, 500 and 900 ms run only those at 0 and 900.
            private long lastClickTime;

            @Override
            public void onClick(View v) {
                long now = SystemClock.elapsedRealtime();
                // elapsedRealtime is monotonic, so wall-clock changes cannot block or release
                // clicks; lastClickTime 0 means no click yet.
                if (lastClickTime != 0 && now - lastClickTime < SINGLE_CLICK_INTERVAL) {
                    return;
                }
                lastClickTime = now;
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    /**
     * 文本变化后回调当前文本
     */
    public static void setOnAfterTextChangedListener(TextView view, final Callback.Callable<String> callable) {
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (callable != null) {
                    // Runs for every edit, including setText calls made in code.
                    callable.call(s == null ? "" : s.toString());
                }
            }
        });
    }

    /**
     * 视图附加到窗口时回调一次；已附加时立即回调
     */
    public static void addOnAttachStateChangeListener(View view, final OnConsumer<View> onAttached) {
        if (view.isAttachedToWindow()) {
            onAttached.accept(view);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The listener is removed before the callback, so it fires only once even if the
                // view is detached and attached again.
                v.removeOnAttachStateChangeListener(this);
                onAttached.accept(v);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}

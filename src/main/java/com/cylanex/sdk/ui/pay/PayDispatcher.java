/*
 * Routes recharge results to listeners. It keeps one replaceable slot for game recharge and a set
 * that keeps growing for platform-coin recharge, both held by a lazily created singleton. Every
 * result is handed to TaskControllerImpl.post rather than called directly.
 */
package com.cylanex.sdk.ui.pay;

import com.cylanex.sdk.core.task.TaskControllerImpl;
import com.cylanex.sdk.open.api.OnRechargeResultCallbacks;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 支付结果分发：游戏充值一个位置（setCallback，每次 recharge 设置）；平台币充值交给每个设置过的
 * 页面（setRechargeCallback：账户、钱包、钱包充值页都要收到）。结果 0 失败/取消，1 成功，总在主线程回调。
 */
public final class PayDispatcher {
    /**
     * 服务端的支付编码（paycode、payOrderNew 返回的 name），与 RechargeMethod 的 ALI_PAY / WECHAT_PAY 相同。
     */
    public static final String PAYMENT_METHOD_ALIPAY = "alipay";
    public static final String PAYMENT_METHOD_WECHAT = "wxpay";

    /**
     * volatile is what lets the double-checked locking in with() publish a fully built instance to
     * other threads.
     */
    private static volatile PayDispatcher instance;
    /**
     * Only the latest setCallback value is kept; after setCallback(null), notifyResult delivers
     * nothing.
     */
    private volatile OnRechargeResultCallbacks callback;
    /**
     * Copy-on-write, so notifyRechargeResult can iterate while pages register; a callback added
     * twice is held once.
     */
    private final CopyOnWriteArraySet<OnRechargeResultCallbacks> rechargeCallbacks = new CopyOnWriteArraySet<>();

    private PayDispatcher() {
    }

    public static PayDispatcher with() {
        // The unlocked check skips the lock once the instance exists; the second check inside the
        // lock stops two threads that both saw null from each creating one.
        if (null == instance) {
            synchronized (PayDispatcher.class) {
                if (null == instance) {
                    instance = new PayDispatcher();
                }
            }
        }
        return instance;
    }

    public void setCallback(OnRechargeResultCallbacks callback) {
        this.callback = callback;
    }

    public void setRechargeCallback(OnRechargeResultCallbacks callback) {
        if (null != callback) rechargeCallbacks.add(callback);
    }

    /**
     * 游戏充值结果。
     */
    public void notifyResult(int state) {
        deliver(callback, state);
    }

    /**
     * 平台币充值结果。
     */
    public void notifyRechargeResult(int state) {
        // Each registered page gets its own posted task.
        for (OnRechargeResultCallbacks target : rechargeCallbacks) deliver(target, state);
    }

    private void deliver(final OnRechargeResultCallbacks target, final int state) {
        if (null == target) return;
        // target and state are captured now, so a later setCallback does not change who receives
        // this result.
        TaskControllerImpl.with().post(new Runnable() {
            @Override
            public void run() {
                target.onResult(state);
            }
        });
    }
}

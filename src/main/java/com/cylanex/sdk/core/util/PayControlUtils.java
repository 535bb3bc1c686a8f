/*
 * One shared flag that is true until set otherwise; volatile makes a write on one thread visible
 * to readers on other threads.
 */
package com.cylanex.sdk.core.util;

/**
 * 充值入口显示控制，由公告接口在工作线程写入
 */
public class PayControlUtils {
    private static final PayControlUtils INSTANCE = new PayControlUtils();
    private volatile boolean canShow = true;

    private PayControlUtils() {
    }

    public static PayControlUtils getInstance() {
        return INSTANCE;
    }

    public void setCanShow(boolean canShow) {
        this.canShow = canShow;
    }

    public boolean checkCanShow() {
        return canShow;
    }
}

package com.cylanex.sdk.ui.recharge.event;

/**
 * 结算页的支付与优惠方式；method 为服务端的 pay_code（比较时忽略大小写）。
 * WECHAT_PAY / ALI_PAY 与 PayDispatcher.PAYMENT_METHOD_* 是同一组支付编码。
 */
public enum RechargeMethod {
    WECHAT_PAY("wxpay"),            // 微信支付
    ALI_PAY("alipay"),              // 支付宝支付
    COUPON("coupon"),               // 优惠券
    DISCOUNT("discount"),           // 折扣
    WELFARE("welfare"),             // 福利币
    BALANCE("balance"),             // 平台币余额
    ACTIVITY("activity"),           // 平台专享活动
    PROMOTE_MONEY_PAY("promote_money"); // 转移平台币

    /**
     * Changing a value changes which server pay_code matches. WECHAT_PAY and ALI_PAY must stay
     * equal to PayDispatcher's constants.
     */
    public final String method;

    RechargeMethod(String method) {
        this.method = method;
    }
}

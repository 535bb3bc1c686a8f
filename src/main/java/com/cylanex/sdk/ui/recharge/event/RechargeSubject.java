/*
 * Declares the settlement calculator. The page feeds it the third-party pay methods, the discount
 * configuration, the order amount and the coupon data. It switches the coupon, welfare, balance
 * and activity discounts on or off through the setUseDiscountChanged overloads. It reads back the
 * visibility flags, the coupon list and the final pay amount. The Pair passed to
 * setAvailableCoupon pairs an Integer with the coupon list.
 */
package com.cylanex.sdk.ui.recharge.event;

import android.util.Pair;

import com.cylanex.sdk.ui.data.model.RechargeOrder;
import com.cylanex.sdk.ui.data.model.RechargeOrderCouponList;

import java.util.List;

/**
 * 结算计算：保存订单的优惠配置与金额，每次变化后按固定顺序回调唯一的 RechargeObserver。
 */
public interface RechargeSubject {

    void setThirdPayMethod(List<RechargeOrder.PayList> payList);

    void setDiscountConfiguration(List<RechargeOrder.PayList> config);

    boolean isCouponVisible();

    boolean isDiscountVisible();

    boolean isWelfareVisible();

    boolean isBalanceVisible();

    boolean isActivityVisible();

    void setDataChanged(double orderAmount, RechargeOrder data);

    void setAvailableCoupon(Pair<Integer, List<RechargeOrderCouponList>> data);

    List<RechargeOrderCouponList> getAvailableCouponList();

    void setUseDiscountChanged(RechargeOrderCouponList coupon, boolean welfare, boolean balance, boolean activity);

    void setUseDiscountChanged(boolean welfare, boolean balance, boolean activity);

    void setUseDiscountChanged(boolean isRefresh, boolean welfare, boolean balance, boolean activity);

    double getOrderFinalPayAmount();
}

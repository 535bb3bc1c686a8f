/*
 * Receives the settlement page's recalculated state: coupon, discount, welfare, balance and
 * activity states, the pay-method list, the platform amount and the final amount to pay.
 * getAvailableCouponList returns void, so it is a prompt to the page rather than a getter.
 */
package com.cylanex.sdk.ui.recharge.event;

import com.cylanex.sdk.ui.data.model.RechargeOrder;
import com.cylanex.sdk.ui.data.model.RechargeOrderCouponList;

import java.util.List;

/**
 * 结算页：接收 RechargeSubject 的计算结果。
 */
public interface RechargeObserver {

    void getAvailableCouponList();

    void onRefreshCouponUseState(int total, RechargeOrderCouponList item);

    void onRefreshPayMethodConfiguration(List<RechargeOrder.PayList> configs);

    void onRefreshPlatformActivityTitle(String title);

    void onRefreshDiscountUseState(boolean isVisible, double discount, double amount);

    void onRefreshWelfareUseState(boolean isVisible, boolean selected, double amount);

    void onRefreshBalanceUseState(boolean isVisible, boolean selected, double amount);

    void onRefreshExclusivePlatformActivityUseState(boolean isVisible, boolean selected, double discountAmount);

    void onRefreshOrderSettlementAmount(double finalAmount);

    void onRefreshPlatformUseState(double amount);
}

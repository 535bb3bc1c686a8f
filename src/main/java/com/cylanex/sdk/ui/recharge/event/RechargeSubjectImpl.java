/*
 * Works out what a recharge order costs after stacking reductions in a fixed order: selected
 * coupon, transferred platform currency capped at its balance, a tenfold-scale discount on the
 * rest, welfare currency, platform balance, and optionally an exclusive activity rate.
 * Per-pay-code switches decide which steps apply; setDiscountConfiguration loads them directly, or
 * after the pay-list request in setThirdPayMethod. setDataChanged stores the order figures, then
 * either asks the observer for coupons, which come back through setAvailableCoupon, or settles at
 * once. The setUseDiscountChanged overloads re-settle when the user toggles options, and every
 * pass pushes its figures to the observer when one is set.
 */
package com.cylanex.sdk.ui.recharge.event;

import android.util.Pair;

import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.BigDecimalHelper;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.RechargeOrder;
import com.cylanex.sdk.ui.data.model.RechargeOrderCouponList;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Amounts live in fields that each settlement pass overwrites, and the coupon reduction carries
 * over between passes until a coupon pass sets it again.
 */
public class RechargeSubjectImpl implements RechargeSubject {
    /**
     * Maps pay code to its on/off switch, and only setDiscountConfiguration fills it. While it is
     * empty, every visibility check is false and setDataChanged stops after storing the order
     * figures.
     */
    private final ConcurrentHashMap<String, Boolean> payMethodConfig = new ConcurrentHashMap<>();
    /**
     * Cleared and refilled by setAvailableCoupon. getAvailableCouponList hands out this same list,
     * and the coupon overload of setUseDiscountChanged rewrites the selected flag of its entries.
     */
    private final List<RechargeOrderCouponList> availableCouponList = new ArrayList<>();
    /**
     * May be null; every callback is guarded.
     */
    private final RechargeObserver observer;

    // 原始数值
    private double orderAmount;                      // 订单金额
    private double platformCurrency_balanceAmount;   // 转移平台币余额
    private double discountScale;                    // 折扣比例
    private double balanceAmount;                    // 平台币金额
    private double welfareAmount;                    // 福利币金额
    private double welfareScale;                     // 福利对平台币的比例
    private double platformExclusiveScale;           // 平台专享对默认货币的比例

    // 过程数值
    private int availableCouponCount;         // 优惠券数量
    /**
     * Null means no coupon. On each pass its amount becomes couponDiscountAmount.
     */
    private RechargeOrderCouponList selectedCoupon; // 当前选中的优惠券
    private double couponDiscountAmount;      // 优惠券减免金额
    private double platformCurrencyAmount;    // 转移平台币减免金额
    private double discountAmount;            // 折扣减免金额

    // 最终数值
    private double orderFinalPayAmount;       // 实际订单支付金额

    public static RechargeSubject create(RechargeObserver observer) {
        return new RechargeSubjectImpl(observer);
    }

    public RechargeSubjectImpl(RechargeObserver observer) {
        this.observer = observer;
    }

    /**
     * With a non-empty list, the observer is only refreshed and the switches stay untouched.
     * Otherwise the pay list is fetched with the account token. On code 200, the first list of the
     * parsed pair goes to the observer and the second becomes the switch set. Errors and
     * cancellation are dropped, leaving all state as it was.
     */
    @Override
    public void setThirdPayMethod(List<RechargeOrder.PayList> payList) {
        // 更新支付方式配置，未传入时从服务端获取
        if (payList == null || payList.isEmpty()) {
            Map<String, String> form = new HashMap<>();
            form.put("token", AccountManager.with().getToken());
            ClientRequest.with().post(HostConstants.getPayList, form, new Callback.PrepareCallback<String, ResultBody<Pair<List<RechargeOrder.PayList>, List<RechargeOrder.PayList>>>>() {
                @Override
                public ResultBody<Pair<List<RechargeOrder.PayList>, List<RechargeOrder.PayList>>> prepare(String result) throws Throwable {
                    return RechargeOrder.formatPayConfig(result);
                }

                @Override
                public void onSuccess(ResultBody<Pair<List<RechargeOrder.PayList>, List<RechargeOrder.PayList>>> result) {
                    if (result.getCode() == 200) {
                        List<RechargeOrder.PayList> payList = result.getData().first;
                        if (payList != null && observer != null) {
                            observer.onRefreshPayMethodConfiguration(payList);
                        }
                        // Switches already loaded take precedence, so a later fetch does not
                        // overwrite them.
                        if (payMethodConfig.isEmpty()) {
                            List<RechargeOrder.PayList> config = result.getData().second;
                            setDiscountConfiguration(config);
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }
            });
        } else {
            if (observer != null) {
                observer.onRefreshPayMethodConfiguration(payList);
            }
        }
    }

    /**
     * Adds or overwrites one switch per pay code and never removes codes missing from config. The
     * list must not be null, and since ConcurrentHashMap rejects nulls, each entry needs a
     * non-null pay code and status. An entry whose code matches the activity method, ignoring
     * case, also pushes its display name as the activity title.
     */
    @Override
    public void setDiscountConfiguration(List<RechargeOrder.PayList> config) {
        // 更新支付方式开关
        for (RechargeOrder.PayList data : config) {
            payMethodConfig.put(data.getPayCode(), data.getPayStatus());
            // 更新专享平台活动标题
            if (data.getPayCode().equalsIgnoreCase(RechargeMethod.ACTIVITY.method)) {
                if (observer != null) {
                    observer.onRefreshPlatformActivityTitle(data.getPayCodeName());
                }
            }
        }
    }

    /**
     * A missing code and a code mapped to false both read as hidden; the other four checks follow
     * the same rule for their codes.
     */
    @Override
    public boolean isCouponVisible() {
        return payMethodConfig.containsKey(RechargeMethod.COUPON.method) && Boolean.TRUE.equals(payMethodConfig.get(RechargeMethod.COUPON.method));
    }

    @Override
    public boolean isDiscountVisible() {
        return payMethodConfig.containsKey(RechargeMethod.DISCOUNT.method) && Boolean.TRUE.equals(payMethodConfig.get(RechargeMethod.DISCOUNT.method));
    }

    @Override
    public boolean isWelfareVisible() {
        return payMethodConfig.containsKey(RechargeMethod.WELFARE.method) && Boolean.TRUE.equals(payMethodConfig.get(RechargeMethod.WELFARE.method));
    }

    @Override
    public boolean isBalanceVisible() {
        return payMethodConfig.containsKey(RechargeMethod.BALANCE.method) && Boolean.TRUE.equals(payMethodConfig.get(RechargeMethod.BALANCE.method));
    }

    @Override
    public boolean isActivityVisible() {
        return payMethodConfig.containsKey(RechargeMethod.ACTIVITY.method) && Boolean.TRUE.equals(payMethodConfig.get(RechargeMethod.ACTIVITY.method));
    }

    /**
     * Must run after the switches are loaded: calculateDiscountScale and the branch below read
     * them, and with none loaded nothing is settled or pushed. The raw amounts are parsed and then
     * truncated to 6 decimals.
     */
    @Override
    public void setDataChanged(double orderAmount, RechargeOrder data) {
        this.orderAmount = orderAmount;
        this.platformCurrency_balanceAmount = BigDecimalHelper.format(BigDecimalHelper.format(data.getPromoteMonery()), 6, RoundingMode.DOWN).doubleValue();
        // The discount is taken after the transferred platform currency, so that comes first. The
        // coupon path below recomputes both once the coupon is known.
        this.platformCurrencyAmount = calculatePlatformCurrencyAmount();
        this.discountScale = calculateDiscountScale(data.getAppDiscount().getValue());
        this.discountAmount = calculateDiscountAmount();
        this.balanceAmount = BigDecimalHelper.format(BigDecimalHelper.format(data.getMoney()), 6, RoundingMode.DOWN).doubleValue();
        this.welfareAmount = BigDecimalHelper.format(BigDecimalHelper.format(data.getWelfare()), 6, RoundingMode.DOWN).doubleValue();
        this.welfareScale = BigDecimalHelper.format(BigDecimalHelper.format(data.getWelfareExchange()), 6, RoundingMode.DOWN).doubleValue();
        this.platformExclusiveScale = formatPlatformExclusiveScale(data.getMoneyPayEventValue());
        if (payMethodConfig.size() > 0) {
            LogHelper.d("=========================设置初始优惠结算==========================");
            // With coupons shown, settlement waits for the observer to hand the list back through
            // setAvailableCoupon, which runs the full calculation.
            if (isCouponVisible() && observer != null) { // 优惠券可见时，获取优惠券列表
                observer.getAvailableCouponList();
            } else { // 否则直接计算可使用的福利币、平台币、折扣、平台专享活动
                // Worked example: order 100, transferred balance 30, discount 8 and no coupon give
                // 30 transferred and 14 discount, so 44 comes off and 56 is left.
                double useDiscountAmount = BigDecimalHelper.add(couponDiscountAmount, discountAmount).doubleValue();
                useDiscountAmount = BigDecimalHelper.add(useDiscountAmount, platformCurrencyAmount).doubleValue();
                LogHelper.d("使用优惠券，转移平台币，折扣可减免金额：" + useDiscountAmount);
                double orderDiscountAmount = BigDecimalHelper.subtract(orderAmount, useDiscountAmount).doubleValue();
                LogHelper.d("使用（优惠券，转移平台币，折扣）后的订单减免金额：" + orderDiscountAmount);
                double availableWelfareCount = 0;
                // Welfare is capped both by the converted welfare balance and by the remainder.
                // With welfare 20 at scale 2 that is min(10, 56) = 10, leaving 46.
                if (isWelfareVisible() && orderDiscountAmount > 0) {
                    double maxAvailableWelfareCount = getAvailableWelfareAmount(); // 可用福利币最大数量
                    availableWelfareCount = Math.min(maxAvailableWelfareCount, orderDiscountAmount);
                }
                availableWelfareCount = BigDecimalHelper.format(availableWelfareCount, 2, RoundingMode.DOWN).doubleValue();
                LogHelper.d("当前订单可使用的福利币数量：" + availableWelfareCount);
                orderDiscountAmount = BigDecimalHelper.subtract(orderDiscountAmount, availableWelfareCount).doubleValue();
                orderDiscountAmount = BigDecimalHelper.format(orderDiscountAmount, 2, RoundingMode.DOWN).doubleValue();
                LogHelper.d("使用（优惠券，转移平台币，折扣，福利币）减免后的订单金额：" + orderDiscountAmount);
                double availableBalance = 0;
                // Balance then covers up to what is left: min(46, 50) = 46 with a balance of 50.
                if (isBalanceVisible() && orderDiscountAmount > 0 && balanceAmount > 0) {
                    availableBalance = Math.min(orderDiscountAmount, balanceAmount);
                }
                availableBalance = BigDecimalHelper.format(availableBalance, 2, RoundingMode.DOWN).doubleValue();
                LogHelper.d("当前订单可使用的平台币数量：" + availableBalance);
                // Computed from the original order amount, not the truncated remainder; in the
                // example, 100 - (44 + 10 + 46) = 0. Rounding up to 2 decimals turns 5.001 into
                // 5.01.
                double orderFinalPayAmount = BigDecimalHelper.subtract(orderAmount, BigDecimalHelper.add(BigDecimalHelper.add(useDiscountAmount, availableWelfareCount), availableBalance)).doubleValue();
                LogHelper.d("使用（优惠券，转移平台币，折扣，福利币，平台币，平台专享活动）减免后的订单金额：" + orderFinalPayAmount);
                this.orderFinalPayAmount = BigDecimalHelper.format(orderFinalPayAmount, 2, RoundingMode.UP).doubleValue();
                LogHelper.d("订单最终实际支付金额：" + this.orderFinalPayAmount);
                if (observer != null) {
                    observer.onRefreshPlatformUseState(platformCurrencyAmount);
                    observer.onRefreshDiscountUseState(isDiscountVisible(), discountScale, discountAmount);
                    // In this first pass, welfare and balance are reported as used whenever any is
                    // available. The activity is reported unused and its rate is not applied.
                    observer.onRefreshWelfareUseState(isWelfareVisible() && availableWelfareCount > 0, availableWelfareCount > 0, availableWelfareCount);
                    observer.onRefreshBalanceUseState(isBalanceVisible() && availableBalance > 0, availableBalance > 0, availableBalance);
                    observer.onRefreshExclusivePlatformActivityUseState(isActivityVisible(), false, this.orderFinalPayAmount);
                    observer.onRefreshOrderSettlementAmount(this.orderFinalPayAmount);
                }
            }
        }
    }

    /**
     * A value that is empty or not above 0 yields 1.0, which leaves the amount unchanged when the
     * activity step divides by it. A positive value is truncated to 6 decimals, so 0.8 stays 0.8
     * and turns 6 payable into 7.5.
     */
    private double formatPlatformExclusiveScale(String moneyPayEventValue) {
        if (TextHelper.isNotEmpty(moneyPayEventValue)) {
            double value = BigDecimalHelper.format(moneyPayEventValue).doubleValue();
            if (value > 0) {
                value = BigDecimalHelper.format(value, 6, RoundingMode.DOWN).doubleValue();
                return value;
            }
        }
        return 1.0;
    }

    /**
     * Welfare balance divided by welfareScale: 20 at scale 2 allows 10 off the order.
     */
    private double getAvailableWelfareAmount() {
        return BigDecimalHelper.divide(welfareAmount, welfareScale); // 换算可用福利币
    }

    /**
     * A null pair counts as zero coupons and an empty list. The default coupon is the first entry
     * already flagged as selected, or none. The rest repeats the first settlement with that
     * coupon, again treating available welfare and balance as used.
     */
    @Override
    public void setAvailableCoupon(Pair<Integer, List<RechargeOrderCouponList>> data) {
        availableCouponCount = data != null ? data.first : 0;
        availableCouponList.clear();
        availableCouponList.addAll(data != null ? data.second : Collections.emptyList());
        selectedCoupon = getDefaultSelectedCoupon(availableCouponList);
        if (observer != null) {
            observer.onRefreshCouponUseState(availableCouponCount, selectedCoupon);
        }
        // 使用优惠券，转移平台币，折扣（默认已选择）
        LogHelper.d("===========================获取优惠券列表===========================");
        couponDiscountAmount = selectedCoupon != null ? BigDecimalHelper.format(selectedCoupon.getAmount()).doubleValue() : 0.0;
        LogHelper.d("优惠券减免金额：" + couponDiscountAmount);
        // Order matters here. The transferred amount is capped by the order minus the coupon, and
        // the discount then reads both values.
        platformCurrencyAmount = calculatePlatformCurrencyAmount();
        LogHelper.d("转移平台币减免金额：" + platformCurrencyAmount);
        discountAmount = calculateDiscountAmount(); // 折扣根据优惠券减免后的订单金额，重新计算
        LogHelper.d("折扣减免金额：" + discountAmount);
        double useDiscountAmount = BigDecimalHelper.add(couponDiscountAmount, discountAmount).doubleValue();
        useDiscountAmount = BigDecimalHelper.add(useDiscountAmount, platformCurrencyAmount).doubleValue();
        LogHelper.d("使用优惠券，转移平台币，折扣可减免金额：" + useDiscountAmount);
        // Unlike setUseDiscountChanged, this remainder is not truncated to 2 decimals before
        // welfare is capped.
        double orderDiscountAmount = BigDecimalHelper.subtract(orderAmount, useDiscountAmount).doubleValue();
        LogHelper.d("使用（优惠券，转移平台币，折扣）后的订单减免金额：" + orderDiscountAmount);
        double availableWelfareCount = 0;
        if (isWelfareVisible() && orderDiscountAmount > 0) {
            double maxAvailableWelfareCount = getAvailableWelfareAmount(); // 可用福利币最大数量
            availableWelfareCount = Math.min(maxAvailableWelfareCount, orderDiscountAmount);
        }
        availableWelfareCount = BigDecimalHelper.format(availableWelfareCount, 2, RoundingMode.DOWN).doubleValue();
        LogHelper.d("当前订单可使用的福利币数量：" + availableWelfareCount);
        orderDiscountAmount = BigDecimalHelper.subtract(orderDiscountAmount, availableWelfareCount).doubleValue();
        orderDiscountAmount = BigDecimalHelper.format(orderDiscountAmount, 2, RoundingMode.DOWN).doubleValue();
        LogHelper.d("使用（优惠券，转移平台币，折扣，福利币）减免后的订单金额：" + orderDiscountAmount);
        double availableBalance = 0;
        if (isBalanceVisible() && orderDiscountAmount > 0 && balanceAmount > 0) {
            availableBalance = Math.min(orderDiscountAmount, balanceAmount);
        }
        availableBalance = BigDecimalHelper.format(availableBalance, 2, RoundingMode.DOWN).doubleValue();
        LogHelper.d("当前订单可使用的平台币数量：" + availableBalance);
        double orderFinalPayAmount = BigDecimalHelper.subtract(orderAmount, BigDecimalHelper.add(BigDecimalHelper.add(useDiscountAmount, availableWelfareCount), availableBalance)).doubleValue();
        LogHelper.d("使用（优惠券，转移平台币，折扣，福利币，平台币，平台专享活动）减免后的订单金额：" + orderFinalPayAmount);
        this.orderFinalPayAmount = BigDecimalHelper.format(orderFinalPayAmount, 2, RoundingMode.UP).doubleValue();
        LogHelper.d("订单最终实际支付金额：" + this.orderFinalPayAmount);
        if (observer != null) {
            observer.onRefreshPlatformUseState(platformCurrencyAmount);
            observer.onRefreshDiscountUseState(isDiscountVisible(), discountScale, discountAmount);
            observer.onRefreshWelfareUseState(isWelfareVisible() && availableWelfareCount > 0, availableWelfareCount > 0, availableWelfareCount);
            observer.onRefreshBalanceUseState(isBalanceVisible() && availableBalance > 0, availableBalance > 0, availableBalance);
            observer.onRefreshExclusivePlatformActivityUseState(isActivityVisible(), false, this.orderFinalPayAmount);
            observer.onRefreshOrderSettlementAmount(this.orderFinalPayAmount);
        }
    }

    /**
     * If several coupons are flagged, the earliest wins; null when none is flagged or the list is
     * empty.
     */
    private RechargeOrderCouponList getDefaultSelectedCoupon(List<RechargeOrderCouponList> data) {
        RechargeOrderCouponList selected = null;
        for (RechargeOrderCouponList coupon : data) {
            if (coupon.isSelected()) {
                selected = coupon;
                break;
            }
        }
        return selected;
    }

    /**
     * Returns the live list, not a copy, so changes by the caller alter what later passes see.
     */
    @Override
    public List<RechargeOrderCouponList> getAvailableCouponList() {
        return availableCouponList;
    }

    /**
     * Marks as selected only the entries whose coupon id equals the chosen one and clears the
     * rest. A null coupon clears every flag and drops the coupon reduction. It then refreshes the
     * coupon state and re-settles through the four-flag overload.
     */
    @Override
    public void setUseDiscountChanged(RechargeOrderCouponList coupon, boolean welfare, boolean balance, boolean activity) {
        this.selectedCoupon = coupon;
        boolean isSelectedCoupon = coupon != null;
        for (int x = 0; x < availableCouponList.size(); x++) {
            availableCouponList.get(x).setSelected(isSelectedCoupon && (availableCouponList.get(x).getCouponId() == coupon.getCouponId()));
        }
        if (observer != null) {
            observer.onRefreshCouponUseState(availableCouponCount, selectedCoupon);
        }
        setUseDiscountChanged(true, welfare, balance, activity);
    }

    /**
     * Re-settles with the current coupon when only welfare, balance or activity is toggled.
     */
    @Override
    public void setUseDiscountChanged(boolean welfare, boolean balance, boolean activity) {
        setUseDiscountChanged(false, welfare, balance, activity);
    }

    /**
     * Uses the same stacking as the first pass, but welfare and balance are deducted only when
     * their flags are set. Their available amounts are still computed and reported, so the options
     * can be offered. The remainder is truncated to 2 decimals after each step.
     */
    @Override
    public void setUseDiscountChanged(boolean isRefresh, boolean welfare, boolean balance, boolean activity) {
        LogHelper.d("============================使用/取消折扣=============================");
        LogHelper.d("使用福利币：" + welfare);
        LogHelper.d("使用平台币：" + balance);
        LogHelper.d("使用平台专享：" + activity);
        couponDiscountAmount = selectedCoupon != null ? BigDecimalHelper.format(selectedCoupon.getAmount()).doubleValue() : 0.0;
        LogHelper.d("优惠券减免金额：" + couponDiscountAmount);
        platformCurrencyAmount = calculatePlatformCurrencyAmount();
        LogHelper.d("转移平台币减免金额：" + platformCurrencyAmount);
        discountAmount = calculateDiscountAmount(); // 折扣根据优惠券减免后的订单金额，重新计算
        LogHelper.d("折扣减免金额：" + discountAmount);
        double useDiscountAmount = BigDecimalHelper.add(couponDiscountAmount, discountAmount).doubleValue();
        useDiscountAmount = BigDecimalHelper.add(useDiscountAmount, platformCurrencyAmount).doubleValue();
        LogHelper.d("使用优惠券，转移平台币，折扣可减免金额：" + useDiscountAmount);
        double orderDiscountAmount = BigDecimalHelper.subtract(orderAmount, useDiscountAmount).doubleValue();
        orderDiscountAmount = BigDecimalHelper.format(orderDiscountAmount, 2, RoundingMode.DOWN).doubleValue();
        LogHelper.d("使用（优惠券，转移平台币，折扣）后的订单减免金额：" + orderDiscountAmount);
        double availableWelfareCount = 0;
        if (isWelfareVisible() && orderDiscountAmount > 0) {
            double maxAvailableWelfareCount = getAvailableWelfareAmount(); // 可用福利币最大数量
            availableWelfareCount = Math.min(maxAvailableWelfareCount, orderDiscountAmount);
        }
        availableWelfareCount = BigDecimalHelper.format(availableWelfareCount, 2, RoundingMode.DOWN).doubleValue();
        LogHelper.d("当前订单可使用的福利币数量：" + availableWelfareCount);
        // Turning welfare off leaves more remainder for balance. With 44 off an order of 100 and
        // welfare off, 56 remains, so a balance of 50 is fully available.
        double useAvailableWelfareCount = welfare ? availableWelfareCount : 0;
        useAvailableWelfareCount = BigDecimalHelper.format(useAvailableWelfareCount, 2, RoundingMode.DOWN).doubleValue();
        LogHelper.d("当前订单已使用的福利币数量：" + useAvailableWelfareCount);
        orderDiscountAmount = BigDecimalHelper.subtract(orderDiscountAmount, useAvailableWelfareCount).doubleValue();
        orderDiscountAmount = BigDecimalHelper.format(orderDiscountAmount, 2, RoundingMode.DOWN).doubleValue();
        LogHelper.d("使用（优惠券，转移平台币，折扣，福利币）减免后的订单金额：" + orderDiscountAmount);
        double availableBalance = 0;
        if (isBalanceVisible() && orderDiscountAmount > 0 && balanceAmount > 0) {
            availableBalance = Math.min(orderDiscountAmount, balanceAmount);
        }
        availableBalance = BigDecimalHelper.format(availableBalance, 2, RoundingMode.DOWN).doubleValue();
        LogHelper.d("需要支付的平台币：" + availableBalance);
        double useAvailableBalance = balance ? availableBalance : 0;
        useAvailableBalance = BigDecimalHelper.format(useAvailableBalance, 2, RoundingMode.DOWN).doubleValue();
        // Recomputed from the order amount using only the parts actually used; in that example,
        // 100 - (44 + 0 + 50) = 6.
        orderDiscountAmount = BigDecimalHelper.subtract(orderAmount, BigDecimalHelper.add(BigDecimalHelper.add(useDiscountAmount, useAvailableWelfareCount), useAvailableBalance)).doubleValue();
        orderDiscountAmount = BigDecimalHelper.format(orderDiscountAmount, 2, RoundingMode.DOWN).doubleValue();
        LogHelper.d("使用（优惠券，转移平台币，折扣，福利币，平台币）减免后的订单金额：" + orderDiscountAmount);
        double orderFinalPayAmount = orderDiscountAmount;
        // The activity rate divides only a positive remainder, so 6 at a rate of 1.2 becomes 5.
        // When nothing is left to pay, the activity has no effect.
        if (orderDiscountAmount > 0 && activity) {
            orderFinalPayAmount = BigDecimalHelper.divide(orderDiscountAmount, platformExclusiveScale);
        }
        LogHelper.d("使用（优惠券，转移平台币，折扣，福利币，平台币，平台专享活动）减免后的订单金额：" + orderFinalPayAmount);
        // The local variable shadows the field. Only the rounded-up copy is stored and sent as the
        // settlement amount, while the activity callback receives the unrounded value.
        this.orderFinalPayAmount = BigDecimalHelper.format(orderFinalPayAmount, 2, RoundingMode.UP).doubleValue();
        LogHelper.d("订单最终实际支付金额：" + this.orderFinalPayAmount);
        if (observer != null) {
            observer.onRefreshPlatformUseState(platformCurrencyAmount);
            observer.onRefreshDiscountUseState(isDiscountVisible(), discountScale, discountAmount);
            observer.onRefreshWelfareUseState(isWelfareVisible() && availableWelfareCount > 0, welfare, availableWelfareCount);
            observer.onRefreshBalanceUseState(isBalanceVisible() && availableBalance > 0, balance, availableBalance);
            // Welfare and balance report the caller's flags as their used state, even when nothing
            // is available. The activity counts as used only while something remains to pay.
            observer.onRefreshExclusivePlatformActivityUseState(isActivityVisible(), activity && orderFinalPayAmount > 0, orderFinalPayAmount);
            observer.onRefreshOrderSettlementAmount(this.orderFinalPayAmount);
        }
    }

    /**
     * Returns the parsed value only when the discount switch is on. A value of 10 maps to 0.0,
     * since it would cut nothing (base × 10 × 0.1 is the base), and 0.0 makes
     * calculateDiscountAmount return early.
     */
    private double calculateDiscountScale(String discount) {
        double scale = BigDecimalHelper.format(discount).doubleValue(); // 折扣浮点值
        return isDiscountVisible() && scale != 10 ? scale : 0.0;
    }

    /**
     * @return 计算可用转移平台币数量
     * 判断规则：订单金额 减去 优惠券减免金额 得到金额，如果 >0 且 >转移平台币余额，可用的转移平台币 = 转移平台币余额 否则 金额
     */
    private double calculatePlatformCurrencyAmount() {
        // Example: order 100, coupon 10 and transferred balance 30 give min(90, 30) = 30. A coupon
        // that covers the whole order leaves nothing to transfer.
        if (orderAmount <= 0 || platformCurrency_balanceAmount <= 0) return 0.0;
        double amount = BigDecimalHelper.subtract(orderAmount, couponDiscountAmount).doubleValue();
        if (amount <= 0) return 0.0;
        if (amount > platformCurrency_balanceAmount) {
            amount = platformCurrency_balanceAmount;
        }
        return BigDecimalHelper.format(amount, 2, RoundingMode.DOWN).doubleValue();
    }

    /**
     * @return 计算折扣减免金额
     * 判断规则：订单金额 减去 优惠券减免金额 减去 可用转移平台币数量 得到金额，再根据折扣比例计算折扣后的减免金额
     */
    private double calculateDiscountAmount() {
        // 折扣是在订单金额的基础上，先使用优惠券和平台币后，再进行计算
        if (orderAmount <= 0 || discountScale <= 0) return 0.0;
        // The scale is tenfold, so 8 means paying 80 percent of the base. Example: order 100,
        // coupon 10 and transferred 30 give a base of 60; 60 × 8 = 480, times 0.1 is 48, so 12 is
        // cut.
        double afterCouponAmount = BigDecimalHelper.subtract(orderAmount, couponDiscountAmount).doubleValue();
        // Relies on platformCurrencyAmount already matching the current coupon, which is why each
        // caller recomputes it first.
        double discountBase = afterCouponAmount - platformCurrencyAmount;
        double tenfoldDiscountedAmount = BigDecimalHelper.multiply(discountBase, discountScale); // 按折扣比例计算折后金额（十倍）
        double amount = BigDecimalHelper.subtract(discountBase, BigDecimalHelper.multiply(tenfoldDiscountedAmount, 0.1)).doubleValue(); // 折扣减免金额
        return BigDecimalHelper.format(amount, 2, RoundingMode.DOWN).doubleValue();
    }

    /**
     * The last stored settlement, rounded up to 2 decimals; 0.0 until a settlement pass has run.
     */
    @Override
    public double getOrderFinalPayAmount() {
        return orderFinalPayAmount;
    }
}

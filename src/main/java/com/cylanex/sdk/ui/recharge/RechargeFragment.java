/*
 * Shows a full-screen dialog for paying a game order passed in as an OrderBody. It first creates a
 * prepaid order on the server, then lets the user combine a coupon, discount, welfare coins,
 * balance, a platform activity, platform currency and one third-party method. Server data is
 * handed to a RechargeSubject built with this fragment as its observer, and the onRefresh
 * callbacks redraw each row and keep selectedPayMethods matching what is shown. payOrder sends
 * that map as the payList parameter, so it can only proceed after createAdvancePaymentOrder has
 * stored orderNumber and set isCreateOrderCompleted. Payment results go to PayDispatcher as 1 or
 * 0, or on to WebPayActivity when the server returns pay URLs.
 */
package com.cylanex.sdk.ui.recharge;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.core.ex.HttpException;
import com.cylanex.sdk.core.image.ImageManagerImpl;
import com.cylanex.sdk.core.provider.ApplicationWrapper;
import com.cylanex.sdk.core.util.BigDecimalHelper;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.StatusBarHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.util.WaterMarkHelper;
import com.cylanex.sdk.open.data.OrderBody;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.OrderPayUrl;
import com.cylanex.sdk.ui.data.model.RechargeOrder;
import com.cylanex.sdk.ui.data.model.RechargeOrderCouponList;
import com.cylanex.sdk.ui.pay.PayDispatcher;
import com.cylanex.sdk.ui.pay.WebPayActivity;
import com.cylanex.sdk.ui.recharge.event.OrderPayMethodCollect;
import com.cylanex.sdk.ui.recharge.event.RechargeMethod;
import com.cylanex.sdk.ui.recharge.event.RechargeObserver;
import com.cylanex.sdk.ui.recharge.event.RechargeSubject;
import com.cylanex.sdk.ui.recharge.event.RechargeSubjectImpl;

import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the selector rows and the pay button, and as the
 * RechargeObserver whose onRefresh methods turn computed amounts into row state and map entries.
 */
public class RechargeFragment extends BaseDialogFragment implements View.OnClickListener, RechargeObserver {
    /**
     * Key written by toBundle and read back in initData; both sides must use the same constant or
     * the order body arrives as null.
     */
    private static final String EXTRA_ORDER_BODY = "order_body";

    /**
     * Created in initView. Each request shows it only while getUserVisibleHint() is true, and
     * every success, error and cancel path dismisses it.
     */
    private LoadingDialogWrapper loadingDialogWrapper;
    private OrderBody orderBody;
    /**
     * Server-issued order number from the prepaid-order response, not the cp number from
     * OrderBody; payOrder sends it as ordernumber.
     */
    private String orderNumber;
    /**
     * Set to true only after a 200 response to order creation; payOrder refuses to send anything
     * while it is false.
     */
    private boolean isCreateOrderCompleted;

    /**
     * Built at field initialisation with this fragment as observer. Later code reads the coupon
     * list and the final third-party amount back from it.
     */
    private final RechargeSubject subject = RechargeSubjectImpl.create(this);
    /**
     * Holds at most one entry per RechargeMethod, so a repeated put replaces the earlier amount.
     * payOrder serializes the whole map, which makes adding and removing entries in the callbacks
     * the only way a choice reaches the server.
     */
    private final ConcurrentHashMap<RechargeMethod, OrderPayMethodCollect> selectedPayMethods = new ConcurrentHashMap<>();
    private View rechargeContainer;
    private TextView balanceView;
    private TextView welfareCoinView;
    private TextView orderNumberView;
    private ImageView gameLogoView;
    private TextView gameNameView;
    private TextView goodsNameView;
    private TextView goodsAmountSymbolView;
    private TextView goodsAmountView;
    private TextView couponAmountView;
    private RelativeLayout couponSelector;
    private LinearLayout discountSelector;
    private TextView discountTitle;
    private TextView discountAmountView;
    private RelativeLayout welfareSelector;
    private ImageView welfareCheck;
    private TextView welfareAmountView;
    private RelativeLayout balanceSelector;
    private ImageView balanceCheck;
    private TextView balanceAmountView;
    private LinearLayout activityContainer;
    private TextView platformActivityTitle;
    private LinearLayout platformActivityDescribe;
    private LinearLayout platformActivitySelector;
    private ImageView platformActivityCheck;
    private LinearLayout thirdPayContainer;
    private LinearLayout weChatPayMethod;
    private ImageView weChatPayCheck;
    private LinearLayout aliPayMethod;
    private ImageView aliPayCheck;
    private TextView orderPayAmountView;
    private TextView nowPayView;
    private LinearLayout platformCurrencySelector;
    private TextView platformCurrencyAmount;

    /**
     * Packs the order body under EXTRA_ORDER_BODY; callers pass the result as fragment arguments
     * so initData can read it.
     */
    public static Bundle toBundle(OrderBody body) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_ORDER_BODY, body);
        return bundle;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_recharge";
    }

    @Override
    protected String dialogStyle() {
        return "YCSDK.AppTheme.ThemeOverlay.FullScreen.AlertDialog";
    }

    @Override
    protected void initView(View view) {
        // Applied here and again in onResume and onConfigurationChanged, so the window returns to
        // full screen with a black background after each of those events.
        setDialogWindowSize();

        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());

        // All views are looked up by resource name through the base class helper, so a name that
        // does not match the layout leaves a null field.
        rechargeContainer = findViewById(view, "recharge_container");

        // The back arrow only closes the dialog; it sends no result to PayDispatcher.
        findViewById(view, "recharge_back").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        balanceView = findViewById(view, "recharge_balance");

        welfareCoinView = findViewById(view, "recharge_welfare_coin");

        orderNumberView = findViewById(view, "recharge_order_number");

        gameLogoView = findViewById(view, "recharge_game_logo");

        gameNameView = findViewById(view, "recharge_game_name");
        goodsNameView = findViewById(view, "recharge_goods");
        goodsAmountSymbolView = findViewById(view, "recharge_goods_amount_symbol");
        goodsAmountView = findViewById(view, "recharge_goods_amount");

        couponAmountView = findViewById(view, "recharge_coupon_amount");
        couponSelector = findViewById(view, "recharge_coupon_selector");
        // Each interactive row registers this fragment, and onClick tells the rows apart by view
        // id.
        couponSelector.setOnClickListener(this);

        discountSelector = findViewById(view, "recharge_discount_selector");
        discountTitle = findViewById(view, "recharge_discount_title");
        discountAmountView = findViewById(view, "recharge_discount_amount");

        welfareSelector = findViewById(view, "recharge_welfare_selector");
        welfareCheck = findViewById(view, "recharge_welfare_check");
        welfareAmountView = findViewById(view, "recharge_welfare_amount");
        welfareSelector.setOnClickListener(this);

        balanceSelector = findViewById(view, "recharge_balance_selector");
        balanceCheck = findViewById(view, "recharge_balance_check");
        balanceAmountView = findViewById(view, "recharge_balance_amount");
        balanceSelector.setOnClickListener(this);

        activityContainer = findViewById(view, "recharge_activity_container");
        platformActivityTitle = findViewById(view, "recharge_activity_title");
        platformActivityDescribe = findViewById(view, "recharge_activity_describe");
        platformActivityDescribe.setOnClickListener(this);

        platformActivitySelector = findViewById(view, "recharge_activity_selector");
        platformActivityCheck = findViewById(view, "recharge_activity_check");
        platformActivitySelector.setOnClickListener(this);

        thirdPayContainer = findViewById(view, "recharge_third_pay_container");
        weChatPayMethod = findViewById(view, "recharge_wechat_pay_method");
        weChatPayCheck = findViewById(view, "recharge_wechat_pay_check");
        weChatPayMethod.setOnClickListener(this);
        aliPayMethod = findViewById(view, "recharge_alipay_pay_method");
        aliPayCheck = findViewById(view, "recharge_ali_pay_check");
        aliPayMethod.setOnClickListener(this);

        orderPayAmountView = findViewById(view, "recharge_pay_amount");
        nowPayView = findViewById(view, "recharge_now_pay");
        nowPayView.setOnClickListener(this);

        platformCurrencySelector = findViewById(view, "platform_currency_selector");
        platformCurrencyAmount = findViewById(view, "platform_currency_amount");
    }

    @Override
    protected void initData() {
        setDialogWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        String username = AccountManager.with().getUsername();
        // 添加水印
        WaterMarkHelper.setWaterMarkBackground(rechargeContainer, username);

        // Missing arguments fall back to Bundle.EMPTY, so getParcelable yields null and the else
        // branch below runs instead of throwing.
        this.orderBody = (getArguments() != null ? getArguments() : Bundle.EMPTY
        ).getParcelable(EXTRA_ORDER_BODY);

        if (this.orderBody != null) {
            orderNumberView.setText(String.format("订单编号:  %s", orderBody.getCpNumber()));

            goodsNameView.setText(orderBody.getProductName());
            gameNameView.setText(orderBody.getGameName());
            goodsAmountSymbolView.setText(BigDecimalHelper.getCurrencySymbol());
            // The product price is shown rounded down to two decimals, so 9.999 displays as 9.99.
            goodsAmountView.setText(BigDecimalHelper.formatAmount(orderBody.getProductPrice(), 2, RoundingMode.DOWN));

            // The amount rows stay empty until this request succeeds and setRechargeOrderDetail
            // passes the data to the subject.
            createAdvancePaymentOrder();
        } else {
            ToastHelper.show("订单异常!");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setDialogWindowSize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize();
    }

    private void setDialogWindowSize() {
        // Returns early when there is no dialog yet, for example if onResume runs before the
        // dialog exists.
        if (getDialog() == null) {
            return;
        }

        Window window = getDialog().getWindow();
        if (window != null) {
            StatusBarHelper.translucent(window, Color.BLACK);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            if (getView() != null) {
                getView().setBackgroundColor(Color.BLACK);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the map here drops every chosen payment method, so a recreated view starts with
        // nothing selected until the callbacks fill it again.
        selectedPayMethods.clear();

        super.onDestroyView();
        if (getDialog() == null) {
            return;
        }

        Window window = getDialog().getWindow();
        if (window != null) {
            // Resets the window background to transparent after the view is gone.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch checks that its view exists before comparing ids, so a click cannot
        // dereference a field that failed to resolve.
        if (couponSelector != null && v.getId() == couponSelector.getId()) {
            showOrderCouponListDialog();
        } else if (welfareSelector != null && v.getId() == welfareSelector.getId()) {
            // The view's own selected flag is the only record of the choice; the check icon is
            // switched to match.
            boolean newSelected = !welfareSelector.isSelected();
            welfareSelector.setSelected(newSelected);
            welfareCheck.setImageResource(getDrawableId(!newSelected ? "yc_svg_rect_uncheck" : "yc_svg_rect_check"));

            // All three toggle states are passed each time, so the subject always sees the
            // complete current combination and not just the row that changed.
            subject.setUseDiscountChanged(welfareSelector.isSelected(), balanceSelector.isSelected(), platformActivitySelector.isSelected());
        } else if (balanceSelector != null && v.getId() == balanceSelector.getId()) {
            boolean newSelected = !balanceSelector.isSelected();
            balanceSelector.setSelected(newSelected);
            balanceCheck.setImageResource(getDrawableId(!newSelected ? "yc_svg_rect_uncheck" : "yc_svg_rect_check"));

            subject.setUseDiscountChanged(welfareSelector.isSelected(), balanceSelector.isSelected(), platformActivitySelector.isSelected());
        } else if (platformActivityDescribe != null && v.getId() == platformActivityDescribe.getId()) {
            // Opens only the description dialog; it does not change the selection.
            showActivityDescribeDialog();
        } else if (platformActivitySelector != null && v.getId() == platformActivitySelector.getId()) {
            boolean newSelected = !platformActivitySelector.isSelected();
            platformActivitySelector.setSelected(newSelected);
            platformActivityCheck.setImageResource(getDrawableId(!newSelected ? "yc_svg_rect_uncheck" : "yc_svg_rect_check"));

            subject.setUseDiscountChanged(welfareSelector.isSelected(), balanceSelector.isSelected(), platformActivitySelector.isSelected());
        } else if (weChatPayMethod != null && v.getId() == weChatPayMethod.getId()) {
            // Choosing a third-party method replaces the other one, as setThirdPayMethodSelected
            // keeps just one of the two keys in the map.
            setThirdPayMethodSelected(RechargeMethod.WECHAT_PAY);
        } else if (aliPayMethod != null && v.getId() == aliPayMethod.getId()) {
            setThirdPayMethodSelected(RechargeMethod.ALI_PAY);
        } else if (nowPayView != null && v.getId() == nowPayView.getId()) {
            payOrder();
        }
    }

    /**
     * 预支付订单（充值）
     */
    private void createAdvancePaymentOrder() {
        // Without a stored token no request is sent and only the token-exceeded dialog appears;
        // the fragment stays open.
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }

        // The server is given the game's cp number, product name, description and price, and its
        // reply carries the platform order number used later by payOrder.
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("uid", AccountManager.with().getUid());
        params.put("cpnumber", orderBody.getCpNumber());
        params.put("goods_name", orderBody.getProductName());
        params.put("goods_desc", orderBody.getProductDesc());
        params.put("orderamount", String.valueOf(orderBody.getProductPrice()));

        // The loading dialog is shown only while the fragment is visible to the user, but each
        // callback dismisses it either way.
        if (loadingDialogWrapper != null && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }

        ClientRequest.with().post(HostConstants.createAdvancePaymentOrder, params, new Callback.PrepareCallback<String, ResultBody<RechargeOrder>>() {

            @Override
            public ResultBody<RechargeOrder> prepare(String rawData) throws Throwable {
                LogHelper.d("预支付订单：" + rawData);
                return RechargeOrder.format(rawData);
            }

            @Override
            public void onSuccess(ResultBody<RechargeOrder> result) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }

                int code = result.getCode();
                // On 200 the details are applied before the completion flag is set, so payOrder
                // stays blocked if setRechargeOrderDetail throws.
                if (code == 200) {
                    setRechargeOrderDetail(result.getData());
                    isCreateOrderCompleted = true;
                } else if (code == 1001) {
                    // On 1001 the token dialog closes this fragment when its action runs, because
                    // the order cannot go on without a valid token.
                    TokenExceedAlertDialog.show(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    });
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                // A failed or cancelled creation leaves isCreateOrderCompleted false, so a later
                // tap on the pay button shows the retry toast instead of paying.
                ToastHelper.show("创建订单失败!");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                ToastHelper.show("创建订单失败!");
            }
        });
    }

    /**
     * Copies the server order into the header and then passes it to the subject: pay-method list
     * first, discount configuration second, and finally the order data together with the product
     * price, which is the base amount for the deductions.
     */
    private void setRechargeOrderDetail(RechargeOrder data) {
        orderNumber = data.getOrderNumber();
        // Loads the game icon, using the application's default image options while loading or on
        // failure.
        ImageManagerImpl.with().bind(gameLogoView, data.getGameIcon(), ApplicationWrapper.getImageDefaultOption());
        // The balance is rounded down to two decimals for display, e.g. 12.349 shows as 12.34.
        balanceView.setText(BigDecimalHelper.formatAmount(BigDecimalHelper.format(data.getMoneySum()), 2, RoundingMode.DOWN));
        // The welfare coin text is shown exactly as the server sent it, with no formatting.
        welfareCoinView.setText(data.getWelfare());

        // 第三方支付方式配置
        subject.setThirdPayMethod(data.getPayList());
        // 优惠配置
        subject.setDiscountConfiguration(data.getPayListExtend());
        // 设置数据
        subject.setDataChanged(orderBody.getProductPrice().doubleValue(), data);
    }

    /**
     * 获取订单可用的优惠券列表
     */
    @Override
    public void getAvailableCouponList() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // Only page 1 is requested, so coupons beyond the first page never reach the subject.
        params.put("page", "1");
        params.put("orderamount", String.valueOf(orderBody.getProductPrice()));

        if (loadingDialogWrapper != null && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }

        ClientRequest.with().post(HostConstants.getAvailableCouponList, params, new Callback.PrepareCallback<String, ResultBody<Pair<Integer, List<RechargeOrderCouponList>>>>() {

            @Override
            public ResultBody<Pair<Integer, List<RechargeOrderCouponList>>> prepare(String rawData) throws Throwable {
                return RechargeOrderCouponList.format(rawData);
            }

            @Override
            public void onSuccess(ResultBody<Pair<Integer, List<RechargeOrderCouponList>>> result) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }

                int code = result.getCode();
                if (code == 200) {
                    // The Pair pairs an Integer with the coupon list, as parsed by
                    // RechargeOrderCouponList.format.
                    subject.setAvailableCoupon(result.getData());
                } else if (code == 1001) {
                    TokenExceedAlertDialog.show(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    });
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                LogHelper.d("获取优惠券列表失败:" + (TextHelper.isNotEmpty(ex.getMessage()) ? ex.getMessage() : ""));
                // A failure is logged but not shown to the user; passing null lets the subject
                // treat the coupon list as unavailable.
                subject.setAvailableCoupon(null);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                subject.setAvailableCoupon(null);
            }
        });
    }

    private void showOrderCouponListDialog() {
        // Checks the list before opening the dialog, so an empty list shows only a toast.
        if (subject.getAvailableCouponList().isEmpty()) {
            ToastHelper.show("没有优惠券可用");
            return;
        }

        String tag = RechargeCouponListDialog.class.getSimpleName();

        RechargeCouponListDialog dialog = new RechargeCouponListDialog();
        // The dialog gets the subject's current list as arguments, so coupons fetched after it
        // opens are not reflected.
        Bundle args = RechargeCouponListDialog.toBundle(subject.getAvailableCouponList());
        dialog.showDialog(getChildFragmentManager(), tag, args);

        // Picking a coupon resends the three toggle states along with it, so the recalculation
        // keeps the current welfare, balance and activity choices.
        dialog.setOnSelectedCallbacks(new OnConsumer<RechargeOrderCouponList>() {
            @Override
            public void accept(RechargeOrderCouponList item) {
                subject.setUseDiscountChanged(item, welfareSelector.isSelected(), balanceSelector.isSelected(), platformActivitySelector.isSelected());
            }
        });

        dialog.setOnCancelCallbacks(new Runnable() {
            @Override
            public void run() {
                // Cancelling passes a null coupon, which takes any applied coupon off the order.
                subject.setUseDiscountChanged(null, welfareSelector.isSelected(), balanceSelector.isSelected(), platformActivitySelector.isSelected());
            }
        });
    }

    /**
     * 更新可用优惠券
     *
     * @param total  可用优惠券总数
     * @param item 当前选中使用的优惠券
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onRefreshCouponUseState(int total, RechargeOrderCouponList item) {
        if (total == 0) {
            couponAmountView.setText("无可用优惠券");
            couponAmountView.setTextColor(Color.parseColor("#8a8a8a"));
        }

        if (total > 0 && item == null) {
            couponAmountView.setText(TextHelper.fromHtml("共" + "<font color='" + "#10B7B7" + "'>" + total + "</font>张可用"));
        }

        if (total > 0 && item != null) {
            couponAmountView.setTextColor(Color.parseColor("#f0ffffff"));
            couponAmountView.setText(String.format("满%s减%s", item.getStartFee(), item.getAmount()));
        }

        // 优惠券支付方式
        if (item == null) {
            selectedPayMethods.remove(RechargeMethod.COUPON);
        } else {
            selectedPayMethods.put(RechargeMethod.COUPON,
                    OrderPayMethodCollect.create(RechargeMethod.COUPON.method, item.getAmount(), String.valueOf(item.getId())));
        }
    }

    @Override
    public void onRefreshPayMethodConfiguration(List<RechargeOrder.PayList> configs) {
        for (RechargeOrder.PayList payList : configs) {
            if (payList.getPayCode().equalsIgnoreCase(RechargeMethod.WECHAT_PAY.method)) {
                weChatPayMethod.setVisibility(payList.getPayStatus() ? View.VISIBLE : View.GONE);
            } else if (payList.getPayCode().equalsIgnoreCase(RechargeMethod.ALI_PAY.method)) {
                aliPayMethod.setVisibility(payList.getPayStatus() ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onRefreshPlatformActivityTitle(String title) {
        LogHelper.d("充值活动：" + title);
        // A null or empty title becomes an empty string so the view does not show the text "null".
        platformActivityTitle.setText(TextHelper.isNotEmpty(title) ? title : "");
    }

    /**
     * 更新折扣使用情况
     *
     * @param isVisible 折扣是否可用 (能拿到折扣配置为可用)
     * @param discount  折扣系数
     * @param amount    折扣金额
     */
    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    @Override
    public void onRefreshDiscountUseState(boolean isVisible, double discount, double amount) {
        discountSelector.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        discountTitle.setText(String.format("折扣（%s折）", discount));
        discountAmountView.setText(String.format("-%s%s", BigDecimalHelper.getCurrencySymbol(), BigDecimalHelper.formatAmount(amount, 2, RoundingMode.DOWN)));

        if (!isVisible) {
            selectedPayMethods.remove(RechargeMethod.DISCOUNT);
        } else {
            // The discount entry carries only its amount; it is removed whenever the row is
            // hidden.
            selectedPayMethods.put(RechargeMethod.DISCOUNT,
                    OrderPayMethodCollect.create(RechargeMethod.DISCOUNT.method, String.valueOf(amount)));
        }
    }

    /**
     * 更新福利币使用情况
     *
     * @param isVisible 福利币是否可用
     * @param selected  福利币是否已选中使用
     * @param amount    福利币抵扣金额
     */
    @SuppressLint({"DefaultLocale"})
    @Override
    public void onRefreshWelfareUseState(boolean isVisible, boolean selected, double amount) {
        welfareSelector.setVisibility(isVisible ? View.VISIBLE : View.GONE);

        welfareSelector.setSelected(selected);
        welfareCheck.setImageResource(getDrawableId(selected ? "yc_svg_rect_check" : "yc_svg_rect_uncheck"));
        // The coin count is the amount times 100 cut to an int, then the amount rounded down: 1.5
        // gives 150 coins and 1.50 in the text.
        welfareAmountView.setText(String.format("%s福利币抵扣%s元",
                BigDecimalHelper.multiplyOperation(amount, 100).intValue(), BigDecimalHelper.formatAmount(amount, 2, RoundingMode.DOWN)));

        // A welfare entry exists only while the row is both visible and selected; either condition
        // turning false removes it.
        if (isVisible && selected) {
            selectedPayMethods.put(RechargeMethod.WELFARE,
                    OrderPayMethodCollect.create(RechargeMethod.WELFARE.method, String.valueOf(amount)));
        } else {
            selectedPayMethods.remove(RechargeMethod.WELFARE);
        }
    }

    /**
     * 更新余额使用情况
     *
     * @param isVisible 余额是否可用
     * @param selected  余额是否已选中使用
     * @param amount    余额抵扣金额
     */
    @SuppressLint("DefaultLocale")
    @Override
    public void onRefreshBalanceUseState(boolean isVisible, boolean selected, double amount) {
        balanceSelector.setVisibility(isVisible ? View.VISIBLE : View.GONE);

        balanceSelector.setSelected(selected);
        balanceCheck.setImageResource(getDrawableId(selected ? "yc_svg_rect_check" : "yc_svg_rect_uncheck"));
        balanceAmountView.setText(String.format("- %s %s", BigDecimalHelper.getCurrencySymbol(), BigDecimalHelper.formatAmount(amount, 2, RoundingMode.DOWN)));

        // The balance amount goes into the payList as a plain string, with no rounding.
        if (isVisible && selected) {
            selectedPayMethods.put(RechargeMethod.BALANCE,
                    OrderPayMethodCollect.create(RechargeMethod.BALANCE.method, String.valueOf(amount)));
        } else {
            selectedPayMethods.remove(RechargeMethod.BALANCE);
        }
    }

    @Override
    public void onRefreshExclusivePlatformActivityUseState(boolean isVisible, boolean selected, double discountAmount) {
        // A non-positive discount disables clicking and shows the grey not-check icon; the
        // selected flag and the map entry still depend only on isVisible and selected.
        boolean isEnable = discountAmount > 0;

        activityContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        platformActivitySelector.setClickable(isEnable);
        platformActivitySelector.setSelected(selected);
        // Three icons: not_check when disabled, otherwise check or uncheck following selected.
        // Example: discountAmount 0 shows not_check whatever selected is.
        int checkedRes = getDrawableId(!isEnable ? "yc_svg_rect_not_check" : (selected ? "yc_svg_rect_check" : "yc_svg_rect_uncheck"));
        platformActivityCheck.setImageResource(checkedRes);

        if (isVisible && selected) {
            selectedPayMethods.put(RechargeMethod.ACTIVITY,
                    OrderPayMethodCollect.create(RechargeMethod.ACTIVITY.method));
        } else {
            selectedPayMethods.remove(RechargeMethod.ACTIVITY);
        }
    }

    private void showActivityDescribeDialog() {
        // The dialog is created fresh on each click and attached to the child fragment manager.
        RechargeActivityDescribeDialog dialog = new RechargeActivityDescribeDialog();
        dialog.showDialog(getChildFragmentManager());
    }

    /**
     * 更新订单实际结算金额（第三方支付）
     */
    @Override
    public void onRefreshOrderSettlementAmount(double finalAmount) {
        thirdPayContainer.setVisibility(finalAmount > 0 ? View.VISIBLE : View.GONE);
        if (finalAmount > 0) {
            // Selecting here also copies the subject's current final amount into the third-party
            // entry.
            setThirdPayMethodSelected(RechargeMethod.ALI_PAY);
        } else {
            // When nothing is left to pay, both third-party keys are removed so payList holds only
            // the internal deductions.
            selectedPayMethods.remove(RechargeMethod.ALI_PAY);
            selectedPayMethods.remove(RechargeMethod.WECHAT_PAY);
            LogHelper.e("当前选中的支付方式：" + selectedPayMethods.values());
        }
        // The total is rounded down to two decimals, so 0.009 reads 0.00 while the third-party
        // container is still shown, since it depends on the unrounded value.
        orderPayAmountView.setText(String.format("%s %s", BigDecimalHelper.getCurrencySymbol(),
                BigDecimalHelper.formatAmount(finalAmount, 2, RoundingMode.DOWN)));
    }

    /**
     * 更新平台币使用情况
     */
    @Override
    public void onRefreshPlatformUseState(double amount) {
        // The row and its map entry appear only for a positive amount; the text is updated even
        // when hidden.
        platformCurrencySelector.setVisibility(amount > 0 ? View.VISIBLE : View.GONE);
        platformCurrencyAmount.setText(String.format("-%s%s", BigDecimalHelper.getCurrencySymbol(),
                BigDecimalHelper.formatAmount(amount, 2, RoundingMode.DOWN)));
        //平台币
        if (amount > 0) {
            // Stored under PROMOTE_MONEY_PAY with the raw amount as its string.
            selectedPayMethods.put(RechargeMethod.PROMOTE_MONEY_PAY,
                    OrderPayMethodCollect.create(RechargeMethod.PROMOTE_MONEY_PAY.method, String.valueOf(amount)));
        } else {
            selectedPayMethods.remove(RechargeMethod.PROMOTE_MONEY_PAY);
        }
    }

    /**
     * Keeps exactly one third-party key by removing the other before the put, and switches both
     * icons to match.
     */
    private void setThirdPayMethodSelected(RechargeMethod method) {
        OrderPayMethodCollect item = new OrderPayMethodCollect();
        // The amount is read from the subject at call time, so it is only current if the
        // recalculation finished before this call.
        item.setAmount(String.valueOf(subject.getOrderFinalPayAmount()));
        // Any method other than WECHAT_PAY, whatever its code, falls through to the ALI_PAY
        // branch.
        if (method.method.equalsIgnoreCase(RechargeMethod.WECHAT_PAY.method)) {
            item.setCode(RechargeMethod.WECHAT_PAY.method);
            selectedPayMethods.remove(RechargeMethod.ALI_PAY);
            selectedPayMethods.put(RechargeMethod.WECHAT_PAY, item);

            weChatPayCheck.setImageResource(getDrawableId("yc_svg_rect_check"));
            aliPayCheck.setImageResource(getDrawableId("yc_svg_rect_uncheck"));
        } else {
            item.setCode(RechargeMethod.ALI_PAY.method);
            selectedPayMethods.remove(RechargeMethod.WECHAT_PAY);
            selectedPayMethods.put(RechargeMethod.ALI_PAY, item);

            weChatPayCheck.setImageResource(getDrawableId("yc_svg_rect_uncheck"));
            aliPayCheck.setImageResource(getDrawableId("yc_svg_rect_check"));
        }

        LogHelper.e("当前选中的支付方式：" + selectedPayMethods.values());
    }

    /**
     * 充值下单
     */
    private void payOrder() {
        // Guards against paying before orderNumber has been set by a successful creation.
        if (!isCreateOrderCompleted) {
            ToastHelper.show("订单创建失败，请返回刷新后重试!");
            return;
        }

        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("order_type", "spend");
        params.put("ordernumber", orderNumber);
        // pay_token is always sent as an empty string.
        params.put("pay_token", "");
        // The selection is serialized at this moment; changes made while the request is in flight
        // are not sent.
        params.put("payList", OrderPayMethodCollect.toConverter(selectedPayMethods));

        if (loadingDialogWrapper != null && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }

        ClientRequest.with().post(HostConstants.payOrderNew, params, new Callback.PrepareCallback<String, ResultBody<List<OrderPayUrl>>>() {

            @Override
            public ResultBody<List<OrderPayUrl>> prepare(String rawData) throws Throwable {
                return OrderPayUrl.format(rawData);
            }

            @Override
            public void onSuccess(ResultBody<List<OrderPayUrl>> result) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }

                int code = result.getCode();
                if (code == 200) {
                    // The map is cleared as soon as the server accepts the payment, before the
                    // next page is opened.
                    selectedPayMethods.clear();
                    // A non-empty list of pay URLs means the user still has to pay, so
                    // WebPayActivity is opened with them; an empty list means the deductions
                    // covered the order and success is reported directly.
                    if (result.getData() != null && !result.getData().isEmpty()) {
                        // 新打开一个页面
                        try {
                            // Launched with the GAME_RECHARGE type, and the result is reported
                            // from there rather than here.
                            Intent intent = new Intent(getActivity(), WebPayActivity.class);
                            intent.putExtras(WebPayActivity.toBundle(result.getData(), WebPayActivity.GAME_RECHARGE));
                            startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            // Thrown when WebPayActivity is not declared in the host manifest;
                            // failure is reported and the dialog still closes below.
                            LogHelper.d("未找到支付页面，请按照SDK对接文档认真添加AndroidManifest中所需要的配置!");
                            PayDispatcher.with().notifyResult(0);
                            ToastHelper.show("支付失败!");
                        }
                        // The dialog closes whether or not the pay page could be opened.
                        dismiss();
                    } else {
                        // A result of 1 is sent only on this path, when the server needs no
                        // further payment.
                        PayDispatcher.with().notifyResult(1);
                        dismiss();
                    }
                } else if (code == 1001) {
                    // A token failure here reports 0 and shows the dialog without its dismiss
                    // action, so the fragment stays open.
                    PayDispatcher.with().notifyResult(0);
                    TokenExceedAlertDialog.show(getActivity());
                } else if (code == 408) {
                    // 需要重新创建订单
                    ToastHelper.show(result.getMsg());
                    // 408 means the order must be created again; the server message is shown and a
                    // new prepaid order request is made, which refreshes the rows on success.
                    createAdvancePaymentOrder();
                } else {
                    // When WECHAT_PAY is selected, a fixed method-unavailable toast replaces the
                    // server message; both branches report 0.
                    if (code != 200 && selectedPayMethods.containsKey(RechargeMethod.WECHAT_PAY)) {
                        PayDispatcher.with().notifyResult(0);
                        ToastHelper.show("支付方式暂不可用，请选择其他支付方式!");
                    } else {
                        PayDispatcher.with().notifyResult(0);
                        ToastHelper.show(result.getMsg());
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }

                // Only an HttpException carries a response body, which is parsed as JSON and then
                // routed through the same 1001, 408 and other cases as onSuccess.
                if (ex instanceof HttpException) {
                    HttpException exception = (HttpException) ex;
                    try {
                        LogHelper.e("充值失败：" + exception.getResult());
                        JSONObject jsonObject = new JSONObject(exception.getResult());
                        // A missing code becomes -1, which falls into the generic branch, and a
                        // missing msg falls back to the default text.
                        int code = jsonObject.optInt("code", -1);
                        String msg = jsonObject.optString("msg", "网络异常!");
                        if (code == 1001) {
                            PayDispatcher.with().notifyResult(0);
                            TokenExceedAlertDialog.show(getActivity());
                        } else if (code == 408) {
                            // 需要重新创建订单
                            ToastHelper.show(msg);
                            createAdvancePaymentOrder();
                        } else {
                            if (code != 200 && selectedPayMethods.containsKey(RechargeMethod.WECHAT_PAY)) {
                                PayDispatcher.with().notifyResult(0);
                                ToastHelper.show("支付方式暂不可用，请选择其他支付方式!");
                            } else {
                                PayDispatcher.with().notifyResult(0);
                                ToastHelper.show(msg);
                            }
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON is treated as a network error and reported as 0.
                        e.printStackTrace();
                        PayDispatcher.with().notifyResult(0);
                        ToastHelper.show("网络异常");
                    }
                } else {
                    // Any other throwable, such as an I/O failure, reports 0 with the
                    // network-error toast.
                    PayDispatcher.with().notifyResult(0);
                    ToastHelper.show("网络异常");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                // A cancelled request counts as a failed payment and reports 0.
                PayDispatcher.with().notifyResult(0);
                ToastHelper.show("网络异常");
            }
        });
    }
}

/*
 * Shows the detail of one spend order and lets the user cancel it. The order number arrives
 * through the argument bundle built by toBundle. initView binds the views and the cancel button.
 * initData checks the saved token, posts the number to the order-detail endpoint, and fills the
 * status row, amount, name, number, time and paid-by rows from the parsed reply. Cancelling goes
 * through a confirm dialog to cancelOrder, which posts the same number to the order-operation
 * endpoint, and the host hears of navigation and of a successful cancel only through the two
 * Runnable callbacks it sets.
 */
package com.cylanex.sdk.ui.order;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.widget.MaterialToolBar;
import com.cylanex.sdk.ui.common.LoadingDialogWrapper;
import com.cylanex.sdk.ui.common.MsgAlertDialog;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.RechargeOrderDetail;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are found by resource name strings through findViewById and ResHelper, so each name used
 * here must match an id in the named layout.
 */
public class RechargeOrderDetailFragment extends BaseFragment{

    /**
     * Key under which toBundle stores the order number and initData reads it back; both sides
     * depend on this one constant.
     */
    private static final String EXTRA_ORDER_NUMBER = "order_number";

    /**
     * Builds the arguments a caller sets on this fragment before showing it; a null number is
     * stored as is and later sent as the ordernumber parameter.
     */
    public static Bundle toBundle(String orderNumber) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ORDER_NUMBER, orderNumber);
        return bundle;
    }

    /**
     * 加载数据等待框
     */
    private LoadingDialogWrapper loadingDialogWrapper;

    private TextView order_amount;
    private TextView order_number;
    private TextView order_time;
    private LinearLayout pay_type;
    private TextView order_info_states;
    private LinearLayout llOperating;
    private TextView tvCancel;
    private TextView tvMakeUp;
    private TextView order_name;

    /**
     * Set only from a successful detail reply and null until then; cancelOrder does not read it
     * and uses orderNumber instead.
     */
    private RechargeOrderDetail order;
    /**
     * Read from the arguments in initData and reused by cancelOrder, so a cancel sends the same
     * number the detail was loaded for.
     */
    private String orderNumber;

    /**
     * Run when the toolbar navigation is tapped; while unset, the tap does nothing.
     */
    private Runnable onBackCallback;
    /**
     * Run only after a cancel reply carries code 200 and status 1, so the host can react to the
     * changed order.
     */
    private Runnable onOrderChangedCallback;

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    public void setOnOrderChangedCallback(Runnable onOrderChangedCallback) {
        this.onOrderChangedCallback = onOrderChangedCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_recharge_order_detail";
    }

    @Override
    protected void initView(final View view) {
        // Created before any request so that initData and cancelOrder show and dismiss the same
        // waiting dialog; the callbacks still null-check it.
        loadingDialogWrapper = LoadingDialogWrapper.create(getActivity());
        MaterialToolBar toolBar = findViewById(view, "recharge_order_toolbar");
        toolBar.setTitle("订单详情");
        toolBar.setTitleStyle(Typeface.BOLD);
        // Navigation is handed to the host through onBackCallback rather than handled here.
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });
        llOperating = findViewById(view, "xt_ll_order_info_operating");
        tvCancel = findViewById(view, "xt_tv_order_info_cancel");
        tvMakeUp = findViewById(view, "xt_tv_order_info_make_up");
        order_info_states= findViewById(view, "xt_tv_order_info_states");
        order_name = findViewById(view, "xt_tv_order_name");
        order_amount = findViewById(view, "xt_tv_order_amount");
        order_number = findViewById(view, "xt_tv_order_number");
        order_time = findViewById(view, "xt_tv_order_time");
        pay_type = findViewById(view, "xt_ll_pay_type");

        // The tap first opens a confirm dialog rather than cancelling at once.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCancelAlertDialog();
            }
        });
    }

    @Override
    protected void initData() {
        // Falls back to an empty bundle so a fragment created without toBundle reads a null order
        // number instead of throwing.
        Bundle args = getArguments() != null ? getArguments() : Bundle.EMPTY;
        orderNumber = args.getString(EXTRA_ORDER_NUMBER);

        String token = AccountManager.with().getToken();
        // Without a saved token no request is sent; the expired-token dialog is shown and the page
        // keeps its empty layout.
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }
        Map<String,String> params = new HashMap<>();
        params.put("token",token);
        params.put("ordernumber",orderNumber);
        // The waiting dialog appears only while the fragment is visible to the user, yet every
        // callback below dismisses it whether or not it was shown.
        if (loadingDialogWrapper != null && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }
        // The raw reply is parsed in prepare and the parsed body is handed to onSuccess; a failure
        // or cancellation goes to onError or onCancelled, which each dismiss the dialog and show
        // the same toast.
        ClientRequest.with().post(HostConstants.getSpendOrderDetail, params, new Callback.PrepareCallback<String, ResultBody<RechargeOrderDetail>>() {

            @Override
            public ResultBody<RechargeOrderDetail> prepare(String response) throws Throwable {
                return RechargeOrderDetail.format(response);
            }

            @Override
            public void onSuccess(ResultBody<RechargeOrderDetail> result) {
                // Dismissed before the isAdded check so the dialog is taken down even when the
                // page has been left.
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                // A reply that comes after the page was left has no views to fill.
                if (!isAdded()) {
                    return;
                }
                // Only code 200 fills the page; any other code shows the server message and leaves
                // the views as laid out.
                if (result.getCode() == 200) {
                    order=result.getData();
                    // Each known status sets its icon, label, operating-row visibility and amount
                    // colour; a status outside 0, 1, 2 and 4 matches no case and leaves these
                    // views untouched.
                    switch (order.getStatus()){
                        case 2: //支付失败
                            Drawable drawable= getResources().getDrawable(getDrawableId("yc_icon_order_fail"));
                            // setCompoundDrawables draws nothing without bounds, so the bounds are
                            // taken from the drawable's minimum size.
                            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                            order_info_states.setCompoundDrawables(drawable,null,null,null);
                            order_info_states.setText("交易失败");
                            // The label carries the pay amount, e.g. a pay amount of 6.00 gives
                            // "￥6.00 继续支付".
                            tvMakeUp.setText(String.format("￥%s 继续支付",order.getPayamount()));
                            llOperating.setVisibility(View.VISIBLE);
                            order_amount.setTextColor(Color.parseColor("#fff67940"));
                            break;
                        case 0: //待支付
                            Drawable dr_wait= getResources().getDrawable(getDrawableId("yc_icon_order_wait"));
                            dr_wait.setBounds(0,0,dr_wait.getMinimumWidth(),dr_wait.getMinimumHeight());
                            order_info_states.setCompoundDrawables(dr_wait,null,null,null);
                            order_info_states.setText("待支付");
                            tvMakeUp.setText(String.format("￥%s 继续支付",order.getPayamount()));
                            llOperating.setVisibility(View.VISIBLE);
                            order_amount.setTextColor(Color.parseColor("#fff67940"));
                            break;
                        case 1: //支付成功
                            Drawable drawable_success= getResources().getDrawable(getDrawableId("yc_icon_order_success"));
                            drawable_success.setBounds(0,0,drawable_success.getMinimumWidth(),drawable_success.getMinimumHeight());
                            order_info_states.setCompoundDrawables(drawable_success,null,null,null);
                            order_info_states.setText("交易成功");
                            tvMakeUp.setText(String.format("￥%s 继续支付",order.getPayamount()));
                            // A settled order hides the operating row.
                            llOperating.setVisibility(View.GONE);
                            order_amount.setTextColor(Color.parseColor("#aeaeae"));
                            break;
                        case 4: //交易关闭
                            Drawable drawable_close= getResources().getDrawable(getDrawableId("yc_icon_order_cancel"));
                            drawable_close.setBounds(0,0,drawable_close.getMinimumWidth(),drawable_close.getMinimumHeight());
                            order_info_states.setCompoundDrawables(drawable_close,null,null,null);
                            order_info_states.setText("交易关闭");
                            tvMakeUp.setText(String.format("￥%s 继续支付",order.getPayamount()));
                            llOperating.setVisibility(View.GONE);
                            order_amount.setTextColor(Color.parseColor("#aeaeae"));
                            break;
                    }

                    // These fields are filled for every status, including those the switch does
                    // not handle.
                    order_name.setText(String.format("购买游戏内%s商品",order.getOrderGoodsName()));
                    // The order amount is shown as a spend with a leading minus, e.g. 6.00 becomes
                    // "-6.00".
                    order_amount.setText(String.format("-%s",order.getOrderamount()));
                    order_number.setText(order.getOrdernumber());
                    order_time.setText(order.getCreatetime());
                    //添加支付方式模块
                    if(order.getOrder_pay_logs()==null || order.getOrder_pay_logs().size()<=0) {
                        return;
                    }
                    for(int i=0;i<order.getOrder_pay_logs().size();i++){
                        RechargeOrderDetail.OrderPayLogs orderPayLogsBean=order.getOrder_pay_logs().get(i);
                        // Only logs with status 1 get a row; each is inflated from its own layout
                        // and appended to the pay-type container in list order.
                        if (orderPayLogsBean.getStatus()==1){
                            View item = LayoutInflater.from(getActivity()).inflate(ResHelper.getLayout(getActivity(), "yc_widget_order_info_pay_type"), null);
                            TextView payType= ResHelper.findViewById(item,"xt_order_info_pay_type");
                            TextView payAmount= ResHelper.findViewById(item,"xt_order_info_pay_amount");
                            // A log with pay code name X and amount 3 yields the two texts "X："
                            // and "￥3".
                            payType.setText(String.format("%s：",orderPayLogsBean.getPaycodename()));
                            payAmount.setText(String.format("￥%s",orderPayLogsBean.getAmount()));
                            pay_type.addView(item);
                        }
                    }
                } else {
                    // Non-200 replies show the server's own message instead of filling the page.
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                ToastHelper.show("加载详情失败!");
            }

            @Override
            public void onCancelled(Callback.CancelledException ex) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                ToastHelper.show("加载详情失败!");
            }
        });
    }

    private void showCancelAlertDialog() {
        MsgAlertDialog.Builder builder = new MsgAlertDialog.Builder()
                .setTitle("取消订单")
                .setMessage("是否取消订单")
                .setOnConfirmListener("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelOrder();
                    }
                });
        // Shown through the child fragment manager so the dialog is tied to this fragment rather
        // than to the activity.
        builder.show(getChildFragmentManager());
    }

    /**
     * Sends the cancel for orderNumber with the same token check and waiting dialog as initData.
     * Success needs both code 200 and a status of 1 inside the data string.
     */
    private void cancelOrder() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }
        Map<String,String> params = new HashMap<>();
        params.put("token",token);
        // Marks the request as a spend order for the shared order-operation endpoint.
        params.put("order_type","spend");
        params.put("ordernumber",orderNumber);
        if (loadingDialogWrapper != null && getUserVisibleHint()) {
            loadingDialogWrapper.show();
        }
        ClientRequest.with().post(HostConstants.operateOrder, params, new Callback.PrepareCallback<String, ResultBody<String>>() {

            @Override
            public ResultBody<String> prepare(String response) throws Throwable {
                // The data is kept as a raw string here and parsed as JSON in onSuccess.
                return ResultBody.format(response);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                if (result.getCode() == 200) {
                    try {
                        JSONObject object = new JSONObject(result.getData());
                        // optInt yields 0 when status is missing or not a number, so such a reply
                        // takes the message branch.
                        int status = object.optInt("status");
                        if (status == 1) {
                            ToastHelper.show("订单取消成功!");
                            if (onOrderChangedCallback != null) {
                                onOrderChangedCallback.run();
                            }
                        } else {
                            ToastHelper.show(result.getMsg());
                        }
                    } catch (JSONException e) {
                        ToastHelper.show("订单取消失败!");
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                // Errors and cancellations both report a failed cancel and never run
                // onOrderChangedCallback.
                ToastHelper.show("订单取消失败!");
            }

            @Override
            public void onCancelled(Callback.CancelledException ex) {
                if (loadingDialogWrapper != null) {
                    loadingDialogWrapper.dismiss();
                }
                ToastHelper.show("订单取消失败!");
            }
        });
    }

}

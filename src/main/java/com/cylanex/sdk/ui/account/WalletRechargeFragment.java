/*
 * Shows the platform-coin recharge screen: the current balance, a grid of recharge tiers, a
 * custom-amount field and a choice of WeChat or Alipay. initData fills the balance from the
 * arguments, then posts two token-authenticated requests, one for wallet info and one for the tier
 * list. Tier clicks and typing write the amount into tvAmount, and the pay button posts an order
 * from that text. On success it opens WebPayActivity with the returned paycode and from values.
 * The fields configData, currentPosition, payType and is_activity are shared between these
 * listeners and the order request, so pay only works once the tier list has loaded.
 */
package com.cylanex.sdk.ui.account;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.util.BigDecimalHelper;
import com.cylanex.sdk.core.util.LogHelper;
import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.core.util.ToastHelper;
import com.cylanex.sdk.core.util.ViewHelper;
import com.cylanex.sdk.core.widget.MaterialToolBar;
import com.cylanex.sdk.core.widget.NoScrollGirdView;
import com.cylanex.sdk.open.api.OnRechargeResultCallbacks;
import com.cylanex.sdk.ui.account.adapter.RechargeQuickAdapter;
import com.cylanex.sdk.ui.common.TokenExceedAlertDialog;
import com.cylanex.sdk.ui.data.api.ClientRequest;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.OrderPayUrl;
import com.cylanex.sdk.ui.data.model.RechargeQuick;
import com.cylanex.sdk.ui.pay.PayDispatcher;
import com.cylanex.sdk.ui.pay.WebPayActivity;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletRechargeFragment extends BaseFragment {
    /**
     * Argument key for the starting balance string, read in initData before the server balance
     * arrives.
     */
    private static final String EXTRA_WALLET_BALANCE = "wallet_balance";
    private TextView tvCurrentBalance;
    private LinearLayout xtLayoutInput;
    private EditText etAmount;
    private RelativeLayout xtLayoutWxPay;
    private CheckBox xtCbWx;
    private RelativeLayout xtLayoutZfbPay;
    private CheckBox xtCbZfb;
    private TextView tvAmount;
    private TextView tvPay;

    /**
     * Created once and fed the same configData list again after every selection change.
     */
    private final RechargeQuickAdapter adapter = new RechargeQuickAdapter();
    private NoScrollGirdView gridView;

    /**
     * Tier list from the server. defaultData replaces the whole list, and the grid listener
     * changes each tier's is_select flag in place.
     */
    private List<RechargeQuick> configData = new ArrayList<>();
    private TextView xt_tv_reminder;
    /**
     * Sent as "paycode" in the order. Alipay is the default here, and defaultData checks the
     * Alipay box to match.
     */
    private String payType = PayDispatcher.PAYMENT_METHOD_ALIPAY;
    /**
     * Set from the wallet-info response. A value of 1 picks the activity reminder text, and the
     * value is also sent as recharge_type for fixed (non-custom) tiers.
     */
    private int is_activity = 0;
    private int currentPosition = 0;  //用户当前选中的item索引

    /**
     * Run by the toolbar navigation button and when the recharge result callback reports status 1.
     */
    private Runnable onBackCallback;
    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_wallet_recharge";
    }

    @Override
    protected void initView(View rootView) {
        // Binds every view by resource name and wires all input listeners. The tier grid stays
        // empty until getRechargeQuickList returns.
        final MaterialToolBar toolBar = findViewById(rootView, "wallet_recharge_toolbar");
        toolBar.setTitle("平台币充值");
        toolBar.setTitleStyle(Typeface.BOLD);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onBackCallback != null) onBackCallback.run();
            }
        });
        tvCurrentBalance = findViewById(rootView, "xt_tv_current_balance");
        xtLayoutInput = findViewById(rootView, "xt_layout_input");
        etAmount = findViewById(rootView, "xt_et_amount");
        xtLayoutWxPay = findViewById(rootView, "xt_layout_wx_pay");
        xtCbWx = findViewById(rootView, "xt_cb_wx");
        xtLayoutZfbPay = findViewById(rootView, "xt_layout_zfb_pay");
        xtCbZfb = findViewById(rootView, "xt_cb_zfb");

        tvAmount = findViewById(rootView, "xt_tv_amount");
        tvPay = findViewById(rootView, "xt_tv_pay");

        gridView = findViewById(rootView, "xt_recharge_gird_view");
        gridView.setAdapter(adapter);

        xt_tv_reminder = findViewById(rootView, "xt_tv_reminder");

        ViewHelper.setOnAfterTextChangedListener(etAmount, new Callback.Callable<String>() {
            @Override
            public void call(String s) {
                // An empty field falls through and shows "0.00", which the pay button treats as
                // nothing selected.
                if (s.length() > 0) {
                    double payMoney = BigDecimalHelper.format(s).doubleValue(); // 支付金额，非数字（如单独的小数点）按 0 计

                    // For example, "12.5" is shown as "12.50" and "3" as "3.00".
                    DecimalFormat df = new DecimalFormat("0.00");
                    // 支付金额
                    tvAmount.setText(df.format(payMoney));
                } else {
                    tvAmount.setText("0.00");
                }

            }
        });

        // Tapping the whole row checks this box and unchecks the other one, so only one method is
        // marked at a time.
        xtLayoutWxPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xtCbWx.setChecked(true);
                xtCbZfb.setChecked(false);
                payType =PayDispatcher.PAYMENT_METHOD_WECHAT;
            }
        });
        xtLayoutZfbPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xtCbZfb.setChecked(true);
                xtCbWx.setChecked(false);
                payType = PayDispatcher.PAYMENT_METHOD_ALIPAY;
            }
        });
        // Only checking a box does anything. Unchecking it directly leaves payType at the last
        // method chosen.
        xtCbWx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    xtCbZfb.setChecked(false);
                    payType = PayDispatcher.PAYMENT_METHOD_WECHAT;
                }
            }
        });
        xtCbZfb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    xtCbWx.setChecked(false);
                    payType = PayDispatcher.PAYMENT_METHOD_ALIPAY;
                }
            }
        });

        // Clears is_select on every tier and sets it on the clicked one, so the adapter shows a
        // single selection.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentPosition = position;
                if(configData.size()>0){
                    for (int i = 0; i < configData.size(); i++) {
                        RechargeQuick  bean = configData.get(i);
                        bean.setIs_select(0);
                        configData.set(i,bean);
                    }
                    RechargeQuick bean = configData.get(position);
                    bean.setIs_select(1);
                    configData.set(position,bean);
                    adapter.setData(configData);
                    // A fixed tier shows its amount with ".00" appended (recharge 30 shows
                    // "30.00") and hides the custom field. A custom tier shows "0.00" and reveals
                    // the field. The field is cleared before tvAmount is set, so the tier amount
                    // written next is the text left showing.
                    if(configData.get(position).getIs_user_define() == 0){  //否
                        etAmount.setText("");
                        tvAmount.setText(configData.get(position).getRecharge()+".00");
                        xtLayoutInput.setVisibility(View.GONE);
                    }else{
                        etAmount.setText("");
                        tvAmount.setText("0.00");
                        xtLayoutInput.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // "0.00" means no tier is selected or the custom amount is empty or zero. Any other text,
        // such as "30.00", is passed unchanged as the order amount.
        tvPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String payAmount = tvAmount.getText().toString();
                if(payAmount.equals("0.00")){
                    ToastHelper.show("请选择充值金额");
                    return;
                }
                pay(payAmount);
            }
        });


    }



    @Override
    protected void initData() {
        // With no arguments, Bundle.EMPTY yields an empty balance string. The balance is shown
        // rounded down to two decimals and is later replaced by the server's "money" value.
        Bundle bundle = (getArguments() != null) ? getArguments() : Bundle.EMPTY;

        Number amount = BigDecimalHelper.format(bundle.getString(EXTRA_WALLET_BALANCE, ""));
        tvCurrentBalance.setText(BigDecimalHelper.formatAmount(amount, 2, RoundingMode.DOWN));

        getRechargeDetail();
         // Registered on the shared PayDispatcher. Status 1 leaves the screen through
         // onBackCallback, and any other status is ignored.
         PayDispatcher.with().setRechargeCallback(new OnRechargeResultCallbacks() {
            @Override
            public void onResult(int status) {
                if(status == 1 && onBackCallback!=null){
                    onBackCallback.run();
                }
            }
        });
    }

    /**
     * An empty list is ignored, so the previous tiers and amount stay as they were. Otherwise the
     * first tier is preselected as a fixed amount, and Alipay is checked; its checkbox listener
     * also sets payType to Alipay.
     */
    private void defaultData(List<RechargeQuick> payConfigBeanList) {  //加载默认选中内容
        if(payConfigBeanList.size() > 0){
            configData = payConfigBeanList;
            RechargeQuick data = payConfigBeanList.get(0);
            data.setIs_select(1);
            configData.set(0,data);
            currentPosition = 0;
            xtLayoutInput.setVisibility(View.GONE);
            etAmount.setText("");
            tvAmount.setText(data.getRecharge()+".00");
            xtCbWx.setChecked(false);
            xtCbZfb.setChecked(true);
            adapter.setData(configData);
        }
    }

    /**
     * With no token it shows the token-expired dialog and sends neither request. Otherwise both
     * requests share the same params map.
     */
    private void getRechargeDetail(){
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);

        getRechargeDetail(params);

        getRechargeQuickList(params);//获取充值快捷列表

    }

    /**
     * Only code 200 is handled. The raw "money" string replaces the balance without reformatting.
     * Network errors and cancellation are silently ignored here.
     */
    private void getRechargeDetail(Map<String, String> params){
        ClientRequest.with().post(HostConstants.getWalletUserInfo, params,new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String s) throws Throwable {
                return ResultBody.format(s);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                if (result.getCode() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.getData());
                        String money = jsonObject.optString("money");
                         is_activity = jsonObject.optInt("is_activity");
                         tvCurrentBalance.setText(money);
                         // With is_activity equal to 1, the reminder includes the keyword that
                         // getSpannableString colours red. The other text has no such keyword and
                         // stays uncoloured.
                         if(is_activity == 1){
                             StringBuilder stringBuilder = new StringBuilder();
                             stringBuilder.append("1.").append("通过此活动页面充值平台币将计做平台币赠币").append("\n");
                             stringBuilder.append("2.").append("平台币赠币可在适用于全平台游戏充值（0.1折游戏除外）").append("\n");
                             stringBuilder.append("3.").append("平台币可抵扣1元实际充值，赠送平台币和平台币有同等效力").append("\n");
                             xt_tv_reminder.setText(getSpannableString(stringBuilder.toString()));
                         }else{
                             StringBuilder stringBuilder = new StringBuilder();
                             stringBuilder.append("1.").append("充值额度单笔最小"+1+"元，单笔最高"+10000+"元").append("\n");
                             stringBuilder.append("2.").append("当日累计充值不超过"+50000+"元").append("\n");
                             xt_tv_reminder.setText(getSpannableString(stringBuilder.toString()));
                         }
                    } catch (JSONException e) {
                        e.printStackTrace();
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


    }
    /**
     * Colours only the first occurrence of the fixed keyword red. Empty input gives an empty
     * SpannableString.
     */
    private SpannableString getSpannableString(String str) {
        if (TextHelper.isEmpty(str)) {
            return new SpannableString("");
        }
        SpannableString spannableStr = new SpannableString(str);
        ForegroundColorSpan red = new ForegroundColorSpan(Color.RED);
        String keyWord = "0.1折游戏除外";
        int startIndex = str.indexOf(keyWord);
        // keyword absent: nothing to highlight
        if (startIndex < 0) {
            return spannableStr;
        }
        // The span runs from the keyword's start index to start plus keyword length, which covers
        // exactly the keyword.
        spannableStr.setSpan(red, startIndex, startIndex + keyWord.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableStr;
    }

    /**
     * A 200 response goes to defaultData. Any other code is dropped without a message, and a
     * network error shows a toast.
     */
    private void getRechargeQuickList(Map<String, String> params){
        ClientRequest.with().post(HostConstants.walletRechargeList, params,new Callback.PrepareCallback<String, ResultBody<List<RechargeQuick>>>() {
            @Override
            public ResultBody<List<RechargeQuick>> prepare(String s) throws Throwable {
                return RechargeQuick.format(s);
            }

            @Override
            public void onSuccess(ResultBody<List<RechargeQuick>> result) {
                if (result.getCode() == 200) {
                  defaultData(result.getData());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastHelper.show("网络异常");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
        });


    }


    /**
     * Builds the order from the tier at currentPosition, so configData must be loaded and the
     * index valid. With no token it shows the token-expired dialog instead of sending.
     */
    private void pay(String amount){
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            TokenExceedAlertDialog.show(getActivity());
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("paycode", payType);//支付方式
        params.put("amount",amount);//充值金额
        params.put("recharge_id",  configData.get(currentPosition).getId()+"");
        params.put("app_recharge_id",  configData.get(currentPosition).getApp_recharge_id()+"");//正在选择的充值档位 id
        // A custom-amount tier always sends recharge_type "0". A fixed tier sends is_activity as
        // text, for example "1" during an activity.
        if(configData.get(currentPosition).getIs_user_define() == 1){  //是-自定义金额
            params.put("recharge_type","0");
        }else{
            params.put("recharge_type",is_activity+"");  //  不是自定义金额
        }

        // On code 200, the response's paycode and from values become a one-item order list for
        // WebPayActivity. Any other code shows the server's message.
        ClientRequest.with().post(HostConstants.rechargeParking, params,new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String s) throws Throwable {
                return ResultBody.format(s);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                if(result.getCode() == 200){
                    try {
                        JSONObject jsonObject = new JSONObject(result.getData());
                        String payCode = jsonObject.optString("paycode");
                        String from = jsonObject.optString("from");
                        ArrayList<OrderPayUrl> orders = new ArrayList<>();
                        orders.add(new OrderPayUrl(payCode, from));
                        try {
                            Intent intent = new Intent(getActivity(), WebPayActivity.class);
                            intent.putExtras(WebPayActivity.toBundle(orders, WebPayActivity.PLATFORM_COIN_RECHARGE));
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            LogHelper.d("未找到支付页面，请按照SDK对接文档认真添加AndroidManifest中所需要的配置!");
                            PayDispatcher.with().notifyResult(0);
                            ToastHelper.show("支付失败!");
                        }
                    } catch (JSONException e) {
                        ToastHelper.show("支付失败!");
                        e.printStackTrace();
                    }
                }else{
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A transport error suggests another method when WeChat is chosen; otherwise it
                // reports the failure.
                if(payType.equals(PayDispatcher.PAYMENT_METHOD_WECHAT)){
                    ToastHelper.show("支付方式暂不可用，请选择其他支付方式!");
                }else{
                    ToastHelper.show("支付失败!");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // A cancelled request is reported to the user the same way as a failed payment.
                ToastHelper.show("支付失败!");
            }
        });
    }

}

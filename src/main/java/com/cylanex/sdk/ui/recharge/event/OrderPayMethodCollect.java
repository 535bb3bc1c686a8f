/*
 * Holds one payment or discount entry of an order: a code, an optional amount and an optional
 * coupon id. toConverter serialises a map of these entries into the JSON array string used as
 * payList. The shorter create overloads pass null for the fields they omit.
 */
package com.cylanex.sdk.ui.recharge.event;

import com.cylanex.sdk.core.util.TextHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 订单使用的一种支付或优惠方式：编码（RechargeMethod.method）、金额和（优惠券的）id。
 */
public class OrderPayMethodCollect {
    private String code;
    private String amount;
    private String id;

    public static OrderPayMethodCollect create(String code) {
        return create(code, null, null);
    }

    public static OrderPayMethodCollect create(String code, String amount) {
        return create(code, amount, null);
    }

    public static OrderPayMethodCollect create(String code, String amount, String id) {
        OrderPayMethodCollect item = new OrderPayMethodCollect();
        item.setCode(code);
        item.setAmount(amount);
        item.setId(id);
        return item;
    }

    /**
     * payOrderNew 的 payList 参数：JSON 数组 [{"pay_code","amount","id"}]，没有的金额或 id 不写。
     */
    public static String toConverter(Map<RechargeMethod, OrderPayMethodCollect> methods) {
        JSONArray array = new JSONArray();
        try {
            for (OrderPayMethodCollect item : methods.values()) {
                JSONObject json = new JSONObject();
                json.put("pay_code", item.getCode());
                if (TextHelper.isNotEmpty(item.getAmount())) {
                    json.put("amount", item.getAmount());
                }
                if (TextHelper.isNotEmpty(item.getId())) {
                    json.put("id", item.getId());
                }
                array.put(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // Shows all three fields, including nulls, for logging.
        return "{" + "code='" + code + '\'' + ", amount='" + amount + '\'' + ", id='" + id + '\'' + '}';
    }
}

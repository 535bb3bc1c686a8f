/*
 * Turns a server reply into a ResultBody holding the account's money, welfare, card total and gift
 * total, all kept as the strings the server sends.
 */
package com.cylanex.sdk.ui.data.model;

import com.cylanex.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountAmount {
    private String money;//金额

    private String welfare;

    private String cardTotal;

    private String giftTotal;

    /**
     * Reads code, msg and time from the top level, and without a "data" object the body has no
     * payload. Otherwise, each amount is read with optString, so a missing key gives "". The
     * server keys are lowercase, cardtotal and gifttotal. Example:
     * {"code":200,"data":{"money":"12.50"}} gives money "12.50" and "" for the other three.
     */
    public static ResultBody<AccountAmount> format(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        int code = jsonObject.optInt("code");
        String msg = jsonObject.optString("msg");
        long time = jsonObject.optLong("time");
        if (!jsonObject.has("data") || jsonObject.optJSONObject("data") == null) {
            return ResultBody.create(code, msg, time);
        }
        else {
            AccountAmount amount = new AccountAmount();
            JSONObject dataJson = jsonObject.optJSONObject("data") != null ? jsonObject.optJSONObject("data") : new JSONObject();
            amount.setMoney(dataJson == null ? "" : dataJson.optString("money"));
            amount.setWelfare(dataJson == null ? "" : dataJson.optString("welfare"));
            amount.setCardTotal(dataJson == null ? "0" : dataJson.optString("cardtotal"));
            amount.setGiftTotal(dataJson == null ? "0" : dataJson.optString("gifttotal"));
            return ResultBody.create(amount, code, msg, time);
        }
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getWelfare() {
        return welfare;
    }

    public void setWelfare(String welfare) {
        this.welfare = welfare;
    }

    public String getCardTotal() {
        return cardTotal;
    }

    public void setCardTotal(String cardTotal) {
        this.cardTotal = cardTotal;
    }

    public String getGiftTotal() {
        return giftTotal;
    }

    public void setGiftTotal(String giftTotal) {
        this.giftTotal = giftTotal;
    }
}

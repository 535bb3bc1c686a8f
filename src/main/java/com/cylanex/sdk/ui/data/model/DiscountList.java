/*
 * Parses a server list of discount entries into a ResultBody holding a List of DiscountList.
 * Unlike the sibling models in this package, format expects "data" to be a JSON array and maps
 * each element field by field. Otherwise the class only carries values through its getters and
 * setters.
 */
package com.cylanex.sdk.ui.data.model;

import com.cylanex.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscountList {
    private int id;
    private String name;
    private String amount;
    private String threshold;

    /**
     * begintime and closetime are read as ints with optInt, while endtime and expire stay strings.
     */
    private int begintime;

    private int closetime;

    private int status;

    private int stock;

    private int total;

    /**
     * format does not read game_ids; it changes only through setGame_ids.
     */
    private String game_ids;

    private String range;

    private String endtime;

    /**
     * is_receive and is_term are int flags that fall back to 0 when the key is missing.
     */
    private int is_receive;

    private String expire;

    private int is_term;

    /**
     * If "data" is absent or is not an array (an object, for example), the result carries only
     * code, msg and time. Otherwise, each element becomes one entry in array order, and an empty
     * array gives an empty list. amount and threshold keep the server's strings, so no number
     * parsing happens here. Example: data [{"id":7,"amount":"5"}] yields one entry with id 7,
     * amount "5", name "" and stock 0.
     */
    public static ResultBody<List<DiscountList>> format(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        int code = jsonObject.optInt("code");
        String msg = jsonObject.optString("msg");
        long time = jsonObject.optLong("time");
        if (!jsonObject.has("data") || jsonObject.optJSONArray("data") == null) {
            return ResultBody.create(code, msg, time);
        }
        else {
            JSONArray dataJSONArray = jsonObject.optJSONArray("data");
            List<DiscountList> discountList = new ArrayList<>();
            // The bound is re-read on each pass; since the array was checked as non-null above, it
            // always equals the array's length.
            for (int i = 0; i < (dataJSONArray == null ? 0 : dataJSONArray.length()); i++) {
                JSONObject discountJson = dataJSONArray.optJSONObject(i);
                DiscountList discount = new DiscountList();
                discount.setId(discountJson.optInt("id"));
                discount.setName(discountJson.optString("name"));
                discount.setAmount(discountJson.optString("amount"));
                discount.setThreshold(discountJson.optString("threshold"));
                discount.setBegintime(discountJson.optInt("begintime"));
                discount.setClosetime(discountJson.optInt("closetime"));
                discount.setStatus(discountJson.optInt("status"));
                discount.setStock(discountJson.optInt("stock"));
                discount.setTotal(discountJson.optInt("total"));
                discount.setRange(discountJson.optString("range"));
                discount.setEndtime(discountJson.optString("endtime"));
                discount.setIs_receive(discountJson.optInt("is_receive"));
                discount.setExpire(discountJson.optString("expire"));
                discount.setIs_term(discountJson.optInt("is_term"));
                discountList.add(discount);
            }
            return ResultBody.create(discountList, code, msg, time);
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getThreshold() {
        return threshold;
    }

    public void setThreshold(String threshold) {
        this.threshold = threshold;
    }

    public int getBegintime() {
        return begintime;
    }

    public void setBegintime(int begintime) {
        this.begintime = begintime;
    }

    public int getClosetime() {
        return closetime;
    }

    public void setClosetime(int closetime) {
        this.closetime = closetime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getGame_ids() {
        return game_ids;
    }

    public void setGame_ids(String game_ids) {
        this.game_ids = game_ids;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public int getIs_receive() {
        return is_receive;
    }

    public void setIs_receive(int is_receive) {
        this.is_receive = is_receive;
    }

    public String getExpire() {
        return expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public int getIs_term() {
        return is_term;
    }

    public void setIs_term(int is_term) {
        this.is_term = is_term;
    }
}

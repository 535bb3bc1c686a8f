/*
 * Reads the counts shown on the welfare centre's sections from the response's "data" object into
 * six int fields, one per JSON key. code, msg and time are kept alongside in the result. Apart
 * from format the class has only getters, setters and a toString that lists every count.
 */
package com.cylanex.sdk.ui.data.model;

import com.cylanex.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description 福利中心各栏目的数量
 * data: {"discount_total","discount_received","gift_total","gift_received","activity_total","trade_total"}
 */
public class WelfareCount {
	
	/**
	 * Each field maps to one JSON key: discountTotalCount to discount_total, discountReceivedCount
	 * to discount_received, and so on; the Count suffix is not part of the keys.
	 */
	private int discountTotalCount;
	private int discountReceivedCount;
	private int giftTotalCount;
	private int giftReceivedCount;
	private int activityTotalCount;
	private int tradeTotalCount;
	
	/**
	 * A missing or non-object "data" gives a result with no counts.
	 */
	public static ResultBody<WelfareCount> format(String jsonString) throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonString);
		int code = jsonObject.optInt("code");
		String msg = jsonObject.optString("msg");
		long time = jsonObject.optLong("time");
		JSONObject dataJson = jsonObject.optJSONObject("data");
		if (dataJson == null) {
			return ResultBody.create(code, msg, time);
		}
		WelfareCount count = new WelfareCount();
		// A key absent from data becomes 0, as does a value optInt cannot read as a number, so a
		// zero count can also mean the key was missing. A numeric string is accepted:
		// "gift_total":"5" gives 5.
		count.setDiscountTotalCount(dataJson.optInt("discount_total"));
		count.setDiscountReceivedCount(dataJson.optInt("discount_received"));
		count.setGiftTotalCount(dataJson.optInt("gift_total"));
		count.setGiftReceivedCount(dataJson.optInt("gift_received"));
		count.setActivityTotalCount(dataJson.optInt("activity_total"));
		count.setTradeTotalCount(dataJson.optInt("trade_total"));
		return ResultBody.create(count, code, msg, time);
	}
	
	public int getDiscountTotalCount() {
		return discountTotalCount;
	}
	
	public void setDiscountTotalCount(int discountTotalCount) {
		this.discountTotalCount = discountTotalCount;
	}
	
	public int getDiscountReceivedCount() {
		return discountReceivedCount;
	}
	
	public void setDiscountReceivedCount(int discountReceivedCount) {
		this.discountReceivedCount = discountReceivedCount;
	}
	
	public int getGiftTotalCount() {
		return giftTotalCount;
	}
	
	public void setGiftTotalCount(int giftTotalCount) {
		this.giftTotalCount = giftTotalCount;
	}
	
	public int getGiftReceivedCount() {
		return giftReceivedCount;
	}
	
	public void setGiftReceivedCount(int giftReceivedCount) {
		this.giftReceivedCount = giftReceivedCount;
	}
	
	public int getActivityTotalCount() {
		return activityTotalCount;
	}
	
	public void setActivityTotalCount(int activityTotalCount) {
		this.activityTotalCount = activityTotalCount;
	}
	
	public int getTradeTotalCount() {
		return tradeTotalCount;
	}
	
	public void setTradeTotalCount(int tradeTotalCount) {
		this.tradeTotalCount = tradeTotalCount;
	}
	
	@Override
	public String toString() {
		return "{" + "discountTotalCount=" + discountTotalCount + ", discountReceivedCount=" + discountReceivedCount + ", giftTotalCount="
				+ giftTotalCount + ", giftReceivedCount=" + giftReceivedCount + ", activityTotalCount=" + activityTotalCount
				+ ", tradeTotalCount=" + tradeTotalCount + '}';
	}
}

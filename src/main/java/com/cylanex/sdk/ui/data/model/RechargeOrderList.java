/*
 * Parses the recharge order list into RechargeOrderList items, one per object entry of the data
 * array. Each item carries order number, creation time, goods name, status and amount, read from
 * the same JSON keys that RechargeOrderDetail.format reads, though here the fields are camelCase.
 */
package com.cylanex.sdk.ui.data.model;

import com.cylanex.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description 充值订单；status 0 待支付，1 已支付，2 未支付，4 已关闭
 * data: [{"ordernumber", "createtime", "goods_name", "status", "orderamount"}]
 */
public class RechargeOrderList {

	private String orderNumber;
	private String createTime;
	private String orderGoodsName;
	/**
	 * From optInt: a missing status reads as 0, pending payment per the class comment, and values
	 * outside 0, 1, 2 and 4 are kept as they are.
	 */
	private int status;
	/**
	 * Text as sent, not parsed into a number.
	 */
	private String orderAmount;

	/**
	 * "data" must be an array; a missing or non-array value gives a result with no list. Entries
	 * that are not objects are skipped.
	 */
	public static ResultBody<List<RechargeOrderList>> format(String jsonString) throws JSONException {
		// Malformed text throws JSONException; the opt reads that follow do not throw.
		JSONObject jsonObject = new JSONObject(jsonString);
		int code = jsonObject.optInt("code");
		String msg = jsonObject.optString("msg");
		long time = jsonObject.optLong("time");
		JSONArray dataJSONArray = jsonObject.optJSONArray("data");
		if (dataJSONArray == null) {
			return ResultBody.create(code, msg, time);
		}
		List<RechargeOrderList> list = new ArrayList<>();
		for (int i = 0; i < dataJSONArray.length(); i++) {
			// Non-object entries such as null or a number are skipped, so the list may be shorter
			// than the array; for example [{...}, null] gives one item.
			JSONObject itemJson = dataJSONArray.optJSONObject(i);
			if (itemJson == null) {
				continue;
			}
			RechargeOrderList item = new RechargeOrderList();
			item.setOrderNumber(itemJson.optString("ordernumber"));
			item.setCreateTime(itemJson.optString("createtime"));
			item.setOrderGoodsName(itemJson.optString("goods_name"));
			item.setStatus(itemJson.optInt("status"));
			item.setOrderAmount(itemJson.optString("orderamount"));
			list.add(item);
		}
		return ResultBody.create(list, code, msg, time);
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getOrderGoodsName() {
		return orderGoodsName;
	}

	public void setOrderGoodsName(String orderGoodsName) {
		this.orderGoodsName = orderGoodsName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(String orderAmount) {
		this.orderAmount = orderAmount;
	}

	@Override
	public String toString() {
		// Debug text of all fields; a null field prints as the word null.
		return "{" + "orderNumber='" + orderNumber + '\'' + ", createTime='" + createTime + '\'' + ", orderGoodsName='" + orderGoodsName + '\'' + ", status=" + status + ", orderAmount='" + orderAmount + '\'' + '}';
	}
}

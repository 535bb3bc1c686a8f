/*
 * Parses the quick top-up tiers for platform currency into RechargeQuick items, one per object
 * entry of the data array. All five fields are ints read with optInt, so missing or non-numeric
 * values become 0, and the flags is_user_define and is_select mean yes only when 1, as the class
 * comment states.
 */
package com.cylanex.sdk.ui.data.model;

import com.cylanex.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description 平台币快捷充值档位；is_user_define 1 为自定义金额，is_select 1 为默认选中
 * data: [{"id", "app_recharge_id", "is_user_define", "recharge", "is_select"}]
 */
public class RechargeQuick {

	private int id;
	private int app_recharge_id;
	/**
	 * A missing key reads as 0, so such a tier is not a custom-amount tier.
	 */
	private int is_user_define;
	/**
	 * Whole-number amount: optInt truncates a fractional value, so 9.9 in the JSON is stored as 9.
	 */
	private int recharge;
	/**
	 * Several items may carry 1; nothing here keeps the default selection unique.
	 */
	private int is_select;

	/**
	 * "data" must be an array; a missing or non-array value gives a result with no list. Entries
	 * that are not objects are skipped.
	 */
	public static ResultBody<List<RechargeQuick>> format(String jsonString) throws JSONException {
		// Malformed text throws JSONException; the opt reads that follow do not throw.
		JSONObject jsonObject = new JSONObject(jsonString);
		int code = jsonObject.optInt("code");
		String msg = jsonObject.optString("msg");
		long time = jsonObject.optLong("time");
		JSONArray dataJSONArray = jsonObject.optJSONArray("data");
		if (dataJSONArray == null) {
			return ResultBody.create(code, msg, time);
		}
		List<RechargeQuick> list = new ArrayList<>();
		for (int i = 0; i < dataJSONArray.length(); i++) {
			// Entries that are not objects give null here and are skipped, so the list may be
			// shorter than the array.
			JSONObject itemJson = dataJSONArray.optJSONObject(i);
			if (itemJson == null) {
				continue;
			}
			RechargeQuick item = new RechargeQuick();
			item.setId(itemJson.optInt("id"));
			item.setApp_recharge_id(itemJson.optInt("app_recharge_id"));
			item.setIs_user_define(itemJson.optInt("is_user_define"));
			item.setRecharge(itemJson.optInt("recharge"));
			item.setIs_select(itemJson.optInt("is_select"));
			list.add(item);
		}
		return ResultBody.create(list, code, msg, time);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getApp_recharge_id() {
		return app_recharge_id;
	}

	public void setApp_recharge_id(int app_recharge_id) {
		this.app_recharge_id = app_recharge_id;
	}

	public int getIs_user_define() {
		return is_user_define;
	}

	public void setIs_user_define(int is_user_define) {
		this.is_user_define = is_user_define;
	}

	public int getRecharge() {
		return recharge;
	}

	public void setRecharge(int recharge) {
		this.recharge = recharge;
	}

	public int getIs_select() {
		return is_select;
	}

	public void setIs_select(int is_select) {
		this.is_select = is_select;
	}

	@Override
	public String toString() {
		// Debug text of all five int fields.
		return "{" + "id=" + id + ", app_recharge_id=" + app_recharge_id + ", is_user_define=" + is_user_define + ", recharge=" + recharge + ", is_select=" + is_select + '}';
	}
}

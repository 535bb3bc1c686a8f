/*
 * Turns a coupon-list response into a ResultBody carrying a list of CouponList entries. format
 * reads code, msg and time from the top level and then maps each entry's keys onto the setters.
 * All coupon values other than id are kept as text, exactly as given.
 */
package com.cylanex.sdk.ui.data.model;

import com.cylanex.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description 我的优惠券；有效期为 start_time 至 end_time，threshold 为满多少可用
 * data: [{"id", "name", "amount", "threshold", "range", "start_time", "end_time"}]
 */
public class CouponList {

	/**
	 * Missing or non-numeric ids end up as 0, because format reads them with optInt.
	 */
	private int id;
	private String name;
	/**
	 * amount and threshold stay as text. A numeric JSON value such as 10 is stored as "10".
	 */
	private String amount;
	private String threshold;
	private String range;
	/**
	 * start_time and end_time are kept as raw text and are not parsed here.
	 */
	private String startTime;
	private String endTime;

	/**
	 * "data" must be an array; a missing or non-array value gives a result with no list. Entries
	 * that are not objects are skipped.
	 */
	public static ResultBody<List<CouponList>> format(String jsonString) throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonString);
		// The opt readers never throw. A missing code, msg or time reads as 0, "" or 0. Only input
		// that is not a JSON object throws.
		int code = jsonObject.optInt("code");
		String msg = jsonObject.optString("msg");
		long time = jsonObject.optLong("time");
		JSONArray dataJSONArray = jsonObject.optJSONArray("data");
		if (dataJSONArray == null) {
			return ResultBody.create(code, msg, time);
		}
		List<CouponList> list = new ArrayList<>();
		for (int i = 0; i < dataJSONArray.length(); i++) {
			// Example: data [{"id":3}, 5] gives a list of one item, with id 3 and "" for every
			// text field.
			JSONObject itemJson = dataJSONArray.optJSONObject(i);
			if (itemJson == null) {
				continue;
			}
			CouponList item = new CouponList();
			item.setId(itemJson.optInt("id"));
			item.setName(itemJson.optString("name"));
			item.setAmount(itemJson.optString("amount"));
			item.setThreshold(itemJson.optString("threshold"));
			item.setRange(itemJson.optString("range"));
			item.setStartTime(itemJson.optString("start_time"));
			item.setEndTime(itemJson.optString("end_time"));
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

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	@Override
	public String toString() {
		return "{" + "id=" + id + ", name='" + name + '\'' + ", amount='" + amount + '\'' + ", threshold='" + threshold + '\'' + ", range='" + range + '\'' + ", startTime='" + startTime + '\'' + ", endTime='" + endTime + '\'' + '}';
	}
}

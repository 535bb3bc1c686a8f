/*
 * Parses the welfare-coin history from a response whose "data" is a JSON array, keeping one record
 * per object entry with its id, title, amount, type and creation time. format takes code, msg and
 * time first and returns a result with no list when the array is absent.
 */
package com.cylanex.sdk.ui.data.model;

import com.cylanex.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description 福利币明细；type 1 收入，2 支出
 * data: [{"id", "title", "amount", "type", "create_time"}]
 */
public class WelfareCoinRecord {

	private int id;
	private String title;
	/**
	 * amount and createTime are kept as strings; optString turns a JSON number such as 3 into "3",
	 * and nothing here converts them back to numbers or dates.
	 */
	private String amount;
	private int type;
	private String createTime;

	/**
	 * "data" must be an array; a missing or non-array value gives a result with no list. Entries
	 * that are not objects are skipped.
	 */
	public static ResultBody<List<WelfareCoinRecord>> format(String jsonString) throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonString);
		int code = jsonObject.optInt("code");
		String msg = jsonObject.optString("msg");
		long time = jsonObject.optLong("time");
		JSONArray dataJSONArray = jsonObject.optJSONArray("data");
		if (dataJSONArray == null) {
			return ResultBody.create(code, msg, time);
		}
		// An empty array yields an empty list, while a missing array yields a result with no list;
		// callers see these two cases differently.
		List<WelfareCoinRecord> list = new ArrayList<>();
		for (int i = 0; i < dataJSONArray.length(); i++) {
			JSONObject itemJson = dataJSONArray.optJSONObject(i);
			if (itemJson == null) {
				continue;
			}
			WelfareCoinRecord item = new WelfareCoinRecord();
			item.setId(itemJson.optInt("id"));
			item.setTitle(itemJson.optString("title"));
			item.setAmount(itemJson.optString("amount"));
			// A record without "type" gets 0, which matches neither income nor expense.
			item.setType(itemJson.optInt("type"));
			item.setCreateTime(itemJson.optString("create_time"));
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	@Override
	public String toString() {
		return "{" + "id=" + id + ", title='" + title + '\'' + ", amount='" + amount + '\'' + ", type=" + type + ", createTime='" + createTime + '\'' + '}';
	}
}

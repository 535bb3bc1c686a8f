/*
 * Parses a trade-listing response into a ResultBody holding GameTradeList entries. It follows the
 * same path as the other list models: top-level code, msg and time come first, then each object in
 * the data array is copied field by field through the setters. price and create_time stay as the
 * server's text.
 */
package com.cylanex.sdk.ui.data.model;

import com.cylanex.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description 小号交易的商品
 * data: [{"id", "ordernumber", "title", "game_name", "icon", "server_name", "price", "create_time"}]
 */
public class GameTradeList {

	private int id;
	/**
	 * The order number is kept as text, so leading zeros or letters survive.
	 */
	private String ordernumber;
	private String title;
	private String gameName;
	private String icon;
	private String serverName;
	/**
	 * price is text. A JSON number such as 12.5 becomes "12.5", and a missing value becomes "".
	 */
	private String price;
	private String createTime;

	/**
	 * "data" must be an array; a missing or non-array value gives a result with no list. Entries
	 * that are not objects are skipped.
	 */
	public static ResultBody<List<GameTradeList>> format(String jsonString) throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonString);
		// opt readers default to 0 or "" when a key is missing. A body with no code therefore
		// reads as code 0 and is not rejected.
		int code = jsonObject.optInt("code");
		String msg = jsonObject.optString("msg");
		long time = jsonObject.optLong("time");
		// optJSONArray returns null both for a missing key and for an object or string value.
		// Either way, no list is produced.
		JSONArray dataJSONArray = jsonObject.optJSONArray("data");
		if (dataJSONArray == null) {
			return ResultBody.create(code, msg, time);
		}
		List<GameTradeList> list = new ArrayList<>();
		for (int i = 0; i < dataJSONArray.length(); i++) {
			// Non-object entries such as numbers or nulls are skipped, so the list can be shorter
			// than the array.
			JSONObject itemJson = dataJSONArray.optJSONObject(i);
			if (itemJson == null) {
				continue;
			}
			GameTradeList item = new GameTradeList();
			// Each missing key leaves 0 for id and "" for the text fields. No entry is ever
			// dropped for lacking a field.
			item.setId(itemJson.optInt("id"));
			item.setOrdernumber(itemJson.optString("ordernumber"));
			item.setTitle(itemJson.optString("title"));
			item.setGameName(itemJson.optString("game_name"));
			item.setIcon(itemJson.optString("icon"));
			item.setServerName(itemJson.optString("server_name"));
			item.setPrice(itemJson.optString("price"));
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

	public String getOrdernumber() {
		return ordernumber;
	}

	public void setOrdernumber(String ordernumber) {
		this.ordernumber = ordernumber;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	@Override
	public String toString() {
		return "{" + "id=" + id + ", ordernumber='" + ordernumber + '\'' + ", title='" + title + '\'' + ", gameName='" + gameName + '\'' + ", icon='" + icon + '\'' + ", serverName='" + serverName + '\'' + ", price='" + price + '\'' + ", createTime='" + createTime + '\'' + '}';
	}
}

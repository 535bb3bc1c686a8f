/*
 * Parses the rebate application record list into RebateOrderList items, one per object entry of
 * the data array, each holding order number, game, icon, creation time, review status, read flag
 * and admin remark. format is the only builder here, and unlike RebateActivityList this class
 * defines no Parcel form. Keys arrive in snake_case and are stored in camelCase fields.
 */
package com.cylanex.sdk.ui.data.model;

import com.cylanex.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description 返利申请记录；status 0 审核中，1 已通过，2 未通过，3 已发放；is_read 1 为已读
 * data: [{"id", "bt_order_number", "game_name", "icon", "create_time", "status", "is_read", "admin_remarks"}]
 */
public class RebateOrderList {

	/**
	 * Numeric here, unlike the string id of RebateActivityList; optInt turns a missing or
	 * non-numeric id into 0, so a stored 0 does not tell a real id from a missing one.
	 */
	private int id;
	private String btOrderNumber;
	private String gameName;
	private String icon;
	private String createTime;
	/**
	 * Status codes per the class comment; a missing key reads as 0, which that comment maps to
	 * under review, and other values are stored unchanged.
	 */
	private int status;
	/**
	 * Int flag, 1 for read; a missing key becomes 0, so such an item counts as unread.
	 */
	private int isRead;
	private String adminRemarks;

	/**
	 * "data" must be an array; a missing or non-array value gives a result with no list. Entries
	 * that are not objects are skipped.
	 */
	public static ResultBody<List<RebateOrderList>> format(String jsonString) throws JSONException {
		// Only this outer parse can throw; entries with wrong field types degrade to defaults
		// rather than failing the whole response.
		JSONObject jsonObject = new JSONObject(jsonString);
		int code = jsonObject.optInt("code");
		String msg = jsonObject.optString("msg");
		long time = jsonObject.optLong("time");
		JSONArray dataJSONArray = jsonObject.optJSONArray("data");
		if (dataJSONArray == null) {
			return ResultBody.create(code, msg, time);
		}
		List<RebateOrderList> list = new ArrayList<>();
		for (int i = 0; i < dataJSONArray.length(); i++) {
			JSONObject itemJson = dataJSONArray.optJSONObject(i);
			if (itemJson == null) {
				continue;
			}
			RebateOrderList item = new RebateOrderList();
			item.setId(itemJson.optInt("id"));
			// Each JSON key is spelled out here, so a renamed server key yields an empty string or
			// 0 instead of an error.
			item.setBtOrderNumber(itemJson.optString("bt_order_number"));
			item.setGameName(itemJson.optString("game_name"));
			item.setIcon(itemJson.optString("icon"));
			item.setCreateTime(itemJson.optString("create_time"));
			item.setStatus(itemJson.optInt("status"));
			item.setIsRead(itemJson.optInt("is_read"));
			item.setAdminRemarks(itemJson.optString("admin_remarks"));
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

	public String getBtOrderNumber() {
		return btOrderNumber;
	}

	public void setBtOrderNumber(String btOrderNumber) {
		this.btOrderNumber = btOrderNumber;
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

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public String getAdminRemarks() {
		return adminRemarks;
	}

	public void setAdminRemarks(String adminRemarks) {
		this.adminRemarks = adminRemarks;
	}

	@Override
	public String toString() {
		// Debug text of all fields; a null field prints as the word null.
		return "{" + "id=" + id + ", btOrderNumber='" + btOrderNumber + '\'' + ", gameName='" + gameName + '\'' + ", icon='" + icon + '\'' + ", createTime='" + createTime + '\'' + ", status=" + status + ", isRead=" + isRead + ", adminRemarks='" + adminRemarks + '\'' + '}';
	}
}

/*
 * Carries the real-name verification data returned by the server, which format parses into a
 * ResultBody; unlike the other models here, it is not Parcelable.
 */
package com.cylanex.sdk.ui.data.model;

import com.cylanex.sdk.core.util.TextHelper;
import com.cylanex.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description 实名认证返回数据
 */
public class RealNameResult {
	
	private String realName;
	private String idCard;
	
	/**
	 * Reads data.realname and data.idcard as strings, which are empty when absent. When data is
	 * missing or not an object, the ResultBody carries only code, msg and time.
	 */
	public static ResultBody<RealNameResult> format(String response) throws JSONException {
		JSONObject jsonObject = new JSONObject(response);
		int code = jsonObject.optInt("code");
		String msg = jsonObject.optString("msg");
		long time = jsonObject.optLong("time");
		if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
			JSONObject dataJson = jsonObject.optJSONObject("data");
			RealNameResult result = new RealNameResult();
			result.setRealName(dataJson != null ? dataJson.optString("realname") : "");
			result.setIdCard(dataJson != null ? dataJson.optString("idcard") : "");
			return ResultBody.create(result, code, msg, time);
		}
		return ResultBody.create(code, msg, time);
	}
	
	/**
	 * Both getters return an empty string in place of any stored value that TextHelper.isNotEmpty
	 * rejects.
	 */
	public String getRealName() {
		return TextHelper.isNotEmpty(realName) ? realName : "";
	}
	
	public void setRealName(String realName) {
		this.realName = realName;
	}
	
	public String getIdCard() {
		return TextHelper.isNotEmpty(idCard) ? idCard : "";
	}
	
	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}
	
	@Override
	public String toString() {
		return "{" + "realName='" + realName + '\'' + ", idCard='" + idCard + '\'' + '}';
	}
}

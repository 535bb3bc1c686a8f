/*
 * Holds the result of logging in as a secondary account and maps it to a table row through the
 * Column annotations. format reads code, msg and time from the response and fills every field from
 * the "data" object, using empty strings for keys that are absent. Apart from format the class is
 * plain getters and setters.
 */
package com.cylanex.sdk.ui.data.model;

import com.cylanex.sdk.core.db.annotation.Column;
import com.cylanex.sdk.core.db.annotation.Table;
import com.cylanex.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description 小号登录结果，由 AccountManager 保存为当前小号
 * data: {"uid":str,"nickname":str,"user_play_token":str,"realname":str,"idcard":str,"first_time":str}
 */
@Table(name = "secondary_account")
public class SecondaryAccountLoginResult {
	
	/**
	 * autoGen false means the key is the uid the server sends, not one the table generates, so two
	 * results with the same uid share one key.
	 */
	@Column(name = "uid", autoGen = false, isId = true)
	private String uid;
	
	@Column(name = "nickname")
	private String nickname;
	
	@Column(name = "user_play_token")
	private String userPlayToken;
	
	@Column(name = "real_name")
	private String realName;
	
	@Column(name = "id_card")
	private String idCard;
	
	@Column(name = "first_time")
	private String firstTime;
	
	/**
	 * The result is filled whenever "data" is an object, whatever the code: code 2 (server not open
	 * yet) reads first_time from it.
	 */
	public static ResultBody<SecondaryAccountLoginResult> format(String jsonString) throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonString);
		int code = jsonObject.optInt("code");
		String msg = jsonObject.optString("msg");
		long time = jsonObject.optLong("time");
		JSONObject dataJson = jsonObject.optJSONObject("data");
		if (dataJson == null) {
			return ResultBody.create(code, msg, time);
		}
		SecondaryAccountLoginResult result = new SecondaryAccountLoginResult();
		result.setUid(dataJson.optString("uid"));
		result.setNickname(dataJson.optString("nickname"));
		result.setUserPlayToken(dataJson.optString("user_play_token"));
		// The JSON keys realname and idcard differ from the column names real_name and id_card, so
		// renaming either side needs the other checked as well.
		result.setRealName(dataJson.optString("realname"));
		result.setIdCard(dataJson.optString("idcard"));
		result.setFirstTime(dataJson.optString("first_time"));
		return ResultBody.create(result, code, msg, time);
	}
	
	public String getUid() {
		return uid;
	}
	
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	public String getNickname() {
		return nickname;
	}
	
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	public String getUserPlayToken() {
		return userPlayToken;
	}
	
	public void setUserPlayToken(String userPlayToken) {
		this.userPlayToken = userPlayToken;
	}
	
	public String getRealName() {
		return realName;
	}
	
	public void setRealName(String realName) {
		this.realName = realName;
	}
	
	public String getIdCard() {
		return idCard;
	}
	
	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}
	
	public String getFirstTime() {
		return firstTime;
	}
	
	public void setFirstTime(String firstTime) {
		this.firstTime = firstTime;
	}
	
	@Override
	public String toString() {
		return "{" + "uid='" + uid + '\'' + ", nickname='" + nickname + '\'' + ", userPlayToken='" + userPlayToken + '\''
				+ ", realName='" + realName + '\'' + ", idCard='" + idCard + '\'' + ", firstTime='" + firstTime + '\'' + '}';
	}
}

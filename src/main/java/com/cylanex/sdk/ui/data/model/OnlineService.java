/*
 * Describes the customer-service contact entries, one QQ account and one WeChat account, read from
 * a server response by format and passed around as a Parcelable. Whenever data is a JSON object,
 * format yields exactly two entries in a fixed order, QQ first and WeChat second, and isWeChat
 * tells them apart.
 */
package com.cylanex.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cylanex.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description 在线客服
 */
public class OnlineService implements Parcelable {
	
	private String title;
	private String value;
	private String logo;
	private boolean isWeChat;
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public String getLogo() {
		return logo;
	}
	
	public void setLogo(String logo) {
		this.logo = logo;
	}
	
	public boolean isWeChat() {
		return isWeChat;
	}
	
	public void setWeChat(boolean weChat) {
		isWeChat = weChat;
	}
	
	/**
	 * Reads the fields in writeToParcel order, with isWeChat as the final byte.
	 */
	protected OnlineService(Parcel in) {
		title = in.readString();
		value = in.readString();
		logo = in.readString();
		isWeChat = in.readByte() != 0;
	}
	
	public OnlineService() {
	}
	
	public static final Creator<OnlineService> CREATOR = new Creator<OnlineService>() {
		@Override
		public OnlineService createFromParcel(Parcel in) {
			return new OnlineService(in);
		}
		
		@Override
		public OnlineService[] newArray(int size) {
			return new OnlineService[size];
		}
	};
	
	/**
	 * Builds the QQ entry from data.sdkqq and data.sdkqq_icon, then the WeChat entry from
	 * data.wechat and data.wechat_icon; each logo comes from the value key of its icon object.
	 * Both entries are added even when their objects are absent, so a successful parse always
	 * gives a list of size two.
	 */
	public static ResultBody<List<OnlineService>> format(String response) throws JSONException {
		JSONObject jsonObject = new JSONObject(response);
		int code = jsonObject.optInt("code");
		String msg = jsonObject.optString("msg");
		long time = jsonObject.optLong("time");
		if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
			JSONObject dataJson = jsonObject.optJSONObject("data");
			List<OnlineService> onlineServiceList = new ArrayList<>();
			JSONObject qqAccountJson = dataJson != null ? dataJson.optJSONObject("sdkqq") : new JSONObject();
			OnlineService qqAccount = new OnlineService();
			// The fixed title is used only when sdkqq is missing or not an object; if the object
			// exists but has no title, optString gives an empty string instead.
			qqAccount.setTitle(qqAccountJson != null ? qqAccountJson.optString("title") : "QQ公众号");
			qqAccount.setValue(qqAccountJson != null ? qqAccountJson.optString("value") : "");
			JSONObject qqLogoJson = dataJson != null ? dataJson.optJSONObject("sdkqq_icon") : new JSONObject();
			qqAccount.setLogo(qqLogoJson != null ? qqLogoJson.optString("value") : "");
			qqAccount.setWeChat(false);
			onlineServiceList.add(qqAccount);
			JSONObject weChatJson = dataJson != null ? dataJson.optJSONObject("wechat") : new JSONObject();
			OnlineService weChat = new OnlineService();
			// Same fallback rule as the QQ entry: the fixed title applies only when wechat is not
			// an object.
			weChat.setTitle(weChatJson != null ? weChatJson.optString("title") : "微信公众号");
			weChat.setValue(weChatJson != null ? weChatJson.optString("value") : "");
			JSONObject weChatLogoJson = dataJson != null ? dataJson.optJSONObject("wechat_icon") : new JSONObject();
			weChat.setLogo(weChatLogoJson != null ? weChatLogoJson.optString("value") : "");
			weChat.setWeChat(true);
			onlineServiceList.add(weChat);
			return ResultBody.create(onlineServiceList, code, msg, time);
		}
		return ResultBody.create(code, msg, time);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(value);
		dest.writeString(logo);
		dest.writeByte((byte) (isWeChat ? 1 : 0));
	}
	
}

/*
 * Models one secondary account of the logged-in user and turns the server's JSON into lists of
 * them. format and formatList both read code, msg and time, then hand the "data" object's "list"
 * array to parseList, which builds one instance per object entry. format also returns the
 * "user_pools" number alongside the list. formatAccountList marks the entry whose uid matches the
 * current login for the manage page, and getDefaultAccount picks the default entry. Instances pass
 * between screens as Parcelables.
 */
package com.cylanex.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.cylanex.sdk.ui.data.api.ResultBody;
import com.cylanex.sdk.ui.data.db.AccountManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description 小号
 * data: {"list":[{"id":int,"uid":str,"nickname":str,"is_default":0/1,"status":0/1}],"user_pools":int}
 * status 0 为不可用；user_pools 为可创建的小号数量上限。
 */
public class SecondaryAccount implements Parcelable {
	
	/**
	 * isDefault and status hold the raw numbers the server sends rather than booleans, and optInt
	 * turns a missing key into 0, so an entry without "is_default" is never taken as the default.
	 */
	private int     id;
	private String  uid;
	private String  nickname;
	private int     isDefault;
	private int     status;
	/**
	 * 仅界面使用的选中状态，不来自服务端
	 */
	private boolean selected;
	
	public SecondaryAccount() {
	}
	
	/**
	 * .first is the list (never null when "data" is an object), .second the "user_pools" value.
	 */
	public static ResultBody<Pair<List<SecondaryAccount>, Integer>> format(String jsonString) throws JSONException {
		// A string that is not a JSON object throws JSONException to the caller; the opt getters
		// below give 0 or an empty string for missing keys instead of throwing.
		JSONObject jsonObject = new JSONObject(jsonString);
		int code = jsonObject.optInt("code");
		String msg = jsonObject.optString("msg");
		long time = jsonObject.optLong("time");
		JSONObject dataJson = jsonObject.optJSONObject("data");
		if (dataJson == null) {
			// Without a "data" object the result carries only code, msg and time, so callers must
			// expect a result with no payload here.
			return ResultBody.create(code, msg, time);
		}
		List<SecondaryAccount> list = parseList(dataJson.optJSONArray("list"));
		// A missing "user_pools" becomes 0 through optInt.
		return ResultBody.create(Pair.create(list, dataJson.optInt("user_pools")), code, msg, time);
	}
	
	/**
	 * Same body as format, returning only the list.
	 */
	public static ResultBody<List<SecondaryAccount>> formatList(String jsonString) throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonString);
		int code = jsonObject.optInt("code");
		String msg = jsonObject.optString("msg");
		long time = jsonObject.optLong("time");
		JSONObject dataJson = jsonObject.optJSONObject("data");
		if (dataJson == null) {
			return ResultBody.create(code, msg, time);
		}
		return ResultBody.create(parseList(dataJson.optJSONArray("list")), code, msg, time);
	}
	
	private static List<SecondaryAccount> parseList(JSONArray array) {
		List<SecondaryAccount> list = new ArrayList<>();
		// A null array counts as length 0, so a missing or non-array "list" yields an empty list
		// rather than null.
		for (int i = 0; i < (array == null ? 0 : array.length()); i++) {
			JSONObject itemJson = array.optJSONObject(i);
			// Entries that are not JSON objects are skipped, so the list can be shorter than the
			// array: [{...}, 5, {...}] gives two accounts.
			if (itemJson == null) {
				continue;
			}
			SecondaryAccount account = new SecondaryAccount();
			account.setId(itemJson.optInt("id"));
			account.setUid(itemJson.optString("uid"));
			account.setNickname(itemJson.optString("nickname"));
			account.setIsDefault(itemJson.optInt("is_default"));
			account.setStatus(itemJson.optInt("status"));
			list.add(account);
		}
		return list;
	}
	
	/**
	 * Copies the list for the manage page (never null) and pre-selects the secondary account that
	 * is logged in now, so switching starts from it.
	 */
	public static List<SecondaryAccount> formatAccountList(List<SecondaryAccount> data) {
		List<SecondaryAccount> list = new ArrayList<>();
		if (data == null) {
			return list;
		}
		String currentUid = AccountManager.with().getUid();
		for (SecondaryAccount account : data) {
			// Selection is set on the caller's own objects, not on copies, so the input list sees
			// the change too. The length check stops an empty current uid from matching an account
			// whose uid is also empty.
			account.setSelected(currentUid.length() > 0 && currentUid.equals(account.getUid()));
			list.add(account);
		}
		return list;
	}
	
	/**
	 * 默认小号：第一个 is_default 为 1 的小号，没有时返回 null
	 */
	public static SecondaryAccount getDefaultAccount(List<SecondaryAccount> data) {
		if (data == null) {
			return null;
		}
		for (SecondaryAccount account : data) {
			if (account.getIsDefault() == 1) {
				return account;
			}
		}
		return null;
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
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
	
	public int getIsDefault() {
		return isDefault;
	}
	
	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}
	
	public int getStatus() {
		return status;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; a new field must go in the same
	 * place in both, or every later field is read wrong.
	 */
	protected SecondaryAccount(Parcel in) {
		id = in.readInt();
		uid = in.readString();
		nickname = in.readString();
		isDefault = in.readInt();
		status = in.readInt();
		// The boolean travels as one byte: 1 for true, 0 for false.
		selected = in.readByte() != 0;
	}
	
	public static final Creator<SecondaryAccount> CREATOR = new Creator<SecondaryAccount>() {
		@Override
		public SecondaryAccount createFromParcel(Parcel in) {
			return new SecondaryAccount(in);
		}
		
		@Override
		public SecondaryAccount[] newArray(int size) {
			return new SecondaryAccount[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(uid);
		dest.writeString(nickname);
		dest.writeInt(isDefault);
		dest.writeInt(status);
		dest.writeByte((byte) (selected ? 1 : 0));
	}
	
	/**
	 * The wheel selector shows items by toString, so this is the nickname.
	 */
	@Override
	public String toString() {
		return nickname;
	}
}

/*
 * Models a game gift pack, either a recharge gift or a free gift. The static format methods build
 * it from a server JSON response, and Android components pass it between them as a Parcelable.
 * Each format method reads the top-level code, msg and time fields. When data is a JSON object, it
 * turns the gift arrays into GiftList instances wrapped in a ResultBody; otherwise it returns the
 * ResultBody built from code, msg and time alone. The Parcel constructor and writeToParcel must
 * keep the same field order, because the Parcel carries no field names.
 */
package com.cylanex.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cylanex.sdk.core.util.ViewRefreshState;
import com.cylanex.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description 礼包
 */
public class GiftList implements Parcelable {
	
	/**
	 * isRecharge true:充值礼包 false:免费礼包
	 */
	private boolean isRecharge;
	private String  name;
	/**
	 * 关联游戏ID
	 */
	private int     game_id;
	/**
	 * 关联游戏名称
	 */
	private String  game_name;
	/**
	 * 关联游戏icon
	 */
	private String  game_icon;
	/**
	 * 数量
	 */
	private int     num;
	private int     id;
	/**
	 * Neither format method assigns this, so it is only carried through the Parcel and toString.
	 */
	private int     status;
	/**
	 * 使用说明
	 */
	private String  Instructions;
	/**
	 * 内容
	 */
	private String  content;
	/**
	 * Start and end times are kept as the raw response strings; no date parsing happens in this
	 * class.
	 */
	private String  starttime;
	private String  endtime;
	/**
	 * Only the two-argument format fills this; the one-argument format leaves it at 0.
	 */
	private int     gift_status;
	/**
	 * 标识符
	 */
	private String  key;
	/**
	 * 金额
	 */
	private String  amount;
	/**
	 * 剩余
	 */
	private String  surplus;
	
	/**
	 * The only public constructor, so the recharge flag is fixed at creation: format passes true
	 * for recharge_gift entries and false for every other entry.
	 */
	public GiftList(boolean isRecharge) {
		this.isRecharge = isRecharge;
	}
	
	public boolean isRecharge() {
		return isRecharge;
	}
	
	public void setRecharge(boolean recharge) {
		isRecharge = recharge;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public int getGame_id() {
		return game_id;
	}
	
	public void setGame_id(int game_id) {
		this.game_id = game_id;
	}
	
	public String getGame_name() {
		return game_name;
	}
	
	public void setGame_name(String game_name) {
		this.game_name = game_name;
	}
	
	public String getGame_icon() {
		return game_icon;
	}
	
	public void setGame_icon(String game_icon) {
		this.game_icon = game_icon;
	}
	
	public int getNum() {
		return num;
	}
	
	public void setNum(int num) {
		this.num = num;
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getStatus() {
		return status;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public String getInstructions() {
		return Instructions;
	}
	
	public void setInstructions(String instructions) {
		Instructions = instructions;
	}
	
	public String getContent() {
		return content;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public String getStarttime() {
		return starttime;
	}
	
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	
	public String getEndtime() {
		return endtime;
	}
	
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	
	public int getGift_status() {
		return gift_status;
	}
	
	public void setGift_status(int gift_status) {
		this.gift_status = gift_status;
	}
	
	public String getKey() {
		return key;
	}
	
	public void setKey(String key) {
		this.key = key;
	}
	
	public String getAmount() {
		return amount;
	}
	
	public void setAmount(String amount) {
		this.amount = amount;
	}
	
	public String getSurplus() {
		return surplus;
	}
	
	public void setSurplus(String surplus) {
		this.surplus = surplus;
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; isRecharge comes last as a
	 * single byte, and any non-zero value means true.
	 */
	protected GiftList(Parcel in) {
		name = in.readString();
		game_id = in.readInt();
		game_name = in.readString();
		game_icon = in.readString();
		num = in.readInt();
		id = in.readInt();
		status = in.readInt();
		Instructions = in.readString();
		content = in.readString();
		starttime = in.readString();
		endtime = in.readString();
		gift_status = in.readInt();
		key = in.readString();
		amount = in.readString();
		surplus = in.readString();
		isRecharge = in.readByte() != 0;
	}
	
	/**
	 * Lets Android rebuild GiftList instances and arrays from a Parcel through the protected
	 * constructor.
	 */
	public static final Creator<GiftList> CREATOR = new Creator<GiftList>() {
		@Override
		public GiftList createFromParcel(Parcel in) {
			return new GiftList(in);
		}
		
		@Override
		public GiftList[] newArray(int size) {
			return new GiftList[size];
		}
	};
	
	/**
	 * Parses a flat gift list from data.list and marks every entry as free. It reads the game name
	 * from the gamename key, where the two-argument overload reads game_name, and it leaves num,
	 * gift_status, amount and surplus at their defaults. Missing keys fall back to the org.json
	 * defaults of empty strings and zero. Throws JSONException if response is not JSON object
	 * text.
	 */
	public static ResultBody<List<GiftList>> format(String response) throws JSONException {
		JSONObject jsonObject = new JSONObject(response);
		int code = jsonObject.optInt("code");
		String msg = jsonObject.optString("msg");
		long time = jsonObject.optLong("time");
		// Taking this branch needs both checks to pass; a data value that is an array, a string or
		// null falls through to the ResultBody without a payload.
		if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
			JSONObject dataJson = jsonObject.optJSONObject("data");
			List<GiftList> giftList = new ArrayList<>();
			JSONArray jsonArray = dataJson != null ? dataJson.optJSONArray("list") : new JSONArray();
			// A missing or non-array list makes jsonArray null, so the loop bound becomes 0 and an
			// empty gift list is returned.
			for (int i = 0; i < (jsonArray != null ? jsonArray.length() : 0); i++) {
				JSONObject element = jsonArray.optJSONObject(i);
				GiftList gift = new GiftList(false);
				gift.setName(element.optString("name"));
				gift.setGame_id(element.optInt("game_id"));
				gift.setGame_name(element.optString("gamename"));
				gift.setGame_icon(element.optString("icon"));
				gift.setId(element.optInt("id"));
				gift.setInstructions(element.optString("Instructions"));
				gift.setContent(element.optString("content"));
				gift.setStarttime(element.optString("starttime"));
				gift.setEndtime(element.optString("endtime"));
				gift.setKey(element.optString("key"));
				giftList.add(gift);
			}
			return ResultBody.create(giftList, code, msg, time);
		}
		return ResultBody.create(code, msg, time);
	}
	
	/**
	 * Merges data.recharge_gift and data.free_gift into one list, recharge entries first. For
	 * example, two recharge entries and three free entries give five items on a normal refresh,
	 * but only the three free ones when refreshState is LoadMore.
	 */
	public static ResultBody<List<GiftList>> format(String response, ViewRefreshState refreshState) throws
			JSONException {
		JSONObject jsonObject = new JSONObject(response);
		int code = jsonObject.optInt("code");
		String msg = jsonObject.optString("msg");
		long time = jsonObject.optLong("time");
		if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
			JSONObject dataJson = jsonObject.optJSONObject("data");
			List<GiftList> giftList = new ArrayList<>();
			// Because this compares with !=, a null refreshState also reads the recharge gifts.
			if (refreshState != ViewRefreshState.LoadMore) {
				JSONArray jsonArray = dataJson != null ? dataJson.optJSONArray("recharge_gift") : new JSONArray();
				for (int i = 0; i < (jsonArray != null ? jsonArray.length() : 0); i++) {
					JSONObject element = jsonArray.optJSONObject(i);
					// Entries from this array get isRecharge true, so callers can tell them apart
					// from free gifts in the merged list.
					GiftList gift = new GiftList(true);
					gift.setName(element.optString("name"));
					gift.setGame_id(element.optInt("game_id"));
					gift.setGame_name(element.optString("game_name"));
					gift.setGame_icon(element.optString("icon"));
					gift.setNum(element.optInt("num"));
					gift.setId(element.optInt("id"));
					gift.setGift_status(element.optInt("gift_status"));
					gift.setInstructions(element.optString("Instructions"));
					gift.setContent(element.optString("content"));
					gift.setStarttime(element.optString("starttime"));
					gift.setEndtime(element.optString("endtime"));
					gift.setKey(element.optString("key"));
					gift.setAmount(element.optString("amount"));
					gift.setSurplus(element.optString("surplus"));
					giftList.add(gift);
				}
			}
			// Free gifts are read on every call and appended after any recharge gifts, which keeps
			// the order recharge then free.
			JSONArray jsonArray = dataJson != null ? dataJson.optJSONArray("free_gift") : new JSONArray();
			for (int i = 0; i < (jsonArray != null ? jsonArray.length() : 0); i++) {
				JSONObject element = jsonArray.optJSONObject(i);
				GiftList gift = new GiftList(false);
				gift.setName(element.optString("name"));
				gift.setGame_id(element.optInt("game_id"));
				gift.setGame_name(element.optString("game_name"));
				gift.setGame_icon(element.optString("icon"));
				gift.setNum(element.optInt("num"));
				gift.setId(element.optInt("id"));
				gift.setGift_status(element.optInt("gift_status"));
				gift.setInstructions(element.optString("Instructions"));
				gift.setContent(element.optString("content"));
				gift.setStarttime(element.optString("starttime"));
				gift.setEndtime(element.optString("endtime"));
				gift.setKey(element.optString("key"));
				gift.setAmount(element.optString("amount"));
				gift.setSurplus(element.optString("surplus"));
				giftList.add(gift);
			}
			return ResultBody.create(giftList, code, msg, time);
		}
		return ResultBody.create(code, msg, time);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * The field order here defines the Parcel layout read by the Parcel constructor, so adding or
	 * moving a field needs the same change in both places.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeInt(game_id);
		dest.writeString(game_name);
		dest.writeString(game_icon);
		dest.writeInt(num);
		dest.writeInt(id);
		dest.writeInt(status);
		dest.writeString(Instructions);
		dest.writeString(content);
		dest.writeString(starttime);
		dest.writeString(endtime);
		dest.writeInt(gift_status);
		dest.writeString(key);
		dest.writeString(amount);
		dest.writeString(surplus);
		dest.writeByte((byte) (isRecharge ? 1 : 0));
	}
	
	/**
	 * Builds a JSON-like string by concatenation. Values are not escaped, so quotes inside strings
	 * are copied as they are, and null strings appear as the word null.
	 */
	@Override
	public String toString() {
		return "{" + "\"name\":\"" + name + "\", \"game_id\":" + game_id + ", \"game_name\":\"" + game_name + "\", " +
				"\"game_icon\":\"" + game_icon + "\", \"num\":" + num + ", \"id\":" + id + ", \"status\":" + status +
				", \"Instructions\":\"" + Instructions + "\", \"content\":\"" + content + "\", \"starttime\":\"" +
				starttime + "\", \"endtime\":\"" + endtime + "\", \"gift_status\":" + gift_status + ", \"key\":\"" +
				key + "\", \"amount\":\"" + amount + "\", \"surplus\":\"" + surplus + "\", \"isRecharge\":" +
				isRecharge + "}";
	}
}

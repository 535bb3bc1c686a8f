/*
 * Parses a rebate-activity list response into RebateActivityList items and lets each item travel
 * between Android components as a Parcelable. format reads the envelope fields code, msg and time,
 * then builds one item per object entry of the data array through the setters. The Parcel
 * constructor and writeToParcel carry the same ten fields in one fixed order, so the two must
 * change together. Values are stored as read, with no validation; activity_time and pid_type are
 * the switches the class comment describes.
 */
package com.cylanex.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cylanex.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description 返利活动；activity_time 为 0 时有起止时间，否则长期有效；pid_type 为 0 时手动申请，否则自动发放
 * data: [{"id", "title", "type_name", "activity_time", "starttime", "endtime", "pid_type", "reward_type_name", "activity_description", "href"}]
 */
public class RebateActivityList implements Parcelable {

	/**
	 * Kept as a string because format reads it with optString, so a numeric id in the JSON arrives
	 * as its text form.
	 */
	private String id;
	private String title;
	private String type_name;
	/**
	 * Read with optInt, so a missing or non-numeric value becomes 0, which by the class rule means
	 * the activity has start and end times.
	 */
	private int activity_time;
	private String starttime;
	private String endtime;
	/**
	 * Also read with optInt, so a missing pid_type reads as 0, which by the class rule means
	 * manual application.
	 */
	private int pid_type;
	private String reward_type_name;
	private String activity_description;
	private String href;

	/**
	 * Needed by format, which fills each instance through the setters; unparceling uses the
	 * separate Parcel constructor.
	 */
	public RebateActivityList() {
	}

	/**
	 * "data" must be an array; a missing or non-array value gives a result with no list. Entries
	 * that are not objects are skipped.
	 */
	public static ResultBody<List<RebateActivityList>> format(String jsonString) throws JSONException {
		// Malformed text throws JSONException out of format; the opt reads below do not throw, so
		// only this outer parse can fail.
		JSONObject jsonObject = new JSONObject(jsonString);
		// The envelope fields are read before data so that a result without a list still carries
		// the server's code, message and time; missing ones fall back to 0 and an empty string.
		int code = jsonObject.optInt("code");
		String msg = jsonObject.optString("msg");
		long time = jsonObject.optLong("time");
		JSONArray dataJSONArray = jsonObject.optJSONArray("data");
		if (dataJSONArray == null) {
			return ResultBody.create(code, msg, time);
		}
		List<RebateActivityList> list = new ArrayList<>();
		for (int i = 0; i < dataJSONArray.length(); i++) {
			JSONObject itemJson = dataJSONArray.optJSONObject(i);
			if (itemJson == null) {
				continue;
			}
			RebateActivityList item = new RebateActivityList();
			// optString yields an empty string for a missing key, so the string fields of a parsed
			// item are not null, unlike those of a default-constructed item.
			item.setId(itemJson.optString("id"));
			item.setTitle(itemJson.optString("title"));
			item.setType_name(itemJson.optString("type_name"));
			item.setActivity_time(itemJson.optInt("activity_time"));
			item.setStarttime(itemJson.optString("starttime"));
			item.setEndtime(itemJson.optString("endtime"));
			item.setPid_type(itemJson.optInt("pid_type"));
			item.setReward_type_name(itemJson.optString("reward_type_name"));
			item.setActivity_description(itemJson.optString("activity_description"));
			item.setHref(itemJson.optString("href"));
			list.add(item);
		}
		return ResultBody.create(list, code, msg, time);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType_name() {
		return type_name;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}

	public int getActivity_time() {
		return activity_time;
	}

	public void setActivity_time(int activity_time) {
		this.activity_time = activity_time;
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

	public int getPid_type() {
		return pid_type;
	}

	public void setPid_type(int pid_type) {
		this.pid_type = pid_type;
	}

	public String getReward_type_name() {
		return reward_type_name;
	}

	public void setReward_type_name(String reward_type_name) {
		this.reward_type_name = reward_type_name;
	}

	public String getActivity_description() {
		return activity_description;
	}

	public void setActivity_description(String activity_description) {
		this.activity_description = activity_description;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	/**
	 * Reads in exactly the order writeToParcel writes; ints sit at the fourth and seventh
	 * positions among the strings, so reordering either side shifts every later field.
	 */
	protected RebateActivityList(Parcel in) {
		id = in.readString();
		title = in.readString();
		type_name = in.readString();
		activity_time = in.readInt();
		starttime = in.readString();
		endtime = in.readString();
		pid_type = in.readInt();
		reward_type_name = in.readString();
		activity_description = in.readString();
		href = in.readString();
	}

	/**
	 * Required by the Parcelable contract for unparceling; it delegates to the protected Parcel
	 * constructor.
	 */
	public static final Creator<RebateActivityList> CREATOR = new Creator<RebateActivityList>() {
		@Override
		public RebateActivityList createFromParcel(Parcel in) {
			return new RebateActivityList(in);
		}
		
		@Override
		public RebateActivityList[] newArray(int size) {
			return new RebateActivityList[size];
		}
	};

	/**
	 * None of the fields is a file descriptor, so no special content flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the format read back by the Parcel constructor.
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(type_name);
		dest.writeInt(activity_time);
		dest.writeString(starttime);
		dest.writeString(endtime);
		dest.writeInt(pid_type);
		dest.writeString(reward_type_name);
		dest.writeString(activity_description);
		dest.writeString(href);
	}

	@Override
	public String toString() {
		// Debug text of all fields; a null field prints as the word null.
		return "{" + "id='" + id + '\'' + ", title='" + title + '\'' + ", type_name='" + type_name + '\'' + ", activity_time=" + activity_time + ", starttime='" + starttime + '\'' + ", endtime='" + endtime + '\'' + ", pid_type=" + pid_type + ", reward_type_name='" + reward_type_name + '\'' + ", activity_description='" + activity_description + '\'' + ", href='" + href + '\'' + '}';
	}
}

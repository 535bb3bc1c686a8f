/*
 * Parses the customer-service question types from a response whose "data" is a JSON array, one id
 * and name per object entry. It also carries each type between screens as a Parcelable. format
 * reads code, msg and time first and builds the list only when the array exists.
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
 * description 客服问题类型
 * data: [{"id", "name"}]
 */
public class ServiceQuestion implements Parcelable {

	private int id;
	private String name;

	public ServiceQuestion() {
	}

	/**
	 * "data" must be an array; a missing or non-array value gives a result with no list. Entries
	 * that are not objects are skipped.
	 */
	public static ResultBody<List<ServiceQuestion>> format(String jsonString) throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonString);
		int code = jsonObject.optInt("code");
		String msg = jsonObject.optString("msg");
		long time = jsonObject.optLong("time");
		// optJSONArray returns null both for a missing key and for a value of another type, such
		// as an object.
		JSONArray dataJSONArray = jsonObject.optJSONArray("data");
		if (dataJSONArray == null) {
			return ResultBody.create(code, msg, time);
		}
		List<ServiceQuestion> list = new ArrayList<>();
		// An empty array gives an empty list with the response's code, unlike the missing case
		// above, which gives no list at all.
		for (int i = 0; i < dataJSONArray.length(); i++) {
			JSONObject itemJson = dataJSONArray.optJSONObject(i);
			if (itemJson == null) {
				continue;
			}
			ServiceQuestion item = new ServiceQuestion();
			// Missing keys become 0 for id and an empty string for name.
			item.setId(itemJson.optInt("id"));
			item.setName(itemJson.optString("name"));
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

	/**
	 * Field order must match writeToParcel: id first, then name, or the values land in the wrong
	 * fields.
	 */
	protected ServiceQuestion(Parcel in) {
		id = in.readInt();
		name = in.readString();
	}

	public static final Creator<ServiceQuestion> CREATOR = new Creator<ServiceQuestion>() {
		@Override
		public ServiceQuestion createFromParcel(Parcel in) {
			return new ServiceQuestion(in);
		}
		
		@Override
		public ServiceQuestion[] newArray(int size) {
			return new ServiceQuestion[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
	}

	@Override
	public String toString() {
		return "{" + "id=" + id + ", name='" + name + '\'' + '}';
	}
}

/*
 * Parses the FAQ response into a ResultBody of QuestionList entries and lets each entry be passed
 * between Android components as a Parcelable. format reads the top-level code, msg and time, then
 * copies id, title, content and create_time from each object in the data array. writeToParcel and
 * the Parcel constructor must read and write the same fields in the same order.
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
 * description 常见问题
 * data: [{"id", "title", "content", "create_time"}]
 */
public class QuestionList implements Parcelable {

	private int id;
	private String title;
	private String content;
	private String createTime;

	/**
	 * An empty instance that format fills through the setters.
	 */
	public QuestionList() {
	}

	/**
	 * "data" must be an array; a missing or non-array value gives a result with no list. Entries
	 * that are not objects are skipped.
	 */
	public static ResultBody<List<QuestionList>> format(String jsonString) throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonString);
		// Missing top-level keys read as 0 or "" instead of throwing. Only input that is not a
		// JSON object raises JSONException.
		int code = jsonObject.optInt("code");
		String msg = jsonObject.optString("msg");
		long time = jsonObject.optLong("time");
		JSONArray dataJSONArray = jsonObject.optJSONArray("data");
		if (dataJSONArray == null) {
			return ResultBody.create(code, msg, time);
		}
		List<QuestionList> list = new ArrayList<>();
		for (int i = 0; i < dataJSONArray.length(); i++) {
			// Array slots that are not objects are skipped, so indexes in the result need not
			// match those in data.
			JSONObject itemJson = dataJSONArray.optJSONObject(i);
			if (itemJson == null) {
				continue;
			}
			QuestionList item = new QuestionList();
			// A missing id gives 0 and missing text keys give "".
			item.setId(itemJson.optInt("id"));
			item.setTitle(itemJson.optString("title"));
			item.setContent(itemJson.optString("content"));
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * Reads in the order writeToParcel writes: id, title, content, createTime. Changing either
	 * side alone would mix up the fields.
	 */
	protected QuestionList(Parcel in) {
		id = in.readInt();
		title = in.readString();
		content = in.readString();
		createTime = in.readString();
	}

	/**
	 * Android uses CREATOR to rebuild instances and arrays from a Parcel.
	 */
	public static final Creator<QuestionList> CREATOR = new Creator<QuestionList>() {
		@Override
		public QuestionList createFromParcel(Parcel in) {
			return new QuestionList(in);
		}
		
		@Override
		public QuestionList[] newArray(int size) {
			return new QuestionList[size];
		}
	};

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes each field in the order the Parcel constructor reads it back.
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(createTime);
	}

	@Override
	public String toString() {
		return "{" + "id=" + id + ", title='" + title + '\'' + ", content='" + content + '\'' + ", createTime='" + createTime + '\'' + '}';
	}
}

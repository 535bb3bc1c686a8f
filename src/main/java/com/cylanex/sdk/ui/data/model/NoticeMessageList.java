/*
 * Models one announcement in a message list. format builds it from a server JSON response, and
 * Android components pass it between them as a Parcelable. format wraps the parsed messages,
 * together with the total and readTotal counts, in a MessageBody inside a ResultBody. The Parcel
 * constructor and writeToParcel share one field order.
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
 * description 公告消息列表里的消息
 */
public class NoticeMessageList implements Parcelable {
	
	/**
	 * The fields are public as well as exposed through getters and setters, so callers can change
	 * them directly.
	 */
	public int    id;
	public int    type;
	/**
	 * Stored as the raw int from is_read; format does not convert it to a boolean.
	 */
	public int    isRead;
	public String title;
	public String description;
	public String createTime;
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public int getIsRead() {
		return isRead;
	}
	
	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getCreateTime() {
		return createTime;
	}
	
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	
	/**
	 * Reads the three ints and then the three strings, in the same order that writeToParcel writes
	 * them.
	 */
	protected NoticeMessageList(Parcel in) {
		id = in.readInt();
		type = in.readInt();
		isRead = in.readInt();
		title = in.readString();
		description = in.readString();
		createTime = in.readString();
	}
	
	
	public static final Creator<NoticeMessageList> CREATOR = new Creator<NoticeMessageList>() {
		@Override
		public NoticeMessageList createFromParcel(Parcel in) {
			return new NoticeMessageList(in);
		}
		
		@Override
		public NoticeMessageList[] newArray(int size) {
			return new NoticeMessageList[size];
		}
	};
	
	/**
	 * Parses data.articleList into messages and reads data.total and data.readTotal, which default
	 * to 0 when absent, then wraps all three through MessageBody.build. An absent or non-array
	 * articleList gives an empty list, but the counts are still read. If data is missing or not an
	 * object, only code, msg and time are returned.
	 */
	public static ResultBody<MessageBody<List<NoticeMessageList>>> format(String response) throws JSONException {
		JSONObject jsonObject = new JSONObject(response);
		int code = jsonObject.optInt("code");
		String msg = jsonObject.optString("msg");
		long time = jsonObject.optLong("time");
		if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
			JSONObject dataJson = jsonObject.optJSONObject("data");
			List<NoticeMessageList> messageList = new ArrayList<>();
			JSONArray jsonArray = dataJson != null ? dataJson.optJSONArray("articleList") : new JSONArray();
			for (int i = 0; i < (jsonArray != null ? jsonArray.length() : 0); i++) {
				JSONObject element = jsonArray.optJSONObject(i);
				NoticeMessageList message = new NoticeMessageList();
				message.setId(element.optInt("id"));
				message.setType(element.optInt("type"));
				message.setIsRead(element.optInt("is_read"));
				message.setTitle(element.optString("title"));
				message.setDescription(element.optString("description"));
				// The response key is createtime in lower case, while the field is createTime.
				message.setCreateTime(element.optString("createtime"));
				messageList.add(message);
			}
			int total = dataJson != null ? dataJson.optInt("total") : 0;
			int readTotal = dataJson != null ? dataJson.optInt("readTotal") : 0;
			return ResultBody.create(MessageBody.build(total, readTotal, messageList), code, msg, time);
		}
		return ResultBody.create(code, msg, time);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(type);
		dest.writeInt(isRead);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(createTime);
	}
	
	/**
	 * Public no-argument constructor used by format; the fields keep their Java defaults until the
	 * setters run.
	 */
	public NoticeMessageList() {
	}
	
	@Override
	public String toString() {
		return "{" + "id=" + id + ", type=" + type + ", isRead=" + isRead + ", title='" + title + '\'' + ", " +
				"description='" + description + '\'' + ", createTime='" + createTime + '\'' + '}';
	}
}

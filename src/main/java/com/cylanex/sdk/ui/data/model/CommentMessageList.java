/*
 * Holds one entry of a feedback message list and parses a whole page of entries. format walks
 * data.opinionList, turns each object into an instance, and wraps the list in a MessageBody
 * together with the total, readTotal and reply_total counts. That MessageBody is returned inside a
 * ResultBody. Instances travel between Android components as Parcelables, so the Parcel
 * constructor and writeToParcel must handle the six fields in the same order.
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

public class CommentMessageList implements Parcelable {
    public int id;
    public String message;
    public String replyMessage;
    public String createTime;
    public int isRead;

    public int status;

    public CommentMessageList() {
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them: id, message, replyMessage,
     * createTime, isRead, status. A new field has to be added at the same position in both
     * methods, or every later value is read into the wrong field.
     */
    protected CommentMessageList(Parcel in) {
        id = in.readInt();
        message = in.readString();
        replyMessage = in.readString();
        createTime = in.readString();
        isRead = in.readInt();
        status = in.readInt();
    }

    /**
     * Android uses this to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<CommentMessageList> CREATOR = new Creator<CommentMessageList>() {
        @Override
        public CommentMessageList createFromParcel(Parcel in) {
            return new CommentMessageList(in);
        }

        @Override
        public CommentMessageList[] newArray(int size) {
            return new CommentMessageList[size];
        }
    };

    /**
     * Without a "data" object, the result carries only code, msg and time. A missing opinionList
     * gives a count of 0 and an empty list rather than null. Entries keep the order of the array.
     * The count keys mix styles: total, readTotal and reply_total. Example: data
     * {"opinionList":[{"id":3,"is_read":1}],"total":1} gives one entry with id 3, isRead 1 and
     * message "", and counts of 1, 0 and 0.
     */
    public static ResultBody<MessageBody<List<CommentMessageList>>> format(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        int code = jsonObject.optInt("code");
        String msg = jsonObject.optString("msg");
        long time = jsonObject.optLong("time");
        if (!jsonObject.has("data") || jsonObject.optJSONObject("data") == null) {
            return ResultBody.create(code, msg, time);
        }
        else {
            JSONObject dataJson = jsonObject.optJSONObject("data") != null ? jsonObject.optJSONObject("data") : new JSONObject();
            List<CommentMessageList> messageList = new ArrayList<>();
            JSONArray messageJsonArray = dataJson != null ? dataJson.optJSONArray("opinionList"): new JSONArray();
            int messageJsonArrayCount = messageJsonArray == null ? 0 : messageJsonArray.length();
            for (int i = 0; i < messageJsonArrayCount; i ++) {
                // Each key of the element falls back to 0 or "" when absent.
                JSONObject messageJson = messageJsonArray.optJSONObject(i);
                CommentMessageList message = new CommentMessageList();
                message.setId(messageJson.optInt("id"));
                message.setMessage(messageJson.optString("message"));
                message.setReplyMessage(messageJson.optString("replymessage"));
                message.setStatus(messageJson.optInt("status"));
                message.setCreateTime(messageJson.optString("createtime"));
                message.setIsRead(messageJson.optInt("is_read"));
                messageList.add(message);
            }
            int total = dataJson == null ? 0 : dataJson.optInt("total");
            int readTotal = dataJson == null ? 0 : dataJson.optInt("readTotal");
            int replyTotal = dataJson == null ? 0 : dataJson.optInt("reply_total");
            return ResultBody.create(MessageBody.build(total, readTotal, replyTotal, messageList), code, msg, time);
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getReplyMessage() {
        return replyMessage;
    }

    public void setReplyMessage(String replyMessage) {
        this.replyMessage = replyMessage;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(message);
        dest.writeString(replyMessage);
        dest.writeString(createTime);
        dest.writeInt(isRead);
        dest.writeInt(status);
    }

    @Override
    public String toString() {
        return "{" +
                "id=" + id +
                ", message='" + message + '\'' +
                ", replyMessage='" + replyMessage + '\'' +
                ", createTime='" + createTime + '\'' +
                ", isRead=" + isRead +
                ", status=" + status +
                '}';
    }
}

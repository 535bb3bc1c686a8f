/*
 * Parses one feedback message and its reply from a server reply into a ResultBody. format reads
 * the data.opinion object and copies four strings into public fields, which also have getters and
 * setters.
 */
package com.cylanex.sdk.ui.data.model;

import com.cylanex.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentMessageDetail {
    public String message;
    public String createTime;
    public String replyMessage;
    public String replyCreateTime;

    /**
     * Without a "data" object, the result carries only code, msg and time. A data object that
     * lacks "opinion" makes opinionJson null, and each of the four fields is then set to "".
     * Example: {"code":200,"data":{}} returns a detail whose message, createTime, replyMessage and
     * replyCreateTime are all "". Both times stay as the strings the server sends under createtime
     * and replycreatetime.
     */
    public static ResultBody<CommentMessageDetail> format(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        int code = jsonObject.optInt("code");
        String msg = jsonObject.optString("msg");
        long time = jsonObject.optLong("time");
        if (!jsonObject.has("data") || jsonObject.optJSONObject("data") == null) {
            return ResultBody.create(code, msg, time);
        }
        else {
            JSONObject dataJson = jsonObject.optJSONObject("data") != null ? jsonObject.optJSONObject("data") : new JSONObject();
            JSONObject opinionJson = dataJson != null ? dataJson.optJSONObject("opinion") : new JSONObject();
            CommentMessageDetail messageDetail = new CommentMessageDetail();
            messageDetail.setMessage(opinionJson == null ? "" : opinionJson.optString("message"));
            messageDetail.setCreateTime(opinionJson == null ? "" : opinionJson.optString("createtime"));
            messageDetail.setReplyMessage(opinionJson == null ? "" : opinionJson.optString("replymessage"));
            messageDetail.setReplyCreateTime(opinionJson == null ? "" : opinionJson.optString("replycreatetime"));
            return ResultBody.create(messageDetail, code, msg, time);
        }
    }


    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getReplyMessage() {
        return replyMessage;
    }

    public void setReplyMessage(String replyMessage) {
        this.replyMessage = replyMessage;
    }

    public String getReplyCreateTime() {
        return replyCreateTime;
    }

    public void setReplyCreateTime(String replyCreateTime) {
        this.replyCreateTime = replyCreateTime;
    }

    /**
     * Reads the fields directly, so values never set print as null.
     */
    @Override
    public String toString() {
        return "{" +
                "message='" + message + '\'' +
                ", createTime='" + createTime + '\'' +
                ", replyMessage='" + replyMessage + '\'' +
                ", replyCreateTime='" + replyCreateTime + '\'' +
                '}';
    }
}

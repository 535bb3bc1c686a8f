package com.cylanex.sdk.ui.data.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description 服务端返回的统一结构 {"code":int,"msg":str,"time":long,"data":...}
 */
public class ResultBody<T> {
	
	private int    code;
	private String msg;
	private long   time;
	private T      data;
	
	/**
	 * Without data, getData returns null. Without time, time is 0.
	 */
	public static <T> ResultBody<T> create(int code, String msg) {
		return create(null, code, msg, 0);
	}
	
	public static <T> ResultBody<T> create(int code, String msg, long time) {
		return create(null, code, msg, time);
	}
	
	public static <T> ResultBody<T> create(T data, int code, String msg) {
		return create(data, code, msg, 0);
	}
	
	public static <T> ResultBody<T> create(T data, int code, String msg, long time) {
		ResultBody<T> body = new ResultBody<>();
		body.data = data;
		body.code = code;
		body.msg = msg;
		body.time = time;
		return body;
	}
	
	/**
	 * "data" comes back as text: an object or array as its JSON text, a string as itself, and a
	 * missing or null value as "" (callers parse it and catch only JSONException).
	 */
	public static ResultBody<String> format(String jsonString) throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonString);
		// The opt calls never throw on a missing key: code and time read as 0 and msg reads as "".
		// Only malformed JSON raises JSONException.
		int code = jsonObject.optInt("code");
		String msg = jsonObject.optString("msg");
		long time = jsonObject.optLong("time");
		// isNull is true for a missing key and for JSON null alike. Objects and arrays become
		// their JSON text, for example {"data":[1,2]} gives "[1,2]" and {"data":5} gives "5".
		String data = jsonObject.isNull("data") ? "" : String.valueOf(jsonObject.opt("data"));
		return create(data, code, msg, time);
	}
	
	public int getCode() {
		return code;
	}
	
	public String getMsg() {
		return msg;
	}
	
	public long getTime() {
		return time;
	}
	
	public T getData() {
		return data;
	}
	
	@Override
	public String toString() {
		return "{" + "code=" + code + ", msg='" + msg + '\'' + ", time=" + time + ", data=" + data + '}';
	}
}

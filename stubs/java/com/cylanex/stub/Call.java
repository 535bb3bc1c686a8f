package com.cylanex.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * One request to the stand-in platform server: its fields, the signed-in user (null when the
 * token is unknown) and the helpers that build the answer envelope.
 */
public class Call {

    /** Business error code of the stand-in (any code other than 200 and 1001). */
    public static final int FAIL = 400;
    public static final int PAGE_SIZE = 10;

    public final PlatformServer server;
    private final Map<String, Object> params;
    /** The users row of the token, or null. */
    public JSONObject user;
    /** Set by pages and files; null means JSON. */
    String contentType;

    Call(PlatformServer server, Map<String, Object> params) {
        this.server = server;
        this.params = params;
    }

    /** A text field, "" when absent. */
    public String param(String key) {
        Object value = params.get(key);
        return value instanceof String ? ((String) value).trim() : "";
    }

    public int intParam(String key, int fallback) {
        try {
            return Integer.parseInt(param(key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** An uploaded file field, or null. */
    public byte[] file(String key) {
        Object value = params.get(key);
        return value instanceof byte[] ? (byte[]) value : null;
    }

    public int userId() {
        return user == null ? 0 : user.optInt("id");
    }

    public String ok(Object data) throws JSONException {
        return answer(200, "成功", data);
    }

    public String fail(String msg) throws JSONException {
        return answer(FAIL, msg, null);
    }

    public String expired() throws JSONException {
        return answer(1001, "登录已失效，请重新登录", null);
    }

    public String answer(int code, String msg, Object data) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("code", code);
        body.put("msg", msg);
        body.put("time", System.currentTimeMillis() / 1000);
        if (data != null) {
            body.put("data", data);
        }
        return body.toString();
    }

    /** Marks the answer as an HTML page. */
    public String html(String title, String body) {
        contentType = "text/html;charset=utf-8";
        return "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body style=\"font-family:sans-serif;padding:12px\">"
                + body + "</body></html>";
    }

    /** Page {@code page} (1-based, 10 rows) of the rows. */
    public JSONArray page(JSONArray rows) throws JSONException {
        int page = Math.max(1, intParam("page", 1));
        JSONArray result = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < rows.length() && i < page * PAGE_SIZE; i++) {
            result.put(rows.get(i));
        }
        return result;
    }

    // ------------------------------------------------------------------ values

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public static String date(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
    }

    /** A money or amount text as a number, 0 when it is not one. */
    public static BigDecimal dec(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }

    /** Two decimals, cut down. */
    public static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.DOWN).toPlainString();
    }

    /** Newest first: the rows in reverse order. */
    public static JSONArray reversed(JSONArray rows) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = rows.length() - 1; i >= 0; i--) {
            result.put(rows.get(i));
        }
        return result;
    }

    /** A copy of the row with only the given keys. */
    public static JSONObject pick(JSONObject row, String... keys) throws JSONException {
        JSONObject result = new JSONObject();
        for (String key : keys) {
            result.put(key, row.opt(key));
        }
        return result;
    }
}

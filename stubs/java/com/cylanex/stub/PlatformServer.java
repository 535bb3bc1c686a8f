package com.cylanex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Cylanex platform server, for tests and local runs only (a test source root; it
 * never ships in the SDK jar). The real server cannot be had, so this one keeps accounts,
 * secondary accounts, coupons, gifts, rebates, wallet, orders, notices and questions in memory,
 * seeded from seed.json next to this class, and computes each answer from the request and that
 * state. Billing answers unpaid: an order with a rest for a pay app is paid only when a test calls
 * {@link #markPaid}; one that the platform's own means cover in full is paid at once.
 * <p>
 * Every endpoint is routed by the last path segment, which is the HostConstants constant name
 * (HostConstants.initUrl(getAddress()) makes them address + "/" + name). Requests are form posts
 * (uploadFile is multipart); answers are {"code","msg","time","data"}; code 200 is success, 1001
 * an unknown token, any other code a business error with a Chinese msg. An unknown endpoint is an
 * HTTP 404. The areas register their handlers from AuthEndpoints, AccountEndpoints,
 * WelfareEndpoints, RechargeEndpoints and MessageEndpoints.
 */
public class PlatformServer {

    static final Charset UTF_8 = Charset.forName("UTF-8");
    static final Charset LATIN_1 = Charset.forName("ISO-8859-1");

    /**
     * One endpoint. It returns a String (JSON or, for pages, HTML) or a byte[] (a stored file).
     */
    public interface Endpoint {
        Object handle(Call call) throws Exception;
    }

    private final Map<String, Endpoint> routes = new HashMap<String, Endpoint>();
    private final Set<String> tokenFree = new HashSet<String>();
    /** Seeded state: one JSONArray per table plus a few config objects. */
    final JSONObject db;
    /** token -> user id */
    final Map<String, Integer> tokens = new HashMap<String, Integer>();
    /** stored uploads by file name */
    final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** last SMS code sent to a mobile */
    final Map<String, String> smsCodes = new HashMap<String, String>();
    private int sequence = 1000;
    private HttpServer server;

    private PlatformServer(JSONObject seed) {
        this.db = seed;
        AuthEndpoints.register(this);
        AccountEndpoints.register(this);
        WelfareEndpoints.register(this);
        RechargeEndpoints.register(this);
        MessageEndpoints.register(this);
    }

    /**
     * Starts a fresh server with the seeded state on 127.0.0.1 and a free port.
     */
    public static PlatformServer start() throws IOException {
        InputStream in = PlatformServer.class.getResourceAsStream("seed.json");
        if (in == null) {
            throw new IOException("seed.json not found");
        }
        PlatformServer platform;
        try {
            platform = new PlatformServer(new JSONObject(new String(readAll(in), UTF_8)));
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        } finally {
            in.close();
        }
        platform.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        platform.server.createContext("/", platform.new Dispatcher());
        platform.server.start();
        return platform;
    }

    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Test hook: the billing side reports the order (game order or wallet recharge) as paid.
     */
    public synchronized void markPaid(String orderNumber) {
        try {
            RechargeEndpoints.settle(this, orderNumber);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Test hook: the last SMS code sent to this mobile, or null.
     */
    public synchronized String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /**
     * Registers an endpoint; unless tokenFree, a request without a known token gets code 1001.
     */
    public void route(String name, boolean tokenFree, Endpoint endpoint) {
        routes.put(name, endpoint);
        if (tokenFree) {
            this.tokenFree.add(name);
        }
    }

    // ------------------------------------------------------------------ state helpers

    JSONArray table(String name) throws org.json.JSONException {
        JSONArray array = db.optJSONArray(name);
        if (array == null) {
            array = new JSONArray();
            db.put(name, array);
        }
        return array;
    }

    /** The first row whose key has this value (compared as text), or null. */
    JSONObject find(String table, String key, Object value) throws org.json.JSONException {
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (String.valueOf(value).equals(row.optString(key, null))) {
                return row;
            }
        }
        return null;
    }

    /** All rows whose key has this value. */
    JSONArray filter(String table, String key, Object value) throws org.json.JSONException {
        JSONArray rows = table(table);
        JSONArray result = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (String.valueOf(value).equals(row.optString(key, null))) {
                result.put(row);
            }
        }
        return result;
    }

    int nextId() {
        return ++sequence;
    }

    // ------------------------------------------------------------------ HTTP

    private class Dispatcher implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            int status = 200;
            Object answer;
            String type = "application/json;charset=utf-8";
            try {
                String path = exchange.getRequestURI().getPath();
                String name = path.substring(path.lastIndexOf('/') + 1);
                Endpoint endpoint = routes.get(name);
                if (endpoint == null) {
                    status = 404;
                    answer = "{\"code\":404,\"msg\":\"接口不存在：" + name + "\"}";
                } else {
                    Call call = new Call(PlatformServer.this, read(exchange));
                    synchronized (PlatformServer.this) {
                        Integer userId = tokens.get(call.param("token"));
                        call.user = userId == null ? null : find("users", "id", userId);
                        if (call.user == null && !tokenFree.contains(name)) {
                            answer = call.expired();
                        } else {
                            answer = endpoint.handle(call);
                        }
                    }
                    if (call.contentType != null) {
                        type = call.contentType;
                    }
                }
            } catch (Exception e) {
                status = 500;
                answer = "{\"code\":500,\"msg\":\"服务器错误：" + e + "\"}";
            }
            byte[] body = answer instanceof byte[] ? (byte[]) answer : String.valueOf(answer).getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    /** Query string and body fields (form or multipart) of a request. */
    private Map<String, Object> read(HttpExchange exchange) throws IOException {
        Map<String, Object> params = new HashMap<String, Object>();
        decodeForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
            // Latin-1 maps every byte to one char, so file bytes survive the split.
            String[] parts = new String(body, LATIN_1).split(java.util.regex.Pattern.quote(boundary));
            for (String part : parts) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String headers = part.substring(0, split);
                String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
                String field = between(headers, "name=\"", "\"");
                if (headers.contains("filename=\"")) {
                    params.put(field, content.getBytes(LATIN_1));
                } else {
                    params.put(field, new String(content.getBytes(LATIN_1), UTF_8));
                }
            }
        } else {
            decodeForm(new String(body, UTF_8), params);
        }
        return params;
    }

    private static void decodeForm(String form, Map<String, Object> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static String between(String text, String start, String end) {
        int from = text.indexOf(start);
        if (from < 0) {
            return "";
        }
        from += start.length();
        return text.substring(from, text.indexOf(end, from));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

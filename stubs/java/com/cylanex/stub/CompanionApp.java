package com.cylanex.stub;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the companion app, which is a device program that cannot be had here. It plays the
 * app's side of the authorised login: given the launch intent the SDK sent, it signs the user in on
 * the stand-in server and sends the authorisation broadcast back to the package named in the
 * intent's "user_package_name", with the extras Account.formatAppAuth reads. The SDK hears it only
 * from a sender holding PERMISSION, which the real app declares and holds; here the sending
 * context must be granted it. For tests and local runs only.
 */
public final class CompanionApp {
    public static final String PACKAGE = "com.youcsy.gameapp";
    public static final String ACTION_AUTHORIZATION = "com.youcsy.gameapp.authorization";
    public static final String PERMISSION = "com.youcsy.gameapp.permission.AUTHORIZATION";

    private CompanionApp() {
    }

    /** The user agrees: code 200 with the signed-in account. */
    public static void authorize(Context context, Intent request, PlatformServer server, String username) throws JSONException {
        Intent answer = answer(request, 200, "授权成功");
        synchronized (server) {
            JSONObject user = server.find("users", "username", username);
            JSONObject info = AuthEndpoints.signIn(server, user).getJSONObject("userInfo");
            for (String key : new String[]{"username", "email", "mobile", "token", "nickname", "idcard", "realname", "portrait"}) {
                answer.putExtra(key, info.optString(key));
            }
            for (String key : new String[]{"id", "score", "promote_id", "expires_in"}) {
                answer.putExtra(key, info.optInt(key));
            }
        }
        context.sendBroadcast(answer);
    }

    private static Intent answer(Intent request, int code, String msg) {
        Intent answer = new Intent(ACTION_AUTHORIZATION);
        answer.setPackage(request.getStringExtra("user_package_name"));
        answer.putExtra("code", code);
        answer.putExtra("msg", msg);
        return answer;
    }
}

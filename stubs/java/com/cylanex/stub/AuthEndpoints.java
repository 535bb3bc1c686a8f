package com.cylanex.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * Stand-in server, sign-in area: password login, logout, password setting, secondary accounts at
 * login (list, create, play login, role report), update check and companion-app address.
 */
final class AuthEndpoints {

    private AuthEndpoints() {
    }

    static void register(final PlatformServer s) {
        s.route("login", true, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                String username = c.param("username");
                String password = c.param("password");
                if (username.isEmpty() || password.isEmpty()) {
                    return c.fail("请输入账号和密码");
                }
                JSONObject user = s.find("users", "username", username);
                if (user == null) {
                    user = s.find("users", "mobile", username);
                }
                if (user == null) {
                    return c.fail("账号不存在");
                }
                if (!password.equals(user.optString("password"))) {
                    return c.fail("密码错误");
                }
                return c.ok(signIn(s, user));
            }
        });
        s.route("logout", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                s.tokens.remove(c.param("token"));
                return c.ok(null);
            }
        });
        s.route("getUserLogintimeSum", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                JSONObject data = new JSONObject();
                data.put("seconds", Call.now() - c.user.optLong("login_time", Call.now()));
                return c.ok(data);
            }
        });
        s.route("setPassword", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                String password = c.param("password");
                if (password.length() < 6 || password.length() > 20) {
                    return c.fail("密码长度为6-20位");
                }
                c.user.put("password", password);
                return c.ok(null);
            }
        });
        s.route("getSubList", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                JSONArray list = new JSONArray();
                JSONArray rows = s.filter("subaccounts", "user_id", c.userId());
                for (int i = 0; i < rows.length(); i++) {
                    list.put(Call.pick(rows.getJSONObject(i), "id", "uid", "nickname", "is_default", "status"));
                }
                JSONObject data = new JSONObject();
                data.put("list", list);
                data.put("user_pools", c.user.optInt("user_pools"));
                // No secondary account yet: a business code, on which the SDK creates one.
                return list.length() == 0 ? c.answer(Call.FAIL, "暂无小号", data) : c.ok(data);
            }
        });
        s.route("userPlayRegister", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                String nickname = c.param("nickname");
                if (nickname.isEmpty() || nickname.length() > 12) {
                    return c.fail("小号昵称长度为1-12个字");
                }
                if (s.filter("subaccounts", "user_id", c.userId()).length() >= c.user.optInt("user_pools")) {
                    return c.fail("小号数量已达上限");
                }
                int id = s.nextId();
                JSONObject account = new JSONObject();
                account.put("id", id);
                account.put("user_id", c.userId());
                account.put("uid", String.valueOf(800000 + id));
                account.put("nickname", nickname);
                account.put("is_default", 0);
                account.put("status", 1);
                account.put("mac", c.param("mac"));
                s.table("subaccounts").put(account);
                return c.ok(Call.pick(account, "id", "uid", "nickname", "is_default", "status"));
            }
        });
        s.route("userPlayLogin", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                JSONObject account = ownSubAccount(s, c, "uid", c.param("uid"));
                if (account == null) {
                    return c.fail("小号不存在");
                }
                if (account.optInt("status") == 0) {
                    return c.fail("该小号已被冻结，无法登录");
                }
                if (c.user.optString("realname").isEmpty()) {
                    return c.answer(101, "根据国家规定，请先完成实名认证", null);
                }
                if (isMinor(c.user.optString("idcard"))) {
                    return c.answer(102, "根据防沉迷规定，未成年人当前时段禁止登录游戏", null);
                }
                long openTime = s.db.getJSONObject("game").optLong("open_time");
                if (openTime > Call.now()) {
                    JSONObject data = new JSONObject();
                    data.put("first_time", String.valueOf(openTime));
                    return c.answer(2, "服务器尚未开启，敬请期待", data);
                }
                String playToken = UUID.randomUUID().toString().replace("-", "");
                account.put("play_token", playToken);
                JSONObject data = new JSONObject();
                data.put("uid", account.optString("uid"));
                data.put("nickname", account.optString("nickname"));
                data.put("user_play_token", playToken);
                data.put("realname", c.user.optString("realname"));
                data.put("idcard", c.user.optString("idcard"));
                data.put("first_time", "");
                return c.ok(data);
            }
        });
        s.route("setUserPlayInfo", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                JSONObject account = ownSubAccount(s, c, "uid", c.param("uid"));
                if (account == null) {
                    return c.fail("小号不存在");
                }
                if (c.param("serverid").isEmpty() || c.param("roleid").isEmpty() || c.param("rolename").isEmpty()) {
                    return c.fail("角色信息不完整");
                }
                JSONObject role = new JSONObject();
                for (String key : new String[]{"serverid", "servername", "roleid", "rolename", "rolelevel",
                        "roleviplevel", "rolegold", "rolediamond", "roleprofession", "reincarnationlevel", "combat", "extend"}) {
                    role.put(key, c.param(key));
                }
                account.put("role", role);
                return c.ok(null);
            }
        });
        s.route("getUpdateInfo", true, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                JSONObject update = s.db.getJSONObject("update");
                boolean newer = update.optString("package_name").equals(c.param("package_name"))
                        && update.optInt("version_code") > c.intParam("version_code", 0);
                JSONObject data = new JSONObject();
                if (newer) {
                    data = Call.pick(update, "version_code", "version_name", "content", "force");
                    data.put("url", s.getAddress() + "/appPage?page=update");
                }
                return c.ok(data);
            }
        });
        s.route("getCylaNexAppUrl", true, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                JSONObject data = new JSONObject();
                data.put("url", s.getAddress() + "/appPage");
                return c.ok(data);
            }
        });
        s.route("appPage", true, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                return c.html("CylaNex", "<h3>CylaNex 网页版</h3><p>页面：" + c.param("page") + "</p>");
            }
        });
        registerSignInScreens(s);
    }

    /**
     * The sign-in screens: SMS codes (made here, printed, and kept for PlatformServer.lastSmsCode),
     * SMS login (an unknown mobile becomes a new account without a password), quick register,
     * forgotten password (verify the code for a reset token, then reset) and real-name submission.
     */
    static void registerSignInScreens(final PlatformServer s) {
        s.route("sendSmsCode", true, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                String mobile = c.param("mobile");
                if (!mobile.matches("1\\d{10}")) {
                    return c.fail("手机号格式不正确");
                }
                if ("forget".equals(c.param("type")) && s.find("users", "mobile", mobile) == null) {
                    return c.fail("该手机号未绑定账号");
                }
                String code = String.valueOf(100000 + new java.util.Random().nextInt(900000));
                s.smsCodes.put(mobile, code);
                // The code is only printed to standard output and kept in smsCodes; no text
                // message is sent anywhere, so a test reads it back through
                // PlatformServer.lastSmsCode.
                System.out.println("[stand-in] SMS code for " + mobile + ": " + code);
                return c.ok(null);
            }
        });
        s.route("mobileLogin", true, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                String mobile = c.param("mobile");
                if (!useSmsCode(s, mobile, c.param("code"))) {
                    return c.fail("验证码错误或已失效");
                }
                JSONObject user = s.find("users", "mobile", mobile);
                if (user == null) {
                    user = newUser(s, "yc" + mobile.substring(7) + s.nextId(), "", mobile);
                }
                return c.ok(signIn(s, user));
            }
        });
        s.route("quickRegister", true, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                String username = c.param("username");
                String password = c.param("password");
                if (!username.matches("[A-Za-z0-9_]{4,16}")) {
                    return c.fail("账号为4-16位字母、数字或下划线");
                }
                if (password.length() < 6 || password.length() > 20) {
                    return c.fail("密码长度为6-20位");
                }
                if (s.find("users", "username", username) != null) {
                    return c.fail("账号已存在");
                }
                return c.ok(signIn(s, newUser(s, username, password, "")));
            }
        });
        s.route("verifySmsCode", true, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                String mobile = c.param("mobile");
                JSONObject user = s.find("users", "mobile", mobile);
                if (user == null || !useSmsCode(s, mobile, c.param("code"))) {
                    return c.fail("验证码错误或已失效");
                }
                String resetToken = UUID.randomUUID().toString().replace("-", "");
                user.put("reset_token", resetToken);
                JSONObject data = new JSONObject();
                data.put("token", resetToken);
                return c.ok(data);
            }
        });
        s.route("resetPassword", true, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                JSONObject user = s.find("users", "mobile", c.param("mobile"));
                String token = c.param("token");
                if (user == null || token.isEmpty() || !token.equals(user.optString("reset_token"))) {
                    return c.fail("验证已失效，请重新获取验证码");
                }
                String password = c.param("password");
                if (password.length() < 6 || password.length() > 20) {
                    return c.fail("密码长度为6-20位");
                }
                user.put("password", password);
                user.remove("reset_token");
                return c.ok(null);
            }
        });
        s.route("realNameAuth", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                String realname = c.param("realname");
                String idcard = c.param("idcard");
                // Only the form of the input is checked here: any non-empty name with 17 digits
                // plus a digit or X passes, and the number is not matched against the name or
                // looked up anywhere.
                if (realname.isEmpty() || !idcard.matches("\\d{17}[\\dXx]")) {
                    return c.fail("姓名或身份证号不正确");
                }
                c.user.put("realname", realname);
                c.user.put("idcard", idcard);
                return c.ok(Call.pick(c.user, "realname", "idcard"));
            }
        });
    }

    /** True when the code is the last one sent to the mobile; a used code is gone. */
    static boolean useSmsCode(PlatformServer s, String mobile, String code) {
        if (code.isEmpty() || !code.equals(s.smsCodes.get(mobile))) {
            return false;
        }
        s.smsCodes.remove(mobile);
        return true;
    }

    static JSONObject newUser(PlatformServer s, String username, String password, String mobile) throws JSONException {
        JSONObject user = new JSONObject();
        user.put("id", s.nextId());
        user.put("username", username);
        user.put("password", password);
        user.put("mobile", mobile);
        for (String key : new String[]{"email", "nickname", "realname", "idcard", "portrait"}) {
            user.put(key, "");
        }
        user.put("nickname", username);
        user.put("score", 0);
        user.put("promote_id", 0);
        user.put("money", "0.00");
        user.put("welfare", "0");
        user.put("promote_money", "0.00");
        user.put("user_pools", 3);
        s.table("users").put(user);
        return user;
    }

    /** Issues a token and builds the login / user-info data. */
    static JSONObject signIn(PlatformServer s, JSONObject user) throws JSONException {
        String token = UUID.randomUUID().toString().replace("-", "");
        s.tokens.put(token, user.optInt("id"));
        user.put("login_time", Call.now());
        return userInfo(user, token);
    }

    static JSONObject userInfo(JSONObject user, String token) throws JSONException {
        JSONObject info = Call.pick(user, "id", "username", "email", "mobile", "score", "nickname", "idcard",
                "realname", "portrait", "promote_id");
        boolean hasPassword = !user.optString("password").isEmpty();
        info.put("token", token);
        info.put("expires_in", 7 * 24 * 3600);
        info.put("has_password", hasPassword ? 1 : 0);
        JSONObject data = new JSONObject();
        data.put("userInfo", info);
        data.put("is_password", hasPassword ? 0 : 1);
        data.put("visitors", 0);
        return data;
    }

    /** The caller's secondary account whose key has this value, or null. */
    static JSONObject ownSubAccount(PlatformServer s, Call c, String key, String value) throws JSONException {
        JSONObject account = s.find("subaccounts", key, value);
        return account != null && account.optInt("user_id") == c.userId() ? account : null;
    }

    /** Under 18 by the birth date in an 18-digit id card number. */
    static boolean isMinor(String idCard) {
        if (idCard.length() != 18) {
            return false;
        }
        try {
            Date birth = new SimpleDateFormat("yyyyMMdd").parse(idCard.substring(6, 14));
            Calendar adult = Calendar.getInstance();
            adult.setTime(birth);
            adult.add(Calendar.YEAR, 18);
            return adult.getTimeInMillis() > System.currentTimeMillis();
        } catch (java.text.ParseException e) {
            return false;
        }
    }
}

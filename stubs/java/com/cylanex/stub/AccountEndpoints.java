/*
 * Registers the account-centre routes on PlatformServer, and each handler answers from the
 * server's in-memory JSON tables and the calling user's row through Call helpers. The helpers at
 * the end filter the caller's coupons, gifts and wallet or welfare records by state, building list
 * items newest first; addRecord appends a record with a signed amount.
 */
package com.cylanex.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

/**
 * Stand-in server, account-centre area: user info and totals, avatar upload, nickname, password
 * and mobile changes, secondary-account management, my coupons, my gifts, wallet and welfare-coin
 * records.
 */
final class AccountEndpoints {

    private AccountEndpoints() {
    }

    static void register(final PlatformServer s) {
        s.route("getUserInfo", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                return c.ok(AuthEndpoints.userInfo(c.user, c.param("token")));
            }
        });
        s.route("getTotal", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                JSONObject data = new JSONObject();
                data.put("money", c.user.optString("money"));
                data.put("welfare", c.user.optString("welfare"));
                data.put("cardtotal", String.valueOf(myCoupons(s, c, 1).length()));
                data.put("gifttotal", String.valueOf(s.filter("user_gifts", "user_id", c.userId()).length()));
                return c.ok(data);
            }
        });
        s.route("uploadFile", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                byte[] file = c.file("file");
                if (file == null || file.length == 0) {
                    return c.fail("请选择要上传的图片");
                }
                String name = "img" + s.nextId() + ".jpg";
                s.files.put(name, file);
                return c.ok(new JSONArray().put(s.getAddress() + "/image?name=" + name));
            }
        });
        s.route("image", true, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                byte[] file = s.files.get(c.param("name"));
                if (file == null) {
                    return c.fail("图片不存在");
                }
                c.contentType = "image/jpeg";
                return file;
            }
        });
        s.route("uploadPortrait", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                if (c.param("portrait").isEmpty()) {
                    return c.fail("头像地址不能为空");
                }
                c.user.put("portrait", c.param("portrait"));
                return c.ok(null);
            }
        });
        s.route("userPlayTransfer", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                JSONObject account = AuthEndpoints.ownSubAccount(s, c, "id", c.param("id"));
                if (account == null) {
                    return c.fail("小号不存在");
                }
                // is_all is the current state: 0 makes this the only default, 1 unsets it.
                boolean makeDefault = c.intParam("is_all", 0) == 0;
                JSONArray mine = s.filter("subaccounts", "user_id", c.userId());
                for (int i = 0; i < mine.length() && makeDefault; i++) {
                    mine.getJSONObject(i).put("is_default", 0);
                }
                account.put("is_default", makeDefault ? 1 : 0);
                return c.ok(null);
            }
        });
        s.route("userPlayCrt", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                JSONObject account = AuthEndpoints.ownSubAccount(s, c, "id", c.param("id"));
                if (account == null) {
                    return c.fail("小号不存在");
                }
                String nickname = c.param("nickname");
                if (nickname.isEmpty() || nickname.length() > 12) {
                    return c.fail("小号昵称长度为1-12个字");
                }
                account.put("nickname", nickname);
                return c.ok(null);
            }
        });
        s.route("userPlayDelete", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                JSONObject account = AuthEndpoints.ownSubAccount(s, c, "id", c.param("id"));
                if (account == null) {
                    return c.fail("小号不存在");
                }
                if (s.filter("subaccounts", "user_id", c.userId()).length() <= 1) {
                    return c.fail("至少需要保留一个小号");
                }
                JSONArray rows = s.table("subaccounts");
                for (int i = 0; i < rows.length(); i++) {
                    if (rows.getJSONObject(i) == account) {
                        rows.remove(i);
                        break;
                    }
                }
                return c.ok(null);
            }
        });
        s.route("modifyNickname", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                String nickname = c.param("nickname");
                if (nickname.isEmpty() || nickname.length() > 12) {
                    return c.fail("昵称长度为1-12个字");
                }
                c.user.put("nickname", nickname);
                return c.ok(null);
            }
        });
        s.route("modifyPassword", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                if (!c.param("old_password").equals(c.user.optString("password"))) {
                    return c.fail("原密码错误");
                }
                String password = c.param("password");
                if (password.length() < 6 || password.length() > 20) {
                    return c.fail("密码长度为6-20位");
                }
                c.user.put("password", password);
                return c.ok(null);
            }
        });
        // Binding a new mobile needs its SMS code; changing a bound one also needs the token that
        // verifySmsCode issued for the old mobile.
        s.route("bindMobile", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                String mobile = c.param("mobile");
                if (!mobile.matches("1\\d{10}")) {
                    return c.fail("手机号格式不正确");
                }
                JSONObject owner = s.find("users", "mobile", mobile);
                if (owner != null && owner != c.user) {
                    return c.fail("该手机号已绑定其他账号");
                }
                String verifyToken = c.user.optString("reset_token");
                if (!c.user.optString("mobile").isEmpty()
                        && (verifyToken.isEmpty() || !verifyToken.equals(c.param("verify_token")))) {
                    return c.fail("请先验证原手机号");
                }
                if (!AuthEndpoints.useSmsCode(s, mobile, c.param("code"))) {
                    return c.fail("验证码错误或已失效");
                }
                c.user.put("mobile", mobile);
                c.user.remove("reset_token");
                return c.ok(null);
            }
        });
        s.route("getMyCouponNumber", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                JSONObject data = new JSONObject();
                data.put("not_total", myCoupons(s, c, 1).length());
                data.put("use_total", myCoupons(s, c, 2).length());
                data.put("expire_total", myCoupons(s, c, 3).length());
                return c.ok(data);
            }
        });
        s.route("getMyCoupon", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                return c.ok(c.page(myCoupons(s, c, c.intParam("type", 1))));
            }
        });
        s.route("getMyGiftTotal", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                JSONObject data = new JSONObject();
                data.put("not_total", myGifts(s, c, 2).length());
                data.put("use_total", myGifts(s, c, 1).length());
                return c.ok(data);
            }
        });
        s.route("getMyGift", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                JSONObject data = new JSONObject();
                data.put("list", c.page(myGifts(s, c, c.intParam("type", 2))));
                return c.ok(data);
            }
        });
        s.route("getWalletUserInfo", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                JSONObject data = new JSONObject();
                data.put("money", c.user.optString("money"));
                data.put("welfare", c.user.optString("welfare"));
                data.put("is_activity", s.db.getJSONObject("game").optInt("wallet_activity"));
                return c.ok(data);
            }
        });
        s.route("getMoneyDetail", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                return c.ok(c.page(records(s, c, "money_logs")));
            }
        });
        s.route("getWelfareDetail", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                return c.ok(c.page(records(s, c, "welfare_logs")));
            }
        });
    }

    /**
     * The caller's claimed coupons in one state (TicketType.mode: 1 unused, 2 used, 3 expired).
     */
    static JSONArray myCoupons(PlatformServer s, Call c, int state) throws JSONException {
        JSONArray rows = s.filter("user_coupons", "user_id", c.userId());
        JSONArray result = new JSONArray();
        for (int i = rows.length() - 1; i >= 0; i--) {
            JSONObject row = rows.getJSONObject(i);
            int rowState = row.optInt("used") == 1 ? 2 : row.optLong("end") < Call.now() ? 3 : 1;
            if (rowState != state) {
                continue;
            }
            JSONObject coupon = s.find("coupons", "id", row.optInt("coupon_id"));
            JSONObject item = Call.pick(coupon, "name", "amount", "threshold", "range");
            item.put("id", row.optInt("id"));
            item.put("coupon_id", row.optInt("coupon_id"));
            item.put("status", state);
            item.put("start_time", Call.date(row.optLong("start")).substring(0, 10));
            item.put("end_time", Call.date(row.optLong("end")).substring(0, 10));
            result.put(item);
        }
        return result;
    }

    /** The caller's claimed gifts: type 2 still valid, 1 expired. */
    static JSONArray myGifts(PlatformServer s, Call c, int type) throws JSONException {
        JSONArray rows = s.filter("user_gifts", "user_id", c.userId());
        String today = Call.date(Call.now()).substring(0, 10);
        JSONArray result = new JSONArray();
        for (int i = rows.length() - 1; i >= 0; i--) {
            JSONObject row = rows.getJSONObject(i);
            JSONObject gift = s.find("gifts", "id", row.optInt("gift_id"));
            boolean valid = gift.optString("endtime").compareTo(today) >= 0;
            if (valid == (type == 2)) {
                JSONObject item = Call.pick(gift, "id", "name", "game_id", "icon", "Instructions", "content", "starttime", "endtime");
                item.put("gamename", gift.optString("game_name"));
                item.put("key", row.optString("key"));
                result.put(item);
            }
        }
        return result;
    }

    /** The caller's wallet or welfare records, newest first, by type (0 all, 1 income, 2 expense). */
    static JSONArray records(PlatformServer s, Call c, String table) throws JSONException {
        JSONArray rows = Call.reversed(s.filter(table, "user_id", c.userId()));
        int type = c.intParam("type", 0);
        JSONArray result = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (type == 0 || row.optInt("type") == type) {
                result.put(Call.pick(row, "id", "title", "amount", "type", "create_time"));
            }
        }
        return result;
    }

    /** Adds a wallet or welfare record: a positive amount is income, a negative one expense. */
    static void addRecord(PlatformServer s, String table, int userId, String title, BigDecimal amount,
                          boolean coins) throws JSONException {
        JSONObject row = new JSONObject();
        String text = coins ? amount.stripTrailingZeros().toPlainString() : Call.money(amount);
        row.put("id", s.nextId());
        row.put("user_id", userId);
        row.put("title", title);
        row.put("amount", amount.signum() >= 0 ? "+" + text : text);
        row.put("type", amount.signum() >= 0 ? 1 : 2);
        row.put("create_time", Call.date(Call.now()));
        s.table(table).put(row);
    }
}

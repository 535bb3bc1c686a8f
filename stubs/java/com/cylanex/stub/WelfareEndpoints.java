package com.cylanex.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;

/**
 * Stand-in server, welfare-centre area: counts, coupons to claim, game gifts, rebate activities
 * with their applications and records, and the trade list.
 */
final class WelfareEndpoints {

    private WelfareEndpoints() {
    }

    static void register(final PlatformServer s) {
        s.route("getWelfareCount", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                JSONObject data = new JSONObject();
                JSONArray discounts = discounts(s, c);
                int claimable = 0;
                for (int i = 0; i < discounts.length(); i++) {
                    JSONObject item = discounts.getJSONObject(i);
                    claimable += item.optInt("is_receive") == 0 && item.optInt("stock") > 0 ? 1 : 0;
                }
                data.put("discount_total", claimable);
                data.put("discount_received", AccountEndpoints.myCoupons(s, c, 1).length());
                JSONArray gifts = s.table("gifts");
                int open = 0;
                for (int i = 0; i < gifts.length(); i++) {
                    open += giftItem(s, c, gifts.getJSONObject(i)).optInt("gift_status") == 0 ? 1 : 0;
                }
                data.put("gift_total", open);
                data.put("gift_received", s.filter("user_gifts", "user_id", c.userId()).length());
                data.put("activity_total", s.table("activities").length());
                data.put("trade_total", s.table("trades").length());
                return c.ok(data);
            }
        });
        s.route("getDiscountList", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                return c.ok(c.page(discounts(s, c)));
            }
        });
        s.route("receiveCoupon", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                JSONObject coupon = s.find("coupons", "id", c.param("coupon_id"));
                if (coupon == null) {
                    return c.fail("优惠券不存在");
                }
                if (claimedCoupon(s, c, coupon.optInt("id"))) {
                    return c.fail("您已领取过该优惠券");
                }
                if (coupon.optInt("stock") <= 0) {
                    return c.fail("优惠券已被领完");
                }
                coupon.put("stock", coupon.optInt("stock") - 1);
                JSONObject row = new JSONObject();
                row.put("id", s.nextId());
                row.put("user_id", c.userId());
                row.put("coupon_id", coupon.optInt("id"));
                row.put("used", 0);
                row.put("start", Call.now());
                row.put("end", Math.min(coupon.optLong("closetime"), Call.now() + coupon.optLong("valid_days") * 86400));
                s.table("user_coupons").put(row);
                return c.answer(200, "领取成功", null);
            }
        });
        s.route("getGiftList", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                JSONArray recharge = new JSONArray();
                JSONArray free = new JSONArray();
                JSONArray gifts = s.table("gifts");
                for (int i = 0; i < gifts.length(); i++) {
                    JSONObject gift = gifts.getJSONObject(i);
                    ("recharge".equals(gift.optString("kind")) ? recharge : free).put(giftItem(s, c, gift));
                }
                JSONObject data = new JSONObject();
                // Recharge gifts come with the first page only; free gifts are paged.
                data.put("recharge_gift", c.intParam("page", 1) <= 1 ? recharge : new JSONArray());
                data.put("free_gift", c.page(free));
                return c.ok(data);
            }
        });
        s.route("receiveGift", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                JSONObject gift = s.find("gifts", "id", c.param("gift_id"));
                if (gift == null) {
                    return c.fail("礼包不存在");
                }
                JSONObject item = giftItem(s, c, gift);
                if (item.optInt("gift_status") == 1) {
                    return c.fail("您已领取过该礼包");
                }
                if (gift.optString("endtime").compareTo(Call.date(Call.now()).substring(0, 10)) < 0) {
                    return c.fail("礼包已过期");
                }
                if (item.optInt("surplus") <= 0) {
                    return c.fail("礼包已被领完");
                }
                BigDecimal need = Call.dec(gift.optString("need_recharge"));
                if (RechargeEndpoints.paidTotal(s, c.userId(), null, 0, Long.MAX_VALUE).compareTo(need) < 0) {
                    return c.fail("累计充值满" + need.stripTrailingZeros().toPlainString() + "元才可领取");
                }
                int id = s.nextId();
                String key = gift.optString("prefix") + "-" + id;
                JSONObject row = new JSONObject();
                row.put("id", id);
                row.put("user_id", c.userId());
                row.put("gift_id", gift.optInt("id"));
                row.put("key", key);
                row.put("create_time", Call.date(Call.now()));
                s.table("user_gifts").put(row);
                return c.answer(200, "领取成功", key);
            }
        });
        s.route("getGameRebateActivity", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                JSONArray rows = s.table("activities");
                JSONArray list = new JSONArray();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject item = new JSONObject(rows.getJSONObject(i).toString());
                    item.put("href", s.getAddress() + "/activityDetail?id=" + item.optString("id"));
                    list.put(item);
                }
                return c.ok(list);
            }
        });
        s.route("activityDetail", true, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                JSONObject activity = s.find("activities", "id", c.param("id"));
                return activity == null ? c.html("活动", "<p>活动不存在</p>")
                        : c.html(activity.optString("title"), "<h3>" + activity.optString("title") + "</h3><p>"
                        + activity.optString("activity_description") + "</p>");
            }
        });
        s.route("getRechargeMoney", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                if (AuthEndpoints.ownSubAccount(s, c, "uid", c.param("uid")) == null) {
                    return c.fail("请选择小号");
                }
                long day = dayStart(c.param("starttime"));
                if (day < 0) {
                    return c.fail("请选择充值日期");
                }
                JSONObject data = new JSONObject();
                data.put("money", Call.money(RechargeEndpoints.paidTotal(s, c.userId(), c.param("uid"), day, day + 86400)));
                return c.ok(data);
            }
        });
        s.route("submitRebateApply", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                JSONObject activity = s.find("activities", "id", c.param("bt_id"));
                if (activity == null) {
                    return c.fail("活动不存在");
                }
                if (activity.optInt("pid_type") != 0) {
                    return c.fail("该活动奖励自动发放，无需申请");
                }
                if (AuthEndpoints.ownSubAccount(s, c, "uid", c.param("uid")) == null) {
                    return c.fail("请选择小号");
                }
                if (c.param("game_server").isEmpty() || c.param("role_id").isEmpty() || c.param("role_name").isEmpty()) {
                    return c.fail("请填写完整的区服和角色信息");
                }
                long day = dayStart(c.param("starttime"));
                if (day < 0) {
                    return c.fail("请选择充值日期");
                }
                BigDecimal paid = RechargeEndpoints.paidTotal(s, c.userId(), c.param("uid"), day, day + 86400);
                if (paid.signum() <= 0) {
                    return c.fail("所选日期没有充值记录，无法申请");
                }
                JSONArray mine = s.filter("applies", "user_id", c.userId());
                for (int i = 0; i < mine.length(); i++) {
                    JSONObject row = mine.getJSONObject(i);
                    if (row.optString("bt_id").equals(c.param("bt_id")) && row.optString("uid").equals(c.param("uid"))
                            && row.optString("starttime").equals(c.param("starttime")) && row.optInt("status") != 2) {
                        return c.fail("该日期已提交过申请，请勿重复提交");
                    }
                }
                int id = s.nextId();
                JSONObject row = new JSONObject();
                row.put("id", id);
                row.put("user_id", c.userId());
                row.put("bt_id", c.param("bt_id"));
                row.put("uid", c.param("uid"));
                row.put("bt_order_number", "BT" + new SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + id);
                row.put("game_name", s.db.getJSONObject("game").optString("game_name"));
                row.put("icon", s.db.getJSONObject("game").optString("icon"));
                row.put("create_time", Call.date(Call.now()));
                row.put("status", 0);
                row.put("is_read", 0);
                row.put("admin_remarks", "");
                row.put("starttime", c.param("starttime"));
                row.put("recharge_money", Call.money(paid));
                row.put("game_server", c.param("game_server"));
                row.put("role_id", c.param("role_id"));
                row.put("role_name", c.param("role_name"));
                row.put("remarks", c.param("remarks"));
                s.table("applies").put(row);
                return c.answer(200, "申请已提交，请等待审核", null);
            }
        });
        s.route("getApplyRecord", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                JSONArray rows = Call.reversed(s.filter("applies", "user_id", c.userId()));
                JSONArray list = new JSONArray();
                for (int i = 0; i < rows.length(); i++) {
                    list.put(Call.pick(rows.getJSONObject(i), "id", "bt_order_number", "game_name", "icon",
                            "create_time", "status", "is_read", "admin_remarks"));
                }
                return c.ok(c.page(list));
            }
        });
        s.route("modifyRebateOrderReadState", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                JSONObject row = s.find("applies", "id", c.param("id"));
                if (row == null || row.optInt("user_id") != c.userId()) {
                    return c.fail("申请记录不存在");
                }
                row.put("is_read", 1);
                return c.ok(null);
            }
        });
        s.route("getTradeList", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                return c.ok(c.page(Call.reversed(s.table("trades"))));
            }
        });
    }

    /** The platform coupons with the caller's claim state and the stock left. */
    static JSONArray discounts(PlatformServer s, Call c) throws JSONException {
        JSONArray rows = s.table("coupons");
        JSONArray list = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject item = Call.pick(rows.getJSONObject(i), "id", "name", "amount", "threshold", "begintime",
                    "closetime", "status", "stock", "total", "range", "endtime", "expire", "is_term");
            item.put("is_receive", claimedCoupon(s, c, item.optInt("id")) ? 1 : 0);
            list.put(item);
        }
        return list;
    }

    static boolean claimedCoupon(PlatformServer s, Call c, int couponId) throws JSONException {
        JSONArray mine = s.filter("user_coupons", "user_id", c.userId());
        for (int i = 0; i < mine.length(); i++) {
            if (mine.getJSONObject(i).optInt("coupon_id") == couponId) {
                return true;
            }
        }
        return false;
    }

    /** A gift as the list shows it: claim state, the caller's key and the number left. */
    static JSONObject giftItem(PlatformServer s, Call c, JSONObject gift) throws JSONException {
        JSONObject item = Call.pick(gift, "id", "name", "game_id", "game_name", "icon", "num", "Instructions",
                "content", "starttime", "endtime", "amount");
        JSONArray claims = s.filter("user_gifts", "gift_id", gift.optInt("id"));
        String key = "";
        for (int i = 0; i < claims.length(); i++) {
            if (claims.getJSONObject(i).optInt("user_id") == c.userId()) {
                key = claims.getJSONObject(i).optString("key");
            }
        }
        item.put("key", key);
        item.put("gift_status", key.isEmpty() ? 0 : 1);
        item.put("surplus", String.valueOf(gift.optInt("num") - claims.length()));
        return item;
    }

    /** Epoch seconds of the start of a yyyy-MM-dd day, -1 when it is not one. */
    static long dayStart(String day) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setLenient(false);
            return format.parse(day).getTime() / 1000;
        } catch (java.text.ParseException e) {
            return -1;
        }
    }
}

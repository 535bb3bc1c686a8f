package com.cylanex.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in server, recharge area: wallet top-up, game orders priced from their amount, the chosen
 * coupon, discount, welfare coins and balance, the cashier page, order lists, detail and cancel.
 * Billing answers unpaid: only PlatformServer.markPaid (a test's call) settles an order that
 * leaves a rest for a pay app; one paid in full by coupon, discount and coins settles at once.
 */
final class RechargeEndpoints {

    /** Pay codes (RechargeMethod.method / PayDispatcher.PAYMENT_METHOD_*). */
    static final String ALIPAY = "alipay";
    static final String WECHAT = "wxpay";
    static final String COUPON = "coupon";
    static final String DISCOUNT = "discount";
    static final String WELFARE = "welfare";
    static final String BALANCE = "balance";
    static final String ACTIVITY = "activity";
    static final String PROMOTE = "promote_money";

    private RechargeEndpoints() {
    }

    static void register(final PlatformServer s) {
        s.route("walletRechargeList", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                return c.ok(s.table("recharge_options"));
            }
        });
        s.route("rechargeParking", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                String payCode = c.param("paycode");
                if (!ALIPAY.equalsIgnoreCase(payCode) && !WECHAT.equalsIgnoreCase(payCode)) {
                    return c.fail("不支持的支付方式");
                }
                BigDecimal amount = Call.dec(c.param("amount"));
                if (amount.signum() <= 0) {
                    return c.fail("请输入正确的充值金额");
                }
                JSONObject order = newOrder(s, c, "wallet", amount);
                order.put("goods_name", "平台币充值");
                JSONObject plan = new JSONObject();
                plan.put("third", Call.money(amount));
                plan.put("paycode", payCode);
                order.put("plan", plan);
                JSONObject data = new JSONObject();
                data.put("paycode", payCode);
                data.put("from", cashier(s, order));
                return c.ok(data);
            }
        });
        s.route("createAdvancePaymentOrder", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                if (AuthEndpoints.ownSubAccount(s, c, "uid", c.param("uid")) == null) {
                    return c.fail("请先登录小号");
                }
                BigDecimal amount = Call.dec(c.param("orderamount"));
                if (amount.signum() <= 0) {
                    return c.fail("订单金额错误");
                }
                if (c.param("cpnumber").isEmpty()) {
                    return c.fail("游戏订单号不能为空");
                }
                JSONObject order = newOrder(s, c, "spend", amount);
                order.put("uid", c.param("uid"));
                order.put("cpnumber", c.param("cpnumber"));
                order.put("goods_name", c.param("goods_name"));
                order.put("goods_desc", c.param("goods_desc"));
                JSONObject config = s.db.getJSONObject("pay_config");
                JSONObject data = new JSONObject();
                data.put("ordernumber", order.getString("ordernumber"));
                data.put("game_icon", s.db.getJSONObject("game").optString("icon"));
                data.put("money_sum", c.user.optString("money"));
                data.put("money", c.user.optString("money"));
                data.put("welfare", c.user.optString("welfare"));
                data.put("welfare_exchange", config.optString("welfare_exchange"));
                data.put("promote_monery", c.user.optString("promote_money"));
                data.put("money_pay_event_value", config.optString("money_pay_event_value"));
                data.put("app_discount", new JSONObject().put("value", config.optString("app_discount")));
                data.put("pay_list", config.getJSONArray("pay_list"));
                data.put("pay_list_extend", config.getJSONArray("pay_list_extend"));
                return c.ok(data);
            }
        });
        s.route("getPayList", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                JSONObject config = s.db.getJSONObject("pay_config");
                return c.ok(Call.pick(config, "pay_list", "pay_list_extend"));
            }
        });
        s.route("getAvailableCouponList", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                BigDecimal amount = Call.dec(c.param("orderamount"));
                JSONArray mine = AccountEndpoints.myCoupons(s, c, 1);
                JSONArray list = new JSONArray();
                JSONObject best = null;
                for (int i = 0; i < mine.length(); i++) {
                    JSONObject coupon = mine.getJSONObject(i);
                    if (Call.dec(coupon.optString("threshold")).compareTo(amount) > 0) {
                        continue;
                    }
                    JSONObject item = Call.pick(coupon, "id", "coupon_id", "amount", "name");
                    item.put("start_fee", coupon.optString("threshold"));
                    item.put("is_select", 0);
                    if (best == null || Call.dec(item.optString("amount")).compareTo(Call.dec(best.optString("amount"))) > 0) {
                        best = item;
                    }
                    list.put(item);
                }
                if (best != null) {
                    best.put("is_select", 1);
                }
                JSONObject data = new JSONObject();
                data.put("total", list.length());
                data.put("list", c.page(list));
                return c.ok(data);
            }
        });
        s.route("payOrderNew", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                JSONObject order = s.find("orders", "ordernumber", c.param("ordernumber"));
                if (order == null || order.optInt("user_id") != c.userId()) {
                    return c.fail("订单不存在");
                }
                if (order.optInt("status") == 1) {
                    return c.fail("订单已支付，请勿重复支付");
                }
                if (order.optInt("status") == 4) {
                    return c.answer(408, "订单已关闭，请重新下单", null);
                }
                Map<String, JSONObject> chosen;
                try {
                    chosen = payEntries(c.param("payList"));
                } catch (JSONException e) {
                    return c.fail("支付参数错误");
                }
                Object plan = price(s, c, order, chosen);
                if (plan instanceof String) {
                    return c.fail((String) plan);
                }
                order.put("plan", plan);
                if (Call.dec(((JSONObject) plan).getString("third")).signum() == 0) {
                    // nothing is left for a pay app: the plan is carried out at once
                    settle(s, order.getString("ordernumber"));
                    return c.ok(new JSONArray());
                }
                JSONObject entry = new JSONObject();
                entry.put("name", ((JSONObject) plan).getString("paycode"));
                entry.put("result", cashier(s, order));
                return c.ok(new JSONArray().put(entry));
            }
        });
        s.route("cashier", true, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                JSONObject order = s.find("orders", "ordernumber", c.param("ordernumber"));
                if (order == null) {
                    return c.html("收银台", "<p>订单不存在</p>");
                }
                boolean paid = order.optInt("status") == 1;
                String result = paid ? "{\"code\":1,\"msg\":\"支付成功\"}" : "{\"code\":0,\"msg\":\"订单未支付\"}";
                return c.html("支付结果", "<h3>" + (paid ? "支付成功" : "订单未支付") + "</h3>"
                        + "<p>订单号：" + order.optString("ordernumber") + "</p>"
                        + "<button onclick=\"android.payResConfirm()\">返回</button>"
                        + "<script>if(window.android){android.payRes('" + result + "');}</script>");
            }
        });
        s.route("getSpendOrder", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                JSONArray rows = Call.reversed(s.filter("orders", "user_id", c.userId()));
                String uid = c.param("user_play");
                JSONArray list = new JSONArray();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    if ("spend".equals(row.optString("kind")) && (uid.isEmpty() || uid.equals(row.optString("uid")))) {
                        list.put(Call.pick(row, "ordernumber", "createtime", "goods_name", "status", "orderamount"));
                    }
                }
                return c.ok(c.page(list));
            }
        });
        s.route("getSpendOrderDetail", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                JSONObject order = s.find("orders", "ordernumber", c.param("ordernumber"));
                if (order == null || order.optInt("user_id") != c.userId()) {
                    return c.fail("订单不存在");
                }
                return c.ok(Call.pick(order, "status", "payamount", "orderamount", "ordernumber", "createtime",
                        "goods_name", "order_pay_logs"));
            }
        });
        s.route("operateOrder", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                JSONObject order = s.find("orders", "ordernumber", c.param("ordernumber"));
                if (order == null || order.optInt("user_id") != c.userId()) {
                    return c.fail("订单不存在");
                }
                int status = order.optInt("status");
                if (status != 0 && status != 2) {
                    return c.fail(status == 1 ? "订单已支付，无法取消" : "订单已关闭");
                }
                order.put("status", 4);
                return c.ok(new JSONObject().put("status", 1));
            }
        });
    }

    static JSONObject newOrder(PlatformServer s, Call c, String kind, BigDecimal amount) throws JSONException {
        int id = s.nextId();
        JSONObject order = new JSONObject();
        order.put("ordernumber", (kind.equals("spend") ? "YC" : "CZ") + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id);
        order.put("kind", kind);
        order.put("user_id", c.userId());
        order.put("orderamount", Call.money(amount));
        order.put("payamount", "0.00");
        order.put("status", 0);
        order.put("createtime", Call.date(Call.now()));
        order.put("paytime", 0);
        order.put("order_pay_logs", new JSONArray());
        s.table("orders").put(order);
        return order;
    }

    /** The payList form value: a JSON array of {code, amount, id} (or an object keyed by code). */
    static Map<String, JSONObject> payEntries(String payList) throws JSONException {
        Map<String, JSONObject> entries = new HashMap<String, JSONObject>();
        if (payList.startsWith("{")) {
            JSONObject object = new JSONObject(payList);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject entry = object.optJSONObject(key);
                entries.put(key.toLowerCase(), entry != null ? entry : new JSONObject().put("amount", object.optString(key)));
            }
        } else if (!payList.isEmpty()) {
            JSONArray array = new JSONArray(payList);
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.getJSONObject(i);
                String code = entry.optString("code", entry.optString("pay_code", entry.optString("paycode")));
                entries.put(code.toLowerCase(), entry);
            }
        }
        return entries;
    }

    /**
     * Prices a game order the way the settlement screen does: coupon, then transferred platform
     * currency, discount on the rest, welfare coins, balance, exclusive activity; what is left goes
     * to the third-party method. Returns the plan, or a message when a choice cannot be used.
     */
    static Object price(PlatformServer s, Call c, JSONObject order, Map<String, JSONObject> chosen) throws JSONException {
        JSONObject config = s.db.getJSONObject("pay_config");
        BigDecimal amount = Call.dec(order.optString("orderamount"));
        JSONObject plan = new JSONObject();
        BigDecimal rest = amount;
        if (chosen.containsKey(COUPON) && enabled(config, COUPON)) {
            JSONObject entry = chosen.get(COUPON);
            JSONObject owned = s.find("user_coupons", "id", entry.optString("id"));
            JSONArray usable = AccountEndpoints.myCoupons(s, c, 1);
            JSONObject coupon = null;
            for (int i = 0; owned != null && i < usable.length(); i++) {
                if (usable.getJSONObject(i).optInt("id") == owned.optInt("id")) {
                    coupon = usable.getJSONObject(i);
                }
            }
            if (coupon == null || Call.dec(coupon.optString("threshold")).compareTo(amount) > 0) {
                return "优惠券不可用";
            }
            BigDecimal off = Call.dec(coupon.optString("amount")).min(rest);
            plan.put("coupon_id", coupon.optInt("id"));
            plan.put(COUPON, Call.money(off));
            rest = rest.subtract(off);
        }
        if (chosen.containsKey(PROMOTE)) {
            BigDecimal off = rest.min(Call.dec(c.user.optString("promote_money"))).max(BigDecimal.ZERO);
            plan.put(PROMOTE, Call.money(off));
            rest = rest.subtract(Call.dec(Call.money(off)));
        }
        BigDecimal scale = Call.dec(config.optString("app_discount"));
        if (chosen.containsKey(DISCOUNT) && enabled(config, DISCOUNT) && scale.signum() > 0 && scale.compareTo(BigDecimal.TEN) < 0) {
            BigDecimal off = rest.subtract(rest.multiply(scale).multiply(new BigDecimal("0.1")));
            plan.put(DISCOUNT, Call.money(off));
            rest = rest.subtract(Call.dec(Call.money(off)));
        }
        if (chosen.containsKey(WELFARE) && enabled(config, WELFARE)) {
            BigDecimal exchange = Call.dec(config.optString("welfare_exchange"));
            BigDecimal want = Call.dec(chosen.get(WELFARE).optString("amount"));
            BigDecimal have = Call.dec(c.user.optString("welfare")).divide(exchange, 2, RoundingMode.DOWN);
            if (want.compareTo(have) > 0) {
                return "福利币余额不足";
            }
            BigDecimal use = want.min(rest).max(BigDecimal.ZERO);
            plan.put(WELFARE, Call.money(use));
            plan.put("welfare_coins", use.multiply(exchange).stripTrailingZeros().toPlainString());
            rest = rest.subtract(Call.dec(Call.money(use)));
        }
        if (chosen.containsKey(BALANCE) && enabled(config, BALANCE)) {
            BigDecimal want = Call.dec(chosen.get(BALANCE).optString("amount"));
            if (want.compareTo(Call.dec(c.user.optString("money"))) > 0) {
                return "平台币余额不足";
            }
            BigDecimal use = want.min(rest).max(BigDecimal.ZERO);
            plan.put(BALANCE, Call.money(use));
            rest = rest.subtract(Call.dec(Call.money(use)));
        }
        BigDecimal eventValue = Call.dec(config.optString("money_pay_event_value"));
        if (chosen.containsKey(ACTIVITY) && enabled(config, ACTIVITY) && rest.signum() > 0 && eventValue.signum() > 0) {
            rest = rest.divide(eventValue, 6, RoundingMode.DOWN);
        }
        plan.put("third", rest.max(BigDecimal.ZERO).setScale(2, RoundingMode.UP).toPlainString());
        plan.put("paycode", chosen.containsKey(WECHAT) ? WECHAT : ALIPAY);
        return plan;
    }

    static boolean enabled(JSONObject config, String code) throws JSONException {
        JSONArray switches = config.getJSONArray("pay_list_extend");
        for (int i = 0; i < switches.length(); i++) {
            JSONObject row = switches.getJSONObject(i);
            if (code.equalsIgnoreCase(row.optString("pay_code"))) {
                return row.optInt("pay_status") == 1;
            }
        }
        return false;
    }

    /** The cashier snippet: the amount to pay and a form that asks the server for the result. */
    static String cashier(PlatformServer s, JSONObject order) throws JSONException {
        JSONObject plan = order.getJSONObject("plan");
        String method = WECHAT.equalsIgnoreCase(plan.optString("paycode")) ? "微信支付" : "支付宝";
        return "<head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head>"
                + "<body style=\"font-family:sans-serif;padding:12px\"><h3>收银台（测试）</h3>"
                + "<p>订单号：" + order.optString("ordernumber") + "</p><p>支付方式：" + method + "</p>"
                + "<p>应付金额：¥" + plan.optString("third") + "</p>"
                + "<form action=\"" + s.getAddress() + "/cashier\" method=\"get\">"
                + "<input type=\"hidden\" name=\"ordernumber\" value=\"" + order.optString("ordernumber") + "\">"
                + "<input type=\"submit\" value=\"查询支付结果\"></form></body>";
    }

    /** Billing reports the order paid (PlatformServer.markPaid): the plan is carried out. */
    static void settle(PlatformServer s, String orderNumber) throws JSONException {
        JSONObject order = s.find("orders", "ordernumber", orderNumber);
        if (order == null) {
            throw new IllegalArgumentException("no order " + orderNumber);
        }
        if (order.optInt("status") == 1) {
            return;
        }
        JSONObject user = s.find("users", "id", order.optInt("user_id"));
        JSONObject plan = order.optJSONObject("plan");
        if (plan == null) {
            plan = new JSONObject().put("third", order.optString("orderamount")).put("paycode", ALIPAY);
        }
        JSONArray logs = new JSONArray();
        int userId = user.optInt("id");
        if ("wallet".equals(order.optString("kind"))) {
            BigDecimal amount = Call.dec(order.optString("orderamount"));
            user.put("money", Call.money(Call.dec(user.optString("money")).add(amount)));
            AccountEndpoints.addRecord(s, "money_logs", userId, "平台币充值", amount, false);
        } else {
            BigDecimal balance = Call.dec(plan.optString(BALANCE, "0"));
            BigDecimal coins = Call.dec(plan.optString("welfare_coins", "0"));
            BigDecimal promote = Call.dec(plan.optString(PROMOTE, "0"));
            if (balance.signum() > 0) {
                user.put("money", Call.money(Call.dec(user.optString("money")).subtract(balance).max(BigDecimal.ZERO)));
                AccountEndpoints.addRecord(s, "money_logs", userId, "游戏充值：" + order.optString("goods_name"), balance.negate(), false);
                logs.put(payLog("平台币", balance));
            }
            if (coins.signum() > 0) {
                user.put("welfare", Call.dec(user.optString("welfare")).subtract(coins).max(BigDecimal.ZERO).stripTrailingZeros().toPlainString());
                AccountEndpoints.addRecord(s, "welfare_logs", userId, "游戏充值抵扣", coins.negate(), true);
                logs.put(payLog("福利币", Call.dec(plan.optString(WELFARE))));
            }
            if (promote.signum() > 0) {
                user.put("promote_money", Call.money(Call.dec(user.optString("promote_money")).subtract(promote).max(BigDecimal.ZERO)));
                logs.put(payLog("转移平台币", promote));
            }
            JSONObject coupon = plan.has("coupon_id") ? s.find("user_coupons", "id", plan.optInt("coupon_id")) : null;
            if (coupon != null) {
                coupon.put("used", 1);
                logs.put(payLog("优惠券", Call.dec(plan.optString(COUPON))));
            }
        }
        BigDecimal third = Call.dec(plan.optString("third"));
        if (third.signum() > 0) {
            logs.put(payLog(WECHAT.equalsIgnoreCase(plan.optString("paycode")) ? "微信支付" : "支付宝", third));
        }
        BigDecimal paid = Call.dec(order.optString("orderamount"))
                .subtract(Call.dec(plan.optString(COUPON, "0"))).subtract(Call.dec(plan.optString(DISCOUNT, "0")));
        order.put("payamount", Call.money(paid));
        order.put("order_pay_logs", logs);
        order.put("status", 1);
        order.put("paytime", Call.now());
    }

    static JSONObject payLog(String name, BigDecimal amount) throws JSONException {
        return new JSONObject().put("status", 1).put("paycodename", name).put("amount", Call.money(amount));
    }

    /** Sum of the user's paid game orders (of one secondary account when uid is set) paid in [from, to). */
    static BigDecimal paidTotal(PlatformServer s, int userId, String uid, long from, long to) throws JSONException {
        JSONArray rows = s.filter("orders", "user_id", userId);
        BigDecimal sum = BigDecimal.ZERO;
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            long paidAt = row.optLong("paytime");
            if ("spend".equals(row.optString("kind")) && row.optInt("status") == 1 && paidAt >= from && paidAt < to
                    && (uid == null || uid.equals(row.optString("uid")))) {
                sum = sum.add(Call.dec(row.optString("orderamount")));
            }
        }
        return sum;
    }
}

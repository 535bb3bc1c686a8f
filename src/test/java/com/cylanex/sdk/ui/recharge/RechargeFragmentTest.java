/*
 * Runs the game-order flow end to end against a local PlatformServer. A logged-in secondary
 * account opens RechargeFragment for an order, with the best coupon preselected, welfare coins and
 * balance applied, and a 9.5 discount. The test toggles welfare and coupons and checks the amount
 * shown after each step. Paying starts WebPayActivity with a cashier page priced the same by the
 * server, and the page's JavaScript bridge calls report the result to the game's PayDispatcher
 * callback. Other tests cover an order fully paid by balance, with no cashier, and the pricing in
 * RechargeSubjectImpl when coupons are hidden. setUp logs in over raw HTTP so that AccountManager
 * holds a token and uid before any screen opens.
 */
package com.cylanex.sdk.ui.recharge;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanex.sdk.TestSupport;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.open.api.OnRechargeResultCallbacks;
import com.cylanex.sdk.open.data.OrderBody;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.Account;
import com.cylanex.sdk.ui.data.model.OrderPayUrl;
import com.cylanex.sdk.ui.data.model.RechargeOrder;
import com.cylanex.sdk.ui.data.model.SecondaryAccountLoginResult;
import com.cylanex.sdk.ui.pay.PayDispatcher;
import com.cylanex.sdk.ui.pay.WebPayActivity;
import com.cylanex.sdk.ui.recharge.event.RechargeSubject;
import com.cylanex.sdk.ui.recharge.event.RechargeSubjectImpl;
import com.cylanex.stub.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settle a game order on RechargeFragment, pay through WebPayActivity, result to the game. */
@RunWith(RobolectricTestRunner.class)
public class RechargeFragmentTest {

    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new server, so wallet balances and orders start from the server's
        // initial state.
        server = PlatformServer.start();
        HostConstants.initUrl(server.getAddress());
        // Parsing the login reply through Account.format stores the account, so the token read on
        // the next line comes from it.
        Account.format(post("login", "username=test01&password=123456"));
        String token = AccountManager.with().getToken();
        SecondaryAccountLoginResult sub = SecondaryAccountLoginResult.format(
                post("userPlayLogin", "token=" + token + "&uid=800001")).getData();
        // No callback is passed, so completion is detected by polling until the stored uid matches
        // the one just logged in.
        AccountManager.with().saveSecondaryAccount(sub, null);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "800001".equals(AccountManager.with().getUid());
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void settlesOrderPaysThroughCashierAndReportsResultToGame() throws Exception {
        // Every result sent to the game's callback is appended in order; the tests compare entries
        // by index.
        final List<Integer> results = listenForResults();
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = game.get();
        // the best coupon (满50减5) comes preselected; welfare (500 coins at 100 a yuan) and balance (100) apply
        final RechargeFragment fragment = open(activity, "648");
        final View root = fragment.getView();
        // the watermark stays on the container after the game pauses and resumes (the root is painted black)
        game.pause().resume();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ResHelper.findViewById(root, "recharge_container").getBackground() instanceof BitmapDrawable;
            }
        });
        // The root keeps an opaque black ColorDrawable, while the watermark bitmap goes on
        // recharge_container.
        assertEquals(0xFF000000, ((ColorDrawable) root.getBackground()).getColor());
        assertEquals("648钻石", text(root, "recharge_goods"));
        assertEquals("测试游戏", text(root, "recharge_game_name"));
        assertTrue(text(root, "recharge_order_number").contains("cp-648"));
        assertEquals("100.00", text(root, "recharge_balance"));
        // 648 - 5 coupon - 32.15 discount (9.5 on 643) - 5 welfare - 100 balance
        assertEquals("500福利币抵扣5.00元", text(root, "recharge_welfare_amount"));
        // Worked: 648 − 5 = 643; 643 × 0.05 = 32.15, giving 610.85; then − 5 welfare = 605.85;
        // then − 100 balance = 505.85.
        assertEquals("￥ 505.85", text(root, "recharge_pay_amount"));

        click(root, "recharge_welfare_selector");
        // Turning welfare off adds its 5.00 back: 505.85 + 5 = 510.85.
        assertEquals("￥ 510.85", text(root, "recharge_pay_amount"));

        // cancelling the coupon list means no coupon: 648 - 32.40 - 100
        click(root, "recharge_coupon_selector");
        RechargeCouponListDialog coupons = couponDialog(fragment);
        click(coupons.getView(), "iv_close");
        assertEquals("￥ 515.60", text(root, "recharge_pay_amount"));
        click(root, "recharge_coupon_selector");
        ListView list = ResHelper.findViewById(couponDialog(fragment).getView(), "list");
        // Populating the ListView creates its item views, so getChildAt(0) is not null.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Choosing the first coupon again gives 643 − 32.15 − 100 = 510.85, the same as before it
        // was dropped.
        assertEquals("￥ 510.85", text(root, "recharge_pay_amount"));

        click(root, "recharge_now_pay");
        final org.robolectric.shadows.ShadowActivity shadow = shadowOf(activity);
        final Intent[] started = new Intent[1];
        // The pay click reaches the server before the cashier starts, so the started intent is
        // polled for.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadow.getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(WebPayActivity.class.getName(), started[0].getComponent().getClassName());
        List<OrderPayUrl> urls = started[0].getExtras().getParcelableArrayList("order_pay_params");
        String cashier = urls.get(0).getResult();
        // the server priced the same choices to the same amount
        assertTrue(cashier, cashier.contains("应付金额：¥510.85"));
        assertTrue(cashier.contains(server.getAddress() + "/cashier"));
        // The server-side order number is taken from the form's hidden field, for the later
        // payment lookups.
        String orderNumber = find(cashier, "name=\"ordernumber\" value=\"([^\"]+)\"");

        // Before the server marks the order paid, the page reports 0; afterwards the same intent
        // yields 1.
        assertEquals(0, payOnCashier(started[0], orderNumber, results));
        server.markPaid(orderNumber);
        assertEquals(1, payOnCashier(started[0], orderNumber, results));
    }

    @Test
    public void orderPaidInFullByPlatformMeansSettlesWithoutCashier() throws Exception {
        final List<Integer> results = listenForResults();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // For 98: 98 − 5 = 93; 93 × 0.05 = 4.65, giving 88.35; − 5 welfare = 83.35, all covered by
        // the 100 balance.
        RechargeFragment fragment = open(activity, "98");
        // 98 - 5 coupon - 4.65 discount - 5 welfare - 83.35 balance
        assertEquals("￥ 0.00", text(fragment.getView(), "recharge_pay_amount"));
        click(fragment.getView(), "recharge_now_pay");
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !results.isEmpty();
            }
        });
        assertEquals(Collections.singletonList(1), results);
        // No activity is started: a zero amount settles without opening the cashier.
        assertNull(shadowOf(activity).getNextStartedActivity());
        String token = "token=" + AccountManager.with().getToken();
        String wallet = post("getWalletUserInfo", token);
        // The balance left is 100 − 83.35 = 16.65, and the welfare coins are used up.
        assertTrue(wallet, wallet.contains("\"money\":\"16.65\"") && wallet.contains("\"welfare\":\"0\""));
        String orders = post("getSpendOrder", token);
        assertTrue(orders, orders.contains("\"status\":1"));
    }

    @Test
    public void transferredPlatformCurrencyCountsWhenCouponsAreHidden() throws Exception {
        // The coupon flag is 0 and the discount flag is 1; promote_monery is 20.
        RechargeOrder order = RechargeOrder.format("{\"code\":200,\"data\":{\"promote_monery\":\"20\",\"app_discount\":{\"value\":\"9.5\"},"
                + "\"pay_list_extend\":[{\"pay_code\":\"coupon\",\"pay_status\":0},{\"pay_code\":\"discount\",\"pay_status\":1}]}}").getData();
        RechargeSubject subject = RechargeSubjectImpl.create(null);
        subject.setDiscountConfiguration(order.getPayListExtend());
        subject.setDataChanged(100, order);
        // 100 - 20 transferred - 4.00 discount (9.5 on 80)
        assertEquals(76.0, subject.getOrderFinalPayAmount(), 0.001);
    }

    private static List<Integer> listenForResults() {
        final List<Integer> results = new ArrayList<>();
        PayDispatcher.with().setCallback(new OnRechargeResultCallbacks() {
            @Override
            public void onResult(int resultCode) {
                results.add(resultCode);
            }
        });
        return results;
    }

    /** Opens the settlement page for an order of this many yuan, once the best coupon is preselected. */
    private static RechargeFragment open(Activity activity, String price) {
        // The OrderBody carries a cp-prefixed order id, the goods name, a description, the price
        // and the game name, which the screen shows.
        final RechargeFragment fragment = new RechargeFragment();
        fragment.showDialog(activity.getFragmentManager(), "recharge", RechargeFragment.toBundle(
                new OrderBody("cp-" + price, price + "钻石", "钻石礼包", new BigDecimal(price), "测试游戏")));
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Readiness means the view exists and the coupon label shows a coupon rather than
                // a placeholder, which happens once the coupon list has loaded.
                return fragment.getView() != null && text(fragment.getView(), "recharge_coupon_amount").startsWith("满");
            }
        });
        return fragment;
    }

    /** Opens the cashier, lets the page (fetched from the stand-in) report through the JS bridge. */
    private int payOnCashier(Intent intent, String orderNumber, final List<Integer> results) throws Exception {
        // Results before this call are skipped, so only the entry this payment adds is returned.
        final int before = results.size();
        WebPayActivity pay = Robolectric.buildActivity(WebPayActivity.class, intent).setup().get();
        WebView webView = ResHelper.findViewById(pay.getWindow().getDecorView(), "web_pay_content");
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains(orderNumber));
        // The page is fetched directly to read the payRes argument the server wrote for this
        // order's current status.
        String page = get(server.getAddress() + "/cashier?ordernumber=" + orderNumber);
        Object bridge = shadowOf(webView).getJavascriptInterface("android");
        // The bridge registered under the name "android" is called as the page script would,
        // payRes then payResConfirm, which should report and finish.
        invoke(bridge, "payRes", find(page, "android.payRes\\('([^']*)'\\)"));
        invoke(bridge, "payResConfirm");
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.size() > before;
            }
        });
        assertTrue(pay.isFinishing());
        return results.get(before);
    }

    /**
     * Finds a public method on the bridge taking that many String arguments and calls it with
     * them.
     */
    private static void invoke(Object target, String name, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method method = target.getClass().getMethod(name, types);
        method.setAccessible(true);
        method.invoke(target, (Object[]) args);
    }

    private static RechargeCouponListDialog couponDialog(Fragment host) {
        // The coupon dialog is a child fragment, so the child manager's pending adds are flushed
        // before the lookup by simple class name.
        host.getChildFragmentManager().executePendingTransactions();
        return (RechargeCouponListDialog) host.getChildFragmentManager()
                .findFragmentByTag(RechargeCouponListDialog.class.getSimpleName());
    }

    private static String text(View root, String id) {
        return ((TextView) ResHelper.findViewById(root, id)).getText().toString();
    }

    /**
     * Runs queued main-looper work after the click, so UI updates are visible to the next
     * assertion.
     */
    private static void click(View root, String id) {
        ResHelper.findViewById(root, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails the test with the pattern as message if nothing matches; otherwise returns the first
     * capture group.
     */
    private static String find(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        assertTrue(regex, matcher.find());
        return matcher.group(1);
    }

    /**
     * Sends a raw form POST to the server, bypassing ClientRequest, and returns the body as text.
     */
    private String post(String endpoint, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getAddress() + "/" + endpoint).openConnection();
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        return read(connection.getInputStream());
    }

    private static String get(String url) throws Exception {
        return read(new URL(url).openConnection().getInputStream());
    }

    private static String read(InputStream in) {
        // The \A delimiter makes the first token the whole stream, and an empty body yields "".
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }
}

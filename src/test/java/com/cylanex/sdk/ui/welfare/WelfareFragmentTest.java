/*
 * Robolectric tests that drive the welfare centre inside a MenuFragment dialog against a local
 * PlatformServer. setUp starts the server and points HostConstants at it, logs in and switches to
 * secondary account 800002 over plain HTTP, then shows the menu and waits for its WelfareFragment.
 * Each test reads rows straight from list adapters, clicks views found by resource name, and
 * checks toasts, started intents, clipboard text or the server's JSON fetched through post().
 * Loading and fragment commits happen after the triggering call returns, so every helper polls
 * with TestSupport.waitFor instead of asserting at once.
 */
package com.cylanex.sdk.ui.welfare;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanex.sdk.TestSupport;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.core.widget.wheelview.OptionWheelView;
import com.cylanex.sdk.core.widget.wheelview.WheelView;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.Account;
import com.cylanex.sdk.ui.data.model.SecondaryAccount;
import com.cylanex.sdk.ui.data.model.SecondaryAccountLoginResult;
import com.cylanex.sdk.ui.menu.MenuFragment;
import com.cylanex.stub.Call;
import com.cylanex.stub.PlatformServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The welfare centre, opened from the menu's welfare tab, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WelfareFragmentTest {

    /**
     * Started anew in each setUp and stopped in tearDown; tests override its routes and post()
     * reads its address.
     */
    private PlatformServer server;
    private Activity activity;
    private MenuFragment menu;
    /**
     * Set by the poll in setUp to the menu's WelfareFragment child; the two-argument list() helper
     * searches its child fragments.
     */
    private WelfareFragment welfare;

    @Before
    public void setUp() throws Exception {
        // The server has to be running first, because its address is only known after start and is
        // passed on at once.
        server = PlatformServer.start();
        HostConstants.initUrl(server.getAddress());
        // The following request reads the login token back from AccountManager, so this parsed
        // login has to come before it.
        Account.format(post("login", "username=test01&password=123456"));
        SecondaryAccountLoginResult sub = SecondaryAccountLoginResult.format(
                post("userPlayLogin", "token=" + AccountManager.with().getToken() + "&uid=800002")).getData();
        AccountManager.with().saveSecondaryAccount(sub, null);
        // Polls until AccountManager reports uid 800002, so the menu created below loads data for
        // the secondary account and not the main one.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "800002".equals(AccountManager.with().getUid());
            }
        });
        // A bare Activity taken through its lifecycle; it only hosts the menu dialog and records
        // the intents that pages start.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        menu = new MenuFragment();
        menu.showDialog(activity.getFragmentManager(), "menu");
        // The welfare page is a child fragment that is committed after showDialog returns, so it
        // is polled until both the fragment and its view exist.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                welfare = child(menu, WelfareFragment.class);
                return welfare != null && welfare.getView() != null;
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tabsListWhatServerHoldsAndTradeOpensCompanionApp() throws Exception {
        // Waits until the coupon list holds exactly four rows; row 3 is expected to show the
        // claimed label and gift row 3 the copy label.
        final ListView coupons = list(DiscountListFragment.class, "refresh_list_view", 4);
        assertEquals("满100减10", text(row(coupons, 0), "xt_tv_discount_name"));
        assertEquals("已领取", text(row(coupons, 3), "xt_tv_draw"));
        ListView gifts = list(GameGiftListFragment.class, "refresh_list_view", 4);
        assertEquals("[充值] 充值豪华礼包", text(row(gifts, 0), "xt_tv_gift_name"));
        assertEquals("复制", text(row(gifts, 3), "xt_gift_receive"));
        ListView activities = list(ActivityListFragment.class, "refresh_list_view", 2);
        assertEquals("申请", text(row(activities, 0), "txtApplyType"));
        assertFalse(view(row(activities, 1), "txtApplyType").isEnabled());
        ListView trades = list(TradeListFragment.class, "trade_list_view", 2);
        assertEquals("稀有坐骑账号", text(row(trades, 0), "xt_tv_synopsis"));
        // badges: one claimable coupon, three open gifts
        assertEquals("1", text(welfare.getView(), "xt_tv_discount_count"));
        assertEquals("3", text(welfare.getView(), "xt_tv_gift_count"));

        // the bottom button opens the companion app when it is installed, else its page
        click(welfare.getView(), "xt_layout_transaction");
        // With checkActivities(true), Robolectric throws on startActivity when no installed
        // activity resolves the intent. The page therefore has to choose a target that actually
        // exists.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Registers a browser activity for http VIEW intents, so the web-page fallback resolves
        // while the companion package is not installed.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("http");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
        Fragment tradePage = child(welfare, TradeListFragment.class);
        click(tradePage.getView(), "trade_bottom_button");
        confirm(tradePage);
        // Without the companion app, the confirmed click starts a VIEW intent whose URL ends in
        // page=commoditydetails.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertTrue(started.getDataString().endsWith("page=commoditydetails"));

        // Once the companion package is present, the same button launches that app with
        // tabPosition "2" in place of the web page.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.youcsy.gameapp", "com.youcsy.gameapp.ui.activity.MainActivity"));
        // Advances the main looper clock by one second and runs anything due within it before the
        // button is clicked again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(tradePage.getView(), "trade_bottom_button");
        confirm(tradePage);
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.youcsy.gameapp", started.getComponent().getPackageName());
        assertEquals("2", started.getStringExtra("tabPosition"));

        // a listed trade opens its own page
        trades.performItemClick(row(trades, 0), 0, 0);
        confirm(tradePage);
        started = shadowOf(activity).getNextStartedActivity();
        assertTrue(started.getDataString(), started.getDataString().endsWith("order_id=2&ordernumber=JY202406020001"));
    }

    @Test
    public void claimsCouponAndGiftsAndServerRefusesSecondClaim() throws Exception {
        final ListView coupons = list(DiscountListFragment.class, "refresh_list_view", 4);
        // Clicks the claim button on a row view built from the adapter, so the click reaches the
        // listener the adapter bound to that row.
        view(row(coupons, 0), "xt_tv_draw").performClick();
        waitToast("领取优惠券成功!");
        // Calling row() again rebuilds the view from current adapter data, so the label shows
        // whether the claim updated the row's item.
        assertEquals("已领取", text(row(coupons, 0), "xt_tv_draw"));
        // Reads the server's coupon list directly to confirm the claim was stored: is_receive is 1
        // and stock is 99.
        JSONObject coupon = data("getDiscountList").getJSONObject(0);
        assertEquals(1, coupon.getInt("is_receive"));
        assertEquals(99, coupon.getInt("stock"));

        click(welfare.getView(), "xt_layout_gift");
        final ListView gifts = list(GameGiftListFragment.class, "refresh_list_view", 4);
        Fragment giftPage = child(welfare, GameGiftListFragment.class);
        // 每周礼包 is claimed elsewhere meanwhile: claiming it on its detail page is refused
        post("receiveGift", "token=" + AccountManager.with().getToken() + "&gift_id=3");
        // Opens gift row 2 (每周礼包), whose detail page appears in the secondary container while that
        // container is visible.
        gifts.performItemClick(row(gifts, 2), 2, 2);
        GameGiftDetailFragment detail = waitChild(welfare, GameGiftDetailFragment.class);
        assertEquals(View.VISIBLE, view(welfare.getView(), "welfare_secondary_container").getVisibility());
        assertEquals("每周礼包", text(detail.getView(), "xt_gift_name"));
        click(detail.getView(), "xt_gift_receive");
        waitToast("您已领取过该礼包");
        ((ViewGroup) view(detail.getView(), "gift_detail_toolbar")).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, view(welfare.getView(), "welfare_container").getVisibility());
        assertEquals(View.GONE, view(welfare.getView(), "welfare_secondary_container").getVisibility());

        // 新手礼包 claimed on the list: the key is shown and copied, the row turns to copy
        String left = text(row(gifts, 1), "xt_gift_last");
        view(row(gifts, 1), "xt_gift_receive").performClick();
        GiftReceiveAlertDialog alert = waitChild(giftPage, GiftReceiveAlertDialog.class);
        // Asks the server for the key it issued for gift 2; the dialog must show that key and the
        // copy button must put it on the clipboard.
        String key = giftKey(2);
        assertTrue(key.startsWith("XSLB-"));
        assertTrue(text(alert.getView(), "xt_gift_code").contains(key));
        click(alert.getView(), "xt_gift_receive");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(key, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制", text(row(gifts, 1), "xt_gift_receive"));
        assertFalse(left.equals(text(row(gifts, 1), "xt_gift_last")));
    }

    @Test
    public void appliesForRebateWithChosenAccountAndDateThenShowsInRecords() throws Exception {
        // Switches to the activity tab; its first row's apply button opens the rebate form.
        click(welfare.getView(), "xt_layout_active");
        ListView activities = list(ActivityListFragment.class, "refresh_list_view", 2);
        view(row(activities, 0), "txtApplyType").performClick();
        final RebateApplyFragment apply = waitChild(welfare, RebateApplyFragment.class);
        // The form fills in the default account 小号二 after loading, so the test waits for it before
        // switching accounts.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "小号二".equals(text(apply.getView(), "txtTrumpet"));
            }
        });
        View form = apply.getView();
        // 小号一 recharged 30.00 on 2024-06-02
        pickAccount(apply, "800001");
        assertEquals("小号一", text(form, "txtTrumpet"));
        click(form, "txtRechargeTime");
        View time = waitChild(apply, com.cylanex.sdk.ui.common.TimeSelectorDialog.class).getView();
        WheelView year = ResHelper.findViewById(time, "wheel_year");
        // The year wheel is set by looking up 2024 in its adapter. The month and day wheels are
        // zero-based, so item 5 is June and item 1 is day 2, giving 2024-06-02.
        year.setCurrentItem(year.getAdapter().indexOf(2024));
        ((WheelView) ResHelper.findViewById(time, "wheel_month")).setCurrentItem(5);
        ((WheelView) ResHelper.findViewById(time, "wheel_day")).setCurrentItem(1);
        click(time, "selector_confirm");
        assertEquals("2024-06-02", text(form, "txtRechargeTime"));
        // The recharge amount is fetched after the date is chosen, so the field is polled until it
        // reads 30.00.
        waitText(form, "txtRechargeMoney", "30.00");
        ((EditText) view(form, "editGameZone")).setText("一区");
        ((EditText) view(form, "editRoleName")).setText("勇者");
        ((EditText) view(form, "editRoleId")).setText("R100");
        // the lookup for another account fails: 小号一's figure is not left to submit
        server.route("getRechargeMoney", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                return c.fail("查询失败");
            }
        });
        pickAccount(apply, "800002");
        waitToast("查询失败");
        assertEquals("", text(form, "txtRechargeMoney"));
        click(form, "btnNowApply");
        waitToast("充值金额不能为0");
        // Restores a lookup that answers 30.00; picking 800001 again refills the amount so the
        // application can go through.
        server.route("getRechargeMoney", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                return c.ok(new JSONObject().put("money", "30.00"));
            }
        });
        pickAccount(apply, "800001");
        waitText(form, "txtRechargeMoney", "30.00");
        click(form, "btnNowApply");
        // After the application is accepted, the form closes and the main welfare container is
        // visible again.
        waitToast("申请已提交，请等待审核");
        assertEquals(View.VISIBLE, view(welfare.getView(), "welfare_container").getVisibility());

        // the account centre's rebate records list the new application first
        Fragment account = child(menu, com.cylanex.sdk.ui.account.AccountFragment.class);
        click(account.getView(), "xt_rl_act_record_over");
        // Three rebate records are expected, the newest first with status 审核中 and an order number
        // starting with BT.
        ListView records = list(account, com.cylanex.sdk.ui.order.RebateOrderListFragment.class, "rebate_order_list_view", 3);
        assertEquals("审核中", text(row(records, 0), "txtApplyStatus"));
        assertTrue(text(row(records, 0), "txtOrderNo").startsWith("订单编号：BT"));
    }

    @Test
    public void tabsShowTheirEmptyStateWhenServerSendsNoData() throws Exception {
        // Each listed endpoint answers success with null data; getActivityList keeps its normal
        // answer.
        for (String endpoint : new String[]{"getDiscountList", "getGiftList", "getTradeList"}) {
            server.route(endpoint, false, new PlatformServer.Endpoint() {
                @Override
                public Object handle(Call c) throws Exception {
                    return c.ok(null);
                }
            });
        }
        // A new menu is needed because the one from setUp loaded its tabs before these routes were
        // replaced.
        MenuFragment again = new MenuFragment();
        again.showDialog(activity.getFragmentManager(), "again");
        // A one-element array lets the anonymous Callable store the fragment it finds for use
        // after the wait.
        final WelfareFragment[] page = new WelfareFragment[1];
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                page[0] = child(again, WelfareFragment.class);
                return page[0] != null && page[0].getView() != null;
            }
        });
        // Each of the three tabs must end up showing its empty-state container once it receives no
        // data.
        for (Class<? extends Fragment> tab : Arrays.asList(DiscountListFragment.class, GameGiftListFragment.class, TradeListFragment.class)) {
            final Fragment list = waitChild(page[0], tab);
            TestSupport.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return view(list.getView(), "state_view_container").getVisibility() == View.VISIBLE;
                }
            });
        }
    }

    /**
     * Opens the account selector and moves the wheel to each item whose uid matches, so the last
     * match wins. If no uid matches, the wheel keeps its current item and confirm picks that one.
     */
    private void pickAccount(Fragment apply, String uid) {
        click(apply.getView(), "txtTrumpet");
        SecondaryAccountSelectorDialog accounts = waitChild(apply, SecondaryAccountSelectorDialog.class);
        OptionWheelView wheel = ResHelper.findViewById(accounts.getView(), "account_wheel_view");
        for (int i = 0; i < wheel.firstAdapter().getItemsCount(); i++) {
            if (uid.equals(((SecondaryAccount) wheel.firstAdapter().getItem(i)).getUid())) {
                wheel.getFirstWheelView().setCurrentItem(i);
            }
        }
        click(accounts.getView(), "selector_confirm");
    }

    /**
     * Shortcut for lists whose tab fragment is a direct child of the welfare page.
     */
    private ListView list(Class<? extends Fragment> page, String id, int count) {
        return list(welfare, page, id, count);
    }

    /**
     * Waits for the tab fragment's view, finds the list once, then polls until its adapter holds
     * exactly count rows. A list that settles on a different count never satisfies the poll.
     */
    private static ListView list(Fragment host, Class<? extends Fragment> page, String id, final int count) {
        final Fragment fragment = waitChild(host, page);
        final ListView list = ResHelper.findViewById(fragment.getView(), id);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == count;
            }
        });
        return list;
    }

    /**
     * Builds a fresh row view from the adapter with no recycled view, so it shows the adapter's
     * data at call time and not necessarily what is on screen.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Returns the first direct child fragment of the given type, or null; fragments nested deeper
     * are not searched.
     */
    private static <T extends Fragment> T child(Fragment host, Class<T> type) {
        for (Fragment fragment : host.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * Polls until the child exists and has a view, then looks it up again because a Callable
     * cannot hand back a typed result.
     */
    private static <T extends Fragment> T waitChild(final Fragment host, final Class<T> type) {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                T found = child(host, type);
                return found != null && found.getView() != null;
            }
        });
        return child(host, type);
    }

    /** Confirms the "前往APP" alert the page shows. */
    private static void confirm(Fragment page) {
        // Waits for the page's alert and presses confirm, then runs the same always-true wait as
        // click().
        com.cylanex.sdk.ui.common.MsgAlertDialog alert = waitChild(page, com.cylanex.sdk.ui.common.MsgAlertDialog.class);
        click(alert.getView(), "msg_alert_confirm");
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
    }

    /**
     * Only the latest toast is compared, so a matching toast that is followed by another before a
     * poll is never seen.
     */
    private static void waitToast(final String text) {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static void waitText(final View root, final String id, final String text) {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(root, id));
            }
        });
    }

    /**
     * Searches recharge_gift and then free_gift for the id, asserts that gift_status is 1, and
     * fails with an AssertionError if neither array holds the gift.
     */
    private String giftKey(int giftId) throws Exception {
        JSONObject data = new JSONObject(post("getGiftList", "token=" + AccountManager.with().getToken())).getJSONObject("data");
        for (String kind : new String[]{"recharge_gift", "free_gift"}) {
            JSONArray list = data.getJSONArray(kind);
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i).getInt("id") == giftId) {
                    assertEquals(1, list.getJSONObject(i).getInt("gift_status"));
                    return list.getJSONObject(i).getString("key");
                }
            }
        }
        throw new AssertionError("no gift " + giftId);
    }

    /**
     * Returns the endpoint's data field as an array and throws JSONException when data is not an
     * array.
     */
    private JSONArray data(String endpoint) throws Exception {
        return new JSONObject(post(endpoint, "token=" + AccountManager.with().getToken())).getJSONArray("data");
    }

    /**
     * Uses the id as the assertion message, so a missing view names the resource it was looking
     * for.
     */
    private static View view(View root, String id) {
        View view = ResHelper.findViewById(root, id);
        assertNotNull(id, view);
        return view;
    }

    /**
     * Throws ClassCastException when the view found is not a TextView.
     */
    private static String text(View root, String id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    /**
     * Clicks, then calls TestSupport.waitFor with a condition that is already true.
     */
    private static void click(View root, String id) {
        view(root, id).performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
    }

    /**
     * setDoOutput makes HttpURLConnection send a POST, and the form is written as UTF-8 bytes
     * exactly as given. The \A delimiter makes Scanner return the whole body as one token, and an
     * empty body gives "".
     */
    private String post(String endpoint, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getAddress() + "/" + endpoint).openConnection();
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }
}

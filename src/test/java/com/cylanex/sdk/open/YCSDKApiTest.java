/*
 * Drives the SDK's public entry points end to end through the example GameActivity. The activity
 * is pointed at a PlatformServer started for each test and records SDK callbacks as strings in its
 * events list. Each test acts the way a player would, tapping views inside dialog fragments found
 * by tag in the game's fragment manager. It then polls through TestSupport.waitFor until an event,
 * a visible fragment or a text appears. Shakes are made by pushing accelerometer readings to the
 * sensor listeners that registration hooked up.
 */
package com.cylanex.sdk.open;

import android.Manifest;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.cylanex.example.GameActivity;
import com.cylanex.sdk.TestSupport;
import com.cylanex.sdk.core.util.PreferencesHelper;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.open.api.OnAuthorizeCallbacks;
import com.cylanex.sdk.open.api.OnInitCallbacks;
import com.cylanex.sdk.open.data.OrderBody;
import com.cylanex.sdk.ui.account.AccountFragment;
import com.cylanex.sdk.ui.common.FloatView;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.stub.Call;
import com.cylanex.stub.PlatformServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The public API as the example game drives it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class YCSDKApiTest {
    /**
     * Started fresh in setUp and stopped in tearDown; its address reaches the game through an
     * intent extra, and tests replace single endpoints on it with route.
     */
    private PlatformServer server;
    /**
     * Built and resumed before each test; its events list is what waitEvent, waitCount and
     * lastEvent scan.
     */
    private GameActivity game;
    /**
     * Shadow accelerometer added to the shadow SensorManager in setUp and used as the source of
     * every shake this class sends.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        // The device has an accelerometer, so registering hooks shake-to-toggle to it.
        shadowOf(sensors()).addSensor(accelerometer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra(GameActivity.EXTRA_SERVER, server.getAddress());
        // setup() takes the activity through create, start and resume; registration happens inside
        // the game, since the test itself only waits for the onInitSuccess event it logs.
        game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        // The SDK keeps the signed-in account in a process-wide singleton.
        AccountManager.with().clearAccount();
        // Both the main and the secondary account are cleared so no sign-in from an earlier test
        // carries into this one.
        AccountManager.with().clearSecondaryAccount();
        // Every test starts only after the game has logged onInitSuccess.
        waitEvent("onInitSuccess");
    }

    @After
    public void tearDown() {
        // Stopped after every test, pass or fail, so the next setUp can start a server of its own.
        server.stop();
    }

    @Test
    public void registerFailsForNullOptionAndPromptReportsChoices() {
        final List<String> results = new CopyOnWriteArrayList<>();
        // An option file name that yields no option reports onInitFailure during the call itself,
        // so the message is read straight from the list without waiting.
        YCSDKApi.with().register(game, "missing.json", new OnInitCallbacks() {
            @Override
            public void onInitSuccess() {
                results.add("success");
            }

            @Override
            public void onInitFailure(String msg) {
                results.add(msg);
            }
        });
        assertEquals("请检查SDK初始化参数option == null", results.get(0));

        // The login the game starts asks first; declining reaches the game's login callbacks.
        click("PermissionsPromptDialog", "xt_permissions_prompt_cancel");
        waitEvent("onDeclinePrivacyAgreement");

        OnAuthorizeCallbacks callbacks = new OnAuthorizeCallbacks() {
            @Override
            public void onGranted() {
                results.add("granted");
            }

            @Override
            public void onDenied() {
                results.add("denied");
            }
        };
        // Each call shows the prompt again until it is confirmed: cancel answers onDenied and
        // confirm answers onGranted.
        YCSDKApi.with().showPrivacyAgreementDialog(game, callbacks);
        click("PermissionsPromptDialog", "xt_permissions_prompt_cancel");
        YCSDKApi.with().showPrivacyAgreementDialog(game, callbacks);
        click("PermissionsPromptDialog", "xt_permissions_prompt_confirm");
        // Granted and confirmed for this version: no prompt any more.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With the prompt confirmed and CAMERA granted, this call answers onGranted directly and
        // no PermissionsPromptDialog is shown, which the last assertion checks.
        YCSDKApi.with().showPrivacyAgreementDialog(game, callbacks);
        // The order shows each callback ran before the next step: the register failure, denied
        // from cancel, granted from confirm, granted from the direct call.
        assertEquals("[请检查SDK初始化参数option == null, denied, granted, granted]", results.toString());
        assertFalse(visible("PermissionsPromptDialog"));
    }

    @Test
    public void loginAutoLoginLogoutAndExit() {
        // signIn answers the privacy prompt first if the game's login shows it.
        signIn("test01");
        pickSecondaryAccount();
        waitEvent("onLoginSuccess");
        // After sign-in come the real-name and role-upload callbacks; lastEvent reads the
        // real-name one below to find the name it carries.
        waitEvent("onRealNameAuth");
        waitEvent("onRoleUploaded");
        // A game notice dialog opens after login, and its title is read from the dialog's own
        // view.
        waitVisible("GameNoticeDialog");
        assertEquals("停服维护公告", text("GameNoticeDialog", "xt_tv_title"));
        assertTrue(YCSDKApi.with().isShowingFloatWindow());
        assertTrue(lastEvent("onRealNameAuth").contains("张三"));

        // The game's order opens the settlement page for it.
        YCSDKApi.with().recharge(new OrderBody("cp-648", "648钻石", "钻石礼包", new BigDecimal("648"), "测试游戏"), null);
        // The coupon line is filled only once the page's own request answers, so it is polled
        // until it starts with the expected prefix.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String coupon = text("RechargeFragment", "recharge_coupon_amount");
                return coupon != null && coupon.startsWith("满");
            }
        });
        // The order number shown on the page carries the game's order id passed in OrderBody.
        assertTrue(text("RechargeFragment", "recharge_order_number").contains("cp-648"));
        dismiss("RechargeFragment");

        // Auto login (its switch is on in the account centre) signs in again after its delay.
        PreferencesHelper.getDefault().put(AccountManager.with().getId() + "_auto_login", true);
        YCSDKApi.with().autoLogin();
        waitVisible("AutoLoginDialog");
        // Advances the main looper's clock by three seconds so the dialog's delayed sign-in runs
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        pickSecondaryAccount();
        // waitCount counts every onLoginSuccess so far, so 2 means one from the first sign-in and
        // one from auto login.
        waitCount("onLoginSuccess", 2);

        YCSDKApi.with().logout();
        waitEvent("onLogout");
        // Logout leaves the token as an empty string, not null.
        assertEquals("", AccountManager.with().getToken());
        assertFalse(YCSDKApi.with().isShowingFloatWindow());
        // Signed out, a shake leaves the float window hidden.
        shake();
        assertFalse(YCSDKApi.with().isShowingFloatWindow());
        // Without a valid token the menu asks for a sign-in instead.
        assertFalse(visible("AuthSwitchDialog"));
        YCSDKApi.with().showMenu(true);
        waitVisible("AuthSwitchDialog");
        assertFalse(visible("cylanex_menu_content"));

        // Back in the game opens an exit confirmation; confirming it reports onExitGameConfirmed.
        game.onBackPressed();
        click("MsgAlertDialog", "msg_alert_confirm");
        waitEvent("onExitGameConfirmed");
    }

    @Test
    public void floatWindowOpensMenuWithMessagesAndService() {
        signIn("test01");
        pickSecondaryAccount();
        waitEvent("onLoginSuccess");
        waitVisible("GameNoticeDialog");
        // A shake hides the float window and the next shows it again.
        shake();
        assertFalse(YCSDKApi.with().isShowingFloatWindow());
        shake();
        assertTrue(YCSDKApi.with().isShowingFloatWindow());
        // floatView finds the FloatView among the window roots; clicking it opens the menu dialog
        // tagged cylanex_menu_content.
        floatView().performClick();
        waitVisible("cylanex_menu_content");

        final ListView tabs = (ListView) find("cylanex_menu_content", "menu_list_view");
        final ListView messages = (ListView) find("cylanex_menu_content", "message_list_view");
        // The message list fills after its request answers, so its row count is polled.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return messages.getAdapter().getCount() == 3;
            }
        });
        // All three notices are unread: the messages tab shows 3.
        View messageTab = tabs.getAdapter().getView(tab(tabs, "消息"), null, tabs);
        assertEquals("3", ((TextView) ResHelper.findViewById(messageTab, "menu_tab_badge")).getText().toString());
        // A tapped notice opens in the game-notice dialog.
        messages.performItemClick(null, 1, 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "端午活动开启".equals(text("GameNoticeDialog", "xt_tv_title"));
            }
        });

        // tab finds the row index by its title, so the order of the menu's tabs does not matter
        // here.
        tabs.performItemClick(null, tab(tabs, "客服"), 0);
        final ListView types = (ListView) find("cylanex_menu_content", "service_list");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return types.getAdapter().getCount() == 2;
            }
        });
        // Choosing the first service type loads its questions; the question list is looked up
        // again on each poll because it may not exist yet.
        types.performItemClick(null, 0, 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView questions = (ListView) find("cylanex_menu_content", "question_list_view");
                return questions != null && questions.getAdapter().getCount() == 2;
            }
        });
        ((ListView) find("cylanex_menu_content", "question_list_view")).performItemClick(null, 1, 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "如何切换小号？".equals(text("cylanex_menu_content", "question_detail_title"));
            }
        });
        // An expired login on the question list asks to sign in again.
        server.route("getQuestionList", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                return c.expired();
            }
        });
        // Only getQuestionList is replaced; choosing the second type makes that request, and its
        // expired reply shows TokenExceedAlertDialog.
        types.performItemClick(null, 1, 1);
        waitVisible("TokenExceedAlertDialog");
        dismiss("TokenExceedAlertDialog");

        // Turned off in the account centre, the float window no longer comes back on a shake.
        tabs.performItemClick(null, tab(tabs, "账号"), 0);
        ((Switch) find("cylanex_menu_content", "xt_sw_float_window")).setChecked(false);
        // The switch asks for confirmation in a dialog held by the account page's child fragment
        // manager, not the activity's, so it is reached by walking the menu's child pages.
        for (Fragment page : game.getFragmentManager().findFragmentByTag("cylanex_menu_content").getChildFragmentManager().getFragments()) {
            if (page instanceof AccountFragment) {
                // Runs pending transactions first so the alert is already in the child fragment
                // list.
                page.getChildFragmentManager().executePendingTransactions();
                // Takes the first child fragment as the alert, so the confirmation must be the
                // account page's first child.
                DialogFragment alert = (DialogFragment) page.getChildFragmentManager().getFragments().get(0);
                ResHelper.findViewById(alert.getDialog().getWindow().getDecorView(), "msg_alert_confirm").performClick();
            }
        }
        assertFalse(YCSDKApi.with().isShowingFloatWindow());
        shake();
        assertFalse(YCSDKApi.with().isShowingFloatWindow());
    }

    @Test
    public void serverCodesOpenTheirDialogs() throws Exception {
        // 101: no real name yet (the SDK creates the first secondary account itself).
        signIn("newbie");
        // The first row of the secondary account list is picked for this user too.
        pickSecondaryAccount();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "实名认证".equals(text("MsgAlertDialog", "msg_alert_title"));
            }
        });
        dismiss("MsgAlertDialog");

        // 102: a minor, whose default secondary account logs in at once.
        signInAgain("minor01");
        // The minor's sign-in is reported to the game as onLoginFailure before the alert shows.
        waitEvent("onLoginFailure");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "提示".equals(text("MsgAlertDialog", "msg_alert_title"));
            }
        });
        dismiss("MsgAlertDialog");

        // 2: the game server is not open yet.
        server.route("userPlayLogin", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                // first_time is sent as a string 86400 after Call.now(), so the opening time lies
                // ahead of the present.
                long openTime = Call.now() + 86400;
                return c.answer(2, "服务器尚未开启，敬请期待", new JSONObject().put("first_time", String.valueOf(openTime)));
            }
        });
        // Each route call replaces the previous userPlayLogin handler, so this sign-in gets code 2
        // and the next one gets the expired reply.
        signInAgain("test01");
        pickSecondaryAccount();
        waitVisible("UnopenedServiceDialog");
        dismiss("UnopenedServiceDialog");

        // 1001: the login has expired; confirming logs out.
        server.route("userPlayLogin", false, new PlatformServer.Endpoint() {
            @Override
            public Object handle(Call c) throws Exception {
                return c.expired();
            }
        });
        signInAgain("test01");
        pickSecondaryAccount();
        // Confirming the expired-login dialog signs out, which the game hears as onLogout.
        click("TokenExceedAlertDialog", "token_exceed_confirm");
        waitEvent("onLogout");
    }

    // ------------------------------------------------------------------ helpers

    private void signInAgain(String user) {
        // Logs out first so login(null) opens the sign-in flow again.
        YCSDKApi.with().logout();
        YCSDKApi.with().login(null);
        signIn(user);
    }

    /** Agrees to the prompt if it shows, then signs in on the password tab. */
    private void signIn(String user) {
        // Waits for whichever dialog comes first, because the privacy prompt does not always show
        // before the sign-in dialog.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visible("PermissionsPromptDialog") || visible("AuthSwitchDialog");
            }
        });
        if (visible("PermissionsPromptDialog")) {
            click("PermissionsPromptDialog", "xt_permissions_prompt_confirm");
        }
        // Switches the sign-in dialog to its account tab; the account field appears only after
        // that, hence the wait for it.
        click("AuthSwitchDialog", "yx_auth_switch_account_tab");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find("AuthSwitchDialog", "xt_edit_account") != null;
            }
        });
        ((EditText) find("AuthSwitchDialog", "xt_edit_account")).setText(user);
        ((EditText) find("AuthSwitchDialog", "xt_edit_password")).setText("123456");
        // click waits for the dialog to be visible before tapping the login button.
        click("AuthSwitchDialog", "xt_tv_login");
    }

    private void pickSecondaryAccount() {
        // The list dialog may open after a request, so it is waited for before the first row is
        // picked.
        waitVisible("SecondaryAccountListDialog");
        ListView list = (ListView) find("SecondaryAccountListDialog", "xt_lv_list");
        list.performItemClick(null, 0, 0);
    }

    /** A shake, well after the last one (SensorHelper ignores one within 1.5 s of another). */
    private void shake() {
        // Advancing the clock by two seconds keeps each shake more than the 1.5 s apart that the
        // helper's comment gives.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        // A reading of 30 on the x axis and 0 on the others is sent to every listener registered
        // for the accelerometer.
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{30, 0, 0}).build());
    }

    private static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Binds a fresh row for each position with a null convertView and compares its title; an
     * AssertionError naming the title is thrown when no row matches.
     */
    private static int tab(ListView tabs, String title) {
        for (int i = 0; i < tabs.getAdapter().getCount(); i++) {
            View row = tabs.getAdapter().getView(i, null, tabs);
            if (title.equals(((TextView) ResHelper.findViewById(row, "menu_tab_title")).getText().toString())) {
                return i;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    private FloatView floatView() {
        // The float window is a top-level window root rather than a fragment, so it is looked up
        // among all root views by type.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            if (windows.getRootView(name) instanceof FloatView) {
                return (FloatView) windows.getRootView(name);
            }
        }
        throw new AssertionError("no float window");
    }

    /**
     * False both when no fragment has the tag and when one is added but not visible.
     */
    private boolean visible(String tag) {
        Fragment fragment = game.getFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isVisible();
    }

    /**
     * Returns null while the fragment is missing or its dialog is not yet created, so callers can
     * poll it; the tag must belong to a DialogFragment or the cast fails.
     */
    private View find(String tag, String id) {
        DialogFragment dialog = (DialogFragment) game.getFragmentManager().findFragmentByTag(tag);
        return dialog == null || dialog.getDialog() == null ? null
                : ResHelper.findViewById(dialog.getDialog().getWindow().getDecorView(), id);
    }

    private String text(String tag, String id) {
        TextView view = (TextView) find(tag, id);
        // Null when the view is not there yet, so callers can compare the result inside a poll
        // without a null check.
        return view == null ? null : view.getText().toString();
    }

    /**
     * Waits for the tagged fragment to be visible, asserts the view exists with the id as the
     * failure message, then clicks.
     */
    private void click(final String tag, String id) {
        waitVisible(tag);
        View view = find(tag, id);
        assertNotNull(id, view);
        view.performClick();
        // The condition is true at once, so this returns on TestSupport.waitFor's first check; it
        // is called for whatever that call does before checking.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
    }

    private void dismiss(String tag) {
        ((DialogFragment) game.getFragmentManager().findFragmentByTag(tag)).dismissAllowingStateLoss();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
    }

    private void waitVisible(final String tag) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visible(tag);
            }
        });
    }

    private void waitEvent(String prefix) {
        waitCount(prefix, 1);
    }

    /**
     * Counts events that start with the prefix and passes at count or more, so extra matching
     * events never fail the wait.
     */
    private void waitCount(final String prefix, final int count) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int n = 0;
                for (String event : game.events) {
                    if (event.startsWith(prefix)) n++;
                }
                return n >= count;
            }
        });
    }

    /**
     * Returns the last matching event in list order, or null when none matched.
     */
    private String lastEvent(String prefix) {
        String last = null;
        for (String event : game.events) {
            if (event.startsWith(prefix)) last = event;
        }
        return last;
    }

    private static void waitFor(Callable<Boolean> condition) {
        TestSupport.waitFor(condition);
    }
}

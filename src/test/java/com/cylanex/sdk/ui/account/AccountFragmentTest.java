/*
 * Exercises the account centre and its sub-pages against a PlatformServer started per test,
 * without a game activity. open signs in by posting straight to the server and may also log into a
 * secondary account. It then shows MenuFragment as a dialog on a plain Activity and waits for its
 * AccountFragment child. Sub-pages open as child fragments of the account centre, which hides its
 * own scroll view while one shows and restores it on back. Checks read views by resource name,
 * poll through TestSupport.waitFor, and confirm changes by reading them back from the server over
 * HTTP with the stored token.
 */
package com.cylanex.sdk.ui.account;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanex.sdk.TestSupport;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.core.widget.viewpager.ViewPager;
import com.cylanex.sdk.open.YCSDKApi;
import com.cylanex.sdk.open.api.OnSecondAccountSwitchCallbacks;
import com.cylanex.sdk.open.data.AuthResult;
import com.cylanex.sdk.open.data.Option;
import com.cylanex.sdk.ui.common.MsgAlertDialog;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.Account;
import com.cylanex.sdk.ui.data.model.OrderPayUrl;
import com.cylanex.sdk.ui.data.model.SecondaryAccountLoginResult;
import com.cylanex.sdk.ui.menu.MenuFragment;
import com.cylanex.sdk.ui.order.RebateOrderListFragment;
import com.cylanex.sdk.ui.order.RechargeOrderDetailFragment;
import com.cylanex.sdk.ui.order.RechargeOrderListFragment;
import com.cylanex.sdk.ui.pay.WebPayActivity;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account centre, opened from the menu's account tab, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {

    /**
     * Started in setUp, and its address is handed to HostConstants before any page opens.
     */
    private PlatformServer server;
    /**
     * The plain Activity created by open; tests that check started activities or the activity's
     * fragment manager use it.
     */
    private Activity activity;
    /**
     * The AccountFragment found in the menu by open; page and back use it as the host of every
     * sub-page.
     */
    private AccountFragment account;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        HostConstants.initUrl(server.getAddress());
    }

    @After
    public void tearDown() {
        // Clears the auto-login-after-switch flag that the secondary-account test turns on, before
        // the server stops.
        YCSDKApi.with().setAfterSwitchAccountAutoLogin(false);
        server.stop();
    }

    @Test
    public void subPagesShowTheUsersListsAndGoBack() throws Exception {
        // test02 with secondary account 800004 is the signed-in state most tests here start from.
        open("test02", "800004");
        View root = account.getView();
        waitText(root, "xt_tv_nick_name", "默认小号玩家");
        assertEquals("test02", text(root, "xt_tv_username"));
        waitText(root, "xt_tv_ticket_count", "2");

        CouponFragment coupons = page("xt_ll_ticket_over", CouponFragment.class);
        waitText(coupons.getView(), "xt_tv_expired_count", "2");
        ViewPager pager = ResHelper.findViewById(coupons.getView(), "coupon_view_pager");
        // Each tab row moves the pager: used to page 1, expired to page 2, unused to page 0.
        for (String[] tab : new String[][]{{"xt_ll_used", "1"}, {"xt_ll_expired", "2"}, {"xt_ll_unused", "0"}}) {
            click(coupons.getView(), tab[0]);
            assertEquals(Integer.parseInt(tab[1]), pager.getCurrentItem());
        }
        // Every coupon list under the pager is expected to hold two rows; the state badge is
        // hidden only on the list whose list_type argument is UNUSED.
        for (Fragment list : coupons.getChildFragmentManager().getFragments()) {
            View row = row(list(list, "refresh_list_view", 2), 0);
            boolean unused = "UNUSED".equals(list.getArguments().getString("list_type"));
            assertEquals(unused ? View.GONE : View.VISIBLE, view(row, "coupon_state").getVisibility());
        }
        back(coupons, "coupon_toolbar");

        GiftFragment gifts = page("xt_rl_gift_over", GiftFragment.class);
        waitText(gifts.getView(), "xt_tv_expired_count", "2");
        for (Fragment list : gifts.getChildFragmentManager().getFragments()) {
            // Gift lists carry an int list_type; the second row of a type-2 list shows a code with
            // one prefix and every other list the other prefix.
            boolean valid = list.getArguments().getInt("list_type") == 2;
            assertTrue(text(row(list(list, "refresh_list_view", 2), 1), "xt_tv_activation_code").contains(valid ? "XSLB-" : "KFLB-"));
        }
        back(gifts, "gift_toolbar");

        WalletFragment wallet = page("xt_ll_wallet_over", WalletFragment.class);
        assertEquals("游戏充值：60钻石", text(row(list(wallet, "xt_wallet_list", 2), 0), "xt_tv_title"));
        back(wallet, "wallet_toolbar");

        WelfareCoinFragment coins = page("xt_ll_welfare_currency", WelfareCoinFragment.class);
        assertEquals("+100", text(row(list(coins, "xt_wallet_list", 2), 1), "xt_tv_content"));
        click(coins.getView(), "xt_tv_text");
        // The note opens as a child of the welfare page, and leaving it shows the welfare
        // container again.
        WelfareCoinNoteFragment note = waitChild(coins, WelfareCoinNoteFragment.class);
        toolbarBack(note.getView(), "xt_tv_back");
        assertEquals(View.VISIBLE, view(coins.getView(), "welfare_coin_container").getVisibility());
        back(coins, "welfare_coin_toolbar");

        // the rebate records list both applications; opening the unread one marks it read
        RebateOrderListFragment rebates = page("xt_rl_act_record_over", RebateOrderListFragment.class);
        ListView records = list(rebates, "rebate_order_list_view", 2);
        assertTrue(text(row(records, 0), "txtOrderNo").contains("BT202406060001"));
        assertEquals("审核中", text(row(records, 1), "txtApplyStatus"));
        // Clicking the second record, the one still in review, opens its remarks in a
        // MsgAlertDialog.
        records.performItemClick(row(records, 1), 1, 1);
        MsgAlertDialog remarks = waitChild(rebates, MsgAlertDialog.class);
        assertEquals("审核中，请耐心等待", text(remarks.getView(), "msg_alert_content"));
        click(remarks.getView(), "msg_alert_confirm");
        // The read mark is checked on the server: is_read of the second record becomes 1.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return data("getApplyRecord").getJSONObject(1).getInt("is_read") == 1;
            }
        });
        back(rebates, "rebate_order_list_toolbar");
    }

    @Test
    public void walletRechargeReachesWebPayAndUnpaidOrderIsCancelled() throws Exception {
        open("test02", "800004");
        WalletFragment wallet = page("xt_ll_wallet_over", WalletFragment.class);
        click(wallet.getView(), "xt_tv_pay");
        WalletRechargeFragment recharge = waitChild(wallet, WalletRechargeFragment.class);
        GridView tiers = ResHelper.findViewById(recharge.getView(), "xt_recharge_gird_view");
        // Waits for four tiers; the GridView is not a ListView, so the helper returns null here
        // and the result is ignored.
        list(recharge, "xt_recharge_gird_view", 4);
        // a custom amount begun with a lone point counts as none yet
        tiers.performItemClick(null, 3, 3);
        // A lone point typed as the custom amount shows 0.00.
        type(recharge.getView(), "xt_et_amount", ".");
        assertEquals("0.00", text(recharge.getView(), "xt_tv_amount"));
        // Choosing tier 0 replaces the custom amount and shows 30.00.
        tiers.performItemClick(null, 0, 0);
        waitText(recharge.getView(), "xt_tv_amount", "30.00");
        click(recharge.getView(), "xt_tv_pay");
        // An array lets the polling callable keep the Intent, since getNextStartedActivity removes
        // it from the queue.
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(WebPayActivity.class.getName(), started[0].getComponent().getClassName());
        // paid: every page that set a recharge callback hears it; the wallet reloads its balance
        String cashier = started[0].getExtras().<OrderPayUrl>getParcelableArrayList("order_pay_params").get(0).getResult();
        server.markPaid(cashier.replaceAll("(?s).*订单号：(\\w+).*", "$1"));
        // A WebPayActivity is built from the same intent and given result code 1, which the
        // comment above treats as paid; the wallet then shows the new balance.
        Robolectric.buildActivity(WebPayActivity.class, started[0]).setup().get().onPayResult(1);
        waitText(wallet.getView(), "xt_tv_over", "30.00");
        back(wallet, "wallet_toolbar");

        RechargeOrderListFragment orders = page("xt_ll_order_over", RechargeOrderListFragment.class);
        ListView list = list(orders, "recharge_order_list", 2);
        assertEquals("待支付", text(row(list, 0), "xt_tv_spend_order_status"));
        // a further page is asked for (there is none), so the reload after a change starts over
        orders.onLoadMore(null);
        idle();
        // a detail left before its reply comes is not filled (filling it would fail and say so)
        list.performItemClick(row(list, 0), 0, 0);
        orders.getChildFragmentManager().executePendingTransactions();
        RechargeOrderDetailFragment left = child(orders, RechargeOrderDetailFragment.class, null);
        ((ViewGroup) view(left.getView(), "recharge_order_toolbar")).getChildAt(0).performClick();
        orders.getChildFragmentManager().executePendingTransactions();
        // The real sleep gives the detail request time to answer before pending work is run and
        // the toast checked.
        Thread.sleep(300);
        idle();
        assertNotEquals("加载详情失败!", ShadowToast.getTextOfLatestToast());
        list.performItemClick(row(list, 0), 0, 0);
        // Opening the same row again yields a new detail page that is left open until it fills.
        RechargeOrderDetailFragment detail = waitChild(orders, RechargeOrderDetailFragment.class);
        waitText(detail.getView(), "xt_tv_order_number", "YC202406060001");
        assertEquals("待支付", text(detail.getView(), "xt_tv_order_info_states"));
        click(detail.getView(), "xt_tv_order_info_cancel");
        click(waitChild(detail, MsgAlertDialog.class).getView(), "msg_alert_confirm");
        waitToast("订单取消成功!");
        // the toast comes before the list's reload answers: bind the row afresh on each look
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已关闭".equals(text(row(list, 0), "xt_tv_spend_order_status"));
            }
        });
        // After the cancel, the list page's secondary container is gone.
        assertEquals(View.GONE, view(orders.getView(), "recharge_order_secondary").getVisibility());
        back(orders, "recharge_order_toolbar");
    }

    @Test
    public void listsShowTheirEmptyStateWhenServerSendsNoData() throws Exception {
        open("test02", "800004");
        for (String endpoint : new String[]{"getWelfareDetail", "getSpendOrder"}) {
            // Both endpoints answer success with no data, and each page then shows its
            // state_view_container.
            server.route(endpoint, false, new PlatformServer.Endpoint() {
                @Override
                public Object handle(Call c) throws Exception {
                    return c.ok(null);
                }
            });
        }
        WelfareCoinFragment coins = page("xt_ll_welfare_currency", WelfareCoinFragment.class);
        waitFor(viewShown(coins.getView(), "state_view_container"));
        back(coins, "welfare_coin_toolbar");
        RechargeOrderListFragment orders = page("xt_ll_order_over", RechargeOrderListFragment.class);
        waitFor(viewShown(orders.getView(), "state_view_container"));
    }

    @Test
    public void nicknamePasswordAndMobileChangesReachTheServer() throws Exception {
        open("test02", "800004");
        View root = account.getView();
        waitText(root, "xt_tv_nick_name", "默认小号玩家");
        click(root, "xt_tv_nick_name");
        ModifyNickNameDialog nickname = waitChild(account, ModifyNickNameDialog.class);
        type(nickname.getView(), "xt_et_nickname", "");
        // An empty nickname is refused with a toast.
        click(nickname.getView(), "xt_tv_submit");
        waitToast("请输入昵称");
        type(nickname.getView(), "xt_et_nickname", "新昵称");
        click(nickname.getView(), "xt_tv_submit");
        waitText(root, "xt_tv_nick_name", "新昵称");
        // The server's user info confirms the nickname was stored, not only shown.
        assertEquals("新昵称", userInfo().getString("nickname"));

        ModifyPwdFragment password = page("xt_rl_update_password", ModifyPwdFragment.class);
        type(password.getView(), "xt_old_pwd", "123456");
        type(password.getView(), "xt_new_pwd", "abc123");
        type(password.getView(), "xt_re_new_pwd", "abc124");
        // A mismatched confirmation is refused by toast; the retype below then succeeds.
        click(password.getView(), "xt_commit_change");
        waitToast("两次输入的新密码不一致");
        type(password.getView(), "xt_re_new_pwd", "abc123");
        click(password.getView(), "xt_commit_change");
        waitToast("密码修改成功");
        // A successful change closes the password page and the account centre shows again without
        // a back press.
        assertEquals(View.VISIBLE, view(root, "xt_sv_account").getVisibility());
        // Logging in at the server with the new password answers code 200.
        assertEquals(200, new JSONObject(post("login", "username=test02&password=abc123")).getInt("code"));

        // a bound mobile is changed in four steps: state, old code, new number and code, done
        BindMobileFragment bind = page("xt_rl_binding_phone", BindMobileFragment.class);
        View steps = view(bind.getView(), "bind_mobile_container");
        // The bound number shows masked with its first three and last four digits kept:
        // 13800000002 becomes 138****0002.
        assertEquals("已绑定手机号：138****0002", text(steps, "xt_tv_phone"));
        click(steps, "xt_tv_update_bind_phone");
        click(steps, "xt_send_code");
        // smsCode returns the code the server recorded for that number.
        type(steps, "xt_edit_verification_code", smsCode("13800000002"));
        click(steps, "xt_tv_next");
        waitFor(viewShown(steps, "xt_edit_phone"));
        // A seven-digit number is refused by toast.
        type(steps, "xt_edit_phone", "1390000");
        click(steps, "xt_tv_next");
        waitToast("请输入正确的手机号");
        type(steps, "xt_edit_phone", "13900000002");
        click(steps, "xt_send_code");
        type(steps, "xt_edit_code", smsCode("13900000002"));
        click(steps, "xt_tv_next");
        waitFor(viewShown(steps, "xt_tv_phone"));
        assertEquals("已绑定手机号：139****0002", text(steps, "xt_tv_phone"));
        click(steps, "xt_tv_next");
        // After the last step the account centre's bind flag changes, and both the server and the
        // local AccountManager hold the new number.
        assertEquals("已绑定", text(root, "tv_bind_flag"));
        assertEquals("13900000002", userInfo().getString("mobile"));
        assertEquals("13900000002", AccountManager.with().getAccount().getMobile());
    }

    @Test
    public void realNameIsRefusedWhenMalformedAndStoredWhenValid() throws Exception {
        // newbie opens with no uid, so open skips the secondary login.
        open("newbie", null);
        View root = account.getView();
        waitText(root, "tv_verified_flag", "去认证");
        RealNameAuthFragment realName = page("xt_rl_verified", RealNameAuthFragment.class);
        View form = realName.getView();
        // Submitting with no name is refused first.
        click(form, "realname_auth");
        waitToast("请输入真实姓名");
        type(form, "realname_auth_name", "王五");
        type(form, "realname_auth_idcard", "11010119900307");
        // A 14-digit id number is refused; the 18-digit one below passes.
        click(form, "realname_auth");
        waitToast("请输入正确的身份证号");
        type(form, "realname_auth_idcard", "110101199003071234");
        click(form, "realname_auth");
        waitFor(viewShown(form, "realname_idcard"));
        // Shown masked: the name keeps its first character, and the id keeps four digits at each
        // end with ten stars between, so 110101199003071234 becomes 1101**********1234.
        assertEquals("王*", text(form, "realname_name"));
        assertEquals("1101**********1234", text(form, "realname_idcard"));
        back(realName, "realname_auth_toolbar");
        assertEquals("已认证", text(root, "tv_verified_flag"));
        // The server holds the full, unmasked id number.
        assertEquals("110101199003071234", userInfo().getString("idcard"));
    }

    @Test
    public void secondaryAccountsAreAddedRenamedDefaultedSwitchedAndDeleted() throws Exception {
        open("test02", "800004");
        SecondaryAccountListFragment accounts = page("xt_rl_trumpet_manage", SecondaryAccountListFragment.class);
        // Starts with one secondary account.
        ListView list = list(accounts, "refresh_list_view", 1);

        click(accounts.getView(), "secondary_account_list_add");
        SecondaryAccountModifyFragment add = waitChild(accounts, SecondaryAccountModifyFragment.class);
        type(add.getView(), "xt_et_small", "ab");
        // A two-letter nickname is refused by toast.
        click(add.getView(), "xt_tv_determine");
        waitToast("小号昵称格式不符");
        type(add.getView(), "xt_et_small", "新的小号");
        click(add.getView(), "xt_tv_determine");
        waitToast("添加成功");
        // The list is read again and must now hold two rows.
        list = list(accounts, "refresh_list_view", 2);

        view(row(list, 1), "xt_iv_update").performClick();
        // The add form may still be a child, so waitNewChild looks for a
        // SecondaryAccountModifyFragment other than that one.
        final SecondaryAccountModifyFragment rename = waitNewChild(accounts, add);
        // The rename form is prefilled with the current name.
        waitText(rename.getView(), "xt_et_small", "新的小号");
        type(rename.getView(), "xt_et_small", "改名小号");
        click(rename.getView(), "xt_tv_determine");
        waitToast("修改成功");
        final ListView names = list;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "改名小号".equals(text(row(names, 1), "xt_tv_sub_account_name"));
            }
        });

        // Making the second account the default is checked on the server: it gains is_default 1
        // and the first drops to 0.
        view(row(list, 1), "xt_ll_default").performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONArray subs = post("getSubList").getJSONObject("data").getJSONArray("list");
                return subs.getJSONObject(1).getInt("is_default") == 1 && subs.getJSONObject(0).getInt("is_default") == 0;
            }
        });

        // The second account's uid is read from the server to compare with the switch result.
        final String uid = post("getSubList").getJSONObject("data").getJSONArray("list").getJSONObject(1).getString("uid");
        final List<AuthResult> switched = new CopyOnWriteArrayList<>();
        YCSDKApi.with().setOnSecondAccountSwitchCallbacks(new OnSecondAccountSwitchCallbacks() {
            @Override
            public void onSwitched(AuthResult result) {
                switched.add(result);
            }
        });
        // Selects the row, then the switcher asks for confirmation in a MsgAlertDialog.
        list.performItemClick(row(list, 1), 1, 1);
        click(accounts.getView(), "secondary_account_list_switcher");
        click(waitChild(accounts, MsgAlertDialog.class).getView(), "msg_alert_confirm");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !switched.isEmpty();
            }
        });
        assertEquals(uid, AccountManager.with().getUid());
        // The switch callback carries code 2, the new uid and the same user-play token
        // AccountManager now holds.
        assertEquals(2, switched.get(0).getCode());
        assertEquals(uid, switched.get(0).getUid());
        assertEquals(AccountManager.with().getUserPlayToken(), switched.get(0).getToken());

        view(row(list, 1), "xt_iv_delete").performClick();
        // With null excluding nothing, the first MsgAlertDialog child that has a view is taken.
        MsgAlertDialog confirm = waitNewChild(accounts, null, MsgAlertDialog.class);
        click(confirm.getView(), "msg_alert_confirm");
        // Confirming opens a second dialog that names the account and needs its own submit.
        SecondaryAccountDeleteDialog delete = waitChild(accounts, SecondaryAccountDeleteDialog.class);
        assertEquals("改名小号", text(delete.getView(), "xt_tv_small_account"));
        click(delete.getView(), "xt_tv_submit");
        list(accounts, "refresh_list_view", 1);
        // The server list is back to one account.
        assertEquals(1, post("getSubList").getJSONObject("data").getJSONArray("list").length());

        // With auto login after a switch, the registered SDK signs in again (auto login is on).
        Option option = Option.getOption("cylanex_config.json");
        // The option read from the config file is pointed at this server before registering.
        option.setIpAddress(server.getAddress());
        YCSDKApi.with().register(activity, option);
        YCSDKApi.with().setAfterSwitchAccountAutoLogin(true);
        list.performItemClick(row(list, 0), 0, 0);
        click(accounts.getView(), "secondary_account_list_switcher");
        // waitNewChild skips the earlier confirm dialog so the new switch confirmation is the one
        // clicked.
        click(waitNewChild(accounts, confirm, MsgAlertDialog.class).getView(), "msg_alert_confirm");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // AutoLoginDialog is looked for in the activity's own fragment manager, not the
                // menu's.
                return activity.getFragmentManager().findFragmentByTag("AutoLoginDialog") != null;
            }
        });
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarPickedFromGalleryIsUploaded() throws Exception {
        open("test02", "800004");
        click(account.getView(), "xt_iv_head_icon");
        // The head icon opens a picture-source dialog whose gallery option starts an activity for
        // result.
        View sheet = ShadowDialog.getLatestDialog().findViewById(ResHelper.getId(activity, "picture_selector_gallery"));
        sheet.performClick();
        // The request code taken here is passed back when the result is delivered.
        int requestCode = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        File picked = new File(activity.getCacheDir(), "gallery.jpg");
        OutputStream out = new FileOutputStream(picked);
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The picked image comes back through YCSDKApi.onActivityResult as a file Uri.
        YCSDKApi.with().onActivityResult(activity, requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !userInfo().getString("portrait").isEmpty();
            }
        });
        // the stored picture (compressed or not) is what the portrait address serves
        HttpURLConnection image = (HttpURLConnection) new URL(userInfo().getString("portrait")).openConnection();
        assertEquals("image/jpeg", image.getContentType());
        assertTrue(image.getInputStream().read() >= 0);
    }

    // ------------------------------------------------------------------ helpers

    /** Signs in (and into a secondary account) at the stand-in, then opens the menu's account tab. */
    private void open(String username, final String uid) throws Exception {
        // Signs in by posting straight to the server and passing the reply to Account.format; the
        // token read next from AccountManager comes from this sign-in.
        Account.format(post("login", "username=" + username + "&password=123456"));
        // A null uid skips the secondary login and leaves only the main account signed in.
        if (uid != null) {
            SecondaryAccountLoginResult sub = SecondaryAccountLoginResult.format(
                    post("userPlayLogin", "token=" + AccountManager.with().getToken() + "&uid=" + uid)).getData();
            AccountManager.with().saveSecondaryAccount(sub, null);
            // Waits until AccountManager reports the saved uid before the page opens.
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return uid.equals(AccountManager.with().getUid());
                }
            });
        }
        // A fresh plain Activity for each call; the menu dialog goes on its fragment manager under
        // the tag cylanex_menu_content.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        final MenuFragment menu = new MenuFragment();
        menu.showDialog(activity.getFragmentManager(), "cylanex_menu_content");
        account = waitChild(menu, AccountFragment.class);
        // Waiting for the username label makes sure the page has bound the signed-in account.
        waitText(account.getView(), "xt_tv_username", username);
    }

    /** Opens a sub-page from the account centre. */
    private <T extends Fragment> T page(String rowId, Class<T> type) {
        // Clicking a row hides the account centre's scroll view while the sub-page shows.
        click(account.getView(), rowId);
        assertEquals(View.GONE, view(account.getView(), "xt_sv_account").getVisibility());
        return waitChild(account, type);
    }

    /** Leaves a sub-page through its toolbar; the account centre shows again. */
    private void back(Fragment page, String toolbarId) {
        toolbarBack(page.getView(), toolbarId);
        assertEquals(View.VISIBLE, view(account.getView(), "xt_sv_account").getVisibility());
        assertEquals(View.GONE, view(account.getView(), "account_secondary_container").getVisibility());
    }

    private static void toolbarBack(View root, String toolbarId) {
        ((ViewGroup) view(root, toolbarId)).getChildAt(0).performClick();
        idle();
    }

    /**
     * Waits for exactly count rows, not at least count, and returns null for a non-ListView such
     * as a GridView.
     */
    private static ListView list(Fragment page, String id, final int count) {
        final android.widget.AbsListView list = ResHelper.findViewById(page.getView(), id);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == count;
            }
        });
        return list instanceof ListView ? (ListView) list : null;
    }

    /**
     * Binds a fresh row with a null convertView on each call, so polls see current data and not a
     * stale view.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Returns the first child of the given type that is not other and already has a view, or null
     * when none matches.
     */
    private static <T extends Fragment> T child(Fragment host, Class<T> type, Fragment other) {
        for (Fragment fragment : host.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment != other && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private static <T extends Fragment> T waitChild(Fragment host, Class<T> type) {
        return waitNewChild(host, null, type);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T waitNewChild(Fragment host, T other) {
        return waitNewChild(host, other, (Class<T>) other.getClass());
    }

    private static <T extends Fragment> T waitNewChild(final Fragment host, final Fragment other, final Class<T> type) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return child(host, type, other) != null;
            }
        });
        // Looked up again after the wait because the callable's result is not kept.
        return child(host, type, other);
    }

    private static Callable<Boolean> viewShown(final View root, final String id) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View view = ResHelper.findViewById(root, id);
                return view != null && view.getVisibility() == View.VISIBLE;
            }
        };
    }

    /**
     * Waits until the server has a code recorded for the number; an earlier code for the same
     * number satisfies this at once.
     */
    private String smsCode(final String mobile) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.lastSmsCode(mobile) != null;
            }
        });
        return server.lastSmsCode(mobile);
    }

    /**
     * Fetched from the server with the current token each time, so checks see stored values.
     */
    private JSONObject userInfo() throws Exception {
        return post("getUserInfo").getJSONObject("data").getJSONObject("userInfo");
    }

    private JSONArray data(String endpoint) throws Exception {
        return post(endpoint).getJSONArray("data");
    }

    /**
     * Sends the current main-account token as the only form field and parses the reply as JSON.
     */
    private JSONObject post(String endpoint) throws Exception {
        return new JSONObject(post(endpoint, "token=" + AccountManager.with().getToken()));
    }

    /**
     * Posts the form as UTF-8 and reads the whole reply; the \A delimiter makes the entire stream
     * one token, and an empty body gives an empty string.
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

    /**
     * Asserts the view exists, using the id as the failure message.
     */
    private static View view(View root, String id) {
        View view = ResHelper.findViewById(root, id);
        assertNotNull(id, view);
        return view;
    }

    private static String text(View root, String id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    private static void type(View root, String id, String text) {
        ((EditText) view(root, id)).setText(text);
    }

    /** Clicks a second apart, as single-click buttons ignore a repeat within 800 ms. */
    private static void click(View root, String id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view(root, id).performClick();
        // Runs pending work after the click so its first effects are in place on return.
        idle();
    }

    private static void waitText(final View root, final String id, final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(root, id));
            }
        });
    }

    /**
     * Compares only the latest toast, so an earlier toast with the same text that is still the
     * latest also passes.
     */
    private static void waitToast(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * The condition is true at once, so this returns on TestSupport.waitFor's first check; it is
     * used for whatever that call does before checking.
     */
    private static void idle() {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
    }

    private static void waitFor(Callable<Boolean> condition) {
        TestSupport.waitFor(condition);
    }
}

/*
 * Drives the sign-in dialog through each of its pages on a Robolectric Activity, talking to a
 * PlatformServer whose address is set into HostConstants before every test. setUp clears the
 * stored account, every login record and the saved auth mode, so each test starts signed out and
 * on the dialog's default page. showDialog opens a fresh dialog whose two callbacks record the
 * token handed on after sign-in and the failure message. The helpers find views by resource name,
 * type and click, then pass through TestSupport.waitFor so the next step sees the result of the
 * last. waitSignedIn confirms a sign-in by matching the reported token against what AccountManager
 * stored.
 */
package com.cylanex.sdk.ui.auth;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cylanex.sdk.TestSupport;
import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.core.provider.ApplicationWrapper;
import com.cylanex.sdk.core.util.PreferencesHelper;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.Account;
import com.cylanex.sdk.ui.data.model.LoginRecord;
import com.cylanex.stub.CompanionApp;
import com.cylanex.stub.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sign-in screens in AuthSwitchDialog over an Activity, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AuthSwitchDialogTest {
    /**
     * Each test starts its own server in setUp and stops it in tearDown; tests also ask it for the
     * SMS codes it issued.
     */
    private PlatformServer server;
    private Activity activity;
    private AuthSwitchDialog dialog;
    /**
     * Set only by the callback that follows a completed sign-in, so it stays null while a login is
     * refused or still pending; showDialog resets it.
     */
    private String signedInToken;
    /**
     * Message from the auth-failure callback; it stays null as long as no failure has been
     * reported.
     */
    private String failure;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        // Must run before any dialog exists, so every request the dialog makes goes to this test's
        // server.
        HostConstants.initUrl(server.getAddress());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ApplicationWrapper.register(activity);
        // Clearing the account and all records is what lets later checks expect a null account or
        // exactly one record.
        AccountManager.with().clearAccount();
        for (LoginRecord record : AccountManager.with().getLoginRecords()) {
            AccountManager.with().deleteLoginRecord(record.getAccount());
        }
        // With no saved mode the dialog opens on its default page, unless a test stores a mode
        // before showDialog.
        PreferencesHelper.getDefault().remove(AuthSwitchDialog.KEY_AUTH_MODE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void showDialog() {
        signedInToken = null;
        failure = null;
        // A new instance per call, so a second showDialog in one test sees the mode and records
        // stored by the first.
        dialog = new AuthSwitchDialog();
        dialog.setOnStartGetSecondaryAccountListCallback(new OnConsumer<String>() {
            @Override
            public void accept(String token) {
                signedInToken = token;
            }
        });
        dialog.setOnAuthFailureCallback(new OnConsumer<String>() {
            @Override
            public void accept(String msg) {
                failure = msg;
            }
        });
        dialog.showDialog(activity.getFragmentManager(), "AuthSwitchDialog");
        idle();
    }

    /**
     * The condition is true at once, so this only gives TestSupport.waitFor its single pass after
     * an action.
     */
    private static void idle() {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
    }

    /**
     * Resolves the id from its resource name at run time; the fragment must already have a view,
     * so it has to be shown and settled first.
     */
    private <T extends View> T view(Fragment fragment, String id) {
        return fragment.getView().findViewById(ResHelper.getId(activity, id));
    }

    private void type(Fragment fragment, String id, String text) {
        ((EditText) view(fragment, id)).setText(text);
    }

    private void click(Fragment fragment, String id) {
        view(fragment, id).performClick();
        idle();
    }

    /**
     * Dialogs opened by a click appear later, so this waits until the tagged fragment is both
     * found and has a view, which view() needs.
     */
    private DialogFragment shown(final String tag) {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = activity.getFragmentManager().findFragmentByTag(tag);
                return f != null && f.getView() != null;
            }
        });
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Ties the callback to storage: the token passed on must be the one AccountManager now holds.
     */
    private void waitSignedIn() {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return signedInToken != null;
            }
        });
        assertEquals(signedInToken, AccountManager.with().getToken());
    }

    /**
     * Selects the account tab first because the dialog may open on another page.
     */
    private void passwordLogin(String account, String password) {
        click(dialog, "yx_auth_switch_account_tab");
        type(dialog, "xt_edit_account", account);
        type(dialog, "xt_edit_password", password);
        click(dialog, "xt_tv_login");
    }

    /**
     * The code is read from the server's record for that phone, not from the screen; the wait
     * covers the time until the request reaches the server.
     */
    private String requestSmsCode(Fragment page, String phone) {
        type(page, "xt_edit_phone", phone);
        click(page, "xt_send_code");
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.lastSmsCode(phone) != null;
            }
        });
        return server.lastSmsCode(phone);
    }

    @Test
    public void passwordLoginStoresAccountAndItsRecordFillsTheAccountField() {
        showDialog();
        passwordLogin("test01", "123456");
        waitSignedIn();
        assertEquals("test01", AccountManager.with().getAccount().getUsername());

        // The next dialog opens on the stored mode (account) and offers the stored login record.
        showDialog();
        // The earlier password login saved the account mode, so this dialog opens on the account
        // tab.
        assertTrue(view(dialog, "yx_auth_switch_account_tab").isSelected());
        click(dialog, "xt_rl_record_icon");
        // The record dropdown is a PopupWindow, taken as the latest one the application has seen.
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(ResHelper.getId(activity, "xt_lv_list"));
        // Exactly one row, test01's, since setUp removed every older record.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals("test01", ((TextView) view(dialog, "xt_edit_account")).getText().toString());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStoresNothing() {
        showDialog();
        passwordLogin("test01", "wrong1");
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return failure != null;
            }
        });
        // The failure callback gets the server's message unchanged, and the same text is shown as
        // a toast.
        assertEquals("密码错误", failure);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // A refused login leaves neither a stored account nor a login record.
        assertNull(AccountManager.with().getAccount());
        assertTrue(AccountManager.with().getLoginRecords().isEmpty());
    }

    @Test
    public void emptyFieldIsRefusedBeforeAnyRequest() throws Exception {
        showDialog();
        // A password of a single space is refused like an empty field, before anything is sent.
        passwordLogin("test01", " ");
        assertEquals("请输入账号密码!", ShadowToast.getTextOfLatestToast());
        // The pause and idle give any request that was sent time to fail; failure stays null and
        // the toast is unchanged, so none was made.
        Thread.sleep(300);
        idle();
        assertNull(failure);
        assertEquals("请输入账号密码!", ShadowToast.getTextOfLatestToast());
        assertNull(AccountManager.with().getAccount());
    }

    @Test
    public void smsLoginOfNewMobileSetsPasswordThenSignsIn() {
        // the stored mode is the login app's, but it is not installed: the dialog opens on the mobile page
        PreferencesHelper.getDefault().put(AuthSwitchDialog.KEY_AUTH_MODE, AuthType.APP_AUTH.name());
        showDialog();
        assertTrue(view(dialog, "yx_auth_switch_mobile_tab").isSelected());
        // This number has no account yet, so the SMS login creates one.
        String code = requestSmsCode(dialog, "13900000009");
        type(dialog, "xt_edit_code", code);
        click(dialog, "xt_tv_login");

        // The new account has no password, so SettingPasswordDialog comes first.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog.getChildFragmentManager().findFragmentByTag("SettingPasswordDialog") != null;
            }
        });
        // Sign-in is held back while the password dialog is open, so no token has been passed on
        // yet.
        assertNull(signedInToken);
        Fragment setting = dialog.getChildFragmentManager().findFragmentByTag("SettingPasswordDialog");
        type(setting, "xt_et_new_password", "abc123");
        click(setting, "xt_tv_submit");
        waitSignedIn();
        assertEquals("13900000009", AccountManager.with().getAccount().getMobile());
        // The saved mode is replaced by the one actually used, so the next dialog opens on the
        // mobile page.
        assertEquals(AuthType.MOBILE.name(), PreferencesHelper.getDefault().getString(AuthSwitchDialog.KEY_AUTH_MODE));
    }

    @Test
    public void quickRegisterSignsIn() {
        showDialog();
        // The register page uses its own account field id, xt_et_account, unlike the login page's
        // xt_edit_account.
        click(dialog, "yx_auth_switch_register_tab");
        type(dialog, "xt_et_account", "player2024");
        type(dialog, "xt_edit_password", "abc123");
        click(dialog, "xt_tv_register");
        waitSignedIn();
        assertEquals("player2024", AccountManager.with().getAccount().getUsername());
    }

    @Test
    public void forgottenPasswordIsResetThenSignsIn() {
        showDialog();
        click(dialog, "yx_auth_switch_account_tab");
        click(dialog, "xt_forget_password");
        // The forgotten-password dialog is looked up in the activity's fragment manager, unlike
        // SettingPasswordDialog, which is a child of the sign-in dialog.
        DialogFragment forget = shown("ForgetPasswordDialog");
        String code = requestSmsCode(forget, "13800000001");
        type(forget, "xt_edit_verification_code", code);
        click(forget, "xt_tv_next");

        final DialogFragment reset = shown("ResetPasswordDialog");
        type(reset, "xt_et_new_password", "newpass1");
        type(reset, "xt_et_again_new_password", "newpass1");
        click(reset, "xt_tv_submit");
        // The login below uses the main dialog's fields, so it waits until the reset dialog has
        // been removed.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !reset.isAdded();
            }
        });

        // Signing in with the new password shows the reset was stored by the server.
        passwordLogin("test01", "newpass1");
        waitSignedIn();
    }

    @Test
    public void companionAppBroadcastSignsIn() throws Exception {
        PackageInfo app = new PackageInfo();
        app.packageName = CompanionApp.PACKAGE;
        // With the companion package installed the dialog opens on the quick tab rather than the
        // mobile page.
        shadowOf(activity.getPackageManager()).installPackage(app);
        showDialog();
        assertTrue(view(dialog, "yx_auth_switch_quick_tab").isSelected());
        click(dialog, "yc_app_auth_login");
        // The button starts an activity in the companion package; its Intent is the request the
        // companion answers.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(CompanionApp.PACKAGE, request.getComponent().getPackageName());

        // an app without the login app's permission is not heard
        CompanionApp.authorize(activity, request, server, "test01");
        // After the pause the token is still null, so the reply sent without the permission was
        // ignored.
        Thread.sleep(300);
        idle();
        assertNull(signedInToken);
        shadowOf(activity.getApplication()).grantPermissions(CompanionApp.PERMISSION);
        // Once the permission is granted, the reply for test02 signs in, and the stored account
        // proves the earlier test01 reply left no trace.
        CompanionApp.authorize(activity, request, server, "test02");
        waitSignedIn();
        Account account = AccountManager.with().getAccount();
        assertEquals("test02", account.getUsername());
        assertEquals(AuthType.APP_AUTH.name(), PreferencesHelper.getDefault().getString(AuthSwitchDialog.KEY_AUTH_MODE));
    }
}

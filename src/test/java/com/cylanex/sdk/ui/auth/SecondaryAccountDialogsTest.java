/*
 * Opens the two secondary-account dialogs on a bare Robolectric Activity and checks what each
 * hands back through its callback. The list dialog gets its rows from a bundle built by
 * SecondaryAccountListDialog.toBundle with two accounts, and a tapped row reports its uid. The
 * naming dialog refuses a name below the length rule, keeps a live character counter, and on a
 * valid name passes it on and closes. Both tests write the outcome into the shared result field,
 * where null means no callback has run.
 */
package com.cylanex.sdk.ui.auth;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanex.sdk.TestSupport;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.provider.ApplicationWrapper;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.ui.auth.callback.OnSecondaryAccountListCallback;
import com.cylanex.sdk.ui.data.model.SecondaryAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The secondary-account step of the login: the list to pick from and the naming dialog. */
@RunWith(RobolectricTestRunner.class)
public class SecondaryAccountDialogsTest {
    private Activity activity;
    /**
     * JUnit makes a new instance per test, so this starts null in each; callbacks overwrite it
     * with a fixed word or the value handed back.
     */
    private String result;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ApplicationWrapper.register(activity);
    }

    private static void idle() {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
    }

    private <T extends View> T view(android.app.Fragment fragment, String id) {
        return fragment.getView().findViewById(ResHelper.getId(activity, id));
    }

    /**
     * Only uid and nickname are set, which are all the list row and the tap callback use here.
     */
    private static SecondaryAccount account(String uid, String nickname) {
        SecondaryAccount account = new SecondaryAccount();
        account.setUid(uid);
        account.setNickname(nickname);
        return account;
    }

    @Test
    public void listShowsTheGivenAccountsAndReportsTheOneTapped() {
        SecondaryAccountListDialog dialog = new SecondaryAccountListDialog();
        dialog.showDialog(activity.getFragmentManager(), "SecondaryAccountListDialog",
                SecondaryAccountListDialog.toBundle(Arrays.asList(account("801", "小号一"), account("802", "小号二")), 2));
        // Set after showDialog but before idle, so it is in place before the views exist and any
        // tap can fire.
        dialog.setCallback(new OnSecondaryAccountListCallback() {
            @Override
            public void onSwitcherAccount() {
                result = "switch";
            }

            @Override
            public void onAddSecondaryAccount() {
                result = "add";
            }

            @Override
            public void onLoginSecondaryAccount(String uid) {
                result = uid;
            }
        });
        idle();
        ListView list = view(dialog, "xt_lv_list");
        assertEquals(2, list.getAdapter().getCount());
        // Builds row 1's view straight from the adapter to read its nickname without scrolling or
        // layout.
        TextView row = list.getAdapter().getView(1, null, list).findViewById(ResHelper.getId(activity, "xt_tv_small_account"));
        assertEquals("小号二", row.getText().toString());
        // The pool of two is full, so "add" is hidden.
        assertEquals(View.GONE, view(dialog, "xt_tv_add_account").getVisibility());

        // Position 1 is the second account, so onLoginSecondaryAccount gets its uid "802".
        list.performItemClick(null, 1, 1);
        assertEquals("802", result);
    }

    @Test
    public void createDialogHandsBackTheNameTyped() {
        CreateSecondaryAccountDialog dialog = new CreateSecondaryAccountDialog();
        dialog.showDialog(activity.getFragmentManager(), "CreateSecondaryAccountDialog");
        dialog.setOnCallback(new Callback.Callable<String>() {
            @Override
            public void call(String name) {
                result = name;
            }
        });
        idle();
        EditText name = view(dialog, "xt_et_nickname");
        // Two characters is under the three-character minimum, so submit shows the toast and the
        // callback does not run.
        name.setText("ab");
        view(dialog, "xt_tv_submit").performClick();
        assertNull(result);
        assertEquals("请输入3-12位的名字", ShadowToast.getTextOfLatestToast());

        name.setText("我的小号");
        // The counter counts characters, four here, against the twelve-character limit.
        assertEquals("4/12", ((TextView) view(dialog, "xt_tv_count")).getText().toString());
        view(dialog, "xt_tv_submit").performClick();
        idle();
        assertEquals("我的小号", result);
        // A valid submit passes the name on and also dismisses the dialog.
        assertFalse(dialog.isAdded());
    }
}

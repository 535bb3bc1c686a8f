/*
 * Checks that account data saved through one AccountManager instance is read back by fresh
 * instances, which means it is persisted rather than held in memory. Saving the main account and
 * the secondary account both complete through callbacks, so the test polls an AtomicReference
 * until each is set before reading. It then checks that modifyAccount merges instead of replacing
 * the stored token, and that both clear methods reset what new instances report.
 */
package com.cylanex.sdk.ui.data.db;

import com.cylanex.sdk.TestSupport;
import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.ui.auth.AuthType;
import com.cylanex.sdk.ui.data.model.Account;
import com.cylanex.sdk.ui.data.model.SecondaryAccountLoginResult;

import android.app.Activity;

import com.cylanex.sdk.core.provider.ApplicationWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    @Before
    public void setUp() {
        // AccountManager's storage needs an application context, provided here by registering a
        // created Activity before each test.
        ApplicationWrapper.register(Robolectric.buildActivity(Activity.class).create().get());
    }

    @Test
    public void accountAndSecondaryAccountSurviveANewInstance() {
        Account account = new Account();
        account.setId(7);
        account.setUsername("player");
        account.setToken("tok-7");
        final AtomicReference<Boolean> saved = new AtomicReference<>();
        // Saving completes asynchronously; the callback receives true on success, and the
        // AtomicReference stays null until it fires.
        new AccountManager().save(account, "player", AuthType.ACCOUNT, new Callback.Callable<Boolean>() {
            @Override
            public void call(Boolean result) {
                saved.set(result);
            }
        });
        waitUntilSet(saved);
        assertTrue(saved.get());

        SecondaryAccountLoginResult sub = new SecondaryAccountLoginResult();
        sub.setUid("u1");
        sub.setUserPlayToken("play-1");
        final AtomicReference<SecondaryAccountLoginResult> subSaved = new AtomicReference<>();
        new AccountManager().saveSecondaryAccount(sub, new OnConsumer<SecondaryAccountLoginResult>() {
            @Override
            public void accept(SecondaryAccountLoginResult result) {
                subSaved.set(result);
            }
        });
        waitUntilSet(subSaved);

        // Every read below uses a new instance, so the values can only come from storage written
        // by the two saves above.
        AccountManager reopened = new AccountManager();
        assertTrue(reopened.isAuthToken());
        assertEquals(7, reopened.getId());
        assertEquals("tok-7", reopened.getToken());
        assertEquals("player", reopened.getUsername());
        assertEquals("u1", reopened.getUid());
        assertEquals("play-1", reopened.getUserPlayToken());
        // The save also adds a login record keyed by the account name passed to save ("player").
        assertEquals("player", reopened.getLoginRecords().get(0).getAccount());

        // a user-info refresh without a token keeps the stored one
        Account refreshed = new Account();
        refreshed.setId(7);
        refreshed.setNickname("nick");
        // The refreshed account has no token set; the stored "tok-7" must survive while the
        // nickname is updated.
        reopened.modifyAccount(refreshed);
        assertEquals("tok-7", new AccountManager().getToken());
        assertEquals("nick", new AccountManager().getAccount().getNickname());

        reopened.clearAccount();
        reopened.clearSecondaryAccount();
        AccountManager cleared = new AccountManager();
        assertFalse(cleared.isAuthToken());
        assertEquals(0, cleared.getId());
        // After clearing, the uid reads as an empty string rather than null, while
        // getSecondaryAccount returns null.
        assertEquals("", cleared.getUid());
        assertNull(cleared.getSecondaryAccount());
    }

    /**
     * Polls until some callback has stored a non-null value; a callback that never fires leaves
     * this to TestSupport.waitFor's own limit.
     */
    private static void waitUntilSet(final AtomicReference<?> ref) {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ref.get() != null;
            }
        });
    }
}

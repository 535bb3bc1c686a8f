/*
 * Checks that TokenExceedAlertDialog.show puts at most one dialog into an activity's fragment
 * manager, however many calls come in a row. It also checks that the confirm button closes the
 * dialog and runs the callback given to the first call. A closed dialog can be shown again,
 * including in a new activity after the first is destroyed. The open helper flushes fragment work
 * and counts the dialogs, so each assertion sees the state left by the calls before it.
 */
package com.cylanex.sdk.ui.common;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Looper;

import com.cylanex.sdk.core.util.ResHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TokenExceedAlertDialogTest {

    /**
     * Returns how many TokenExceedAlertDialog fragments are attached, counting by type rather than
     * tag, so a second dialog under another tag would still show up as 2.
     */
    private static int open(FragmentManager fm) {
        // Pending add transactions and main-looper tasks are both flushed first; without this a
        // just-requested dialog is not yet in getFragments() and the count reads 0.
        fm.executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        int count = 0;
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof TokenExceedAlertDialog) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void opensOnceAtATimeAndConfirmRunsTheCallback() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        FragmentManager fm = activity.getFragmentManager();
        final AtomicInteger confirmed = new AtomicInteger();
        Runnable onConfirm = new Runnable() {
            @Override
            public void run() {
                confirmed.incrementAndGet();
            }
        };
        // A burst of expired-token answers, before and after the first dialog is shown.
        TokenExceedAlertDialog.show(activity, onConfirm);
        // This second call comes before any flush, while the first add is still pending, so the
        // one-at-a-time guard has to hold before the fragment exists.
        TokenExceedAlertDialog.show(activity);
        assertEquals(1, open(fm));
        TokenExceedAlertDialog.show(activity);
        assertEquals(1, open(fm));

        // The tag looked up here must match the tag show uses.
        TokenExceedAlertDialog dialog = (TokenExceedAlertDialog) fm.findFragmentByTag("TokenExceedAlertDialog");
        // The button is found by resource name through ResHelper; the click should dismiss the
        // dialog and run onConfirm exactly once.
        dialog.getDialog().findViewById(ResHelper.getId(activity, "token_exceed_confirm")).performClick();
        assertEquals(0, open(fm));
        assertEquals(1, confirmed.get());

        // Once closed, a later expiry opens it again.
        TokenExceedAlertDialog.show(activity);
        assertEquals(1, open(fm));
        // The one-at-a-time flag is process-wide: the activity going away clears it for later ones.
        controller.destroy();
        // A fresh activity with its own fragment manager shows that the guard state does not stay
        // tied to the destroyed one.
        ActivityController<Activity> next = Robolectric.buildActivity(Activity.class).setup();
        TokenExceedAlertDialog.show(next.get());
        assertEquals(1, open(next.get().getFragmentManager()));
        next.destroy();
    }
}

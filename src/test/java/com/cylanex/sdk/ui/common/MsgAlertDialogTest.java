/*
 * Checks that a MsgAlertDialog built through its Builder runs the listener of whichever button is
 * tapped and then removes itself. click flushes pending fragment transactions so the dialog is
 * found under its tag, taps a button in its window, then flushes again and idles the main looper
 * so the dismissal has landed before the assertion. The two dialogs are shown one after the other
 * on the same Activity, and the shared calls list records the order in which the listeners ran.
 */
package com.cylanex.sdk.ui.common;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Looper;
import android.view.View;

import com.cylanex.sdk.core.util.ResHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MsgAlertDialogTest {

    private static void click(Activity activity, String id) {
        FragmentManager fm = activity.getFragmentManager();
        // Builder.show commits the fragment without waiting, so it cannot be found by tag until
        // pending transactions run.
        fm.executePendingTransactions();
        MsgAlertDialog dialog = (MsgAlertDialog) fm.findFragmentByTag("MsgAlertDialog");
        // The buttons sit in the Dialog's window, so they are found through getDialog rather than
        // the fragment's view.
        dialog.getDialog().findViewById(ResHelper.getId(activity, id)).performClick();
        fm.executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachButtonRunsItsListenerAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        View.OnClickListener confirm = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calls.add("confirm");
            }
        };
        View.OnClickListener cancel = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calls.add("cancel");
            }
        };
        new MsgAlertDialog.Builder().setTitle("退出游戏").setMessage("是否退出游戏")
                .setOnConfirmListener("确定", confirm).setOnCancelListener("再玩会", cancel)
                .show(activity.getFragmentManager());
        click(activity, "msg_alert_confirm");
        assertNull(activity.getFragmentManager().findFragmentByTag("MsgAlertDialog"));

        // No title and a confirm button with no label of its own, so the dialog is shown with
        // fewer fields filled.
        new MsgAlertDialog.Builder().setMessage("是否退出游戏")
                .setOnConfirmListener(confirm).setOnCancelListener("再玩会", cancel)
                .show(activity.getFragmentManager());
        click(activity, "msg_alert_cancel");
        assertNull(activity.getFragmentManager().findFragmentByTag("MsgAlertDialog"));
        // One entry per tap in order: each tap ran only its own button's listener, and once.
        assertEquals("[confirm, cancel]", calls.toString());
    }
}

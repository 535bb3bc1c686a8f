/*
 * Checks that pressing back on WebPayActivity in platform-coin recharge mode asks for confirmation
 * before giving up. After the user confirms, the activity reports result code 0 only to the
 * recharge (wallet) callback and finishes. Both PayDispatcher callbacks are registered and write
 * tagged entries into one list, so a report to the wrong slot or a second report would change the
 * single expected entry. The test also checks that the HTML form given in the intent is loaded
 * into the WebView with its percent signs and hashes left as written.
 */
package com.cylanex.sdk.ui.pay;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.cylanex.sdk.TestSupport;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.open.api.OnRechargeResultCallbacks;
import com.cylanex.sdk.ui.data.model.OrderPayUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Giving up a platform-coin payment asks first, then reports 0 on the wallet slot, never on the game's. */
@RunWith(RobolectricTestRunner.class)
public class WebPayActivityTest {

    @Test
    public void backConfirmedReportsFailureOnTheSlotOfItsMode() throws Exception {
        final List<String> results = new ArrayList<>();
        // Both slots log into the same list with a prefix, so the final assertion can tell which
        // slot was used.
        PayDispatcher.with().setCallback(new OnRechargeResultCallbacks() {
            @Override
            public void onResult(int resultCode) {
                results.add("game:" + resultCode);
            }
        });
        PayDispatcher.with().setRechargeCallback(new OnRechargeResultCallbacks() {
            @Override
            public void onResult(int resultCode) {
                results.add("wallet:" + resultCode);
            }
        });
        // an earlier payment's result does not carry over
        new WebPayActivity.JsApiCallback(null).payRes("{\"code\":1}");
        // One Alipay pay URL whose content holds "%" and "#", sent in PLATFORM_COIN_RECHARGE mode,
        // which selects the wallet slot.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebPayActivity.class).putExtras(WebPayActivity.toBundle(
                Collections.singletonList(OrderPayUrl.create(PayDispatcher.PAYMENT_METHOD_ALIPAY, "<body>收银台 100% #1</body>")),
                WebPayActivity.PLATFORM_COIN_RECHARGE));
        WebPayActivity activity = Robolectric.buildActivity(WebPayActivity.class, intent).setup().get();
        // the form reaches the page as written, not read as percent-encoded
        WebView webView = ResHelper.findViewById(activity.getWindow().getDecorView(), "web_pay_content");
        // The body is wrapped in html tags and loaded through loadDataWithBaseURL, so "100%" is
        // not taken as an escape and "#1" does not cut the data short.
        assertEquals("<html><body>收银台 100% #1</body></html>", shadowOf(webView).getLastLoadDataWithBaseURL().data);

        // Back does not finish at once; it adds the confirm dialog, which only appears once
        // pending fragment transactions run.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment confirm = (DialogFragment) activity.getFragmentManager().findFragmentByTag("MsgAlertDialog");
        // Confirming is what triggers the failure report; the report is awaited because it may
        // arrive later.
        ResHelper.findViewById(confirm.getView(), "msg_alert_confirm").performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !results.isEmpty();
            }
        });
        // Exactly one entry, code 0 on the wallet slot, and none on the game's.
        assertEquals(Collections.singletonList("wallet:0"), results);
        assertTrue(activity.isFinishing());
    }
}

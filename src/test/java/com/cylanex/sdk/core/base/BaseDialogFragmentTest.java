/*
 * Tests BaseDialogFragment through a small subclass that names a real layout and a style name the
 * test expects not to resolve, and that records its initView and initData calls in order. The test
 * shows the dialog with arguments, runs the main looper, then checks the returned instance, the
 * fragment under its tag, that the dialog is showing, the order of the calls, and the theme it
 * fell back to.
 */
package com.cylanex.sdk.core.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import com.cylanex.sdk.core.util.ResHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseDialogFragmentTest {

    /**
     * Public and static, as the platform needs in order to create a fragment again through its
     * no-argument constructor.
     */
    public static class TestDialog extends BaseDialogFragment {
        final List<String> calls = new ArrayList<>();

        @Override
        protected String getLayoutResName() {
            return "yc_dialog_msg_alert";
        }

        @Override
        protected String dialogStyle() {
            return "YCSDK.NoSuchStyle";
        }

        @Override
        protected void initView(View root) {
            // Writes "view:v" only when the root view and the arguments were both present, so the
            // check below proves arguments were attached before initView ran.
            calls.add(root != null && getArguments() != null ? "view:" + getArguments().getString("k") : "view:null");
        }

        @Override
        protected void initData() {
            calls.add("data");
        }
    }

    @Test
    public void showDialogReturnsItselfAndShowsWithArgsAndFallbackStyle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestDialog dialog = new TestDialog();
        // Window setters are safe before the dialog exists.
        dialog.setGravity(Gravity.BOTTOM);
        dialog.setDialogWidth(100);

        Bundle args = new Bundle();
        args.putString("k", "v");
        BaseDialogFragment returned = dialog.showDialog(activity.getFragmentManager(), "tag", args);
        // Running the main looper lets the pending fragment transaction commit and the dialog get
        // created before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(dialog, returned);
        assertSame(dialog, activity.getFragmentManager().findFragmentByTag("tag"));
        assertTrue(dialog.getDialog().isShowing());
        // Shows initView ran with the arguments and ran before initData.
        assertEquals("[view:v, data]", dialog.calls.toString());
        // An unknown style name falls back to the default dialog style.
        int defaultStyle = ResHelper.getStyle(activity, "YCSDK.AppTheme.ThemeOverlay.AlertDialog");
        // Guards against a hollow match where the resolved style and the theme were both 0.
        assertNotEquals(0, defaultStyle);
        assertEquals(defaultStyle, dialog.getTheme());
    }
}

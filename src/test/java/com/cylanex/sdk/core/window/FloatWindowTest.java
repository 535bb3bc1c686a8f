/*
 * Runs under Robolectric to check three things about a float window built around a FloatView on a
 * real activity. It attaches the view to the window but starts hidden. setVisible switches both
 * isShowing and the view's visibility between VISIBLE and GONE. Destroying the activity detaches
 * the view.
 */
package com.cylanex.sdk.core.window;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import com.cylanex.sdk.ui.common.FloatView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

    @Test
    public void startsHiddenThenShowsAndHides() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        FloatView view = new FloatView(activity);
        IFloatWindowProvider window = new FloatWindow.Builder(activity)
                .setContentView(view)
                .setSidePattern(FloatWindow.SIDE_NEAREST)
                .setGravity(Gravity.START | Gravity.TOP)
                .setAlpha(1.0f, 0.5f)
                .build()
                .create();
        // Drains queued main-looper work so anything create posted has run before attachment is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isAttachedToWindow());
        // Created but not yet shown, the window reports not showing and the content view is GONE
        // rather than INVISIBLE.
        assertFalse(window.isShowing());
        assertEquals(View.GONE, view.getVisibility());

        // Visibility is driven only through the provider interface, and the view's own state is
        // checked after each switch.
        window.setVisible(true);
        assertTrue(window.isShowing());
        assertEquals(View.VISIBLE, view.getVisibility());
        window.setVisible(false);
        assertFalse(window.isShowing());
        assertEquals(View.GONE, view.getVisibility());

        // The window goes with the game activity.
        controller.pause().stop().destroy();
        assertFalse(view.isAttachedToWindow());
    }
}

/*
 * Checks that an ActivityLifecycleCompat made for one activity reports pause, stop and destroy
 * only for that activity. It also checks that the compat stays in the Application's callback list
 * until its own activity is destroyed, and is gone afterwards. Registration is read by reflection
 * from the Application's private callback list.
 */
package com.cylanex.sdk.core.lifecycle;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleCompatTest {

    @Test
    public void dispatchesOnlyForItsActivityAndUnregistersAfterDestroy() throws Exception {
        ActivityController<Activity> own = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        final List<String> events = new ArrayList<>();
        // The test expects construction alone to register the callbacks; nothing else registers
        // them.
        ActivityLifecycleCompat compat = new ActivityLifecycleCompat(own.get()) {
            @Override
            protected void onPause(Activity activity) {
                events.add("pause");
            }

            @Override
            protected void onStop(Activity activity) {
                events.add("stop");
            }

            @Override
            protected void onDestroy(Activity activity) {
                events.add("destroy");
            }
        };
        // Tearing down a different activity first must add no events and must leave the callbacks
        // registered.
        other.pause().stop().destroy();
        assertTrue(registered(own.get().getApplication(), compat));

        own.pause().stop().destroy();
        // Events arrive in lifecycle order, and only for the compat's own activity.
        assertEquals("[pause, stop, destroy]", events.toString());
        assertFalse(registered(own.get().getApplication(), compat));
    }

    /**
     * Reads the framework's private callback list by its field name, which the Robolectric
     * Application class provides.
     */
    private static boolean registered(Application app, Object callbacks) throws Exception {
        Field field = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        field.setAccessible(true);
        return ((List<?>) field.get(app)).contains(callbacks);
    }
}

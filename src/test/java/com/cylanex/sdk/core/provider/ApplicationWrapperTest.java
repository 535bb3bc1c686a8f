/*
 * Checks that ApplicationWrapper.context() returns the test Application before any activity is
 * registered. After register(activity), the wrapper must track that activity and ones created
 * later, and stop listing an activity once it has been destroyed.
 */
package com.cylanex.sdk.core.provider;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApplicationWrapperTest {

    @Test
    public void contextBeforeRegisterAndActivitiesTrackedUntilDestroyed() {
        // YCSDKApi reads the config asset before register(activity).
        assertSame(RuntimeEnvironment.getApplication(), ApplicationWrapper.context());

        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        ApplicationWrapper.register(game.get());
        // Created after register, so it can only be listed if the wrapper tracks lifecycle events
        // rather than just the activity passed in.
        ActivityController<Activity> later = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(ApplicationWrapper.getActivitiesByApplication().contains(game.get()));
        assertTrue(ApplicationWrapper.getActivitiesByApplication().contains(later.get()));

        // The full teardown must remove the destroyed activity from the list.
        game.pause().stop().destroy();
        assertFalse(ApplicationWrapper.getActivitiesByApplication().contains(game.get()));
    }
}

package com.cylanex.sdk;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void activityStarts() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("com.cylanex.sdk", a.getPackageName());
    }
}

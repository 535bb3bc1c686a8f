package com.cylanex.sdk.core.provider;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.cylanex.sdk.core.image.ImageOptions;
import com.cylanex.sdk.core.util.ResHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the application context and the activities created and not yet destroyed. The context is
 * the process's application, so it is there before register(activity) runs (YCSDKApi reads the
 * game's config asset first).
 */
public final class ApplicationWrapper {
    /**
     * Volatile so context() callers see the value set under the class lock.
     */
    private static volatile Application application;
    /**
     * Guarded by its own monitor; every read and write below locks it.
     */
    private static final List<Activity> activities = new ArrayList<>();

    private static final Application.ActivityLifecycleCallbacks tracker = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            synchronized (activities) {
                activities.remove(activity);
            }
        }
    };

    private ApplicationWrapper() {
    }

    /**
     * Starts tracking the activities; the given one is already created, so it is added here.
     */
    public static void register(Activity activity) {
        // Tracking comes first because switching to a new application clears the list; adding
        // before it would drop this activity.
        track(activity.getApplication());
        add(activity);
    }

    /**
     * Prefers the process's current application and falls back to the stored one; null only when
     * neither lookup nor register has supplied one.
     */
    public static Context context() {
        Application current = currentApplication();
        if (current != null) {
            track(current);
        }
        return application;
    }

    /**
     * A copy of the tracked activities.
     */
    public static List<Activity> getActivitiesByApplication() {
        synchronized (activities) {
            return new ArrayList<>(activities);
        }
    }

    /**
     * The SDK logo shows while an image loads and when it fails.
     */
    public static ImageOptions getImageDefaultOption() {
        int logo = ResHelper.getDrawableId(context(), "yc_icon_circle_logo");
        return new ImageOptions(logo, logo);
    }

    private static void add(Activity activity) {
        synchronized (activities) {
            if (!activities.contains(activity)) {
                activities.add(activity);
            }
        }
    }

    private static synchronized void track(Application app) {
        // Same application is a no-op, so the tracker is registered once per application.
        if (app == null || app == application) {
            return;
        }
        // Activities of a previous application are dropped before switching.
        synchronized (activities) {
            activities.clear();
        }
        application = app;
        app.registerActivityLifecycleCallbacks(tracker);
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            // Any failure of the lookup yields null, and context() keeps the stored application.
            return null;
        }
    }
}

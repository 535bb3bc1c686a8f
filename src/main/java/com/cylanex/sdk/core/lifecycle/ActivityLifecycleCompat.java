package com.cylanex.sdk.core.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

/**
 * Hands the lifecycle of one activity to overridable hooks. Only events of the activity the
 * context belongs to are passed on, and the callbacks are unregistered once it is destroyed. A
 * context that is no activity binds nothing and receives no events.
 */
public class ActivityLifecycleCompat implements Application.ActivityLifecycleCallbacks {
    private Activity activity;

    public ActivityLifecycleCompat(Context context) {
        // Unwraps wrappers until an activity or a plain context is reached; the first activity
        // found wins.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            activity = (Activity) context;
            // Callbacks register with the application, so events of every activity arrive; the
            // identity checks below filter them.
            activity.getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Null when the context led to no activity.
     */
    protected Activity getActivity() {
        return activity;
    }

    protected void onPause(Activity activity) {
    }

    protected void onStop(Activity activity) {
    }

    protected void onDestroy(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == this.activity) onPause(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity == this.activity) onStop(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == this.activity) {
            onDestroy(activity);
            // Runs after the hook, so onDestroy still sees the activity; afterwards the
            // application no longer holds this object.
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }
}

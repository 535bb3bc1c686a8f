/*
 * Shows a view as its own application-type window on an activity and lets the user drag it.
 * Builder collects the view, gravity, side pattern and two alpha levels. create() hides the view,
 * installs DragListener, hooks destroy() to the activity's onDestroy and posts attach() to the
 * decor view. A drag edits the shared LayoutParams, and update() pushes them to the WindowManager
 * only once the view is added. After a drag, moveToSide animates params.x to an edge, while
 * touched() restores full alpha and restarts the fade timer.
 */
package com.cylanex.sdk.core.window;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.cylanex.sdk.core.lifecycle.ActivityLifecycleCompat;
import com.cylanex.sdk.core.util.LogHelper;

/**
 * A small window over the game activity (an application window, so no overlay permission is
 * needed). It starts hidden, can be dragged, and after a drag moves to a side as the side pattern
 * says. It is fully opaque while touched and fades to the idle alpha a few seconds later.
 */
public class FloatWindow implements IFloatWindowProvider {
    /**
     * Side patterns: go to the left edge, go to the right edge, go to the nearer of the two; any
     * other value leaves the window where it was dropped.
     */
    public static final int SIDE_LEFT = 1;
    public static final int SIDE_RIGHT = 2;
    public static final int SIDE_NEAREST = 3;

    /**
     * Milliseconds after the last touch, or after showing, before fadeOut lowers the alpha.
     */
    private static final long IDLE_DELAY = 3000;

    private final Activity activity;
    private final View contentView;
    private final int sidePattern;
    private final float activeAlpha;
    private final float idleAlpha;
    private final WindowManager.LayoutParams params;
    /**
     * Handler on the main thread: fadeOut runs on it, and setVisible reposts itself to it when
     * called from other threads.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True only between a successful addView and destroy(). update() and destroy() use the
     * WindowManager only while it is set.
     */
    private boolean added;
    /**
     * The last visibility requested, which isShowing reports whether or not the view was ever
     * added.
     */
    private boolean showing;

    private final Runnable fadeOut = new Runnable() {
        @Override
        public void run() {
            contentView.setAlpha(idleAlpha);
        }
    };

    private FloatWindow(Builder builder) {
        // A non-Activity context leaves this null, and create() then logs and stops.
        activity = builder.context instanceof Activity ? (Activity) builder.context : null;
        contentView = builder.contentView;
        sidePattern = builder.sidePattern;
        activeAlpha = builder.activeAlpha;
        idleAlpha = builder.idleAlpha;
        params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // Not focusable, so keys and focus stay with the activity. Not touch-modal, so touches
        // outside the view reach the activity window. No layout limits, so the window may be
        // placed past the screen edges.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = builder.gravity;
        params.x = 0;
        // Starts a third of the way down the screen. With the default top gravity, y counts from
        // the top.
        params.y = builder.context.getResources().getDisplayMetrics().heightPixels / 3;
    }

    @Override
    public IFloatWindowProvider create() {
        if (activity == null || contentView == null) {
            LogHelper.e("悬浮窗需要Activity上下文与内容视图!");
            return this;
        }
        // The view stays hidden until setVisible(true), so the window can be added before it is
        // shown.
        contentView.setVisibility(View.GONE);
        contentView.setOnTouchListener(new DragListener());
        // The anonymous subclass's onDestroy calls destroy(), so the window is removed along with
        // the activity.
        new ActivityLifecycleCompat(activity) {
            @Override
            protected void onDestroy(Activity activity) {
                super.onDestroy(activity);
                destroy();
            }
        };
        // register() usually runs in onCreate, before the activity window has a token, so the
        // window is added once the decor view is attached.
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                attach();
            }
        });
        return this;
    }

    private void attach() {
        // added prevents a second addView, and a finishing activity gets no window.
        if (added || activity == null || activity.isFinishing()) {
            return;
        }
        try {
            activity.getWindowManager().addView(contentView, params);
            added = true;
        } catch (Exception e) {
            LogHelper.e("添加悬浮窗失败：" + e.getMessage());
        }
    }

    @Override
    public void setVisible(final boolean visible) {
        // Off the main thread, the call reposts itself and returns, so the view is changed only on
        // the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setVisible(visible);
                }
            });
            return;
        }
        if (contentView == null) {
            return;
        }
        showing = visible;
        contentView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            // Showing counts as a touch: full alpha now, then a fade after the delay.
            touched();
        }
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    /**
     * Removes the window; called when the game activity is destroyed.
     */
    public void destroy() {
        // Cancels a pending fade so it does not run on the removed view.
        handler.removeCallbacks(fadeOut);
        showing = false;
        if (added) {
            // Cleared before removing, so a second destroy() does nothing.
            added = false;
            try {
                activity.getWindowManager().removeViewImmediate(contentView);
            } catch (Exception e) {
                LogHelper.e("移除悬浮窗失败：" + e.getMessage());
            }
        }
    }

    private void touched() {
        contentView.setAlpha(activeAlpha);
        handler.removeCallbacks(fadeOut);
        // Restarting the timer makes the fade come IDLE_DELAY after the latest touch, not the
        // first.
        handler.postDelayed(fadeOut, IDLE_DELAY);
    }

    private void update() {
        if (added) {
            activity.getWindowManager().updateViewLayout(contentView, params);
        }
    }

    private void moveToSide() {
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // The view's x when it is flush with the right edge, or 0 if the view is wider than the
        // screen.
        int right = Math.max(0, screenWidth - contentView.getWidth());
        int target;
        if (sidePattern == SIDE_LEFT) {
            target = 0;
        } else if (sidePattern == SIDE_RIGHT) {
            target = right;
        } else if (sidePattern == SIDE_NEAREST) {
            // Compares the view's center with the screen's. On a 1080px screen, a 120px view at x
            // 400 has its center at 460, which is less than 540, so it goes left.
            target = params.x + contentView.getWidth() / 2 < screenWidth / 2 ? 0 : right;
        } else {
            return;
        }
        // Animates only x, over 200 ms, pushing each frame through update().
        ValueAnimator animator = ValueAnimator.ofInt(params.x, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.x = (Integer) animation.getAnimatedValue();
                update();
            }
        });
        animator.start();
    }

    /**
     * Moves the window once the finger goes past the touch slop; a touch that does not move is
     * left to the content view, so its click listener still fires.
     */
    private class DragListener implements View.OnTouchListener {
        /**
         * Movement shorter than this distance still counts as a tap.
         */
        private final int touchSlop = ViewConfiguration.get(contentView.getContext()).getScaledTouchSlop();
        private float downRawX;
        private float downRawY;
        private int downX;
        private int downY;
        private boolean moving;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    touched();
                    // Uses raw screen coordinates, because the window itself moves and
                    // view-relative ones would shift with it.
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    downX = params.x;
                    downY = params.y;
                    moving = false;
                    // Returning false passes the down event to the view, so its press and click
                    // handling start as usual.
                    return false;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downRawX;
                    float dy = event.getRawY() - downRawY;
                    if (!moving && Math.hypot(dx, dy) > touchSlop) {
                        moving = true;
                        // Once past the slop, a synthetic cancel ends the view's press so no click
                        // fires when the finger lifts.
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        v.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    if (moving) {
                        // Position is the down position plus the total offset, not a sum of
                        // deltas, so int truncation does not build up.
                        params.x = downX + (int) dx;
                        params.y = downY + (int) dy;
                        update();
                    }
                    // Moves are consumed only while dragging.
                    return moving;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touched();
                    if (moving) {
                        moving = false;
                        // A cancel after a drag also sends the window to its side.
                        moveToSide();
                        return true;
                    }
                    return false;
                default:
                    return moving;
            }
        }
    }

    public static class Builder {
        private final Context context;
        private View contentView;
        private int sidePattern = SIDE_NEAREST;
        private int gravity = android.view.Gravity.START | android.view.Gravity.TOP;
        private float activeAlpha = 1.0f;
        private float idleAlpha = 0.5f;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public Builder setSidePattern(int pattern) {
            this.sidePattern = pattern;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * @param activeAlpha alpha while touched or just shown
         * @param idleAlpha   alpha a few seconds after the last touch
         */
        public Builder setAlpha(float activeAlpha, float idleAlpha) {
            this.activeAlpha = activeAlpha;
            this.idleAlpha = idleAlpha;
            return this;
        }

        public FloatWindow build() {
            return new FloatWindow(this);
        }
    }
}

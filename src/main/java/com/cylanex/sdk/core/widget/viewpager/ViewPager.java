/*
 * Places page n at n times the width and shows the current page by scrolling the whole group
 * horizontally. populate keeps the items list in step with the window of currentItem plus or minus
 * offscreenPageLimit: it destroys pages outside the window, creates missing ones, marks the
 * primary page and calls finishUpdate. populate runs on adapter set, on data change, on limit
 * change and on every page change. A drag starts after a mostly horizontal move past the touch
 * slop and follows the finger within bounds. On release the pager picks a page by fling velocity
 * or by the nearest position and scrolls there.
 */
package com.cylanex.sdk.core.widget.viewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A horizontal pager of full-size pages that snaps to a page after a swipe. Pages come from a
 * {@link PagerAdapter}; the pager keeps the current page and {@code offscreenPageLimit} pages on
 * either side of it.
 */
public class ViewPager extends ViewGroup {
    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    public static class SimpleOnPageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
        }
    }

    /**
     * Pairs an adapter object with the position it was created for. Children are matched back to
     * these entries through isViewFromObject.
     */
    private static class ItemInfo {
        final Object object;
        final int position;

        ItemInfo(Object object, int position) {
            this.object = object;
            this.position = position;
        }
    }

    /**
     * The pages currently created, in no set order; they are found by a linear scan.
     */
    private final List<ItemInfo> items = new ArrayList<>();
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private PagerAdapter adapter;
    private int currentItem;
    private int offscreenPageLimit = 1;
    private boolean dragging;
    private float downX;
    private float downY;
    private float lastX;
    private VelocityTracker velocityTracker;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }
    };

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        // Four times the platform minimum, so only a fast swipe moves a page on its own.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Shows the adapter's first page. No onPageSelected is fired for it.
     */
    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
            // The old adapter's pages are destroyed and finished before the switch, so none of
            // them outlive it.
            for (ItemInfo ii : items) {
                this.adapter.destroyItem(this, ii.position, ii.object);
            }
            this.adapter.finishUpdate(this);
            items.clear();
        }
        this.adapter = adapter;
        currentItem = 0;
        scrollTo(0, 0);
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            populate();
        }
    }

    public void setOffscreenPageLimit(int limit) {
        // Values below 1 become 1, so both neighbours of the current page always exist.
        offscreenPageLimit = Math.max(1, limit);
        populate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves to {@code item}; onPageSelected fires only when the page changes. Without an adapter
     * this does nothing.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        // Example: with 5 pages, item 9 clamps to 4 and item -2 clamps to 0.
        int target = Math.max(0, Math.min(adapter.getCount() - 1, item));
        boolean changed = target != currentItem;
        currentItem = target;
        populate();
        int destX = target * getWidth();
        // A smooth scroll needs a known width. It runs for 300 ms, driven frame by frame by
        // computeScroll.
        if (smoothScroll && getWidth() > 0) {
            scroller.startScroll(getScrollX(), 0, destX - getScrollX(), 0, 300);
            postInvalidateOnAnimation();
        } else {
            scroller.abortAnimation();
            scrollTo(destX, 0);
        }
        if (changed) {
            // Iterates over a copy, so a listener may add listeners during the callback.
            for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                listener.onPageSelected(target);
            }
        }
    }

    private void populate() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        // When the data shrinks, the current page is pulled back to the last one. With an empty
        // adapter, end becomes -1: every page is destroyed and setPrimaryItem receives null.
        if (count > 0 && currentItem >= count) {
            currentItem = count - 1;
        }
        // Example: current page 3, limit 1 and 5 pages give the window 2..4.
        int start = Math.max(0, currentItem - offscreenPageLimit);
        int end = Math.min(count - 1, currentItem + offscreenPageLimit);
        for (Iterator<ItemInfo> it = items.iterator(); it.hasNext(); ) {
            ItemInfo ii = it.next();
            if (ii.position < start || ii.position > end) {
                adapter.destroyItem(this, ii.position, ii.object);
                it.remove();
            }
        }
        for (int position = start; position <= end; position++) {
            if (infoForPosition(position) == null) {
                // Each new page is recorded with its position; onLayout places its view from that.
                items.add(new ItemInfo(adapter.instantiateItem(this, position), position));
            }
        }
        ItemInfo current = infoForPosition(currentItem);
        adapter.setPrimaryItem(this, currentItem, current == null ? null : current.object);
        adapter.finishUpdate(this);
        requestLayout();
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : items) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    private ItemInfo infoForChild(View child) {
        if (adapter == null) {
            return null;
        }
        for (ItemInfo ii : items) {
            if (adapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Every page is measured exactly to the inner size of the pager.
        int childWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo ii = infoForChild(child);
            // Example: width 1080 and page 2 give left = 2160 + paddingLeft. A child that matches
            // no page is placed on the current page.
            int left = (ii == null ? currentItem : ii.position) * width + getPaddingLeft();
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        // While no scroll animation is running, the pager realigns to the current page after each
        // layout; during a settle the scroller keeps control.
        if (scroller.isFinished()) {
            scrollTo(currentItem * width, 0);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A running settle is aborted, because its target came from the old width.
        scroller.abortAnimation();
        scrollTo(currentItem * w, 0);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (adapter == null) {
            return false;
        }
        // The right bound is the last page's left edge, (count - 1) times width.
        return direction < 0 ? getScrollX() > 0 : getScrollX() < (adapter.getCount() - 1) * getWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With one page or none, children keep every touch.
        if (adapter == null || adapter.getCount() <= 1) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                // A touch during a settle stops the animation and takes over the drag at once.
                dragging = !scroller.isFinished();
                if (dragging) {
                    scroller.abortAnimation();
                }
                trackVelocity(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // The drag starts only when the horizontal move passes the slop and outweighs the
                // vertical one, so vertical scrolling inside a page still works.
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    startDrag(ev);
                }
                trackVelocity(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        trackVelocity(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    startDrag(event);
                }
                if (dragging) {
                    // Example: with 3 pages of width 1080, the scroll is clamped to 0..2160.
                    float maxX = (adapter.getCount() - 1) * getWidth();
                    float x = getScrollX() + lastX - event.getX();
                    scrollTo((int) Math.max(0, Math.min(maxX, x)), 0);
                    lastX = event.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    int width = Math.max(1, getWidth());
                    int target;
                    // A fast fling moves one page in the fling's direction; a negative velocity
                    // (finger moving left) goes to the next page, and setCurrentItem clamps at the
                    // ends. Otherwise the nearest page wins: scrollX 1700 with width 1080 gives
                    // 1.57, which rounds to page 2.
                    if (Math.abs(velocity) > minFlingVelocity) {
                        target = velocity < 0 ? currentItem + 1 : currentItem - 1;
                    } else {
                        target = Math.round(getScrollX() / (float) width);
                    }
                    setCurrentItem(target, true);
                }
                // The tracker is recycled at every up and cancel, so the next gesture starts
                // fresh.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                return true;
            default:
                return true;
        }
    }

    private void startDrag(MotionEvent ev) {
        dragging = true;
        lastX = ev.getX();
        if (getParent() != null) {
            // Keeps ancestors from taking over the gesture once this pager is dragging.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Obtained lazily, on the first event that needs it.
     */
    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }
}

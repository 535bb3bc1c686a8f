/*
 * Drives a RefreshViewLayout with a ListView child using synthetic drags, and records onRefresh
 * and onLoadMore calls. Pulling down starts a refresh and pulling up starts a load-more. finish
 * ends each one, and a finish with its second argument true stops further load-more callbacks
 * until a refresh finishes with false. setEnableLoadMore(false) also suppresses the callback until
 * it is turned back on.
 */
package com.cylanex.sdk.core.widget.refresh;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.cylanex.sdk.core.util.ViewRefreshState;
import com.cylanex.sdk.core.widget.refresh.api.RefreshLayout;
import com.cylanex.sdk.core.widget.refresh.listener.OnRefreshLoadMoreListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RefreshViewLayoutTest {

    /**
     * Sends a down event, five evenly spaced moves 16 ms apart, then an up event. From 100 to 600
     * the moves reach 200, 300, 400, 500 and 600.
     */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            float y = fromY + (toY - fromY) * i / 5;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void pullsFireRefreshAndLoadMoreUntilNoMoreData() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RefreshViewLayout layout = new RefreshViewLayout(activity);
        layout.addView(new ListView(activity));
        // Called by hand because the layout is built in code, and the platform calls
        // onFinishInflate only after inflating XML.
        layout.onFinishInflate();
        activity.setContentView(layout);
        // Measuring and laying out by hand gives the layout a 480×800 size before the drags.
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
        final List<String> calls = new ArrayList<>();
        layout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                calls.add("refresh");
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                calls.add("loadMore");
            }
        });
        // Safe before any pull, and fires nothing.
        layout.finish(ViewRefreshState.Default, false);

        // A 500 px pull down starts a refresh; finish then closes it so the next gesture can
        // begin.
        drag(layout, 100, 600);
        layout.finish(ViewRefreshState.Refresh, false);
        // Pulling up from 700 to 100 starts the first load-more.
        drag(layout, 700, 100);
        // An empty page ends load-more: a further pull up only shows the footer.
        layout.finish(ViewRefreshState.LoadMore, true);
        drag(layout, 700, 100);
        assertEquals("[refresh, loadMore]", calls.toString());

        // A refresh that brings data back opens load-more again.
        drag(layout, 100, 600);
        layout.finish(ViewRefreshState.Refresh, false);
        // With load-more disabled, this pull up must add no callback; after re-enabling, the next
        // pull adds exactly one.
        layout.setEnableLoadMore(false);
        drag(layout, 700, 100);
        layout.setEnableLoadMore(true);
        drag(layout, 700, 100);
        assertEquals("[refresh, loadMore, refresh, loadMore]", calls.toString());
    }
}

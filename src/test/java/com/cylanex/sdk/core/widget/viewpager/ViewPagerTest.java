/*
 * Tests the SDK's ViewPager with a FragmentPageAdapter of three pages, each created by a factory
 * that records the fragments it makes. It checks that layout creates the first page and one
 * neighbour, that only the current page's fragment is marked visible to the user, and that a left
 * swipe moves to page 1. It also checks that onPageSelected fires only when the page changes, and
 * that moving to page 2 creates that page and detaches page 0.
 */
package com.cylanex.sdk.core.widget.viewpager;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerTest {

    /**
     * Public and static so the platform can create the fragment again through its no-argument
     * constructor.
     */
    public static class PageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new TextView(inflater.getContext());
        }
    }

    @Test
    public void pagesThroughFragmentsAndReportsOnlyChanges() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // A generated id gives the pager a unique view id before the adapter adds fragments to it.
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        final List<Integer> selected = new ArrayList<>();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });
        // Before an adapter exists this does nothing.
        pager.setCurrentItem(1, false);

        final List<Fragment> made = new ArrayList<>();
        // One factory serves all three pages, so made lists fragments in the order they were
        // created.
        OnFragmentResult factory = new OnFragmentResult() {
            @Override
            public Fragment createFragment() {
                Fragment fragment = new PageFragment();
                made.add(fragment);
                return fragment;
            }
        };
        FragmentPageAdapter adapter = new FragmentPageAdapter(activity.getFragmentManager())
                .setDataChanged(factory, factory, factory);
        pager.setAdapter(adapter);
        // Measure and layout let the pager fill in its pages, which is when the first fragments
        // get made.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        // The first page and one neighbour are made; only the first is visible to the user.
        assertEquals(2, made.size());
        assertTrue(made.get(0).getUserVisibleHint());
        assertFalse(made.get(1).getUserVisibleHint());
        assertEquals(2, pager.getChildCount());

        long t = SystemClock.uptimeMillis();
        // A 340 px drag to the left over 600 ms, starting with a short 30 px move, must move the
        // pager to page 1.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 370, 300, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, 60, 300, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 60, 300, 0));
        assertEquals(1, pager.getCurrentItem());

        // Setting page 1 while already on it adds nothing to selected, so the 1 recorded came from
        // the swipe.
        pager.setCurrentItem(1, false);
        pager.setCurrentItem(2, false);
        assertEquals("[1, 2]", selected.toString());
        // Page 0 left the range and was detached; page 2 was made and is the visible one.
        assertEquals(3, made.size());
        assertTrue(made.get(0).isDetached());
        assertTrue(made.get(2).getUserVisibleHint());
        assertFalse(made.get(1).getUserVisibleHint());
    }
}

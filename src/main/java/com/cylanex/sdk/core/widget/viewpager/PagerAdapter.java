package com.cylanex.sdk.core.widget.viewpager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the pages of a {@link ViewPager}. The pager calls instantiateItem and destroyItem
 * for the pages entering and leaving its range, then setPrimaryItem for the current page and
 * finishUpdate.
 */
public abstract class PagerAdapter {
    private final DataSetObservable observable = new DataSetObservable();

    public abstract int getCount();

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public abstract boolean isViewFromObject(View view, Object object);

    /**
     * The default does nothing; FragmentPageAdapter overrides it to show only the current page.
     */
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    }

    public void finishUpdate(ViewGroup container) {
    }

    /**
     * ViewPager repopulates on this: it clamps the current page and keeps pages already made at
     * the same positions.
     */
    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    /**
     * Package-private, so only the pager in this package registers.
     */
    void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}

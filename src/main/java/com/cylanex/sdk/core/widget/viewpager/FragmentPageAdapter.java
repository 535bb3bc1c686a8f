/*
 * Collects every attach, add and detach the pager asks for into one transaction, which
 * finishUpdate commits and runs at once. Fragments are found by a tag built from the container id
 * and the page position, so a fragment the manager already holds is reattached instead of created
 * again.
 */
package com.cylanex.sdk.core.widget.viewpager;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages made of framework fragments. A page's fragment is made once, on first show, and kept
 * under a tag; pages leaving the pager's range are detached, not removed, so they keep their
 * state. Only the current page gets a true user-visible hint.
 */
public class FragmentPageAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    /**
     * One factory per page; the array length is the page count.
     */
    private OnFragmentResult[] results = new OnFragmentResult[0];
    private FragmentTransaction transaction;
    private Fragment primaryItem;

    public FragmentPageAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public FragmentPageAdapter setDataChanged(OnFragmentResult... results) {
        // A null argument becomes an empty array, so getCount and the pager never meet null.
        this.results = results == null ? new OnFragmentResult[0] : results;
        notifyDataSetChanged();
        return this;
    }

    @Override
    public int getCount() {
        return results.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // Example: container id 7 and position 2 give the tag "android:switcher:7:2", so a page is
        // found again only at the same position in the same container.
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            transaction.attach(fragment);
        } else {
            fragment = results[position].createFragment();
            transaction.add(container.getId(), fragment, tag);
        }
        // Pages that are not the current one start out hidden from the menu and the user;
        // setPrimaryItem switches on the current page.
        if (fragment != primaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        transaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != primaryItem) {
            if (primaryItem != null) {
                primaryItem.setMenuVisibility(false);
                primaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            primaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // The commit is allowed after state is saved, so paging does not throw then. Running
            // the pending transaction at once puts the fragments' views in the container before
            // the pager next lays out and matches children to pages.
            transaction.commitAllowingStateLoss();
            transaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page object owns a child exactly when that child is the fragment's root view.
        return ((Fragment) object).getView() == view;
    }
}

package com.cylanex.sdk.core.widget.viewpager;

import android.app.Fragment;

/**
 * Makes the fragment of one pager page; called only when the page is first shown.
 */
public interface OnFragmentResult {

    /**
     * Not called while a fragment with that page's tag is in the manager.
     */
    Fragment createFragment();
}

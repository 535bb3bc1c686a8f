/*
 * Checks PagingHelper's page numbers: LoadMore moves one page past the last one returned, while
 * Default, Refresh and Append each start again at page 1.
 */
package com.cylanex.sdk.core.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PagingHelperTest {

    @Test
    public void loadMoreAdvancesAndEveryOtherStateRestartsAtPageOne() {
        PagingHelper paging = PagingHelper.create();
        assertEquals(1, paging.getCurrentPage(ViewRefreshState.Default));
        // Starts at 1 and then counts up: 1, 2, 3.
        assertEquals(2, paging.getCurrentPage(ViewRefreshState.LoadMore));
        assertEquals(3, paging.getCurrentPage(ViewRefreshState.LoadMore));
        assertEquals(1, paging.getCurrentPage(ViewRefreshState.Refresh));
        assertEquals(2, paging.getCurrentPage(ViewRefreshState.LoadMore));
        // Append resets like Refresh, so the next LoadMore asks for page 2 again.
        assertEquals(1, paging.getCurrentPage(ViewRefreshState.Append));
        assertEquals(2, paging.getCurrentPage(ViewRefreshState.LoadMore));
        assertEquals(1, paging.getCurrentPage(ViewRefreshState.Default));
    }
}

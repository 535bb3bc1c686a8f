/*
 * Tracks the page number for a paged list: it advances by one on each load-more and restarts at
 * page 1 on any other refresh state.
 */
package com.cylanex.sdk.core.util;

/**
 * 分页页码，首页为 1
 */
public class PagingHelper {
    private static final int FIRST_PAGE = 1;
    private int page = FIRST_PAGE;

    public static PagingHelper create() {
        return new PagingHelper();
    }

    /**
     * LoadMore 返回下一页，其余状态回到首页
     */
    public int getCurrentPage(ViewRefreshState state) {
        if (state == ViewRefreshState.LoadMore) {
            page++;
        } else {
            page = FIRST_PAGE;
        }
        return page;
    }
}

package com.cylanex.sdk.core.widget.refresh.listener;

import com.cylanex.sdk.core.widget.refresh.api.RefreshLayout;

/**
 * Told when the user pulls down at the top (refresh) or pulls up at the bottom (load more).
 */
public interface OnRefreshLoadMoreListener {

    /**
     * The layout stays refreshing or loading until the host calls finish.
     */
    void onRefresh(RefreshLayout refreshLayout);

    void onLoadMore(RefreshLayout refreshLayout);
}

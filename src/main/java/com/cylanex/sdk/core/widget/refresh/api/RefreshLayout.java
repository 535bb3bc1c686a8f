package com.cylanex.sdk.core.widget.refresh.api;

import com.cylanex.sdk.core.widget.refresh.listener.OnRefreshLoadMoreListener;

/**
 * The pull-to-refresh container as its listener sees it.
 */
public interface RefreshLayout {

    /**
     * The listener is passed this view with only these operations exposed.
     */
    void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener);

    void setEnableLoadMore(boolean enabled);
}

package com.cylanex.sdk.core.util;

/**
 * 列表刷新状态
 */
public enum ViewRefreshState {
    /** 首次或筛选后加载：显示加载框与空视图 */
    Default,
    /** 下拉刷新 */
    Refresh,
    /** 加载下一页 */
    LoadMore,
    /** 静默重新加载，替换列表内容 */
    Append
}

package com.cn.telnoza.szdt_v2.list;

/**
 * Told when a {@link SwipeMenuListView} is pulled down (refresh) or up (load more).
 */
public interface DTListViewListener {
    void onDTListRefresh();

    void onDTListLoadMore();
}

package com.cn.telnoza.szdt_v2.list;

/**
 * Fills the menu of each row of a {@link SwipeMenuListView}.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}

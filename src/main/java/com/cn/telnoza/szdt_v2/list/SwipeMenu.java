package com.cn.telnoza.szdt_v2.list;

import java.util.ArrayList;
import java.util.List;

/**
 * The items shown when a row of a {@link SwipeMenuListView} is swiped.
 */
public class SwipeMenu {

    final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}

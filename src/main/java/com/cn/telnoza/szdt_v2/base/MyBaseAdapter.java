/*
 * Generic list adapter base: count, item and id all come from the shared public list, and getView
 * is left to subclasses.
 */
package com.cn.telnoza.szdt_v2.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class MyBaseAdapter<T> extends BaseAdapter {

    public Context context;
    public List<T> list;

    public MyBaseAdapter(Context context, List<T> list) {
        this.context = context;
        // Only the reference is stored, so changes the caller makes to the same list show up in
        // getCount and getItem.
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items move.
        return position;
    }
}

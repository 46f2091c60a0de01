/*
 * Base for pages that are plain objects rather than fragments: the constructor builds the root
 * view, and the caller must invoke initData.
 */
package com.cn.telnoza.szdt_v2.base;

import android.content.Context;
import android.view.View;

public abstract class BasePager {

    public Context context;
    public View view;

    public BasePager(Context context) {
        this.context = context;
        // initView runs inside this constructor, before subclass field initialisers, so it must
        // not rely on them.
        view = initView();
    }

    public View getRootView() {
        return view;
    }

    public abstract View initView();

    public abstract void initData();
}

/*
 * Holds the look of one menu button. SwipeMenuListView.buildMenu reads these package-private
 * fields directly, and the setters fill them. An unset width or title size stays 0, and the text
 * colour stays black.
 */
package com.cn.telnoza.szdt_v2.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * One button of a {@link SwipeMenu}.
 */
public class SwipeMenuItem {

    private final Context context;
    Drawable background;
    Drawable icon;
    String title;
    int width;
    int titleSize;
    int titleColor = Color.BLACK;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setIcon(int resId) {
        // The icon is loaded at once through the context's theme; Resources.getDrawable(int,
        // Theme) exists from API 21.
        icon = context.getResources().getDrawable(resId, context.getTheme());
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }
}

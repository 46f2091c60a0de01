/*
 * Shows each string in the list as a square, centre-cropped image, loaded by xUtils BitmapUtils
 * from a URL or a local path.
 */
package com.cn.telnoza.szdt_v2.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 九宫格图片：每格一张图（网络地址或本地路径）
 */
public class GridImgAdapter extends MyBaseAdapter<String> {

    private final BitmapUtils bitmapUtils;

    public GridImgAdapter(Context context, List<String> list) {
        super(context, list);
        bitmapUtils = new BitmapUtils(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView iv = (ImageView) convertView;
        if (iv == null) {
            iv = new ImageView(context);
            // 100 dp in pixels; at density 2.0 each cell is 200 by 200 px.
            int size = (int) (100 * context.getResources().getDisplayMetrics().density);
            iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Clearing first keeps a recycled cell from showing its old image while the new one loads.
        iv.setImageDrawable(null);
        bitmapUtils.display(iv, list.get(position));
        return iv;
    }
}

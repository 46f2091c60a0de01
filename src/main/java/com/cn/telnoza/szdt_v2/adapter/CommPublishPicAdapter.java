/*
 * Passes the context and list of picture strings straight to GridImgAdapter, which supplies all of
 * the grid's behaviour.
 */
package com.cn.telnoza.szdt_v2.adapter;

import android.content.Context;

import com.cn.telnoza.szdt_v2.util.GridImgAdapter;

import java.util.List;

/**
 * 发布页选中的图片，最后一格是"添加"图片
 */
public class CommPublishPicAdapter extends GridImgAdapter {

    public CommPublishPicAdapter(Context context, List<String> list) {
        super(context, list);
    }
}

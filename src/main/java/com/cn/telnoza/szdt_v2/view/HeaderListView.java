/*
 * Adds nothing of its own and inherits NewListView's measuring, so every row is laid out.
 */
package com.cn.telnoza.szdt_v2.view;

import android.content.Context;
import android.util.AttributeSet;

/** 投票详情头部里的选项列表，展开全部条目 */
public class HeaderListView extends NewListView {

    public HeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

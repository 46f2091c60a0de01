/*
 * Renders each reply under a community comment as one text row built from an AnswerList's two
 * names and its content. Item count and lookup come from MyBaseAdapter's list.
 */
package com.cn.telnoza.szdt_v2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.CommunityCommentBean;
import com.cn.telnoza.szdt_v3.R;

import java.util.List;

/**
 * 评论下的回复："某某 回复 某某: 内容"
 */
public class CommunityAnswerAdapter extends MyBaseAdapter<CommunityCommentBean.AnswerList> {

    public CommunityAnswerAdapter(Context context, List<CommunityCommentBean.AnswerList> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, and only a null convertView inflates
        // item_comm_answer, so the text below is set again on every call.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_comm_answer, null);
        }
        // For stuName "A", lastStuName "B" and content "hi", the row reads "A 回复 B: hi".
        CommunityCommentBean.AnswerList answer = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_item_comm_answer))
                .setText(answer.stuName + " 回复 " + answer.lastStuName + ": " + answer.content);
        return convertView;
    }
}

/*
 * Holds a basePath string and a list of nested items, each with icon, nickName, formatDate and
 * content strings.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

/** 投票评论列表 */
public class VoteCommentBean {
    public String basePath;
    public List<VoteCommentItem> data;

    public static class VoteCommentItem {
        public String icon;
        public String nickName;
        public String formatDate;
        public String content;
    }
}

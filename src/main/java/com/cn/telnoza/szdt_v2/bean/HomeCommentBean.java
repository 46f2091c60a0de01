/*
 * An errorCode string and a commentData list, each comment holding the user's icon, name, date and
 * text.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

/** 首页动态的评论列表 */
public class HomeCommentBean {

    public String errorCode;
    public List<HomeCommentItem> commentData;

    public static class HomeCommentItem {
        public String userIcon;
        public String userName;
        public String commDate;
        public String userComm;
    }
}

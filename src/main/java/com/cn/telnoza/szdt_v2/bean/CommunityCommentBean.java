/*
 * The post itself is a CommunityListBean, and each comment reuses every post field by extending
 * that type, adding only its nested reply list.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

/**
 * 社区详情：帖子和它的评论，每条评论带着对它的回复
 */
public class CommunityCommentBean {

    public CommunityListBean community;
    public List<CommentList> commentList;

    public static class CommentList extends CommunityListBean {
        public List<AnswerList> answerList;
    }

    public static class AnswerList {
        public String stuName;
        public String lastStuName;
        public String content;
    }
}

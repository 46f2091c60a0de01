/*
 * The whole detail, options and comments included, is Serializable so it can be passed to another
 * screen as one Intent extra; counts such as allPeople and each option's count arrive as strings.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.io.Serializable;
import java.util.List;

/** 投票详情: votetype "0" 赞成/反对; optiontype "0" 文字, "1" 图片, "2" 图文 */
public class VoteItemDetailBean implements Serializable {
    public String id;
    public String title;
    public String image;
    public String content;
    public String descript;
    public String createtime;
    public String begintime;
    public String endtime;
    public String votetype;
    public String optiontype;
    public String votemodel;
    public String process;
    public String canVote;
    public String allPeople;
    public String iconBase;
    public List<Options> options;
    public List<CommentList> commentList;

    /**
     * Each option carries its own oId, oDescript, oImage, count and cOptionId, all as strings.
     */
    public static class Options implements Serializable {
        public String oId;
        public String oDescript;
        public String oImage;
        public String count;
        public String cOptionId;
    }

    /**
     * Same four fields as VoteCommentBean.VoteCommentItem, but Serializable so it can travel with
     * the detail.
     */
    public static class CommentList implements Serializable {
        public String icon;
        public String nickName;
        public String formatDate;
        public String content;
    }
}

/*
 * Plain list of votes; each item has id, image, title, createTime and descript strings, like
 * NewVoteListBean.voteList.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

/** 投票列表 */
public class VoteListBean {
    public List<VoteListItem> data;

    public static class VoteListItem {
        public String id;
        public String image;
        public String title;
        public String createTime;
        public String descript;
    }
}

/*
 * Votes may come as lists keyed by string in voteData or as a flat data list; both use the
 * voteList item type.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;
import java.util.Map;

/** 发现页：最新投票 */
public class NewVoteListBean {
    public Map<String, List<voteList>> voteData;
    public List<voteList> data;

    public static class voteList {
        public int id;
        public String image;
        public String title;
        public String createTime;
        public String descript;
    }
}

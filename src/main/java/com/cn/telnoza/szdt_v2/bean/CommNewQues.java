/*
 * Wraps the newest questions as a questionData list that reuses the community post type
 * CommunityListBean.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

/** 发现页：最新回答 */
public class CommNewQues {
    public List<CommunityListBean> questionData;
}

/*
 * One community post, Serializable so it can be put into an Intent or Bundle; every field is a
 * string, counts and sound duration included.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.io.Serializable;

/**
 * 社区帖子：type 0 图片(或纯文字) 1 语音 其他 视频
 */
public class CommunityListBean implements Serializable {

    public String id;
    public String userId;
    public String userType;
    public String stuName;
    public String icon;
    public String createTimeStr;
    public String answerCounts;
    public String content;
    public String type;
    /** 缩略图地址，逗号分隔，原图为去掉 "_thu" 的地址 */
    public String thumbnail;
    public String soundTime;
    public String sound;
    public String video;
}

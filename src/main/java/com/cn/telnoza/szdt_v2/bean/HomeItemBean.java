package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

/** 首页专栏的列表（轮播图与动态） */
public class HomeItemBean {

    public String errorCode;
    public List<ImageData> imageData;
    public List<ListData> schoolStateData;

    public static class ImageData {
        public String path;
        public String comment;
    }

    public static class ListData {
        public String latestId;
        public String latestTitle;
        public String latestDes;
        public String latestDate;
        public String latestImg;
        public String isGood;
        public int tCommentCount;
        public int latestTopCount;
        public int latestStepCount;
    }
}

/*
 * An errorCode plus two lists: image entries with a path and comment, and entries read into
 * schoolStateData.
 */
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

    /** 专栏里的一条动态，字段同首页的 HomeBean.Infos */
    public static class ListData extends HomeBean.Infos {
    }
}

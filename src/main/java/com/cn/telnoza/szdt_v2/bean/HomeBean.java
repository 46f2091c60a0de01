/*
 * Home page payload in three lists. RollImgs and Menus are inner classes tied to an enclosing
 * HomeBean, while Infos is static so that other beans can extend it.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.io.Serializable;
import java.util.List;

/** 首页：轮播图、专栏、最新动态 */
public class HomeBean implements Serializable {

    public List<RollImgs> rollImgs;
    public List<Menus> menus;
    public List<Infos> infos;

    public class RollImgs implements Serializable {
        public String path;
        public String comment;
    }

    public class Menus implements Serializable {
        public String columnId;
        public String columnName;
    }

    /**
     * Static and Serializable, so HomeItemBean.ListData can extend it and reuse these fields; the
     * three counts are ints and every other field is a string.
     */
    public static class Infos implements Serializable {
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

/*
 * Question list with an audioPath and imagePath shared by all items; each item's fields, including
 * the counts and flags such as myQsIsSol, are strings.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

public class MyQsBean {
    public String audioPath;
    public String imagePath;
    public List<MyQsItem> data;

    public static class MyQsItem {
        public String myQsId;
        public String name;
        public String icon;
        public String myQsCon;
        public String myQsSound;
        public String myQsSoundTime;
        public String myQsThu;
        public String myQsIsSol;
        public String myQsReplyCount;
        public String myQsDate;
    }
}

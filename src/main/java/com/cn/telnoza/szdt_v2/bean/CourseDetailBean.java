/*
 * Course fields sit in the nested Data, while num, url and urlShare sit at the top level beside
 * it; isColl is an int flag.
 */
package com.cn.telnoza.szdt_v2.bean;

/** 课程详情：课程、购物车件数、详情页和分享页地址 */
public class CourseDetailBean {

    public int num;
    public String url;
    public String urlShare;
    public Data data;

    public static class Data {
        public String title;
        public String cover;
        public String descript;
        public String statusStr;
        public double price;
        public int isColl;
    }
}

/*
 * nowDate and each course's beginTime and endTime are all longs, so a course's window can be
 * compared with the server time from the same response; prices are doubles.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

/** 课程列表：一页课程和服务器当前时间；errorCode 1002 为学校未开通课程 */
public class CourseBean {

    public String errorCode;
    public long nowDate;
    public List<CourseList> data;

    public static class CourseList {
        public int id;
        public String title;
        public String cover;
        public long beginTime;
        public long endTime;
        public double price;
        public double originalPrice;
        public int isLootAll;
    }
}

/*
 * List of collected courses; each keeps its id, cover, title and even its price as strings.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

/** 收藏的课程 */
public class ClassesCollectionBean {
    public List<ClassList> data;

    public static class ClassList {
        public String id;
        public String cover;
        public String title;
        public String price;
    }
}

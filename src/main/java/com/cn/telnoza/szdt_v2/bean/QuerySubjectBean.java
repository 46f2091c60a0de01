/*
 * A data list of categories, each carrying only a name string.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

/** 课程分类 */
public class QuerySubjectBean {

    public List<SubjectList> data;

    public static class SubjectList {
        public String name;
    }
}

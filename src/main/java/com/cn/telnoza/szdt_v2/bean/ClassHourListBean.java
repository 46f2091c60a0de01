/*
 * A list of entries, each pairing a NAME string with its courseNum count as text.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

/** 各科课时 */
public class ClassHourListBean {
    public List<ClassHourListItems> data;

    public static class ClassHourListItems {
        public String NAME;
        public String courseNum;
    }
}

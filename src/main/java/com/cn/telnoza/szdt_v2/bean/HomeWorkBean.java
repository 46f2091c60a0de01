/*
 * Homework entries share the top-level imagePath; each entry's name, subject, time, descrip and
 * head are plain strings.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

public class HomeWorkBean {

    public List<HomeWork> data;
    /** 作业图片的地址前缀 */
    public String imagePath;

    public static class HomeWork {
        public String name;
        public String subject;
        public String time;
        public String descrip;
        public String head;
        /** 逗号分隔的缩略图文件名 */
        public String images;
    }
}

package com.cn.telnoza.szdt_v2.bean;

import java.io.Serializable;

/** 个人中心信息 */
public class UCInfoBean {

    public static class ClassInfo implements Serializable {
        public String name;
        public String courseNum;
    }
}

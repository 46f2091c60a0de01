/*
 * UserCenterFragment fills this from its UC_INFO reply, shows nickName, integral and courseStr,
 * and passes courseStr, allCourse and classInfo to ClassHourActivity; ClassInfo is Serializable
 * for that Intent extra.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.io.Serializable;
import java.util.List;

/** 个人中心信息 */
public class UCInfoBean {
    public String errorCode;
    public String nickName;
    public String tel;
    public String integral;
    public String headImg;
    public String issign;
    /** 剩余课时/总课时 */
    public String courseStr;
    public String allCourse;
    public List<ClassInfo> classInfo;

    public static class ClassInfo implements Serializable {
        public String name;
        public String courseNum;
    }
}

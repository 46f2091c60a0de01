/*
 * All thirteen fields are strings, including flags such as isCollection, isPerfect, isZambia and
 * isBinding, so they are compared as text.
 */
package com.cn.telnoza.szdt_v2.bean;

/** 登录返回的用户信息 */
public class UserInfoBean {
    public String errorCode;
    public String msg;
    public String userId;
    public String type;
    public String stuId;
    public String name;
    public String nickName;
    public String integral;
    public String userHeadImage;
    public String isCollection;
    public String isPerfect;
    public String isZambia;
    public String isBinding;
}

/*
 * All seven fields are strings: the integral total, the consume, signIn, shareApp, shareFriend and
 * taskIntegral values, and isShare.
 */
package com.cn.telnoza.szdt_v2.bean;

/** 积分明细 */
public class IntegralBean {
    public String integral;
    public String consume;
    public String signIn;
    public String shareApp;
    public String shareFriend;
    public String taskIntegral;
    public String isShare;
}

/*
 * Holds a single string flag, isCommmet, which is compared as text rather than as a number.
 */
package com.cn.telnoza.szdt_v2.bean;

/**
 * 学校是否允许社区评论："0" 允许
 */
public class SupportComment {

    public String isCommmet;
}

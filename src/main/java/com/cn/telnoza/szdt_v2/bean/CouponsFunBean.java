/*
 * Response holder that carries nothing but an errorCode string.
 */
package com.cn.telnoza.szdt_v2.bean;

public class CouponsFunBean {
    public String errorCode;
}

/*
 * Response holder reduced to a single errorCode string.
 */
package com.cn.telnoza.szdt_v2.bean;

public class ResultBean {

    public String errorCode;
}

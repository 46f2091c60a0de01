/*
 * Minimal response holding an errorCode and a message, both as strings.
 */
package com.cn.telnoza.szdt_v2.bean;

public class CommenBean {
    public String errorCode;
    public String msg;
}

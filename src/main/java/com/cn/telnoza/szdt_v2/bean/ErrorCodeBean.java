/*
 * Holds an errorCode plus a message field spelled Msg with a capital M.
 */
package com.cn.telnoza.szdt_v2.bean;

public class ErrorCodeBean {
    public String errorCode;
    public String Msg;
}

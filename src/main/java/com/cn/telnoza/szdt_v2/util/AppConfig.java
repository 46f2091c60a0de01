/*
 * Two static strings that any class can read or set.
 */
package com.cn.telnoza.szdt_v2.util;

/** 正在查看的沟通回访 */
public class AppConfig {

    public static String CONTACTID;
    public static String CONTACTTID;
}

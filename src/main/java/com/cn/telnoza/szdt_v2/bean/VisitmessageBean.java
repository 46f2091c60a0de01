/*
 * Holds three string ids as public fields, with no behaviour.
 */
package com.cn.telnoza.szdt_v2.bean;

public class VisitmessageBean {
    public String contactId;
    public String contactTId;
    public String pId;
}

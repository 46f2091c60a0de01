/*
 * Wraps a single CouponsBean.CouponsItem under data and reuses the list item's fields.
 */
package com.cn.telnoza.szdt_v2.bean;

public class CouponsToBean {
    public CouponsBean.CouponsItem data;
}

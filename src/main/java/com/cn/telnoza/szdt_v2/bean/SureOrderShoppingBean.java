/*
 * Holds price and money as doubles, a coupon id, a long address id and that address's name, phone
 * and text.
 */
package com.cn.telnoza.szdt_v2.bean;

public class SureOrderShoppingBean {
    public double price;
    public double money;
    public int couponsInfoId;
    public long addrId;
    public String userName;
    public String phone;
    public String addr;
}

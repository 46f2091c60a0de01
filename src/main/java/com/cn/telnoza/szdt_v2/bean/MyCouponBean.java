/*
 * List of the user's coupons; only the item type is Serializable, so a single coupon can go into
 * an Intent extra, and money and limitMoney are ints.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.io.Serializable;
import java.util.List;

public class MyCouponBean {
    public List<MyCouponItem> data;

    public static class MyCouponItem implements Serializable {
        public int id;
        public int type;
        public int money;
        public int limitMoney;
        public String content;
        public String startTimeName;
        public String endTimeName;
    }
}

/*
 * List of coupons; each has an int id and showType, a title and statusName, the string flags
 * isHave and isGrab, and start, end and creation time names.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

public class CouponsBean {
    public List<CouponsItem> data;

    public static class CouponsItem {
        public int id;
        public int showType;
        public String title;
        public String statusName;
        public String isHave;
        public String isGrab;
        public String startTimeName;
        public String endTimeName;
        public String createTimeName;
    }
}

/*
 * Its own CouponsItem is a slimmer copy of CouponsBean's, keeping the id, title and three time
 * names.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

/** 发现页：最新代金券 */
public class NewCouponsBean {
    public List<CouponsItem> couponsData;

    public static class CouponsItem {
        public int id;
        public String title;
        public String startTimeName;
        public String endTimeName;
        public String createTimeName;
    }
}

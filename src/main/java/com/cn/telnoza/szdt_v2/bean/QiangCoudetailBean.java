/*
 * Top-level errorCode, title, myMoney, maxId, num and showType, plus users; each user's money is a
 * string while their id is an int.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

public class QiangCoudetailBean {
    public String errorCode;
    public String title;
    public String myMoney;
    public String maxId;
    public int num;
    public int showType;
    public List<QiangPersonItem> users;

    public static class QiangPersonItem {
        public int id;
        public String icon;
        public String nickName;
        public String money;
        public String createTime;
    }
}

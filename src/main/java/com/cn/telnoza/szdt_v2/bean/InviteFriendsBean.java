/*
 * An integral total as a string and a list of invited entries, each with a phone and a statu
 * string.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

/** 邀请记录 */
public class InviteFriendsBean {
    public String integral;
    public List<InviteFriendsItem> data;

    public static class InviteFriendsItem {
        public String phone;
        public String statu;
    }
}

/*
 * A data list whose items each carry just one msg string.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

public class CommenMsg {
    public List<CommenMsgItem> data;

    public static class CommenMsgItem {
        public String msg;
    }
}

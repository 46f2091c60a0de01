/*
 * Every field is a string, status and type included, so checks such as unread must compare with
 * the text "0" rather than the number.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

/** 消息列表：学校推送的消息，和个人的消息（status 0 未读，type 消息种类，tableId 对应内容的 id） */
public class MessageBean {

    public List<MessageItem> data;

    public static class MessageItem {
        public String id;
        public String title;
        public String mesDesc;
        public String mesTime;
        public String imgs;
        public String descript;
        public String createTime;
        public String status;
        public String type;
        public String tableId;
    }
}

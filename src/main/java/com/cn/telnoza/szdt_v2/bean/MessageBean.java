package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

/** 学校推送的消息列表 */
public class MessageBean {

    public List<MessageItem> data;

    public static class MessageItem {
        public String id;
        public String title;
        public String mesDesc;
        public String mesTime;
        public String imgs;
    }
}

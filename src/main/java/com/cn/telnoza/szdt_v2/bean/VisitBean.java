/*
 * List of contact records, each holding contactTId and contactTName, time, image, mark, type,
 * description, sound and the thread of replies in contactRContent.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

public class VisitBean {

    public List<VisitItem> data;

    public static class VisitItem {
        public String contactId;
        public String contactTId;
        public String contactTName;
        public String contactTime;
        public String contactImg;
        /** 家长的评分，未评分时为空 */
        public String contactMark;
        /** 0 文字，1 语音，2 视频 */
        public String contactType;
        public String contactDes;
        public String contactDesImg;
        public String contactSound;
        public String contactSoundTime;
        /**
         * Each reply uses fromto to show which side sent it, and carries its own type with the
         * same codes as contactType, so one record can mix text, voice and video.
         */
        public List<ReContent> contactRContent;

        public static class ReContent {
            public String stuId;
            public String stuName;
            public String icon;
            public String time;
            /** 0 文字，1 语音，2 视频 */
            public String type;
            /** 1 家长发出，0 老师发出 */
            public String fromto;
            public String content;
            public String voice;
            public String soundTime;
        }
    }
}

/*
 * List under consultData; each item has string id, image, title, short description and date, int
 * up, down and comment counts, and an isGood string.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

/** 收藏的资讯、学校动态 */
public class EduInfoBean {
    public List<EduInfo> consultData;

    public static class EduInfo {
        public String etItemId;
        public String etItemImg;
        public String etItemTitle;
        public String etItemShortDes;
        public String etItemDate;
        public int etItemUp;
        public int etItemDown;
        public int etItemComm;
        public String isGood;
    }
}

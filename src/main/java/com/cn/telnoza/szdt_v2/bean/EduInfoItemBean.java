/*
 * One class serves both responses, so a parsed reply may fill only one of itemsData and
 * consultData and leave the other null.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

/**
 * 教育资讯：栏目 (jumpConsult.do) 和一个栏目的资讯列表 (queryConsultList.do)
 */
public class EduInfoItemBean {

    public List<EduInfoItem> itemsData;
    public List<Consult> consultData;

    public static class EduInfoItem {
        public int columnId;
        public String columnName;
    }

    public static class Consult {
        public String etItemTitle;
        public String etItemDate;
    }
}

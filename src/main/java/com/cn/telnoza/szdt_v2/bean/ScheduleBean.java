/*
 * A list of lessons; each item is Serializable so it can be placed in an Intent, and holds date,
 * time, subjectName and teaName strings.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.io.Serializable;
import java.util.List;

public class ScheduleBean {

    public List<ScheduleItem> data;

    public static class ScheduleItem implements Serializable {
        /** yyyy-MM-dd */
        public String date;
        public String time;
        public String subjectName;
        public String teaName;
    }
}

/*
 * Holds an account number and its list of bound students, each with an id, a name and an isMain
 * string flag.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

/** 绑定的校方账号列表 */
public class BindSchoolList {
    public String accountNum;
    public List<BindSchoolItem> Accountlist;

    public static class BindSchoolItem {
        public String stuId;
        public String stuName;
        public String isMain;
    }
}

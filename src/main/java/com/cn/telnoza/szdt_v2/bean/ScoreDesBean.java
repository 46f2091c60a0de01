/*
 * Wraps one ScoreInfo: score, subjectName, tUserName, tContent, tTime, tImg and the score images,
 * all as strings.
 */
package com.cn.telnoza.szdt_v2.bean;

public class ScoreDesBean {

    public ScoreInfo scoreInfo;

    public static class ScoreInfo {
        public String score;
        public String subjectName;
        public String tUserName;
        public String tContent;
        public String tTime;
        public String tImg;
        /** 逗号分隔的图片地址 */
        public String scoreImg;
    }
}

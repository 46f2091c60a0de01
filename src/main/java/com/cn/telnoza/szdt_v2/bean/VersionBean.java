package com.cn.telnoza.szdt_v2.bean;

/** 检测更新：msg 为 "true" 时有新版本 */
public class VersionBean {
    public String msg;
    public String versionDes;
    public String url;
}

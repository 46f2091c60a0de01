package com.cn.telnoza.szdt_yzjy;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}

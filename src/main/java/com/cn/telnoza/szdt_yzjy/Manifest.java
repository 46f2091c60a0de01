/*
 * Names the app's push-message permission as a string constant.
 */
package com.cn.telnoza.szdt_yzjy;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.cn.telnoza.szdt_yzjy.permission.JPUSH_MESSAGE";
    }
}

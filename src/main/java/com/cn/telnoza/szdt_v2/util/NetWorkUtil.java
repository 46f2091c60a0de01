/*
 * Reports whether the device has a connected active network, and of which type.
 */
package com.cn.telnoza.szdt_v2.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {

    /** 0：没有网络；否则为网络类型加一 */
    public static int hasNetWork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Adding one keeps a connected network nonzero even for ConnectivityManager type 0
        // (mobile), so callers can test against 0.
        return info == null || !info.isConnected() ? 0 : info.getType() + 1;
    }
}

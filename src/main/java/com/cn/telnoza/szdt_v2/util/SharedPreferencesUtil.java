/*
 * Reads, writes and removes string values in the app's private preferences file "config". Every
 * call opens the file through the context it is given.
 */
package com.cn.telnoza.szdt_v2.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static String getStringData(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void saveStringData(Context context, String key, String value) {
        // commit() writes synchronously, so a read right after the call sees the new value.
        sp(context).edit().putString(key, value).commit();
    }

    public static void removeStringData(Context context, String key) {
        sp(context).edit().remove(key).commit();
    }
}

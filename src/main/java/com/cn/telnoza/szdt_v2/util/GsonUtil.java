/*
 * Parses a JSON string into a new instance of the given class with Gson.
 */
package com.cn.telnoza.szdt_v2.util;

import com.google.gson.Gson;

public class GsonUtil {

    public static <T> T jsonToBean(String json, Class<T> clazz) {
        return new Gson().fromJson(json, clazz);
    }
}

/*
 * A cart count num plus goods; each Good is Serializable, with price as a double and buyNum as an
 * int.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.io.Serializable;
import java.util.List;

public class ShoppingCarBean {
    public int num;
    public List<Good> data;

    public static class Good implements Serializable {
        public int id;
        public String title;
        public String cover;
        public double price;
        public int buyNum;
    }
}

/*
 * Response holder for a list of addresses, each with a long id, a user name, a phone, the address
 * text and an int status.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

public class AddressListBean {
    public List<AddressBean> data;

    public static class AddressBean {
        public long id;
        public String userName;
        public String phone;
        public String addr;
        public int status;
    }
}

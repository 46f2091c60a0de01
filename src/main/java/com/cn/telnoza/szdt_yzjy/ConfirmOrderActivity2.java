/*
 * Reuses the cart confirmation for buying a single course at once. readOrder builds one good from
 * the course extras, the address goes through ConsigneeAddressActivity2 with tag 2, and the order
 * posts to ADD_ORDER with the course id, count and price.
 */
package com.cn.telnoza.szdt_yzjy;

import android.content.Intent;

import com.cn.telnoza.szdt_v2.bean.ShoppingCarBean;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.lidroid.xutils.http.RequestParams;

import java.util.Collections;

/** 确认订单（课程立即购买）：一门课程，地址在 ConsigneeAddressActivity2 选 */
public class ConfirmOrderActivity2 extends ConfirmOrderActivity {

    @Override
    protected void readOrder(Intent in) {
        ShoppingCarBean.Good course = new ShoppingCarBean.Good();
        course.id = in.getIntExtra("id", -1);
        course.title = in.getStringExtra("title");
        course.price = in.getDoubleExtra("coursePrice", 0);
        // buyNum arrives as a string and must parse as an integer, or parseInt throws.
        course.buyNum = Integer.parseInt(in.getStringExtra("buyNum"));
        goods = Collections.singletonList(course);
        // Here the coupon key is "couponsInfoId", because "id" carries the course id.
        couponsInfoId = in.getIntExtra("couponsInfoId", -1);
    }

    @Override
    protected Intent addressIntent() {
        return new Intent(getIntent()).setClass(this, ConsigneeAddressActivity2.class).putExtra("tag", 2).putExtra("couponsInfoId", couponsInfoId).putExtra("money", money);
    }

    @Override
    protected String orderUrl() {
        return BaseApi.ADD_ORDER;
    }

    @Override
    protected void putOrder(RequestParams params) {
        params.addBodyParameter("onlineCourse", String.valueOf(goods.get(0).id));
        params.addBodyParameter("buyNum", String.valueOf(goods.get(0).buyNum));
        // Sends the "price" extra, the total the base screen shows, not the discounted money.
        params.addBodyParameter("price", String.valueOf(getIntent().getDoubleExtra("price", 0)));
    }
}

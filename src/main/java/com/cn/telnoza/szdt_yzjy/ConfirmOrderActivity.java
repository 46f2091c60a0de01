/*
 * Confirms a shopping-cart order. It shows the chosen goods, the total count and price, the
 * delivery address passed in, and the coupon and amount to pay, then posts the order. readOrder,
 * addressIntent, orderUrl and putOrder are the hooks a subclass overrides to change where the
 * goods come from and what is sent. Picking an address opens the address screen with this intent's
 * extras and finishes this one; picking a coupon comes back through onActivityResult.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.bean.CommenBean;
import com.cn.telnoza.szdt_v2.bean.MyCouponBean;
import com.cn.telnoza.szdt_v2.bean.ShoppingCarBean;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/** 确认订单（购物车结算）：商品、金额、优惠、收货地址，提交订单 */
public class ConfirmOrderActivity extends Activity implements View.OnClickListener {

    /**
     * goods is set by readOrder before any view uses it. couponsInfoId is the coupon in use, and a
     * value of 0 or less shows as no coupon. price is the goods total and money is the amount
     * after the coupon.
     */
    protected List<ShoppingCarBean.Good> goods;
    protected int couponsInfoId;
    protected double price, money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.confirm_order);
        Intent in = getIntent();
        // Must run before the goods rows below are built, since it fills goods and couponsInfoId.
        readOrder(in);
        ((TextView) findViewById(R.id.tv_main_title)).setText("确认订单");
        findViewById(R.id.iv_back).setVisibility(View.VISIBLE);
        String addr = in.getStringExtra("addr");
        if (!TextUtils.isEmpty(addr)) {
            // addr must have at least four comma-separated parts. The second part is dropped when
            // it equals the first, as when province and city have the same name.
            String[] a = addr.split(",");
            ((TextView) findViewById(R.id.confirm_order_user)).setText(in.getStringExtra("userName") + "  " + in.getStringExtra("phone"));
            ((TextView) findViewById(R.id.confirm_order_addr)).setText(a[0] + (a[0].equals(a[1]) ? "" : a[1]) + a[2] + a[3]);
        }
        List<String> rows = new ArrayList<String>();
        int count = 0;
        for (ShoppingCarBean.Good g : goods) {
            rows.add(g.title + "  ￥" + g.price + " X" + g.buyNum);
            // Sums quantities, not rows: two goods bought 2 and 3 times give 5.
            count += g.buyNum;
        }
        ((ListView) findViewById(R.id.confirm_order_lv)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        // Set before showCoupon, which uses it to work out the discount.
        price = in.getDoubleExtra("price", 0);
        ((TextView) findViewById(R.id.confirm_order_price)).setText("共" + count + "件  商品金额：￥" + price);
        showCoupon(in.getDoubleExtra("money", 0));
        for (int id : new int[]{R.id.iv_back, R.id.confirm_order_address, R.id.confirm_order_coupons, R.id.confirm_order_submit}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * Stores the amount payable and shows the discount as price minus money; for example, price
     * 100 and money 80 show -￥20.00. A coupon id of 0 or less shows no coupon, whatever money is.
     */
    private void showCoupon(double money) {
        this.money = money;
        ((TextView) findViewById(R.id.confirm_order_coupons)).setText(couponsInfoId > 0 ? String.format("优惠券：-￥%.2f", price - money) : "无可用优惠券");
        ((TextView) findViewById(R.id.confirm_order_money)).setText("实付：￥" + money);
    }

    /** MyCouponActivity 选好的代金券（空表：不用券；"null"：返回，不变） */
    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Null data also fails this check. An empty list sets id -1 and restores the full price;
        // otherwise the first coupon applies, so price 100 with a coupon worth 30 gives 70
        // payable.
        if (data != null && data.getSerializableExtra("coupon") instanceof List) {
            List<MyCouponBean.MyCouponItem> chosen = (List<MyCouponBean.MyCouponItem>) data.getSerializableExtra("coupon");
            couponsInfoId = chosen.isEmpty() ? -1 : chosen.get(0).id;
            showCoupon(chosen.isEmpty() ? price : price - chosen.get(0).money);
        }
    }

    @SuppressWarnings("unchecked")
    protected void readOrder(Intent in) {
        // The goods list arrives as a Serializable extra, and the coupon id under "id".
        goods = (List<ShoppingCarBean.Good>) in.getSerializableExtra("chooseGoods");
        couponsInfoId = in.getIntExtra("id", -1);
    }

    /** 收货地址界面，带着订单过去，选好后带回来 */
    protected Intent addressIntent() {
        // Copies every extra of this intent and overwrites id and money with the current coupon
        // state, so the choice travels with the address screen.
        return new Intent(getIntent()).setClass(this, ConsigneeAddressActivity.class).putExtra("tag", 1).putExtra("id", couponsInfoId).putExtra("money", money);
    }

    protected String orderUrl() {
        return BaseApi.ADD_ORDER_SHOPPING;
    }

    protected void putOrder(RequestParams params) {
        StringBuilder ids = new StringBuilder();
        for (ShoppingCarBean.Good g : goods) {
            // Joins good ids with commas and no trailing separator; for example, ids 3, 7 and 9
            // become "3,7,9".
            ids.append(ids.length() == 0 ? "" : ",").append(g.id);
        }
        params.addBodyParameter("ids", ids.toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.confirm_order_address:
                // This screen closes after opening the address screen, so the order state travels
                // only in the extras that addressIntent copies.
                startActivity(addressIntent());
                finish();
                break;
            case R.id.confirm_order_coupons:
                // Request code 0; onActivityResult reads the result without checking the code.
                startActivityForResult(new Intent(this, MyCouponActivity.class).putExtra("id", couponsInfoId).putExtra("totalmoney", price), 0);
                break;
            case R.id.confirm_order_submit:
                RequestParams params = new RequestParams();
                params.addBodyParameter("createUser", SharedPreferencesUtil.getStringData(this, "userId", null));
                params.addBodyParameter("userType", SharedPreferencesUtil.getStringData(this, "userType", null));
                // -1 is sent when no address id was carried in.
                params.addBodyParameter("addrId", String.valueOf(getIntent().getLongExtra("addrId", -1)));
                // Sent as is, so -1 goes out when no coupon is in use.
                params.addBodyParameter("couponsInfoId", String.valueOf(couponsInfoId));
                // The common fields are set above; the hook adds what identifies the goods.
                putOrder(params);
                new HttpUtils().send(HttpRequest.HttpMethod.POST, orderUrl(), params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        CommenBean bean = GsonUtil.jsonToBean(responseInfo.result, CommenBean.class);
                        Toast.makeText(ConfirmOrderActivity.this, bean.msg, Toast.LENGTH_SHORT).show();
                        // Only errorCode "0" closes the screen; the server message is shown either
                        // way.
                        if ("0".equals(bean.errorCode)) {
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Toast.makeText(ConfirmOrderActivity.this, "网络不给力哦", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
        }
    }
}

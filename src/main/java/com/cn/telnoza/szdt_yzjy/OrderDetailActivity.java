/*
 * Loads one order, chosen by the "orderId" extra together with the stored userId and userType, and
 * fills the detail screen's text views from the reply. The reply is parsed into OrderBean. An
 * errorCode other than "0" shows the server's msg as a toast and leaves the views unfilled, while
 * a request failure toasts a fixed message. On success the order's items are joined into one text
 * block, each name followed by its price.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.List;

/**
 * 订单详情
 */
public class OrderDetailActivity extends Activity {

	/**
	 * Gson envelope: errorCode "0" marks success, msg carries the server's text otherwise, and
	 * data holds the order.
	 */
	static class OrderBean {
		String errorCode, msg;
		Order data;
	}

	/**
	 * Money and time stay strings and are shown exactly as received, with no formatting.
	 */
	static class Order {
		String orderNo, statusName, totalMoney, createTime;
		List<Item> items;
	}

	static class Item {
		String name, price;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_detail);
		((TextView) findViewById(R.id.tv_main_title)).setText("订单详情");
		View back = findViewById(R.id.iv_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(v -> finish());
		RequestParams params = new RequestParams();
		params.addBodyParameter("orderId", getIntent().getStringExtra("orderId"));
		params.addBodyParameter("userId", SharedPreferencesUtil.getStringData(this, "userId", null));
		params.addBodyParameter("userType", SharedPreferencesUtil.getStringData(this, "userType", null));
		new HttpUtils().send(HttpMethod.POST, BaseApi.MY_ORDER_DETAIL, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				OrderBean bean = GsonUtil.jsonToBean(responseInfo.result, OrderBean.class);
				// Calling equals on the literal sends a null errorCode down the error path instead
				// of throwing.
				if (!"0".equals(bean.errorCode)) {
					Toast.makeText(getApplicationContext(), bean.msg, Toast.LENGTH_SHORT).show();
					return;
				}
				// Each item becomes "name  ¥price" and a newline, and trim drops the final
				// newline, so items A at 3 and B at 5 show "A  ¥3" and "B  ¥5" on two lines.
				StringBuilder items = new StringBuilder();
				for (Item item : bean.data.items) {
					items.append(item.name).append("  ¥").append(item.price).append('\n');
				}
				((TextView) findViewById(R.id.tv_order_no)).setText("订单号：" + bean.data.orderNo);
				((TextView) findViewById(R.id.tv_order_status)).setText(bean.data.statusName);
				((TextView) findViewById(R.id.tv_order_items)).setText(items.toString().trim());
				((TextView) findViewById(R.id.tv_order_money)).setText("合计：¥" + bean.data.totalMoney);
				((TextView) findViewById(R.id.tv_order_time)).setText(bean.data.createTime);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Every request failure shows this same text, whatever its cause.
				Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
			}
		});
	}
}

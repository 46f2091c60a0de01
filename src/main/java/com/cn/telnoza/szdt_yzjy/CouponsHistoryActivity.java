/*
 * Lists the signed-in user's coupons fetched from url, and shows the empty view until any arrive.
 * url and title are protected fields read in onCreate, so a subclass assigns them in its
 * constructor to reuse the screen for another list. Each row picks one of two layouts by coupon
 * type and hides the choose control, since this screen only displays coupons.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.MyCouponBean;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;

/**
 * 已使用的代金券
 */
public class CouponsHistoryActivity extends Activity {
	/**
	 * Read in onCreate, so a subclass must assign it before that runs.
	 */
	protected String url = BaseApi.COUPOS_HISTORY;
	protected String title = "已使用的代金券";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.coupons_history);
		((TextView) findViewById(R.id.tv_main_title)).setText(title);
		View back = findViewById(R.id.iv_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(v -> finish());
		ListView lv = (ListView) findViewById(R.id.lv_coupons_history);
		lv.setEmptyView(findViewById(R.id.tv_coupons_empty));
		final MyBaseAdapter<MyCouponBean.MyCouponItem> adapter = new MyBaseAdapter<MyCouponBean.MyCouponItem>(this,
				new ArrayList<MyCouponBean.MyCouponItem>()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				MyCouponBean.MyCouponItem item = list.get(position);
				// Type 0 uses mycoupon_equal and any other type uses mycoupon_random; convertView
				// is not reused, so each row is inflated anew.
				View view = View.inflate(context, item.type == 0 ? R.layout.mycoupon_equal : R.layout.mycoupon_random, null);
				view.findViewById(R.id.mycoupon_item_choose_rl).setVisibility(View.GONE);
				((TextView) view.findViewById(R.id.mycoupon_item__content_tv)).setText(item.content);
				((TextView) view.findViewById(R.id.mycoupon_item__time_tv)).setText(
						item.startTimeName.substring(0, 10) + "至" + item.endTimeName.substring(0, 10));
				((TextView) view.findViewById(R.id.mycoupon_item__price_tv)).setText(String.valueOf(item.money));
				return view;
			}
		};
		lv.setAdapter(adapter);
		RequestParams params = new RequestParams();
		// Read from the saved login, with null when absent.
		params.addBodyParameter("userId", SharedPreferencesUtil.getStringData(this, "userId", null));
		params.addBodyParameter("userType", SharedPreferencesUtil.getStringData(this, "userType", null));
		new HttpUtils().send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Appends to the adapter's own list; the response's data must be non-null.
				adapter.list.addAll(GsonUtil.jsonToBean(responseInfo.result, MyCouponBean.class).data);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
}

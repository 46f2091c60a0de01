/*
 * Shows the signed-in user's shipping addresses, fetched from a server, and lets the user pick
 * one. It then hands that choice, together with the order details it was launched with, to the
 * next screen. onCreate reads the order extras and the currently chosen address from the launching
 * Intent, then initData posts the user's id and type. On success, processData fills the list and
 * wires the click handlers. The choice lives in addrId, addr, userName and phone: item clicks
 * overwrite these fields and the adapter reads them to highlight a row. Back with tag 2 reopens
 * the order confirmation screen, while the add entry and the selected row's edit icon open the
 * address editor (addressTag 10 or 20); each of these paths finishes this screen.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.AddressListBean;
import com.cn.telnoza.szdt_v2.bean.AddressListBean.AddressBean;
import com.cn.telnoza.szdt_v2.bean.ShoppingCarBean;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class ConsigneeAddressActivity2 extends Activity {
	private int id;
	private double money;
	private String buyNum;
	private String picture;
	private String title;
	private int couponsInfoId;
	private double coursePrice;
	@ViewInject(R.id.consignee_address_lv)
	private ListView consignee_address_lv;
	@ViewInject(R.id.consignee_address_add)
	private RelativeLayout consignee_address_add;
	private List<ShoppingCarBean.Good> chooseGoods;
	private MyAdapter myAdapter;
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;// 返回键
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	/**
	 * Id of the chosen address; -1 means none was passed by id, and getView then matches a row by
	 * userName and addr and stores that row's id here.
	 */
	private long addrId;
	private String userName;
	private String phone;
	private String addr;
	private double price;
	/**
	 * Only the value 2 makes the toolbar back and the hardware back open ConfirmOrderActivity2.
	 */
	private int tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_consignee_address);
		ViewUtils.inject(this);
		// 设置返回键
		iv_back.setVisibility(View.VISIBLE);
		tv_main_title.setText("收货地址");

		// Missing numeric extras default to -1, so a missing addrId switches getView to its
		// name-and-address match.
		addrId = getIntent().getLongExtra("addrId", -1);
		addr = getIntent().getStringExtra("addr");
		userName = getIntent().getStringExtra("userName");
		phone = getIntent().getStringExtra("phone");
		tag = getIntent().getIntExtra("tag", -1);
		price = getIntent().getDoubleExtra("price", -1);
		id = getIntent().getIntExtra("id", -1);
		money = getIntent().getDoubleExtra("money", -1);
		buyNum = getIntent().getStringExtra("buyNum");
		picture = getIntent().getStringExtra("picture");
		title = getIntent().getStringExtra("title");
		couponsInfoId = getIntent().getIntExtra("couponsInfoId", -1);
		coursePrice = getIntent().getDoubleExtra("coursePrice", -1);

		initData();
	}

	/**
	 * Starts empty so the adapter always receives a non-null list, even when the server returns no
	 * addresses.
	 */
	private List<AddressBean> addressBeans = new ArrayList<AddressListBean.AddressBean>();

	private void initData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Both values come from shared preferences with a null default and are posted as they are.
		String userId = SharedPreferencesUtil.getStringData(this, "userId",
				null);
		String userType = SharedPreferencesUtil.getStringData(this, "userType",
				null);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("userType", userType);
		// The request is asynchronous and processData only runs in onSuccess. onFailure does
		// nothing, so after a failed request the list stays unset and the item, add and
		// toolbar-back listeners are never attached; only onKeyDown still handles back.
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://b.app.example/interface/useraddr/allList.do", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						processData(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});

	}

	private String preAddr;
	private long preAddrId;

	private String preUserName;

	private String prePhone;

	/**
	 * Parses the JSON into AddressListBean. An empty data list shows a toast and keeps
	 * addressBeans as the empty list, which the adapter then renders as no rows.
	 */
	private void processData(String result) {
		Log.i("test", result);
		AddressListBean addressListBean = GsonUtil.jsonToBean(result,
				AddressListBean.class);
		if (addressListBean.data.size() == 0) {
			Toast.makeText(ConsigneeAddressActivity2.this, "暂无收获地址哦", Toast.LENGTH_SHORT).show();
		} else {
			addressBeans = addressListBean.data;
		}

		// The add entry is hidden only when exactly three addresses are returned; any other count
		// leaves it visible.
		if (addressBeans.size() == 3) {
			consignee_address_add.setVisibility(View.GONE);
		}
		// The adapter is created on the first response and bound to the list; later calls only
		// notify it.
		if (myAdapter == null) {
			myAdapter = new MyAdapter(this, addressBeans);
			consignee_address_lv.setAdapter(myAdapter);
		} else {
			myAdapter.notifyDataSetChanged();
		}

		consignee_address_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long rowId) {
				// Copies the tapped row into the selection fields. notifyDataSetChanged re-runs
				// getView, which now highlights this row because its id equals addrId.
				AddressBean addressBean = addressBeans.get(position);
				addr = addressBean.addr;
				addrId = addressBean.id;
				phone = addressBean.phone;
				userName = addressBean.userName;
				myAdapter.notifyDataSetChanged();

			}
		});

		consignee_address_add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Forwards the order extras plus the current selection to the editor, with
				// userName sent under the key "consignee" and addressTag 10.
				Intent intent = new Intent(ConsigneeAddressActivity2.this,
						AddressActivity2.class);
				intent.putExtra("price", price);
				intent.putExtra("id", id);
				intent.putExtra("money", money);
				intent.putExtra("picture", picture);
				intent.putExtra("buyNum", buyNum);
				intent.putExtra("title", title);
				intent.putExtra("couponsInfoId", couponsInfoId);
				intent.putExtra("coursePrice", coursePrice);
				intent.putExtra("addrId", addrId);
				intent.putExtra("phone", phone);
				intent.putExtra("consignee", userName);
				intent.putExtra("addr", addr);
				intent.putExtra("addressTag", 10);
				startActivity(intent);
				finish();
			}
		});

		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// With any other tag this click does nothing and the screen stays open.
				if (tag == 2) {
					Intent data = new Intent(ConsigneeAddressActivity2.this,
							ConfirmOrderActivity2.class);
					data.putExtra("addr", addr);
					data.putExtra("addrId", addrId);
					data.putExtra("phone", phone);
					data.putExtra("userName", userName);
					data.putExtra("price", price);
					data.putExtra("id", id);
					data.putExtra("money", money);
					data.putExtra("picture", picture);
					data.putExtra("buyNum", buyNum);
					data.putExtra("title", title);
					data.putExtra("couponsInfoId", couponsInfoId);
					data.putExtra("coursePrice", coursePrice);
					startActivity(data);
					finish();
				}

			}
		});

	}

	/**
	 * Acts only on the first back key event (repeat count 0). With tag 2 it starts the
	 * confirmation screen and finishes; super.onKeyDown is still called either way.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 点击了后退按钮
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (tag == 2) {

				Intent data = new Intent(ConsigneeAddressActivity2.this,
						ConfirmOrderActivity2.class);
				data.putExtra("addr", addr);
				data.putExtra("addrId", addrId);
				data.putExtra("phone", phone);
				data.putExtra("userName", userName);
				data.putExtra("price", price);
				data.putExtra("id", id);
				data.putExtra("money", money);
				data.putExtra("picture", picture);
				data.putExtra("buyNum", buyNum);
				data.putExtra("title", title);
				data.putExtra("couponsInfoId", couponsInfoId);
				data.putExtra("coursePrice", coursePrice);
				startActivity(data);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Relies on MyBaseAdapter for the context and list fields used in getView.
	 */
	public class MyAdapter extends MyBaseAdapter<AddressBean> {

		public MyAdapter(Context context, List<AddressBean> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A fresh view gets a ViewHolder that tags itself onto the view, so the getTag cast
			// below also works for recycled views.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.address_item, null);
				new ViewHolder(convertView);
			}
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();

			// 获取当前位置对应的bean
			final AddressBean addressBean = list.get(position);

			viewHolder.address_item_consignee.setText(addressBean.userName);

			viewHolder.address_item_phone.setText(addressBean.phone);

			// addr must hold at least four comma-separated parts, which are joined with no
			// separator. When the first two parts are equal, the second is dropped: "A,A,B,C"
			// shows "ABC", while "A,X,B,C" shows "AXBC". A status of 1 adds the "[默认]" prefix.
			String[] addrs = addressBean.addr.split(",");
			if (addressBean.status == 1) {
				// 默认
				if (addrs[0].equals(addrs[1])) {
					viewHolder.address_item_detail.setText("[默认]" + addrs[0]
							+ addrs[2] + addrs[3]);

				} else {
					viewHolder.address_item_detail.setText("[默认]" + addrs[0]
							+ addrs[1] + addrs[2] + addrs[3]);

				}
			} else {
				if (addrs[0].equals(addrs[1])) {
					viewHolder.address_item_detail.setText(addrs[0] + addrs[2]
							+ addrs[3]);

				} else {
					viewHolder.address_item_detail.setText(addrs[0] + addrs[1]
							+ addrs[2] + addrs[3]);

				}
			}

			// Resets the background first, because a recycled view may still carry the highlight
			// colour from another row.
			viewHolder.address_item
					.setBackgroundResource(R.drawable.consignee_address_selector);
			// 当前地址被选中
			if (addressBean.id == addrId
					|| (addrId == -1 && addressBean.userName.equals(userName) && addressBean.addr.equals(addr))) {

				// A row is selected if its id equals addrId, or if addrId is -1 and both its
				// userName and addr match. For example, with addrId -1, userName "Li" and addr
				// "A,A,B,C", the row with those values is highlighted and its id is written to
				// addrId, so later redraws match by id.
				viewHolder.address_item.setBackgroundColor(Color
						.parseColor("#00AAF7"));
				viewHolder.address_item_alert.setVisibility(View.VISIBLE);
				addrId = addressBean.id;

						// Only the selected row shows the edit icon and gets this listener. It
						// passes that row's own fields and status with addressTag 20, plus the
						// order extras, then finishes this screen.
						viewHolder.address_item_alert.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										ConsigneeAddressActivity2.this,
										AddressActivity2.class);
								intent.putExtra("addrId", addressBean.id);
								intent.putExtra("consignee",
										addressBean.userName);
								intent.putExtra("phone", addressBean.phone);
								intent.putExtra("addr", addressBean.addr);
								intent.putExtra("status", addressBean.status);
								intent.putExtra("price", price);
								intent.putExtra("id", id);
								intent.putExtra("money", money);
								intent.putExtra("picture", picture);
								intent.putExtra("buyNum", buyNum);
								intent.putExtra("title", title);
								intent.putExtra("couponsInfoId", couponsInfoId);
								intent.putExtra("coursePrice", coursePrice);
								intent.putExtra("addressTag", 20);
								startActivity(intent);
								finish();

							}
						});

			} else {
				// Unselected rows hide the edit icon, so a recycled view never shows it for the
				// wrong row.
				viewHolder.address_item_alert.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Caches the injected child views of one address_item row.
		 */
		private class ViewHolder {
			@ViewInject(R.id.address_item_consignee)
			private TextView address_item_consignee;
			@ViewInject(R.id.address_item_phone)
			private TextView address_item_phone;
			@ViewInject(R.id.address_item_detail)
			private TextView address_item_detail;
			@ViewInject(R.id.address_item_alert)
			private ImageView address_item_alert;
			@ViewInject(R.id.address_item)
			private RelativeLayout address_item;

			public ViewHolder(View view) {
				// Injects the row's child views and stores this holder as the view's tag, which
				// getView reads back for every row.
				ViewUtils.inject(this, view);
				view.setTag(this);

			}
		}
	}
}

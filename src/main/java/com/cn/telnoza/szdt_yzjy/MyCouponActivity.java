/*
 * Loads the user's coupons page by page from a POST endpoint, shows them in a pull-to-refresh
 * list, and lets the user pick one to hand back to the caller. onCreate reads userId and userType
 * from shared preferences, plus an optional preselected coupon id and an order total from the
 * intent, then calls getData. getData's callback passes the JSON to processData, which appends
 * rows to listCou or replaces them and refreshes the list. Pull-down resets currNo to 1 and sets
 * isDown so the response replaces the list; pull-up advances currNo and sets isUp so the response
 * is appended. chooseCou holds the selection, which row taps in the adapter edit and the confirm
 * button returns with result code 20.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.MyCouponBean;
import com.cn.telnoza.szdt_v2.bean.MyCouponBean.MyCouponItem;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的代金券
 */
public class MyCouponActivity extends Activity {



	/**
	 * Page number sent as currNo; it starts at 1, pull-down resets it to 1 and pull-up increments
	 * it.
	 */
	private int currNo = 1;
	@ViewInject(R.id.coupon_ptrl)
	private PullToRefreshListView coupon_ptrl;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	@ViewInject(R.id.tv_more)
	private TextView tv_more;
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	private MyAdapter myAdapter;
	/**
	 * Every coupon loaded so far across pages; the adapter reads this same list, so changes show
	 * after notifyDataSetChanged.
	 */
	private List<MyCouponBean.MyCouponItem> listCou = new ArrayList<MyCouponBean.MyCouponItem>();
	/**
	 * Coupons currently chosen; the confirm button returns this list to the caller and getView
	 * checks it to draw the chosen icon.
	 */
	private List<MyCouponBean.MyCouponItem> chooseCou = new ArrayList<MyCouponBean.MyCouponItem>();
	private MyCouponBean myCouponBean;
	private String userId;
	private String userType;
	/**
	 * Defaults to -1 when the intent has no "id" extra; processData matches it against the ids of
	 * loaded coupons.
	 */
	private int id;// 预选代金券id
	/**
	 * Defaults to -1 when the extra is missing, so a type 0 coupon fails its limitMoney check for
	 * any limit above -1.
	 */
	private double total;//课程总金额条件判断
	private static final int COUPON_RESULT_CODE = 20;// 选择代金券返回码

	/**
	 * Records which pull gesture sent the latest request; both stay false for the initial load
	 * from onCreate, so that response neither clears the list nor counts as a pull-up.
	 */
	private boolean isUp;
	private boolean isDown;
	/**
	 * Shared by all rows: getView raises it when binding a chosen row, and the row click handler
	 * reads it to decide whether a tap deselects.
	 */
	private boolean isChoose;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mycoupon);
		ViewUtils.inject(this);
		
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
		userType = SharedPreferencesUtil.getStringData(getApplicationContext(), "userType", null);
		iv_back.setVisibility(View.VISIBLE);
		tv_more.setVisibility(View.VISIBLE);
		tv_main_title.setText("我的代金卷");
		tv_more.setText("确定");
		id = getIntent().getIntExtra("id", -1);
		total = getIntent().getDoubleExtra("totalmoney", -1);
		// Without a network the first page is not requested, but the refresh listener is still
		// installed so a later pull can load it.
		if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
			Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
		} else {
			getData();
		}
		// 设置刷新模式
		coupon_ptrl.setMode(Mode.BOTH);
		coupon_ptrl.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				isUp = false;
				isDown = true;
				if (NetWorkUtil.hasNetWork(MyCouponActivity.this) == 0) {
					Toast.makeText(MyCouponActivity.this, "网络未连接",
							Toast.LENGTH_SHORT).show();
				}else{
					currNo = 1;
					getData();
					
				}
				// The refresh spinner is dismissed on a fixed 1300 ms timer, whether or not the
				// request has returned and also when no request was sent.
				coupon_ptrl.postDelayed(new Runnable() {

					@Override
					public void run() {
						coupon_ptrl.onRefreshComplete();
					}
				}, 1300);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				isUp = true;
				isDown = false;
				if (NetWorkUtil.hasNetWork(MyCouponActivity.this) == 0) {
					Toast.makeText(MyCouponActivity.this, "网络未连接",
							Toast.LENGTH_SHORT).show();
				} else {
					// Advanced before the request is sent; onFailure takes it back.
					currNo++;
					getData();
				}
				coupon_ptrl.postDelayed(new Runnable() {

					@Override
					public void run() {
						coupon_ptrl.onRefreshComplete();
					}
				}, 1300);
			}
		});


	}

	/**
	 * Builds a new HttpUtils on each call and posts currNo, userType and userId; the response is
	 * handled asynchronously in the callback.
	 */
	private void getData(){
		HttpUtils httpUtils = new HttpUtils();

		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("currNo", String.valueOf(currNo));
		requestParams.addBodyParameter("userType", userType);
		requestParams.addBodyParameter("userId", userId);

		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://b.coupons.example/interface/acoupons/queryCouponsUserList.do", requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(
							HttpException error,
							String msg) {
						// Undoes the pull-up increment so the next pull-up asks for the same page
						// again; a failed pull-down or initial load leaves currNo at 1.
						if (isUp) {
							currNo--;
						}
						Toast.makeText(MyCouponActivity.this, "网络未连接", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						processData(result);

					}
				});
		
	}
	private void processData(String result) {
		// A pull-down response replaces every row; other responses append, and the initial load
		// starts with an empty list.
		if (isDown) {
			listCou.clear();
		}
		myCouponBean = GsonUtil.jsonToBean(result, MyCouponBean.class);
		// Adds the preselected coupon to the selection when it appears in this page, unless the
		// selection already holds exactly one coupon.
		for (int i = 0; myCouponBean.data != null && i < myCouponBean.data.size(); i++) {
			if (id == myCouponBean.data.get(i).id && chooseCou.size() != 1) {
				chooseCou.add(myCouponBean.data.get(i));
				break;
			}
		}
		if (myCouponBean.data != null && myCouponBean.data.size() > 0) {
			listCou.addAll(myCouponBean.data);
		}else{
			// An empty page from a pull-up with currNo above 0 means there are no more pages;
			// otherwise, as on the first load, there are no coupons at all and the confirm button
			// is made unclickable.
			if (!(isUp && currNo > 0)) {
				tv_more.setClickable(false);
				Toast.makeText(MyCouponActivity.this, "没有可使用的代金卷哦", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(MyCouponActivity.this, "没有更多数据了哦，亲", Toast.LENGTH_SHORT).show();
			}
		}
		// The adapter is created on the first response and wraps listCou itself; later responses
		// only refresh it.
		if (myAdapter == null) {
			myAdapter = new MyAdapter(getApplicationContext(), listCou);
			coupon_ptrl.setAdapter(myAdapter);
		}else{
			myAdapter.notifyDataSetChanged();
		}
		
	}
	@OnClick({ R.id.iv_back,R.id.tv_more })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Back returns the string "null" under "coupon" instead of a list, with the same
			// result code as a confirmed choice, so the caller tells them apart by the extra's
			// content.
			Intent intent = new Intent();
			intent.putExtra("coupon", "null");
			setResult(COUPON_RESULT_CODE, intent);
			finish();
			break;
		case R.id.tv_more:// 确定选择的代金卷并返回
			Intent intent2 = new Intent();
			// chooseCou is an ArrayList, which is Serializable; it is empty if nothing was chosen.
			intent2.putExtra("coupon", (Serializable) chooseCou);
			setResult(COUPON_RESULT_CODE, intent2);
			finish();
			break;

		default:
			break;
		}
	}
	// 返回键同样返回空代金券
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a held key is handled; the event is still passed to the default
		// handler afterwards.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.putExtra("coupon", "null");
			setResult(COUPON_RESULT_CODE, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private class MyAdapter extends MyBaseAdapter<MyCouponBean.MyCouponItem> {

		public MyAdapter(Context context,
				List<com.cn.telnoza.szdt_v2.bean.MyCouponBean.MyCouponItem> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and ignores convertView, picking the layout from the
			// coupon's type: 0 and 1 map to two different layouts.
			final MyCouponItem myCouponItem = list.get(position);
			View view = null;
			RelativeLayout mycoupon_item_choose_rl;
			ImageView mycoupon_item_choose_iv;
			TextView mycoupon_item__content_tv;
			TextView mycoupon_item__time_tv;
			TextView mycoupon_item__price_tv;
			switch (myCouponItem.type) {
			case 0:
				view = View.inflate(context, R.layout.mycoupon_equal, null);
				break;
			case 1:
				view = View.inflate(context, R.layout.mycoupon_random, null);
				break;
			}
			mycoupon_item_choose_rl = (RelativeLayout) view
					.findViewById(R.id.mycoupon_item_choose_rl);
			mycoupon_item_choose_iv = (ImageView) view
					.findViewById(R.id.mycoupon_item_choose_iv);
			mycoupon_item__content_tv = (TextView) view
					.findViewById(R.id.mycoupon_item__content_tv);
			mycoupon_item__time_tv = (TextView) view
					.findViewById(R.id.mycoupon_item__time_tv);
			mycoupon_item__price_tv = (TextView) view
					.findViewById(R.id.mycoupon_item__price_tv);

			mycoupon_item__content_tv.setText(myCouponItem.content);
			// Keeps the first ten characters of each time string, so both strings must be at least
			// that long.
			String startTime = myCouponItem.startTimeName.substring(0, 10);
			String endTime = myCouponItem.endTimeName.substring(0, 10);
			mycoupon_item__time_tv.setText(startTime+"至"+endTime);
			mycoupon_item__price_tv.setText(String
					.valueOf(myCouponItem.money));
			mycoupon_item_choose_iv
					.setImageResource(R.drawable.shopping_car_choose_no);
			// Rows start unchosen. A row whose id matches a chosen coupon gets the chosen icon,
			// raises isChoose and is tagged with its coupon, and the click handler uses that tag
			// to tell chosen rows from unchosen ones.
			for (int i = 0; i < chooseCou.size(); i++) {
				if (myCouponItem.id == chooseCou.get(i).id) {
					mycoupon_item_choose_iv
							.setImageResource(R.drawable.shopping_car_choose);
					isChoose = true;
					mycoupon_item_choose_rl.setTag(myCouponItem);
					break;
				}
			}

			mycoupon_item_choose_rl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Type 0 coupons need the order total to reach limitMoney; with total 80 and
					// limitMoney 100, for example, the tap only shows a toast and changes nothing.
					if (myCouponItem.type == 0) {
						if (total < myCouponItem.limitMoney) {
							Toast.makeText(MyCouponActivity.this, "满"+myCouponItem.limitMoney+"才能使用哦", Toast.LENGTH_SHORT).show();
							return;
						}
					}
					// A row's tag is either null or its own coupon, set during binding. A tagged
					// row with isChoose raised is removed from the selection.
					if (mycoupon_item_choose_rl.getTag() != null&&!mycoupon_item_choose_rl.getTag().equals(myCouponItem)) {
						chooseCou.clear();
						chooseCou.add(myCouponItem);
						isChoose = false;
						myAdapter.notifyDataSetChanged();
					} else if(isChoose){
						chooseCou.remove(myCouponItem);
						isChoose = false;
						myAdapter.notifyDataSetChanged();
					}else{
						chooseCou.add(myCouponItem);
						myAdapter.notifyDataSetChanged();
					}
					
					// An untagged row was unchosen when bound, so whatever the branches above did,
					// the selection is replaced by this coupon alone.
					if (mycoupon_item_choose_rl.getTag() == null) {
						chooseCou.clear();
						chooseCou.add(myCouponItem);
						isChoose = false;
						myAdapter.notifyDataSetChanged();
					}

				}
			});

			return view;
		}

	}

}

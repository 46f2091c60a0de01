/*
 * Shows a coupon's details and the list of users who grabbed it. onCreate colours part of the "my
 * coupon" label and hides the user's own-amount views when the isGrab extra is "0". If the device
 * is online, it posts the coupon id, user type and user id. A response with errorCode "1200" fills
 * the amount, title, count and type icon, and refills the list. MyAdapter draws each grabber row
 * and reads the shared qiangCoudetailBean field to place the lucky badge. That works because the
 * adapter is only created inside onSuccess, after the bean is assigned.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.QiangCoudetailBean;
import com.cn.telnoza.szdt_v2.bean.QiangCoudetailBean.QiangPersonItem;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v2.view.NewListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 代金券详情
 */
public class QiangCouDetailActivity extends Activity {


	@ViewInject(R.id.tv_qiangdetail_money)
	private TextView tv_qiangdetail_money; //我的钱

	@ViewInject(R.id.iv_back)
	private ImageView iv_back; // 返回按钮

	@ViewInject(R.id.tv_qiangdetail_title)
	private TextView tv_qiangdetail_title;

	@ViewInject(R.id.lv_qiangdetail)
	private NewListView lv_qiangdetail;

	@ViewInject(R.id.tv_coupansnum)
	private TextView tv_coupansnum;// 代金券的数量

	@ViewInject(R.id.sl_qiangdetail)
	private ScrollView sl_qiangdetail;

	@ViewInject(R.id.tv_qiangdetail_mycou)
	private TextView tv_qiangdetail_mycou;

	@ViewInject(R.id.iv_qiangdetail_dengorsuiji)
	private ImageView iv_qiangdetail_dengorsuiji;// 优惠券是等额还是随机

	private String id;// 优惠券对应的id值

	/**
	 * Assigned in onSuccess; MyAdapter later reads its showType and maxId for every row.
	 */
	private QiangCoudetailBean qiangCoudetailBean; // 解析的数据对象

	/**
	 * The same list instance is handed to the adapter, so it is cleared and refilled in place and
	 * then notifyDataSetChanged is called. Assigning a new list here would leave the adapter on
	 * the old one.
	 */
	private List<QiangPersonItem> list = new ArrayList<QiangPersonItem>(); // 列表数据集合
	private MyAdapter myAdapter;
	/**
	 * One holder field shared by all getView calls; each call reassigns it before use.
	 */
	private Holder holder;

	private String userId;// 个人id
	private String userType;// 用户类型
	/**
	 * Only "0" hides the own-amount views; QiangCouActivity sends "100" after a successful grab
	 * and "0" from its "everyone" link.
	 */
	private String isGrab;// 是否抢了，0是没有抢

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qiangcoudetail_activity);
		MyApplication.getInstance().addActivity(QiangCouDetailActivity.this);
		ViewUtils.inject(this);// 注解

		// The span wraps the label's layout text, so that text must have at least 7 characters or
		// setSpan throws.
		SpannableStringBuilder ssb = new SpannableStringBuilder(
				tv_qiangdetail_mycou.getText().toString());
		ForegroundColorSpan fcs = new ForegroundColorSpan(Color.rgb(215, 73, 65));
		// With SPAN_EXCLUSIVE_EXCLUSIVE from 2 to 7, the characters at indexes 2 through 6 get the
		// colour, and text typed at either edge would not.
		ssb.setSpan(fcs, 2, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_qiangdetail_mycou.setText(ssb);

		// Scrolls the ScrollView back to its top.
		sl_qiangdetail.smoothScrollTo(0, 0);// 让ScrollView自动回到顶部

		id = getIntent().getStringExtra("id");
		isGrab = getIntent().getStringExtra("isGrab");
		// A null extra takes the else branch, so the own-amount views are shown.
		if ("0".equals(isGrab)) {
			tv_qiangdetail_mycou.setVisibility(View.GONE);
			tv_qiangdetail_money.setVisibility(View.GONE);
		} else {
			tv_qiangdetail_mycou.setVisibility(View.VISIBLE);
			tv_qiangdetail_money.setVisibility(View.VISIBLE);
		}

		int netstate = NetWorkUtil.hasNetWork(getApplicationContext());// 判断是否有网，0：没有
		if (netstate == 0) {
			Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT)
					.show();// 网络没有连接
		} else {
			// Without a network the screen keeps its layout text and the list stays empty.
			getData();// 获取网络数据并对控件进行赋值
		}

	}

	/**
	 * 获取数据
	 */
	private void getData() {

		// 拿出本地存储里面的用户id
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"userId", null);
		// Re-read from shared preferences on each call; null when the key was never stored.
		userType = SharedPreferencesUtil.getStringData(
				getApplicationContext(), "userType", null);

		HttpUtils httpUtils = new HttpUtils(); // 获取数据工具类

		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);// 代金券id
		params.addBodyParameter("userType", userType);// 用户类型
		params.addBodyParameter("userId", userId);
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.coupon.example/interface/acoupons/queryCouponsUsers.do",params, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error,String msg) {
							}

							@Override
							public void onSuccess(ResponseInfo<String> info) {

								LogUtils.e("--sdsds----"+ info.result);

								qiangCoudetailBean = GsonUtil.jsonToBean(
										info.result,QiangCoudetailBean.class); // json解析
								// Nothing is updated unless errorCode is "1200", and a failed
								// request changes nothing either.
								if (qiangCoudetailBean.errorCode
										.equals("1200")) { // 判断是否成功

									tv_qiangdetail_money.setText("¥"+ qiangCoudetailBean.myMoney);

									tv_qiangdetail_title.setText(qiangCoudetailBean.title);
									// The count is padded with four leading spaces, so num 5
									// becomes "    5张代金券".
									tv_coupansnum.setText("    "
											+ String.valueOf(qiangCoudetailBean.num)
											+ "张代金券");
									// String.valueOf makes the check work whether showType was
									// parsed as a number or a string. "0" selects the deng
									// drawable; everything else selects ping.
									if ("0".equals(String.valueOf(qiangCoudetailBean.showType))) {
										iv_qiangdetail_dengorsuiji
												.setBackgroundResource(R.drawable.deng);
									} else {
										iv_qiangdetail_dengorsuiji
												.setBackgroundResource(R.drawable.ping);
									}
									// An empty users list leaves the previous rows and adapter
									// untouched.
									if (qiangCoudetailBean.users.size() > 0) {
										list.clear();
										list.addAll(qiangCoudetailBean.users);
										// The adapter is built once on the first non-empty
										// response; later responses only notify it.
										if(myAdapter == null){
											myAdapter = new MyAdapter(getApplicationContext(),list);
											lv_qiangdetail.setAdapter(myAdapter);
										}else{
											myAdapter.notifyDataSetChanged();
										}
									}
								}
							}

						});
	}

	/**
	 * 点击事件
	 * 
	 * @param v
	 */
	@OnClick({ R.id.iv_back, R.id.tv_qiangdetail_mycou })
	public void Click(View v) {

		switch (v.getId()) {
		case R.id.iv_back:// 点击返回键
			finish();// 结束当前活动页面
			break;

		case R.id.tv_qiangdetail_mycou:
			// Opens the user info screen without extras; this screen stays open beneath it.
			Intent intent1 = new Intent(getApplicationContext(),CouponsUserInfoActivity.class);
			startActivity(intent1);
			break;

		default:
			break;
		}

	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	class Holder {
		private ImageView iv_qiang_lucky;
		private ImageView iv_qiang_header;
		private TextView tv_parsentname;
		private TextView tv_qiang_money;
		private TextView tv_date;
	}

	public class MyAdapter extends MyBaseAdapter<QiangPersonItem> {

		public MyAdapter(Context context, List<QiangPersonItem> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled convertView already carries its Holder as the tag; only new rows are
			// inflated and looked up.
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(getApplicationContext(),R.layout.qiangcou_item, null);
				holder.iv_qiang_header = (ImageView) convertView.findViewById(R.id.iv_qiang_header);
				holder.tv_parsentname = (TextView) convertView.findViewById(R.id.tv_parsentname);
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.tv_qiang_money = (TextView) convertView.findViewById(R.id.tv_qiang_money);
				holder.iv_qiang_lucky = (ImageView) convertView.findViewById(R.id.iv_qiang_lucky);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
			// A null or empty icon falls back to the bundled default header image.
			if(TextUtils.isEmpty(list.get(position).icon)){//当为空的时候
				bitmapUtils.display(holder.iv_qiang_header, "assets/uc_defheaderimg.png");
			}else{	
				bitmapUtils.display(holder.iv_qiang_header,list.get(position).icon);
			}
			holder.tv_parsentname.setText(list.get(position).nickName);
			// String.valueOf lets the ¥ prefix work for any type of the money field.
			holder.tv_qiang_money.setText("¥"+ String.valueOf(list.get(position).money));
			holder.tv_date.setText(list.get(position).createTime);

			// Reset to hidden first, because a recycled row may still show the badge from another
			// position.
			holder.iv_qiang_lucky.setVisibility(View.GONE);
			// The badge is only considered for non-"0" showType. It shows on the row whose id,
			// turned into a string, equals maxId, so maxId "17" matches an item id of 17.
			if (!"0".equals(String.valueOf(qiangCoudetailBean.showType))) {
				if (qiangCoudetailBean.maxId.equals(String.valueOf(list.get(position).id))) {
					holder.iv_qiang_lucky.setVisibility(View.VISIBLE);
				}
			}

			return convertView;
		}
	}
}

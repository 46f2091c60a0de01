/*
 * Shows a paged, pull-to-refresh list of vouchers fetched by POST using the user id and type
 * stored in preferences. getData sends the request for page currNo, and proData parses the reply
 * into listCouponsItems, which is shared by reference with MyAdapter. Page 1 replaces the list and
 * later pages append to it. Tapping a row re-queries that single voucher and opens either
 * QiangCouActivity or QiangCouDetailActivity, depending on the isGrab flag the server returns.
 * onResume rereads the user fields and reloads page 1 every time the screen comes back, including
 * right after onCreate.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.CouponsBean;
import com.cn.telnoza.szdt_v2.bean.CouponsToBean;
import com.cn.telnoza.szdt_v2.util.BaseApi;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

//代金券抢券界面
public class CouponsActivity extends Activity {
	/**
	 * Made visible in onCreate; a tap on it goes through onClick and opens CouponsHistoryActivity.
	 */
	@ViewInject(R.id.tv_history)
	private TextView historyTextView;
	@ViewInject(R.id.iv_back)
	private ImageView backImageView;
	@ViewInject(R.id.pull_list_coupons)
	private PullToRefreshListView pull_list_coupons;
	@ViewInject(R.id.fl_coupons)
	private FrameLayout fl_coupons;
	@ViewInject(R.id.nodata)
	private FrameLayout nodata;
	/**
	 * Created only when the first non-empty page arrives in proData; after that, new pages only
	 * call notifyDataSetChanged on the same instance.
	 */
	private MyAdapter myAdapter;
	/**
	 * Replaced on every proData call, so it only ever holds the most recent page's parsed reply.
	 */
	private CouponsBean couponsBean;
	/**
	 * The adapter holds this same list object, so clearing or appending here changes what the
	 * ListView shows once the adapter is notified.
	 */
	private List<CouponsBean.CouponsItem> listCouponsItems = new ArrayList<CouponsBean.CouponsItem>();
	@ViewInject(R.id.tv_main_title)
	private TextView title;
	/**
	 * Sent as the currNo body parameter; pull-down and onResume reset it to 1, and each pull-up
	 * adds 1, so after two pull-ups it is 3.
	 */
	private int currNo = 1;
	/**
	 * May be null when nothing is stored; an empty or null value makes every row tap stop at the
	 * login toast.
	 */
	private String userId;
	private String userType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content;
		// otherwise this call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.coupons_comm);
		MyApplication.getInstance().addActivity(this);
		// Fills the @ViewInject fields and binds the @OnClick method; it must follow
		// setContentView, or title is still null on the next line.
		ViewUtils.inject(this);
		title.setText("代金券");

		userId = SharedPreferencesUtil.getStringData(
				getApplicationContext(), "userId", null);
		userType = SharedPreferencesUtil.getStringData(
				getApplicationContext(), "userType", null);

		backImageView.setVisibility(View.VISIBLE);
		historyTextView.setVisibility(View.VISIBLE);

		// A result of 0 is treated as offline, so the list container is hidden and the empty-state
		// frame is shown without any request being sent.
		if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
			Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT)
					.show();
			fl_coupons.setVisibility(View.GONE);
			nodata.setVisibility(View.VISIBLE);

		} else {
			getData();
		}

		// BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
		pull_list_coupons.setMode(Mode.BOTH);// 设置刷新模式，下拉or上拉

		pull_list_coupons
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
							Toast.makeText(getApplicationContext(), "网络未连接",
									Toast.LENGTH_SHORT).show();
						} else {
							// Resetting to 1 makes proData clear the old rows before adding the
							// new first page.
							currNo = 1;
							getData();
						}

						// The refresh indicator closes after a fixed 1600 ms, whether or not a
						// reply has arrived and even when no request was sent.
						pull_list_coupons.postDelayed(new Runnable() {
							@Override
							public void run() {
								pull_list_coupons.onRefreshComplete();
							}
						}, 1600);

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
							Toast.makeText(getApplicationContext(), "网络未连接",
									Toast.LENGTH_SHORT).show();
						} else {
							// The page number advances before the request; if that page comes back
							// empty, proData neither appends nor shows nodata, because it only
							// does that when currNo is 1.
							currNo = currNo + 1;
							getData();
						}
						pull_list_coupons.postDelayed(new Runnable() {
							@Override
							public void run() {
								pull_list_coupons.onRefreshComplete();
							}
						}, 1600);
					}

				});

	}

	/**
	 * Both ids are bound by the xUtils annotation after ViewUtils.inject runs.
	 */
	@OnClick({ R.id.tv_history, R.id.iv_back })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_history:
			Intent intent = new Intent(getApplicationContext(),
					CouponsHistoryActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}

	}

	/** 得到数据 */
	public void getData() {
		// A new HttpUtils is built per call; the form body carries the current page, the school id
		// constant and the user fields as they are at call time.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("currNo", String.valueOf(currNo));
		requestParams.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
		requestParams.addBodyParameter("userId", userId);
		requestParams.addBodyParameter("userType", userType);
		httpUtils.send(HttpMethod.POST,
				"https://b.coupon-service.example/interface/acoupons/queryCouponsList.do",
				requestParams,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Hidden on any successful reply, including one whose list is empty.
						fl_coupons.setVisibility(View.GONE);
						LogUtils.e("-----90---" + userId + "--24---" + userType);
						LogUtils.e("--------" + responseInfo.result);
						proData(responseInfo.result);
					}

					// A failed request leaves the list and all visibility unchanged and shows no
					// message.
					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	/**
	 * Expects JSON whose data list is present. With items, it clears on page 1 and then appends;
	 * with none, it only shows nodata for page 1.
	 */
	public void proData(String result) {
		couponsBean = GsonUtil.jsonToBean(result,
				CouponsBean.class);
		if (couponsBean.data.size() > 0) {
			if (currNo == 1) {
				listCouponsItems.clear();
			}
			nodata.setVisibility(View.GONE);

			listCouponsItems.addAll(couponsBean.data);
			if (myAdapter == null) {
				myAdapter = new MyAdapter(getApplicationContext(),
						listCouponsItems);
				pull_list_coupons.setAdapter(myAdapter);
			} else {
				myAdapter.notifyDataSetChanged();
			}
			// The listener is set again on each non-empty page. It reads listCouponsItems at tap
			// time, so it always indexes the current rows.
			pull_list_coupons
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view,
								final int position, long id) {

							// A null or empty userId blocks the tap before any request is made.
							if (TextUtils.isEmpty(userId)) {
								Toast.makeText(getApplicationContext(),
										"你还没有登录", Toast.LENGTH_SHORT).show();
								return;
							}
							// 列表带有下拉刷新的头部，位置需减一
							if ("未开始".equals(listCouponsItems.get(position - 1).statusName)) {
								Toast.makeText(getApplicationContext(), "还未开始",
										Toast.LENGTH_SHORT).show();
								return;
							}
							// The decision is made from a fresh single-item query by id, not from
							// the row's cached flags.
							HttpUtils httpUtils = new HttpUtils();
							RequestParams requestParams = new RequestParams();
							requestParams.addBodyParameter("id", String
									.valueOf(listCouponsItems.get(position - 1).id));
							requestParams.addBodyParameter("userId", userId);
							requestParams
									.addBodyParameter("userType", userType);
							httpUtils
									.send(HttpMethod.POST,
											"https://b.coupon-service.example/interface/acoupons/queryCouponsById.do",
											requestParams,
											new RequestCallBack<String>() {

												@Override
												public void onSuccess(
														ResponseInfo<String> responseInfo) {
													LogUtils.e("---单条数据------"
															+ responseInfo.result);
													CouponsToBean couponsToBean = GsonUtil
															.jsonToBean(
																	responseInfo.result,
																	CouponsToBean.class);
													// Both outer branches act the same way, so only
													// isGrab decides the screen: "0" opens
													// QiangCouActivity with a title, and anything else
													// opens QiangCouDetailActivity without one. For
													// example, isHave "1" with isGrab "0" still opens
													// QiangCouActivity.
													if ("0".equals(couponsToBean.data.isHave)) {
														// 未抢
														if ("0".equals(couponsToBean.data.isGrab)) {
															// id and showType are passed as strings via
															// String.valueOf; isHave and isGrab are passed as
															// received.
															Intent intent = new Intent(
																	getApplicationContext(),
																	QiangCouActivity.class);
															intent.putExtra(
																	"id",
																	String.valueOf(couponsToBean.data.id));
															intent.putExtra(
																	"title",
																	couponsToBean.data.title);
															intent.putExtra(
																	"showType",
																	String.valueOf(couponsToBean.data.showType));
															intent.putExtra(
																	"isHave",
																	couponsToBean.data.isHave);
															intent.putExtra(
																	"isGrab",
																	couponsToBean.data.isGrab);
															startActivity(intent);
														} else {
															// 已领取
															Intent intent = new Intent(
																	getApplicationContext(),
																	QiangCouDetailActivity.class);
															// This detail intent carries id, showType, isGrab
															// and isHave but no title extra.
															intent.putExtra(
																	"id",
																	String.valueOf(couponsToBean.data.id));
															intent.putExtra(
																	"showType",
																	String.valueOf(couponsToBean.data.showType));
															intent.putExtra(
																	"isGrab",
																	couponsToBean.data.isGrab);
															intent.putExtra(
																	"isHave",
																	couponsToBean.data.isHave);
															startActivity(intent);
														}
													} else {
														if ("0".equals(couponsToBean.data.isGrab)) {
															// 未领取
															Intent intent = new Intent(
																	getApplicationContext(),
																	QiangCouActivity.class);
															intent.putExtra(
																	"id",
																	String.valueOf(couponsToBean.data.id));
															intent.putExtra(
																	"title",
																	couponsToBean.data.title);
															intent.putExtra(
																	"showType",
																	String.valueOf(couponsToBean.data.showType));
															intent.putExtra(
																	"isHave",
																	couponsToBean.data.isHave);
															intent.putExtra(
																	"isGrab",
																	couponsToBean.data.isGrab);
															startActivity(intent);
														} else {
															// 已领取
															Intent intent = new Intent(
																	getApplicationContext(),
																	QiangCouDetailActivity.class);
															intent.putExtra(
																	"id",
																	String.valueOf(couponsToBean.data.id));
															intent.putExtra(
																	"showType",
																	String.valueOf(couponsToBean.data.showType));
															intent.putExtra(
																	"isGrab",
																	couponsToBean.data.isGrab);
															intent.putExtra(
																	"isHave",
																	couponsToBean.data.isHave);
															startActivity(intent);
														}

													}

												}

												// A failed single-item query leaves the tap with no
												// visible effect.
												@Override
												public void onFailure(
														HttpException error,
														String msg) {

												}
											});
						}
					});

		}
		else {
			// The list is not cleared here, so rows from an earlier load stay in the adapter while
			// nodata is shown over them.
			if (currNo == 1) {
				nodata.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Renders rows from the inherited list field, which is the same listCouponsItems the activity
	 * fills.
	 */
	public class MyAdapter extends MyBaseAdapter<CouponsBean.CouponsItem> {

		public MyAdapter(Context context, List<CouponsBean.CouponsItem> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the ViewHolder stored in their tag, so the findViewById lookups
			// run only for newly inflated rows.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.couspan_rob, null);
				holder.tv_cou_des = (TextView) convertView
						.findViewById(R.id.tv_cou_des);
				holder.iv_cou_timebg = (TextView) convertView
						.findViewById(R.id.iv_cou_timebg);
				holder.tv_cou_date = (TextView) convertView
						.findViewById(R.id.tv_cou_date);
				holder.iv_couspan_rob_qiangguangle = (ImageView) convertView
						.findViewById(R.id.iv_couspan_rob_qiangguangle);
				holder.iv_couspan_rob_yijieshu = (ImageView) convertView
						.findViewById(R.id.iv_couspan_rob_yijieshu);

				holder.rl_cou_first = (RelativeLayout) convertView
						.findViewById(R.id.rl_cou_first);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// showType is compared in its string form; "0" selects the rob_denge background and
			// any other value selects rob_suiji.
			if ("0".equals(String.valueOf(list.get(position).showType))) {
				holder.rl_cou_first.setBackgroundResource(R.drawable.rob_denge);
			} else {
				holder.rl_cou_first
						.setBackgroundResource(R.drawable.rob_suiji);
			}

			// Each time name must contain a space; the text before the last space is kept, so "A B
			// C" becomes "A B". Without a space, lastIndexOf returns -1 and substring throws.
			String star = list.get(position).startTimeName.substring(0,
					list.get(position).startTimeName.lastIndexOf(" "));
			String end = list.get(position).endTimeName.substring(0,
					list.get(position).endTimeName.lastIndexOf(" "));
			holder.tv_cou_des.setText(list.get(position).title);
			// Shown as start and end joined by a hyphen.
			holder.tv_cou_date.setText(star + "-" + end);
			holder.iv_cou_timebg.setText(list.get(position).createTimeName);
			// Both badge visibilities are set on every path because rows are recycled and would
			// otherwise keep a previous row's state. isHave "0" shows only qiangguangle, and an
			// ungrabbed item whose status is "未开始" shows only yijieshu. Every other case hides
			// both.
			if ("0".equals(list.get(position).isHave)) {
				holder.iv_couspan_rob_qiangguangle.setVisibility(View.VISIBLE);
				holder.iv_couspan_rob_yijieshu.setVisibility(View.GONE);
			} else {
				// 未抢
				if ("0".equals(list.get(position).isGrab)) {
					if ("未开始".equals(list.get(position).statusName)) {
						holder.iv_couspan_rob_qiangguangle
								.setVisibility(View.GONE);
						holder.iv_couspan_rob_yijieshu.setVisibility(View.VISIBLE);
					} else {
						// 开始
						holder.iv_couspan_rob_qiangguangle
								.setVisibility(View.GONE);
						holder.iv_couspan_rob_yijieshu.setVisibility(View.GONE);
					}
				} else {
					// 已领取
					holder.iv_couspan_rob_qiangguangle.setVisibility(View.GONE);
					holder.iv_couspan_rob_yijieshu.setVisibility(View.GONE);
				}

			}

			return convertView;
		}
	}

	/**
	 * Caches the row's child views so getView can skip repeated lookups on recycled rows.
	 */
	private class ViewHolder {
		private TextView tv_cou_des, tv_cou_date, iv_cou_timebg;
		private ImageView iv_couspan_rob_qiangguangle,
				iv_couspan_rob_yijieshu;
		private RelativeLayout rl_cou_first;

	}

	/**
	 * Runs after onCreate on first launch and on every return, so page 1 is requested again each
	 * time. Rereading the user fields lets a login made on another screen take effect here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		userId = SharedPreferencesUtil.getStringData(
				getApplicationContext(), "userId", null);
		userType = SharedPreferencesUtil.getStringData(
				getApplicationContext(), "userType", null);
		if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
			Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT)
					.show();
			fl_coupons.setVisibility(View.GONE);
			nodata.setVisibility(View.VISIBLE);

		} else {
			currNo = 1;
			getData();
		}


	}
}

/*
 * Shows one online course: onCreate reads the course id from the launching intent, and getData
 * posts it with the stored user id and type to the course info endpoint. On success it fills the
 * cart count, the favourite icon and a WebView page, and only then attaches the add-to-cart, buy,
 * favourite and cart listeners. Those listeners use the parsed bean from that first load. Add and
 * buy both open CourseNumChooseDialog and, when it is dismissed, read the quantity back from
 * shared preferences under "buynum" before posting. Back and share are bound separately through
 * @OnClick, and the WebView is paused and resumed with the activity.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.cn.telnoza.szdt_v2.bean.CourseDetailBean;
import com.cn.telnoza.szdt_v2.bean.SureOrderShoppingBean;
import com.cn.telnoza.szdt_v2.util.CommenUtil;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v2.view.CourseNumChooseDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 课程详情
 * 
 */
public class CourseDetailActivity extends Activity {

	@ViewInject(R.id.course_detail_shopping)
	private LinearLayout course_detail_shopping;

	@ViewInject(R.id.course_detail_wv)
	private WebView course_detail_wv;

	@ViewInject(R.id.course_detail_add)
	private RelativeLayout course_detail_add;

	@ViewInject(R.id.course_detail_buy)
	private RelativeLayout course_detail_buy;

	@ViewInject(R.id.course_detail_collection)
	private LinearLayout course_detail_collection;
	
	@ViewInject(R.id.course_detail_coll_iv)
	private ImageView course_detail_coll_iv;
	
	@ViewInject(R.id.course_detail_shopping_num)
	private TextView course_detail_shopping_num;

	/**
	 * Null until the first info query succeeds. The add and buy listeners check course status
	 * against this instance, and share does nothing while it is null.
	 */
	private CourseDetailBean courseDetailBean;

	/**
	 * Course id from the launching intent, or -1 if the "id" extra is absent; in that case every
	 * request sends the text "-1".
	 */
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_course_detail);
		// Runs after setContentView so the annotated views can be found, and before getData
		// because its callback writes to these views.
		ViewUtils.inject(this);
		id = getIntent().getIntExtra("id", -1);
		getData();
	}

	/**
	 * Loads the course and wires the page. Every button listener apart from back and share is
	 * attached inside the success callback, so a failed load leaves those buttons without a
	 * handler.
	 */
	private void getData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// A null userId or userType is passed to addBodyParameter as it stands; the query is sent
		// whether or not the user is logged in.
		String userId = SharedPreferencesUtil.getStringData(
				CourseDetailActivity.this, "userId", null);
		String userType = SharedPreferencesUtil.getStringData(
				CourseDetailActivity.this, "userType", null);
		params.addBodyParameter("id", String.valueOf(id));
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("userType", userType);
		httpUtils.send(HttpMethod.POST, "https://b.course-shop.example/interface/aOnline/queryOnlineInfo.do", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Log.i("test", result);
						courseDetailBean = GsonUtil.jsonToBean(responseInfo.result,
								CourseDetailBean.class);
						
						// num is the cart count shown on the cart badge, for example 3 becomes the
						// text "3".
						course_detail_shopping_num.setText(String.valueOf(courseDetailBean.num));
						// isColl 0 means the course is not in the user's favourites and gets the
						// outline icon; any other value, such as 1, gets the filled icon.
						if (courseDetailBean.data.isColl == 0) {
							course_detail_coll_iv.setImageResource(R.drawable.course_detail_collection);
						}else {
							course_detail_coll_iv.setImageResource(R.drawable.course_detail_collection_have);
						}
						course_detail_wv.getSettings().setJavaScriptEnabled(true);
						// url is a path on the course server, so it is appended to the host before
						// loading; JavaScript is enabled first so the page's scripts run.
						course_detail_wv.loadUrl("https://b.course-shop.example" + courseDetailBean.url);
						course_detail_add.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The login state is read again at click time rather than reused
								// from the load, so logging out between load and click is noticed.
								String userId = SharedPreferencesUtil
										.getStringData(CourseDetailActivity.this,
												"userId", null);
								// A null userId means not logged in. The login screen gets an
								// action tag and the course id, and this activity finishes, so it
								// is not left underneath.
								if (userId == null) {
									Intent intent = new Intent(
											CourseDetailActivity.this,
											LoginActivity.class);
									intent.putExtra("login", "addshopping");
									intent.putExtra("id", id);
									startActivity(intent);
									CourseDetailActivity.this.finish();
								} else {
									// Only these three exact status strings block the action with
									// a toast; any other status text, including an on-sale one,
									// opens the quantity dialog.
									if (courseDetailBean.data.statusStr.equals("已抢光")) {
										Toast.makeText(CourseDetailActivity.this, "已经抢光啦",
												Toast.LENGTH_SHORT).show();
									} else if (courseDetailBean.data.statusStr
											.equals("未开售")) {
										Toast.makeText(CourseDetailActivity.this,
												"该课程还未开售，敬请期待哦",
												Toast.LENGTH_SHORT).show();
									} else if (courseDetailBean.data.statusStr
											.equals("已结束")) {
										Toast.makeText(CourseDetailActivity.this,
												"该课程已经结束了哦",
												Toast.LENGTH_SHORT).show();
									} else {
										CourseNumChooseDialog courseNumChooseDialog = new CourseNumChooseDialog(
												CourseDetailActivity.this);
										courseNumChooseDialog
												.setDialogView(courseDetailBean.data);
										courseNumChooseDialog.show();
										// The listener is set after show(), but it only matters at
										// dismissal, so the order has no effect here.
										courseNumChooseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

											@Override
											public void onDismiss(
													DialogInterface dialog) {
												String buyNum = SharedPreferencesUtil
														.getStringData(
																CourseDetailActivity.this,
																"buynum", null);
												// No stored "buynum" means no quantity is available,
												// and nothing is sent.
												if (buyNum != null) {
													HttpUtils httpUtils = new HttpUtils();
													RequestParams params = new RequestParams();
													String userId = SharedPreferencesUtil
															.getStringData(
																	CourseDetailActivity.this,
																	"userId",
																	null);
													String userType = SharedPreferencesUtil
															.getStringData(
																	CourseDetailActivity.this,
																	"userType",
																	null);
													// The add-to-cart endpoint names its fields
													// differently from the info query: the course id
													// goes in onlineCourse and the user id in
													// createUser.
													params.addBodyParameter(
															"onlineCourse",
															String.valueOf(id));
													params.addBodyParameter(
															"createUser",
															userId);
													params.addBodyParameter(
															"userType",
															userType);
													params.addBodyParameter(
															"buyNum", buyNum);
													httpUtils
															.send(HttpMethod.POST,
																	"https://b.course-shop.example/interface/aOnline/addShopping.do",
																	params,
																	new RequestCallBack<String>() {

																		@Override
																		public void onSuccess(
																				ResponseInfo<String> responseInfo) {
																			// Reload the course info to refresh the cart count
																			HttpUtils httpUtils = new HttpUtils();
																			// Repeats the info query with the same id, userId
																			// and userType, so the badge shows the server's
																			// count after the add.
																			RequestParams params = new RequestParams();
																			String userId = SharedPreferencesUtil
																					.getStringData(
																							CourseDetailActivity.this,
																							"userId",
																							null);
																			String userType = SharedPreferencesUtil
																					.getStringData(
																							CourseDetailActivity.this,
																							"userType",
																							null);
																			params.addBodyParameter(
																					"id",
																					String.valueOf(id));
																			params.addBodyParameter(
																					"userId",
																					userId);
																			params.addBodyParameter(
																					"userType",
																					userType);
																			httpUtils
																					.send(HttpMethod.POST,
																							"https://b.course-shop.example/interface/aOnline/queryOnlineInfo.do",
																							params,
																							new RequestCallBack<String>() {

																								@Override
																								public void onSuccess(
																										ResponseInfo<String> responseInfo) {
																									// This local shadows the field, so only the badge
																									// changes; the field keeps the status and data from
																									// the first load.
																									CourseDetailBean courseDetailBean = GsonUtil
																											.jsonToBean(
																													responseInfo.result,
																													CourseDetailBean.class);

																									course_detail_shopping_num
																											.setText(String
																													.valueOf(courseDetailBean.num));
																									Toast.makeText(
																											CourseDetailActivity.this,
																											"加入成功",
																											Toast.LENGTH_SHORT)
																											.show();
																								}

																								// A failure of this refresh shows nothing, and the
																								// badge keeps its earlier count.
																								@Override
																								public void onFailure(
																										HttpException error,
																										String msg) {

																								}
																							});

																		}

																		// If adding to the cart fails, no refresh runs and
																		// no toast appears.
																		@Override
																		public void onFailure(
																				HttpException error,
																				String msg) {

																		}
																	});
												}
											}
										});
									}
								}
							}
						});
						
						course_detail_buy.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The buy path repeats the add path up to the request. Only its
								// login tag "buy" and its endpoint differ.
								String userId = SharedPreferencesUtil
										.getStringData(CourseDetailActivity.this,
												"userId", null);
								if (userId == null) {
									Intent intent = new Intent(
											CourseDetailActivity.this,
											LoginActivity.class);
									intent.putExtra("login", "buy");
									intent.putExtra("id", id);
									startActivity(intent);
									CourseDetailActivity.this.finish();
								} else {
									if (courseDetailBean.data.statusStr.equals("已抢光")) {
										Toast.makeText(CourseDetailActivity.this, "已经抢光啦",
												Toast.LENGTH_SHORT).show();
									} else if (courseDetailBean.data.statusStr
											.equals("未开售")) {
										Toast.makeText(CourseDetailActivity.this,
												"该课程还未开售，敬请期待哦",
												Toast.LENGTH_SHORT).show();
									} else if (courseDetailBean.data.statusStr
											.equals("已结束")) {
										Toast.makeText(CourseDetailActivity.this,
												"该课程已经结束了哦",
												Toast.LENGTH_SHORT).show();
									} else {
										CourseNumChooseDialog courseNumChooseDialog = new CourseNumChooseDialog(
												CourseDetailActivity.this);
										courseNumChooseDialog
												.setDialogView(courseDetailBean.data);
										courseNumChooseDialog.show();
										// Like the add path, the order request is sent only from
										// dismissal and only when "buynum" is present.
										courseNumChooseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
											
											@Override
											public void onDismiss(DialogInterface dialog) {
												String buyNum = SharedPreferencesUtil
														.getStringData(
																CourseDetailActivity.this,
																"buynum", null);
												if (buyNum != null) {
													HttpUtils httpUtils = new HttpUtils();
													RequestParams params = new RequestParams();
													String userId = SharedPreferencesUtil
															.getStringData(
																	CourseDetailActivity.this,
																	"userId",
																	null);
													String userType = SharedPreferencesUtil
															.getStringData(
																	CourseDetailActivity.this,
																	"userType",
																	null);
													params.addBodyParameter(
															"onlineCourse",
															String.valueOf(id));
													params.addBodyParameter(
															"createUser",
															userId);
													params.addBodyParameter(
															"userType",
															userType);
													params.addBodyParameter(
															"buyNum", buyNum);
													// sureOrder returns the price, coupon, address and
													// contact details, which are then merged with course
													// fields from the first load into the order
													// confirmation screen.
													httpUtils
															.send(HttpMethod.POST,
																	"https://b.course-shop.example/interface/aOnline/sureOrder.do",
																	params,
																	new RequestCallBack<String>() {

																		@Override
																		public void onSuccess(
																				ResponseInfo<String> responseInfo) {
																			Log.i("test", responseInfo.result+"+++++++++");
																			SureOrderShoppingBean sureOrderShoppingBean = GsonUtil.jsonToBean(responseInfo.result, SureOrderShoppingBean.class);
																			Intent intent = new Intent(CourseDetailActivity.this,ConfirmOrderActivity2.class);
																			// price and money come from the order response,
																			// while coursePrice is the course's own price from
																			// courseDetailBean.data, so the next screen receives
																			// both.
																			intent.putExtra("price", sureOrderShoppingBean.price);
																			intent.putExtra("couponsInfoId", sureOrderShoppingBean.couponsInfoId);
																			intent.putExtra("money", sureOrderShoppingBean.money);
																			intent.putExtra("picture", courseDetailBean.data.cover);
																			// buyNum is passed on as the string read from
																			// preferences, not parsed into a number.
																			intent.putExtra("buyNum", buyNum);
																			intent.putExtra("title", courseDetailBean.data.title);
																			intent.putExtra("coursePrice", courseDetailBean.data.price);
																			intent.putExtra("id", id);
																			intent.putExtra("phone", sureOrderShoppingBean.phone);
																			intent.putExtra("addr", sureOrderShoppingBean.addr);
																			intent.putExtra("userName", sureOrderShoppingBean.userName);
																			intent.putExtra("addrId", sureOrderShoppingBean.addrId);
																			startActivity(intent);
																		}

																		// A failed order request stays on this screen with
																		// no message.
																		@Override
																		public void onFailure(
																				HttpException error,
																				String msg) {

																		}
																	});
												}
											}
										});
										
									}
								}
							}
						});
						
						// Toggling a favourite does not trust isColl from the first load. It
						// queries the info again and branches on the fresh value, so repeated taps
						// flip the state correctly.
						course_detail_collection.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (SharedPreferencesUtil.getStringData(
										CourseDetailActivity.this, "userId", null) == null) {
									Intent intent = new Intent(
											CourseDetailActivity.this,
											LoginActivity.class);
									// Unlike the other actions, the favourite check reads userId
									// inline in the condition and again below in the request
									// branch.
									intent.putExtra("login", "collection");
									intent.putExtra("id", id);
									startActivity(intent);
									CourseDetailActivity.this.finish();
								} else {
									HttpUtils httpUtils = new HttpUtils();
									RequestParams params = new RequestParams();
									String userId = SharedPreferencesUtil
											.getStringData(
													CourseDetailActivity.this,
													"userId", null);
									String userType = SharedPreferencesUtil
											.getStringData(
													CourseDetailActivity.this,
													"userType", null);
									params.addBodyParameter("id",
											String.valueOf(id));
									params.addBodyParameter("userId", userId);
									params.addBodyParameter("userType",
											userType);
									httpUtils.send(HttpMethod.POST,
											"https://b.course-shop.example/interface/aOnline/queryOnlineInfo.do", params,
											new RequestCallBack<String>() {

												@Override
												public void onSuccess(
														ResponseInfo<String> responseInfo) {
													String result = responseInfo.result;
													// This local shadows the field, so the field's
													// isColl is not updated by toggling.
													CourseDetailBean courseDetailBean = GsonUtil.jsonToBean(
															result, CourseDetailBean.class);
													// Fresh isColl 0 calls the save endpoint; any other
													// value calls the delete endpoint. Both send the
													// course id as tableId.
													if (courseDetailBean.data.isColl == 0) {
														HttpUtils httpUtils = new HttpUtils();
														RequestParams params = new RequestParams();
														String userId = SharedPreferencesUtil
																.getStringData(
																		CourseDetailActivity.this,
																		"userId",
																		null);
														String userType = SharedPreferencesUtil
																.getStringData(
																		CourseDetailActivity.this,
																		"userType",
																		null);
														params.addBodyParameter(
																"userId",
																userId);
														params.addBodyParameter(
																"userType",
																userType);
														params.addBodyParameter(
																"tableId",
																String.valueOf(id));
														httpUtils
																.send(HttpMethod.POST,
																		"https://b.course-shop.example/interface/aOnline/saveCollOnline.do",
																		params,
																		new RequestCallBack<String>() {

																			@Override
																			public void onSuccess(
																					ResponseInfo<String> responseInfo) {

																				// The icon and toast change only after the server
																				// confirms the save; on failure the icon stays as it
																				// was.
																				course_detail_coll_iv
																						.setImageResource(R.drawable.course_detail_collection_have);
																				Toast.makeText(
																						CourseDetailActivity.this,
																						"已收藏",
																						Toast.LENGTH_SHORT)
																						.show();
																			}

																			@Override
																			public void onFailure(
																					HttpException error,
																					String msg) {

																			}
																		});
													} else {
														HttpUtils httpUtils = new HttpUtils();
														RequestParams params = new RequestParams();
														String userId = SharedPreferencesUtil
																.getStringData(
																		CourseDetailActivity.this,
																		"userId",
																		null);
														String userType = SharedPreferencesUtil
																.getStringData(
																		CourseDetailActivity.this,
																		"userType",
																		null);
														params.addBodyParameter(
																"userId",
																userId);
														params.addBodyParameter(
																"userType",
																userType);
														params.addBodyParameter(
																"tableId",
																String.valueOf(id));
														httpUtils
																.send(HttpMethod.POST,
																		"https://b.course-shop.example/interface/aOnline/delCollOnline.do",
																		params,
																		new RequestCallBack<String>() {

																			@Override
																			public void onSuccess(
																					ResponseInfo<String> responseInfo) {

																				// After a confirmed delete the icon goes back to
																				// outline. The next tap queries again, so the state
																				// comes from the server.
																				course_detail_coll_iv.setImageResource(R.drawable.course_detail_collection);
																				Toast.makeText(
																						CourseDetailActivity.this,
																						"取消收藏",
																						Toast.LENGTH_SHORT)
																						.show();
																			}

																			@Override
																			public void onFailure(
																					HttpException error,
																					String msg) {

																			}
																		});
													}
												}

												// If the state query fails, neither save nor delete
												// is sent, and no message is shown.
												@Override
												public void onFailure(
														HttpException error,
														String msg) {

												}
											});
								}
							}
						});
						
						// Opening the cart needs a login. The login redirect here carries only the
						// action tag and no course id.
						course_detail_shopping.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								String userId = SharedPreferencesUtil
										.getStringData(CourseDetailActivity.this,
												"userId", null);
								if (userId == null) {
									Intent intent = new Intent(
											CourseDetailActivity.this,
											LoginActivity.class);
									intent.putExtra("login", "shoppingcar");
									startActivity(intent);
									CourseDetailActivity.this.finish();
								} else {
									Intent intent = new Intent(
											CourseDetailActivity.this,
											ShoppingCarActivity.class);
									startActivity(intent);
								}
							}
						});

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Only the first load shows a network toast. After it, the add, buy,
						// favourite and cart buttons still have no listeners.
						Toast.makeText(CourseDetailActivity.this, "网络未连接", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Bound by ViewUtils.inject, so back and share work even before or without a successful load.
	 */
	@OnClick({ R.id.course_detail_back_iv, R.id.course_detail_share_iv })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.course_detail_back_iv:
			// Back only finishes the activity; unlike the hardware back key, it does not clear
			// "buynum".
			CourseDetailActivity.this.finish();
			break;
		case R.id.course_detail_share_iv:
			// Sharing needs the loaded course for its title, text and share path, so it is skipped
			// until the first query succeeds.
			if (courseDetailBean != null) {
				// The SDK is initialised on each share tap, just before the share dialog is built.
				ShareSDK.initSDK(CourseDetailActivity.this);
				OnekeyShare oks = new OnekeyShare();
				// 关闭sso授权
				oks.disableSSOWhenAuthorize();

				// title标题
				oks.setTitle(courseDetailBean.data.title);
				// titleUrl是标题的网络链接
				oks.setTitleUrl("https://b.course-shop.example" + courseDetailBean.urlShare);
				// text是分享文本
				oks.setText(courseDetailBean.data.descript);
				// imagePath是图片的本地路径
				oks.setImagePath(CommenUtil.headerImgPath() + "/header.png");
				// The title link, content URL and site URL all use the same share path, prefixed
				// with the course host.
				oks.setUrl("https://b.course-shop.example" + courseDetailBean.urlShare);
				// An empty comment is passed, so no default comment text is added to the share.
				oks.setComment("");
				// site是分享此内容的网站名称
				oks.setSite(courseDetailBean.data.title);
				// siteUrl是分享此内容的网站地址
				oks.setSiteUrl("https://b.course-shop.example" + courseDetailBean.urlShare);
				oks.show(CourseDetailActivity.this);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeat count 0 limits this to the first down event of a held back key. The stored
		// quantity is removed when leaving by back, and super still runs, so the activity closes
		// as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			SharedPreferencesUtil.removeStringData(CourseDetailActivity.this, "buynum");
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// The WebView's own onPause is looked up and called by reflection. A missing method or
			// failed call is caught and printed, not thrown, so the activity's pause still
			// completes.
			course_detail_wv.getClass().getMethod("onPause")
					.invoke(course_detail_wv, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Mirrors onPause: the WebView resumes after the activity does, and any reflection
			// error is printed and ignored.
			course_detail_wv.getClass().getMethod("onResume")
					.invoke(course_detail_wv, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

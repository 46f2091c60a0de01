/*
 * Shows a login screen that checks the account and password fields, posts them with the push
 * registration ID and school ID to the server, and on success saves the returned profile to shared
 * preferences. The "login" and "id" extras read in onCreate record which screen asked for login.
 * After a successful reply they decide whether the activity only closes or also opens the main,
 * message, course-detail or shopping-car screen. Register and forgot-password both open
 * Register1Activity, told apart by a "flag" extra, but register first asks the server whether the
 * school allows sign-up. Both requests run asynchronously through xUtils HttpUtils, and their
 * results are handled in callbacks.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.bean.CommenBean;
import com.cn.telnoza.szdt_v2.bean.UserInfoBean;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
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

public class LoginActivity extends Activity {
	/**
	 * The ViewInject fields stay null until ViewUtils.inject runs in onCreate.
	 */
	@ViewInject(R.id.iv_login_header)
	private ImageView iv_login_header;
	@ViewInject(R.id.et_login_user)
	private EditText et_login_user;
	@ViewInject(R.id.et_login_pass)
	private EditText et_login_pass;
	@ViewInject(R.id.tv_login_reg)
	private TextView tv_login_reg;
	@ViewInject(R.id.tv_login_guest)
	private TextView tv_login_guest;

	@ViewInject(R.id.tv_login_btn)
	private TextView tv_login_btn;

	@ViewInject(R.id.tv_login_forgetpass)
	private TextView tv_login_forgetpass;
	/**
	 * Shared by the click handler and the callbacks, and reassigned on every path before
	 * startActivity.
	 */
	private Intent intent;

	private UserInfoBean userInfoBean;
	/**
	 * Starts as an empty string so the equals checks in the login callback never meet null;
	 * without the extra, the final branch just finishes.
	 */
	private String login = "";
	/**
	 * Course id forwarded to CourseDetailActivity; it stays 0 when the extra is absent.
	 */
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		MyApplication.getInstance().addActivity(this);
		// Must come after setContentView, because injection looks up the views in the inflated
		// layout.
		ViewUtils.inject(this);

		if (getIntent().getStringExtra("login") != null) {
			login = getIntent().getStringExtra("login");
		}
		// -1 is the missing-extra sentinel, so a caller that really passes -1 also leaves id at 0.
		if (-1 != getIntent().getIntExtra("id", -1)) {
			id = getIntent().getIntExtra("id", -1);
		}

		LogUtils.e("login:" + login);

	}

	/**
	 * 处理点击事件
	 * 
	 * @param v
	 */
	@OnClick({ R.id.tv_login_btn, R.id.tv_login_reg, R.id.tv_login_guest,
			R.id.tv_login_forgetpass })
	public void onClick(View v) {
		// Only the four view ids listed in OnClick reach this switch.
		switch (v.getId()) {
		case R.id.tv_login_btn:
			String user = et_login_user.getText().toString();
			String pass = et_login_pass.getText().toString();
			// The account is checked before the password, so an empty account is reported first.
			// The request is sent only when both are non-empty, and whitespace-only input still
			// passes because isEmpty checks only length.
			if (TextUtils.isEmpty(user)) {
				Toast.makeText(getApplicationContext(), "账号不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(pass)) {
				Toast.makeText(getApplicationContext(), "密码不能为空",
						Toast.LENGTH_SHORT).show();
			} else {
				checkLogin(user, pass);
			}

			break;
		case R.id.tv_login_reg:
			checkUserRegister();
			break;

		case R.id.tv_login_guest:
			// Guest mode closes the screen without saving anything and returns to whichever screen
			// launched it.
			finish();
			break;
		case R.id.tv_login_forgetpass:
			intent = new Intent(getApplicationContext(), Register1Activity.class);
			// Flag "1" marks the forgot-password flow; checkUserRegister sends "0" for
			// registration.
			intent.putExtra("flag", "1");
			startActivity(intent);
			break;
		}
	}

	/**
	 * 检测校方是否开放注册端口
	 */
	public void checkUserRegister() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.school.example/interface/auser/checkUserRegister.do",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CommenBean commenBean = GsonUtil.jsonToBean(
								responseInfo.result, CommenBean.class);
						// Reply "1" opens registration and "0" shows a notice; any other value
						// does nothing.
						if (commenBean.msg.equals("1")) {
							intent = new Intent(getApplicationContext(),
									Register1Activity.class);
							intent.putExtra("flag", "0");
							startActivity(intent);
						} else if (commenBean.msg.equals("0")) {
							Toast.makeText(getApplicationContext(),
									"暂时无法注册，请联系校方!", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Failures are only logged, so the screen stays as it was.
						LogUtils.e("error:" + msg);
					}
				});
	}

	/**
	 * 点击登陆按钮，提交后的数据请求
	 * 
	 * @param user
	 * @param pass
	 */
	public void checkLogin(String user, String pass) {
		// The stored registration ID is preferred. Only when it is null or empty is JPush
		// initialised and asked for the ID directly.
		String registrationID = SharedPreferencesUtil.getStringData(
				getApplicationContext(), "registrationID", null);
		if (TextUtils.isEmpty(registrationID)) {
			JPushInterface.init(getApplicationContext());
			registrationID = JPushInterface
					.getRegistrationID(getApplicationContext());
		}
		LogUtils.e(registrationID + "registrationID-------------------------");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userName", user);
		params.addBodyParameter("userPass", pass);
		params.addBodyParameter("registrationId", registrationID);
		params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
		params.addBodyParameter("type", "1");
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.school.example/interface/auser/login_2.do", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						userInfoBean = GsonUtil.jsonToBean(responseInfo.result,
								UserInfoBean.class);

						LogUtils.i("login:" + responseInfo.result);
						// Login counts as successful only when errorCode is exactly "0"; an empty
						// or any other code shows the server's msg instead.
						if (!TextUtils.isEmpty(userInfoBean.errorCode)
								&& userInfoBean.errorCode.equals("0")) {
							Intent i;

							// Each profile field goes under its own key, and the full JSON under
							// "userInfo". All these writes finish before any finish() or
							// startActivity call in the branches below.
							SharedPreferencesUtil.saveStringData(
									getApplicationContext(), "integral",
									userInfoBean.integral);
							SharedPreferencesUtil.saveStringData(
									getApplicationContext(), "nickName",
									userInfoBean.nickName);
							SharedPreferencesUtil.saveStringData(
									getApplicationContext(), "name",
									userInfoBean.name);
							SharedPreferencesUtil.saveStringData(
									getApplicationContext(), "headerImg",
									userInfoBean.userHeadImage);
							SharedPreferencesUtil.saveStringData(
									getApplicationContext(), "userId",
									userInfoBean.userId);

							LogUtils.e("userId-----------------------"
									+ userInfoBean.userId);
							SharedPreferencesUtil.saveStringData(
									getApplicationContext(), "userType",
									userInfoBean.type);

							LogUtils.e("userType-----------------------"
									+ userInfoBean.type);
							SharedPreferencesUtil.saveStringData(
									getApplicationContext(), "userInfo",
									responseInfo.result);

							SharedPreferencesUtil.saveStringData(
									getApplicationContext(), "stuId",
									userInfoBean.stuId);
							// "userName" receives the same name value already saved under "name".
							SharedPreferencesUtil.saveStringData(
									getApplicationContext(), "userName",
									userInfoBean.name);
							SharedPreferencesUtil.saveStringData(
									getApplicationContext(), "isCollection",
									userInfoBean.isCollection);
							SharedPreferencesUtil.saveStringData(
									getApplicationContext(), "isPerfect",
									userInfoBean.isPerfect);
							SharedPreferencesUtil.saveStringData(
									getApplicationContext(), "isZambia",
									userInfoBean.isZambia);
							SharedPreferencesUtil.saveStringData(
									getApplicationContext(), "isBinding",
									userInfoBean.isBinding);
							// The three message counters are reset to "0" on every successful
							// login.
							SharedPreferencesUtil.saveStringData(
									getApplicationContext(), "mesCount", "0");// 系统消息个数
							SharedPreferencesUtil.saveStringData(
									getApplicationContext(), "quesAnswCount",
									"0");// 提问回答数量
							SharedPreferencesUtil.saveStringData(
									getApplicationContext(), "reAnswCount", "0");// 我的回复数量
							if (!TextUtils.isEmpty(userInfoBean.userHeadImage)) {
								// Keeps the text after the last slash as the image file name, so
								// "a/b/c.png" gives "c.png". With no slash, lastIndexOf returns -1
								// and the whole string is kept.
								String headerImgName = userInfoBean.userHeadImage
										.substring(
												userInfoBean.userHeadImage
														.lastIndexOf("/") + 1,
												userInfoBean.userHeadImage
														.length());
								SharedPreferencesUtil.saveStringData(
										getApplicationContext(),
										"headerImgName", headerImgName);
							}
							// 判断那个页面进行登录的，以便登录之后，进行下一步页面跳转
							// 列表
							if (login.equals("child")) {
								// "child" restarts MainActivity with tab flag "1". CLEAR_TOP
								// removes the activities above an existing MainActivity, so the
								// user is not returned to the screen that asked for login.
								finish();
								i = new Intent(getApplicationContext(),
										MainActivity.class);
								i.putExtra("ctflag", "1");
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
							}
							// 教育video详情
							else if (login.equals("edudes")) {
								// This branch and the ones through "vote" only close, returning
								// the user to the calling screen, which is now logged in.
								finish();
							}
							// video评论
							else if (login.equals("edudescomm")) {
								finish();
							}
							// 问题详情
							else if (login.equals("quesdes")) {
								finish();
							}
							// 相关视频
							else if (login.equals("rele")) {
								finish();
							}
							// 视频
							else if (login.equals("conponf")) {
								finish();
							}
							// 公告或者新闻
							else if (login.equals("home_reply")) {
								finish();
							}
							// 调查
							else if (login.equals("vote")) {
								finish();
							}
							// 个人中心
							else if (login.equals("uc")) {
								finish();
								i = new Intent(getApplicationContext(),
										MainActivity.class);
								// Opens MainActivity with tab flag "5" and without the clear flags
								// used for "child".
								i.putExtra("ctflag", "5");
								startActivity(i);
							}
							// 消息
							else if (login.equals("message")) {
								finish();
								i = new Intent(getApplicationContext(),
										MessageActivity.class);
								startActivity(i);
							}
							// 加入采购单，收藏，购买的跳转
							else if (login.equals("addshopping")) {
								finish();
								intent = new Intent(LoginActivity.this,
										CourseDetailActivity.class);
								// "addshopping", "buy" and "collection" all reopen the same course
								// detail, using the id captured in onCreate.
								intent.putExtra("id", id);
								startActivity(intent);
							}
							// 购买课程
							else if (login.equals("buy")) {
								finish();
								intent = new Intent(LoginActivity.this,
										CourseDetailActivity.class);
								intent.putExtra("id", id);
								startActivity(intent);
							}
							// 添加到收藏
							else if (login.equals("collection")) {
								finish();
								intent = new Intent(LoginActivity.this,
										CourseDetailActivity.class);
								intent.putExtra("id", id);
								startActivity(intent);
							}

							// 删除时，跳转会采购单
							else if (login.equals("shoppingcar")) {
								// After a delete, the user is taken back to the shopping car
								// screen.
								finish();
								intent = new Intent(LoginActivity.this,
										ShoppingCarActivity.class);
								startActivity(intent);
							} else {
								// An empty or unrecognised origin tag just closes the screen.
								finish();
							}

						} else {
							// Shows the server's msg text when errorCode is not "0"; nothing is
							// saved in this case.
							Toast.makeText(getApplicationContext(),
									userInfoBean.msg, Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});

	}

}

/*
 * Shows one home-page post. onCreate draws it at once from the extras passed in, and each onResume
 * fetches the full post and redraws it, which also refreshes the counts after returning from the
 * comment screen. The message path posts mesId to STATE_DETAIL, and every other path posts the
 * post id to COLUMN_DETAIL. Likes and favourites need a saved userId and go through post, which
 * adds the user fields, while Reply shows the server message and runs done on success.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.bean.ErrorCodeBean;
import com.cn.telnoza.szdt_v2.bean.HomeItemBean;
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 首页动态详情：从首页、专栏、收藏（etItemId 等）或消息（isMsg、mesId）进入；点赞、收藏、评论
 */
public class HomeItemDetailActivity extends Activity {

	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	@ViewInject(R.id.tv_hid_title)
	private TextView tv_hid_title;
	@ViewInject(R.id.tv_hid_date)
	private TextView tv_hid_date;
	@ViewInject(R.id.tv_hid_content)
	private TextView tv_hid_content;
	@ViewInject(R.id.tv_hid_d)
	private TextView tv_hid_d;
	@ViewInject(R.id.tv_hid_comment)
	private TextView tv_hid_comment;

	/**
	 * Starts as an empty bean filled from the extras and is replaced whole by the server's first
	 * result, so fields the extras lack, such as latestDes, appear only then.
	 */
	private HomeItemBean.ListData item = new HomeItemBean.ListData();
	private String userId;
	private String userType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_item_detail);
		ViewUtils.inject(this);
		iv_back.setVisibility(View.VISIBLE);
		tv_main_title.setText("详情");
		// Read only here, so a login made while this screen is open is not seen until the activity
		// is created again.
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
		userType = SharedPreferencesUtil.getStringData(getApplicationContext(), "userType", null);
		Intent intent = getIntent();
		item.latestId = intent.getStringExtra("etItemId");
		item.latestTitle = intent.getStringExtra("itemTitle");
		item.latestDate = intent.getStringExtra("itemDate");
		// Missing counts default to 0.
		item.tCommentCount = intent.getIntExtra("itemCommentCount", 0);
		item.latestTopCount = intent.getIntExtra("itemd", 0);
		item.latestStepCount = intent.getIntExtra("itemc", 0);
		item.isGood = intent.getStringExtra("isGood");
		show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		RequestParams params = new RequestParams();
		String url;
		if ("1".equals(getIntent().getStringExtra("isMsg"))) {
			params.addBodyParameter("mesId", getIntent().getStringExtra("mesId"));
			url = BaseApi.STATE_DETAIL;
		} else {
			// Uses the id from the extras, or the one from the last server result after a refresh.
			params.addBodyParameter("schoolStateId", item.latestId);
			url = BaseApi.COLUMN_DETAIL;
		}
		post(url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				HomeItemBean bean = GsonUtil.jsonToBean(responseInfo.result, HomeItemBean.class);
				// This endpoint reports success as "1", and the first element of schoolStateData
				// is shown; any other code shows a toast and leaves the current view as it is.
				if ("1".equals(bean.errorCode)) {
					item = bean.schoolStateData.get(0);
					show();
				} else {
					Toast.makeText(getApplicationContext(), "内容不存在", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	private void show() {
		tv_hid_title.setText(item.latestTitle);
		tv_hid_date.setText(item.latestDate);
		tv_hid_content.setText(item.latestDes);
		// An isGood of "1" marks a like already given; any other value, including null, shows the
		// plain label.
		tv_hid_d.setText(("1".equals(item.isGood) ? "已赞 " : "赞 ") + item.latestTopCount);
		tv_hid_comment.setText("评论 " + item.tCommentCount);
	}

	/**
	 * Like and favourite share the login check in the default branch; back and comment skip it.
	 */
	@OnClick({R.id.iv_back, R.id.tv_hid_d, R.id.tv_hid_collect, R.id.tv_hid_comment})
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_hid_comment:
			// Forwards the current item's fields under the same extra keys this screen reads.
			Intent intent = new Intent(getApplicationContext(), HomeItemCommentActivity.class);
			intent.putExtra("etItemId", item.latestId);
			intent.putExtra("itemTitle", item.latestTitle);
			intent.putExtra("itemDate", item.latestDate);
			intent.putExtra("itemCommentCount", item.tCommentCount);
			intent.putExtra("itemd", item.latestTopCount);
			intent.putExtra("itemc", item.latestStepCount);
			startActivity(intent);
			break;
		default:
			if (TextUtils.isEmpty(userId)) {
				Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
			} else if (v.getId() == R.id.tv_hid_d) {
				like();
			} else {
				collect();
			}
			break;
		}
	}

	/**
	 * Sends tag "d" with status 1. On success it marks the item liked and raises the count by one
	 * locally instead of fetching again.
	 */
	private void like() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("tag", "d");
		params.addBodyParameter("statu", "1");
		params.addBodyParameter("infoId", item.latestId);
		post(BaseApi.HOME_ITEM_DC, params, new Reply() {
			@Override
			void done() {
				item.isGood = "1";
				item.latestTopCount++;
				show();
			}
		});
	}

	/**
	 * Sends type "1" for this post's id; on success only the server message is shown.
	 */
	private void collect() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("tableId", item.latestId);
		params.addBodyParameter("type", "1");
		post(BaseApi.HOME_COLLECT, params, new Reply() {
			@Override
			void done() {
			}
		});
	}

	/**
	 * Adds the user fields to every request, so callers set only their own parameters.
	 */
	private void post(String url, RequestParams params, RequestCallBack<String> callBack) {
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("userType", userType);
		new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, callBack);
	}

	/** Shows the server's message; done() runs when it answers "1". */
	private abstract class Reply extends RequestCallBack<String> {
		abstract void done();

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			ErrorCodeBean bean = GsonUtil.jsonToBean(responseInfo.result, ErrorCodeBean.class);
			Toast.makeText(getApplicationContext(), bean.Msg, Toast.LENGTH_SHORT).show();
			if ("1".equals(bean.errorCode)) {
				done();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
		}
	}
}

/*
 * Opens a vote detail screen from a push. The "url" extra holds a vote id, which is posted with
 * the stored user id and type to the vote info endpoint. The reply is parsed into
 * VoteItemDetailBean and routed by votetype and optiontype to VoteActivity or VoteImgActivity with
 * a matching type number, using the same mapping as the vote list screen. Every intent started
 * here adds NEW_TASK and CLEAR_TOP because it is launched from the service. A failed request is
 * only logged.
 */
package com.cn.telnoza.szdt_yzjy.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.cn.telnoza.szdt_v2.bean.VoteItemDetailBean;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_yzjy.VoteActivity;
import com.cn.telnoza.szdt_yzjy.VoteImgActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

/**
 * 投票推送service
 */
public class VotePushService extends IntentService {

	public VotePushService() {
		super("VoteService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		LogUtils.d("onHandleIntent");
		String url = intent.getStringExtra("url");
		String userId = SharedPreferencesUtil.getStringData(
				getApplicationContext(), "userId", null);
		String userType = SharedPreferencesUtil.getStringData(
				getApplicationContext(), "userType", null);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The "url" extra is the vote id itself and is sent as voteId.
		params.addBodyParameter("voteId", url);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("userType", userType);
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/interface/avote/voteInfo.do",
				params, new RequestCallBack<String>() {
					// Holds the intent built by the latest success; inside the callback it hides
					// the intent parameter of onHandleIntent.
					private Intent intent;

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("投票推送解析失败:" + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						VoteItemDetailBean voteItemDetailBean = GsonUtil
								.jsonToBean(responseInfo.result,
										VoteItemDetailBean.class);
						// votetype "0" takes priority and gives type 0; otherwise optiontype "0",
						// "1" or "2" gives type 1, 2 or 3, and only "1" goes to VoteImgActivity.
						// For example, votetype "1" with optiontype "2" opens VoteActivity with
						// type 3. An unmatched optiontype opens nothing.
						Bundle bundle;
						// 按投票类型和选项类型打开对应的投票详情页
						if (voteItemDetailBean.votetype.equals("0")) {
							intent = new Intent(getApplicationContext(),
									VoteActivity.class);
							bundle = new Bundle();
							bundle.putSerializable("voteItemDetail",
									voteItemDetailBean);
							intent.putExtras(bundle);
							intent.putExtra("type", 0);
							// NEW_TASK lets the service context start an activity; CLEAR_TOP
							// brings an existing instance of the target forward and removes the
							// activities above it.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} else if (voteItemDetailBean.optiontype.equals("0")) {
							intent = new Intent(getApplicationContext(),
									VoteActivity.class);
							bundle = new Bundle();
							bundle.putSerializable("voteItemDetail",
									voteItemDetailBean);
							intent.putExtras(bundle);
							intent.putExtra("type", 1);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} else if (voteItemDetailBean.optiontype.equals("1")) {
							intent = new Intent(getApplicationContext(),
									VoteImgActivity.class);
							bundle = new Bundle();
							bundle.putSerializable("voteItemDetail",
									voteItemDetailBean);
							intent.putExtras(bundle);
							intent.putExtra("type", 2);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} else if (voteItemDetailBean.optiontype.equals("2")) {
							intent = new Intent(getApplicationContext(),
									VoteActivity.class);
							bundle = new Bundle();
							bundle.putSerializable("voteItemDetail",
									voteItemDetailBean);
							intent.putExtras(bundle);
							intent.putExtra("type", 3);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					}

				});
	}

}

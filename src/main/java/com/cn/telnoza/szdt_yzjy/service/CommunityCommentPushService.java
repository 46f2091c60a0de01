/*
 * Handles an intent whose "url" extra carries a community id: it posts the id to the community
 * info endpoint, parses the reply into CommunityCommentBean and opens CommunityDetailActivity with
 * the bean's community object as the "headerData" extra. A failed request is ignored, and then no
 * screen opens.
 */
package com.cn.telnoza.szdt_yzjy.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.cn.telnoza.szdt_v2.bean.CommunityCommentBean;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_yzjy.CommunityDetailActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

/**
 * 
 * 社群评论推送服务
 * 
 */
public class CommunityCommentPushService extends IntentService {

	public CommunityCommentPushService() {
		super("CommunityCommentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String url = intent.getStringExtra("url");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Despite its key, the "url" extra holds the community id, which is sent as the
		// communityId parameter.
		params.addBodyParameter("communityId", url);
		// 获取社群详情数据
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/interface/community/queryCommunityInfo.do",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e("--responseInfo-------"
								+ responseInfo.result);
						CommunityCommentBean communityListItemBean = GsonUtil
								.jsonToBean(responseInfo.result,
										CommunityCommentBean.class);
						Intent intent = new Intent(getApplicationContext(),
								CommunityDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("headerData",
								communityListItemBean.community);
						intent.putExtras(bundle);
						// NEW_TASK is required to start an activity from a service context;
						// CLEAR_TOP brings an existing detail screen in the task forward and
						// removes the activities above it.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}

				});
	}

}

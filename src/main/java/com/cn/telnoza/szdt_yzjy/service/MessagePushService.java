/*
 * Handles a pushed message whose "url" extra is a JSON object. It reads id and tableId from that
 * object and posts them to the message detail endpoint, together with the stored user id and type
 * and a fixed type of "5". The reply is parsed into a MyQsItem and appended to items. Each new
 * intent clears items before its request is sent.
 */
package com.cn.telnoza.szdt_yzjy.service;

import android.app.IntentService;
import android.content.Intent;

import com.cn.telnoza.szdt_v2.bean.MyQsBean;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息推送服务
 */
public class MessagePushService extends IntentService {

	/**
	 * One list shared by every intent this service handles; onHandleIntent clears it and the
	 * success callback adds the parsed reply.
	 */
	private List<MyQsBean.MyQsItem> items = new ArrayList<MyQsBean.MyQsItem>();

	public MessagePushService() {
		super("MessagePushService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String url = intent.getStringExtra("url");
		String userId = SharedPreferencesUtil.getStringData(
				getApplicationContext(), "userId", null);
		String userType = SharedPreferencesUtil.getStringData(
				getApplicationContext(), "userType", null);
		// The "url" extra is parsed as JSON into a map; for example, {"id":"7","tableId":"3"}
		// gives the id and tableId values sent below.
		Map<String, String> param = GsonUtil.jsonToBean(url, HashMap.class);
		LogUtils.e("---id---"+param.get("id"));
		LogUtils.e("---tableId---"+param.get("tableId"));
		items.clear();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", param.get("id"));
		// The type parameter is fixed at "5" for every request from this service.
		params.addBodyParameter("type", "5");
		params.addBodyParameter("tableId", param.get("tableId"));
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("userType", userType);
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/interface/ausermessage/mesInfoAnd.do?", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e("-------------你问我答"+responseInfo.result);
						MyQsBean.MyQsItem myqsItem = GsonUtil.jsonToBean(
								responseInfo.result, MyQsBean.MyQsItem.class);
						items.add(myqsItem);
					}
				});
	}

}

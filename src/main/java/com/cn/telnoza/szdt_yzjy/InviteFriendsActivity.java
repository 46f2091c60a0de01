/*
 * Lists the signed-in user's invite records and lets them share an invite link. onCreate reads
 * userId, userType and userName from shared preferences and wires the back and invite buttons; it
 * calls getData only when NetWorkUtil reports a connection. getData posts those values to the
 * invite-record endpoint and, on success, hides fl_invitefriends and passes the JSON to
 * ProcessData. ProcessData shows the integral value with a "+" prefix and fills the list through
 * MyAdapter. The invite button builds a link from userId and userType and hands it to the system
 * share chooser.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.InviteFriendsBean;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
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

public class InviteFriendsActivity extends Activity {

	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.lv_invitefriends)
	private ListView lv_invitefriends;
	@ViewInject(R.id.tv_points)
	private TextView tv_points;
	private BaseAdapter myAdapter;
	private Holder holder;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	/**
	 * Backing list shared with MyAdapter, which is created over this same instance.
	 */
	private ArrayList<InviteFriendsBean.InviteFriendsItem> arrayList = new ArrayList<InviteFriendsBean.InviteFriendsItem>();
	private String userId;
	private String userType;
	private String username;
	@ViewInject(R.id.ll_invitefriends)
	private LinearLayout ll_invitefriends;
	@ViewInject(R.id.fl_invitefriends)
	private FrameLayout fl_invitefriends;
	@ViewInject(R.id.bt_invite)
	private Button bt_invite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.invitefriends);
		MyApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"userId", null);
		userType = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"userType", null);
		username = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"userName", null);
		tv_main_title.setText("邀请好友加入");
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// When there is no network at startup, only a toast is shown; nothing loads the data
		// later.
		if (!checkNetWork()) {
			Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT)
					.show();
		} else {
			getData();
		}
		bt_invite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// String concatenation writes a null userId or userType into the link as the text
				// "null".
				InviteFriends("https://server.example/interface/iuser/"
						+ "receiveInvitePage.do?userId=" + userId + "&userType="
						+ userType + "&schoolId=182"
						+ "&downloadPath=https://server.example/download/downloadPage.do?schoolId=182");
			}
		});
	}

	private void getData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("userId", userId);
		requestParams.addBodyParameter("userType", userType);
		requestParams.addBodyParameter("inviteName", username);
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://server.example/interface/iuser/inviteRecord.do",
				requestParams, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						fl_invitefriends.setVisibility(View.GONE);
						System.out.println("responseInfo" + responseInfo.result);
						ProcessData(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	/**
	 * Sends the URL as plain text with ACTION_SEND. createChooser lets the user pick the target
	 * app and uses the activity title as the chooser's title.
	 */
	public void InviteFriends(String url) {
		System.out.println("showSysShare");
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "通过以下方式邀请");
		intent.putExtra(Intent.EXTRA_TEXT, url);
		startActivity(Intent.createChooser(intent, getTitle()));
	}

	/**
	 * Any exception here, such as malformed JSON or a missing data field, is caught and printed,
	 * so the list stays as it was.
	 */
	private void ProcessData(String result) {
		try {
			InviteFriendsBean inviteFriendsBean = GsonUtil.jsonToBean(result,
					InviteFriendsBean.class);
			tv_points.setText("+" + inviteFriendsBean.integral);
			// An empty data list hides the ListView entirely.
			if (inviteFriendsBean.data.size() > 0) {
				arrayList.addAll(inviteFriendsBean.data);
				// The first non-empty reply creates the adapter over arrayList and attaches it to
				// the list.
				if (myAdapter == null) {
					myAdapter = new MyAdapter(getApplicationContext(), arrayList);
					lv_invitefriends.setAdapter(myAdapter);
				} else {
					arrayList.clear();
					myAdapter.notifyDataSetChanged();
				}
			} else {
				lv_invitefriends.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class MyAdapter extends
			MyBaseAdapter<InviteFriendsBean.InviteFriendsItem> {

		public MyAdapter(Context context,
				List<InviteFriendsBean.InviteFriendsItem> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row inflates its layout and tags a new Holder, while a recycled row takes its
			// Holder back from the tag; both text fields are set again below.
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.inviteuseritem, null);
				holder.tv_invite = (TextView) convertView
						.findViewById(R.id.tv_invite);
				holder.tv_invitezhuce = (TextView) convertView
						.findViewById(R.id.tv_invitezhuce);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			if (TextUtils.isEmpty(list.get(position).phone)) {
				holder.tv_invite.setText("");
			} else {
				// 隐藏手机号中间四位
				String xingmin = list.get(position).phone.substring(0, 3);
				// Keeps the first three characters and everything from index 7 on, hiding indexes
				// 3 to 6: "13812345678" becomes "138" + "****" + "5678".
				String xingmax = list.get(position).phone.substring(7, list
						.get(position).phone.length());
				String format = xingmin + "****" + xingmax;
				holder.tv_invite.setText(format);
			}
			// A statu of "2" shows the friend as registered; any other value shows them as not
			// registered.
			if (list.get(position).statu.equals("2")) {
				holder.tv_invitezhuce.setText("已注册");
			} else {
				holder.tv_invitezhuce.setText("未注册");
			}

			return convertView;
		}

	}

	public class Holder {
		private TextView tv_invite;
		private TextView tv_invitezhuce;
	}

	/**
	 * NetWorkUtil.hasNetWork returns an int, and any nonzero value is treated as connected.
	 */
	private boolean checkNetWork() {
		boolean hasNetWork = NetWorkUtil.hasNetWork(getApplicationContext()) != 0;
		if (hasNetWork == false) {
			return false;
		} else {
			return true;
		}
	}
}

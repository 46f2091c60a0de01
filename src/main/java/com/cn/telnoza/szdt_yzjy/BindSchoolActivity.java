/*
 * Lists the student accounts bound to the signed-in user and lets the user remove a binding or
 * make another account the main one. getData posts userId and stuId to fetch the list, and
 * processData parses it, updates the stored preferences and refreshes the adapter. Tapping a row
 * records its position and main flag, then opens a popup whose buttons route through itemsOnClick
 * to either the removal request or switchBind. Both requests reload through getData, and the
 * isUnBind and isSwitch flags carry the outcome of the last action across that asynchronous round
 * trip, so processData can pick the follow-up step. onResume also reloads, which picks up accounts
 * added on the add-binding screen.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.BindSchoolList;
import com.cn.telnoza.szdt_v2.bean.ErrorCodeBean;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v2.view.BindSchoolPopupWindow;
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

public class BindSchoolActivity extends Activity {

	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.iv_addalarm)
	private ImageView iv_addalarm;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	@ViewInject(R.id.lv_activity_bindschool)
	private ListView lv_activity_bindschool;
	@ViewInject(R.id.tv_alert_bindschool_bg1)
	private TextView tv_alert_bindschool_bg1;
	@ViewInject(R.id.tv_alert_bindschool_unbind)
	private TextView tv_alert_bindschool_unbind;

	@ViewInject(R.id.tv_alert_bindschool_switch)
	private TextView tv_alert_bindschool_switch;
	
	/**
	 * bList holds the last parsed response; bItems backs the adapter and is cleared and refilled
	 * in place, so the adapter keeps seeing the same list object.
	 */
	private BindSchoolList bList;
	private List<BindSchoolList.BindSchoolItem> bItems = new ArrayList<BindSchoolList.BindSchoolItem>();
	/**
	 * One holder field shared by every getView call and reassigned on each call.
	 */
	private viewHolder vHolder;
	private MyAdapter myAdapter;
	/**
	 * Row the popup actions and the switch callback act on; it must still point at the right row
	 * when an asynchronous response arrives.
	 */
	private int index = 0;
	private BindSchoolPopupWindow bindSchoolPopupWindow;
	/**
	 * "1" marks the main account and "0" any other, copied from the tapped row; it stays null
	 * until a row is tapped.
	 */
	private String isMainStr = null;
	/**
	 * Current main student id, sent as stuId when listing and as mainStuId when removing; it is
	 * replaced after a switch and set to null after the main account is removed.
	 */
	private String stuId;
	private String userId;
	/**
	 * Set by request callbacks and consumed by the next processData call.
	 */
	private boolean isUnBind = false;
	private boolean isSwitch = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bindschool);
		ViewUtils.inject(this);
		iv_back.setVisibility(View.VISIBLE);
		iv_addalarm.setVisibility(View.VISIBLE);
		tv_main_title.setText("绑定校方账号");
		// Both ids are read before getData because the list request sends them.
		stuId = SharedPreferencesUtil.getStringData(getApplicationContext(), "stuId", null);
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
		getData();
		// 点击条目弹出解绑/切换窗口
		lv_activity_bindschool.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Saved before the popup opens because itemsOnClick and the switch callback read
				// them later.
				index = position;
				isMainStr = bItems.get(position).isMain;
				bindSchoolPopupWindow = new BindSchoolPopupWindow(
						BindSchoolActivity.this, itemsOnClick);
					// 显示窗口
					bindSchoolPopupWindow.showAtLocation(findViewById(R.id.ll_activity_bindschool),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); 
			}
		});
	}
	
	/**
	 * Asks the server to make sId the main account; on error code "0" or "-2" it takes the new
	 * stuId from bItems at index rather than from sId, so callers set index to the row whose stuId
	 * they pass. Code "-2" shows a toast but continues the same way.
	 */
	public void switchBind(String uId,String sId){
		// A stored push registration id is preferred; when it is null or empty, the id is fetched
		// from the push SDK.
		String registrationID = SharedPreferencesUtil.getStringData(getApplicationContext(), "registrationID", null);
		if(TextUtils.isEmpty(registrationID)){
			registrationID = JPushInterface.getRegistrationID(getApplicationContext());
		}
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", uId);
		params.addBodyParameter("stuId", sId);
		params.addBodyParameter("type", "1");
		params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
		LogUtils.e("registrationID:-----"+registrationID);
		params.addBodyParameter("registrationId", registrationID);
		httpUtils.send(
				HttpRequest.HttpMethod.POST,
				"https://b.campus-service.example/interface/iuser/changeMainAccount_2.do",
				params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println(responseInfo.result);
						ErrorCodeBean bean = GsonUtil.jsonToBean(responseInfo.result, ErrorCodeBean.class);
						// Any other code, or a network failure, leaves the flags, stuId and the
						// list unchanged.
						if(bean.errorCode.equals("0")){
							// isSwitch makes the following processData store this row's name as
							// bindName.
							isUnBind = false;
							isSwitch = true;
							stuId = bItems.get(index).stuId;
							SharedPreferencesUtil.saveStringData(getApplicationContext(), "stuId", stuId);
							getData();
						}else if(bean.errorCode.equals("-2")){
							Toast.makeText(getApplicationContext(), "设备号获取失败", Toast.LENGTH_SHORT).show();
							isUnBind = false;
							isSwitch = true;
							stuId = bItems.get(index).stuId;
							SharedPreferencesUtil.saveStringData(getApplicationContext(), "stuId", stuId);
							getData();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}
	@Override
	protected void onResume() {
		getData();	
		super.onResume();
	}
	
	@OnClick({R.id.iv_back,R.id.iv_addalarm })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_addalarm:
			Intent intent  = new Intent(getApplicationContext(),AddBindSchoolActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	/**
	 * Sends the list query; the response is handled in processData, and a failure is ignored, so
	 * the current list stays on screen.
	 */
	public void getData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("stuId", stuId);
		httpUtils.send(
				HttpRequest.HttpMethod.POST,
				"https://b.campus-service.example/interface/auser/queryBindingAccount.do", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println(responseInfo.result);
						processData(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});

	}

	public void processData(String result) {
		bItems.clear();
		bList = GsonUtil.jsonToBean(result, BindSchoolList.class);
		// accountNum is stored as received, and a count of "0" also sets binded to "0".
		SharedPreferencesUtil.saveStringData(getApplicationContext(), "accountNum",bList.accountNum);
		if(bList.accountNum.equals("0")){
			SharedPreferencesUtil.saveStringData(getApplicationContext(), "binded","0");
		}
		bItems.addAll(bList.Accountlist);
		// After a first binding, the first row becomes the main account; index is set to 0 so the
		// switch callback adopts the same row, and both flags are removed so this runs once.
		if(SharedPreferencesUtil.getStringData(getApplicationContext(), "firstAddBind", "0").equals("1")){	
			index = 0;
			switchBind(userId, bItems.get(0).stuId);
			SharedPreferencesUtil.removeStringData(getApplicationContext(), "binded");
			SharedPreferencesUtil.removeStringData(getApplicationContext(), "firstAddBind");
		}
		// After the main account was removed, the first remaining row is promoted; if none remain,
		// bindName is cleared. isMainStr is non-null here because isUnBind is set only after a row
		// was tapped.
		if(isUnBind && isMainStr.equals("1")){
			if(bItems.size()>0){
				index = 0;
				switchBind(userId, bItems.get(0).stuId);
			}else{
				SharedPreferencesUtil.saveStringData(getApplicationContext(), "bindName", "");
			}
		}
		// Cleared so a later reload does not repeat the promotion.
		isUnBind = false;
		if(isSwitch){
			// For example, switching to row 2 leaves index at 2, so bindName becomes
			// bItems.get(2).stuName.
			SharedPreferencesUtil.saveStringData(getApplicationContext(), "bindName", bItems.get(index).stuName);
			isSwitch = false;
		}
		// An empty list clears bindName whatever the flags were.
		if(bItems.size() ==0){
			SharedPreferencesUtil.saveStringData(getApplicationContext(), "bindName", "");
		}
		// The adapter is created once over bItems; later reloads only notify it.
		if (myAdapter == null) {
			myAdapter = new MyAdapter(getApplicationContext(), bItems);
			lv_activity_bindschool.setAdapter(myAdapter);
		} else {			
			myAdapter.notifyDataSetChanged();
		}
		

	}

	public class MyAdapter extends MyBaseAdapter<BindSchoolList.BindSchoolItem> {

		public MyAdapter(Context context, List<BindSchoolList.BindSchoolItem> list) {
			super(context, list);
		}

		/**
		 * Reuses convertView with its holder kept in the tag; rows whose isMain is "0" hide the
		 * main-account icon and label, and all other rows show them.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			vHolder = new viewHolder();
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.bind_school_item, null);
				vHolder.tv_bind_schoolitem_name = (TextView) convertView
						.findViewById(R.id.tv_bind_schoolitem_name);
				vHolder.iv_bind_schoolitem_state = (ImageView) convertView
						.findViewById(R.id.iv_bind_schoolitem_state);
				vHolder.tv_bind_schoolitem_state = (TextView) convertView
						.findViewById(R.id.tv_bind_schoolitem_state);
				convertView.setTag(vHolder);
			} else {
				vHolder = (viewHolder) convertView.getTag();
			}

			vHolder.tv_bind_schoolitem_name.setText(list.get(position).stuName);
			// 表示主用户
			System.out.println(list.get(position).isMain.equals("0"));
			if (list.get(position).isMain.equals("0")) {
				vHolder.iv_bind_schoolitem_state.setVisibility(View.GONE);
				vHolder.tv_bind_schoolitem_state.setVisibility(View.GONE);
			} else {
				vHolder.iv_bind_schoolitem_state.setVisibility(View.VISIBLE);
				vHolder.tv_bind_schoolitem_state.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

	}

	public class viewHolder {
		public TextView tv_bind_schoolitem_name;
		public ImageView iv_bind_schoolitem_state;
		public TextView tv_bind_schoolitem_state;
	}
	
	/**
	 * Dismisses the popup, then either removes the tapped row's binding, sending the current main
	 * stuId as mainStuId, or switches to it.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			bindSchoolPopupWindow.dismiss(); 
			switch (v.getId()) {
			case R.id.tv_alert_bindschool_unbind:
				String registrationID = SharedPreferencesUtil.getStringData(getApplicationContext(), "registrationID", null);
				if(TextUtils.isEmpty(registrationID)){
					registrationID = JPushInterface.getRegistrationID(getApplicationContext());
				}				
				HttpUtils httpUtils = new HttpUtils();
				RequestParams params = new RequestParams();
				params.addBodyParameter("userId", userId);
				params.addBodyParameter("stuId", bItems.get(index).stuId);
				params.addBodyParameter("mainStuId", stuId);
				params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
				params.addBodyParameter("registrationId", registrationID);
				httpUtils.send(
						HttpRequest.HttpMethod.POST,
						"https://b.campus-service.example/interface/iuser/removeBinding_2.do",
						params,
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								System.out.println(responseInfo.result);
								ErrorCodeBean bean = GsonUtil.jsonToBean(responseInfo.result, ErrorCodeBean.class);
								if(bean.errorCode.equals("0")){
									isUnBind = true;
									isSwitch = false;
									// Removing the main account clears stuId in memory and in
									// preferences before reloading, and processData then promotes
									// the first remaining row.
									if(isMainStr.equals("1")){
										stuId = null;
										SharedPreferencesUtil.saveStringData(getApplicationContext(), "stuId", stuId);
									} 
									getData();
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								
							}
						});
				
				break;
			case R.id.tv_alert_bindschool_switch:
				// Switching is offered only for non-main rows; choosing it on the main row does
				// nothing.
				if(isMainStr.equals("0")){
					switchBind(userId,bItems.get(index).stuId);
				}
				break;
			default:
				break;
			}
		}
	};
}

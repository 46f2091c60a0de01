/*
 * Shows the signed-in user's messages in a list and lets the user clear them all on the server.
 * onCreate reads userId and userType from shared preferences and calls getData. getData posts them
 * to the load endpoint and hands the JSON to processData, which appends the messages to items and
 * either creates MyAdapter or refreshes it. MyAdapter draws one row per message and shows its
 * images either in a single ImageView or in a grid through MyGridViewAdapter. Tapping a row opens
 * HomeItemDetailActivity with that message's id, and the clear-all control posts to a separate
 * endpoint before emptying the list.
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
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.MessageBean;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v2.view.MyGridView;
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

public class MessageListActivity extends Activity{

	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	
	@ViewInject(R.id.tv_empty)
	private TextView tv_empty;
	
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	
	@ViewInject(R.id.lv_message)
	private ListView lv_message;
	
	/**
	 * Rows backing the list: processData appends to this list, emptyMessage clears it, and item
	 * clicks index into it by position.
	 */
	private List<MessageBean.MessageItem> items = new ArrayList<MessageBean.MessageItem>();
	
	private MessageBean messageBean;
	
	/**
	 * Holder for the row being bound at that moment; getView reassigns it on every call, so it
	 * only has meaning inside getView.
	 */
	private viewHolder vHolder;
	
	private String userId;
	
	private String userType;
	
	private BitmapUtils bitmapUtils;
	
	private MyAdapter myAdapter;
	
	/**
	 * Replaced each time a row with several images is bound; only the adapter of the most recently
	 * bound row stays referenced here.
	 */
	private MyGridViewAdapter mAdapter;
	
	@ViewInject(R.id.message_nodata)
	private FrameLayout message_nodata;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
		setContentView(R.layout.message_list);
		MyApplication.getInstance().addActivity(MessageListActivity.this);
		ViewUtils.inject(MessageListActivity.this);
		iv_back.setVisibility(View.VISIBLE);
		tv_main_title.setText("消息");
		// Both values may be null if nothing is stored; they are sent as they are in every request
		// this screen makes.
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
		userType = SharedPreferencesUtil.getStringData(getApplicationContext(), "userType", null);
		bitmapUtils = new BitmapUtils(getApplicationContext());
		// The request runs asynchronously, so the list stays empty until processData runs in the
		// success callback.
		getData();
		lv_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getApplicationContext(),HomeItemDetailActivity.class);
				intent.putExtra("isMsg", "1");
				// Position maps straight into items because the adapter was given this same list
				// object.
				intent.putExtra("mesId", items.get(position).id);
				startActivity(intent);
			}
		});
	}
	
	@OnClick({R.id.iv_back,R.id.tv_empty})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_empty:
			emptyMessage();
			break;
		}
	}
	
	/**
	 * Asks the server to delete all of the user's messages; on success it shows the no-data view
	 * and empties the local list. Nothing happens on failure.
	 */
	public void emptyMessage(){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("userType",userType);
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/interface/auser/emptyMsg.do", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i("-------------------------------------------");
				LogUtils.i(responseInfo.result);
				message_nodata.setVisibility(View.VISIBLE);
				// items is the adapter's backing list, so clearing it and notifying the adapter
				// removes every row without building a new adapter.
				items.clear();
				myAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Loads the messages with a POST that sends the user type under the key "type". The JSON body
	 * is passed to processData, and failures are ignored.
	 */
	public void getData(){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("type", userType);
		
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/interface/ames/loadData.do", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println(responseInfo.result);
				processData(responseInfo.result);
			}
		});
	}
	
	public void processData(String result) {
		messageBean = GsonUtil.jsonToBean(result, MessageBean.class);
		
		// An empty response leaves any rows already on screen untouched. Only a first load with no
		// data shows the no-data view.
		if(messageBean.data.size()>0){
			items.addAll(messageBean.data);
			if(items.size() > 0){
				// The clear-all control is shown only once there is at least one message to clear.
				tv_empty.setVisibility(View.VISIBLE);
			}
			if(myAdapter == null){
				myAdapter = new MyAdapter(getApplicationContext(), items);
				lv_message.setAdapter(myAdapter);
			}else{
				myAdapter.notifyDataSetChanged();
			}
		}else{
			if(myAdapter == null){
				message_nodata.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Binds a message row from the list passed to MyBaseAdapter, which here is the activity's
	 * items list.
	 */
	public class MyAdapter extends MyBaseAdapter<MessageBean.MessageItem>{

		public MyAdapter(Context context, List<MessageBean.MessageItem> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				vHolder = new viewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.message_item, null);
				vHolder.iv_msg = (ImageView) convertView.findViewById(R.id.iv_msg);
				vHolder.tv_msg_title = (TextView) convertView.findViewById(R.id.tv_msg_title);
				vHolder.tv_msg_content = (TextView) convertView.findViewById(R.id.tv_msg_content);
				vHolder.tv_msg_date = (TextView) convertView.findViewById(R.id.tv_msg_date);
				vHolder.mgv_msg = (MyGridView) convertView.findViewById(R.id.mgv_msg);
				convertView.setTag(vHolder);
			}else{
				vHolder = (viewHolder) convertView.getTag();
			}
			
			// imgs is a comma-separated string. For example, "a.jpg" yields one entry and uses the
			// single ImageView, while "a.jpg,b.jpg" yields two and uses the grid.
			if(!TextUtils.isEmpty(list.get(position).imgs)){
				String[] imgs = list.get(position).imgs.split(",");
				List<String> imgList = new ArrayList<String>();
				for (int i = 0; i < imgs.length; i++) {
					imgList.add(imgs[i]);
				}
				if(imgList.size() == 1){
					vHolder.iv_msg.setVisibility(View.VISIBLE);
					// The grid adapter is cleared because a recycled row may still show the images
					// of another message.
					vHolder.mgv_msg.setAdapter(null);
					bitmapUtils.display(vHolder.iv_msg, imgList.get(0));
				}else{
					vHolder.iv_msg.setVisibility(View.GONE);
					mAdapter = new MyGridViewAdapter(getApplicationContext(), imgList);
					vHolder.mgv_msg.setAdapter(mAdapter);
				}
			}else{
				// Rows without images hide both image views, so a recycled row shows none of its
				// previous pictures.
				vHolder.iv_msg.setVisibility(View.GONE);
				vHolder.mgv_msg.setAdapter(null);
			}
			vHolder.tv_msg_title.setText(list.get(position).title);
			vHolder.tv_msg_content.setText(list.get(position).mesDesc);
			vHolder.tv_msg_date.setText(list.get(position).mesTime);
			return convertView;
		}
		
	}
	
	/**
	 * Shows one image URL per cell. It reuses the cell passed in as convertView and loads the
	 * picture through the activity's shared bitmapUtils.
	 */
	public class MyGridViewAdapter extends MyBaseAdapter<String>{


		public MyGridViewAdapter(Context context, List<String> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView img;
			if(convertView == null){
				img = new ImageView(context);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}else{
				img = (ImageView) convertView;
			}
			bitmapUtils.display(img, list.get(position));
			return img;
		}
		
	}

	/**
	 * Caches the row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	public class viewHolder{
		private ImageView iv_msg;
		private TextView tv_msg_title;
		private TextView tv_msg_content;
		private TextView tv_msg_date;
		private MyGridView mgv_msg;
	}
	
}

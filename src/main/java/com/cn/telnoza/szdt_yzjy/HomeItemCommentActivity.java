/*
 * Shows the comment thread for one item and lets the signed-in user post to it. onCreate puts the
 * item's title, date and counts from the launching Intent into a list header, reads the user's
 * identity from shared preferences, and calls getData. getData posts the item id to the query
 * endpoint and passes the JSON to processData, which refills the shared items list and either
 * creates or refreshes the adapter. Posting runs onClick → sendComment, which keeps the send
 * button disabled until the request returns; on success it clears the input and calls getData
 * again to reload the list.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.ErrorCodeBean;
import com.cn.telnoza.szdt_v2.bean.HomeCommentBean;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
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

public class HomeItemCommentActivity extends Activity {

	@ViewInject(R.id.iv_back)//返回键
	private ImageView iv_back;

	@ViewInject(R.id.tv_main_title)//标题
	private TextView tv_main_title;
	
	@ViewInject(R.id.lv_home_item_comment_list)//ListView
	private ListView lv_home_item_comment_list;
	
	@ViewInject(R.id.et_home_comment_item)//编辑框
	private EditText et_home_comment_item;
	
	@ViewInject(R.id.btn_home_comment_item)//发表按钮
	private Button btn_home_comment_item;
	
	private BitmapUtils bitmapUtils;
	
	private MyAdapter myAdapter;
	
	/**
	 * The adapter holds this same list instance, and processData clears and refills it in place,
	 * so notifyDataSetChanged is enough to redraw; assigning a new list here would leave the
	 * adapter showing the old one.
	 */
	private List<HomeCommentBean.HomeCommentItem> items = new ArrayList<HomeCommentBean.HomeCommentItem>();

	/**
	 * Holds the holder of whichever row getView bound last, so its contents are only meaningful
	 * inside a single getView call.
	 */
	private ViewHolder vHolder;
	
	private String itemTitle;
	private String itemDate;
	/**
	 * Item id taken from the Intent extra "etItemId" and sent as schoolStateId by both the query
	 * request and the post request.
	 */
	private String schoolStateId;
	private HomeCommentBean homeCommentBean;
	private ErrorCodeBean errorCodeBean;
	private int itemCommentCount;
	/**
	 * Along with itemc, shown in the header as a plain number, defaulting to 0 when the extra is
	 * absent.
	 */
	private int itemd;
	private int itemc;
	
	//用户信息
	private String icon;
	private String nickName;
	private String userType;
	/**
	 * Null when no userId is stored; onClick treats null or empty as not logged in and refuses to
	 * post.
	 */
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.home_item_comment_list);
		ViewUtils.inject(this);
		iv_back.setVisibility(View.VISIBLE);
		tv_main_title.setText("评论");
		schoolStateId = getIntent().getStringExtra("etItemId");
		itemTitle = getIntent().getStringExtra("itemTitle");
		itemDate = getIntent().getStringExtra("itemDate");
		itemCommentCount = getIntent().getIntExtra("itemCommentCount", 0);
		itemd = getIntent().getIntExtra("itemd", 0);
		itemc = getIntent().getIntExtra("itemc", 0);
		LogUtils.i("itemd:"+itemd);
		LogUtils.i("itemc:"+itemc);
		bitmapUtils = new BitmapUtils(getApplicationContext());
		// The header is filled once from the Intent values and is not touched when comments
		// reload, so the comment count stays at whatever the caller passed.
		View inflate = View.inflate(getApplicationContext(), R.layout.home_item_comment_header, null);
		TextView tv_hich_title = (TextView) inflate.findViewById(R.id.tv_hich_title);
		TextView tv_hich_date = (TextView) inflate.findViewById(R.id.tv_hich_date);
		TextView tv_hich_commentnum = (TextView) inflate.findViewById(R.id.tv_hich_commentnum);
		TextView tv_hich_d = (TextView) inflate.findViewById(R.id.tv_hich_d);
		TextView tv_hich_c = (TextView) inflate.findViewById(R.id.tv_hich_c);
		tv_hich_title.setText(itemTitle);
		tv_hich_date.setText(itemDate);
		tv_hich_commentnum.setText(String.valueOf(itemCommentCount));
		tv_hich_d.setText(String.valueOf(itemd));
		tv_hich_c.setText(String.valueOf(itemc));
		// Added before any adapter exists; on older Android versions, calling addHeaderView after
		// setAdapter throws, and the adapter is only set later in getData's callback.
		lv_home_item_comment_list.addHeaderView(inflate);
		// The identity values are read only here, so a login made elsewhere while this screen
		// stays open is not picked up.
		icon = SharedPreferencesUtil.getStringData(getApplicationContext(), "headerImg", null);
		nickName = SharedPreferencesUtil.getStringData(getApplicationContext(), "nickName", null);
		userType = SharedPreferencesUtil.getStringData(getApplicationContext(), "userType", null);
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
		getData();
		et_home_comment_item.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's current state, so after focusing the input it shows
		// the keyboard only when it was hidden.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	/**
	 * ViewUtils.inject binds this private method to both views. For the send button the checks run
	 * in the order network, login, then length; the first one that fails shows a toast and stops
	 * the post.
	 */
	@OnClick({R.id.btn_home_comment_item,R.id.iv_back})
	private void onClick(View v){
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_home_comment_item:
			String commentStr = et_home_comment_item.getText().toString();
			boolean hasNetWork = NetWorkUtil.hasNetWork(getApplicationContext()) != 0;
			if(hasNetWork == false){
				Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
				break;
			}
			if(TextUtils.isEmpty(userId)){
				Toast.makeText(getApplicationContext(), "登录后才能发表评论", Toast.LENGTH_SHORT).show();
				break;
			}
			// Length is checked after trimming: "  hi  " passes as 2 characters, input made only
			// of spaces counts as empty, 200 characters passes and 201 is rejected.
			commentStr = commentStr.trim();
			if(TextUtils.isEmpty(commentStr) || commentStr.length() > 200){
				Toast.makeText(getApplicationContext(), "评论内容的长度限制为1-200个字符", Toast.LENGTH_SHORT).show();
				break;
			}
			sendComment(commentStr);
			// Blocks a second tap from posting again while this request is in flight; both
			// callbacks make the button clickable again.
			btn_home_comment_item.setClickable(false);
			break;
		default:
			break;
		}
	}
	/**
	 * Sends the user's id, icon, nickname and type with the trimmed text and the item id as form
	 * fields. The reply is parsed into ErrorCodeBean, and its errorCode decides which toast is
	 * shown.
	 */
	public void sendComment(String commentStr){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("enrollId" ,userId);//用户id
		params.addBodyParameter("icon" ,icon);//头像
    	LogUtils.i(icon+"icon:---------------------------------");
		params.addBodyParameter("nickName" ,nickName);//昵称
		params.addBodyParameter("content", commentStr);
		params.addBodyParameter("schoolStateId",schoolStateId );
		params.addBodyParameter("type" ,userType);//类型
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://server.example/interface/AschoolState/addSchoolStateComm.do", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i(responseInfo.result);
				errorCodeBean = GsonUtil.jsonToBean(responseInfo.result, ErrorCodeBean.class);
				// Only the string "1" counts as success. The input is then cleared and the list is
				// reloaded through getData, so the new comment appears only once the server
				// returns it; any other code keeps the typed text.
				if(errorCodeBean.errorCode.equals("1")){
					Toast.makeText(getApplicationContext(), "评论发表成功", Toast.LENGTH_SHORT).show();
					et_home_comment_item.setText("");
					getData();
				}else{
					Toast.makeText(getApplicationContext(), "评论发表失败", Toast.LENGTH_SHORT).show();
				}
				btn_home_comment_item.setClickable(true);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				btn_home_comment_item.setClickable(true);
			}
		});
	}
	
	/**
	 * Always asks for page "1" through currNo, so only the first page the server returns is shown.
	 * A failed request is ignored and the current list stays as it is.
	 */
	public void getData(){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("schoolStateId",schoolStateId );
		params.addBodyParameter("currNo", "1");
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://server.example/interface/AschoolState/querySchoolStateComm.do", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i(responseInfo.result);
				processData(responseInfo.result);
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
	}
	public void processData(String result){
		// Clearing first means a reply whose errorCode is not "1", or whose commentData is empty,
		// leaves an empty list rather than stale rows.
		items.clear();
		homeCommentBean = GsonUtil.jsonToBean(result, HomeCommentBean.class);
		if(homeCommentBean.errorCode.equals("1")){
			if(homeCommentBean.commentData.size() > 0){
				items.addAll(homeCommentBean.commentData);
			}
		}
		// The first response creates the adapter over items; later reloads only notify it, because
		// it shares the same list.
		if(myAdapter == null){
			myAdapter = new MyAdapter(getApplicationContext(), items);
			lv_home_item_comment_list.setAdapter(myAdapter);
		}else{
			myAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Caches a row's child views and is stored as that row's tag, so findViewById runs only when a
	 * row is first inflated.
	 */
	public class ViewHolder{
		public ImageView iv_home_comment_item_header;//头像
		public TextView tv_home_comment_item_name;//用户名称
		public TextView tv_home_comment_item_date;//评论时间
		public TextView tv_home_comment_item_content;//评论内容
		public LinearLayout ll_home_comment_item;
	}
	public class MyAdapter extends MyBaseAdapter<HomeCommentBean.HomeCommentItem>{

		public MyAdapter(Context context, List<HomeCommentBean.HomeCommentItem> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row inflates its layout and tags a fresh holder, while a recycled row reuses
			// the holder in its tag. Every field is set again below, so no data from the row's
			// previous position remains.
			if (convertView == null) {
				vHolder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.home_comment_item, null);
				vHolder.iv_home_comment_item_header = (ImageView) convertView.findViewById(R.id.iv_home_comment_item_header);
				vHolder.tv_home_comment_item_name = (TextView) convertView.findViewById(R.id.tv_home_comment_item_name);
				vHolder.tv_home_comment_item_date = (TextView) convertView.findViewById(R.id.tv_home_comment_item_date);
				vHolder.tv_home_comment_item_content = (TextView) convertView.findViewById(R.id.tv_home_comment_item_content);
				vHolder.ll_home_comment_item = (LinearLayout) convertView.findViewById(R.id.ll_home_comment_item);
				convertView.setTag(vHolder);
			}else{
				vHolder = (ViewHolder) convertView.getTag();
			}
			//评论人头像
			if(TextUtils.isEmpty(list.get(position).userIcon)){
				// With no icon URL the default header drawable is set as the background; otherwise
				// BitmapUtils loads the URL into the LinearLayout ll_home_comment_item.
				vHolder.ll_home_comment_item.setBackgroundResource(R.drawable.defaultheader);
			}else{
				bitmapUtils.display(vHolder.ll_home_comment_item, list.get(position).userIcon);
			}
			//tv_home_comment_item_name 评论人昵称
			vHolder.tv_home_comment_item_name.setText(list.get(position).userName);
			LogUtils.i(list.get(position).userName+"---------------------------------------");
			//tv_home_comment_item_date 评论时间
			vHolder.tv_home_comment_item_date.setText(list.get(position).commDate);
			//tv_home_comment_item_content 评论内容
			vHolder.tv_home_comment_item_content.setText(list.get(position).userComm);
			return convertView;
		}

	}

}

/*
 * Shows the signed-in user's messages in a list that supports swipe-to-delete, pull-to-refresh and
 * load-more, and sends a tapped message to the screen for its type. onCreate injects the views,
 * and initdata checks the network before getData posts the stored userId, userType and stuId with
 * the current pageNo. ProcessData parses each reply and appends its items to messagelist, which
 * MyAdapter renders. Tapping a row sends a type-specific request, clears the row's red dot, and
 * usually starts another activity; swiping a row offers a delete, and the title-bar button clears
 * all messages. userId and userType are read only in getData, so the click, delete and clear
 * requests send whatever getData last loaded.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.CommenBean;
import com.cn.telnoza.szdt_v2.bean.CommunityCommentBean;
import com.cn.telnoza.szdt_v2.bean.CommunityListBean;
import com.cn.telnoza.szdt_v2.bean.CouponsToBean;
import com.cn.telnoza.szdt_v2.bean.MessageBean;
import com.cn.telnoza.szdt_v2.bean.MyQsBean;
import com.cn.telnoza.szdt_v2.bean.VisitmessageBean;
import com.cn.telnoza.szdt_v2.bean.VoteItemDetailBean;
import com.cn.telnoza.szdt_v2.list.DTListViewListener;
import com.cn.telnoza.szdt_v2.list.SwipeMenu;
import com.cn.telnoza.szdt_v2.list.SwipeMenuCreator;
import com.cn.telnoza.szdt_v2.list.SwipeMenuItem;
import com.cn.telnoza.szdt_v2.list.SwipeMenuListView;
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
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息
 */
public class MessageActivity extends Activity {
	/**
	 * Empty-state layer. It becomes visible when the first page comes back with no items, or after
	 * a successful clear-all.
	 */
	@ViewInject(R.id.mymessage_nodata)
	private FrameLayout mymessage_nodata;
	
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	
	/**
	 * Title-bar button that opens the clear-all dialog. It is made unclickable once the list is
	 * known to be empty.
	 */
	@ViewInject(R.id.tv_empty)
	private TextView tv_empty;
	
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	
	/**
	 * The message list. Rows, the swipe menu, the item-click handler and the pull-to-refresh and
	 * load-more listeners are all set on it from MyAdapter.getView.
	 */
	@ViewInject(R.id.slv_mymessage)
	private SwipeMenuListView slv_mymessage;

	/**
	 * Built by ProcessData around messagelist. The delete, refresh and clear callbacks call
	 * notifyDataSetChanged on it after they change messagelist.
	 */
	private MyAdapter myAdapter;
	
	/**
	 * Shared request objects. Most request paths assign fresh instances to these fields just
	 * before sending.
	 */
	private HttpUtils httpUtils;
	private RequestParams params;
	/**
	 * Loaded from SharedPreferences in getData with a null default, so a key that was never saved
	 * is posted as null.
	 */
	private String userId;
	private String userType;
	private String stuId;
	
	/**
	 * Holds the parsed question item from a type 5 click. It is cleared before each such request,
	 * so it has at most one entry afterwards.
	 */
	private List<MyQsBean.MyQsItem> items = new ArrayList<MyQsBean.MyQsItem>();
	/**
	 * 1-based page index for the list request. Refresh resets it to 1 and load-more increments it;
	 * ProcessData checks it to decide whether an empty reply means an empty inbox.
	 */
	private int pageNo=1;
	/**
	 * Backing list for MyAdapter. It accumulates the items of every page loaded since the last
	 * clear, refresh or initial load.
	 */
	private List<MessageBean.MessageItem> messagelist = new ArrayList<MessageBean.MessageItem>();
	private List<CommunityListBean> listBeans = new ArrayList<CommunityListBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        //隐藏title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window features must be requested before any content is set, which is why the no-title
        // request comes before this call.
        setContentView(R.layout.messages);
        
        MyApplication.getInstance().addActivity(MessageActivity.this);
        // Fills the @ViewInject fields and binds the @OnClick handler. It must run before
        // initView, which writes to those injected views.
        ViewUtils.inject(this);
        
        // initView only sets fixed title-bar state. It does not depend on the data loaded
        // afterwards.
        initView();
        
        initdata();
	}
	
	/*
	 * 加载数据
	 */
	private void initdata() {
        // A return value of 0 is treated as no connection. In that case only a toast is shown, and
        // nothing is loaded or cleared.
        if(NetWorkUtil.hasNetWork(getApplicationContext()) == 0){
    		Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
    	}else{
			// Empties the accumulated pages so the first load starts from a blank list. Without
			// this, earlier items would stay in front of page 1.
			messagelist.clear();
    		getData();
    	}
	}

	/*
	 * 联网获取数据
	 */
	private void getData() {
        // Re-read on every call, so each load-more page uses the values currently saved in
        // preferences.
        userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
        userType = SharedPreferencesUtil.getStringData(getApplicationContext(), "userType", null);
        stuId = SharedPreferencesUtil.getStringData(getApplicationContext(), "stuId", null);
        
        httpUtils = new HttpUtils();
		params = new RequestParams();
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("userType", userType);
        params.addBodyParameter("stuId", stuId);
        // The page index is sent as text: "1" on the first load, then "2", "3" and so on as
        // load-more increments it.
        params.addBodyParameter("pageNo", String.valueOf(pageNo));
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.school-app.example/interface/ausermessage/queryList.do?",
				params, new RequestCallBack<String>() {

					// Failures are ignored. The list stays as it was, and no message is shown.
					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e("-------------我的消息" + responseInfo.result);
						// Hands the raw JSON to ProcessData, which appends the parsed page to the
						// list.
						ProcessData(responseInfo.result);
					}
				});
		
	}

	
	/*
	 * 解析数据，填充到adapter中
	 */
	protected void ProcessData(String result) {
		// Parses the reply into MessageBean. Its data list holds the items of this page.
		MessageBean messageBean = GsonUtil.jsonToBean(result, MessageBean.class);
		// Only a non-empty page changes the list. For example, two pages of 10 items leave 20
		// entries in messagelist, because addAll appends rather than replaces.
		if (messageBean.data.size()>0) {
				messagelist.addAll(messageBean.data);
			// A new adapter is made around the same messagelist each time, so the view shows every
			// accumulated page.
			myAdapter = new MyAdapter(getApplicationContext(), messagelist);
			slv_mymessage.setAdapter(myAdapter);
			
			if (myAdapter==null) {
				myAdapter = new MyAdapter(getApplicationContext(), messagelist);
				slv_mymessage.setAdapter(myAdapter);
			}else {
	            //更新数据
				myAdapter.notifyDataSetChanged();
			}
		}else{
			// An empty reply shows the empty layer and disables clear-all only on page 1. An empty
			// later page, for example pageNo 3, leaves the loaded rows untouched, and pageNo keeps
			// its value.
			if (pageNo==1) {//第一次获取的数据为0
				mymessage_nodata.setVisibility(View.VISIBLE);
				tv_empty.setClickable(false);
			}
		}
	}
	
	
	/*
	 * adapter
	 */
	public class MyAdapter extends MyBaseAdapter<MessageBean.MessageItem> {

		/**
		 * Holder of the row most recently bound. The click callbacks hide the dot on this holder
		 * and then call notifyDataSetChanged, which redraws each row from its item's status.
		 */
		private ViewHolder viewholder;

		public MyAdapter(Context context, List<MessageBean.MessageItem> list) {
			super(context, list);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a row and caches its child views in a ViewHolder tag the first time. A
			// recycled convertView reuses the cached holder instead of searching for its views
			// again.
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = View.inflate(context, R.layout.mymessage_item,
						null);
				viewholder.iv_mymessage_reddot = (ImageView) convertView
						.findViewById(R.id.iv_mymessage_reddot);
				viewholder.iv_mymessage_logo = (ImageView) convertView
						.findViewById(R.id.iv_mymessage_logo);
				viewholder.tv_mymessage_title = (TextView) convertView
						.findViewById(R.id.tv_mymessage_title);
				viewholder.tv_mymessage_description = (TextView) convertView
						.findViewById(R.id.tv_mymessage_description);
				viewholder.tv_mymessage_time = (TextView) convertView
						.findViewById(R.id.tv_mymessage_time);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			
			// Status "0" marks an unread message and shows the red dot; any other value hides it.
			// status and type are compared with equals called on the field, so each item needs
			// non-null values here.
			if (list.get(position).status.equals("0")) {
				viewholder.iv_mymessage_reddot.setVisibility(View.VISIBLE);
			}else {
				viewholder.iv_mymessage_reddot.setVisibility(View.GONE);
			}
			
			viewholder.tv_mymessage_title.setText(list.get(position).title);
			viewholder.tv_mymessage_description.setText(list.get(position).descript);
			viewholder.tv_mymessage_time.setText(list.get(position).createTime);
			
			//设置头像
			if (list.get(position).type.equals("1")) {
				// Types 1 through 9 each pick their own icon. A type outside that range sets
				// nothing, so a recycled row keeps the icon it showed before.
				viewholder.iv_mymessage_logo.setBackgroundResource(R.drawable.message_visit);
			}else if (list.get(position).type.equals("2")){
				viewholder.iv_mymessage_logo.setBackgroundResource(R.drawable.message_task);
			}else if (list.get(position).type.equals("3")){
				viewholder.iv_mymessage_logo.setBackgroundResource(R.drawable.message_grade);
			}else if (list.get(position).type.equals("4")){
				viewholder.iv_mymessage_logo.setBackgroundResource(R.drawable.message_syllabus);
			}else if (list.get(position).type.equals("5")){
				viewholder.iv_mymessage_logo.setBackgroundResource(R.drawable.message_wenda);
			}else if (list.get(position).type.equals("6")) {
				viewholder.iv_mymessage_logo.setBackgroundResource(R.drawable.message_vote);
			}else if (list.get(position).type.equals("7")) {
				viewholder.iv_mymessage_logo.setBackgroundResource(R.drawable.message_discount);
			}else if (list.get(position).type.equals("8")) {
				viewholder.iv_mymessage_logo.setBackgroundResource(R.drawable.message_indent);
			}else if (list.get(position).type.equals("9")) {
				viewholder.iv_mymessage_logo.setBackgroundResource(R.drawable.message_community);
			}
			
			
			
			
			/*
			 * 跳转页面
			 */
			slv_mymessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				// Shared by the branches for types 1 to 6. The type 7, 8 and 9 branches declare
				// their own local Intent.
				private Intent intent;

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Click positions are one higher than indexes into the adapter list, so every
					// branch reads list.get(position-1). The swipe-delete handler below uses its
					// position directly.
					LogUtils.e(list.get(position-1).type+"-----------type---------");
					// Type 1 fetches the message details, passing the message id and the tableId
					// of the record it refers to. On success it marks the item read without
					// checking an error code, then opens VisitDesActivity with contactTId,
					// contactId and pId from the reply.
					if (list.get(position-1).type.equals("1")) {
						//沟通回访
						httpUtils = new HttpUtils();
						params = new RequestParams();
				        params.addBodyParameter("id", list.get(position-1).id);
				        params.addBodyParameter("type", "1");
				        params.addBodyParameter("userId", userId);
				        params.addBodyParameter("userType", userType);
				        params.addBodyParameter("tableId", list.get(position-1).tableId);
						httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.school-app.example/interface/ausermessage/mesInfoAnd.do?",params, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error, String msg) {
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								//消除小红点
								list.get(position-1).status="1";
								// Setting status to "1" first matters: notifyDataSetChanged
								// rebinds from status, so the dot stays hidden after the redraw.
								viewholder.iv_mymessage_reddot.setVisibility(View.GONE);
								notifyDataSetChanged();
								
								LogUtils.e("-------------沟通回访"+responseInfo.result);
								VisitmessageBean visitmessageBean = GsonUtil.jsonToBean(responseInfo.result,VisitmessageBean.class);
							    intent = new Intent(getApplicationContext(), VisitDesActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("contactTId", visitmessageBean.contactTId);
								bundle.putString("contactId", visitmessageBean.contactId);
								
								bundle.putString("pId", visitmessageBean.pId);
								
								intent.putExtras(bundle);
								
								startActivity(intent);
							}
						});
					}else if (list.get(position-1).type.equals("2")) {//任务变更与变动
						
						// Type 2 only marks the message read and then opens MainActivity. It sends
						// no tableId.
						LogUtils.e("userTypeuserTypeuserTypeuse----------------------"+userType);
						//消除小红点
						httpUtils = new HttpUtils();
						params = new RequestParams();
						params.addBodyParameter("userId", userId);
						params.addBodyParameter("userType", userType);
				        params.addBodyParameter("id", list.get(position-1).id);
						httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.school-app.example/interface/ausermessage/setIsRead.do?",params, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error, String msg) {
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								//消除小红点
								CommenBean commenBean = GsonUtil.jsonToBean(responseInfo.result, CommenBean.class);
								// The dot is cleared only when errorCode is "0". Navigation below
								// happens whatever the result.
								if (commenBean.errorCode.equals("0")) {
									list.get(position-1).status="1";
									viewholder.iv_mymessage_reddot.setVisibility(View.GONE);
									notifyDataSetChanged();
								}
								
								// Type 2 and type 4 write the same rb_nav value and ctflag extra
								// and differ only in message_item: "2" here and "1" in the type 4
								// branch.
								SharedPreferencesUtil.saveStringData(getApplicationContext(), "rb_nav", "1");
								SharedPreferencesUtil.saveStringData(getApplicationContext(), "message_item", "2");
								intent = new Intent(getApplicationContext(), MainActivity.class);
								intent.putExtra("ctflag", "1");
								startActivity(intent);
								
							}
						});
					}else if (list.get(position-1).type.equals("3")) {
						// Type 3 marks the message read, and only on errorCode "0" opens
						// ScoreDesActivity. Unlike types 2 and 4, a failed mark means no screen is
						// opened.
						httpUtils = new HttpUtils();
						params = new RequestParams();
						params.addBodyParameter("userId", userId);
						params.addBodyParameter("userType", userType);
						params.addBodyParameter("id", list.get(position-1).id);
						httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.school-app.example/interface/ausermessage/setIsRead.do?",params, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error, String msg) {
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								//消除小红点
								LogUtils.e("---hahahaha---"+responseInfo.result);
								CommenBean commenBean = GsonUtil.jsonToBean(responseInfo.result, CommenBean.class);
								if (commenBean.errorCode.equals("0")) {
									list.get(position-1).status="1";
									viewholder.iv_mymessage_reddot.setVisibility(View.GONE);
									notifyDataSetChanged();
									
									intent = new Intent(context, ScoreDesActivity.class);
									// The score screen receives the message's tableId as scoreId.
									intent.putExtra("scoreId", list.get(position-1).tableId);
									startActivity(intent);
								}
							}
						});
					}else if (list.get(position-1).type.equals("4")) {
						//消除小红点
						httpUtils = new HttpUtils();
						params = new RequestParams();
						params.addBodyParameter("userId", userId);
						params.addBodyParameter("userType", userType);
						params.addBodyParameter("id", list.get(position-1).id);
						httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.school-app.example/interface/ausermessage/setIsRead.do?",params, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error, String msg) {
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								//消除小红点
								CommenBean commenBean = GsonUtil.jsonToBean(responseInfo.result, CommenBean.class);
								if (commenBean.errorCode.equals("0")) {
									list.get(position-1).status="1";
									viewholder.iv_mymessage_reddot.setVisibility(View.GONE);
									notifyDataSetChanged();
								}
								// Written after the read-state check, so MainActivity starts even
								// when errorCode is not "0".
								SharedPreferencesUtil.saveStringData(getApplicationContext(), "rb_nav", "1");
								SharedPreferencesUtil.saveStringData(getApplicationContext(), "message_item", "1");
								
								//跳转课程表页面
								intent = new Intent(getApplicationContext(), MainActivity.class);
								intent.putExtra("ctflag", "1");
								startActivity(intent);
								
							}
						});
						
					}else if (list.get(position-1).type.equals("5")) {
						//问答未读消息---你问我答
						items.clear();
						// Type 5 fetches the question details with type "5" and marks the item
						// read without checking an error code. It stores the parsed MyQsItem in
						// items; this branch starts no activity.
						httpUtils = new HttpUtils();
						params = new RequestParams();
				        params.addBodyParameter("id", list.get(position-1).id);
				        params.addBodyParameter("type", "5");
				        params.addBodyParameter("tableId", list.get(position-1).tableId);
				        params.addBodyParameter("userId", userId);
				        params.addBodyParameter("userType", userType);
						httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.school-app.example/interface/ausermessage/mesInfoAnd.do?",params, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error, String msg) {
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								LogUtils.e("-------------你问我答"+responseInfo.result);
								//消除小红点
								list.get(position-1).status="1";
								viewholder.iv_mymessage_reddot.setVisibility(View.GONE);
								notifyDataSetChanged();
								MyQsBean.MyQsItem myqsItem = GsonUtil.jsonToBean(responseInfo.result, MyQsBean.MyQsItem.class);
								items.add(myqsItem);
							}
						});
					
					
					}else if (list.get(position-1).type.equals("6")) {
						// Type 6 loads the vote whose id is the message's tableId. The message id
						// is not sent here; it is sent later through SetIsread.
						httpUtils = new HttpUtils();
						params = new RequestParams();
						params.addBodyParameter("voteId", list.get(position-1).tableId);
						params.addBodyParameter("userId", userId);
						params.addBodyParameter("userType", userType);
						httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.school-app.example/interface/avote/voteInfo.do",params, new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException error, String msg) {
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								LogUtils.e("-------------投票" + responseInfo.result);
								//投票消除小红点
								list.get(position-1).status="1";
								viewholder.iv_mymessage_reddot.setVisibility(View.GONE);
								notifyDataSetChanged();
								
								VoteItemDetailBean voteItemDetailBean = GsonUtil.jsonToBean(responseInfo.result, VoteItemDetailBean.class);
								// A screen opens only when the vote has at least one entry in
								// commentList. Otherwise a toast reports that there is no vote
								// data, and SetIsread is skipped.
								if (voteItemDetailBean.commentList.size()>0) {
									// votetype "0" wins regardless of optiontype and opens
									// VoteActivity with type 0. Otherwise optiontype "0" opens
									// VoteActivity with type 1, "1" opens VoteImgActivity with
									// type 2, and "2" opens VoteActivity with type 3. For example,
									// votetype "1" with optiontype "1" opens VoteImgActivity with
									// type 2.
									if (voteItemDetailBean.votetype.equals("0")) {
										intent = new Intent(getApplicationContext(), VoteActivity.class);
										Bundle bundle = new Bundle();
										bundle.putSerializable("voteItemDetail", voteItemDetailBean);
										intent.putExtras(bundle);
										intent.putExtra("type", 0);
										startActivity(intent);
									} else if (voteItemDetailBean.optiontype
											.equals("0")) {
										intent = new Intent(
												getApplicationContext(),
												VoteActivity.class);
										Bundle bundle = new Bundle();
										bundle.putSerializable("voteItemDetail", voteItemDetailBean);
										intent.putExtras(bundle);
										intent.putExtra("type", 1);
										startActivity(intent);
									} else if (voteItemDetailBean.optiontype.equals("1")) {
										intent = new Intent(
												getApplicationContext(),
												VoteImgActivity.class);
										Bundle bundle = new Bundle();
										bundle.putSerializable("voteItemDetail", voteItemDetailBean);
										intent.putExtras(bundle);
										intent.putExtra("type", 2);
										startActivity(intent);
									} else if (voteItemDetailBean.optiontype.equals("2")) {
										intent = new Intent(
												getApplicationContext(),
												VoteActivity.class);
										Bundle bundle = new Bundle();
										bundle.putSerializable("voteItemDetail", voteItemDetailBean);
										intent.putExtras(bundle);
										intent.putExtra("type", 3);
										startActivity(intent);
									}
									//有数据情况下，将消息设置为已读
									SetIsread(list.get(position-1).id);
								}else{
									Toast.makeText(getApplicationContext(), "投票暂无数据", Toast.LENGTH_SHORT).show();
								}
							}
						});
					}else if (list.get(position-1).type.equals("7")) {
						// Type 7 sends two independent requests, one marking the message read and
						// one loading the coupon. The coupon screen therefore opens even if
						// marking fails, and the two replies may arrive in either order.
						httpUtils = new HttpUtils();
						RequestParams requestParams = new RequestParams();
						requestParams.addBodyParameter("id", list.get(position-1).id);
						requestParams.addBodyParameter("userId", userId);
						requestParams.addBodyParameter("userType", userType);
						LogUtils.e("--usertypt---------"+userType+"userId"+userId);
						httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.school-app.example/interface/ausermessage/setIsRead.do?", requestParams, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error, String msg) {
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								LogUtils.e("--responseInfo-------"+responseInfo.result);
								CommenBean commenBean = GsonUtil.jsonToBean(responseInfo.result, CommenBean.class);
								if (commenBean.errorCode.equals("0")) {
									list.get(position-1).status="1";
									viewholder.iv_mymessage_reddot.setVisibility(View.GONE);
									notifyDataSetChanged();
								}
							}
						});

						// These locals hide the activity fields of the same names, so this coupon
						// request leaves the shared httpUtils and params untouched.
						HttpUtils httpUtils = new HttpUtils();
						RequestParams params = new RequestParams();
						params.addBodyParameter("id", String.valueOf(list.get(position-1).tableId));
						params.addBodyParameter("userId", userId);
						params.addBodyParameter("userType", userType);
						httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.school-app.example/interface/acoupons/queryCouponsById.do", params, new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException error, String msg) {
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								LogUtils.e("---单条数据------"+responseInfo.result);
								CouponsToBean couponsToBean = GsonUtil.jsonToBean(responseInfo.result, CouponsToBean.class);
								// Both isHave branches act the same way and only forward isHave.
								// isGrab "0" opens QiangCouActivity with id, title, isHave and
								// isGrab; any other value opens QiangCouDetailActivity without a
								// title.
								if ("0".equals(couponsToBean.data.isHave)){
									if ("0".equals(couponsToBean.data.isGrab)){
										Intent intent = new Intent(getApplicationContext(), QiangCouActivity.class);
										intent.putExtra("id",String.valueOf(couponsToBean.data.id));
										intent.putExtra("title",couponsToBean.data.title);
										intent.putExtra("isHave",couponsToBean.data.isHave);
										intent.putExtra("isGrab",couponsToBean.data.isGrab);
										startActivity(intent);
									}else {
										Intent intent = new Intent(getApplicationContext(), QiangCouDetailActivity.class);
										intent.putExtra("id",String.valueOf(couponsToBean.data.id));
										intent.putExtra("isGrab",couponsToBean.data.isGrab);
										intent.putExtra("isHave",couponsToBean.data.isHave);
										startActivity(intent);
									}
								}else {
									if ("0".equals(couponsToBean.data.isGrab)){
										Intent intent = new Intent(getApplicationContext(), QiangCouActivity.class);
										intent.putExtra("id",String.valueOf(couponsToBean.data.id));
										intent.putExtra("title",couponsToBean.data.title);
										intent.putExtra("isHave",couponsToBean.data.isHave);
										intent.putExtra("isGrab",couponsToBean.data.isGrab);
										startActivity(intent);
									}else {
										Intent intent = new Intent(getApplicationContext(), QiangCouDetailActivity.class);
										intent.putExtra("id",String.valueOf(couponsToBean.data.id));
										intent.putExtra("isGrab",couponsToBean.data.isGrab);
										intent.putExtra("isHave",couponsToBean.data.isHave);
										startActivity(intent);
									}
								}
							}
						});



					}else if (list.get(position-1).type.equals("9")) {//订单
						// Type 9 marks the message read, then opens OrderDetailActivity with the
						// tableId as orderId and status "1", whatever errorCode the server
						// returns.
						httpUtils = new HttpUtils();
						RequestParams requestParams = new RequestParams();
						requestParams.addBodyParameter("id", list.get(position-1).id);
						requestParams.addBodyParameter("userId", userId);
						requestParams.addBodyParameter("userType", userType);
						LogUtils.e("--usertypt---------"+userType+"userId"+userId);
						httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.school-app.example/interface/ausermessage/setIsRead.do?", requestParams, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error, String msg) {
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								LogUtils.e("--responseInfo-------"+responseInfo.result);
								CommenBean commenBean = GsonUtil.jsonToBean(responseInfo.result, CommenBean.class);
								if (commenBean.errorCode.equals("0")) {
									list.get(position-1).status="1";
									viewholder.iv_mymessage_reddot.setVisibility(View.GONE);
									notifyDataSetChanged();
								}
								Intent intent = new Intent(getApplicationContext(), OrderDetailActivity.class);
								intent.putExtra("orderId", list.get(position-1).tableId);
								intent.putExtra("status", "1");
								startActivity(intent);
							}
						});
					}else if (list.get(position-1).type.equals("8")) {//社区
						//上次消息是否已读
						httpUtils = new HttpUtils();
						// Type 8 marks the message read and, in parallel, loads the community
						// record. Its read-state request uses a local RequestParams and leaves the
						// params field untouched.
						RequestParams requestParams = new RequestParams();
						requestParams.addBodyParameter("id", list.get(position-1).id);
						requestParams.addBodyParameter("userId", userId);
						requestParams.addBodyParameter("userType", userType);
						LogUtils.e("--usertypt---------"+userType+"userId"+userId);
						httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.school-app.example/interface/ausermessage/setIsRead.do?", requestParams, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error, String msg) {
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								LogUtils.e("--responseInfo-------"+responseInfo.result);
								CommenBean commenBean = GsonUtil.jsonToBean(responseInfo.result, CommenBean.class);
								if (commenBean.errorCode.equals("0")) {
									list.get(position-1).status="1";
									viewholder.iv_mymessage_reddot.setVisibility(View.GONE);
									notifyDataSetChanged();
								}
							}
						});



						//查询社区信息
						httpUtils = new HttpUtils();
						// The community query sends only communityId, taken from tableId, with no
						// user fields.
						RequestParams params = new RequestParams();
						params.addBodyParameter("communityId", list.get(position-1).tableId);
						httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.school-app.example/interface/community/queryCommunityInfo.do", params, new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException error, String msg) {
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								LogUtils.e("--responseInfo-------"+responseInfo.result);
								CommunityCommentBean communityListItemBean = GsonUtil.jsonToBean(responseInfo.result, CommunityCommentBean.class);
								Intent intent = new Intent(getApplicationContext(), CommunityDetailActivity.class);
								Bundle bundle = new Bundle();
								// The parsed community object is passed as the Serializable extra
								// headerData. No read-state result is awaited before the screen
								// opens.
								bundle.putSerializable("headerData",communityListItemBean.community);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						});
					
					
					}
					}
			});
			
			
			
			
			/*
			 * 左滑 删除操作
			 */
			SwipeMenuCreator creator = new SwipeMenuCreator() {

				@Override
				public void create(SwipeMenu menu) {
					// Defines the one swipe action, the delete, on a red-orange background. It is
					// the item at index 0 in the click handler below.
					SwipeMenuItem deleteItem = new SwipeMenuItem(
							getApplicationContext());
					deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
							0x3F, 0x25)));
					deleteItem.setWidth(200);
					deleteItem.setTitleSize(16);
					deleteItem.setIcon(R.color.red);
					deleteItem.setTitle("刪除");
					deleteItem.setTitleColor(Color.WHITE);
					menu.addMenuItem(deleteItem);
				}
			};
			
			slv_mymessage.setMenuCreator(creator);
			
			
			/*
			 *左滑删除 具体操作
			 */
			slv_mymessage.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(final int position, SwipeMenu menu,int index) {
					
					// Index 0 is the only menu item added by the creator, so only this case sends
					// a request.
					switch (index) {
					case 0:
						/**
						 * 删除消息请求
						 */
						HttpUtils httpUtils = new HttpUtils();
						RequestParams params = new RequestParams();
						params.addBodyParameter("userId", userId);
						params.addBodyParameter("userType", userType);
						// Deletes one message by id using the position exactly as given, with no
						// offset.
						params.addBodyParameter("id", String.valueOf(list.get(position).id));
						httpUtils.send(HttpRequest.HttpMethod.POST,"https://api.school-app.example/interface/ausermessage/deleteMessage.do?", params, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error, String msg) {
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								
								CommenBean commenBean = GsonUtil.jsonToBean(responseInfo.result, CommenBean.class);
							       if (commenBean.errorCode.equals("0")) {
									
							    	   Toast.makeText(getApplicationContext(), "刪除消息成功", Toast.LENGTH_SHORT).show();
									   // The row is removed locally only after errorCode "0".
									   // remove(int) removes by index, so the list must not have
									   // shifted between the swipe and the reply.
									   messagelist.remove(position);
									   myAdapter.notifyDataSetChanged();
								}
							}
						});
						
						break;
					}
					return false;
				}
			});
			
			
			// Swipe start and end need no handling here.
			slv_mymessage.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
					
				@Override
				public void onSwipeStart(int position) {
				}
				@Override
				public void onSwipeEnd(int position) {
				}
			});
			
			
			/*
			 * 上拉加载 下拉刷新
			 */
			slv_mymessage.setPullRefreshEnable(true);// 开启下拉刷新功能
			// Both gestures are handled by the DTListViewListener set just below.
			slv_mymessage.setPullLoadEnable(true);// 开启上拉加载功能
			
			slv_mymessage.setXListViewListener(new DTListViewListener() {
				
				@Override
				public void onDTListRefresh() {
					// Refresh waits 1200 ms, resets pageNo to 1 and requests the first page. On
					// success it empties the list and redraws before ProcessData refills it, so
					// the new page replaces the old rows rather than being appended.
					slv_mymessage.postDelayed(new Runnable() {
						@Override
						public void run() {
								pageNo = 1;
								HttpUtils httpUtils = new HttpUtils();
								RequestParams params = new RequestParams();
						        params.addBodyParameter("userId", userId);
						        params.addBodyParameter("userType", userType);
						        params.addBodyParameter("stuId", stuId);
						        params.addBodyParameter("pageNo", String.valueOf(pageNo));
								httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.school-app.example/interface/ausermessage/queryList.do?",
										params, new RequestCallBack<String>() {

											@Override
											public void onFailure(HttpException error, String msg) {
											}

											@Override
											public void onSuccess(ResponseInfo<String> responseInfo) {
												messagelist.clear();
												myAdapter.notifyDataSetChanged();
												ProcessData(responseInfo.result);
											}
										});
							// The refresh indicator is stopped as soon as the request is sent, not
							// when the reply arrives.
							slv_mymessage.stopRefresh();
						}
					}, 1200);
				}
				
				
				
				@Override
				public void onDTListLoadMore() {
					slv_mymessage.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							// Load-more moves to the next page, for example from 1 to 2, and
							// getData appends that page through ProcessData. The indicator stops
							// right after the request is sent.
							pageNo++;
							getData();
							slv_mymessage.stopLoadMore();
						}
					}, 1200);
				}
			});
			
			return convertView;
		}
	}

	
	
	/*
	 *优化的ViewHolder 
	 */
	public class ViewHolder{
		
		/**
		 * Shown while the message's status is "0".
		 */
		public ImageView iv_mymessage_reddot;//消息未读红点
		/**
		 * Background set per message type in getView.
		 */
		public ImageView iv_mymessage_logo;//消息logo
		public TextView tv_mymessage_title;//消息标题
		public TextView tv_mymessage_description;//消息描述
		public TextView tv_mymessage_time;//消息时间
		
	}
	
	
	
	private void initView() {
		// Shows the screen title, the clear-all button and the back arrow.
		tv_main_title.setText("消息");
		tv_empty.setVisibility(View.VISIBLE);
    	iv_back.setVisibility(View.VISIBLE);
	}
	
	
	/*
	 * 返回和删除表
	 */
	@OnClick({R.id.iv_back,R.id.tv_empty})
	public void Click(View view) {
		// The back arrow closes the screen; the clear-all button asks for confirmation first.
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.tv_empty:
			// Only the confirm button sends a request; "cancel" just dismisses the dialog. The
			// clear uses the delete endpoint with only userId and userType, with no message id.
			new AlertDialog.Builder(this)  
            .setTitle("清空消息提示")  
            .setMessage("是否清空消息？")  
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//点击确定清空消息
				httpUtils = new HttpUtils();
		        params = new RequestParams();
		        params.addBodyParameter("userId", userId);
		        params.addBodyParameter("userType", userType);
				httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.school-app.example/interface/ausermessage/deleteMessage.do?",
						params, new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								
								CommenBean commenBean = GsonUtil.jsonToBean(responseInfo.result, CommenBean.class);
								// On errorCode "0" the local list is emptied, the empty layer
								// shown and the button disabled, matching the state ProcessData
								// sets for an empty first page.
								if (commenBean.errorCode.equals("0")) {
									Toast.makeText(getApplicationContext(), "清空消息成功", Toast.LENGTH_SHORT).show();
									mymessage_nodata.setVisibility(View.VISIBLE);
									messagelist.clear();
									// myAdapter exists only after a non-empty page has been
									// loaded, so the redraw is skipped when nothing was ever
									// shown.
									if (myAdapter != null) {
										myAdapter.notifyDataSetChanged();
									}
									tv_empty.setClickable(false);
								}
							}
                        @Override  
                        public void onFailure(HttpException error, String msg) {}  
                });   
            }
            
        }).setNegativeButton("取消", null).show();
			break;

		default:
			break;
		}
		
	}
	
	@Override
	protected void onResume() {
		// Nothing is reloaded on return to this screen; the list keeps the items it already had.
		super.onResume();
	}
	
	/**
	 * 设置已读消息
	 * @param id 
	 */
	public void SetIsread(String id) {
		// Marks one message read on the server and only logs success. It does not change any local
		// item, so callers update status themselves.
		httpUtils = new HttpUtils();
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("userId", userId);
		requestParams.addBodyParameter("userType", userType);
        requestParams.addBodyParameter("id", id);
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.school-app.example/interface/ausermessage/setIsRead.do?",
        		requestParams, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CommenBean commenBean = GsonUtil.jsonToBean(responseInfo.result, CommenBean.class);
						if (commenBean.errorCode.equals("0")){
							LogUtils.e("-------------可走了");
						}

					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	
}

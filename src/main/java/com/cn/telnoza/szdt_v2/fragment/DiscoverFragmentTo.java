/*
 * Builds a discovery screen that loads one server response per refresh and shows its latest
 * coupons, votes and community answers as three always-expanded groups of an expandable list.
 * initView inflates and injects the views before initData reads the user settings and starts
 * getData, and onResume and pull-to-refresh fetch again. Each response is parsed three times by
 * processData into couponsItems, newVoteListBean and items, which the adapter reads by group and
 * child position. Tapping a child either fetches a detail record and opens the matching screen, or
 * plays an answer's audio. Audio goes through one shared MediaPlayer driven by a main-thread
 * Handler, with tempId, isSame, isPlaying, tempIv and tempAudio tracking which row is playing.
 */
package com.cn.telnoza.szdt_v2.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.BaseFragment;
import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.CommNewQues;
import com.cn.telnoza.szdt_v2.bean.CommunityListBean;
import com.cn.telnoza.szdt_v2.bean.CouponsToBean;
import com.cn.telnoza.szdt_v2.bean.NewCouponsBean;
import com.cn.telnoza.szdt_v2.bean.NewVoteListBean;
import com.cn.telnoza.szdt_v2.bean.VoteItemDetailBean;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.CommenUtil;
import com.cn.telnoza.szdt_v2.util.GridImgAdapter;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v2.view.MyExpandableListView;
import com.cn.telnoza.szdt_v2.view.MyGridView;
import com.cn.telnoza.szdt_v2.view.PlayerView;
import com.cn.telnoza.szdt_v3.R;
import com.cn.telnoza.szdt_yzjy.CommunityActivity;
import com.cn.telnoza.szdt_yzjy.CommunityDetailActivity;
import com.cn.telnoza.szdt_yzjy.ContactSchoolActivity;
import com.cn.telnoza.szdt_yzjy.CouponsActivity;
import com.cn.telnoza.szdt_yzjy.ImagePagerActivity;
import com.cn.telnoza.szdt_yzjy.LoginActivity;
import com.cn.telnoza.szdt_yzjy.MessageActivity;
import com.cn.telnoza.szdt_yzjy.QiangCouActivity;
import com.cn.telnoza.szdt_yzjy.QiangCouDetailActivity;
import com.cn.telnoza.szdt_yzjy.VoteActivity;
import com.cn.telnoza.szdt_yzjy.VoteImgActivity;
import com.cn.telnoza.szdt_yzjy.VoteListActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Owns both the list data and the audio playback state, so the adapter and click listeners below
 * read and write these fields directly instead of passing them around.
 */
public class DiscoverFragmentTo extends BaseFragment{

	private View commView;
	/**
	 * Pull-down container around the content; each pull runs getData again when a network is
	 * present.
	 */
	@ViewInject(R.id.sl_comm)
	private PullToRefreshScrollView sl_comm;

	@ViewInject(R.id.tv_main_title)
	private TextView tv_comm_title;

	@ViewInject(R.id.textView2)
	private TextView textView2;

	@ViewInject(R.id.rg_comm_nav)
	private RadioGroup rg_comm_nav;

	@ViewInject(R.id.rb_comm_edu)
	private RadioButton rb_edu;

	@ViewInject(R.id.rb_comm_ques)
	private RadioButton rb_ques;

	@ViewInject(R.id.rb_comm_vote)
	private RadioButton rb_comm_vote;
	
	@ViewInject(R.id.rb_comm_coupons)
	private RadioButton rb_comm_coupons;
	

	@ViewInject(R.id.iv_have_messaage)
	private ImageView iv_have_messaage;

	@ViewInject(R.id.iv_no_messaage)
	private ImageView iv_no_messaage;

	@ViewInject(R.id.ll_message)
	private LinearLayout ll_message;

	private BitmapUtils bitmapUtils;

	/**
	 * Read from shared preferences in initData and sent with every request; an empty userId is
	 * treated as "not logged in" by the message and coupon click paths.
	 */
	private String userId,userType;

	private CommNewQues newQues;

	/**
	 * Made visible by getData only when coupons, questions and votes all came back empty.
	 */
	@ViewInject(R.id.dis_nodata)
	private FrameLayout nodata;
	
	
	
	@ViewInject(R.id.list_news_coupans)
	private MyExpandableListView list_news_coupans;
	/**
	 * Children of group 0. The same list instance is cleared and refilled on each response so the
	 * adapter always reads current data.
	 */
	private List<NewCouponsBean.CouponsItem> couponsItems = new ArrayList<>();
	/**
	 * Children of group 2, refilled the same way from the question data.
	 */
	private List<CommunityListBean> items = new ArrayList<>();
	/**
	 * Replaced on each response; its data list supplies group 1. It stays null until the first
	 * response, which getChildrenCount tolerates.
	 */
	private NewVoteListBean newVoteListBean;
	private MyCouspansAdapter mycouspansAdapter;
	@ViewInject(R.id.fl_co_f)
	private FrameLayout fl_co_f;
	
	/**
	 * Reassigned for every group-2 row that is built, so it only ever refers to the most recently
	 * built row.
	 */
	private Holder commHolder;


	
	@Override
	public View initView(LayoutInflater inflater) {
		commView = inflater.inflate(R.layout.discover_moduleto, null);
		// Fills the @ViewInject fields and binds the @OnClick handler. It must run before any of
		// those fields is touched below.
		ViewUtils.inject(this, commView);
		ll_message.setVisibility(View.VISIBLE);
		tv_comm_title.setText("发现");
		ll_message.setVisibility(View.VISIBLE);
		// An empty value shows the no-message icon and "have" shows the new-message icon. Any
		// other stored value leaves both icons as the layout defines them.
		String message_notice = SharedPreferencesUtil.getStringData(
				getActivity(), "message_notice", "");
		if (TextUtils.isEmpty(message_notice)) {
			iv_have_messaage.setVisibility(View.GONE);
			iv_no_messaage.setVisibility(View.VISIBLE);
		} else if (message_notice.equals("have")) {
			iv_no_messaage.setVisibility(View.GONE);
			iv_have_messaage.setVisibility(View.VISIBLE);
		}
		// A logged-in user clears the stored notice, resets the icons and opens the message
		// screen. Otherwise the login screen opens with a "login" extra of "message".
		ll_message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(userId)) {
					SharedPreferencesUtil.removeStringData(getActivity(),
							"message_notice");
					iv_have_messaage.setVisibility(View.GONE);
					iv_no_messaage.setVisibility(View.VISIBLE);
					Intent intent = new Intent(getActivity(),
							MessageActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.putExtra("login", "message");
					startActivity(intent);
				}

			}
		});
		return commView;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Runs after initView, so the injected views exist. context comes from BaseFragment.
		bitmapUtils = new BitmapUtils(context);
		userId = SharedPreferencesUtil.getStringData(context, "userId", null);
		userType = SharedPreferencesUtil.getStringData(context, "userType", null);
		imgWidth = SharedPreferencesUtil.getStringData(getActivity(), "imgWidth", null);
		// The stored width must be a numeric string. It sizes cellSize for MyGridViewAdapter, for
		// example 120 gives 115, 200 gives 180 and 300 gives 240.
		imgWidthPx = Integer.parseInt(imgWidth);
		// grid cell size derived from the stored image width
		if (imgWidthPx < 140) {
			cellSize = imgWidthPx - 5;
		} else if (imgWidthPx < 215) {
			cellSize = imgWidthPx - 20;
		} else if (imgWidthPx <= 330) {
			cellSize = imgWidthPx - 60;
		}
		// A result of 0 means no connection. The frame that a successful response also hides is
		// hidden here, so it does not stay up while nothing loads.
		if (NetWorkUtil.hasNetWork(getActivity()) == 0) {
			Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
			fl_co_f.setVisibility(View.GONE);
		} else {
			getData();
		}

		// Only pulling down triggers a refresh; there is no load-more at the bottom.
		sl_comm.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		sl_comm.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (NetWorkUtil.hasNetWork(getActivity()) == 0) {
					Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT)
							.show();
				} else {
					getData();
				}

				// The spinner is closed after a fixed 1600 ms, independent of when the request
				// finishes. getData's callbacks never close it.
				sl_comm.postDelayed(new Runnable() {

					@Override
					public void run() {
						sl_comm.onRefreshComplete();
					}
				}, 1600);
			}
		});
	}

	/**
	 * Frees the shared audio player, if one was ever created by the handler.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (player != null) {
			player.release();
		}
	}

	/**
	 * Refetches on every resume, so returning from a detail screen shows fresh lists.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (NetWorkUtil.hasNetWork(getActivity()) == 0) {
			Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
			fl_co_f.setVisibility(View.GONE);
		} else {
		getData();
		}
	}

	
	

	/**
	 * Each navigation radio button opens its own screen; ids with no case here do nothing.
	 */
	@OnClick(value = { R.id.rb_comm_edu, R.id.rb_comm_ques,R.id.rb_comm_vote,R.id.rb_comm_coupons,R.id.ll_message,R.id.sl_comm })
	public void rbClick(View v) {
		switch (v.getId()) {
		case R.id.rb_comm_edu:
			Intent intent = new Intent(getActivity(), ContactSchoolActivity.class);
			startActivity(intent);
			break;
		case R.id.rb_comm_ques:
			Intent intent1 = new Intent(getActivity(), CommunityActivity.class);
			startActivity(intent1);

			break;
		case R.id.rb_comm_vote:
			Intent intent2 = new Intent(getActivity(), VoteListActivity.class);
			startActivity(intent2);
			break;
		case R.id.rb_comm_coupons:
			Intent intent3 = new Intent(getActivity(), CouponsActivity.class);
			startActivity(intent3);
			break;
		case R.id.ll_message:
			Intent intent4 = new Intent(getActivity(), MessageActivity.class);
			startActivity(intent4);
			break;
		}
	}

	/**
	 * Posts userId, userType and the school id. A null userId from preferences is passed through
	 * as is.
	 */
	public void getData() {

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("userType", userType);
		params.addBodyParameter("schoolId",String.valueOf(BaseApi.SCHOOL_ID));

		// On success the loading frame is hidden and the response is parsed. onFailure is empty,
		// so a failed refresh leaves the previous lists on screen.
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.school-app.example/interface/aCommunity/jumpIcomm.do", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e("发现首页数据获取成功:" + responseInfo.result);
						fl_co_f.setVisibility(View.GONE);
						processData(responseInfo.result);
						// processData runs synchronously just above and sets the three flags, so
						// this check sees the current response.
						if (noQuestions == 1 && noCoupons == 1 && noVotes == 1) {
							nodata.setVisibility(View.VISIBLE);
						} else {
							nodata.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});

	}

	/**
	 * Called once per successful response: it makes sure the adapter exists, rebinds the child
	 * click handler, then parses the three sections and refreshes the list.
	 */
	private void processData(String result) {
		// The adapter is created on the first response only; later responses reuse it and just
		// notify.
		if (mycouspansAdapter==null) {
			mycouspansAdapter=new MyCouspansAdapter();
			list_news_coupans.setAdapter(mycouspansAdapter);
		}
		
		
		// Installed again on every response, replacing the previous listener. The group index
		// selects which list childPosition indexes.
		list_news_coupans.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, final int childPosition, long id) {
				// Coupons require a login. The coupon is fetched again by id, and its flags decide
				// which screen opens.
				if (groupPosition == 0) {
					if (TextUtils.isEmpty(userId)) {
						Toast.makeText(getActivity(), "你还没有登录", Toast.LENGTH_SHORT)
								.show();
					} else {
						HttpUtils httpUtils = new HttpUtils();
						RequestParams requestParams = new RequestParams();
						// childPosition indexes couponsItems, the same list that getChildrenCount
						// reports for group 0.
						requestParams.addBodyParameter("id", String.valueOf(couponsItems.get(childPosition).id));
						requestParams.addBodyParameter("userId", userId);
						requestParams.addBodyParameter("userType", userType);
						httpUtils.send(HttpRequest.HttpMethod.POST,"https://api.school-app.example/interface/acoupons/queryCouponsById.do",requestParams, new RequestCallBack<String>() {
							
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
                            LogUtils.e("---单条数据------"+responseInfo.result);
                            CouponsToBean couponsToBean = GsonUtil.jsonToBean(responseInfo.result, CouponsToBean.class);
                        	// Routing depends only on isGrab. In both isHave branches, "0" opens
                        	// QiangCouActivity with the title, and any other value opens
                        	// QiangCouDetailActivity without it.
                        	if ("0".equals(couponsToBean.data.isHave)) {
								if ("0".equals(couponsToBean.data.isGrab)) {
									Intent intent = new Intent(getActivity(),QiangCouActivity.class);
									intent.putExtra("id", String.valueOf(couponsToBean.data.id));
									intent.putExtra("title",couponsToBean.data.title);
									intent.putExtra("isHave", couponsToBean.data.isHave);
									intent.putExtra("isGrab", couponsToBean.data.isGrab);
									startActivity(intent);					
								}else {
									Intent intent = new Intent(getActivity(),QiangCouDetailActivity.class);
									intent.putExtra("id", String.valueOf(couponsToBean.data.id));
									intent.putExtra("isGrab", couponsToBean.data.isGrab);
									intent.putExtra("isHave", couponsToBean.data.isHave);
									startActivity(intent);
								}
							}else {
								if ("0".equals(couponsToBean.data.isGrab)) {
									Intent intent = new Intent(getActivity(),QiangCouActivity.class);
									intent.putExtra("id", String.valueOf(couponsToBean.data.id));
									intent.putExtra("title",couponsToBean.data.title);
									intent.putExtra("isHave", couponsToBean.data.isHave);
									intent.putExtra("isGrab", couponsToBean.data.isGrab);
									startActivity(intent);					
								}else {
									Intent intent = new Intent(getActivity(),QiangCouDetailActivity.class);
									intent.putExtra("id", String.valueOf(couponsToBean.data.id));
									intent.putExtra("isGrab", couponsToBean.data.isGrab);
									intent.putExtra("isHave", couponsToBean.data.isHave);
									startActivity(intent);
								}
							}
                        	
                        	

                        }
							
							@Override
							public void onFailure(HttpException error, String msg) {
								
							}
						});
		
					}

				} else if (groupPosition == 1) {
					HttpUtils httpUtils = new HttpUtils();
					RequestParams params = new RequestParams();
					// Votes need no login check. The id comes from newVoteListBean.data, the same
					// list that backs group 1.
					params.addBodyParameter("voteId", String.valueOf(newVoteListBean.data.get(childPosition).id));
					params.addBodyParameter("userId", userId);
					params.addBodyParameter("userType", userType);
					httpUtils.send(HttpRequest.HttpMethod.POST,"https://api.school-app.example/interface/avote/voteInfo.do", params, new RequestCallBack<String>() {

						private Intent intent;
						private VoteItemDetailBean voteItemDetailBean;

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							LogUtils.e(responseInfo.result + "----toupiapo-----------");
							voteItemDetailBean = GsonUtil.jsonToBean(responseInfo.result, VoteItemDetailBean.class);
							// vote type and option type pick the vote screen and its "type" extra
							if (voteItemDetailBean.votetype.equals("0")) {
								// A votetype of "0" always gives type 0. Otherwise optiontype "0"
								// gives 1, "1" gives 2 on the image screen, and "2" gives 3. Any
								// other optiontype opens nothing.
								intent = new Intent(getActivity(),VoteActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("voteItemDetail", voteItemDetailBean);
								intent.putExtras(bundle);
								intent.putExtra("type", 0);
								startActivity(intent);
							} else if (voteItemDetailBean.optiontype.equals("0")) {
								intent = new Intent(getActivity(),VoteActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("voteItemDetail", voteItemDetailBean);
								intent.putExtras(bundle);
								intent.putExtra("type", 1);
								startActivity(intent);
							} else if (voteItemDetailBean.optiontype.equals("1")) {
								intent = new Intent(getActivity(),VoteImgActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("voteItemDetail", voteItemDetailBean);
								intent.putExtras(bundle);
								intent.putExtra("type", 2);
								startActivity(intent);
							} else if (voteItemDetailBean.optiontype.equals("2")) {
								intent = new Intent(getActivity(),VoteActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("voteItemDetail", voteItemDetailBean);
								intent.putExtras(bundle);
								intent.putExtra("type", 3);
								startActivity(intent);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
						}
					});
				} else if (groupPosition == 2) {
					// The answer bean itself travels as a Serializable extra, so no further
					// request is made.
					Intent intent = new Intent(getActivity(),	CommunityDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("headerData", items.get(childPosition));
					intent.putExtras(bundle);
					startActivity(intent);
				}
				// Reports the click as not handled, so the list's own click handling still runs.
				return false;
			}
		});

		// Reset before parsing so each flag reflects only this response: 1 means that section is
		// empty.
		noCoupons = 0;
		noQuestions = 0;
		noVotes = 0;
		// The same JSON text is parsed into three bean types, each reading its own part of the
		// response.
		NewCouponsBean couponsBean = GsonUtil.jsonToBean(result,NewCouponsBean.class);
		couponsItems.clear();
		// A null bean or an empty list both count as no coupons, and couponsItems stays empty.
		if (couponsBean != null && couponsBean.couponsData.size() > 0) {
			couponsItems.addAll(couponsBean.couponsData);
		} else {
			noCoupons = 1;
		}

		items.clear();
		newQues = GsonUtil.jsonToBean(result, CommNewQues.class);
		if (newQues.questionData.size() > 0) {
			items.addAll(newQues.questionData);
		} else {
			noQuestions = 1;
		}

		newVoteListBean = GsonUtil.jsonToBean(result, NewVoteListBean.class);
		// Votes arrive nested under the "data" key of voteData. They are copied into
		// newVoteListBean.data, which the adapter and click handler read.
		Map<String, List<NewVoteListBean.voteList>> map = newVoteListBean.voteData;
		if (map != null && map.get("data").size() > 0) {
			newVoteListBean.data = map.get("data");
		} else {
			noVotes = 1;
		}
		// Uses the overridden notifyDataSetChanged, which also expands all three groups.
		mycouspansAdapter.notifyDataSetChanged();
		
	}

	/**
	 * Each holds 0 or 1 as set by processData; getData shows the empty view only when all three
	 * are 1.
	 */
	private int noQuestions;
	private int noCoupons;
	private int noVotes;
	/**
	 * Like commHolder, these are overwritten for every row built and are not attached to the row
	 * views.
	 */
	private CousViewHolder couponsHolder;
	private VoteViewHolder viewHolder;

	/**
	 * Exposes three fixed groups. The group index selects the backing list: 0 coupons, 1 votes,
	 * any other index answers.
	 */
	public class MyCouspansAdapter extends BaseExpandableListAdapter {
		
		/**
		 * Because this runs after every response, a group the user collapsed is opened again on
		 * the next refresh.
		 */
		@Override
		public void notifyDataSetChanged() {
			// keep every group expanded
			int groupCount = getGroupCount();
			 for (int i = 0; i < groupCount; i++) {
			    list_news_coupans.expandGroup(i);
			  }
			 super.notifyDataSetChanged();
		}
		
		@Override
		public int getGroupCount() {
			return 3;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Before the first response newVoteListBean is null, and the caught
			// NullPointerException makes group 1 report 0 children.
			try {
				return groupPosition == 0 ? couponsItems.size()
						: (groupPosition == 1 ? newVoteListBean.data.size()
								: items.size());
			} catch (NullPointerException e) {
				return 0;
			}
		}

		@Override
		public Object getGroup(int groupPosition) {
			// Group and child objects are never used; rows read the lists directly by position.
			return null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
			// A fresh header is inflated on every call and convertView is ignored. The arrow image
			// follows the expanded state, and the title text follows the group index.
			View view = LayoutInflater.from(context).inflate(R.layout.discover_groupitem, null);
			TextView tv_dicover_groupitem = (TextView) view.findViewById(R.id.tv_dicover_groupitem);
			ImageView iv_expan = (ImageView) view.findViewById(R.id.iv_expan);
			if (isExpanded) {
				iv_expan.setBackgroundResource(R.drawable.expan1);
			}else{
				iv_expan.setBackgroundResource(R.drawable.expan2);
			}
			if (groupPosition==0) {
				tv_dicover_groupitem.setText("■ 最新代金券");
			}else if (groupPosition==1) {
				tv_dicover_groupitem.setText("■ 最新投票");
			}else if (groupPosition==2) {
				tv_dicover_groupitem.setText("■ 最新回答");
			}
			return view;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
			
				// Every child row is inflated anew and filled from the list for its group;
				// convertView is never reused.
				if (groupPosition == 0) {
					couponsHolder = new CousViewHolder();
					convertView = LayoutInflater.from(context).inflate(R.layout.couponshistory_item, null);
					couponsHolder.couponsh_title = (TextView) convertView.findViewById(R.id.couponsh_title);
					couponsHolder.couponsh_cre = (TextView) convertView.findViewById(R.id.couponsh_cre);
					couponsHolder.couponsh_star = (TextView) convertView.findViewById(R.id.couponsh_star);
					couponsHolder.couponsh_end = (TextView) convertView.findViewById(R.id.couponsh_end);
					couponsHolder.couponsh_imageView0 = (ImageView) convertView.findViewById(R.id.couponsh_imageView0);
					// Start and end times are cut at their last space, so a value "A B" shows "A".
					// A value with no space makes lastIndexOf return -1, and substring throws,
					// because this group is not inside the try.
					String star=couponsItems.get(childPosition).startTimeName.substring(0, couponsItems.get(childPosition).startTimeName.lastIndexOf(" "));
					String end=couponsItems.get(childPosition).endTimeName.substring(0, couponsItems.get(childPosition).endTimeName.lastIndexOf(" "));
					couponsHolder.couponsh_title.setText(couponsItems.get(childPosition).title);
					couponsHolder.couponsh_star.setText(star);
					couponsHolder.couponsh_end.setText(end);
					couponsHolder.couponsh_cre.setText(couponsItems.get(childPosition).createTimeName);
					couponsHolder.couponsh_imageView0.setVisibility(View.VISIBLE);
					couponsHolder.couponsh_imageView0.setBackgroundResource(R.drawable.clock);
					
				}else if (groupPosition == 1) {
					viewHolder = new VoteViewHolder();
					convertView=View.inflate(getActivity(), R.layout.votelist_item, null);
					viewHolder.iv_vli = (ImageView) convertView.findViewById(R.id.iv_vli);
					viewHolder.tv_vli_title = (TextView) convertView.findViewById(R.id.tv_vli_title);
					viewHolder.tv_vli_time = (TextView) convertView.findViewById(R.id.tv_vli_time);
					viewHolder.tv_vli_content = (TextView) convertView.findViewById(R.id.tv_vli_content);
					// An empty image url shows the default vote picture; otherwise bitmapUtils
					// loads the url into the view.
					if (TextUtils.isEmpty(newVoteListBean.data.get(childPosition).image)) {
						viewHolder.iv_vli.setBackgroundResource(R.drawable.img_vote_default);
					} else {
						bitmapUtils.display(viewHolder.iv_vli, newVoteListBean.data.get(childPosition).image);
					}
					viewHolder.tv_vli_title.setText(newVoteListBean.data.get(childPosition).title);
					viewHolder.tv_vli_time.setText(newVoteListBean.data.get(childPosition).createTime);
					viewHolder.tv_vli_content.setText(newVoteListBean.data.get(childPosition).descript);	
				
					
				} else if (groupPosition == 2) {
					commHolder = new Holder();
					convertView = View.inflate(context, R.layout.item_community,null);
					commHolder.iv_item_comm_header = (ImageView) convertView.findViewById(R.id.iv_item_comm_header);
					commHolder.tv_item_comm_name = (TextView) convertView.findViewById(R.id.tv_item_comm_name);
					commHolder.tv_item_comm_time = (TextView) convertView.findViewById(R.id.tv_item_comm_time);
					commHolder.tv_item_comm_comment = (TextView) convertView.findViewById(R.id.tv_item_comm_comment);
					commHolder.tv_item_comm_content = (TextView) convertView.findViewById(R.id.tv_item_comm_content);
					commHolder.mgv_item_comm = (MyGridView) convertView.findViewById(R.id.mgv_item_comm);
					commHolder.pv_item_comm = (PlayerView) convertView.findViewById(R.id.pv_item_comm);
					commHolder.rl_item_comm_audio = (RelativeLayout) convertView.findViewById(R.id.rl_item_comm_audio);
					commHolder.iv_item_comm_audio_bg = (ImageView) convertView.findViewById(R.id.iv_item_comm_audio_bg);
					commHolder.tv_item_comm_audio_time = (TextView) convertView.findViewById(R.id.tv_item_comm_audio_time);
					// Any exception while filling an answer row is logged, and the partly filled
					// row is still returned.
					try {
						commHolder.tv_item_comm_name.setText(items.get(childPosition).stuName);
						// An empty icon falls back to a local header.png under
						// CommenUtil.headerImgPath(). A non-empty one is loaded by url together
						// with the author's userId.
						if (!items.get(childPosition).icon.equals("")) {
							CommenUtil.setRoundBackImgFromUrl(context, items.get(childPosition).icon, commHolder.iv_item_comm_header, items.get(childPosition).userId);
						} else {
							CommenUtil.setRoundBackImg(CommenUtil.headerImgPath()+"/header.png", commHolder.iv_item_comm_header);
						}

						commHolder.tv_item_comm_time.setText(items.get(childPosition).createTimeStr);
						commHolder.tv_item_comm_comment.setText(items.get(childPosition).answerCounts);
						commHolder.tv_item_comm_content.setText(items.get(childPosition).content);
						// Type "0" shows an image grid, "1" an audio bar, and any other type the
						// video player.
						if (items.get(childPosition).type.equals("0")) {
							if (TextUtils.isEmpty(items.get(childPosition).thumbnail)) {
								commHolder.mgv_item_comm.setVisibility(View.GONE);
							}else {
								commHolder.mgv_item_comm.setVisibility(View.VISIBLE);
							}
							commHolder.rl_item_comm_audio.setVisibility(View.GONE);
							commHolder.pv_item_comm.setVisibility(View.GONE);
							// Declared final so the item click listener below can reach these
							// arrays after this method returns.
							final List<String> imgList = new ArrayList<String>();
							final String[] split = items.get(childPosition).thumbnail.split(",");
							// the grid shows thumbnails, the pager gets the urls without "_thu"
							for (int i=0; i < split.length; i++) {
								// For "a_thu.jpg,b_thu.jpg", imgList keeps both names for the
								// grid, while split becomes "a.jpg","b.jpg" for the pager.
								imgList.add(split[i]);
								split[i]=split[i].replace("_thu", "");
							}
							commHolder.mgv_item_comm.setAdapter(new GridImgAdapter(context, imgList));
							commHolder.mgv_item_comm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									Intent intent = new Intent(context, ImagePagerActivity.class);
									Bundle bundle = new Bundle();
									bundle.putInt("image_index", position);
									bundle.putStringArray("images", split);
									intent.putExtras(bundle);
									context.startActivity(intent);
								}
							});
						} else if (items.get(childPosition).type.equals("1")) {
							commHolder.rl_item_comm_audio.setVisibility(View.VISIBLE);
							commHolder.pv_item_comm.setVisibility(View.GONE);
							commHolder.mgv_item_comm.setVisibility(View.GONE);
							commHolder.tv_item_comm_audio_time.setText(items.get(childPosition).soundTime + "s");
							// this row's holder, for the play animation on this row
							final Holder rowHolder = commHolder;
							commHolder.rl_item_comm_audio.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// A tap on the same id sets isSame, so the handler stops
									// playback instead of restarting it. A new id is stored in
									// tempId, which a pending download checks before playing.
									if (tempId.equals(items.get(childPosition).id)) {
										isSame = true;
									}else {
										isSame = false;
										tempId = items.get(childPosition).id;
									}
									if (isPlaying && !isSame) {
										// tempIv still points at the previously playing row here,
										// so this stops that row's animation before the new item
										// starts.
										stopAudioAnimation();
									}
									playAudio(items.get(childPosition).sound);
									// Assigned after playAudio yet still in time, because
									// playAudio only queues a handler message or starts a
									// download. startAudioAnimation therefore runs later and finds
									// this row's image.
									tempIv = rowHolder.iv_item_comm_audio_bg;
								}
							});
						} else {
							commHolder.rl_item_comm_audio.setVisibility(View.GONE);
							commHolder.pv_item_comm.setVisibility(View.VISIBLE);
							commHolder.mgv_item_comm.setVisibility(View.GONE);
							// Any type other than "0" or "1" is shown through the PlayerView with
							// the item's video path.
							commHolder.pv_item_comm.setVideoPath(items.get(childPosition).video, commHolder.pv_item_comm);
						}
					} catch (Exception ex) {
						LogUtils.w(ex.getMessage());
					}
					
				}
		
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
	}

	/**
	 * Holders for the coupon, vote and answer rows; getChildView fills them from the views it has
	 * just inflated.
	 */
	public class CousViewHolder {
		public TextView couponsh_title;
		public TextView couponsh_cre;
		public TextView couponsh_star;
		public TextView couponsh_end;
		public ImageView couponsh_imageView0;
		
	}
	
	public class VoteViewHolder {
		public TextView tv_vli_title;
		public ImageView iv_vli;
		public TextView tv_vli_time;
		public TextView tv_vli_content;
	}
	private class Holder {
		public   ImageView iv_item_comm_header;
		public 	TextView tv_item_comm_name;
		public 	TextView tv_item_comm_time;
		public 	TextView tv_item_comm_comment;
		public 	TextView tv_item_comm_content;
		public 	MyGridView mgv_item_comm;
		public 	PlayerView pv_item_comm;
		public 	ImageView iv_item_comm_audio_bg;
		public 	TextView tv_item_comm_audio_time;
		public 	RelativeLayout rl_item_comm_audio;
	}



	/**
	 * Square image cells of cellSize pixels. convertView is reused when given, and bitmapUtils
	 * loads each url.
	 */
	public class MyGridViewAdapter extends MyBaseAdapter<String> {

		public MyGridViewAdapter(Context context, List<String> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(context);
				imageView.setLayoutParams(new AbsListView.LayoutParams(
						cellSize, cellSize));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				imageView = (ImageView) convertView;
			}
			bitmapUtils.display(imageView, list.get(position));
			return imageView;
		}

	}

	public class viewHolder {
		public TextView tv_list_item01;
		public TextView tv_qs_username;
		public TextView tv_usertime;
		public TextView tv_usercontent;

		public TextView tv_userplcount;
		public ImageView iv_userimg;
		public MyGridView list_item_mygridview;
		public LinearLayout ll_c;
	}

	public class viewHolder2 {
		public TextView tv_list_item02;
		public TextView tv_username2;
		public TextView tv_usertime2;
		public TextView tv_usercontent2;
		public TextView tv_userplcount2;
		public ImageView iv_userimg2;
		public LinearLayout ll_c2;
	}

	public class viewHolder3 {
		public TextView tv_list_item03;
		public TextView tv_soundtime3;
		public TextView tv_username3;
		public TextView tv_usertime3;
		public TextView tv_userplcount3;
		public ImageView iv_userimg3;
		public ImageView iv_usercontent3;
		public LinearLayout ll_c3;
	}

	/**
	 * imgWidth holds the raw preference string, imgWidthPx its parsed value, and cellSize the side
	 * length derived from it in initData.
	 */
	private int imgWidthPx;
	private int cellSize;
	private String imgWidth;

	/**
	 * At most one player exists at a time. The handler releases the old one before creating the
	 * next, and onDestroy releases the last.
	 */
	public MediaPlayer player;
	/**
	 * Local file path that the handler plays on its next message 1.
	 */
	public String tempAudio;
	private AnimationDrawable animationDrawable;
	/**
	 * Image of the row whose animation runs; startAudioAnimation and stopAudioAnimation both act
	 * on whatever it holds at that moment.
	 */
	public ImageView tempIv;
	boolean isTPlaying = false;
	boolean isGPlaying = false;
	boolean isCPlaying = false;
	boolean isGSame = false;
	boolean isCSame = false;
	int gPosition =-1;
	int cPosition =-1;
	/**
	 * Id of the last tapped audio item; "-1" before any tap.
	 */
	public String tempId = "-1";;
	public boolean isSame=false;
	/**
	 * True from a successful start until completion or stop. Both the click logic and the handler
	 * read it.
	 */
	public boolean isPlaying=false;
	/**
	 * 点击播放录音
	 * 
	 * @param url
	 */

	private void playAudio(String url) {
		// Audio is cached on disk under its url's file name. A cached file is played right away
		// through the handler; otherwise it is downloaded first, and the same message is sent
		// afterwards.
		File file = new File(audioSavePath(url));
		if (file.exists()) {
			tempAudio = audioSavePath(url);
			Message msg = handler.obtainMessage(1);
			handler.sendMessage(msg);
		} else {
			downLoadAudio(url);
		}
	}

	/**
	 * Created on the main thread, so playback and view changes run there. Only message 1 is
	 * handled.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (isSame && isPlaying) {
					player.stop();
					isPlaying=false;
					player.reset();
					stopAudioAnimation();
					// tapping the playing item again only stops it
					break;
				}else if (isPlaying) {
					// A different item was playing: it is stopped and reset here, then the code
					// falls through to start the new one.
					player.stop();
					isPlaying=false;
					player.reset();
					stopAudioAnimation();
				}
				// The old player is released before a new one is made; on the first play it is
				// still null.
				if (player != null) {
					player.release();
				}
				player = new MediaPlayer();
				try {
					// prepare is synchronous. If any step throws, the trace is printed and no
					// animation starts; isPlaying stays false unless start had already succeeded.
					player.setDataSource(tempAudio);
					player.prepare();
					player.start();
					isPlaying=true;
					startAudioAnimation();
					// When playback ends on its own, the flag and the row image are reset.
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							isPlaying=false;
							stopAudioAnimation();

						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};

	private void downLoadAudio(final String url) {
		// the item tapped for this download; another item tapped meanwhile takes its place
		final String id = tempId;
		HttpUtils httpUtils = new HttpUtils();
		// Downloads to the same path playAudio checks, so the next tap on this item plays from
		// disk without a request.
		httpUtils.download(url, audioSavePath(url), new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						LogUtils.e("社区录音文件下载成功:" + responseInfo.result);
						// A download that finishes after another item was tapped is dropped rather
						// than played.
						if (!id.equals(tempId)) {
							return;
						}
						tempAudio = audioSavePath(url);
						Message msg = handler.obtainMessage(1);
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("社区录音文件下载失败:" + msg);
						// The failure is logged and shown as a toast; playback state is left
						// unchanged.
						Toast.makeText(context, "读取录音文件失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void startAudioAnimation() {
		// Expects tempIv to be set. The animation is loaded as the view's background, and the
		// drawable is kept for stopAudioAnimation.
		tempIv.setBackgroundResource(R.drawable.animation_audio);
		animationDrawable = (AnimationDrawable) tempIv.getBackground();
		animationDrawable.start();
	}

	private void stopAudioAnimation() {
		// Stops the drawable from the most recent start, then puts the static voice image back on
		// tempIv.
		animationDrawable.stop();
		tempIv.setBackgroundResource(R.drawable.voice2x);
	}

	private String audioSavePath(String url) {
		// The same url always maps to the same file, which is what lets playAudio find earlier
		// downloads.
		return CommenUtil.headerImgPath() + "/" + CommenUtil.getFileName(url);
	}
	public String getFileName(String file) {
        // Returns the text after the last "/": "a/b/c.amr" gives "c.amr". With no slash,
        // lastIndexOf returns -1, so the whole string is returned.
        return file.substring(file.lastIndexOf("/")+1,  file.length());
}
}

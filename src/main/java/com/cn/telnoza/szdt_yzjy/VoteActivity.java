/*
 * Shows the details of one vote. A header chosen by the intent's type sits above the vote's
 * comments. Type 0 is an agree/oppose pair, type 1 is a single choice with result bars, and type 3
 * gives each option its own vote button. onCreate reads the passed VoteItemDetailBean and type,
 * builds the header through setHeader0Value, setHeader1Value or setHeader3Value, then attaches the
 * comment adapter. Every vote goes through vote(), which posts to the server and on success
 * patches the local bean, option counts and header views directly. Shared fields (itemFlag,
 * sumVote, the vote0 preference and the most recently bound row holders) link the click handlers
 * to the asynchronous reply.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.CommenBean;
import com.cn.telnoza.szdt_v2.bean.VoteItemDetailBean;
import com.cn.telnoza.szdt_v2.util.CommenUtil;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v2.view.HeaderListView;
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

/**
 * 投票详情
 * 
 */
public class VoteActivity extends Activity {

	/**
	 * Hosts the whole page as one list: the type-specific header, the comment rows and the footer
	 * link.
	 */
	@ViewInject(R.id.lv_vote0)
	private ListView lv_vote0;
	/**
	 * Inflated in onCreate from one of three layouts depending on type. The vote callback looks
	 * count views up in it again by id.
	 */
	private View listHeader;
	// type >>0
	private ImageView iv_vote0_header;
	private TextView tv_vote0_header_title;
	private TextView tv_vote0_header_time;
	private TextView tv_vote0_header_date;
	private TextView tv_vote0_header_des;
	private TextView tv_vote0_header_count;
	private TextView tv_vote0_header_vtitle;
	private RelativeLayout rl_vote0_header_d;
	private TextView tv_vote0_header_d;
	private TextView tv_vote0_header_c;
	private RelativeLayout rl_vote0_header_c;
	private ImageView iv_vote0_header_d;
	private ImageView iv_vote0_header_c;

	private ImageView iv_vote0_header_msg;
	private TextView tv_vote0_header_msg;
	private TextView tv_vote0_header_nocomment;

	// type >>1
	private ImageView iv_vote1_header;
	private TextView tv_vote1_header_title;
	private TextView tv_vote1_header_time;
	private TextView tv_vote1_header_date;
	private TextView tv_vote1_header_des;
	private TextView tv_vote1_header_count;
	private HeaderListView hlv_vote1_header;
	private TextView tv_vote_vote1_header;
	private TextView tv_vote1_header_nocomment;

	// type >>3
	private ImageView iv_vote3_header;
	private TextView tv_vote3_header_title;
	private TextView tv_vote3_header_time;
	private TextView tv_vote3_header_count;
	private TextView tv_vote3_header_date;
	private TextView tv_vote3_header_des;
	private HeaderListView lv_vote3_header;
	private TextView tv_vote3_header_nocomment;

	// footer
	private View listFooter;
	private TextView tv_footer_all;

	/**
	 * Only the adapter matching type is created, inside its header setter; the other stays null.
	 */
	private Header1Adapter header1Adapter;
	private Header3Adapter header3Adapter;

	@ViewInject(R.id.rl_vote0_comment)
	private RelativeLayout rl_vote0_comment;
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.iv_share)
	private ImageView iv_share;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	/**
	 * 用户ID
	 */
	private String userId;
	/**
	 * 用户类型
	 */
	private String userType;
	/**
	 * 回传过来的一个投票项目的所有数据
	 */
	private VoteItemDetailBean voteItemDetail;
	/**
	 * 选项集合
	 */
	private List<VoteItemDetailBean.Options> options = new ArrayList<VoteItemDetailBean.Options>();
	/**
	 * 评论集合
	 */
	private List<VoteItemDetailBean.CommentList> commentLists = new ArrayList<VoteItemDetailBean.CommentList>();

	private MyAdapter myAdapter;
	private int type;
	/**
	 * With this flag true and exactly five comments loaded, MyAdapter shows those five plus the
	 * footer link to the full list.
	 */
	private boolean isHide = true;
	private BitmapUtils bitmapUtils;
	/**
	 * Reassigned on every MyAdapter.getView call, so it refers to the row bound last.
	 */
	private ViewHolder viewHolder;
	/**
	 * Parsed reply of the latest vote request; only its msg field is read.
	 */
	private CommenBean commenBean;
	/**
	 * 记录选择的位置,默认为-1
	 */
	private int itemFlag = -1;

	/** type->3 */
	private ViewHolder3 vHolder3;

	/** 总共的投票 */
	private int sumVote = 0;

	/** type->1 */
	private ViewHolder1 vHolder1;
	/** type->1 进度条的不同颜色 */
	private List<Integer> colorList = new ArrayList<Integer>();

	/**
	 * The order of steps matters. The header setters read voteItemDetail, bitmapUtils and the
	 * colour list, so those are set first. Header and footer are then added before setAdapter,
	 * which older ListView versions require.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_vote0);
		ViewUtils.inject(this);
		iv_back.setVisibility(View.VISIBLE);
		iv_share.setVisibility(View.VISIBLE);
		bitmapUtils = new BitmapUtils(getApplicationContext());
		// userId stays null when no login is stored. The vote handlers test for null to send the
		// user to LoginActivity instead.
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
		userType = SharedPreferencesUtil.getStringData(getApplicationContext(), "userType", null);
		voteItemDetail = (VoteItemDetailBean) getIntent().getSerializableExtra("voteItemDetail");
		// A missing type extra falls back to 0, the agree/oppose layout.
		type = getIntent().getIntExtra("type", 0);
		LogUtils.i(String.valueOf(type));

		/** 设置 选择后选择项的颜色 ，目前是4种 */
		colorList.add(R.color.color_1);
		colorList.add(R.color.color_2);
		colorList.add(R.color.color_3);
		colorList.add(R.color.color_4);

		// 根据不同的投票类型设置不同的头部
		switch (type) {
		// Each case inflates its layout before calling its setter, because the setter finds its
		// views inside listHeader. Any type other than 0, 1 or 3 inflates nothing and leaves
		// listHeader null and options empty.
		case 0:
			listHeader = View.inflate(getApplicationContext(), R.layout.vote0_header, null);
			setHeader0Value();
			break;
		case 1:
			listHeader = View.inflate(getApplicationContext(), R.layout.vote1_header, null);
			setHeader1Value();
			break;
		case 3:
			listHeader = View.inflate(getApplicationContext(), R.layout.vote3_header, null);
			setHeader3Value();
			break;

		default:
			break;
		}


		iv_share.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The shared link carries this vote's id; the download page path is
						// appended as a further query parameter.
						showShare("https://portal.example/interface/iuser/shareVotePage.do?voteId="+voteItemDetail.id+
								"&downloadPath=https://portal.example/download/downloadPage.do?schoolId=182");
					}
				});

		// Copied into the field's own list, which is the list MyAdapter is built on.
		if (voteItemDetail.commentList.size() > 0) {
			commentLists.addAll(voteItemDetail.commentList);
		}

		// sumVote totals every option's count: counts "3" and "5" give 8. It is the denominator
		// for the type 1 percentages, and each count must parse as an int.
		for (int i = 0; i < voteItemDetail.options.size(); i++) {
			sumVote += Integer.parseInt(voteItemDetail.options.get(i).count);
		}

		lv_vote0.addHeaderView(listHeader);

		// The footer holds the link to the full comment list; MyAdapter.getCount switches its
		// visibility.
		listFooter = View.inflate(getApplicationContext(), R.layout.footer_list_all, null);
		tv_footer_all = (TextView) listFooter.findViewById(R.id.tv_footer_all);
		tv_footer_all.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), VoteCommentListActivity.class);
				intent.putExtra("voteId", voteItemDetail.id);
				startActivity(intent);
			}
		});
		lv_vote0.addFooterView(listFooter);

		myAdapter = new MyAdapter(getApplicationContext(), commentLists);
		lv_vote0.setAdapter(myAdapter);
	}

	/**
	 * Re-reads the login after LoginActivity returns, so the vote and comment handlers see the new
	 * userId without rebuilding the page.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
		userType = SharedPreferencesUtil.getStringData(getApplicationContext(), "userType", null);
	}
	/**
	 * 系统分享
	 * @param content
	 */
	private void showSysShare(String content) {
		// Plain-text share through the system chooser, which is titled with this activity's title.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// 添加分享内容标题
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享到");
		// 添加分享内容
		intent.putExtra(Intent.EXTRA_TEXT, content);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, getTitle()));
	}
	/**
	 * 分享
	 *
	 * @param url
	 */
	private void showShare(String url) {

		// The SDK is initialised before OnekeyShare is built. The same url fills the title link,
		// text, comment, link and site link.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle(getString(R.string.share));
		// titleUrl 标题的跳转链接
		oks.setTitleUrl(url);
		// text是分享文本
		oks.setText(url);
		// imagePath是图片的本地路径
		oks.setImagePath(CommenUtil.headerImgPath() + "/header.png");
		// url 分享链接
		oks.setUrl(url);
		// comment是对这条分享的评论
		oks.setComment(url);
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(url);

		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * Only the comment row and the back button act here; the other bound ids fall to default.
	 */
	@OnClick({ R.id.rl_vote0_comment, R.id.vote_click_3, R.id.iv_back, R.id.vote_click_4, R.id.vote_click_5 })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_vote0_comment:
			// A logged-out user goes to LoginActivity tagged with login=vote; a logged-in user
			// opens the full comment list for this vote.
			if (TextUtils.isEmpty(userId)) {
				Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
				intent.putExtra("login", "vote");
				startActivity(intent);
			} else {
				Intent intent = new Intent(getApplicationContext(), VoteCommentListActivity.class);
				intent.putExtra("voteId", voteItemDetail.id);
				startActivity(intent);
			}
			break;
		case R.id.iv_back:
			finish();
			break;


		default:
			break;
		}
	}

	/**
	 * 投票接口
	 * 
	 * @param optionId
	 * @param type
	 *            0，1，3 三种不同的类型
	 * @param b
	 *            投票成功后是否更新选项列表
	 */
	public void vote(final String optionId, final int type, final boolean b) {
		// Sends one vote and updates the screen from the reply. Callers disable their vote control
		// before calling, and both outcomes re-enable it for the given type. For types 1 and 3 the
		// callback indexes options with itemFlag, so it must still hold the chosen position when
		// the reply arrives.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("voteModel", voteItemDetail.votemodel);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("userType", userType);
		params.addBodyParameter("voteId", voteItemDetail.id);
		params.addBodyParameter("optionId", optionId);

		System.out.println(voteItemDetail.votemodel);
		System.out.println(userId);
		System.out.println(userType);
		System.out.println(voteItemDetail.id);
		System.out.println(optionId);
		System.out.println("-----------------------------------------");

		httpUtils.send(HttpRequest.HttpMethod.POST, "https://portal.example/interface/avote/vote.do", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i(responseInfo.result);
						// The JSON reply becomes a CommenBean; a msg of "1" means the vote was
						// accepted.
						commenBean = GsonUtil.jsonToBean(responseInfo.result, CommenBean.class);
						// msg 为 1 表示投票成功
						if (commenBean.msg.equals("1")) {

							// On success, sumVote and allPeople each grow by one, so "12" becomes
							// "13". canVote becomes "0", so later clicks show the ended toast
							// instead of voting again.
							sumVote++;

							// 投票成功，进行本地更新界面
							voteItemDetail.allPeople = String.valueOf(Integer.parseInt(voteItemDetail.allPeople) + 1);
							voteItemDetail.canVote = "0";
							switch (type) {
							case 0:
								rl_vote0_header_d.setClickable(true);
								rl_vote0_header_c.setClickable(true);
								// vote0 was saved by the tapped side right after vote() was
								// called: "0" for agree, "1" for oppose. It selects the side to
								// restyle. The label shows the stored count plus one, because type
								// 0 leaves options' counts unchanged.
								String stringData = SharedPreferencesUtil.getStringData(
										getApplicationContext(), "vote0", null);
								if (stringData.equals("0")) {
									// 设置赞成的背景样式
									rl_vote0_header_d.setBackgroundResource(R.drawable.vote0_bg1);
									iv_vote0_header_d.setBackgroundResource(R.drawable.vote0_d0);
									tv_vote0_header_d.setTextColor(getResources().getColor(R.color.tv_voted));
									tv_vote0_header_d.setText(String.valueOf(Integer
											.parseInt(options.get(0).count) + 1)
											+ " 赞成");
								} else if (stringData.equals("1")) {
									// 设置反对的背景样式
									rl_vote0_header_c.setBackgroundResource(R.drawable.vote0_bg1);
									iv_vote0_header_c.setBackgroundResource(R.drawable.vote0_d0);
									tv_vote0_header_c.setTextColor(getResources().getColor(R.color.tv_voted));
									tv_vote0_header_c.setText(String.valueOf(Integer
											.parseInt(options.get(1).count) + 1)
											+ " 反对");
								}
								// Shows the thank-you row and rewrites the participant total from
								// the updated allPeople.
								iv_vote0_header_msg.setVisibility(View.VISIBLE);
								tv_vote0_header_msg.setVisibility(View.VISIBLE);
								TextView vote0_count = (TextView) listHeader.findViewById(R.id.tv_vote0_header_count);
								vote0_count.setText(voteItemDetail.allPeople + " 人参与投票");
								break;
							case 1:
								// Only when b is true is the chosen option marked as the user's
								// and counted. Header1Adapter then redraws, and because canVote is
								// now "0" its rows switch to percentage bars. itemFlag goes back
								// to -1 afterwards.
								if (b) {
									// 更新选项列表
									options.get(itemFlag).cOptionId = "1";
									options.get(itemFlag).count=String.valueOf(Integer.parseInt(options.get(itemFlag).count)+1);
									header1Adapter.notifyDataSetChanged();
									TextView vote1_count = (TextView) listHeader.findViewById(R.id.tv_vote1_header_count);
									vote1_count.setText(voteItemDetail.allPeople + " 人参与投票");
									itemFlag = -1;

									tv_vote_vote1_header.setClickable(true);
								}
								break;
							case 3:
								// For type 3 the chosen option's count rises even when b is false.
								// The row is marked voted and redrawn only when b is true.
								options.get(itemFlag).count=String.valueOf(Integer.parseInt(options.get(itemFlag).count)+1);
								if (b) {
									// 更新选项列表
									options.get(itemFlag).cOptionId = "1";
									header3Adapter.notifyDataSetChanged();
									itemFlag = -1;
								}
								TextView vote3_count = (TextView) listHeader.findViewById(R.id.tv_vote3_header_count);
								vote3_count.setText(voteItemDetail.allPeople + " 人参与投票");
								// Re-enables the vote button held by vHolder3, the row
								// Header3Adapter bound last.
								vHolder3.tv_vote_item_vote3_header.setClickable(true);
								break;

							default:
								break;
							}

						} else {
							// A rejected vote reuses the failure path with a null error, so the
							// server's msg text becomes the toast.
							onFailure(null, commenBean.msg);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// With a null error the toast shows msg; otherwise it shows a generic
						// network message. Each type then re-enables the control its click handler
						// disabled.
						LogUtils.i("error:" + msg);
						Toast.makeText(getApplicationContext(), error == null ? msg : "网络不给力哦", Toast.LENGTH_SHORT).show();
						switch (type) {
						case 0:
							rl_vote0_header_d.setClickable(true);
							rl_vote0_header_c.setClickable(true);
							break;
						case 1:
							tv_vote_vote1_header.setClickable(true);
							break;
						case 3:
							vHolder3.tv_vote_item_vote3_header.setClickable(true);
							break;
						}
					}
				});
	}

	/**
	 * 
	 * 初始化type为0的listView 的header的值
	 * 
	 */
	public void setHeader0Value() {
		// Binds the agree/oppose header. It needs at least two options, with index 0 as agree and
		// index 1 as oppose; their cOptionId values decide the voted styling at the end.
		iv_vote0_header = (ImageView) listHeader.findViewById(R.id.iv_vote0_header);
		tv_vote0_header_title = (TextView) listHeader.findViewById(R.id.tv_vote0_header_title);
		tv_vote0_header_time = (TextView) listHeader.findViewById(R.id.tv_vote0_header_time);
		tv_vote0_header_date = (TextView) listHeader.findViewById(R.id.tv_vote0_header_date);
		tv_vote0_header_des = (TextView) listHeader.findViewById(R.id.tv_vote0_header_des);
		tv_vote0_header_count = (TextView) listHeader.findViewById(R.id.tv_vote0_header_count);
		tv_vote0_header_vtitle = (TextView) listHeader.findViewById(R.id.tv_vote0_header_vtitle);
		rl_vote0_header_d = (RelativeLayout) listHeader.findViewById(R.id.rl_vote0_header_d);
		iv_vote0_header_d = (ImageView) listHeader.findViewById(R.id.iv_vote0_header_d);
		rl_vote0_header_c = (RelativeLayout) listHeader.findViewById(R.id.rl_vote0_header_c);
		tv_vote0_header_d = (TextView) listHeader.findViewById(R.id.tv_vote0_header_d);
		rl_vote0_header_c = (RelativeLayout) listHeader.findViewById(R.id.rl_vote0_header_c);
		iv_vote0_header_c = (ImageView) listHeader.findViewById(R.id.iv_vote0_header_c);
		tv_vote0_header_c = (TextView) listHeader.findViewById(R.id.tv_vote0_header_c);
		iv_vote0_header_msg = (ImageView) listHeader.findViewById(R.id.iv_vote0_header_msg);
		tv_vote0_header_msg = (TextView) listHeader.findViewById(R.id.tv_vote0_header_msg);
		tv_vote0_header_nocomment = (TextView) listHeader.findViewById(R.id.tv_vote0_header_nocomment);
		// With no comments the placeholder text shows and the outer list drops its dividers.
		if (voteItemDetail.commentList.size() == 0) {

			tv_vote0_header_nocomment.setVisibility(View.VISIBLE);
			lv_vote0.setDivider(null);

		} else {
			tv_vote0_header_nocomment.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(voteItemDetail.image)) {
			bitmapUtils.display(iv_vote0_header, voteItemDetail.image);
		}
		// Titles longer than 10 characters keep their first 11 plus "...". A 15-character title
		// shows 11 characters; an 11-character one shows in full with the dots added.
		if (voteItemDetail.title.length() > 10) {
			tv_main_title.setText(voteItemDetail.title.substring(0, 11) + "...");
		} else {
			tv_main_title.setText(voteItemDetail.title);
		}
		tv_vote0_header_title.setText(voteItemDetail.title);
		tv_vote0_header_time.setText(voteItemDetail.createtime);
		tv_vote0_header_date.setText("活动日期:" + voteItemDetail.begintime + " 至 " + voteItemDetail.endtime);
		tv_vote0_header_des.setText(voteItemDetail.content);
		tv_vote0_header_count.setText(voteItemDetail.allPeople + "人参与投票");
		tv_vote0_header_vtitle.setText(voteItemDetail.title);
		// options is filled by whichever header setter runs; vote() and the adapters read this
		// list rather than the bean's.
		options.addAll(voteItemDetail.options);
		tv_vote0_header_d.setText(options.get(0).count + " 赞成");
		tv_vote0_header_c.setText(options.get(1).count + " 反对");

		rl_vote0_header_d.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null userId sends the user to log in; a vote that can no longer be cast only
				// shows a toast.
				if (userId != null) {
					if (voteItemDetail.canVote.equals("1")) {
						// Both sides are disabled before the request so a second tap cannot send
						// another vote until vote() re-enables them. The chosen side is then saved
						// as vote0 for the success callback to read.
						rl_vote0_header_d.setClickable(false);
						rl_vote0_header_c.setClickable(false);
						vote(options.get(0).oId, 0, false);

						SharedPreferencesUtil.saveStringData(getApplicationContext(), "vote0", "0");

					} else {
						Toast.makeText(getApplicationContext(), "投票已结束", Toast.LENGTH_SHORT).show();
					}
				} else {
					Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
					intent.putExtra("login", "vote");
					startActivity(intent);
				}
			}
		});

		// Same flow as the agree side but for option 1, saving "1" as vote0.
		rl_vote0_header_c.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userId != null) {
					if (voteItemDetail.canVote.equals("1")) {
						rl_vote0_header_d.setClickable(false);
						rl_vote0_header_c.setClickable(false);
						vote(options.get(1).oId, 0, false);

						SharedPreferencesUtil.saveStringData(getApplicationContext(), "vote0", "1");

					} else {
						Toast.makeText(getApplicationContext(), "投票已结束", Toast.LENGTH_SHORT).show();
					}
				} else {
					Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
					intent.putExtra("login", "vote");
					startActivity(intent);
				}
			}
		});


		// 第一个已经赞成
		if (options.get(0).cOptionId.equals("1")) {
			// Agree is checked first, then oppose; only one side gets the voted background, colour
			// and thank-you text.
			rl_vote0_header_d.setBackgroundResource(R.drawable.vote0_bg1);
			iv_vote0_header_d.setBackgroundResource(R.drawable.vote0_d0);
			tv_vote0_header_d.setTextColor(getResources().getColor(R.color.tv_voted));
			iv_vote0_header_msg.setVisibility(View.VISIBLE);
			tv_vote0_header_msg.setVisibility(View.VISIBLE);
			tv_vote0_header_msg.setText("已经赞成，感谢您的参与!");

		} else if (options.get(1).cOptionId.equals("1")) {
			// 第二个已经反对
			rl_vote0_header_c.setBackgroundResource(R.drawable.vote0_bg1);
			iv_vote0_header_c.setBackgroundResource(R.drawable.vote0_d0);
			tv_vote0_header_c.setTextColor(getResources().getColor(R.color.tv_voted));
			iv_vote0_header_msg.setVisibility(View.VISIBLE);
			tv_vote0_header_msg.setVisibility(View.VISIBLE);
			tv_vote0_header_msg.setText("已经反对，感谢您的参与!");
		}
	}

	/**
	 * 
	 * 初始化type为1的listView 的header的值
	 * 
	 */
	public void setHeader1Value() {

		// Binds the single-choice header. Tapping a row only records itemFlag and redraws the
		// check marks; the separate vote button sends options.get(itemFlag).
		iv_vote1_header = (ImageView) listHeader.findViewById(R.id.iv_vote1_header);
		tv_vote1_header_title = (TextView) listHeader.findViewById(R.id.tv_vote1_header_title);
		tv_vote1_header_time = (TextView) listHeader.findViewById(R.id.tv_vote1_header_time);
		tv_vote1_header_date = (TextView) listHeader.findViewById(R.id.tv_vote1_header_date);
		tv_vote1_header_des = (TextView) listHeader.findViewById(R.id.tv_vote1_header_des);
		tv_vote1_header_count = (TextView) listHeader.findViewById(R.id.tv_vote1_header_count);
		hlv_vote1_header = (HeaderListView) listHeader.findViewById(R.id.hlv_vote1_header);
		tv_vote_vote1_header = (TextView) listHeader.findViewById(R.id.tv_vote_vote1_header);
		tv_vote1_header_nocomment = (TextView) listHeader.findViewById(R.id.tv_vote1_header_nocomment);

		if (voteItemDetail.commentList.size() == 0) {

			tv_vote1_header_nocomment.setVisibility(View.VISIBLE);
			lv_vote0.setDivider(null);

		} else {
			tv_vote1_header_nocomment.setVisibility(View.GONE);
		}

		bitmapUtils.display(iv_vote1_header, voteItemDetail.image);
		tv_vote1_header_title.setText(voteItemDetail.title);
		tv_vote1_header_time.setText(voteItemDetail.createtime);
		tv_vote1_header_date.setText("活动日期:" + voteItemDetail.begintime + " 至 " + voteItemDetail.endtime);
		tv_vote1_header_des.setText(voteItemDetail.content);
		tv_vote1_header_count.setText(voteItemDetail.allPeople + "人参与投票");
		options.addAll(voteItemDetail.options);
		// The adapter shares the options list, so the count and cOptionId changes made in vote()
		// appear on notifyDataSetChanged.
		header1Adapter = new Header1Adapter(getApplicationContext(), options);

		hlv_vote1_header.setAdapter(header1Adapter);

		hlv_vote1_header.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Selection works only while canVote is "1"; tapping another row replaces the
				// previous choice.
				if (voteItemDetail.canVote.equals("1")) {
					itemFlag = position;
					header1Adapter.notifyDataSetChanged();
				}
			}

		});

		// When voting is closed the vote button is hidden, and the rows show results instead of
		// check boxes.
		if (voteItemDetail.canVote.equals("0")) {
			tv_vote_vote1_header.setVisibility(View.GONE);
		}

		tv_vote_vote1_header.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 已经登录，开始投票
				if (userId != null) {
					if (voteItemDetail.canVote.equals("1")) {
						// itemFlag of -1 means nothing is picked yet, so a toast asks for a choice
						// first.
						if (itemFlag == -1) {
							Toast.makeText(getApplicationContext(), "请先选择一个选项", Toast.LENGTH_SHORT).show();
						} else {
							// Disabled until vote() answers, which keeps a double tap from sending
							// two requests.
							tv_vote_vote1_header.setClickable(false);
							vote(options.get(itemFlag).oId, 1, true);
						}
					} else {
						Toast.makeText(getApplicationContext(), "投票已结束", Toast.LENGTH_SHORT).show();
					}
				} else {
					Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
					intent.putExtra("login", "vote");
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * 
	 * 初始化type为3的listView 的header的值
	 * 
	 */
	public void setHeader3Value() {
		// Binds the per-option header. Here the vote buttons sit inside each Header3Adapter row,
		// and the description comes from descript rather than content.
		iv_vote3_header = (ImageView) listHeader.findViewById(R.id.iv_vote3_header);
		tv_vote3_header_title = (TextView) listHeader.findViewById(R.id.tv_vote3_header_title);
		tv_vote3_header_time = (TextView) listHeader.findViewById(R.id.tv_vote3_header_time);
		tv_vote3_header_date = (TextView) listHeader.findViewById(R.id.tv_vote3_header_date);
		tv_vote3_header_des = (TextView) listHeader.findViewById(R.id.tv_vote3_header_des);
		tv_vote3_header_count = (TextView) listHeader.findViewById(R.id.tv_vote3_header_count);
		lv_vote3_header = (HeaderListView) listHeader.findViewById(R.id.lv_vote3_header);
		tv_vote3_header_nocomment = (TextView) listHeader.findViewById(R.id.tv_vote3_header_nocomment);

		if (voteItemDetail.commentList.size() == 0) {

			tv_vote3_header_nocomment.setVisibility(View.VISIBLE);
			lv_vote0.setDivider(null);

		} else {
			tv_vote3_header_nocomment.setVisibility(View.GONE);
		}

		bitmapUtils.display(iv_vote3_header, voteItemDetail.image);
		tv_vote3_header_title.setText(voteItemDetail.title);
		tv_vote3_header_time.setText(voteItemDetail.createtime);
		tv_vote3_header_count.setText(voteItemDetail.allPeople + " 人参与投票");
		tv_vote3_header_date.setText("活动日期:" + voteItemDetail.begintime + " 至 " + voteItemDetail.endtime);
		tv_vote3_header_des.setText(voteItemDetail.descript);
		options.addAll(voteItemDetail.options);
		header3Adapter = new Header3Adapter(getApplicationContext(), options);
		lv_vote3_header.setAdapter(header3Adapter);
	}

	/**
	 * 
	 * 评论记录
	 * 
	 */
	public class ViewHolder {
		public LinearLayout ll_item_vote0_comment;
		public TextView tv_item_vote0_comment_name;
		public TextView tv_item_vote0_comment_time;
		public TextView tv_item_vote0_comment_content;

	}

	/**
	 * Views of one Header1Adapter row, cached in that row's tag.
	 */
	public class ViewHolder1 {

		public RelativeLayout rl_item_vote1_header;
		public ImageView iv_item_vote1_header;
		public TextView tv_item_vote1_header;
		public ImageView iv_item_vote1_header_hasvote;
		public TextView tv_item_vote1_header_hasvote;

		public TextView tv_item_vote1_header_progress;
		public TextView tv_item_vote1_header_percent;
	}

	/**
	 * Views of one Header3Adapter row; tv_vote_item_vote3_header is that row's own vote button.
	 */
	public class ViewHolder3 {

		public LinearLayout ll_item_vote3_header;
		public TextView tv_count_item_vote3_header;
		public TextView tv_vote_item_vote3_header;
		public TextView tv_des_item_vote3_header;
	}

	public class MyAdapter extends MyBaseAdapter<VoteItemDetailBean.CommentList> {

		public MyAdapter(Context context, List<VoteItemDetailBean.CommentList> list) {
			super(context, list);
		}

		/**
		 * Also sets the footer link's visibility on each call. With exactly five comments and
		 * isHide true it returns 5 and shows the link. Otherwise it returns the full size and
		 * hides the link, so 3 comments give 3 rows and no link.
		 */
		@Override
		public int getCount() {

			int max = 0;
			if (list.size() == 5) {
				if (isHide) {
					max = 5;
					tv_footer_all.setVisibility(View.VISIBLE);
				} else {
					max = list.size();
					tv_footer_all.setVisibility(View.GONE);
				}
			} else {
				max = list.size();
				tv_footer_all.setVisibility(View.GONE);
			}

			return max;

		}

		/**
		 * New rows inflate their layout and tag a fresh holder; recycled rows read the holder back
		 * from the tag.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.item_vote0_comment_list, null);
				viewHolder.ll_item_vote0_comment = (LinearLayout) convertView
						.findViewById(R.id.ll_item_vote0_comment);
				viewHolder.tv_item_vote0_comment_name = (TextView) convertView.findViewById(R.id.tv_item_vote0_comment_name);
				viewHolder.tv_item_vote0_comment_time = (TextView) convertView.findViewById(R.id.tv_item_vote0_comment_time);
				viewHolder.tv_item_vote0_comment_content = (TextView) convertView.findViewById(R.id.tv_item_vote0_comment_content);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The avatar URL is iconBase joined with the comment's icon; BitmapUtils draws it onto
			// the row's LinearLayout.
			bitmapUtils.display(viewHolder.ll_item_vote0_comment, voteItemDetail.iconBase + list.get(position).icon);
			viewHolder.tv_item_vote0_comment_name.setText(list.get(position).nickName);
			viewHolder.tv_item_vote0_comment_time.setText(list.get(position).formatDate);
			viewHolder.tv_item_vote0_comment_content.setText(list.get(position).content);

			return convertView;

		}
	}

	/**
	 * 
	 * type为1 的header的adapter
	 * 
	 * 
	 */
	public class Header1Adapter extends MyBaseAdapter<VoteItemDetailBean.Options> {
		public Header1Adapter(Context context, List<VoteItemDetailBean.Options> list) {
			super(context, list);
		}

		/**
		 * Scratch value for the percentage text, overwritten on each getView.
		 */
		private String str;

		/**
		 * Has two modes, set by canVote. "1" shows a check box, filled only on the itemFlag row.
		 * Any other value hides it and draws a result bar, the percentage, and a voted mark on the
		 * user's option.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				vHolder1 = new ViewHolder1();
				convertView = View.inflate(getApplicationContext(), R.layout.item_vote1_header, null);
				vHolder1.rl_item_vote1_header = (RelativeLayout) convertView.findViewById(R.id.rl_item_vote1_header);
				vHolder1.iv_item_vote1_header = (ImageView) convertView.findViewById(R.id.iv_item_vote1_header);
				vHolder1.tv_item_vote1_header = (TextView) convertView.findViewById(R.id.tv_item_vote1_header);
				vHolder1.iv_item_vote1_header_hasvote = (ImageView) convertView.findViewById(R.id.iv_item_vote1_header_hasvote);
				vHolder1.tv_item_vote1_header_hasvote = (TextView) convertView.findViewById(R.id.tv_item_vote1_header_hasvote);

				vHolder1.tv_item_vote1_header_progress = (TextView) convertView.findViewById(R.id.tv_item_vote1_header_progress);
				vHolder1.tv_item_vote1_header_percent = (TextView) convertView.findViewById(R.id.tv_item_vote1_header_percent);

				convertView.setTag(vHolder1);
			} else {
				vHolder1 = (ViewHolder1) convertView.getTag();
			}

			//
			// 可投票
			//
			if (voteItemDetail.canVote.equals("1")) {
				vHolder1.iv_item_vote1_header.setVisibility(View.VISIBLE);
				if (itemFlag != -1 && itemFlag == position) {
					vHolder1.iv_item_vote1_header.setBackgroundResource(R.drawable.ck1_item);
				} else {
					vHolder1.iv_item_vote1_header.setBackgroundResource(R.drawable.ck0_item);
				}
			} else {
				// 不可投票，显示投票结果
				vHolder1.iv_item_vote1_header.setVisibility(View.GONE);
				vHolder1.tv_item_vote1_header_percent.setVisibility(View.VISIBLE);
				if (list.get(position).cOptionId.equals("1")) {
					vHolder1.iv_item_vote1_header_hasvote.setVisibility(View.VISIBLE);
					vHolder1.tv_item_vote1_header_hasvote.setVisibility(View.VISIBLE);
				} else {
					vHolder1.iv_item_vote1_header_hasvote.setVisibility(View.GONE);
					vHolder1.tv_item_vote1_header_hasvote.setVisibility(View.GONE);
				}
				// Percent is count*100/sumVote in integer math, so 3 of 8 votes gives 300/8 = 37.
				// A zero sumVote gives "0" and avoids dividing by zero.
				if (sumVote > 0) {
					// 百分比
					str = String.valueOf(Integer.parseInt(list.get(position).count) * 100 / sumVote);
				} else {
					str = "0";
				}
				if (str.length() >= 5) {
					str = str.substring(0, 4);
				}
				int percent = Integer.parseInt(str);

				// 按比例设置进度条宽度
				LayoutParams layoutParams = vHolder1.tv_item_vote1_header_progress.getLayoutParams();
				// Bar width scales the percent to 230 pixels: 37% gives 37*230/100 = 85. The
				// existing LayoutParams object is changed in place.
				layoutParams.width = percent * 230 / 100;

				// Positions 0 to 3 each get their own colour; position 4 and beyond all reuse the
				// first colour rather than cycling.
				int x=position;
				if(x>=colorList.size()){
					x=0;
				}
				LogUtils.i("position:"+position+"colorList:"+colorList.size());
				
				vHolder1.tv_item_vote1_header_progress.setBackgroundColor(getResources().getColor(
						colorList.get(x)));
				vHolder1.tv_item_vote1_header_percent.setText(String.valueOf(percent) + "%");

			}

			// The option text is set in both modes.
			vHolder1.tv_item_vote1_header.setText(list.get(position).oDescript);
			return convertView;

		}
	}

	/**
	 * 
	 * type为3 的header的adapter
	 * 
	 */
	public class Header3Adapter extends MyBaseAdapter<VoteItemDetailBean.Options> {

		/**
		 * Each row shows the option image, vote count, description and its own vote button. An
		 * option the user voted for gets the filled button, labelled ended or voted according to
		 * the bean's process field.
		 */
		public Header3Adapter(Context context, List<VoteItemDetailBean.Options> list) {
			super(context, list);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				vHolder3 = new ViewHolder3();
				convertView = View.inflate(getApplicationContext(), R.layout.item_vote3_header, null);
				vHolder3.ll_item_vote3_header = (LinearLayout) convertView.findViewById(R.id.ll_item_vote3_header);
				vHolder3.tv_count_item_vote3_header = (TextView) convertView.findViewById(R.id.tv_count_item_vote3_header);
				vHolder3.tv_vote_item_vote3_header = (TextView) convertView.findViewById(R.id.tv_vote_item_vote3_header);
				vHolder3.tv_des_item_vote3_header = (TextView) convertView.findViewById(R.id.tv_des_item_vote3_header);
				convertView.setTag(vHolder3);
			} else {
				vHolder3 = (ViewHolder3) convertView.getTag();
			}

			// 已经投票
			if (list.get(position).cOptionId.equals("1")) {
				vHolder3.tv_vote_item_vote3_header.setBackgroundResource(R.drawable.item_vote3_btnbg1);
				if (voteItemDetail.process.equals("已结束")) {
					vHolder3.tv_vote_item_vote3_header.setText("已结束");
				} else {
					vHolder3.tv_vote_item_vote3_header.setText("已投票");
				}
			}

			bitmapUtils.display(vHolder3.ll_item_vote3_header, list.get(position).oImage);
			vHolder3.tv_count_item_vote3_header.setText(list.get(position).count + " 票");
			vHolder3.tv_des_item_vote3_header.setText(list.get(position).oDescript);

			// The listener is set again on every bind so it captures this row's position. A click
			// stores that position in itemFlag first, because vote()'s callback uses itemFlag to
			// find the option to count.
			vHolder3.tv_vote_item_vote3_header.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					itemFlag = position;
					LogUtils.i(String.valueOf(position));
					// 已经登录，开始投票
					if (userId != null) {
						if (voteItemDetail.canVote.equals("1")) {
							// Disables the button held by vHolder3, the row bound last; the
							// success and failure paths in vote() re-enable that same holder's
							// button.
							vHolder3.tv_vote_item_vote3_header.setClickable(false);
							vote(list.get(position).oId, 3, true);
						} else {
							Toast.makeText(getApplicationContext(), "投票已结束", Toast.LENGTH_SHORT).show();
						}
					} else {
						Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
						intent.putExtra("login", "vote");
						startActivity(intent);
					}

				}
			});

			return convertView;

		}
	}

}

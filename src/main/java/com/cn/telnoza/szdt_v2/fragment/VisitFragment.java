/*
 * Shows a paged list of contact records fetched from the server for the stored student id, each
 * with replies, a rating bar, and text with images, voice or video. initData reads preferences,
 * derives the image thumbnail size and calls getVisitData. The response goes to proVisit, which
 * appends the records to listItem and creates or refreshes VisitAdapter. Pull down reloads from
 * page 1 and pull up asks for the next page. Each row nests a ListAdapter for its replies and a
 * VisitGvAdapter for its images. Voice clips go through playAudio, which uses a cached file or
 * downLoadAudio and then posts a message to mhandler, whose what value picks one of three
 * MediaPlayers.
 */
package com.cn.telnoza.szdt_v2.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.BaseFragment;
import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.ResultBean;
import com.cn.telnoza.szdt_v2.bean.VisitBean;
import com.cn.telnoza.szdt_v2.util.CommenUtil;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v2.view.MyGridView;
import com.cn.telnoza.szdt_v2.view.MyVideoView;
import com.cn.telnoza.szdt_v2.view.NewListView;
import com.cn.telnoza.szdt_v3.R;
import com.cn.telnoza.szdt_yzjy.BindSchoolActivity;
import com.cn.telnoza.szdt_yzjy.ImagePagerActivity;
import com.cn.telnoza.szdt_yzjy.VideoPlayActivity;
import com.cn.telnoza.szdt_yzjy.VisitDesActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class VisitFragment extends BaseFragment {
	/**
	 * Fields marked with ViewInject are filled by ViewUtils.inject in initView, so they are null
	 * until initView has run.
	 */
	@ViewInject(R.id.comm_visit_lv)
	private PullToRefreshListView comm_visit_lv;
	@ViewInject(R.id.fl_progress_cv)
	private FrameLayout fl_progress_cv;
	@ViewInject(R.id.fl_nodata)
	private FrameLayout fl_nodata;
	@ViewInject(R.id.btn_ctd_send)
	private Button btn_ctd_send;

	@ViewInject(R.id.et_ct_re)
	private EditText et_ct_re;

	@ViewInject(R.id.rl_ctd)
	private RelativeLayout rl_ctd;
	/** 接收数据 **/
	private List<VisitBean.VisitItem> listItem = new ArrayList<VisitBean.VisitItem>();
	/**
	 * Cleared and refilled with the current row's replies on each VisitAdapter.getView call.
	 */
	private List<VisitBean.VisitItem.ReContent> listContent = new ArrayList<VisitBean.VisitItem.ReContent>();

	private int imgWidthPx;
	private String imgWidth;
	/**
	 * Edge length in pixels of each image cell, derived from imgWidthPx in initData and used by
	 * VisitGvAdapter.
	 */
	private int thumbSize;
	private VisitAdapter vAdapter;
	private BitmapUtils bitmapUtils;
	private ListAdapter listAdapter;

	private List<String> gList;

	/**
	 * Holds the most recently parsed list response; each proVisit call replaces it.
	 */
	private VisitBean visitBean;
	private VisitGvAdapter gvAdapter;
	public VisitFragment() {
	}

	/** 用户id **/
	private String userId, pId;
	/** 学生id **/
	private String stuId;
	private String userType;

	/**
	 * Page number sent to the server: starts at 1, pull down resets it to 1, pull up adds one, and
	 * a failed request takes one back while it is above 1.
	 */
	private int pageNo = 1;

	/**
	 * Holds the most recently parsed rating response.
	 */
	private ResultBean rBean;

	/**
	 * Message 0 plays through tplayer, 1 through gplayer and 2 through cplayer; each is released
	 * and recreated before a new clip starts.
	 */
	private MediaPlayer cplayer, gplayer, tplayer;
	/**
	 * Each flag is set when its player starts and cleared when the clip completes or the handler
	 * stops it.
	 */
	boolean isTPlaying = false;
	boolean isGPlaying = false;
	boolean isCPlaying = false;
	/**
	 * isGSame is set when the same record's voice button is tapped twice in a row; the handler
	 * then stops the playing clip instead of starting another.
	 */
	boolean isGSame = false;
	boolean isCSame = false;
	/**
	 * Holds the contactId, parsed as an int, of the last record whose voice button was tapped; -1
	 * until the first tap.
	 */
	int gPosition = -1;
	int cPosition = -1;
	/**
	 * Local path of the clip to play, set before the handler message is sent, so the handler
	 * always reads the path for that message.
	 */
	private String tempAudioFile = null;

	/**
	 * Handler() binds to the looper of the thread that creates the fragment, so these MediaPlayer
	 * calls run there and never on the download callback's thread.
	 */
	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			// A clip whose download ends after the page was left is not played; its players are released.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				// A tap while tplayer is playing only stops it; otherwise any other playing clip
				// is stopped first and the clip in tempAudioFile starts. An exception from
				// setDataSource or prepare is caught, and isTPlaying stays false.
				try {
					if (isGPlaying) {
						gplayer.stop();
						isGPlaying = false;
						gplayer.reset();
					}
					if (isCPlaying) {
						cplayer.stop();
						isCPlaying = false;
						cplayer.reset();
					}
					if (isTPlaying) {
						tplayer.stop();
						isTPlaying = false;
						tplayer.reset();
					} else {
						if (tplayer != null) {
							tplayer.release();
						}
						tplayer = new MediaPlayer();
						tplayer.setDataSource(tempAudioFile);
						tplayer.prepare();
						tplayer.start();
						isTPlaying = true;
						tplayer.setOnCompletionListener(new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								isTPlaying = false;
							}
						});
					}
				} catch (Exception e) {
				}
				break;
			case 1:
				// The other two players are stopped first, so only gplayer sounds after this
				// message.
				if (isTPlaying) {
					tplayer.stop();
					isTPlaying = false;
					tplayer.reset();
				}
				if (isCPlaying) {
					cplayer.stop();
					isCPlaying = false;
					cplayer.reset();
				}
				// For a different record, or when gplayer is idle, a new clip starts; only the
				// same record while playing toggles it off.
				if (isGSame) {
					if (isGPlaying) {
						gplayer.stop();
						isGPlaying = false;
						gplayer.reset();
					} else {
						playGAudio(tempAudioFile);
					}
				} else {
					playGAudio(tempAudioFile);
				}
				break;
			case 2:
				// Mirrors case 1 for cplayer, stopping tplayer and gplayer first and toggling on
				// isCSame.
				if (isTPlaying) {
					tplayer.stop();
					isTPlaying = false;
					tplayer.reset();
				}
				if (isGPlaying) {
					gplayer.stop();
					isGPlaying = false;
					gplayer.reset();
				}
				if (isCSame) {
					if (isCPlaying) {
						cplayer.stop();
						isCPlaying = false;
						cplayer.reset();
					} else {
						playCAudio(tempAudioFile);
					}
				} else {
					playCAudio(tempAudioFile);
				}
				break;
			default:
				break;
			}
		};
	};
	private ViewHolder2 holder2;

	private ViewHolder3 holder3;
	private ViewHolder4 holder4;

	private boolean hasLoaded = true;
	/**
	 * Display mode for the next ListAdapter: 0 shows the first four replies and 1 shows all of
	 * them.
	 */
	private int flags = 0;

	/**
	 * Inflates the page layout and injects the annotated fields before initData uses them.
	 */
	@Override
	public View initView(LayoutInflater inflater) {
		View v = inflater.inflate(R.layout.comm_visit, null);
		ViewUtils.inject(this, v);
		return v;
	}

	/**
	 * Reads the ids from preferences, derives thumbSize, then loads page 1 or prompts for binding,
	 * and finally wires the pull listeners.
	 */
	@Override
	public void initData(Bundle savedInstanceState) {
		bitmapUtils = new BitmapUtils(context);

		userId = SharedPreferencesUtil.getStringData(getActivity(), "userId", null);

		stuId = SharedPreferencesUtil.getStringData(getActivity(), "stuId", null);
		userType = SharedPreferencesUtil.getStringData(getActivity(), "userType", null);
		imgWidth = SharedPreferencesUtil.getStringData(context, "imgWidth", null);
		// imgWidth must already be stored as an integer string; Integer.parseInt throws
		// NumberFormatException for null or non-numeric text.
		imgWidthPx = Integer.parseInt(imgWidth);
		// The margin shrinks with the width: 100 gives 95, 200 gives 190, 300 gives 280. Above 330
		// no branch runs, and thumbSize keeps its current value, 0 on first use.
		if (imgWidthPx < 140) {
			thumbSize = imgWidthPx - 5;
		} else if (imgWidthPx < 215) {
			thumbSize = imgWidthPx - 10;
		} else if (imgWidthPx <= 330) {
			thumbSize = imgWidthPx - 20;
		}
		// A result of 0 is treated as no connection: a toast is shown, the spinner is hidden and
		// no request is sent.
		if (NetWorkUtil.hasNetWork(getActivity()) == 0) {
			Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
			fl_progress_cv.setVisibility(View.GONE);
		} else {
			// A load only starts with both ids present; without a student id the no-data view
			// shows and a dialog offers BindSchoolActivity.
			if (!TextUtils.isEmpty(userId)) {
				if (!TextUtils.isEmpty(stuId)) {
					pId = stuId;
					getVisitData(pageNo);

				} else {
					fl_nodata.setVisibility(View.VISIBLE);
					new AlertDialog.Builder(getActivity()).setTitle("温馨提示").setMessage("您还未绑定学校账号").setPositiveButton("现在就去", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(getActivity(), BindSchoolActivity.class);
							startActivity(intent);
						}
					}).setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).show();
				}
			}
		}

		// Mode.BOTH enables both pull down and pull up on the list.
		comm_visit_lv.setMode(Mode.BOTH);

		comm_visit_lv.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (NetWorkUtil.hasNetWork(getActivity()) == 0) {
					Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
				} else {

					// Clearing the lists and notifying before the request keeps old rows from
					// surviving a reload, because proVisit appends rather than replaces.
					listContent.clear();
					listItem.clear();
					if (vAdapter != null) {
						vAdapter.notifyDataSetChanged();
					}
					pageNo = 1;
					// The student id is read again in case it was bound after the page opened.
					stuId = SharedPreferencesUtil.getStringData(getActivity(), "stuId", null);
					pId = stuId;
					getVisitData(pageNo);
				}
				// The refresh indicator is dismissed after a fixed 1600 ms, whether or not the
				// request has finished.
				comm_visit_lv.postDelayed(new Runnable() {
					@Override
					public void run() {
						comm_visit_lv.onRefreshComplete();
					}
				}, 1600);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (NetWorkUtil.hasNetWork(getActivity()) == 0) {
					Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
				} else {
					stuId = SharedPreferencesUtil.getStringData(getActivity(), "stuId", null);
					pId = stuId;
					// The page number is raised before the request; getVisitData's failure branch
					// lowers it again.
					pageNo++;
					getVisitData(pageNo);
				}
				comm_visit_lv.postDelayed(new Runnable() {
					@Override
					public void run() {
						comm_visit_lv.onRefreshComplete();
					}
				}, 1600);
			}
		});
	}

	@Override
	public void onResume() {
		// A null stuId means nothing was loaded yet, so it is read again and the current page is
		// requested; this covers a return from BindSchoolActivity.
		if (stuId == null) {
			stuId = SharedPreferencesUtil.getStringData(getActivity(), "stuId", null);
			pId = stuId;
			getVisitData(pageNo);
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// The clips' players end with the page, so no clip plays on after it is left.
		for (MediaPlayer player : new MediaPlayer[] { tplayer, gplayer, cplayer }) {
			if (player != null) {
				player.release();
			}
		}
		super.onDestroy();
	}

	/**
	 * Posts a reply to the record at position using the text in et_ct_re; on success it hides the
	 * reply bar and keyboard and reloads from page 1. A failed post does nothing.
	 */
	public void submitData(final int position, final int pageNo) {
		// Length must be 1 to 70 characters inclusive: empty text or 71 characters only shows a
		// toast.
		if (et_ct_re.getText().length() >= 1 && et_ct_re.getText().length() <= 70) {
			HttpUtils http = new HttpUtils();
			RequestParams p = new RequestParams();
			p.addBodyParameter("contactId", listItem.get(position).contactId);
			p.addBodyParameter("pId", pId);
			p.addBodyParameter("type", "0");
			p.addBodyParameter("teachId", listItem.get(position).contactTId);
			p.addBodyParameter("contactRDes", et_ct_re.getText().toString());
			http.send(HttpMethod.POST, "https://api.school.example/interface/acallback/replyV2.do", p, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {

					rl_ctd.setVisibility(View.GONE);	
					// listItem is emptied so the reload does not append page 1 onto the old rows.
					listItem.clear();
					if (vAdapter != null) {
						vAdapter.notifyDataSetChanged();
					}
					et_ct_re.setText("");
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getActivity().getWindow().peekDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// The list is loaded again from its first page, as a pull down does.
					VisitFragment.this.pageNo = 1;
					getVisitData(1);

				}

				@Override
				public void onFailure(HttpException error, String msg) {

				}
			});
		} else {
			Toast.makeText(getActivity(), "请输入1-70字符", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The pageNo parameter shadows the field; the field is read only by the failure branch.
	 */
	public void getVisitData(int pageNo) {
		// For userType "23" the user id is sent as null, and the field stays null for later calls
		// too.
		if ("23".equals(userType)) {
			userId = null;
		}

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		// stuId is sent as pId; the pull handlers keep pId equal to it.
		params.addBodyParameter("pId", stuId);
		params.addBodyParameter("pageNo", String.valueOf(pageNo));
		httpUtils.send(HttpMethod.POST, "https://api.school.example/interface/acallback/callBackListV2.do", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e(responseInfo.result);
				fl_progress_cv.setVisibility(View.GONE);
				proVisit(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				fl_progress_cv.setVisibility(View.GONE);
				// The page asked for was not loaded, so the next pull up asks for it again.
				if (VisitFragment.this.pageNo > 1) {
					VisitFragment.this.pageNo--;
				}
				Toast.makeText(context, "网络不给力哦", Toast.LENGTH_SHORT).show();
			}

		});

	}

	/**
	 * Assumes the parsed response and its data list are non-null. Rows are appended to listItem
	 * and the single adapter is created on the first non-empty page.
	 */
	public void proVisit(String result) {
		visitBean = GsonUtil.jsonToBean(result, VisitBean.class);
		if (visitBean.data.size() > 0) {
			fl_nodata.setVisibility(View.GONE);
			listItem.addAll(visitBean.data);
			if (vAdapter == null) {
				vAdapter = new VisitAdapter(context, listItem);
				comm_visit_lv.setAdapter(vAdapter);
			} else {
				vAdapter.notifyDataSetChanged();
			}
			// The list's header row takes position 0, so one is subtracted to reach the record;
			// the listener is set again on each non-empty page.
			comm_visit_lv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(context, VisitDesActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("contactTId", listItem.get(position - 1).contactTId);
					bundle.putString("contactId", listItem.get(position - 1).contactId);
					bundle.putString("pId", pId);
					intent.putExtras(bundle);
					startActivity(intent);

				}
			});
		} else {
			// An empty later page keeps the rows already shown. For example, a pull up to page 3
			// that returns nothing leaves pageNo at 3, so the next pull up asks for 4.
			if (pageNo > 1 && vAdapter != null) {
				fl_nodata.setVisibility(View.GONE);
			} else {
				fl_nodata.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Each getView call inflates a fresh comm_item row and ignores convertView, so the listeners
	 * bound here belong to that row alone.
	 */
	public class VisitAdapter extends MyBaseAdapter<VisitBean.VisitItem> {

		public VisitAdapter(Context context, List<VisitBean.VisitItem> list) {
			super(context, list);
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder = new ViewHolder();
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.comm_item, null);
			holder.comm_gv = (MyGridView) v.findViewById(R.id.comm_gv);
			holder.et_comm = (TextView) v.findViewById(R.id.et_comm);
			holder.iv_img_yy_content1 = (ImageView) v.findViewById(R.id.iv_img_yy_content1);
			holder.iv_user_comm = (ImageView) v.findViewById(R.id.iv_user_comm);
			holder.lv_pl_list_comm = (NewListView) v.findViewById(R.id.lv_pl_list_comm);
			holder.ratingBar1 = (RatingBar) v.findViewById(R.id.ratingBar1);
			holder.rl_vvv = (RelativeLayout) v.findViewById(R.id.rl_vvv);
			holder.tv_content_comm = (TextView) v.findViewById(R.id.tv_content_comm);
			holder.tv_content_comm_tiem1 = (TextView) v.findViewById(R.id.tv_content_comm_tiem1);
			holder.tv_time_comm = (TextView) v.findViewById(R.id.tv_time_comm);
			holder.tv_user_comm = (TextView) v.findViewById(R.id.tv_user_comm);
			holder.txt_pl_down = (TextView) v.findViewById(R.id.txt_pl_down);
			holder.ll_vv_vis = (LinearLayout) v.findViewById(R.id.ll_vv_vis);
			holder.rl_comm_item_video = (RelativeLayout) v.findViewById(R.id.rl_comm_item_video);
			holder.vv_layout_video = (MyVideoView) v.findViewById(R.id.vv_layout_video);
			holder.iv_cover_layout_video = (ImageView) v.findViewById(R.id.iv_cover_layout_video);
			holder.pb_layout_video = (ProgressBar) v.findViewById(R.id.pb_layout_video);
			holder.tv_percent_layout_video = (TextView) v.findViewById(R.id.tv_percent_layout_video);
			holder.tv_user_comm.setText(list.get(position).contactTName);
			holder.tv_time_comm.setText(list.get(position).contactTime);
			// The record's image, when present, is loaded by BitmapUtils into ll_vv_vis; otherwise
			// a drawable is set as its background.
			if (!TextUtils.isEmpty(list.get(position).contactImg)) {
				bitmapUtils.display(holder.ll_vv_vis, list.get(position).contactImg);
			} else {
				holder.ll_vv_vis.setBackgroundResource(R.drawable.uc_info);
			}
			// A record that already has a mark shows it, and a touch listener returning true
			// consumes every touch so the rating cannot change.
			if (!TextUtils.isEmpty(list.get(position).contactMark)) {
				holder.ratingBar1.setRating(Float.parseFloat(list.get(position).contactMark));
				holder.ratingBar1.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}

				});
			} else {

				holder.ratingBar1.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar, final float rating, boolean fromUser) {
						// Setting the bar back to 0 on cancel calls this listener again with
						// rating 0, which takes the toast branch.
						if (rating > 0) {
							new AlertDialog.Builder(context).setTitle("温馨提示:确定后无法更改").setMessage("您确定选择" + rating + "分吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									HttpUtils hp = new HttpUtils();
									RequestParams pRequestParams = new RequestParams();
									pRequestParams.addBodyParameter("contactId", list.get(position).contactId);
									// The rating is truncated to an int, so 3.5 is sent as "3".
									pRequestParams.addBodyParameter("rating", String.valueOf((int) rating));
									hp.send(HttpMethod.POST, "https://api.school.example/interface/acallback/callBackRateV2.do", pRequestParams, new RequestCallBack<String>() {
										@Override
										public void onSuccess(ResponseInfo<String> responseInfo) {
											rBean = GsonUtil.jsonToBean(responseInfo.result, ResultBean.class);
											// Only errorCode "0" locks the bar against further
											// touches.
											if (rBean.errorCode.equals("0")) {
												Toast.makeText(context, "评分成功", Toast.LENGTH_SHORT).show();
												holder.ratingBar1.setOnTouchListener(new OnTouchListener() {
													@Override
													public boolean onTouch(View v, MotionEvent event) {
														return true;
													}
												});
											} else {
												Toast.makeText(context, "评分失败", Toast.LENGTH_SHORT).show();
											}
										}

										@Override
										public void onFailure(HttpException error, String msg) {
											Toast.makeText(context, "评分失败", Toast.LENGTH_SHORT).show();
										}
									});
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									holder.ratingBar1.setRating(Float.parseFloat(String.valueOf(0)));
									dialog.cancel();
								}
							}).show();
						} else {
							Toast.makeText(context, "您未评分,可以进行评分", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			// This click uses position directly, because the adapter's positions carry no header
			// offset.
			holder.et_comm.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, VisitDesActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("contactTId", listItem.get(position).contactTId);
					bundle.putString("contactId", listItem.get(position).contactId);
					bundle.putString("pId", pId);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			listContent.clear();
			if (list.get(position).contactRContent.size() > 0) {
				listContent.addAll(list.get(position).contactRContent);
				// More than four replies start collapsed with the toggle visible; the toggle
				// compares its text to choose the mode and rebuilds the adapter. For example, six
				// replies show four, then six after a tap. Mode 0 is only chosen here, so
				// ListAdapter's fixed count of 4 never exceeds the list.
				if (list.get(position).contactRContent.size() > 4) {
					holder.txt_pl_down.setVisibility(View.VISIBLE);
					flags = 0;
					listAdapter = new ListAdapter(getActivity(), list.get(position).contactRContent, list, flags);
					holder.lv_pl_list_comm.setAdapter(listAdapter);
					holder.txt_pl_down.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							if (holder.txt_pl_down.getText().equals("全部评论")) {
								flags = 1;
								listAdapter = new ListAdapter(getActivity(), list.get(position).contactRContent, list, flags);
								holder.lv_pl_list_comm.setAdapter(listAdapter);
								holder.txt_pl_down.setText("收起评论");
							} else {
								flags = 0;
								listAdapter = new ListAdapter(getActivity(), list.get(position).contactRContent, list, flags);
								holder.lv_pl_list_comm.setAdapter(listAdapter);
								holder.txt_pl_down.setText("全部评论");
							}

						}
					});
				} else {
					holder.txt_pl_down.setVisibility(View.GONE);
					flags = 1;
					listAdapter = new ListAdapter(getActivity(), list.get(position).contactRContent, list, flags);
					holder.lv_pl_list_comm.setAdapter(listAdapter);
				}
			} else {
				holder.txt_pl_down.setVisibility(View.GONE);
			}
			// contactType "1" shows the voice block, "0" shows text and an image grid, and "2"
			// shows the video block; for any other value these views keep their layout defaults.
			if (list.get(position).contactType.equals("1")) {
				holder.rl_comm_item_video.setVisibility(View.GONE);
				holder.rl_vvv.setVisibility(View.VISIBLE);
				holder.tv_content_comm.setVisibility(View.GONE);
				holder.comm_gv.setVisibility(View.GONE);
				// The clip length is followed by the double prime sign.
				holder.tv_content_comm_tiem1.setText(list.get(position).contactSoundTime + "\u2033");
				holder.iv_img_yy_content1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// A repeat tap on the same contactId sets isGSame; playback then goes
						// through message 0.
						if (gPosition == Integer.parseInt(list.get(position).contactId)) {
							isGSame = true;
						} else {
							gPosition = Integer.parseInt(list.get(position).contactId);
							isGSame = false;
						}
						String audioUrl = list.get(position).contactSound;
						playAudio(audioUrl, 0);
						gPosition = Integer.parseInt(list.get(position).contactId);
					}
				});
			} else if (list.get(position).contactType.equals("0")) {
				holder.rl_comm_item_video.setVisibility(View.GONE);
				holder.rl_vvv.setVisibility(View.GONE);
				holder.tv_content_comm.setVisibility(View.VISIBLE);
				holder.tv_content_comm.setText(list.get(position).contactDes);
				if (!TextUtils.isEmpty(list.get(position).contactDesImg)) {
					holder.comm_gv.setVisibility(View.VISIBLE);
					// contactDesImg is comma-separated, and "_thu" is removed from each entry:
					// "a_thu.jpg,b_thu.jpg" becomes "a.jpg" and "b.jpg".
					String[] split = list.get(position).contactDesImg.split(",");
					gList = new ArrayList<String>();

					for (String string : split) {
						gList.add(string.replace("_thu", ""));
					}
					gvAdapter = new VisitGvAdapter(context, gList);
					holder.comm_gv.setAdapter(gvAdapter);
					// The names are copied into an array because the pager receives them through
					// putStringArray; image_index is the tapped grid position.
					final String[] iStrings = new String[split.length];
					for (int i = 0; i < iStrings.length; i++) {
						iStrings[i] = gList.get(i);
					}
					holder.comm_gv.setOnItemClickListener(new OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("image_index", position);
							bundle.putStringArray("images", iStrings);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
				} else {
					holder.comm_gv.setVisibility(View.GONE);
				}
			} else if (list.get(position).contactType.equals("2")) {
				holder.rl_vvv.setVisibility(View.GONE);
				holder.rl_comm_item_video.setVisibility(View.VISIBLE);
				holder.rl_comm_item_video.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
						intent.putExtra("url", list.get(position).contactSound);
						startActivity(intent);
					}
				});
			}
			return v;
		}

	}

	public class ViewHolder {
		private RelativeLayout rl_comm_item_video;
		private TextView tv_content_comm;
		private TextView tv_user_comm;
		private LinearLayout ll_vv_vis;
		private TextView et_comm;
		private TextView tv_time_comm;
		private RatingBar ratingBar1;
		private NewListView lv_pl_list_comm;
		private TextView txt_pl_down;
		private MyVideoView vv_layout_video;
		private ImageView iv_cover_layout_video;
		private ProgressBar pb_layout_video;
		private TextView tv_percent_layout_video;
		private RelativeLayout rl_vvv;
		private ImageView iv_user_comm;
		private TextView tv_content_comm_tiem1;
		private ImageView iv_img_yy_content1;
		private MyGridView comm_gv;
		private TextView tv_sub_comm;
	}

	/**
	 * Builds square thumbSize image cells, cropped to the centre, and reuses convertView when one
	 * is given.
	 */
	public class VisitGvAdapter extends MyBaseAdapter<String> {
		public VisitGvAdapter(Context context, List<String> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv = null;
			if (convertView == null) {
				iv = new ImageView(context);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(thumbSize, thumbSize);
				iv.setLayoutParams(params);
				iv.setScaleType(ScaleType.CENTER_CROP);
			} else {
				iv = (ImageView) convertView;
			}
			bitmapUtils.display(iv, list.get(position));

			return iv;
		}
	}

	public class ViewHolder2 {
		private TextView txt_pl_down2;
		private TextView tv_user_comm2;
		private TextView tv_content_comm_tiem2;
		private TextView tv_sub_comm2;
		private ImageView iv_img_yy_content;
		private ImageView iv_user_comm2;
		private NewListView lv_pl_list_comm2;
		private TextView tv_time_comm2;
		private TextView et_comm2;
		private RatingBar ratingBar2;
	}

	/**
	 * Shows one record's replies; displayMode 0 caps the count at four and any other value shows
	 * all of them.
	 */
	public class ListAdapter extends MyBaseAdapter<VisitBean.VisitItem.ReContent> {
		private int displayMode;
		private List<VisitBean.VisitItem> wList;

		public ListAdapter(Context context, List<VisitBean.VisitItem.ReContent> list, List<VisitBean.VisitItem> wList, int displayMode) {
			super(context, list);
			this.wList = wList;
			this.displayMode = displayMode;
		}

		@Override
		public int getCount() {
			if (displayMode == 0) {
				return 4;
			} else {
				return list.size();
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// The holder is kept in the fragment field holder3, which is overwritten on each call;
			// each row's views are reached through the tag set here.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_visit_des_item, null);
				holder3 = new ViewHolder3();
				holder3.iv_visit_des_header = (ImageView) convertView.findViewById(R.id.iv_visit_des_header);
				holder3.tv_visit_des_name = (TextView) convertView.findViewById(R.id.tv_visit_des_name);
				holder3.tv_visit_des_time = (TextView) convertView.findViewById(R.id.tv_visit_des_time);
				holder3.lt_sound = (LinearLayout) convertView.findViewById(R.id.lt_sound);
				holder3.iv_sound_vi1 = (ImageView) convertView.findViewById(R.id.iv_sound_vi1);
				holder3.tv_soundtime_vi1 = (TextView) convertView.findViewById(R.id.tv_soundtime_vi1);
				holder3.tv_v_list_des_con = (TextView) convertView.findViewById(R.id.tv_v_list_des_con);
				holder3.rl_visit_des_video = (RelativeLayout) convertView.findViewById(R.id.rl_visit_des_video);
				holder3.vv_layout_video = (MyVideoView) convertView.findViewById(R.id.vv_layout_video);
				holder3.iv_cover_layout_video = (ImageView) convertView.findViewById(R.id.iv_cover_layout_video);
				holder3.pb_layout_video = (ProgressBar) convertView.findViewById(R.id.pb_layout_video);
				holder3.tv_percent_layout_video = (TextView) convertView.findViewById(R.id.tv_percent_layout_video);
				convertView.setTag(holder3);
			} else {
				holder3 = (ViewHolder3) convertView.getTag();
			}
			CommenUtil.setRoundBackImgFromUrl(getActivity(), list.get(position).icon, holder3.iv_visit_des_header, list.get(position).stuId);
			holder3.tv_visit_des_name.setText(list.get(position).stuName);
			holder3.tv_visit_des_time.setText(list.get(position).time);
			// Reply type "1" shows the sound block, and a tap plays its voice file through message
			// 1; fromto "1" and "0" bind the same listener.
			if (list.get(position).type.equals("1")) {
				holder3.lt_sound.setVisibility(View.VISIBLE);
				holder3.tv_v_list_des_con.setVisibility(View.GONE);
				holder3.rl_visit_des_video.setVisibility(View.GONE);
				if (list.get(position).fromto.equals("1")) {
					holder3.rl_visit_des_video.setVisibility(View.GONE);
					holder3.iv_sound_vi1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							String audioUrl = list.get(position).voice;
							playAudio(audioUrl, 1);
						}
					});
					holder3.tv_soundtime_vi1.setText(list.get(position).soundTime + "\u2033");
				} else if (list.get(position).fromto.equals("0")) {
					holder3.iv_sound_vi1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							String audioUrl = list.get(position).voice;
							playAudio(audioUrl, 1);
						}
					});
					holder3.tv_soundtime_vi1.setText(list.get(position).soundTime + "\u2033");
				}
			} else if (list.get(position).type.equals("0")) {
				holder3.lt_sound.setVisibility(View.GONE);
				holder3.tv_v_list_des_con.setVisibility(View.GONE);
				holder3.tv_v_list_des_con.setVisibility(View.VISIBLE);
				if (list.get(position).fromto.equals("1")) {
					holder3.tv_v_list_des_con.setText(list.get(position).content);
				} else {
					holder3.tv_v_list_des_con.setText(list.get(position).content);
				}
			} else {
				// Any other reply type shows the video block, and a tap opens VideoPlayActivity
				// with the reply's voice field as the url.
				holder3.lt_sound.setVisibility(View.GONE);
				holder3.rl_visit_des_video.setVisibility(View.VISIBLE);
				if (list.get(position).fromto.equals("1")) {
					holder3.tv_v_list_des_con.setText(list.get(position).content);
				} else {
					holder3.tv_v_list_des_con.setText(list.get(position).content);
				}
				holder3.rl_visit_des_video.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
						intent.putExtra("url", list.get(position).voice);
						startActivity(intent);
					}
				});
			}
			return convertView;
		}

	}

	@SuppressLint("InflateParams")
	public class ViewHolder3 {
		private ImageView iv_visit_des_header;
		private TextView tv_visit_des_name;
		private TextView tv_visit_des_time;
		private LinearLayout lt_sound;
		private ImageView iv_sound_vi1;
		private TextView tv_soundtime_vi1;
		private TextView tv_v_list_des_con;
		private RelativeLayout rl_visit_des_video;
		private MyVideoView vv_layout_video;
		private ImageView iv_cover_layout_video;
		private ProgressBar pb_layout_video;
		private TextView tv_percent_layout_video;
	}

	public class ViewHolder4 {
		@ViewInject(R.id.iv_sound_vi)
		private ImageView iv_sound_vi;
		@ViewInject(R.id.tv_visit_sound)
		private TextView tv_visit_sound;
		@ViewInject(R.id.tv_soundtime_vi)
		private TextView tv_soundtime_vi;
	}

	/**
	 * Returns the text after the last slash: "x/y/clip.amr" gives "clip.amr", and a string with no
	 * slash is returned whole, because lastIndexOf gives -1.
	 */
	public String getFileName(String picUrl) {
		return picUrl.substring(picUrl.lastIndexOf("/") + 1, picUrl.length());
	}

	/**
	 * Clips are cached by file name alone, so two URLs ending in the same name share one local
	 * file.
	 */
	public String audioSavePath(String picUrl) {
		return CommenUtil.headerImgPath() + "/" + getFileName(picUrl);
	}

	/**
	 * Downloads to the cache path, passing true to xUtils' download; on success it records the
	 * path and posts the flag as the message's what value. A failure only shows a toast.
	 */
	public void downLoadAudio(final String url, final int flag) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.download(url, audioSavePath(url), true, new RequestCallBack<File>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				tempAudioFile = audioSavePath(url);
				Message msg = mhandler.obtainMessage(flag);
				mhandler.sendMessage(msg);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getActivity(), "读取录音文件失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Builds the same path as audioSavePath, so a clip already downloaded is played without
	 * another request.
	 */
	public void playAudio(String audioUrl, int flag) {
		File file = new File(CommenUtil.headerImgPath() + "/" + getFileName(audioUrl));
		if (file.exists()) {
			tempAudioFile = CommenUtil.headerImgPath() + "/" + getFileName(audioUrl);
			Message msg = mhandler.obtainMessage(flag);
			mhandler.sendMessage(msg);
		} else {
			downLoadAudio(audioUrl, flag);
		}
	}

	/**
	 * Releases any previous cplayer, then prepares the file synchronously and starts it; errors
	 * are caught, and the completion listener clears isCPlaying.
	 */
	public void playCAudio(String audioPathStr) {
		try {
			if (cplayer != null) {
				cplayer.release();
			}
			cplayer = new MediaPlayer();
			cplayer.setDataSource(audioPathStr);
			cplayer.prepare();
			cplayer.start();
			isCPlaying = true;
			cplayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					isCPlaying = false;
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Same sequence as playCAudio for gplayer and isGPlaying.
	 */
	public void playGAudio(String audioPathStr) {
		try {
			if (gplayer != null) {
				gplayer.release();
			}
			gplayer = new MediaPlayer();
			gplayer.setDataSource(audioPathStr);
			gplayer.prepare();
			gplayer.start();
			isGPlaying = true;
			gplayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					isGPlaying = false;
				}
			});
		} catch (Exception e) {
		}
	}

}

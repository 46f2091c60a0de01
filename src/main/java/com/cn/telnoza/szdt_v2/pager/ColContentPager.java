/*
 * Shows one tab of the user's collection list, chosen by itemId: 0 for collected courses, 1 for
 * collected questions and 2 for collected school news items. initView inflates the layout and
 * injects the views. initData then reads the user from shared preferences, fetches page 1 with
 * getData, and sets up a swipe-to-delete menu and load-more paging. Each getData reply goes to
 * processData, which parses it into the tab's bean, appends its rows to that tab's list and builds
 * or refreshes the tab's adapter; getCache can send a stored reply through the same path. delCol
 * posts a removal for one row and drops that row locally once the server answers with errorCode
 * "1".
 */
package com.cn.telnoza.szdt_v2.pager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.swu.pulltorefreshswipemenulistviewsample.PullToRefreshSwipeMenuListView;
import cn.swu.swipemenulistview.SwipeMenu;
import cn.swu.swipemenulistview.SwipeMenuCreator;
import cn.swu.swipemenulistview.SwipeMenuItem;

import com.cn.telnoza.szdt_v2.base.BasePager;
import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.ClassesCollectionBean;
import com.cn.telnoza.szdt_v2.bean.EduInfoBean;
import com.cn.telnoza.szdt_v2.bean.ErrorCodeBean;
import com.cn.telnoza.szdt_v2.bean.MyQsBean;
import com.cn.telnoza.szdt_v2.util.CommenUtil;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v2.view.MyGridView;
import com.cn.telnoza.szdt_v3.R;
import com.cn.telnoza.szdt_yzjy.CourseDetailActivity;
import com.cn.telnoza.szdt_yzjy.HomeItemDetailActivity;
import com.cn.telnoza.szdt_yzjy.ImagePagerActivity;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 我的收藏
 */
public class ColContentPager extends BasePager {

	/**
	 * These view holders are reused across getView calls; each adapter reassigns its own field for
	 * the row it is binding, so these fields only describe the most recently bound row.
	 */
	private ViewHolder holder;
	private STViewHolder stViewHolder;
	private TopicAdapter topicAdapter;

	/**
	 * Set by ViewUtils.inject in initView and null before then, like the other injected fields.
	 */
	@ViewInject(R.id.slv_col)
	private PullToRefreshSwipeMenuListView slv_col;

	private BitmapUtils bitmapUtils;
	private NewsAdapter newsAdapter;
	private EduInfoBean eduInfoBean;
	private List<EduInfoBean.EduInfo> eduInfos = new ArrayList<EduInfoBean.EduInfo>();

	private String userId, userType;

	/**
	 * Rows of tab 1; the list grows by one page per successful getData and shrinks in delCol.
	 */
	private List<MyQsBean.MyQsItem> colTopicItems = new ArrayList<MyQsBean.MyQsItem>();
	private MyQsBean myQsBean;
	private viewHoldert vHoldert;
	private MyAdapter myAdapter;
	private EduInfoBean homeBean;

	/**
	 * Rows of tab 2, appended page by page and shrunk by delCol.
	 */
	private List<EduInfoBean.EduInfo> infolist = new ArrayList<EduInfoBean.EduInfo>();
	@ViewInject(R.id.col_nodata)
	private FrameLayout col_nodata;
	/**
	 * One-based page number sent with each request; initData and onRefresh reset it to 1 and
	 * onLoadMore increments it.
	 */
	private int currNo = 1;
	/**
	 * Tab selector: 0, 1 or 2 picks the URL, request parameters, cache key, bean type and adapter
	 * throughout; the one-argument constructor leaves it at 0.
	 */
	private int itemId;
	/**
	 * Rows of tab 0; the click handler and delCol both index into this list.
	 */
	private List<ClassesCollectionBean.ClassList> classLists = new ArrayList<ClassesCollectionBean.ClassList>();

	private ClassesCollectionBean classesCollectionBean;
	/**
	 * Last cached reply read by getCache; a null or empty value means nothing is shown from the
	 * cache.
	 */
	private String cacheData;
	/**
	 * Progress overlay; it is hidden when a reply arrives, when there is no network, or when the
	 * first page is empty.
	 */
	@ViewInject(R.id.fl_ucol_process)
	private FrameLayout fl_ucol_process;

	public ColContentPager(Context context, int i) {
		super(context);
		this.itemId = i;
	}

	public ColContentPager(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		// Inflates the layout and binds the @ViewInject fields; slv_col, col_nodata and
		// fl_ucol_process stay null until this has run, so initData and getCache depend on it
		// running first.
		View view = View.inflate(context, R.layout.col_content_pager, null);
		ViewUtils.inject(this, view);
		return view;
	}

	/**
	 * Replays the last stored reply for the current tab through processData, so the list can fill
	 * before any network reply. Tab 0's key is written by processData, and tabs 1 and 2 are
	 * written by getData on success. Because processData appends, cached rows stay in front of any
	 * rows fetched afterwards.
	 */
	public void getCache() {
		if (itemId == 0) {
			cacheData = SharedPreferencesUtil.getStringData(context,
					"mycolnews", null);
		} else if (itemId == 1) {
			cacheData = SharedPreferencesUtil.getStringData(context,
					"mycoltopic", null);
		} else if (itemId == 2) {
			cacheData = SharedPreferencesUtil.getStringData(context,
					"myschooltrend", null);
		}
		// TextUtils.isEmpty covers both a missing key (the null default) and an empty stored
		// string; an itemId outside 0 to 2 leaves cacheData as it was.
		if (!TextUtils.isEmpty(cacheData)) {

			processData(cacheData);
		}
	}

	@Override
	public void initData() {
		// Both values are read once here and sent with every list and delete request; they stay
		// null if they were never stored.
		userId = SharedPreferencesUtil.getStringData(context, "userId", null);
		userType = SharedPreferencesUtil
				.getStringData(context, "userType", null);
		bitmapUtils = new BitmapUtils(context);

		// A hasNetWork result of 0 is treated as offline: the toast shows, the progress overlay is
		// hidden and no request is sent, though the swipe menu and listeners below are still
		// installed.
		if (NetWorkUtil.hasNetWork(context) == 0) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			fl_ucol_process.setVisibility(View.GONE);
		} else {
			currNo = 1;

			getData();

		}
		// Each row gets the same one-item swipe menu, so the menu index is 0 and the click
		// listener below ignores it.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(context);
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// set item width
				deleteItem.setWidth(180);
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		slv_col.setMenuCreator(creator);

		// listener item click event
		slv_col
				.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {

						// delCol uses the position directly as the list index, while the row click
						// handlers in processData subtract one.
						delCol(position);

					}
				});

		// Only loading more is enabled; onRefresh below runs only if pull refresh is enabled.
		slv_col.setPullRefreshEnable(false);
		slv_col.setPullLoadEnable(true);
		slv_col
				.setXListViewListener(new PullToRefreshSwipeMenuListView.IXListViewListener() {
					@Override
					public void onRefresh() {

						// After a 2000 ms delay, each branch clears one list, resets currNo to 1
						// and refetches. stopRefresh runs as soon as getData returns, which is
						// before the asynchronous reply arrives.
						slv_col.postDelayed(new Runnable() {
							@Override
							public void run() {
								// Exceptions from clearing, fetching or stopping the header are
								// printed here rather than propagated out of the delayed runnable.
								try {
									if (itemId == 0) {
										eduInfos.clear();
										currNo = 1;
										getData();
										slv_col.stopRefresh();
									} else if (itemId == 1) {
										colTopicItems.clear();
										currNo = 1;
										getData();

										slv_col.stopRefresh();
									} else {
										infolist.clear();
										currNo = 1;
										getData();
										slv_col.stopRefresh();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 2000);

					}

					@Override
					public void onLoadMore() {

						try {
							// Waits 2000 ms, advances currNo and fetches that page, which
							// processData appends; stopLoadMore runs right after the request is
							// sent, not when it completes. Every branch does the same work.
							// Example: after page 1 the first load-more asks for page 2 and the
							// next for page 3.
							slv_col.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (itemId == 0) {
										currNo++;

										getData();

										slv_col.stopLoadMore();

									} else if (itemId == 1) {
										currNo++;
										getData();

										slv_col.stopLoadMore();
									} else {
										currNo++;
										getData();
										slv_col.stopLoadMore();
									}
								}
							}, 2000);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

	}

	/**
	 * Removes one collected row. It picks the endpoint, type and row id for the tab, posts them
	 * with the user and a fresh random UUID, and updates the list only on a reply with errorCode
	 * "1". Tabs 1 and 2 share an endpoint and are told apart by type "0" or "1"; tab 0 sends an
	 * empty type.
	 */
	public void delCol(final int position) {
		String url = null;
		String tableId = null;
		String type = null;
		if (itemId == 0) {
			url = "https://b.service.example/interface/aOnline/delCollOnline.do";
			type = "";
			// position must be a valid index into the tab's list at call time; an out-of-range
			// value throws IndexOutOfBoundsException before any request is sent.
			tableId = classLists.get(position).id;
		} else if (itemId == 1) {
			url = "https://b.service.example/interface/aCollection/deleteCollectAV2.do";
			type = "0";
			tableId = colTopicItems.get(position).myQsId;
		} else if (itemId == 2) {
			url = "https://b.service.example/interface/aCollection/deleteCollectAV2.do";
			type = "1";
			tableId = infolist.get(position).etItemId;
		}

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("tableId", tableId);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("userType", userType);
		params.addBodyParameter("type", type);
		// Each call makes a new UUID, so two deletes of the same row carry different uuid values.
		params.addBodyParameter("uuid", UUID.randomUUID().toString());

		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e(responseInfo.result + "---------------");
						ErrorCodeBean errorCodeBean = GsonUtil.jsonToBean(
								responseInfo.result, ErrorCodeBean.class);
						// Any other errorCode, and every network failure, leaves the local list
						// unchanged and shows no message.
						if (errorCodeBean.errorCode.equals("1")) {
							Toast.makeText(context, "取消收藏成功",
									Toast.LENGTH_SHORT).show();
							// position is taken from the time of the swipe, so it must still point
							// at the same row when the reply comes back.
							if (itemId == 0) {
								classLists.remove(position);
								classesAdapter.notifyDataSetChanged();

							} else if (itemId == 1) {

								colTopicItems.remove(position);
								topicAdapter.notifyDataSetChanged();

							} else {
								infolist.remove(position);
								// Tab 2 rebuilds MyAdapter on the shortened infolist and
								// reattaches it instead of notifying; the new adapter is also the
								// one processData refreshes afterwards.
								myAdapter = new MyAdapter(context, infolist);
								slv_col.setAdapter(myAdapter);
							}
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});

	}

	/**
	 * Sends one page request for the current tab and passes the body to processData on success; a
	 * failure is only logged, and the overlay and list stay as they were. The call returns at once
	 * and the reply arrives later in the callback.
	 */
	public void getData() {

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();

		// Tab 0 names its page parameter currNo while tabs 1 and 2 use pageNo; tab 2 also adds
		// type "1".
		if (itemId == 0) {
			params.addBodyParameter("userId", userId);
			params.addBodyParameter("userType", userType);

			params.addBodyParameter("currNo", String.valueOf(currNo));
			LogUtils.e("userid:" + userId + "usertype:" + userType + "no:"
					+ currNo);

			httpUtils
					.send(HttpRequest.HttpMethod.POST,
							"https://b.service.example/interface/acoupons/myCollOnline.do",
							params, new RequestCallBack<String>() {

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									LogUtils.e("课程列表-----------------------"
											+ responseInfo.result);
									fl_ucol_process.setVisibility(View.GONE);
									// Tab 0's reply is cached by processData itself rather than
									// here.
									processData(responseInfo.result);

								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									LogUtils.i(msg);
								}
							});

		} else if (itemId == 1) {
			params.addBodyParameter("userId", userId);
			params.addBodyParameter("userType", userType);

			params.addBodyParameter("pageNo", String.valueOf(currNo));

			httpUtils
					.send(HttpRequest.HttpMethod.POST,
							"https://b.service.example/interface/aCollection/questionListAV2.do",
							params, new RequestCallBack<String>() {

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									LogUtils.e("题目列表-----------------------"
											+ responseInfo.result);

									// Every successful page overwrites the cache, so the key holds
									// the latest page fetched, not page 1. Example: after loading
									// page 3, the cache holds only page 3's rows.
									SharedPreferencesUtil.saveStringData(
											context, "mycoltopic",
											responseInfo.result);
									fl_ucol_process.setVisibility(View.GONE);
									processData(responseInfo.result);

								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									LogUtils.i(msg);
								}
							});

		} else if (itemId == 2) {
			params.addBodyParameter("userId", userId);
			params.addBodyParameter("userType", userType);
			params.addBodyParameter("type", "1");
			params.addBodyParameter("pageNo", String.valueOf(currNo));

			httpUtils
					.send(HttpRequest.HttpMethod.POST,
							"https://b.service.example/interface/aCollection/infoListAV2.do",
							params, new RequestCallBack<String>() {

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									LogUtils.e("学校动态-----------------------"
											+ responseInfo.result);

									SharedPreferencesUtil.saveStringData(
											context, "myschooltrend",
											responseInfo.result);
									fl_ucol_process.setVisibility(View.GONE);
									processData(responseInfo.result);

								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									LogUtils.i(msg);
								}
							});

		}
	}

	/**
	 * Parses a reply for the current tab and appends its rows; the first non-empty reply creates
	 * and attaches the adapter, and later ones notify it. An empty or missing row list on page 1
	 * shows col_nodata, while on later pages it adds nothing. The row click listener is replaced
	 * on every call.
	 */
	public void processData(String string) {

		if (itemId == 0) {
			classesCollectionBean = GsonUtil.jsonToBean(string,
					ClassesCollectionBean.class);
			if (classesCollectionBean.data != null
					&& classesCollectionBean.data.size() > 0) {
				// For tab 0 the adapter is built before the first page is added to classLists,
				// while tabs 1 and 2 add the rows first.
				if (classesAdapter == null) {
					classesAdapter = new ClassesAdapter(context, classLists);
					classLists.addAll(classesCollectionBean.data);
					slv_col.setAdapter(classesAdapter);
				} else {
					classLists.addAll(classesCollectionBean.data);
					classesAdapter.notifyDataSetChanged();
				}

			} else {
				// currNo == 1 is what separates "no collections at all" from "no more pages".
				if (currNo == 1) {
					fl_ucol_process.setVisibility(View.GONE);
					col_nodata.setVisibility(View.VISIBLE);
				}
			}

			slv_col.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					Intent intent = new Intent(context,
							CourseDetailActivity.class);
					// The click position is one ahead of the list index, so position 1 opens
					// classLists.get(0); the id string is parsed to an int, and a non-numeric id
					// throws NumberFormatException.
					intent.putExtra("id",
							Integer.parseInt(classLists.get(position - 1).id));
					// FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
					// Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);

				}
			});

		}

		else if (itemId == 1) {
			// This tab's reply is cached in getData. myQsBean is kept because TopicAdapter reads
			// its audioPath and imagePath prefixes when binding rows.
			myQsBean = GsonUtil.jsonToBean(string, MyQsBean.class);
			if (myQsBean.data != null && myQsBean.data.size() > 0) {
				colTopicItems.addAll(myQsBean.data);
				if (topicAdapter == null) {
					topicAdapter = new TopicAdapter(context, colTopicItems);
					slv_col.setAdapter(topicAdapter);
				} else {
					topicAdapter.notifyDataSetChanged();
				}
			} else {
				if (currNo == 1) {
					fl_ucol_process.setVisibility(View.GONE);
					col_nodata.setVisibility(View.VISIBLE);
				}
			}

			// Tab 1 rows do nothing on click; this empty listener replaces any earlier one.
			slv_col.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				}
			});

		}

		else if (itemId == 2) {
			homeBean = GsonUtil.jsonToBean(string, EduInfoBean.class);

			// Tab 2 rows come from consultData rather than data.
			if (homeBean.consultData != null && homeBean.consultData.size() > 0) {
				infolist.addAll(homeBean.consultData);
				if (myAdapter == null) {
					myAdapter = new MyAdapter(context, infolist);
					slv_col.setAdapter(myAdapter);
				} else {
					myAdapter.notifyDataSetChanged();
				}
			} else {
				if (currNo == 1) {
					fl_ucol_process.setVisibility(View.GONE);
					col_nodata.setVisibility(View.VISIBLE);
				}
			}

			slv_col.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					Intent intent = new Intent(context,
							HomeItemDetailActivity.class);
					// The same one-row shift as tab 0 applies, so position 1 maps to
					// infolist.get(0). The detail screen receives the id, title, date, comment
					// count, up and down counts and isGood under these keys.
					intent.putExtra("etItemId",
							infolist.get(position - 1).etItemId);
					intent.putExtra("itemTitle",
							infolist.get(position - 1).etItemTitle);
					intent.putExtra("itemDate",
							infolist.get(position - 1).etItemDate);
					intent.putExtra("itemCommentCount",
							infolist.get(position - 1).etItemComm);
					intent.putExtra("itemd", infolist.get(position - 1).etItemUp);
					intent.putExtra("itemc", infolist.get(position - 1).etItemDown);
					intent.putExtra("isGood", infolist.get(position - 1).isGood);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					context.startActivity(intent);
				}
			});

		}

		// Tab 0's cache is written even when the reply had no rows, so an empty reply replaces
		// earlier cached data.
		if (itemId == 0) {
			SharedPreferencesUtil.saveStringData(context, "mycolnews", string);
		}
	}

	/**
	 * Binds a news row: title, counts, date and short description, plus an image grid built from
	 * the comma-separated etItemImg.
	 */
	public class NewsAdapter extends MyBaseAdapter<EduInfoBean.EduInfo> {

		public NewsAdapter(Context context, List<EduInfoBean.EduInfo> list) {
			super(context, list);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				// The holder is kept in the outer field and as the view's tag, so a recycled view
				// gets its holder back from getTag.
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.edu_info_item4,
						null);
				holder.mgv_col = (MyGridView) convertView
						.findViewById(R.id.mgv_col);
				holder.tv_edu_title4 = (TextView) convertView
						.findViewById(R.id.tv_edu_title4);
				holder.tv_edu_contentdes4 = (TextView) convertView
						.findViewById(R.id.tv_edu_contentdes4);
				holder.tv_edu_time4 = (TextView) convertView
						.findViewById(R.id.tv_edu_time4);
				holder.tv_edu_up4 = (TextView) convertView
						.findViewById(R.id.tv_edu_up4);
				holder.tv_edu_down4 = (TextView) convertView
						.findViewById(R.id.tv_edu_down4);
				holder.tv_edu_pl4 = (TextView) convertView
						.findViewById(R.id.tv_edu_pl4);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			holder.tv_edu_title4.setText(list.get(position).etItemTitle);
			holder.tv_edu_up4
					.setText(String.valueOf(list.get(position).etItemUp));
			holder.tv_edu_down4.setText(String.valueOf(list.get(position).etItemDown));
			holder.tv_edu_pl4.setText(String.valueOf(list.get(position).etItemComm));
			holder.tv_edu_time4.setText(list.get(position).etItemDate);
			holder.tv_edu_contentdes4
					.setText(list.get(position).etItemShortDes);

			if (!TextUtils.isEmpty(list.get(position).etItemImg)) {
				// String.split drops trailing empty parts, so "a.jpg,b.jpg" gives two images and
				// "a.jpg," gives one, while "," gives none and the grid is hidden.
				String[] allimgs = list.get(position).etItemImg.split(",");
				List<String> imgs = new ArrayList<String>();
				for (String s : allimgs) {
					imgs.add(s);
				}

				if (imgs.size() > 0) {
					myGridViewAdapter = new MyGridViewAdapter(context, imgs);
					holder.mgv_col.setAdapter(myGridViewAdapter);

					holder.mgv_col
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int index, long id) {
									// The value is split again at click time so the pager gets
									// every image of this row, opening at the tapped index.
									String[] imgs = list.get(position).etItemImg
											.split(",");
									Intent intent = new Intent(context,
											ImagePagerActivity.class);
									intent.putExtra("images", imgs);
									intent.putExtra("image_index", index);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(intent);

								}
							});
				} else {
					holder.mgv_col.setVisibility(View.GONE);
				}
			} else {
				// Clearing the adapter keeps a recycled grid from showing the previous row's
				// images.
				holder.mgv_col.setAdapter(null);
				holder.mgv_col.setVisibility(View.GONE);
			}

			return convertView;
		}

	}

	// 学校动态
	public class MyAdapter extends MyBaseAdapter<EduInfoBean.EduInfo> {

		public MyAdapter(Context context, List<EduInfoBean.EduInfo> list) {
			super(context, list);
		}

		/**
		 * Binds a school news row and lays out its images by count. More than one image fills the
		 * grid and hides the description and single image; exactly one shows it in iv_hii with the
		 * description visible; none hides both image views. Example: "a.jpg,b.jpg" gives a grid of
		 * two, and "a.jpg" gives the single image.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				stViewHolder = new STViewHolder();
				convertView = View.inflate(context, R.layout.home_item, null);
				stViewHolder.iv_hii = (ImageView) convertView
						.findViewById(R.id.iv_hii);
				stViewHolder.tv_hii_title = (TextView) convertView
						.findViewById(R.id.tv_hii_title);
				stViewHolder.tv_hii_content = (TextView) convertView
						.findViewById(R.id.tv_hii_content);

				stViewHolder.tv_hii_date = (TextView) convertView
						.findViewById(R.id.tv_hii_date);
				stViewHolder.mgv_hii = (MyGridView) convertView
						.findViewById(R.id.mgv_hii);

				convertView.setTag(stViewHolder);
			} else {
				stViewHolder = (STViewHolder) convertView.getTag();

			}

			stViewHolder.tv_hii_title.setText(list.get(position).etItemTitle);
			stViewHolder.tv_hii_content
					.setText(list.get(position).etItemShortDes);
			stViewHolder.tv_hii_date.setText(list.get(position).etItemDate);

			if (!TextUtils.isEmpty(list.get(position).etItemImg)) {
				String[] allimgs = list.get(position).etItemImg.split(",");
				List<String> imgs = new ArrayList<String>();
				for (String s : allimgs) {
					imgs.add(s);
				}

				if (imgs.size() > 1) {
					stViewHolder.tv_hii_content.setVisibility(View.GONE);
					stViewHolder.iv_hii.setVisibility(View.GONE);
					// The old grid adapter is cleared before the new one is set, so a recycled row
					// shows only its own images.
					stViewHolder.mgv_hii.setAdapter(null);
					myGridViewAdapter = new MyGridViewAdapter(context, imgs);
					stViewHolder.mgv_hii.setAdapter(myGridViewAdapter);

					stViewHolder.mgv_hii
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int index, long id) {
									String[] imgs = list.get(position).etItemImg
											.split(",");
									Intent intent = new Intent(context,
											ImagePagerActivity.class);
									// The extras go straight on the intent; the cast requires the
									// context to be an Activity, or a ClassCastException is thrown
									// on click.
									intent.putExtra("images", imgs);
									intent.putExtra("image_index", index);
									((Activity) context).startActivity(intent);

								}
							});
				} else {
					stViewHolder.tv_hii_content.setVisibility(View.VISIBLE);
					stViewHolder.mgv_hii.setAdapter(null);
					stViewHolder.iv_hii.setVisibility(View.VISIBLE);

					bitmapUtils.display(stViewHolder.iv_hii, imgs.get(0));
					LogUtils.i(imgs.get(0) + list.get(position).etItemTitle);
				}
			} else {
				stViewHolder.mgv_hii.setAdapter(null);
				stViewHolder.iv_hii.setVisibility(View.GONE);
			}

			return convertView;
		}

	}


	/**
	 * One player is shared by every sound row; each play releases the previous player before
	 * creating a new one.
	 */
	private MediaPlayer mpMediaPlayer;
	/**
	 * Rebuilt for each text-and-image question row, so this field only holds the most recent row's
	 * image URLs.
	 */
	private List<String> gList;
	private MyGridViewAdapter myGridViewAdapter;

	// 话题
	public class TopicAdapter extends MyBaseAdapter<MyQsBean.MyQsItem> {

		public TopicAdapter(Context context, List<MyQsBean.MyQsItem> list) {
			super(context, list);
		}

		/**
		 * Binds a collected question row. Rows with a sound name show the voice bar with its
		 * duration and hide the text and image grid. Other rows show the text and, when myQsThu is
		 * set, a grid of images prefixed with myQsBean.imagePath. The solved label, reply count
		 * and date are set on every row.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				vHoldert = new viewHoldert();
				convertView = View
						.inflate(context, R.layout.col_litem_topic, null);

				vHoldert.ll_topic_yuying = (LinearLayout) convertView
						.findViewById(R.id.ll_topic_yuying);
				vHoldert.ll_yuyin = (LinearLayout) convertView
						.findViewById(R.id.ll_yuyin);
				vHoldert.tv_colt_name = (TextView) convertView
						.findViewById(R.id.tv_colt_name);
				vHoldert.tv_soundtime = (TextView) convertView
						.findViewById(R.id.tv_soundtime);
				vHoldert.iv_sound = (ImageView) convertView
						.findViewById(R.id.iv_sound);
				vHoldert.mycoltuwen_mygridview = (MyGridView) convertView
						.findViewById(R.id.mycoltuwen_mygridview);
				vHoldert.tv_colt_is_sol = (TextView) convertView
						.findViewById(R.id.tv_colt_is_sol);
				vHoldert.tv_colt_comment_count = (TextView) convertView
						.findViewById(R.id.tv_colt_comment_count);
				vHoldert.tv_colt_date = (TextView) convertView
						.findViewById(R.id.tv_colt_date);

				vHoldert.tv_colt_des = (TextView) convertView
						.findViewById(R.id.tv_colt_des);

				convertView.setTag(vHoldert);
			} else {
				vHoldert = (viewHoldert) convertView.getTag();

			}

			// A non-empty icon is loaded by BitmapUtils into the LinearLayout; otherwise a fixed
			// drawable is set as its background.
			if (!TextUtils.isEmpty(list.get(position).icon)) {
				bitmapUtils.display(vHoldert.ll_topic_yuying,
						list.get(position).icon);

			} else {
				vHoldert.ll_topic_yuying.setBackgroundResource(R.drawable.uc_info);
			}

			vHoldert.tv_colt_name.setText(list.get(position).name);
			vHoldert.tv_colt_des.setText(list.get(position).myQsCon);
			if (!TextUtils.isEmpty(list.get(position).myQsSound)) {
				vHoldert.mycoltuwen_mygridview.setVisibility(View.GONE);
				vHoldert.tv_colt_des.setVisibility(View.GONE);
				vHoldert.ll_yuyin.setVisibility(View.VISIBLE);

				vHoldert.tv_soundtime.setText(list.get(position).myQsSoundTime
						+ "″");
				// The full URL is myQsBean.audioPath plus the sound name. The local copy is named
				// by its last path segment, the same name audioSavePath builds, so the exists
				// check looks where downLoadAudio saves.
				final String audioString = myQsBean.audioPath
						+ list.get(position).myQsSound;
				File soundFile = new File(CommenUtil.headerImgPath() + "/"
						+ getFileName(audioString));
				// With no local copy, the download starts and the play listener is attached only
				// when it finishes; with a copy, the listener is attached right away.
				if (!soundFile.exists()) {
					downLoadAudio(audioString);

				} else {

					vHoldert.iv_sound
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Releasing the earlier player before making a new one frees
									// its resources even if it is still playing.
									if (mpMediaPlayer != null) {
										mpMediaPlayer.release();
									}
									mpMediaPlayer = new MediaPlayer();
									try {
										mpMediaPlayer
												.setDataSource(CommenUtil
														.headerImgPath()
														+ "/"
														+ getFileName(audioString));
										// prepare is synchronous and reads the local file, so an
										// IO error lands in the catch blocks below and nothing
										// plays.
										mpMediaPlayer.prepare();

										mpMediaPlayer.start();
										mpMediaPlayer
												.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
													public void onCompletion(
															MediaPlayer mp) {
														mpMediaPlayer.release();
													}
												});

									} catch (IllegalArgumentException e) {
										e.printStackTrace();
									} catch (SecurityException e) {
										e.printStackTrace();
									} catch (IllegalStateException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}

								}
							});

				}

			} else {
				vHoldert.ll_yuyin.setVisibility(View.GONE);
				vHoldert.mycoltuwen_mygridview.setVisibility(View.VISIBLE);
				vHoldert.tv_colt_des.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(list.get(position).myQsThu)) {
					vHoldert.mycoltuwen_mygridview.setVisibility(View.GONE);
				} else {
					String[] ga = list.get(position).myQsThu.split(",");
					gList = new ArrayList<String>();
					for (String s : ga) {
						gList.add(myQsBean.imagePath + s);
					}

					myGridViewAdapter = new MyGridViewAdapter(context, gList);
					vHoldert.mycoltuwen_mygridview.setAdapter(myGridViewAdapter);
					// imageUrls copies the full URLs into a final array, so the click listener
					// keeps this row's images after gList is reassigned for another row.
					final String[] imageUrls = new String[ga.length];
					for (int i = 0; i < ga.length; i++) {
						imageUrls[i] = gList.get(i);
					}
					vHoldert.mycoltuwen_mygridview
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int index, long id) {
									Intent intent = new Intent(context,
											ImagePagerActivity.class);
									Bundle bundle = new Bundle();
									bundle.putInt("image_index", index);
									bundle.putStringArray("images", imageUrls);
									intent.putExtras(bundle);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(intent);
								}
							});

				}

			}

			// Only "0" reads as unsolved; any other value shows solved.
			if (list.get(position).myQsIsSol.equals("0")) {
				vHoldert.tv_colt_is_sol.setText("未解决");
			} else {
				vHoldert.tv_colt_is_sol.setText("已解决");

			}

			vHoldert.tv_colt_comment_count
					.setText(list.get(position).myQsReplyCount);
			vHoldert.tv_colt_date.setText(list.get(position).myQsDate);

			return convertView;
		}
	}

	/**
	 * Holder for MyAdapter rows; getView fills only the title, content, date, single image and
	 * grid fields.
	 */
	public class STViewHolder {
		public TextView tv_hii_title, tv_hii_content, tv_hii_date, tv_hii_commentcount;
		public ImageView iv_hii, iv_hii_comment, iv_hii_d, iv_hii_c;
		public MyGridView mgv_hii;
		public TextView tv_hii_d_num, tv_hii_c_num;
	}

	/**
	 * Holder for TopicAdapter rows, stored as each row view's tag.
	 */
	public class viewHoldert {
		public LinearLayout ll_topic_yuying;
		public LinearLayout ll_yuyin;
		private TextView tv_colt_name, tv_soundtime;
		private ImageView iv_sound;
		public MyGridView mycoltuwen_mygridview;
		private TextView tv_colt_is_sol, tv_colt_comment_count, tv_colt_date;
		public TextView tv_colt_des;
	}

	/**
	 * Holder for NewsAdapter rows.
	 */
	public class ViewHolder {
		private MyGridView mgv_col;
		private TextView tv_edu_title4, tv_edu_contentdes4, tv_edu_time4,
				tv_edu_up4, tv_edu_down4, tv_edu_pl4;

	}

	/**
	 * Shows one image per URL string in fixed 160 by 160 pixel, center-cropped ImageViews, reusing
	 * a recycled view when one is given.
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
				imageView.setLayoutParams(new AbsListView.LayoutParams(160, 160));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				imageView = (ImageView) convertView;
			}

			bitmapUtils.display(imageView, list.get(position));

			return imageView;
		}
	}

	/**
	 * Holder for ClassesAdapter rows.
	 */
	public class Holder {
		private ImageView iv_item_class_col;
		private TextView tv_title_item_class_col, tv_des_item_class_col,
				tv_price_item_class_col;

	}

	private Holder hd;
	private ClassesAdapter classesAdapter;

	public class ClassesAdapter extends MyBaseAdapter<ClassesCollectionBean.ClassList> {

		public ClassesAdapter(Context context, List<ClassesCollectionBean.ClassList> list) {
			super(context, list);
		}

		/**
		 * Binds a collected course: the cover image by URL, the title and the price text.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				hd = new Holder();

				convertView = View.inflate(context,
						R.layout.item_class_collection, null);
				hd.iv_item_class_col = (ImageView) convertView
						.findViewById(R.id.iv_item_class_col);
				hd.tv_title_item_class_col = (TextView) convertView
						.findViewById(R.id.tv_title_item_class_col);
				hd.tv_des_item_class_col = (TextView) convertView
						.findViewById(R.id.tv_des_item_class_col);
				hd.tv_price_item_class_col = (TextView) convertView
						.findViewById(R.id.tv_price_item_class_col);
				convertView.setTag(hd);
			} else {
				hd = (Holder) convertView.getTag();
			}

			bitmapUtils.display(hd.iv_item_class_col, list.get(position).cover);
			hd.tv_title_item_class_col.setText(list.get(position).title);
			hd.tv_price_item_class_col.setText(list.get(position).price);

			return convertView;
		}

	}

	// 声音相关########################################################################

	public String getFileName(String pathandname) {

		// Returns everything after the last "/", or the whole string if there is none, since
		// lastIndexOf gives -1 and the start becomes 0. Example: "x/y/a.mp3" gives "a.mp3".
		return pathandname.substring(pathandname.lastIndexOf("/") + 1,
				pathandname.length());

	}

	public String audioSavePath(String audioPath) {

		// Local path for a sound: the directory from CommenUtil.headerImgPath plus the file name,
		// shared by the exists check in TopicAdapter and by downLoadAudio.
		return CommenUtil.headerImgPath() + "/"
				+ getFileName(audioPath);

	}

	/**
	 * Downloads a sound to audioSavePath and, on success, makes the captured sound icon play the
	 * saved file.
	 */
	public void downLoadAudio(final String audioPath) {

		// the row bound now, whose sound this download is for
		final ImageView iv_sound = vHoldert.iv_sound;
		HttpUtils uuHttpUtils = new HttpUtils();

		uuHttpUtils.download(audioPath, audioSavePath(audioPath),
				new RequestCallBack<File>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {

						// Recomputes the same local path used as the download target, so the
						// player reads the file just written.
						final String audioSaveString = audioSavePath(audioPath);
						iv_sound.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								if (mpMediaPlayer != null) {
									mpMediaPlayer.release();
								}
								mpMediaPlayer = new MediaPlayer();
								try {
									mpMediaPlayer.setDataSource(audioSaveString);
									mpMediaPlayer.prepare();

									mpMediaPlayer.start();
									mpMediaPlayer
											.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
												public void onCompletion(MediaPlayer mp) {
													// Releasing on completion frees the player once the
													// sound has finished.
													mpMediaPlayer.release();
												}
											});

								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (SecurityException e) {
									e.printStackTrace();
								} catch (IllegalStateException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}

							}
						});

					}

					// A failed download attaches no listener, so this call leaves the icon without
					// a play action.
					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

}

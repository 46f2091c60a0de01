/*
 * Shows a paged list of school news items for one column type, with an optional rotating image
 * banner as the list's header row. Pages are fetched by POST using currNo, the column type and the
 * stored user identity, and each reply goes through processData. processData also caches the first
 * page in SharedPreferences so that pulls made offline can replay it. Pull-down restarts at page
 * 1, pull-up advances currNo, and a failed request steps it back. listDatas and imageDatas are
 * shared by the list adapter, the banner and the click handlers, and taps open a detail or image
 * pager activity.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.HomeItemBean;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v2.view.MyGridView;
import com.cn.telnoza.szdt_v2.view.RollViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

public class HomeItemActivity extends Activity {
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	@ViewInject(R.id.top_news_title)
	private TextView top_news_title;
	@ViewInject(R.id.dots_ll)
	private LinearLayout dots_ll;
	@ViewInject(R.id.mlv_ahi)
	private PullToRefreshListView mlv_ahi;
	@ViewInject(R.id.top_news_viewpager)
	private LinearLayout top_news_viewpager;
	@ViewInject(R.id.home_item_nodata)
	private FrameLayout home_item_nodata;

	@ViewInject(R.id.inc_ahi)
	private View inc_ahi;

	@ViewInject(R.id.rl_rollview)
	private RelativeLayout rl_rollview;
	@ViewInject(R.id.fl_ahi)
	private FrameLayout fl_ahi;
	/**
	 * Most recently parsed reply, whether from the network or the cache.
	 */
	private HomeItemBean homeItemBean;
	private BitmapUtils bitmapUtils;
	private MyAdapter myAdapter;
	/**
	 * Shared by every getView call and reassigned on each one, so it is only valid within a single
	 * call.
	 */
	private ViewHolder vHolder;
	private List<String> titleList = new ArrayList<>();
	private List<String> imgUrlList = new ArrayList<>();
	private List<View> dotList = new ArrayList<>();
	/**
	 * Banner entries gathered across pages. Only a successful first-page reply clears them.
	 */
	private List<HomeItemBean.ImageData> imageDatas = new ArrayList<>();
	/**
	 * Backing list of MyAdapter and the source for row clicks. It grows with each page and is
	 * cleared for page 1 or before an offline pull-up.
	 */
	private List<HomeItemBean.ListData> listDatas = new ArrayList<>();
	/**
	 * One-based page number sent as currNo. It is also read in processData to decide on caching
	 * and clearing.
	 */
	private int currNo = 1;
	private String type;
	private String title;
	private String userId;
	private String userType;
	private View layout_roll_view;
	private ListView refreshableView;
	private String imgWidth;
	private MyGridViewAdapter myGridViewAdapter;
	/**
	 * Side length in pixels of each grid thumbnail, parsed from the stored imgWidth.
	 */
	private int thumbSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home_item);
		// Binds the @ViewInject fields and the @OnClick handler found in the content view.
		ViewUtils.inject(this);
		layout_roll_view = View.inflate(getApplicationContext(),
				R.layout.layout_roll_view, null);
		refreshableView = mlv_ahi.getRefreshableView();
		refreshableView.addHeaderView(layout_roll_view);
		// Second pass for fields whose ids live in the header layout, which is not part of the
		// content view. It only works after the header has been inflated.
		ViewUtils.inject(this, layout_roll_view);
		// rollHeaderCount counts the roll header added above. Click positions are shifted by it,
		// and processData lowers it again when that header is removed.
		rollHeaderCount++;
		iv_back.setVisibility(View.VISIBLE);
		type = getIntent().getStringExtra("type");
		title = getIntent().getStringExtra("title");
		tv_main_title.setText(title);
		bitmapUtils = new BitmapUtils(getApplicationContext());
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"userId", null);
		userType = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"userType", null);
		imgWidth = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"imgWidth", null);
		// The stored imgWidth must be an integer string. parseInt throws on null or on non-numeric
		// text, so the activity fails before any request is made.
		thumbSize = Integer.parseInt(imgWidth);
		// Requests the first page, since currNo starts at 1.
		getData();
		mlv_ahi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				LogUtils.i(rollHeaderCount + "arg--------------------------");
				Intent intent = new Intent(getApplicationContext(),
						HomeItemDetailActivity.class);
				// ListView positions include leading rows. Subtracting rollHeaderCount and one more
				// maps them to a data index: with the roll header present (rollHeaderCount = 1),
				// position 2 becomes listDatas index 0. A header or footer row maps to no item and
				// opens nothing.
				if (position - rollHeaderCount - 1 < 0 || position - rollHeaderCount - 1 >= listDatas.size()) {
					return;
				}
				intent.putExtra("etItemId", listDatas.get(position - rollHeaderCount - 1).latestId);
				intent.putExtra("itemTitle", listDatas.get(position - rollHeaderCount - 1).latestTitle);
				intent.putExtra("itemDate", listDatas.get(position - rollHeaderCount - 1).latestDate);
				intent.putExtra("itemCommentCount",
						listDatas.get(position - rollHeaderCount - 1).tCommentCount);
				intent.putExtra("itemd",
						listDatas.get(position - rollHeaderCount - 1).latestTopCount);
				intent.putExtra("itemc",
						listDatas.get(position - rollHeaderCount - 1).latestStepCount);
				intent.putExtra("isGood",
						listDatas.get(position - rollHeaderCount - 1).isGood);

				startActivity(intent);
			}

		});

		// Turns on both the pull-down and the pull-up gestures.
		mlv_ahi.setMode(PullToRefreshBase.Mode.BOTH);
		mlv_ahi.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isDown = true;
				if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
					Toast.makeText(getApplicationContext(), "网络未连接",
							Toast.LENGTH_SHORT).show();
					// The cached first page replaces the rows shown, as page 1 does online.
					currNo = 1;
					getCache();
				} else {
					currNo = 1;
					getData();
				}
				// The refresh indicator closes after 1300 ms whether or not the request has
				// finished.
				mlv_ahi.postDelayed(new Runnable() {
					@Override
					public void run() {
						mlv_ahi.onRefreshComplete();
					}
				}, 1300);

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isDown = false;
				if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
					Toast.makeText(getApplicationContext(), "网络未连接",
							Toast.LENGTH_SHORT).show();
					// Offline paging reloads the cached first response, so the list is emptied
					// first to avoid duplicating it, and paging starts again after page 1.
					listDatas.clear();
					currNo = 1;
					getCache();
					fl_ahi.setVisibility(View.GONE);
				} else {
					// Asks for the next page. If the request fails, getData steps currNo back.
					currNo++;
					getData();
				}
				mlv_ahi.postDelayed(new Runnable() {
					@Override
					public void run() {
						mlv_ahi.onRefreshComplete();
					}
				}, 1300);

			}
		});
	}

	/**
	 * Bound to the back icon by the xUtils annotation, so it needs no explicit listener.
	 */
	@OnClick(R.id.iv_back)
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Replays the cached first-page reply through processData. With no cache, nothing on screen
	 * changes.
	 */
	private void getCache() {
		String cacheData = SharedPreferencesUtil.getStringData(
				getApplicationContext(), "HOME_COLUMN_ITEM", null);
		if (!TextUtils.isEmpty(cacheData)) {
			processData(cacheData);
		}
	}

	/**
	 * Sends the request asynchronously. The callbacks run later and act on whatever currNo holds
	 * at that moment.
	 */
	private void getData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();

		params.addBodyParameter("currNo", String.valueOf(currNo));
		params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
		params.addBodyParameter("type", type);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("userType", userType);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://school-news.example/interface/AschoolState/querySchoolStateList.do", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i(responseInfo.result);
						processData(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e(msg);
						fl_ahi.setVisibility(View.GONE);
						// Undoes the pull-up increment so the same page is asked for again next
						// time: a failure while loading page 3 sets currNo back to 2. Page 1 is
						// never lowered.
						if (currNo > 1) {
							currNo--;
						}
						Toast.makeText(getApplicationContext(), "网络不给力哦",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void processData(String result) {
		// Every parsed first-page response, including error replies, is cached for offline use
		// before errorCode is checked. A null errorCode throws below.
		homeItemBean = GsonUtil.jsonToBean(result, HomeItemBean.class);

		if (currNo == 1) {
			SharedPreferencesUtil.saveStringData(getApplicationContext(),
					"HOME_COLUMN_ITEM", result);
		}
		fl_ahi.setVisibility(View.GONE);

		// The code treats an errorCode of "1" as success.
		if (homeItemBean.errorCode.equals("1")) {
			// A first-page reply replaces the lists. An empty later page keeps what is already
			// shown.
			if (currNo == 1) {
				imageDatas.clear();
				listDatas.clear();
			}
			// Both lists are present but empty. The placeholder replaces the list only when
			// nothing has been shown yet.
			if (homeItemBean.imageData != null
					&& homeItemBean.imageData.size() == 0
					&& homeItemBean.schoolStateData != null
					&& homeItemBean.schoolStateData.size() == 0) {
				if (myAdapter == null) {
					home_item_nodata.setVisibility(View.VISIBLE);
					mlv_ahi.setVisibility(View.GONE);
				}
			} else {
				if (homeItemBean.imageData != null
						&& homeItemBean.imageData.size() > 0) {
					imageDatas.addAll(homeItemBean.imageData);
				}
				if (homeItemBean.schoolStateData != null
						&& homeItemBean.schoolStateData.size() > 0) {
					listDatas.addAll(homeItemBean.schoolStateData);
				}
			}
		} else if (myAdapter == null) {
			// As for an empty reply, rows already shown stay visible.
			home_item_nodata.setVisibility(View.VISIBLE);
			mlv_ahi.setVisibility(View.GONE);
		}

		// The adapter is created once, on the first processed reply, over the shared listDatas.
		// After that, changes to listDatas are published by notifyDataSetChanged.
		if (myAdapter == null) {
			myAdapter = new MyAdapter(getApplicationContext(), listDatas);
			mlv_ahi.setAdapter(myAdapter);
		} else {
			myAdapter.notifyDataSetChanged();
		}

		// The banner is rebuilt from all accumulated imageDatas whenever a reply carries an
		// imageData list, even an empty one.
		if (homeItemBean.imageData != null) {
			// The URL list is rebuilt from all of imageDatas below, so it starts empty each time.
			imgUrlList.clear();
			if (imageDatas.size() > 0) {
				for (int i = 0; i < imageDatas.size(); i++) {
					imgUrlList.add(imageDatas.get(i).path);
				}
				// Dots must exist before RollViewPager is built, since it receives dotList.
				// initDot makes one dot per URL.
				initDot();
				RollViewPager rollViewPager = new RollViewPager(
						getApplicationContext(), dotList,
						new RollViewPager.ViewOnclickListener() {
							@Override
							public void viewOnclick(String url) {
								// Maps the clicked URL back to its entry by path. Only an entry
								// with a non-empty comment opens the detail screen, with that
								// comment sent as the item id and isRoll set to "1".
								for (int i = 0; i < imageDatas.size(); i++) {
									if (imageDatas.get(i).path.equals(url)) {
										if (!TextUtils
												.isEmpty(imageDatas.get(i).comment)) {
											Intent intent = new Intent(
													getApplicationContext(),
													HomeItemDetailActivity.class);
											intent.putExtra("etItemId",
													imageDatas.get(i).comment);
											intent.putExtra("isRoll", "1");
											startActivity(intent);
										}
									}
								}
							}
						});
				rollViewPager.initTitleList(titleList, top_news_title);
				rollViewPager.initImgUrl(imgUrlList);
				rollViewPager.startRoll();
				// Drops the previous banner so that only the latest one is shown.
				top_news_viewpager.removeAllViews();
				top_news_viewpager.addView(rollViewPager);
			} else if (layout_roll_view != null) {
				refreshableView.removeHeaderView(layout_roll_view);
				rollHeaderCount--;
				if (rollHeaderCount < 0) {
					rollHeaderCount = 0;
				}
			}
		} else {
			// A reply with no imageData hides the banner area only after a pull-down, so pages
			// loaded by pull-up leave it as it was.
			if (isDown) {
				rl_rollview.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds one 15 by 15 pixel dot, with 5 pixel side margins, for each entry of imgUrlList. Both
	 * the container and dotList are emptied first, so the dot count always equals the number of
	 * URLs.
	 */
	private void initDot() {
		dots_ll.removeAllViews();
		dotList.clear();
		for (int i = 0; i < imgUrlList.size(); i++) {
			View view = new View(getApplicationContext());
			view.setBackgroundResource(R.drawable.dot_normal);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15, 15);
			layoutParams.setMargins(5, 0, 5, 0);
			dots_ll.addView(view, layoutParams);
			dotList.add(view);
		}
	}

	/**
	 * Row views looked up once and stored in the row's tag for reuse.
	 */
	public class ViewHolder {
		public TextView tv_hii_title;
		public ImageView iv_hii;
		public ImageView iv_hii_comment;
		public TextView tv_hii_commentcount;
		public ImageView iv_hii_d;
		public TextView tv_hii_d;
		public TextView tv_hii_d_num;
		public ImageView iv_hii_c;
		public TextView tv_hii_c;
		public TextView tv_hii_c_num;
		public TextView tv_hii_date;
		public TextView tv_hii_content;
		public MyGridView mgv_hii;
	}

	/**
	 * Number of header rows currently in the list. onCreate raises it and processData lowers it.
	 */
	private int rollHeaderCount = 0;
	/**
	 * Direction of the most recent pull: true for down, false for up. processData reads it.
	 */
	private boolean isDown = false;

	/**
	 * Binds each entry of listDatas to a home_item row. The context and list it uses come from
	 * MyBaseAdapter.
	 */
	private class MyAdapter extends MyBaseAdapter<HomeItemBean.ListData> {

		public MyAdapter(Context context, List<HomeItemBean.ListData> list) {
			super(context, list);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A recycled row already carries its holder in its tag, so the view lookups run only
			// for new rows.
			if (convertView == null) {
				vHolder = new ViewHolder();
				convertView = View.inflate(context, R.layout.home_item, null);
				vHolder.iv_hii = (ImageView) convertView.findViewById(R.id.iv_hii);
				vHolder.tv_hii_title = (TextView) convertView
						.findViewById(R.id.tv_hii_title);
				vHolder.tv_hii_content = (TextView) convertView
						.findViewById(R.id.tv_hii_content);
				vHolder.tv_hii_date = (TextView) convertView
						.findViewById(R.id.tv_hii_date);
				vHolder.mgv_hii = (MyGridView) convertView
						.findViewById(R.id.mgv_hii);
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}
			vHolder.tv_hii_title.setText(list.get(position).latestTitle);
			vHolder.tv_hii_content.setText(list.get(position).latestDes);
			vHolder.tv_hii_date.setText(list.get(position).latestDate);
			// No images: the grid is cleared and the single image view is hidden.
			if (TextUtils.isEmpty(list.get(position).latestImg)) {
				vHolder.mgv_hii.setAdapter(null);
				vHolder.iv_hii.setVisibility(View.GONE);
			} else {
				// latestImg holds comma-separated URLs. "a.jpg,b.jpg" splits into 2 and shows the
				// grid, while "a.jpg" splits into 1 and shows the single image view.
				String[] split = list.get(position).latestImg.split(",");
				List<String> imgs = new ArrayList<>();
				for (String string : split) {
					imgs.add(string);
					LogUtils.i(string);
				}
				if (split.length > 1) {
					LogUtils.i("多张图片");
					vHolder.iv_hii.setVisibility(View.GONE);
					vHolder.mgv_hii.setVisibility(View.VISIBLE);
					// A new grid adapter is made on every bind. The field keeps only the last one.
					myGridViewAdapter = new MyGridViewAdapter(context, imgs);
					vHolder.mgv_hii.setAdapter(myGridViewAdapter);
					vHolder.mgv_hii.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int imageIndex, long id) {

							// The URLs are split again at click time from the row's captured
							// position, and the tapped cell's index is passed so the pager opens
							// on that image.
							String[] split = list.get(position).latestImg.split(",");
							Intent intent = new Intent(context,
									ImagePagerActivity.class);
							intent.putExtra("images", split);
							intent.putExtra("image_index", imageIndex);
							startActivity(intent);
						}
					});
				} else {
					vHolder.mgv_hii.setAdapter(null);
					vHolder.iv_hii.setVisibility(View.VISIBLE);
					bitmapUtils.display(vHolder.iv_hii, imgs.get(0));
				}
			}
			return convertView;
		}
	}

	/**
	 * Shows one square thumbnail per URL inside a row's grid.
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
				// Cells are square, thumbSize pixels on each side. Recycled views keep the size
				// they were created with.
				imageView.setLayoutParams(new AbsListView.LayoutParams(thumbSize,
						thumbSize));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				imageView = (ImageView) convertView;
			}
			LogUtils.i("aaaaxxxx");
			// bitmapUtils loads the URL into the cell, so a recycled cell receives the image for
			// its new position.
			bitmapUtils.display(imageView, list.get(position));
			return imageView;
		}
	}
}

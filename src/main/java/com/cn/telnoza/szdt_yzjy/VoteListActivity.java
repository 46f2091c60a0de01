/*
 * Shows a paged, pull-to-refresh list of votes fetched from the server and opens the matching vote
 * detail screen for a tapped row. getData posts the school id and the current pageNo, and
 * processData appends the parsed items to voteListItems, the same list MyAdapter renders. Pulling
 * down resets pageNo to 1 and clears the list first; pulling up increments pageNo so the next page
 * is appended. A tap calls getItemDetail with that row's vote id, and processItemDetail picks
 * VoteActivity or VoteImgActivity and a type number from votetype and optiontype. userId and
 * userType are read from preferences in onCreate and sent with each detail request.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.VoteItemDetailBean;
import com.cn.telnoza.szdt_v2.bean.VoteListBean;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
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

/**
 * 投票列表的activity
 */
public class VoteListActivity extends Activity {

	@ViewInject(R.id.rlv_vote_list)
	private PullToRefreshListView rlv_vote_list;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;

	/**
	 * Page number sent with each list request; starts at 1, is reset to 1 on pull-down and is
	 * incremented on pull-up.
	 */
	private int pageNo = 1;
	private MyAdapter myAdapter;
	private ViewHolder viewHolder;
	private VoteListBean voteListBean;
	private BitmapUtils bitmapUtils;
	private String userId;
	private String userType;
	private VoteItemDetailBean voteItemDetailBean;
	private Intent intent;
	@ViewInject(R.id.nodata)
	private FrameLayout nodata;
	/**
	 * Backing list shared with MyAdapter: processData appends each page here and pull-down clears
	 * it, and the adapter shows the changes after notifyDataSetChanged.
	 */
	private List<VoteListBean.VoteListItem> voteListItems = new ArrayList<VoteListBean.VoteListItem>();
	private List<VoteItemDetailBean.CommentList> commentLists = new ArrayList<VoteItemDetailBean.CommentList>();
	private List<VoteItemDetailBean.Options> options = new ArrayList<VoteItemDetailBean.Options>();
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	/**
	 * Only the first tap after each onResume starts a detail request; later taps are ignored until
	 * the screen resumes again, for example on returning from the detail screen.
	 */
	private boolean itemClickable = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vote_list);
		// Fills the @ViewInject fields and binds the @OnClick handler; the title, back button and
		// list are null until this runs.
		ViewUtils.inject(this);
		tv_main_title.setText("投票");
		iv_back.setVisibility(View.VISIBLE);
		bitmapUtils = new BitmapUtils(getApplicationContext());
		// 取出userId,userType
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"userId", null);
		userType = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"userType", null);
		// 获取列表数据
		getData();
		// BOTH turns on both the pull-down and the pull-up gesture.
		rlv_vote_list.setMode(PullToRefreshBase.Mode.BOTH);
		rlv_vote_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The page is reset before getData so the request asks for page 1;
						// clearing and notifying first stops the adapter from showing old rows
						// while the new page loads.
						pageNo = 1;
						voteListItems.clear();
						if (myAdapter != null) {
							myAdapter.notifyDataSetChanged();
						}
						getData();
						// The spinner is closed after a fixed 1600 ms rather than when the
						// response arrives, so it can close before or after the new rows appear.
						rlv_vote_list.postDelayed(new Runnable() {
							public void run() {
								rlv_vote_list.onRefreshComplete();
							}
						}, 1600);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// For example, after pages 1 and 2 are loaded pageNo becomes 3, and
						// processData appends that page's items after the existing rows.
						pageNo++;
						getData();
						rlv_vote_list.postDelayed(new Runnable() {
							public void run() {
								rlv_vote_list.onRefreshComplete();
							}
						}, 1600);
					}
				});
		rlv_vote_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 根据id获取投票详情的数据
				if (itemClickable) {
					// The pull-to-refresh list counts its header row as position 0, so the item
					// index is position minus one.
					getItemDetail(voteListItems.get(position - 1).id);
				}
				// This runs even when the tap was ignored, so the flag stays false until onResume.
				itemClickable = false;
			}
		});
	}

	@Override
	protected void onResume() {
		// Re-enables taps each time the screen comes back to the foreground, including after the
		// detail screen opened by the last tap is closed.
		itemClickable = true;
		super.onResume();
	}

	@OnClick({ R.id.iv_back })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 根据id获取投票详情的数据
	 */
	public void getItemDetail(String voteId) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The vote id goes out with the stored user id and type; on success the reply is passed to
		// processItemDetail, and a failure is ignored.
		params.addBodyParameter("voteId", voteId);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("userType", userType);
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/interface/avote/voteInfo.do",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e(responseInfo.result+"----toupiapo-----------");
						processItemDetail(responseInfo.result);
					}

				});
	}

	/**
	 * 处理投票详情的数据
	 * 
	 * @param result
	 */
	public void processItemDetail(String result) {
		voteItemDetailBean = GsonUtil.jsonToBean(result,
				VoteItemDetailBean.class);
		Bundle bundle;
		// votetype "0" takes priority and gives VoteActivity with type 0; otherwise optiontype
		// "0", "1" or "2" gives type 1, 2 or 3, and only "1" uses VoteImgActivity. For example,
		// votetype "1" with optiontype "1" opens VoteImgActivity with type 2. Any other optiontype
		// opens nothing.
		if (voteItemDetailBean.votetype.equals("0")) {
			// 点击item查看投票详情
			intent = new Intent(getApplicationContext(), VoteActivity.class);
			bundle = new Bundle();
			// The whole parsed bean travels as a Serializable extra under the key voteItemDetail.
			bundle.putSerializable("voteItemDetail", voteItemDetailBean);
			intent.putExtras(bundle);
			intent.putExtra("type", 0);
			startActivity(intent);
		} else if (voteItemDetailBean.optiontype.equals("0")) {
			// 点击item查看投票详情
			intent = new Intent(getApplicationContext(), VoteActivity.class);
			bundle = new Bundle();
			bundle.putSerializable("voteItemDetail", voteItemDetailBean);
			intent.putExtras(bundle);
			intent.putExtra("type", 1);
			startActivity(intent);
		} else if (voteItemDetailBean.optiontype.equals("1")) {
			// 点击item查看投票详情
			intent = new Intent(getApplicationContext(), VoteImgActivity.class);
			bundle = new Bundle();
			bundle.putSerializable("voteItemDetail", voteItemDetailBean);
			intent.putExtras(bundle);
			intent.putExtra("type", 2);
			startActivity(intent);
		} else if (voteItemDetailBean.optiontype.equals("2")) {
			// 点击item查看投票详情
			intent = new Intent(getApplicationContext(), VoteActivity.class);
			bundle = new Bundle();
			bundle.putSerializable("voteItemDetail", voteItemDetailBean);
			intent.putExtras(bundle);
			intent.putExtra("type", 3);
			startActivity(intent);
		}

	}

	/**
	 * 获取列表数据
	 */
	public void getData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
		// Each call requests the single page given by the current pageNo; a successful reply goes
		// to processData and a failure is ignored.
		params.addBodyParameter("pageNo", String.valueOf(pageNo));
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/interface/avote/voteList.do", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i(responseInfo.result);
						processData(responseInfo.result);
					}

				});

	}

	/**
	 * 处理获取的数据
	 * 
	 * @param result
	 */
	public void processData(String result) {
		voteListBean = GsonUtil.jsonToBean(result, VoteListBean.class);
		// An empty page shows the no-data view only when it is page 1; an empty later page keeps
		// the rows already loaded, and pageNo keeps its incremented value.
		if (voteListBean.data.size() > 0) {
			nodata.setVisibility(View.GONE);
			voteListItems.addAll(voteListBean.data);
			// The adapter is created once, on the first non-empty page, over voteListItems; later
			// pages only notify it, because they were appended to that same list.
			if (myAdapter == null) {
				myAdapter = new MyAdapter(getApplicationContext(),
						voteListItems);
				rlv_vote_list.setAdapter(myAdapter);
			} else {
				myAdapter.notifyDataSetChanged();
			}
		} else {
			if (pageNo == 1) {
				nodata.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Renders each vote row's image, title, creation time and description from list, the data held
	 * by the base adapter, which here is voteListItems.
	 */
	public class MyAdapter extends MyBaseAdapter<VoteListBean.VoteListItem> {

		public MyAdapter(Context context, List<VoteListBean.VoteListItem> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A new row inflates votelist_item and caches its child views in a ViewHolder
				// stored as the view's tag; a recycled row reuses that holder through the activity
				// field viewHolder.
				viewHolder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.votelist_item, null);
				viewHolder.iv_vli = (ImageView) convertView
						.findViewById(R.id.iv_vli);
				viewHolder.tv_vli_title = (TextView) convertView
						.findViewById(R.id.tv_vli_title);
				viewHolder.tv_vli_time = (TextView) convertView
						.findViewById(R.id.tv_vli_time);
				viewHolder.tv_vli_content = (TextView) convertView
						.findViewById(R.id.tv_vli_content);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// image
			viewHolder.iv_vli.setTag(list.get(position).image);
			// 默认背景图
			viewHolder.iv_vli.setBackgroundResource(R.drawable.img_vote_default);
			if (viewHolder.iv_vli.getTag() != null
					&& viewHolder.iv_vli.getTag()
							.equals(list.get(position).image)) {
				bitmapUtils.display(viewHolder.iv_vli, list.get(position).image);
			}
			// title
			viewHolder.tv_vli_title.setText(list.get(position).title);
			// time
			viewHolder.tv_vli_time.setText(list.get(position).createTime);
			// content
			viewHolder.tv_vli_content.setText(list.get(position).descript);
			return convertView;
		}
	}

	/**
	 * Holds the four child views of one list row and is attached to that row view as its tag.
	 */
	public class ViewHolder {
		public ImageView iv_vli;
		public TextView tv_vli_title;
		public TextView tv_vli_time;
		public TextView tv_vli_content;
	}

}

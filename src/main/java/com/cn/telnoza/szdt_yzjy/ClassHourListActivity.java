/*
 * Lists course-hour records by subject for one student. The "flag" extra sets both the query type
 * and the title: 0 for total hours, 1 for hours attended, 2 for hours not yet attended. When
 * online, it posts stuId and type to queryCourseData and passes the reply to processData. When
 * offline, it replays the last reply cached under "classlistdata". processData caches the raw
 * JSON, hides fl_classhour, appends the data rows and binds the adapter once. An empty result or a
 * failed request shows the no-data view.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.ClassHourListBean;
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

public class ClassHourListActivity extends Activity {
	private String stuId;
	private String type;
	private ClassHourListBean classHourListBean;

	private List<ClassHourListBean.ClassHourListItems> classHourListItems = new ArrayList<ClassHourListBean.ClassHourListItems>();

	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	@ViewInject(R.id.lv_classhour)
	private ListView lv_classhour;
	private MyAdapter myAdapter;
	private ViewHolder viewHolder;
	@ViewInject(R.id.fl_classhour)
	private FrameLayout fl_classhour;
	@ViewInject(R.id.inc_proclasshour)
	private View inc_proclasshour;
	@ViewInject(R.id.classhour_nodata)
	private FrameLayout classhour_nodata;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_classhoulist);
		ViewUtils.inject(this);
		iv_back.setVisibility(View.VISIBLE);
		// A flag other than "0", "1" or "2" leaves title null, so the title bar gets no text.
		type = getIntent().getStringExtra("flag");
		if (type.equals("0")) {
			title = "总课时";
		} else if (type.equals("1")) {
			title = "已上课时";
		} else if (type.equals("2")) {
			title = "未上课时";
		}
		tv_main_title.setText(title);
		stuId = SharedPreferencesUtil.getStringData(getApplicationContext(), "stuId", null);
		// A return value of 0 from hasNetWork is treated as offline, and any other value fetches
		// from the server.
		if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
			getCache();
		} else {
			getData();
		}
	}

	@OnClick({ R.id.iv_back })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

	public class MyAdapter extends MyBaseAdapter<ClassHourListBean.ClassHourListItems> {
		public MyAdapter(Context contxt, List<ClassHourListBean.ClassHourListItems> list) {
			super(contxt, list);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Each row runs findViewById once, when it is first inflated. Recycled rows get their
			// ViewHolder back from the tag.
			if (view == null) {
				viewHolder = new ViewHolder();
				view = View.inflate(getApplicationContext(), R.layout.item_classhourlist, null);
				viewHolder.tv_classhourlist_subject = (TextView) view.findViewById(R.id.tv_classhourlist_subject);
				viewHolder.tv_classhourlist_count = (TextView) view.findViewById(R.id.tv_classhourlist_count);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			viewHolder.tv_classhourlist_subject.setText(list.get(position).NAME);
			viewHolder.tv_classhourlist_count.setText(list.get(position).courseNum);
			return view;
		}
	}

	public void getData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("stuId", stuId);
		requestParams.addBodyParameter("type", type);
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://b.learning-app.example/interface/astudent/queryCourseData.do", requestParams, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure nothing is cached. The fl_classhour view is hidden and the no-data
				// view is shown in its place.
				LogUtils.e("error:" + msg);
				fl_classhour.setVisibility(View.GONE);
				classhour_nodata.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i(responseInfo.result);
				processData(responseInfo.result);
			}
		});
	}

	public void processData(String result) {
		classHourListBean = GsonUtil.jsonToBean(result, ClassHourListBean.class);
		// The raw reply is stored whatever its contents, overwriting the previous cache. The key
		// does not include type, so offline the screen shows whichever type was fetched last.
		SharedPreferencesUtil.saveStringData(getApplicationContext(), "classlistdata", result);
		fl_classhour.setVisibility(View.GONE);
		// The reply must carry a data list, because a null list would make size() throw here.
		if (classHourListBean.data.size() > 0) {
			// Rows are appended rather than replacing earlier ones. The adapter holds this same
			// list object, so it sees the added rows.
			classHourListItems.addAll(classHourListBean.data);
		} else {
			classhour_nodata.setVisibility(View.VISIBLE);
		}
		// The adapter is created and attached only on the first call. Later calls reuse it.
		if (myAdapter == null) {
			myAdapter = new MyAdapter(getApplicationContext(), classHourListItems);
			lv_classhour.setAdapter(myAdapter);
		}
	}

	public void getCache() {
		String result = SharedPreferencesUtil.getStringData(getApplicationContext(), "classlistdata", null);
		// isEmpty covers both a missing key, which returns null, and an empty string. Either case
		// goes straight to the no-data view.
		if (!TextUtils.isEmpty(result)) {
			processData(result);
		} else {
			fl_classhour.setVisibility(View.GONE);
			classhour_nodata.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Filled in getView and stored as each row's tag, so the views are looked up only once per
	 * row.
	 */
	public class ViewHolder {
		public TextView tv_classhourlist_subject;
		public TextView tv_classhourlist_count;
	}
}

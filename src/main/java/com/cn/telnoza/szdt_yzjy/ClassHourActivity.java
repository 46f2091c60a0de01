/*
 * Shows a class-hour summary and a per-class list, built only from intent extras with no network
 * call. The "coureStr" extra is an "a/b" string and "allCourse" is a number, and onCreate derives
 * two counts from them. The "list" extra, a serialized list of UCInfoBean.ClassInfo, backs the
 * adapter. Each row shows a class name and its courseNum.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.ClassHourListBean;
import com.cn.telnoza.szdt_v2.bean.UCInfoBean;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class ClassHourActivity extends Activity {
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_c1)
	private TextView tv_c1;

	@ViewInject(R.id.tv_c2)
	private TextView tv_c2;

	@ViewInject(R.id.tv_c3)
	private TextView tv_c3;
	@ViewInject(R.id.list)
	private ListView list;
	private MyAdapter adapter;
	private String stuId;
	private Intent intent;
	private ClassHourListBean classHourListBean;
	private List<ClassHourListBean.ClassHourListItems> classHourListItems = new ArrayList<ClassHourListBean.ClassHourListItems>();
	private int temp = 0;
	private Holder holder;
	private String[] splits;
	private List<UCInfoBean.ClassInfo> classInfos = new ArrayList<UCInfoBean.ClassInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_classhour);
		ViewUtils.inject(this);
		iv_back.setVisibility(View.VISIBLE);
		tv_main_title.setText("课时");
		stuId = SharedPreferencesUtil.getStringData(getApplicationContext(), "stuId", null);
		// The key is spelled "coureStr" and must match the sending side exactly.
		String courseStr = getIntent().getStringExtra("coureStr");// 课时
		String allCourse = getIntent().getStringExtra("allCourse");
		classInfos = (List<UCInfoBean.ClassInfo>) getIntent().getSerializableExtra("list");
		splits = courseStr.split("/");
		// From "a/b", i = b − a and j = allCourse − i. For example, "3/10" with allCourse "20"
		// gives i = 7 and j = 13, shown as 20, 7 and 13. A part that is not an integer makes
		// parseInt throw NumberFormatException.
		int i = Integer.parseInt(splits[1]) - Integer.parseInt(splits[0]);
		int j = Integer.parseInt(allCourse) - i;
		tv_c1.setText(allCourse);
		tv_c2.setText(i + "");
		tv_c3.setText(j + "");
		// The adapter works directly on the list taken from the intent extra.
		adapter = new MyAdapter(getApplicationContext(), classInfos);
		list.setAdapter(adapter);
	}

	@OnClick({ R.id.iv_back })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

	private class Holder {
		@ViewInject(R.id.tv_name)
		private TextView tv_name;
		@ViewInject(R.id.tv_hour)
		private TextView tv_hour;

		/**
		 * The holder stores itself as the row's tag so a recycled row can hand it back through
		 * getTag. It then injects its two TextViews from that row.
		 */
		private Holder(View view) {
			view.setTag(this);
			ViewUtils.inject(this, view);
		}
	}

	private class MyAdapter extends MyBaseAdapter<UCInfoBean.ClassInfo> {
		public MyAdapter(Context contxt, List<UCInfoBean.ClassInfo> list) {
			super(contxt, list);
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// Any exception while binding a row is caught and discarded, and the view is returned
			// in whatever state it reached.
			try {
				if (view == null) {
					view = View.inflate(getApplicationContext(), R.layout.item_classhour, null);
					// holder is one activity field shared by all rows and is overwritten on every
					// getView call. It is only used within the current call.
					holder = new Holder(view);
				} else {
					holder = (Holder) view.getTag();
				}
				// Inside this inner class, list resolves to the inherited MyBaseAdapter field
				// holding the ClassInfo items, not to the activity's ListView of the same name.
				holder.tv_name.setText(list.get(position).name);
				holder.tv_hour.setText("总课时：" + list.get(position).courseNum);
			} catch (Exception e) {
			}
			return view;
		}
	}
}

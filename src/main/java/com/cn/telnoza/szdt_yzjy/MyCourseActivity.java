/*
 * Lists the schedule entries for one day, which the caller passes as the serializable "mycourse"
 * extra, and shows the day from "clickdate" on every row. An empty list shows a toast and finishes
 * the activity, though the adapter is still attached before it closes. The adapter recycles rows
 * through a ViewHolder kept in each row's tag.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.ScheduleBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

/**
 * 具体某日的课程的界面
 */
public class MyCourseActivity extends Activity {

	@ViewInject(R.id.mycourse_back)
	private ImageView back;
	@ViewInject(R.id.mycourse_lv)
	private ListView mListView;
	private ListAdapter adapter;

	/**
	 * The caller must put a List of ScheduleItem under "mycourse"; it is cast unchecked.
	 */
	private List<ScheduleBean.ScheduleItem> mycourse;
	private String date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 除去title
		setContentView(R.layout.activity_mycourse);
		ViewUtils.inject(this);

		mycourse = (List<ScheduleBean.ScheduleItem>) getIntent()
				.getSerializableExtra("mycourse");
		date = getIntent().getStringExtra("clickdate");
		// finish() does not return from onCreate, so the code below still runs with the empty
		// list.
		if (mycourse.size() == 0) {
			Toast.makeText(getApplicationContext(), "今日暂无课程安排哦",
					Toast.LENGTH_SHORT).show();
			finish();
		}
		adapter = new MyAdapter(getApplicationContext(), mycourse);
		mListView.setAdapter(adapter);
	}

	@OnClick({ R.id.mycourse_back })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.mycourse_back:
			finish();
			break;
		}
	}

	private class MyAdapter extends
			MyBaseAdapter<ScheduleBean.ScheduleItem> {

		public MyAdapter(
				Context context,
				List<ScheduleBean.ScheduleItem> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated once and their four views are cached in a ViewHolder stored as
			// the tag. Recycled rows reuse that holder, so every field is set again below to
			// overwrite the previous row's values.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.schedule_item2,
						null);
				holder.sch_tv_tiem = (TextView) convertView
						.findViewById(R.id.sch_tv_tiem2);
				holder.sch_tv_subject = (TextView) convertView
						.findViewById(R.id.sch_tv_subject2);
				holder.sch_tv_teaname = (TextView) convertView
						.findViewById(R.id.sch_tv_teaname2);
				holder.date = (TextView) convertView
						.findViewById(R.id.course_date);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.sch_tv_tiem.setText(list.get(position).time);
			holder.sch_tv_subject.setText(list.get(position).subjectName);
			holder.sch_tv_teaname.setText(list.get(position).teaName);
			// Every row shows the same day; a date of "12", for example, appears as "12号".
			holder.date.setText(date + "号");
			return convertView;
		}

	}

	private class ViewHolder {
		// 时间 课程名称 老师 日期
		private TextView sch_tv_tiem;
		private TextView sch_tv_subject;
		private TextView sch_tv_teaname;
		private TextView date;
	}

}

/*
 * Shows the courses whose titles match a search string from the launching Intent, each with a
 * countdown to its end time that updates live. onCreate sends one POST query, and a successful
 * reply goes to processData. processData parses the reply, fills items, attaches the adapter and
 * starts a one-second Timer. Each tick reaches the Handler on the main thread, which advances
 * nowDate and redraws the list. getView then calls showTime through the shared viewHolder field to
 * write the day, hour and minute digits. onDestroy cancels the timer and clears it, and late
 * replies check that.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.CourseBean;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.view.SmartImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchResultActivity extends Activity{
	
	@ViewInject(R.id.search_result_back)
	private ImageView back;
	@ViewInject(R.id.search_result_lv)
	private ListView mlv;
	private MyListAdapter mLvAdapter;
	/**
	 * Sent as the currNo body parameter; nothing in this class changes it from 1.
	 */
	private int currNo = 1;
	private CourseBean courseBean;
	/**
	 * Backing list for both the adapter and item clicks, so a row position indexes the same course
	 * in each.
	 */
	private List<CourseBean.CourseList> items = new ArrayList<CourseBean.CourseList>();
	private String searchContent;
	@ViewInject(R.id.search_reslut_process)
	private FrameLayout search_reslut_process;
	/**
	 * Holds the views of the row that getView is binding right now; showTime writes into whatever
	 * row this holds, so it is only meaningful during that getView call.
	 */
	private ViewHolder viewHolder;
	private BitmapUtils bitmapUtils;
	/**
	 * Created in onCreate and set to null in onDestroy; the null value is how a late network reply
	 * knows the screen is gone.
	 */
	private Timer timer;
	/**
	 * Server time in milliseconds, seeded from the reply and then advanced by 1000 per tick
	 * instead of being read from the device clock.
	 */
	private long nowDate;
	/**
	 * Created on the main thread, so ticks posted from the Timer's background thread can touch the
	 * list here; only what == 1 is handled.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				nowDate = nowDate+1000;
				mLvAdapter.notifyDataSetChanged();
			}
			};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchreslut);
		ViewUtils.inject(this);
		bitmapUtils = new BitmapUtils(this);
		timer = new Timer();
		searchContent = getIntent().getExtras().getString("searchContent");
		// With no connection only a toast appears: no request is sent and no timer is started.
		if(NetWorkUtil.hasNetWork(getApplicationContext()) == 0){
			Toast.makeText(getApplicationContext(),"网络未连接", Toast.LENGTH_SHORT).show();
		}else{
			getData();
		}
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 获取最新的课程列表信息
	 */
	private void getData(){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();

		params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
		params.addBodyParameter("currNo",String.valueOf(currNo));
		params.addBodyParameter("title",String.valueOf(searchContent));
		String url = "https://b.course-site.example/interface/aOnline/queryOnlineList.do";
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A reply that comes after the screen was destroyed (its timer cancelled) has no
				// screen to fill.
				if (timer == null) {
					return;
				}
				processData(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// The overlay is hidden, but no adapter or timer is set up, so the list stays
				// empty.
				search_reslut_process.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "网络不给力哦", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 解析并显示数据
	 * @param result
	 */
	private void processData(String result) {
		courseBean = GsonUtil.jsonToBean(result, CourseBean.class);
		// The server's clock in the reply becomes the countdown base, so every row counts down
		// against the same time.
		nowDate = courseBean.nowDate;
		search_reslut_process.setVisibility(View.GONE);
		if (courseBean.data.size() > 0) {
			// Data is copied into items only while the adapter is still missing; the adapter is
			// handed items itself.
			if (mLvAdapter == null) {
				items.clear();
				items.addAll(courseBean.data);
				mLvAdapter = new MyListAdapter(getApplicationContext(), items);
				mlv.setAdapter(mLvAdapter);
			} else {
				mLvAdapter.notifyDataSetChanged();
			}
		}else{
			mlv.setVisibility(View.INVISIBLE);
			Toast.makeText(getApplicationContext(), "未找到相关的课程哦", Toast.LENGTH_SHORT).show();
		}
		// Makes sure an adapter exists even for an empty result, because the Handler's tick calls
		// notifyDataSetChanged on it without a null check; if the branch above just created it,
		// this only redraws once.
		if (mLvAdapter == null) {
			mLvAdapter = new MyListAdapter(getApplicationContext(), items);
			mlv.setAdapter(mLvAdapter);
		} else {
			mLvAdapter.notifyDataSetChanged();
		}
		// First tick after 1 s, then one every 1 s. The task only posts a message, so all view
		// work stays on the main thread.
		timer.schedule(new TimerTask() {


			@Override
			public void run() {
				Message message = Message.obtain();
				message.what = 1;
				handler.sendMessage(message);
			}
		},1000, 1000);
		mlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SearchResultActivity.this,CourseDetailActivity.class);
				intent.putExtra("id", items.get(position).id);
				startActivity(intent);
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks; nulling the field lets onSuccess drop replies that
		// arrive afterwards.
		timer.cancel();
		timer = null;
	}

	/**
	 * 列表适配器
	 *
	 */
	private class MyListAdapter extends MyBaseAdapter<CourseBean.CourseList> {

		public MyListAdapter(Context context, List<CourseBean.CourseList> items) {
			super(context, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row gets its holder stored as the view's tag; a recycled row reuses the one in
			// its tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.course_content_item, null);
				viewHolder.course_content_title = (TextView) convertView.findViewById(R.id.course_content_title);
				viewHolder.course_content_day1 = (TextView) convertView.findViewById(R.id.course_content_day1);
				viewHolder.course_content_day2 = (TextView) convertView.findViewById(R.id.course_content_day2);
				viewHolder.course_content_hour1 = (TextView) convertView.findViewById(R.id.course_content_hour1);
				viewHolder.course_content_hour2 = (TextView) convertView.findViewById(R.id.course_content_hour2);
				viewHolder.course_content_minute1 = (TextView) convertView.findViewById(R.id.course_content_minute1);
				viewHolder.course_content_minute2 = (TextView) convertView.findViewById(R.id.course_content_minute2);
				viewHolder.course_content_price = (TextView) convertView.findViewById(R.id.course_content_price);
				viewHolder.course_content_price_discount = (TextView) convertView.findViewById(R.id.course_content_price_discount);
				viewHolder.course_content_process = (ImageView) convertView.findViewById(R.id.course_content_process);
				viewHolder.course_content_icon = (ImageView) convertView.findViewById(R.id.course_content_icon);
				viewHolder.course_content_picture = (SmartImageView) convertView.findViewById(R.id.course_content_picture);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			CourseBean.CourseList courseBean = list.get(position);
			// Colours every literal occurrence of the search text in the title.
			SpannableString newTitle = matcherSearchTitle(getResources().getColor(R.color.red), courseBean.title, searchContent);
			viewHolder.course_content_title.setText(newTitle);
			// Has to follow the viewHolder assignment above, because showTime fills the cells of
			// whichever row that field holds.
			showTime(courseBean.endTime,courseBean.beginTime);
			viewHolder.course_content_price.setText("￥"+courseBean.originalPrice);
			viewHolder.course_content_price_discount.setText("￥"+courseBean.price);
			
			viewHolder.course_content_picture.setRatio(1);
			// The list redraws every second, so the image is requested only when this recycled
			// view last showed a different cover URL. Otherwise the bitmap already shown stays.
			if (!courseBean.cover.equals(viewHolder.course_content_picture.getTag())) {
				bitmapUtils.display(viewHolder.course_content_picture, courseBean.cover);
				viewHolder.course_content_picture.setTag(courseBean.cover);
			}
			// Reset first because a recycled row may still show the icon from an earlier course.
			viewHolder.course_content_icon.setVisibility(View.GONE);
			if (courseBean.isLootAll == 1) {
				viewHolder.course_content_icon.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

	}
	public class ViewHolder{
		public TextView course_content_title;
		public TextView course_content_day1;
		public TextView course_content_day2;
		public TextView course_content_hour1;
		public TextView course_content_hour2;
		public TextView course_content_minute1;
		public TextView course_content_minute2;
		public TextView course_content_price;
		public TextView course_content_price_discount;
		public ImageView course_content_process;
		public ImageView course_content_icon;
		public SmartImageView course_content_picture;
	}
	/**
	 * Splits endTime - nowDate into two-digit day, hour and minute cells and picks a stage image
	 * from the share of the span left. Math.floor on a long gives text such as 3.0, so
	 * substring(0, 1) keeps the one leading digit.
	 */
	public void showTime(long endTime, long beginTime){
		long allRemainTime = endTime - beginTime;
		long remainTime = endTime - nowDate;		
		// With under 61 s left, including after the end, the last branch sets every cell to 0 and
		// shows the end image.
		if (remainTime >= 61000) {
			// The share of the course span still ahead, as the course tab reads it: above 0.9 it
			// has just begun, below 0.1 it is nearly over, above 1 it has not begun yet.
			if ((double) remainTime / allRemainTime > 0.9 && (double) remainTime / allRemainTime <= 1) {
				viewHolder.course_content_process.setVisibility(View.VISIBLE);
				viewHolder.course_content_process
						.setImageResource(R.drawable.course_process_start);
			} else if ((double) remainTime / allRemainTime < 0.1) {
				viewHolder.course_content_process.setVisibility(View.VISIBLE);
				viewHolder.course_content_process
						.setImageResource(R.drawable.course_process_end);
			} else if ((double) remainTime / allRemainTime > 1) {
				viewHolder.course_content_process.setVisibility(View.VISIBLE);
				viewHolder.course_content_process
						.setImageResource(R.drawable.course_process_not_started);
			} else {
				viewHolder.course_content_process.setVisibility(View.GONE);
			}
			// Example: 2 days 13 h 5 min left gives day cells 0 and 2, and 2 days are removed.
			// Hours 13 give 1 and 13.0 - 10.0 = 3, and 13 h are removed. Minutes 5 give 0 and 5.
			if ((remainTime / 1000 / 3600 / 24) >= 1
					&& (remainTime / 1000 / 3600 / 24) < 10) {
				viewHolder.course_content_day1.setText(String.valueOf(0));
				viewHolder.course_content_day2.setText(String.valueOf(
						Math.floor(remainTime / 1000 / 3600 / 24))
						.substring(0, 1));
				// The digit is parsed back, so exactly the whole days just shown are removed and
				// under 24 h is left for the hour step.
				remainTime = remainTime
						- (Integer.parseInt((String.valueOf(Math
								.floor(remainTime / 1000 / 3600 / 24))
								.substring(0, 1))) * 24 * 3600 * 1000);
			} else if ((remainTime / 1000 / 3600 / 24) >= 10) {
				viewHolder.course_content_day1
						.setText(String.valueOf(
								Math.floor(remainTime / 1000 / 3600 / 24 / 10))
								.substring(0, 1));
				viewHolder.course_content_day2.setText(String.valueOf(
						(Math.floor(remainTime / 1000 / 3600 / 24))
								- (Math.floor(remainTime / 1000 / 3600 / 24 / 10)) * 10).substring(0, 1));
				// 减去全部天数，不只是首位数字
				remainTime = remainTime
						- (remainTime / 1000 / 3600 / 24) * 24 * 3600 * 1000;
			} else {
				viewHolder.course_content_day1.setText(String.valueOf(0));
				viewHolder.course_content_day2.setText(String.valueOf(0));
			}
			// Same scheme as the days, applied to whatever the day step left.
			if ((remainTime / 1000 / 3600) >= 1
					&& (remainTime / 1000 / 3600) < 10) {
				viewHolder.course_content_hour1.setText(String.valueOf(0));
				viewHolder.course_content_hour2.setText(String.valueOf(
						Math.floor(remainTime / 1000 / 3600)).substring(0, 1));
				remainTime = remainTime
						- (Integer.parseInt((String.valueOf(Math
								.floor(remainTime / 1000 / 3600))
								.substring(0, 1))) * 3600 * 1000);
			} else if ((remainTime / 1000 / 3600) >= 10) {
				viewHolder.course_content_hour1
						.setText(String.valueOf(
								Math.floor(remainTime / 1000 / 3600 / 10))
								.substring(0, 1));
				viewHolder.course_content_hour2.setText(String.valueOf(
						(Math.floor(remainTime / 1000 / 3600))
								- (Math.floor(remainTime / 1000 / 3600 / 10)) * 10).substring(0, 1));
				// 减去全部小时数，不只是首位数字
				remainTime = remainTime
						- (remainTime / 1000 / 3600) * 3600 * 1000;
			} else {
				viewHolder.course_content_hour1.setText(String.valueOf(0));
				viewHolder.course_content_hour2.setText(String.valueOf(0));
			}
			// The else branch below also covers 0 minutes, which gives 0 and 0, as well as 10 to
			// 59.
			if ((remainTime / 1000 / 60) >= 1
					&& (remainTime / 1000 / 60) < 10) {
				viewHolder.course_content_minute1.setText(String.valueOf(0));
				viewHolder.course_content_minute2.setText(String.valueOf(
						Math.floor(remainTime / 1000 / 60)).substring(0, 1));
			} else {
				viewHolder.course_content_minute1
						.setText(String.valueOf(
								Math.floor(remainTime / 1000 / 60 / 10))
								.substring(0, 1));
				viewHolder.course_content_minute2.setText(String.valueOf(
						(Math.floor(remainTime / 1000 / 60))
								- (Math.floor(remainTime / 1000 / 60 / 10) * 10)).substring(0, 1));
			}
		} else {
			viewHolder.course_content_day1.setText(String.valueOf(0));
			viewHolder.course_content_day2.setText(String.valueOf(0));
			viewHolder.course_content_hour1.setText(String.valueOf(0));
			viewHolder.course_content_hour2.setText(String.valueOf(0));
			viewHolder.course_content_minute1.setText(String.valueOf(0));
			viewHolder.course_content_minute2.setText(String.valueOf(0));
			viewHolder.course_content_process.setVisibility(View.VISIBLE);
			viewHolder.course_content_process
					.setImageResource(R.drawable.course_process_end);
		}
	
	}
	/**
	 * Pattern.quote makes the search match literally, so characters such as . or + are not regex
	 * operators; each match gets its own colour span. Example: title "Java basics Java" with
	 * search "Java" colours 0-4 and 12-16.
	 */
	public static SpannableString matcherSearchTitle(int color,String title,String search) {  
        SpannableString s = new SpannableString(title);  
        Pattern p = Pattern.compile(Pattern.quote(search));  
        Matcher m = p.matcher(s);  
        while (m.find()) {  
            int start = m.start();  
            int end = m.end();  
            s.setSpan(new ForegroundColorSpan(color), start, end,  
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
        }  
        return s;  
    
    }  
}

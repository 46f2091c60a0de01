/*
 * Shows a month calendar grid of a bound student's courses, and lets the user swipe between months
 * and tap a day. initData builds a CalendarAdapter and calls addTextToTopTextView, which writes
 * the month header, derives the year-month string date from it and starts the POST in getData. The
 * response goes to proSchedule, which collects the grid positions of days with courses in str and
 * rebuilds the adapter. Swipes on the grid reach onFling, which shifts the static jumpMonth and
 * repeats the header-and-fetch step. A tap filters that month's items to the day, lists them and
 * opens MyCourseActivity.
 */
package com.cn.telnoza.szdt_v2.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.BaseFragment;
import com.cn.telnoza.szdt_v2.bean.ScheduleBean;
import com.cn.telnoza.szdt_v2.bean.ScheduleBean.ScheduleItem;
import com.cn.telnoza.szdt_v2.util.CalendarAdapter;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v2.util.SpecialCalendar;
import com.cn.telnoza.szdt_v3.R;
import com.cn.telnoza.szdt_yzjy.BindSchoolActivity;
import com.cn.telnoza.szdt_yzjy.MyCourseActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own gesture listener, but only onFling does anything; the other callbacks return
 * false or nothing, so only horizontal swipes on the grid have an effect.
 */
public class ScheduleFragment extends BaseFragment implements
		OnGestureListener {

	@ViewInject(R.id.sch_lv)
	private ListView lv;

	@ViewInject(R.id.fl_sch_nodata)
	private FrameLayout fl_sch_nodata;

	@ViewInject(R.id.sch_tv_day)
	private TextView sch_tv_day;

	@ViewInject(R.id.sch_tv_month)
	private TextView sch_tv_month;


	private ViewHolder holder;
	private BitmapUtils bitmapUtils;

	private String userId;

	private String stuId;
	private String dateText, dayText, xd, xy, xm, xxs, xz, positionText,sy,xDay;

	@ViewInject(R.id.sch_ll)
	private LinearLayout sch_ll;

	@ViewInject(R.id.sch_tv1)
	private TextView sch_tv1;
	private String userType;
	private String isBinding;
	private ScheduleAdapter adapter;

	private List<ScheduleItem> schItem = new ArrayList<ScheduleItem>();
	private ScheduleBean schedule;
	/**
	 * Static, so the month offset from today outlives this fragment instance and is reused by the
	 * next one; jumpYear is never changed here and is always passed as 0.
	 */
	private static int jumpMonth = 0; 
	private static int jumpYear = 0; 
	
	private int year_c = 0;
	private int month_c = 0;
	private int day_c = 0;
	private String currentDate = "";
	private GestureDetector gestureDetector = null;
	private CalendarAdapter calV = null;
	@ViewInject(R.id.sch_gridview)
	private GridView gridView = null;
	/**
	 * Injected from the same view id as sch_tv_month, so the header hidden in initData is the one
	 * addTextToTopTextView writes.
	 */
	@ViewInject(R.id.sch_tv_month)
	private TextView topText = null;

	private Resources rs;
	/**
	 * Year and month taken from the header text, such as a four-digit year then "-3" for the third
	 * month; it is sent to the server and parsed again in proSchedule.
	 */
	private String date = "";
	private SpecialCalendar sc = null;

	private boolean isLeapyear = false;
	private int daysOfMonth = 0;
	private int mmonth, myear;
	private int clickTemp = -1;
	/**
	 * Grid positions, as strings, of days that have courses; the same list is handed to every
	 * CalendarAdapter built here and cleared by addTextToTopTextView.
	 */
	private List<String> str = new ArrayList<String>();
	/**
	 * Items of the tapped day only, rebuilt on each tap and passed on to MyCourseActivity.
	 */
	private List<ScheduleItem> sItems = new ArrayList<ScheduleBean.ScheduleItem>();
	

	/**
	 * Formats today without leading zeros and splits it on hyphens; year_c, month_c and day_c are
	 * the reference point every CalendarAdapter gets with jumpMonth.
	 */
	@SuppressLint("SimpleDateFormat")
	public ScheduleFragment() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		
		currentDate = sdf.format(date);
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);
	}

	@Override
	public View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.schedule, null);
		
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		stuId = SharedPreferencesUtil.getStringData(getActivity(), "stuId",
				null);
		userId = SharedPreferencesUtil.getStringData(getActivity(), "userId",
				null);
		userType = SharedPreferencesUtil.getStringData(getActivity(),
				"userType", null);
		isBinding = SharedPreferencesUtil.getStringData(getActivity(),
				"isBinding", null);
		bitmapUtils = new BitmapUtils(context);
		sc = new SpecialCalendar();
		// Without a stored userId nothing is fetched and only the header and calendar area are
		// hidden.
		if (!TextUtils.isEmpty(userId)) {
			if (!TextUtils.isEmpty(stuId)) {
				
				// Needs the fragment as listener; addGridView later routes grid touches to it.
				gestureDetector = new GestureDetector(this); 
				if(isAdded()){
					rs = getResources();
				}

				calV = new CalendarAdapter(context, rs, jumpMonth, jumpYear,
						year_c, month_c, day_c, sch_tv_day, str, clickTemp);
				addGridView();
				gridView.setAdapter(calV);
				// Also starts the first fetch for the shown month, so it must come after calV
				// exists.
				addTextToTopTextView(topText);
			} else {
				fl_sch_nodata.setVisibility(View.VISIBLE);
				sch_tv_month.setVisibility(View.GONE);
				sch_ll.setVisibility(View.GONE);
				// Asks the user to bind a school account, offering to open BindSchoolActivity now
				// or later; onResume picks up the stored stuId on return.
				new AlertDialog.Builder(getActivity())
						.setTitle("温馨提示")
						.setMessage("您还未绑定学校账号")
						.setPositiveButton("现在就去",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int which) {
										Intent intent = new Intent(
												getActivity(),
												BindSchoolActivity.class);
										startActivity(intent);
									}
								})
						.setNegativeButton("下次再说",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int which) {
										dialog.cancel();
									}

								}).show();
			}
		} else {
			sch_tv_month.setVisibility(View.GONE);
			sch_ll.setVisibility(View.GONE);
		}

	}

	@Override
	public void onResume() {
		// Fetches only while no student was stored, e.g. on returning from the bind-school screen:
		// once one is stored, the calendar is built and shown, which sets the month and fetches.
		if (stuId == null) {
			stuId = SharedPreferencesUtil.getStringData(getActivity(), "stuId",
					null);
			if (!TextUtils.isEmpty(stuId)) {
				fl_sch_nodata.setVisibility(View.GONE);
				sch_tv_month.setVisibility(View.VISIBLE);
				sch_ll.setVisibility(View.VISIBLE);
				initData(null);
			}
		}
		super.onResume();
	}
	public void getData() {
		// For user type "23" the userId parameter is sent as null and the field itself stays
		// cleared for later calls.
		if ("23".equals(userType)) {
			userId = null;
		}
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("stuId", stuId);
		params.addBodyParameter("date", date);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("timeLogTag", "1");
		// The request is asynchronous; on success the raw body goes to proSchedule, on failure
		// only a short network toast is shown.
		httpUtils.send(HttpMethod.POST, "https://b.school.example/interface/astudent/loadCourseData.do", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				proSchedule(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(context, "网络不给力哦", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void proSchedule(String result) {

		// Requires a four-digit year then a hyphen at index 4: a date ending "-11" gives month 11,
		// and the month is padded, so month 3 becomes "03" in xm.
		myear = Integer.parseInt(date.substring(0, 4));
		mmonth = Integer.parseInt(date.substring(5));
		getCorrespondDate(myear,mmonth);
		xy = String.valueOf(myear);
		if(mmonth >= 1 && mmonth<10){
			xm = "0"+String.valueOf(mmonth);
		}else {
			xm = String.valueOf(mmonth);
		}
		schedule = GsonUtil.jsonToBean(result, ScheduleBean.class);
		// An empty data list only shows a "no courses this month" toast and leaves the grid as it
		// is.
		if (schedule.data.size() > 0) {
			schItem.addAll(schedule.data);
			// Index of the month's first day in the grid; day j of the month sits at q + j.
			int q = calV.getStartPositon();	
			// collect the grid positions of days that have a scheduled course
			for (int j = 0; j < daysOfMonth; j++) {
				
				// The cell text before the first dot is taken as the day number.
				dayText = calV.getDateByClickItem(j + q).split("\\.")[0];			
				for (int i = 0; i < schItem.size(); i++) {
					dateText = schItem.get(i).date;		
					// Item dates are read as yyyy-MM-dd, so the text from index 8 is the two-digit
					// day.
					xd = dateText.substring(8);
					int xs = Integer.parseInt(dayText);
					if(xs >= 1 && xs <10){
						xxs = "0"+String.valueOf(xs);
						xz = xy+"-"+xm+"-"+xxs;	
						// Day 7 is padded to "07" and matched against the year followed by -xm-07;
						// an item matching both the day and the whole date adds its cell position,
						// and two items on one day add the same position twice.
						if (xxs.equals(xd) && xz.equals(schItem.get(i).date)) {
							positionText = String.valueOf(q + j);
							str.add(positionText);
							
						}
					}else{
						xxs = String.valueOf(xs);
						xz = xy+"-"+xm+"-"+xxs;
						if(xxs.equals(xd) && xz.equals(schItem.get(i).date)){
							positionText = String.valueOf(q + j);
							str.add(positionText);
						}
					}									
				}
			}
				
			if(isAdded()){
				rs = getResources();
			}
			// Rebuilt with the filled str so the marked days can be drawn; listeners are attached
			// again afterwards.
			calV = new CalendarAdapter(context, rs, jumpMonth, jumpYear, year_c,
					month_c, day_c, sch_tv_day, str, clickTemp);
			gridView.setAdapter(calV);
			addGridView();
		} else {
			Toast.makeText(context, "本月暂无课程安排", Toast.LENGTH_SHORT).show();
		}
	}
	public  void getCorrespondDate(int year,int month){
        isLeapyear = sc.isLeapYear(year);				
        daysOfMonth = sc.getDaysOfMonth(isLeapyear, month);
    }
	@Override
	public boolean onDown(MotionEvent e) {

		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
						   float velocityY) {
		int gvFlag = 0;
		// A leftward swipe of more than 120 pixels moves to the next month, a rightward one of the
		// same size to the previous month; smaller moves are not consumed.
		if (e1.getX() - e2.getX() > 120) {
			addGridView();	
			jumpMonth++;		
			if(isAdded()){
				rs = getResources();
			}
			calV = new CalendarAdapter(context, rs, jumpMonth, jumpYear, year_c,
					month_c, day_c, sch_tv_day, str, clickTemp);
			gridView.setAdapter(calV);						
			// Rewrites the header and fetches the new month, which then rebuilds the grid with its
			// marks.
			addTextToTopTextView(topText);
			gvFlag++;
			return true;
		} else if (e1.getX() - e2.getX() < -120) {		
			addGridView();
			jumpMonth--;
			if(isAdded()){
				rs = getResources();
			}
			calV = new CalendarAdapter(context, rs, jumpMonth, jumpYear, year_c,
					month_c, day_c, sch_tv_day, str, clickTemp);
			gridView.setAdapter(calV);
			gvFlag++;
			addTextToTopTextView(topText);
			return true;
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public void addTextToTopTextView(TextView view) {
		// Header such as year 年 month 月; date is the same text with 年 turned into a hyphen and 月
		// dropped.
		StringBuffer textDate = new StringBuffer();	
		textDate.append(calV.getShowYear()).append("年").append(
				calV.getShowMonth()).append("月");
		view.setText(textDate);
		view.setTypeface(Typeface.DEFAULT_BOLD);
		date = view.getText().toString().replace("年", "-").replace("月", "");
		getData();
		// Cleared in this order so the later response of the request just sent fills schItem and
		// str from empty.
		schItem.clear();
		str.clear();
		
	}

	private void addGridView() {
		gridView.setOnTouchListener(new OnTouchListener() { 
		
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Passing every grid touch to the detector is what makes onFling fire.
				return gestureDetector.onTouchEvent(event);
			}
		});

		gridView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				int startPosition = calV.getStartPositon();
				int endPosition = calV.getEndPosition();
				// Cells outside the current month's start to end range, filler days of
				// neighbouring months, ignore taps.
				if (startPosition <= position  && position <= endPosition) {
					String scheduleDay = calV.getDateByClickItem(position).split("\\.")[0];
					sch_tv_day.setText(scheduleDay);
					sch_tv1.setVisibility(View.VISIBLE);
					int day = Integer.parseInt(scheduleDay);					
					// clickdate carries the tapped day also when no course of the month is loaded.
					xDay = day < 10 ? "0" + day : String.valueOf(day);
					sItems.clear();
					
					// Matching uses xy and xm from the last proSchedule run; while schItem is
					// empty the loop is skipped and sItems stays empty.
					for (int i = 0; i < schItem.size(); i++) {								
						String qString = schItem.get(i).date;
						
						if(day>=1 && day<10){
							xDay = "0"+String.valueOf(day);						
							 sy = xy+"-"+xm+"-"+xDay;
							if (xDay.equals(schItem.get(i).date
									.substring(8)) && sy.equals(qString)) {
								sItems.add(schItem.get(i));
							}
						}else{
							xDay = String.valueOf(day);
							sy = xy+"-"+xm+"-"+xDay;
							if(xDay.equals(schItem.get(i).date.substring(8)) && sy.equals(qString)){
								sItems.add(schItem.get(i));
							}
						}				
					}
					
					// Highlights the tapped cell in the current adapter before the day's list is
					// shown.
					calV.setSeclection(position);
					calV.notifyDataSetChanged();
					adapter = new ScheduleAdapter(context, sItems);
					lv.setAdapter(adapter);
					Intent intent = new Intent(context, MyCourseActivity.class);
					// sItems is an ArrayList, so the cast lets the whole list travel as one extra
					// alongside the padded day.
					intent.putExtra("mycourse", (Serializable) sItems);
					intent.putExtra("clickdate", xDay);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Lists one course per row with its time, subject and teacher, reading the given list directly
	 * without copying it.
	 */
	public class ScheduleAdapter extends BaseAdapter {
		public Context context;
		public List<ScheduleItem> list;

		public ScheduleAdapter(Context context, List<ScheduleItem> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object getItem(int position) {

			return list.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates and injects a row only once per recycled view; later calls reuse the holder
			// stored in the view's tag, kept in the outer holder field.
			if (convertView == null) {
				convertView = View
						.inflate(context, R.layout.schedule_item, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.time.setText(list.get(position).time);
			holder.subjectName.setText(list.get(position).subjectName);
			holder.teaName.setText(list.get(position).teaName);
			return convertView;

		}
	}

	/**
	 * Row views of schedule_item, filled by injection in ScheduleAdapter.getView.
	 */
	public class ViewHolder {
		@ViewInject(R.id.sch_tv_tiem)
		private TextView time;

		@ViewInject(R.id.sch_tv_subject)
		private TextView subjectName;

		@ViewInject(R.id.sch_tv_teaname)
		private TextView teaName;

	}
}

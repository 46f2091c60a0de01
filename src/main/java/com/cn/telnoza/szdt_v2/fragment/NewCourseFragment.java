/*
 * Shows a school's online courses as a paged, pull-to-refresh list, with a subject list beside it
 * that filters the courses by title, and a per-course countdown to its end time. Each page is
 * requested by getData and passed to processData, which appends or replaces rows in courseLists
 * and saves the text of page 1 for use when there is no network. The fields currNo,
 * courseListTitle, isUp and isDown are shared by the pull handlers, the subject clicks and the
 * request callbacks, and together they decide which page is fetched and how its result is merged.
 * After each page, a Timer posts a message every minute, and the handler uses it to re-fetch only
 * the server time so the countdowns can be redrawn.
 */
package com.cn.telnoza.szdt_v2.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.BaseFragment;
import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.CourseBean;
import com.cn.telnoza.szdt_v2.bean.QuerySubjectBean;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v2.view.SmartImageView;
import com.cn.telnoza.szdt_v3.R;
import com.cn.telnoza.szdt_yzjy.CourseDetailActivity;
import com.cn.telnoza.szdt_yzjy.LoginActivity;
import com.cn.telnoza.szdt_yzjy.MessageActivity;
import com.cn.telnoza.szdt_yzjy.SearchClassActivity;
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
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NewCourseFragment extends BaseFragment {
    @ViewInject(R.id.course_message_iv_new)
    private ImageView course_message_iv_new;
    @ViewInject(R.id.course_message_ll_new)
    private LinearLayout course_message_ll_new;
    @ViewInject(R.id.course_serach_rl_new)
    private RelativeLayout course_serach_rl_new;
    @ViewInject(R.id.course_fragment_process_new)
    private FrameLayout course_fragment_process_new;
    @ViewInject(R.id.course_fragment_nodata_new)
    private FrameLayout course_fragment_nodata_new;
    @ViewInject(R.id.course_content_lv_new)
    private ListView course_content_lv_new;
    @ViewInject(R.id.course_content_ptr_new)
    private PullToRefreshListView course_content_ptr_new;

    /**
     * The holder of the row being drawn is kept in a field because showTime reads it instead of
     * taking it as a parameter, so showTime must run right after getView sets it.
     */
    private ViewHolder viewHolder;
    private ViewHolder2 viewHolder2;
    private BitmapUtils bitmapUtils;
    /**
     * Page number sent as currNo, starting at 1; pull-up raises it and a failed request for a
     * later page lowers it back.
     */
    private int currNo = 1;
    private CourseBean courseBean;
    /**
     * Rows shown by MyAdapter; it is cleared on pull-down, on a subject tap and on offline
     * pull-up, and otherwise each new page is appended to it.
     */
    private List<CourseBean.CourseList> courseLists = new ArrayList<CourseBean.CourseList>();
    private MyAdapter myAdapter;
    /**
     * Set by the last pull gesture and only flipped by the other gesture, so a subject tap keeps
     * whatever these flags held before.
     */
    private boolean isUp = false;
    private boolean isDown = false;
    /**
     * Server time in milliseconds from the latest response; countdowns measure against it and not
     * against the device clock.
     */
    private long nowDate;
    /**
     * Subject name sent as the title filter; null means all courses.
     */
    private String courseListTitle;
    /**
     * Row of the subject list that is highlighted, where 0 is the all-courses row and n is subject
     * n - 1.
     */
    private int choosePosition = 0;
    private Timer timer;
    /**
     * The Handler is built together with the fragment, so the timer's messages are handled on the
     * thread that created it and not on the Timer thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A message with what 1 re-sends the request for the current page and filter, but
            // keeps only nowDate from the reply, so the rows stay the same and only their
            // countdowns move.
            if (msg.what == 1) {
                HttpUtils httpUtils = new HttpUtils();
                RequestParams params = new RequestParams();
                params.addBodyParameter("currNo", String.valueOf(currNo));
                params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
                params.addBodyParameter("title", courseListTitle);
                httpUtils.send(HttpRequest.HttpMethod.POST, "https://courses.example/interface/aOnline/queryOnlineList.do", params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        CourseBean courseBean = GsonUtil.jsonToBean(responseInfo.result, CourseBean.class);
                        nowDate = courseBean.nowDate;
                        // myAdapter is set by processData, and the timer that sends this message
                        // is only started there, so the adapter already exists by this point.
                        myAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                    }
                });
            }
        }
    };
    private RadioGroup rg_main;

    public NewCourseFragment() {
    }

    public NewCourseFragment(RadioGroup rg_main) {
        this.rg_main = rg_main;
    }

    /**
     * Fills the annotated view fields from the inflated layout, then wires the message and search
     * buttons.
     */
    @Override
    public View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.course_fragment_new, null);
        // Must run before any of the @ViewInject fields are used; until then they are null.
        ViewUtils.inject(this, view);
        bitmapUtils = new BitmapUtils(context);

        // A stored "have" shows the message icon with the notice badge, an empty value shows the
        // plain icon, and any other value leaves the icon from the layout.
        String message_notice = SharedPreferencesUtil.getStringData(getActivity(), "message_notice", "");
        if (TextUtils.isEmpty(message_notice)) {
            course_message_iv_new.setImageResource(R.drawable.message);
        } else if (message_notice.equals("have")) {
            course_message_iv_new.setImageResource(R.drawable.message2);
        }

        course_message_ll_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored user id counts as logged in; without one, the login screen opens with a
                // "message" extra instead of the message screen.
                String userId = SharedPreferencesUtil.getStringData(getActivity(),
                        "userId", null);
                if (!(TextUtils.isEmpty(userId))) {
                    // Opening the messages clears the stored notice flag and the badge, so the
                    // plain icon shows again the next time the view is built.
                    SharedPreferencesUtil.removeStringData(getActivity(),
                            "message_notice");
                    course_message_iv_new.setImageResource(R.drawable.message);
                    Intent intent = new Intent(getActivity(),
                            MessageActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(),
                            LoginActivity.class);
                    intent.putExtra("login", "message");
                    startActivity(intent);
                }
            }
        });

        course_serach_rl_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SearchClassActivity.class);
                startActivity(intent);
            }
        });
        return view;
    }

    /**
     * With no network, the list is filled from the saved page 1; otherwise page 1 and the subject
     * list are requested at the same time.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        if (NetWorkUtil.hasNetWork(getActivity()) == 0) {
            Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
            course_content_ptr_new.setMode(PullToRefreshBase.Mode.DISABLED);
            getCache();
        } else {
            courseLists.clear();
            getData();

            getSubjectData();
        }

        //模式选择   PULL_FROM_START：下拉刷新  PULL_FROM_END：上拉加载  BOTH：上下都可以用
        course_content_ptr_new.setMode(PullToRefreshBase.Mode.BOTH);
        course_content_ptr_new.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isUp = false;
                isDown = true;
                if (NetWorkUtil.hasNetWork(getActivity()) == 0) {
                    Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
                } else {
                    currNo = 1;
                    getData();
                }

                //延时结束刷新
                course_content_ptr_new.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        course_content_ptr_new.onRefreshComplete();
                    }
                }, 1300);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isUp = true;
                isDown = false;
                if (NetWorkUtil.hasNetWork(getActivity()) == 0) {
                    courseLists.clear();
                    // The cache holds page 1, so paging goes on from there.
                    currNo = 1;
                    getCache();
                    Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
                } else {
                    // If this request fails, onFailure lowers currNo again, so the same page is
                    // asked for on the next pull.
                    currNo++;
                    getData();
                }

                //延时结束刷新
                course_content_ptr_new.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        course_content_ptr_new.onRefreshComplete();
                    }
                }, 1300);
            }
        });
    }

    /**
     * Loads the subjects into the side list and makes each tap reload page 1 of the courses with
     * that subject's name as the title filter.
     */
    private void getSubjectData() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));

        httpUtils.send(HttpRequest.HttpMethod.POST, "https://courses.example/interface/aOnline/querySubject.do", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                QuerySubjectBean querySubjectBean = GsonUtil.jsonToBean(responseInfo.result, QuerySubjectBean.class);
                final List<QuerySubjectBean.SubjectList> subjectLists = querySubjectBean.data;

                // Row 0 of this adapter is an extra all-courses row, so subject i is shown at row
                // i + 1.
                SubjectAdapter subjectAdapter = new SubjectAdapter(context, subjectLists, choosePosition);
                course_content_lv_new.setAdapter(subjectAdapter);

                course_content_lv_new.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (position == 0) {
                            choosePosition = 0;
                            // A new adapter is set on each tap so that every row redraws with the
                            // new highlight.
                            SubjectAdapter subjectAdapter = new SubjectAdapter(context, subjectLists, choosePosition);
                            course_content_lv_new.setAdapter(subjectAdapter);
                            course_content_lv_new.setSelection(choosePosition);    //使第几个显示在ListView的第一行
                            courseListTitle = null;
                            courseLists.clear();
                            currNo = 1;
                            getData();
                        } else {
                            choosePosition = position;
                            SubjectAdapter subjectAdapter = new SubjectAdapter(context, subjectLists, choosePosition);
                            course_content_lv_new.setAdapter(subjectAdapter);
                            course_content_lv_new.setSelection(choosePosition);    //使第position个显示在ListView的第一行

                            // Subtracting one skips the all-courses row; for example, a tap on row
                            // 3 picks subject index 2.
                            QuerySubjectBean.SubjectList subjectList = subjectLists.get(position - 1);
                            courseListTitle = subjectList.name;
                            // The old rows are dropped here, because isDown may be false and
                            // processData would otherwise append the new subject's page to them.
                            courseLists.clear();
                            currNo = 1;
                            getData();
                        }
                    }
                });
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    /**
     * Shows the page 1 text saved by processData; when nothing is saved, the list is left as it
     * is.
     */
    private void getCache() {
        String coursecontent = SharedPreferencesUtil.getStringData(getActivity(), "coursecontent", null);
        if (!TextUtils.isEmpty(coursecontent)) {
            processData(coursecontent);
        }

    }

    /**
     * Posts the current page number, school id and title filter, and hands the reply to
     * processData on success.
     */
    private void getData() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("currNo", String.valueOf(currNo));
        params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
        params.addBodyParameter("title", courseListTitle);
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://courses.example/interface/aOnline/queryOnlineList.do", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("test", responseInfo.result);
                // A reply that comes after the tab was left has no screen to fill.
                if (getActivity() == null) {
                    return;
                }
                processData(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // The loading view is hidden on failure too, so that it does not stay on screen.
                course_fragment_process_new.setVisibility(View.GONE);
                // Undoing the page step means a failed pull-up does not skip a page the next time.
                if (currNo > 1) {
                    currNo--;
                } else if (isDown) {
                    // A failed pull-down shows the cached page 1 that currNo now stands at.
                    getCache();
                }
                Toast.makeText(context, "网络不给力哦", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Takes one page of list JSON, either fresh from the server or from the cache. A pull-down
     * clears the list first so the page replaces it; otherwise the page is appended. The raw text
     * of page 1 is saved as "coursecontent" for the offline path in getCache.
     */
    private void processData(String result) {
        if (isDown) {
            courseLists.clear();
        }
        course_fragment_nodata_new.setVisibility(View.GONE);
        // nowDate is taken from every page, so the countdowns of rows already in the list are
        // redrawn against the newest server time.
        courseBean = GsonUtil.jsonToBean(result, CourseBean.class);
        nowDate = courseBean.nowDate;
        // Only page 1 is cached, whatever subject filter produced it, so the offline path always
        // shows the first page of the last filter loaded.
        if (currNo == 1) {
            SharedPreferencesUtil.saveStringData(getActivity(), "coursecontent", result);
        }

        course_fragment_process_new.setVisibility(View.GONE);
        Log.i("test", "" + (courseBean.data == null ? 0 : courseBean.data.size()));
        if (courseBean.data != null && courseBean.data.size() > 0) {
            courseLists.addAll(courseBean.data);
        } else {
            // An empty page reached by pulling up only shows a no-more-data message and keeps the
            // current rows; any other empty result shows the no-data view.
            if (isUp && currNo > 0) {
                Toast.makeText(getActivity(), "没有更多数据了哦，亲", Toast.LENGTH_SHORT).show();
                isUp = false;
            } else {
                course_fragment_nodata_new.setVisibility(View.VISIBLE);
                Toast.makeText(context, "未找到相关的课程哦", Toast.LENGTH_SHORT).show();
            }
        }

        // The adapter is created once, with courseLists; after that, only a data change notice is
        // sent.
        if (myAdapter == null) {
            myAdapter = new MyAdapter(getActivity(), courseLists);
            course_content_ptr_new.setAdapter(myAdapter);
        } else {
            myAdapter.notifyDataSetChanged();
        }

        // Any earlier timer is stopped, so only one minute tick runs at a time; the first tick
        // comes 60 s after this page and then every 60 s.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = 1;
                handler.sendMessage(message);
            }
        }, 60 * 1000, 60 * 1000);

        // Row positions here include one leading row before the courses, so course i is at
        // position i + 1.
        course_content_ptr_new.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, CourseDetailActivity.class);
                intent.putExtra("id", courseLists.get(position - 1).id);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the minute ticks so no more time requests are sent once the view is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Binds one course row (title, prices, cover, sold-out icon and countdown) and keeps its
     * holder in the viewHolder field for showTime.
     */
    public class MyAdapter extends MyBaseAdapter<CourseBean.CourseList> {

        public MyAdapter(Context context, List<CourseBean.CourseList> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.course_content_item, null);
                viewHolder.course_content_title = (TextView) convertView.findViewById(R.id.course_content_title);
                viewHolder.course_content_day1 = (TextView) convertView
                        .findViewById(R.id.course_content_day1);
                viewHolder.course_content_day2 = (TextView) convertView
                        .findViewById(R.id.course_content_day2);
                viewHolder.course_content_hour1 = (TextView) convertView
                        .findViewById(R.id.course_content_hour1);
                viewHolder.course_content_hour2 = (TextView) convertView
                        .findViewById(R.id.course_content_hour2);
                viewHolder.course_content_minute1 = (TextView) convertView
                        .findViewById(R.id.course_content_minute1);
                viewHolder.course_content_minute2 = (TextView) convertView
                        .findViewById(R.id.course_content_minute2);
                viewHolder.course_content_price = (TextView) convertView
                        .findViewById(R.id.course_content_price);
                viewHolder.course_content_price_discount = (TextView) convertView
                        .findViewById(R.id.course_content_price_discount);
                viewHolder.course_content_process = (ImageView) convertView
                        .findViewById(R.id.course_content_process);
                viewHolder.course_content_icon = (ImageView) convertView
                        .findViewById(R.id.course_content_icon);
                viewHolder.course_content_picture = (SmartImageView) convertView.findViewById(R.id.course_content_picture);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            CourseBean.CourseList courseList = list.get(position);

            String title = courseList.title;
            viewHolder.course_content_title.setText(title);
            // The state image is reset here because a recycled row may still show the previous
            // course's image, and showTime only sets it in some cases.
            viewHolder.course_content_process.setVisibility(View.GONE);
            long endTime = courseList.endTime;
            long beginTime = courseList.beginTime;

            // Must follow the holder setup above, since showTime draws into whatever viewHolder
            // points to at that moment.
            showTime(endTime, beginTime);

            //价格
            viewHolder.course_content_price.setText("￥" + courseList.price);
            viewHolder.course_content_price_discount.setText("￥" + courseList.originalPrice);

            viewHolder.course_content_picture.setRatio(1.0f);
            // The cover URL is kept as the image's tag, so a recycled row that already shows the
            // same cover is not loaded again.
            if (!courseList.cover.equals(viewHolder.course_content_picture.getTag())) {
                bitmapUtils.display(viewHolder.course_content_picture, courseList.cover);
                viewHolder.course_content_picture.setTag(courseList.cover);
            }

            // Hidden first so that a recycled row loses the icon when this course's isLootAll is
            // not 1.
            viewHolder.course_content_icon.setVisibility(View.GONE);
            int isLootAll = courseList.isLootAll;
            if (isLootAll == 1) {
                viewHolder.course_content_icon.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }

    /**
     * Writes the time left until endTime as two-digit days, hours and minutes into the current
     * row, and picks a state image from how much of the begin-to-end span is left. Seconds are
     * dropped. For example, 2 days 5 h 30 min 20 s left gives 02, 05 and 30.
     */
    public void showTime(long endTime, long beginTime) {
        // 结束时间-开始时间
        long allRemainTime = endTime - beginTime;
        // 结束时间-当前时间
        long remainTime = endTime - nowDate;

        // 61 s or more left counts as running; less than that shows all zeros and the finished
        // image.
        if (remainTime >= 61000) {
            // The share left of the whole span picks the image: over 0.9 and up to 1.0 is just
            // started, under 0.1 is nearly over, and over 1.0 means nowDate is still before
            // beginTime. For example, a 100 h course with 95 h left gives 0.95 and the start
            // image.
            if ((double) remainTime / allRemainTime > 0.9 && (double) remainTime / allRemainTime <= 1.0) {
                viewHolder.course_content_process.setVisibility(View.VISIBLE);
                viewHolder.course_content_process.setImageResource(R.drawable.course_process_start);
            } else if ((double) remainTime / allRemainTime < 0.1) {
                viewHolder.course_content_process.setVisibility(View.VISIBLE);
                viewHolder.course_content_process.setImageResource(R.drawable.course_process_end);
            } else if ((double) remainTime / allRemainTime > 1.0) {
                viewHolder.course_content_process.setVisibility(View.VISIBLE);
                viewHolder.course_content_process.setImageResource(R.drawable.course_process_not_started);
            } else {
                viewHolder.course_content_process.setVisibility(View.GONE);
            }

            // 天
            if (remainTime / 1000 / 3600 / 24 >= 1 && remainTime / 1000 / 3600 / 24 < 10) {
                viewHolder.course_content_day1.setText(String.valueOf(0));
                viewHolder.course_content_day2.setText(String.valueOf(Math.floor(remainTime / 1000 / 3600 / 24)).substring(0, 1));

                remainTime = remainTime
                        - Long.parseLong(String.valueOf(Math.floor(remainTime / 1000 / 3600 / 24)).substring(0, 1)) * 24 * 3600 * 1000;
            } else if (remainTime / 1000 / 3600 / 24 >= 10) {
                // For two-digit counts the tens digit comes from days / 10 and the units from days
                // minus ten times that. For example, 12 days gives "1" and "2", and the cut "12"
                // then removes 12 days' worth of milliseconds.
                viewHolder.course_content_day1.setText(String.valueOf(Math.floor(remainTime / 1000 / 3600 / 24 / 10)).substring(0, 1));
                viewHolder.course_content_day2.setText(String.valueOf(Math.floor(remainTime / 1000 / 3600 / 24) - Math.floor(remainTime / 1000 / 3600 / 24 / 10) * 10).substring(0, 1));

                remainTime = remainTime
                        - Long.parseLong(String.valueOf(Math.floor(remainTime / 1000 / 3600 / 24)).substring(0, 2)) * 24 * 3600 * 1000;
            } else {
                viewHolder.course_content_day1.setText(String.valueOf(0));
                viewHolder.course_content_day2.setText(String.valueOf(0));
            }

            // 时
            if (remainTime / 1000 / 3600 >= 1 && remainTime / 1000 / 3600 < 10) {
                viewHolder.course_content_hour1.setText(String.valueOf(0));
                viewHolder.course_content_hour2.setText(String.valueOf(Math.floor(remainTime / 1000 / 3600)).substring(0, 1));

                remainTime = remainTime
                        - Long.parseLong(String.valueOf(Math.floor(remainTime / 1000 / 3600)).substring(0, 1)) * 3600 * 1000;
            } else if (remainTime / 1000 / 3600 >= 10) {
                viewHolder.course_content_hour1.setText(String.valueOf(Math.floor(remainTime / 1000 / 3600 / 10)).substring(0, 1));
                viewHolder.course_content_hour2.setText(String.valueOf(Math.floor(remainTime / 1000 / 3600) - Math.floor(remainTime / 1000 / 3600 / 10) * 10).substring(0, 1));

                remainTime = remainTime
                        - Long.parseLong(String.valueOf(Math.floor(remainTime / 1000 / 3600)).substring(0, 2)) * 3600 * 1000;
            } else {
                viewHolder.course_content_hour1.setText(String.valueOf(0));
                viewHolder.course_content_hour2.setText(String.valueOf(0));
            }

            // 分
            if (remainTime / 1000 / 60 >= 1 && remainTime / 1000 / 60 < 10) {
                viewHolder.course_content_minute1.setText(String.valueOf(0));
                viewHolder.course_content_minute2.setText(String.valueOf(Math.floor(remainTime / 1000 / 60)).substring(0, 1));
            } else {
                viewHolder.course_content_minute1.setText(String.valueOf(Math.floor(remainTime / 1000 / 60 / 10)).substring(0, 1));
                viewHolder.course_content_minute2.setText(String.valueOf(Math.floor(remainTime / 1000 / 60) - Math.floor(remainTime / 1000 / 60 / 10) * 10).substring(0, 1));
            }

        } else {
            viewHolder.course_content_day1.setText(String.valueOf(0));
            viewHolder.course_content_day2.setText(String.valueOf(0));
            viewHolder.course_content_hour1.setText(String.valueOf(0));
            viewHolder.course_content_hour2.setText(String.valueOf(0));
            viewHolder.course_content_minute1.setText(String.valueOf(0));
            viewHolder.course_content_minute2.setText(String.valueOf(0));
            viewHolder.course_content_process.setVisibility(View.VISIBLE);
            viewHolder.course_content_process.setImageResource(R.drawable.course_process_over);
        }

    }

    public class ViewHolder {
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
     * Lists an all-courses row followed by one row per subject, and highlights the row at
     * choosePosition.
     */
    public class SubjectAdapter extends BaseAdapter {
        private Context context;
        private List<QuerySubjectBean.SubjectList> list;
        private int choosePosition;

        public SubjectAdapter(Context context, List<QuerySubjectBean.SubjectList> list, int choosePosition) {
            this.context = context;
            this.list = list;
            this.choosePosition = choosePosition;
        }

        @Override
        public int getCount() {
            // The extra row is the all-courses entry at position 0.
            return list.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                viewHolder2 = new ViewHolder2();
                convertView = View.inflate(context, R.layout.subject_item, null);
                viewHolder2.subject_item_rl = (RelativeLayout) convertView.findViewById(R.id.subject_item_rl);
                viewHolder2.subject_item_tv = (TextView) convertView.findViewById(R.id.subject_item_tv);
                convertView.setTag(viewHolder2);
            } else {
                viewHolder2 = (ViewHolder2) convertView.getTag();
            }
            if (position == 0) {
                viewHolder2.subject_item_tv.setText("全部课程");
                // Every row is first reset to black text on the grey background, because a
                // recycled view may still carry the highlight of another row.
                viewHolder2.subject_item_tv.setTextColor(getResources().getColor(R.color.black));
                viewHolder2.subject_item_rl.setBackgroundColor(Color.parseColor("#F2ECEC"));
            } else {
                QuerySubjectBean.SubjectList subjectList = list.get(position - 1);
                viewHolder2.subject_item_tv.setText(subjectList.name);
                viewHolder2.subject_item_tv.setTextColor(getResources().getColor(R.color.black));
                viewHolder2.subject_item_rl.setBackgroundColor(Color.parseColor("#F2ECEC"));
            }
            // The chosen row is then set to the highlight colour on a white background, over the
            // defaults set above.
            if (position == choosePosition) {
                viewHolder2.subject_item_tv.setTextColor(getResources().getColor(R.color.course_category));
                viewHolder2.subject_item_rl.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            return convertView;
        }

    }

    public class ViewHolder2 {
        public RelativeLayout subject_item_rl;
        public TextView subject_item_tv;
    }
}

/*
 * Shows a paged list of courses, each row with a live countdown and a progress badge, plus a
 * category popup, a search link and a message link. Course pages come from queryOnlineList.do, or
 * from page 1 saved in SharedPreferences when there is no network, and both paths end in
 * processData. processData appends rows to courseLists, which the adapter and the row click
 * handler share, and restarts a one-second Timer. The Timer posts to the Handler, which advances
 * the shared nowDate and redraws every row. The page number, category title and pull flags are
 * fields that the pull handlers and click handlers set before calling getData.
 */
package com.cn.telnoza.szdt_v2.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 课程
 */
public class CourseFragment extends BaseFragment {
    @ViewInject(R.id.tv_main_title)
    private TextView tv_main_title;// 标题
    @ViewInject(R.id.course_message_ll)
    private LinearLayout course_message_ll;// 消息布局
    @ViewInject(R.id.course_message_iv)
    private ImageView course_message_iv;// 消息图片
    @ViewInject(R.id.course_serach_iv)
    private ImageView course_serach_iv;// 搜索跳转页面
    @ViewInject(R.id.course_category_ll)
    private LinearLayout course_category_ll;// 分类布局
    @ViewInject(R.id.course_category_iv)
    private ImageView course_category_iv;// 分类箭头
    @ViewInject(R.id.course_category_tv)
    private TextView course_category_tv;// 分类文字
    @ViewInject(R.id.course_category_all)
    private TextView course_category_all;// 全部按钮
    @ViewInject(R.id.course_fragment_nodata)
    private FrameLayout course_fragment_nodata;// 无数据VIEW

    /**
     * Page numbers start at 1. A pull-up adds one, while a pull-down, a category choice or 全部
     * resets it to 1. It is also the gate for caching: only page 1 is saved.
     */
    private int currNo = 1;// 当前页码
    @ViewInject(R.id.course_content_ptr)
    private PullToRefreshListView course_content_ptr;
    private BitmapUtils bitmapUtils;// 网络资源加载
    private MyAdapter myAdapter;
    /**
     * Keeps one list object for the fragment's life. It is cleared and refilled in place and
     * handed to MyAdapter once, and the row click handler indexes into it.
     */
    private List<CourseBean.CourseList> courseLists = new ArrayList<CourseBean.CourseList>();
    private CourseBean courseBean;
    private ListView refreshableView;
    /**
     * Server time in milliseconds from the latest reply. The Handler adds 1000 on each tick, so
     * countdowns move without a new request.
     */
    private long nowDate;
    /**
     * Only the pull handlers set these, so a category or 全部 reload keeps whatever values the last
     * pull left. processData clears the list only when isDown is true.
     */
    private boolean isUp = false, isDown = false;
    /**
     * Replaced on every processData and cancelled in onDestroyView, so at most one tick source is
     * scheduled at a time.
     */
    private Timer timer;
    private Intent intent;
    private String courseListTitle;// 课程列表标题
    private String couresejump;// 课程分类跳转页
    @ViewInject(R.id.course_fragment_process)
    private FrameLayout course_fragment_process;// 课程列表进度条
    /**
     * Rebuilt each time the category bar is tapped. The subject request callback and the dismiss
     * listener refer back to it.
     */
    private PopupWindow pw;

    /**
     * 定时器
     */
    private Handler handler = new Handler() {

        // Timer ticks arrive with what == 1 and are handled on the thread that created the
        // Handler, not the Timer's thread. Each tick moves the shared clock one second and rebinds
        // the visible rows, so showTime recomputes every countdown.
        public void handleMessage(Message msg) {

            if (msg.what == 1) {

                nowDate += 1000;
                myAdapter.notifyDataSetChanged();
            }
        }

    };

    @Override
    public View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.course_fragment, null);
        // Injection must follow inflate, because the @ViewInject fields stay unset until this call
        // binds them to this view.
        ViewUtils.inject(this, view);
        // 标题布局设置
        tv_main_title.setText("课程");
        course_message_ll.setVisibility(View.VISIBLE);
        course_serach_iv.setVisibility(View.VISIBLE);
        timer = new Timer();
        bitmapUtils = new BitmapUtils(context);
        // 移除私有pw
        SharedPreferencesUtil.removeStringData(context, "pw");
        refreshableView = course_content_ptr.getRefreshableView();
        // 判断信息列表的信息有无阅读
        String message_notice = SharedPreferencesUtil.getStringData(getActivity(), "message_notice", "");
        // An empty flag shows the plain icon, and "have" shows the unread icon. Any other value
        // leaves the icon from the layout.
        if (TextUtils.isEmpty(message_notice)) {
            course_message_iv.setImageResource(R.drawable.message);
        } else {
            if (message_notice.equals("have")) {
                course_message_iv.setImageResource(R.drawable.message2);
            }
        }
        // 题头右上角消息跳转
        course_message_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断是不是登录
                if (!TextUtils.isEmpty(SharedPreferencesUtil.getStringData(getActivity(), "userId", null))) {
                    SharedPreferencesUtil.removeStringData(getActivity(), "message_notice");
                    course_message_iv.setImageResource(R.drawable.message);
                    Intent intent = new Intent(getActivity(), MessageActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("login", "message");
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    /**
     * A first load with no network shows the cached page 1. With a network it fetches page 1 at
     * currNo 1, with both pull flags false, so processData appends to the list emptied here.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        // 判断是否有网
        if (NetWorkUtil.hasNetWork(getActivity()) == 0) {
            Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
            course_content_ptr.setMode(PullToRefreshBase.Mode.DISABLED);
            // 加载本地的数据
            getCache();
        } else {
            courseLists.clear();
            // 加载网络数据
            getData();
        }
        /**
         * 上拉下拉刷新监听
         */
        course_content_ptr.setMode(PullToRefreshBase.Mode.BOTH);
        // OnRefreshListener2 gives pull-down and pull-up separate callbacks. Each callback sets
        // the flags first, because processData and the failure callback read them when the reply
        // arrives.
        course_content_ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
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
                // Ends the refresh animation after 1.3 s whatever the request does, because
                // neither callback of getData calls onRefreshComplete.
                course_content_ptr.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        course_content_ptr.onRefreshComplete();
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
                    // Asks for the next page. The reply is appended, because isDown is false. If
                    // the request fails, the failure callback lowers currNo again.
                    currNo += 1;
                    getData();
                }
                course_content_ptr.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        course_content_ptr.onRefreshComplete();
                    }
                }, 1300);

            }
        });

    }

    /**
     * course_message_ll is listed here but has no case, so the listener set in initView handles
     * its taps.
     */
    @OnClick({R.id.course_category_all, R.id.course_category_ll, R.id.course_serach_iv, R.id.course_message_ll})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.course_category_all:
                // 全部的
                currNo = 1;
                courseLists.clear();
                // Dropping the title removes the category filter. The list is cleared here because
                // isDown may be false and processData would otherwise append.
                courseListTitle = null;
                getData();
                break;
            case R.id.course_category_ll:
                course_category_tv.setTextColor(getResources().getColor(R.color.course_category));
                course_category_iv.setImageResource(R.drawable.course_arrow_top);
                // 加载分类布局
                View pwView = LayoutInflater.from(getActivity()).inflate(R.layout.course_category_pw, null);
                // A non-null background together with focusable and outside-touchable lets a tap
                // outside the popup dismiss it. That fires the dismiss listener, which undoes the
                // dimming and arrow change.
                pw = new PopupWindow(pwView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                pw.setBackgroundDrawable(new ColorDrawable());
                pw.setFocusable(true);
                pw.setOutsideTouchable(true);
                pw.setTouchable(true);
                pw.setAnimationStyle(android.R.style.Animation_Dialog);

                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                // Dims the whole activity window to 70 % while the popup is up. The dismiss
                // listener restores alpha to 1.
                lp.alpha = 0.7f;
                getActivity().getWindow().setAttributes(lp);
                pw.showAsDropDown(course_category_ll);
                final ListView lv_pw = (ListView) pwView.findViewById(R.id.lv_pw);
                /**
                 * 网络加载lv_pw的item
                 */
                final HttpUtils httpUtils = new HttpUtils();
                final RequestParams params = new RequestParams();
                // Categories are asked for the same school as the course list, and they are
                // fetched again every time the popup opens.
                params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));

                httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.learning.example/interface/aOnline/querySubject.do", params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        final QuerySubjectBean querySubjectBean = GsonUtil.jsonToBean(responseInfo.result, QuerySubjectBean.class);
                        final List<QuerySubjectBean.SubjectList> subjectLists = querySubjectBean.data;
                        // With no subjects the popup closes at once, and the item listener set
                        // below has no rows to serve.
                        if (subjectLists.size() == 0) {
                            // 列表为空
                            pw.dismiss();
                            Toast.makeText(context, "暂无分类列表哦", Toast.LENGTH_SHORT).show();
                        } else {
                            SubjectAdapter subjectAdapter = new SubjectAdapter(context, subjectLists);
                            lv_pw.setAdapter(subjectAdapter);
                        }
                        // A choice restarts paging at page 1 filtered by the subject name. The
                        // list is cleared here because processData clears it only after a
                        // pull-down.
                        lv_pw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                QuerySubjectBean.SubjectList subjectList = subjectLists.get(position);
                                courseListTitle = subjectList.name;
                                courseLists.clear();
                                currNo = 1;
                                // 重新加载数据
                                getData();
                                // 保存选中的分类
                                SharedPreferencesUtil.removeStringData(context, "pw");
                                // The stored name is what SubjectAdapter compares against, so the
                                // chosen row shows highlighted the next time the popup opens.
                                SharedPreferencesUtil.saveStringData(context, "pw", subjectList.name);
                                pw.dismiss();

                            }
                        });

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }
                });

                /**
                 * 分类的dismiss事件
                 */
                pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Runs for both an outside tap and an item choice, resetting the bar's
                        // colour and arrow and undoing the 0.7 window alpha.
                        course_category_tv.setTextColor(getResources().getColor(R.color.black));
                        course_category_iv.setImageResource(R.drawable.course_arrow_bottom);
                        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                        lp.alpha = 1;
                        getActivity().getWindow().setAttributes(lp);
                    }
                });

                break;
            case R.id.course_serach_iv:
                // Opens the search screen, which needs no login check.
                Intent intent = new Intent(getActivity(), SearchClassActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    /**
     * 加载自身本地的缓存数据
     */
    private void getCache() {
        // 加载数据
        String jsonString = SharedPreferencesUtil.getStringData(getActivity(), "coursecontent", null);
        // Nothing is saved until a page-1 reply has arrived, so with no cache the list and the
        // no-data view stay as they were.
        if (!TextUtils.isEmpty(jsonString)) {
            // 解析数据
            processData(jsonString);
        }
    }

    /**
     * 加载课程的网络数据
     */
    private void getData() {
        // A new HttpUtils is made per call. A successful reply goes through processData, the same
        // path as the cached JSON.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // Sends the current page and category title. A failed request takes back the page a pull-up
        // advanced and leaves the list's rows as they are, except after a pull-down.
        params.addBodyParameter("currNo", String.valueOf(currNo));
        // 学校ID
        params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
        // The chosen category name, or null before any choice and after 全部.
        params.addBodyParameter("title", courseListTitle);

        httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.learning.example/interface/aOnline/queryOnlineList.do", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // 请求成功
                Log.i("test", responseInfo.result);
                // A reply that comes after the tab was left has no screen to fill.
                if (getActivity() == null) {
                    return;
                }
                processData(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // 请求失败
                course_fragment_process.setVisibility(View.GONE);
                // Example: a pull-up from page 2 asks for page 3. On failure currNo drops back to
                // 2, so the next pull-up asks for page 3 again.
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
     * Parses a page of JSON, takes its nowDate as the clock, appends its rows, and shows either
     * the rows, a no-data view or a no-more toast. It then restarts the tick timer and sets the
     * row click handler. Cached and network JSON both come through here.
     */
    private void processData(String json) {
        // 判断下拉，清空集合，重新加载数据
        if (isDown) {
            courseLists.clear();
        }
        // Hidden first, so only an empty non-pull-up result shows it again below.
        course_fragment_nodata.setVisibility(View.GONE);
        // 解析数据
        courseBean = GsonUtil.jsonToBean(json, CourseBean.class);
        nowDate = courseBean.nowDate;
        // 数据存入SharedPreferences (page 1 only, which getCache shows)
        if (currNo == 1) {
            // Saving only page 1 keeps the cache in step with getCache, which shows one page and
            // lets paging go on from page 1.
            SharedPreferencesUtil.saveStringData(getActivity(), "coursecontent", json);
        }
        course_fragment_process.setVisibility(View.GONE);
        Log.i("test", (courseBean.data == null ? 0 : courseBean.data.size()) + "");
        // 判断数据的条数
        if (courseBean.data != null && courseBean.data.size() > 0) {
            // 数据填充到集合
            courseLists.addAll(courseBean.data);
        } else {
            // An empty page after a pull-up only means the list has ended, so the rows stay and a
            // toast says so. Any other empty result shows the no-data view.
            if (!(isUp && currNo > 0)) {
                // 当前没有数据了
                course_fragment_nodata.setVisibility(View.VISIBLE);
                Toast.makeText(context, "未找到相关的课程哦", Toast.LENGTH_SHORT).show();
            } else {

                Toast.makeText(getActivity(), "没有更多数据了哦，亲", Toast.LENGTH_SHORT).show();
            }
        }
        // 创建adapter
        if (myAdapter == null) {
            // The adapter is built on the first batch. Later batches only notify the existing
            // adapter that courseLists changed.
            myAdapter = new MyAdapter(getActivity(), courseLists);
            course_content_ptr.setAdapter(myAdapter);
        } else {
            myAdapter.notifyDataSetChanged();
        }

        // 定时器
        timer.cancel();
        // A cancelled Timer cannot be scheduled again, so a new one is made. It first fires after
        // 1000 ms, then every 1000 ms.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = 1;
                handler.sendMessage(message);
            }
        }, 1000, 1000);
        /**
         * 设置item的监听事件
         */
        course_content_ptr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, CourseDetailActivity.class);
                // Subtracts one because the pull-to-refresh list counts a header row ahead of the
                // course rows. The course id is sent to the detail screen as "id".
                intent.putExtra("id", courseLists.get(position - 1).id);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the ticks once the view is gone, so the Handler no longer redraws rows through an
        // adapter whose view has been torn down.
        timer.cancel();
    }

    /**
     * 当前item的viewholder，供showTime使用
     */
    private ViewHolder viewHolder;

    /**
     * Binds one course row: title, prices, cover and sale icon, with the countdown drawn by
     * showTime. It shares the fragment's viewHolder field with showTime.
     */
    public class MyAdapter extends MyBaseAdapter<CourseBean.CourseList> {

        public MyAdapter(Context context, List<CourseBean.CourseList> childs) {
            super(context, childs);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row finds its views once and keeps them in the tag. A recycled row reads them
            // back from the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.course_content_item, null);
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
            CourseBean.CourseList courseList = list.get(position);
            viewHolder.course_content_title.setText(courseList.title);
            // 基本的设置
            viewHolder.course_content_process.setVisibility(View.GONE);
            // showTime takes no row argument and writes through the viewHolder field, so it must
            // run right after that field is set for this row.
            showTime(courseList.endTime, courseList.beginTime);
            viewHolder.course_content_price.setText("￥" + courseList.price);
            viewHolder.course_content_price_discount.setText("￥" + courseList.originalPrice);
            /* 设置图片加载 */
            viewHolder.course_content_picture.setRatio(1);
            // The cover URL is kept in the image's tag, so a redraw every second does not reload
            // the same picture. cover must be non-null, because equals is called on it.
            if (!courseList.cover.equals(viewHolder.course_content_picture.getTag())) {
                bitmapUtils.display(viewHolder.course_content_picture, courseList.cover);
                viewHolder.course_content_picture.setTag(courseList.cover);
            }
            // Reset on each bind because rows are reused. Only isLootAll == 1 shows the icon.
            viewHolder.course_content_icon.setVisibility(View.GONE);
            if (courseList.isLootAll == 1) {
                viewHolder.course_content_icon.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Lists the categories in the popup and marks the row whose name matches the name stored under
     * "pw".
     */
    public class SubjectAdapter extends BaseAdapter {
        private List<QuerySubjectBean.SubjectList> list;
        private Context context;
        private String pwContent;

        public SubjectAdapter(Context context, List<QuerySubjectBean.SubjectList> list) {
            this.context = context;
            this.list = list;
            // Read once, when the adapter is built for each popup, so a later choice shows up the
            // next time the popup opens.
            pwContent = SharedPreferencesUtil.getStringData(context, "pw", null);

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
            // Every row reports id 0. The popup's item listener works from position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder2 viewHolder2;
            if (convertView == null) {

                convertView = View.inflate(context, R.layout.pw_item, null);
                viewHolder2 = new ViewHolder2(convertView);
            }

            // ViewHolder2's constructor stores itself as the tag, so this read works for new and
            // recycled views alike.
            viewHolder2 = (ViewHolder2) convertView.getTag();
            QuerySubjectBean.SubjectList subjectList = list.get(position);
            viewHolder2.pw_item_tv.setText(subjectList.name);
            // Each bind resets to the unmarked look first, because recycled views may carry the
            // mark of another row.
            viewHolder2.pw_item_iv.setVisibility(View.INVISIBLE);
            viewHolder2.pw_item_tv.setTextColor(Color.BLACK);
            if (pwContent != null) {
                if (viewHolder2.pw_item_tv.getText().toString().equals(pwContent)) {
                    viewHolder2.pw_item_iv.setVisibility(View.VISIBLE);
                    viewHolder2.pw_item_tv.setTextColor(getResources().getColor(R.color.course_category));
                }
            }


            return convertView;
        }

        /**
         * Injects its two views from the row and tags the row with itself. That is what getView
         * depends on.
         */
        private class ViewHolder2 {
            @ViewInject(R.id.pw_item_tv)
            public TextView pw_item_tv;
            @ViewInject(R.id.pw_item_iv)
            public ImageView pw_item_iv;

            public ViewHolder2(View view) {
                ViewUtils.inject(this, view);
                view.setTag(this);
            }
        }
    }

    /**
     * viewholder的内部类
     */
    public class ViewHolder {
        /**
         * Each of days, hours and minutes is shown as two TextViews holding the tens digit and the
         * units digit.
         */
        public TextView course_content_title;
        public TextView course_content_day1;
        public TextView course_content_day2;
        // hour
        public TextView course_content_hour1;

        public TextView course_content_hour2;
        // minute
        public TextView course_content_minute1;
        public TextView course_content_minute2;
        public TextView course_content_price;
        public TextView course_content_price_discount;
        public ImageView course_content_process;
        public ImageView course_content_icon;
        public SmartImageView course_content_picture;
    }


    /**
     * 显示倒计时和进度标记
     */
    public void showTime(long endTime, long beginTime) {
        // allRemainTime is the course's full span, and remainTime is what is left by the ticking
        // clock. Their ratio picks the badge, and remainTime is stripped of whole days, then whole
        // hours, to give the digits. Example: begin 0 and end 100 h with nowDate 5 h gives
        // remainTime 95 h, a ratio of 0.95, and the start badge.
        long allRemainTime = endTime - beginTime;
        // 剩余时间
        long remainTime = endTime - nowDate;
        // Under 61 s left, the else branch shows all zeros and the finished badge instead of
        // counting down.
        if (remainTime >= 61000) {
            // A ratio above 1 means nowDate is before beginTime. A ratio over 0.9 up to 1 means
            // early in the run, and under 0.1 means near the end. Ratios from 0.1 to 0.9 show no
            // badge.
            if ((double) remainTime / allRemainTime > 0.9 && (double) remainTime / allRemainTime <= 1) {
                viewHolder.course_content_process.setVisibility(View.VISIBLE);
                viewHolder.course_content_process.setImageResource(R.drawable.course_process_start);
            } else if ((double) remainTime / allRemainTime < 0.1) {
                viewHolder.course_content_process.setVisibility(View.VISIBLE);
                viewHolder.course_content_process.setImageResource(R.drawable.course_process_end);

            } else if ((double) remainTime / allRemainTime > 1) {
                viewHolder.course_content_process.setVisibility(View.VISIBLE);
                viewHolder.course_content_process.setImageResource(R.drawable.course_process_not_started);
            } else {
                viewHolder.course_content_process.setVisibility(View.GONE);
            }
            // 设置天数
            if (remainTime / 1000 / 60 / 60 / 24 >= 1 && remainTime / 1000 / 60 / 60 / 24 < 10) {
                // The day count is a long, and Math.floor turns it into a double such as 3.0. Its
                // first character "3" is the units digit, the tens digit is 0, and 3 days are then
                // taken off remainTime.
                viewHolder.course_content_day1.setText(String.valueOf(0));
                viewHolder.course_content_day2.setText(String.valueOf(Math.floor(remainTime / 1000 / 60 / 60 / 24)).substring(0, 1));
                remainTime = remainTime
                        - Long.parseLong(String.valueOf(Math.floor(remainTime / 1000 / 60 / 60 / 24)).substring(0, 1)) * 24 * 60 * 60 * 1000;
            } else if (remainTime / 1000 / 60 / 60 / 24 >= 10) {
                // Example with 12 days: floor(12 / 10) = 1.0 gives "1", and 12.0 − 1.0 × 10 = 2.0
                // gives "2". The first two characters of "12.0" then remove 12 days.
                viewHolder.course_content_day1.setText(String.valueOf(Math.floor(remainTime / 1000 / 60 / 60 / 24 / 10)).substring(0, 1));
                viewHolder.course_content_day2.setText(String.valueOf(Math.floor(remainTime / 1000 / 60 / 60 / 24) - Math.floor(remainTime / 1000 / 60 / 60 / 24 / 10) * 10).substring(0, 1));
                remainTime = remainTime
                        - Long.parseLong(String.valueOf(Math.floor(remainTime / 1000 / 60 / 60 / 24)).substring(0, 2)) * 24 * 60 * 60 * 1000;

            } else {
                viewHolder.course_content_day1.setText(String.valueOf(0));
                viewHolder.course_content_day2.setText(String.valueOf(0));
            }
            // 设置小时
            if (remainTime / 1000 / 60 / 60 >= 1 && remainTime / 1000 / 60 / 60 < 10) {
                // After the whole days are removed, hours are split the same way. For example, 5 h
                // gives "0" and "5", and 5 hours are subtracted.
                viewHolder.course_content_hour1.setText(String.valueOf(0));
                viewHolder.course_content_hour2.setText(String.valueOf(Math.floor(remainTime / 1000 / 60 / 60)).substring(0, 1));
                remainTime = remainTime
                        - Long.parseLong(String.valueOf(Math.floor(remainTime / 1000 / 60 / 60)).substring(0, 1)) * 60 * 60 * 1000;
            } else if (remainTime / 1000 / 60 / 60 >= 10) {
                viewHolder.course_content_hour1.setText(String.valueOf(Math.floor(remainTime / 1000 / 60 / 60 / 10)).substring(0, 1));
                viewHolder.course_content_hour2.setText(String.valueOf(Math.floor(remainTime / 1000 / 60 / 60) - Math.floor(remainTime / 1000 / 60 / 60 / 10) * 10).substring(0, 1));
                remainTime = remainTime
                        - Long.parseLong(String.valueOf(Math.floor(remainTime / 1000 / 60 / 60)).substring(0, 2)) * 60 * 60 * 1000;
            } else {
                viewHolder.course_content_hour1.setText(String.valueOf(0));
                viewHolder.course_content_hour2.setText(String.valueOf(0));
            }
            // 设置分钟
            if (remainTime / 1000 / 60 >= 1 && remainTime / 1000 / 60 < 10) {
                viewHolder.course_content_minute1.setText(String.valueOf(0));
                viewHolder.course_content_minute2.setText(String.valueOf(Math.floor(remainTime / 1000 / 60)).substring(0, 1));
            } else {
                // Covers both 0 and 10–59 minutes. For example, 45 gives "4" and "5", and 0 gives
                // "0" and "0". Leftover seconds are dropped.
                viewHolder.course_content_minute1.setText(String.valueOf(Math.floor(remainTime / 1000 / 60 / 10)).substring(0, 1));
                viewHolder.course_content_minute2.setText(String.valueOf(Math.floor(remainTime / 1000 / 60) - Math.floor(remainTime / 1000 / 60 / 10) * 10)
                        .substring(0, 1));
            }
        } else {
            // A course with under 61 s left, or already past endTime, shows 00:00:00 and the
            // finished badge.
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
}

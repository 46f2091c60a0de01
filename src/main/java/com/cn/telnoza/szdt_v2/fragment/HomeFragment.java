/*
 * Home screen fragment that shows a pull-to-refresh news list topped by two header views: an
 * auto-rolling image banner with dot indicators and a grid of up to eight menu columns. Page data
 * comes from a POST request or from the cached first page in shared preferences, and both paths go
 * through processData. processData parses the JSON into HomeBean and refills the shared lists
 * infos, rollImgs and menus that the adapters read. Pulling down resets currNo to 1 and replaces
 * the list; pulling up increments currNo and appends the next page. Taps on items, banner images
 * and menu cells open detail, column or login screens, and a top-bar icon reflects a stored
 * unread-message flag.
 */
package com.cn.telnoza.szdt_v2.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.BaseFragment;
import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.HomeBean;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v2.view.MyGridView;
import com.cn.telnoza.szdt_v2.view.RollViewPager;
import com.cn.telnoza.szdt_v3.R;
import com.cn.telnoza.szdt_yzjy.HomeItemActivity;
import com.cn.telnoza.szdt_yzjy.HomeItemDetailActivity;
import com.cn.telnoza.szdt_yzjy.ImagePagerActivity;
import com.cn.telnoza.szdt_yzjy.LoginActivity;
import com.cn.telnoza.szdt_yzjy.MessageActivity;
import com.cn.telnoza.szdt_yzjy.MoreColumnActivity;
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

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 首页
 */
public class HomeFragment extends BaseFragment {

    /**
     * Second list header, inflated from the menu grid layout and added after the banner header, so
     * list positions count both headers.
     */
    private View headerView;
    /**
     * Holders are fields rather than locals; each getView call overwrites them and uses them only
     * within that call.
     */
    private ViewHolder vHolder;
    private ViewHolder2 vHolder2;
    private BitmapUtils bitmapUtils;
    private String imgWidth;
    /**
     * Direction of the last pull: isUp for load-more, isDown for refresh. They stay set until the
     * opposite pull, so after a pull-down processData clears the lists on every call, whether the
     * data is cached or fetched.
     */
    private boolean isUp = false;
    private boolean isDown = false;
    /**
     * Banner image URLs in rollImgs order, and the matching indicator dots; initDot keeps both the
     * same length, and the dot list is handed to RollViewPager.
     */
    private List<String> imgUrlList = new ArrayList<String>();
    private List<View> dotList = new ArrayList<View>();

    private MyAdapter myAdapter;
    private MyGridViewAdapter myGridViewAdapter;

    /**
     * Backing list shared with MyAdapter: pages are appended to it, and it is cleared on pull-down
     * or before the initial fetch, so the adapter only needs notifyDataSetChanged.
     */
    private List<HomeBean.Infos> infos = new ArrayList<HomeBean.Infos>();
    private List<HomeBean.RollImgs> rollImgs = new ArrayList<HomeBean.RollImgs>();
    /**
     * Menu columns shown by HomeGridView, possibly with an extra '更多' entry inserted at index 7.
     */
    private List<HomeBean.Menus> menus = new ArrayList<HomeBean.Menus>();

    @ViewInject(R.id.fl_home_process)
    private FrameLayout fl_home_process;
    @ViewInject(R.id.ll_message)
    private LinearLayout ll_message;

    @ViewInject(R.id.iv_no_messaage)
    private ImageView iv_no_messaage;
    @ViewInject(R.id.iv_have_messaage)
    private ImageView iv_have_messaage;

    @ViewInject(R.id.rlv_home_content)
    private PullToRefreshListView rlv_home_content;
    @ViewInject(R.id.rl_rollview)
    private RelativeLayout rl_rollview;
    @ViewInject(R.id.ll_home_content)
    private LinearLayout ll_home_content;
    @ViewInject(R.id.dots_ll)
    private LinearLayout dots_ll;
    @ViewInject(R.id.top_news_viewpager)
    private LinearLayout top_news_viewpager;
    @ViewInject(R.id.top_news_title)
    private TextView top_news_title;

    @ViewInject(R.id.tv_main_title)
    private TextView tv_main_title;

    private ListView refreshableView;
    private HomeBean homeBean;
    private View layout_roll_view;

    /**
     * Page number sent to the server; 1 is the first page and the only one written to the cache.
     */
    int currNo = 1;

    private HomeGridView homeGridView;

    /**
     * Side length in pixels of each multi-image thumbnail, parsed from the stored imgWidth string
     * in initData.
     */
    private int thumbSize;

    @ViewInject(R.id.mgv_home)
    private MyGridView mgv_home;

    /**
     * Icons for the menu grid, indexed by grid position and rebuilt in each processData call.
     */
    private int[] draws;

    /**
     * Login identity read from preferences; null when no user is stored, and sent with every page
     * request and with dc.
     */
    private String userId;

    private String userType;
    /**
     * Number of banner headers still attached to the list (1 after initView, 0 once removed); item
     * clicks subtract it to find the infos index.
     */
    int rollHeaderCount = 0;

    @Override
    public View initView(LayoutInflater inflater) {

        View rootView = inflater.inflate(R.layout.frame_home, null);
        ViewUtils.inject(this, rootView);

        //添加轮播图头部
        refreshableView = rlv_home_content.getRefreshableView();
        layout_roll_view = View.inflate(context, R.layout.layout_roll_view, null);
        // Injecting against each inflated header fills the @ViewInject fields whose views live in
        // that header's layout.
        ViewUtils.inject(this, layout_roll_view);
        refreshableView.addHeaderView(layout_roll_view);
        // Counts the banner header so item click positions can be shifted past it.
        rollHeaderCount++;

        userId = SharedPreferencesUtil.getStringData(getActivity(), "userId", null);
        userType = SharedPreferencesUtil.getStringData(getActivity(), "userType", null);
        //设置消息图标可见性
        ll_message.setVisibility(View.VISIBLE);
        // Unread flag: empty shows the no-message icon, "have" shows the unread icon, and any
        // other value leaves both icons as the layout defines them.
        String message_notice = SharedPreferencesUtil.getStringData(getActivity(), "message_notice", "");
        //更改消息通知图标
        if (TextUtils.isEmpty(message_notice)) {
            iv_have_messaage.setVisibility(View.GONE);
            iv_no_messaage.setVisibility(View.VISIBLE);
        } else if (message_notice.equals("have")) {
            iv_no_messaage.setVisibility(View.GONE);
            iv_have_messaage.setVisibility(View.VISIBLE);
        }

        ll_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-read at click time so a login made after the fragment was created is picked
                // up. When logged in, the stored flag is removed first, so the unread icon does
                // not come back the next time initView reads it.
                userId = SharedPreferencesUtil.getStringData(context, "userId", null);
                userType = SharedPreferencesUtil.getStringData(context, "userType", null);
                LogUtils.e("------" + userId + "-----" + userType);
                //判断用户是否登录
                if (!TextUtils.isEmpty(userId)) {
                    //删除用户消息提示的信息
                    SharedPreferencesUtil.removeStringData(getActivity(), "message_notice");
                    //更改消息的图标
                    iv_have_messaage.setVisibility(View.GONE);
                    iv_no_messaage.setVisibility(View.VISIBLE);
                    //跳转到消息中心页面
                    Intent intent = new Intent(getActivity(), MessageActivity.class);
                    startActivity(intent);

                } else {
                    //跳转到登录界面
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    // Not logged in: the extra tells LoginActivity that the login was started from
                    // the message icon.
                    intent.putExtra("login", "message");
                    startActivity(intent);

                }
            }
        });

        // The menu grid header goes below the banner, so the first infos row sits after both
        // headers.
        headerView = View.inflate(context, R.layout.home_gridview, null);
        ViewUtils.inject(this, headerView);
        refreshableView.addHeaderView(headerView);

        tv_main_title.setText("首页");

        return rootView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Requires imgWidth to be stored as a decimal integer string; it becomes thumbSize for
        // MyGridViewAdapter.
        imgWidth = SharedPreferencesUtil.getStringData(getActivity(), "imgWidth", null);
        thumbSize = Integer.parseInt(imgWidth);

        // The cached first page is rendered before the network request, so the screen has content
        // even when offline.
        getCache();

        if (NetWorkUtil.hasNetWork(getActivity()) == 0) {
            Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
        } else {
            // Cleared before fetching because isDown is still false here, so processData would
            // otherwise append the fresh page 1 after the cached rows.
            infos.clear();
            getData();
        }
    }

    /**
     * Renders the last cached first page, if there is one; does nothing when the cache is empty or
     * missing.
     */
    public void getCache() {
        String homecontent = SharedPreferencesUtil.getStringData(getActivity(), "homecontent", null);
        if (!TextUtils.isEmpty(homecontent)) {
            processData(homecontent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Posts the school, user and page number to the index endpoint; on success the body goes to
     * processData, which updates the lists and stops the refresh indicator.
     */
    public void getData() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
        // userId and userType may be null when no user is logged in.
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("userType", userType);
        params.addBodyParameter("currNo", String.valueOf(currNo));
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/interface/auser/index.do", params,
                new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // A NullPointerException raised inside processData is printed and swallowed
                    // rather than propagated.
                    processData(responseInfo.result);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                rlv_home_content.onRefreshComplete();
                fl_home_process.setVisibility(View.GONE);
                // Rolls back the page counter so the next pull-up asks for the same page again;
                // for example, a failed request for page 3 leaves currNo at 2.
                if (currNo > 1) {
                    currNo--;
                }
                Toast.makeText(context, "网络不给力哦", Toast.LENGTH_SHORT).show();
            }

        });

    }

    /**
     * Shared by the network and cache paths. It ends the refresh, clears the lists after a
     * pull-down and parses result into homeBean. It then rebuilds the list, the banner and the
     * menu grid, and installs the click and refresh listeners again.
     */
    public void processData(String result) {
        // When offline, the end of the pull is posted 1500 ms later instead of being ended at
        // once.
        if (NetWorkUtil.hasNetWork(context) == 0) {
            rlv_home_content.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rlv_home_content.onRefreshComplete();
                }
            }, 1500);
        } else {
            rlv_home_content.onRefreshComplete();
        }
        if (isDown) {
            infos.clear();
            rollImgs.clear();
        }
        homeBean = GsonUtil.jsonToBean(result, HomeBean.class);

        // Only a parsed first page is cached, so getCache restores page 1.
        if (homeBean != null && currNo == 1) {
            SharedPreferencesUtil.saveStringData(getActivity(), "homecontent", result);
        }

        fl_home_process.setVisibility(View.GONE);

        draws = new int[]{R.drawable.hgb_1, R.drawable.hgb_2, R.drawable.hgb_3, R.drawable.hgb_4, R.drawable.hgb_5, R.drawable.hgb_6,
                R.drawable.hgb_7, R.drawable.hgb_8, R.drawable.hgb_9, R.drawable.hgb_10, R.drawable.hgb_11, R.drawable.hgb_12};
        bitmapUtils = new BitmapUtils(context);


        // Each page is appended; an empty infos list after a pull-up means there is no further
        // page, so only a toast is shown.
        if (homeBean.infos != null && homeBean.infos.size() > 0) {
            infos.addAll(homeBean.infos);
        } else if (isUp && currNo > 0) {
            Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
        }

        // The adapter is created once over the shared infos list; later calls only notify it of
        // changes.
        if (myAdapter == null) {
            myAdapter = new MyAdapter(context, infos);
            rlv_home_content.setAdapter(myAdapter);
        } else {
            myAdapter.notifyDataSetChanged();
        }

        // A null rollImgs keeps the current banner, an empty one removes the banner header, and a
        // non-empty one rebuilds the URLs, the dots and a new RollViewPager.
        if (homeBean.rollImgs != null) {
            if (homeBean.rollImgs.size() > 0) {
                rollImgs.clear();
                imgUrlList.clear();
                rollImgs.addAll(homeBean.rollImgs);

                for (int i = 0; i < rollImgs.size(); i++) {
                    LogUtils.i(i + "rollImgs------------------------------");
                    imgUrlList.add(rollImgs.get(i).path);
                }
                // initDot needs imgUrlList filled and non-empty, which this branch guarantees.
                initDot();//初始化圆点

                RollViewPager rollViewPager = new RollViewPager(context, dotList, new RollViewPager.ViewOnclickListener() {
                    @Override
                    public void viewOnclick(String url) {
                        // Banner click: finds each entry whose path equals the clicked URL and
                        // opens its detail, using comment as the item id; entries with an empty
                        // comment are not clickable.
                        for (int i = 0; i < rollImgs.size(); i++) {
                            if (rollImgs.get(i).path.equals(url) && !TextUtils.isEmpty(rollImgs.get(i).comment)) {
                                LogUtils.i("url---------------------" + url);
                                Intent intent = new Intent(context, HomeItemDetailActivity.class);
                                intent.putExtra("etItemId", rollImgs.get(i).comment);
                                intent.putExtra("isRoll", "1");
                                ((Activity) context).startActivity(intent);
                            }
                        }

                    }
                });

                rollViewPager.initImgUrl(imgUrlList);
                rollViewPager.startRoll();
                // The old pager is removed before the new one is added, so repeated refreshes do
                // not stack banners.
                top_news_viewpager.removeAllViews();
                top_news_viewpager.addView(rollViewPager);
            } else {
                if (layout_roll_view != null) {
                    refreshableView.removeHeaderView(layout_roll_view);
                    // Keeps item click offsets correct once the header is gone; the floor at 0
                    // covers repeated removals, since layout_roll_view stays non-null.
                    rollHeaderCount--;
                    if (rollHeaderCount < 0) {
                        rollHeaderCount = 0;
                    }
                }
            }
        }

        if (homeBean.menus != null) {
            if (homeBean.menus.size() > 0) {
                // The whole response is stored so that a tap on '更多' can re-parse the full menu
                // list later.
                SharedPreferencesUtil.saveStringData(getActivity(), "homeBean_menus", result);
                menus.clear();
                menus.addAll(homeBean.menus);
                // With more than eight menus, a '更多' entry goes in at index 7 and HomeGridView
                // shows only the first eight. For example, 10 menus become 11 entries, showing 7
                // columns plus '更多'.
                if (menus.size() > 8) {
                    HomeBean.Menus m = new HomeBean().new Menus();
                    m.columnName = "更多";
                    menus.add(7, m);
                }
                homeGridView = new HomeGridView(context, menus);
                mgv_home.setAdapter(homeGridView);
            }
        }

        // Listeners are set on every processData call, each replacing the previous one.
        mgv_home.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private Intent intent;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String homeBean_menus = SharedPreferencesUtil.getStringData(getActivity(), "homeBean_menus", null);
                HomeBean bean = GsonUtil.jsonToBean(homeBean_menus, HomeBean.class);

                // Position 7 is the '更多' entry only when it was inserted; it opens
                // MoreColumnActivity with the full HomeBean re-parsed from the stored response.
                if (menus.size() > 8 && position == 7) {
                    intent = new Intent(context, MoreColumnActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("homeBean", bean);
                    intent.putExtras(bundle);
                    ((Activity) context).startActivity(intent);
                } else {
                    // Other cells open the column list for that menu's id and name.
                    intent = new Intent(context, HomeItemActivity.class);
                    intent.putExtra("type", menus.get(position).columnId);
                    intent.putExtra("title", menus.get(position).columnName);
                    startActivity(intent);
                }
            }

        });

        rlv_home_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.i(String.valueOf(position));
                // List positions include header views, so rollHeaderCount for the banner plus a
                // fixed offset of 2 are subtracted. With the banner present, position 3 maps to
                // infos[0]; header taps and out-of-range rows are ignored.
                if (position - rollHeaderCount - 2 < 0 || position - rollHeaderCount - 2 >= infos.size()) {
                    return;
                }
                Intent intent = new Intent(context, HomeItemDetailActivity.class);
                intent.putExtra("etItemId", infos.get(position - rollHeaderCount - 2).latestId);
                intent.putExtra("itemTitle", infos.get(position - rollHeaderCount - 2).latestTitle);
                intent.putExtra("itemDate", infos.get(position - rollHeaderCount - 2).latestDate);
                intent.putExtra("itemCommentCount", infos.get(position - rollHeaderCount - 2).tCommentCount);
                intent.putExtra("itemd", infos.get(position - rollHeaderCount - 2).latestTopCount);
                intent.putExtra("itemc", infos.get(position - rollHeaderCount - 2).latestStepCount);
                intent.putExtra("isGood", infos.get(position - rollHeaderCount - 2).isGood);
                ((Activity) context).startActivity(intent);
            }
        });
        // Mode.BOTH表示同时支持上拉下拉
        rlv_home_content.setMode(PullToRefreshBase.Mode.BOTH);
        // 设置下拉刷新与上拉加载的监听
        rlv_home_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // Pull-down marks a refresh, so processData clears the lists, then reloads page 1, or
            // re-renders the cache when offline.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isUp = false;
                isDown = true;
                if (NetWorkUtil.hasNetWork(getActivity()) == 0) {
                    getCache();
                    Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
                } else {
                    currNo = 1;
                    getData();
                }
            }

            // Pull-up asks for the next page. When offline it clears infos and re-renders the
            // cached first page instead of appending duplicates.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isUp = true;
                isDown = false;
                if (NetWorkUtil.hasNetWork(getActivity()) == 0) {
                    infos.clear();
                    getCache();
                    Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
                } else {
                    currNo++;
                    getData();
                }
            }

        });
    }

    //初始化圆点
    private void initDot() {
        // Rebuilds one 15x15 px dot per banner URL, with 5 px side margins, then highlights the
        // first; imgUrlList must not be empty or dotList.get(0) fails.
        dots_ll.removeAllViews();
        dotList.clear();
        for (int i = 0; i < imgUrlList.size(); i++) {
            LogUtils.i(i + "imgUrlList---------------------------");
            View view = new View(context);
            view.setBackgroundResource(R.drawable.dot_normal);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15, 15);
            layoutParams.setMargins(5, 0, 5, 0);
            //添加到圆点容器
            dots_ll.addView(view, layoutParams);
            dotList.add(view);
        }
        //默认第0个点高亮
        dotList.get(0).setBackgroundResource(R.drawable.dot_focus);
    }

    /**
     * 向服务端提交点赞/踩操作
     */
    public void dc(String tag, String statu, String infoId) {
        // Sends a like or dislike together with the current user's identity; the response and any
        // failure are both ignored, so the screen gets no confirmation.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("tag", tag);
        params.addBodyParameter("statu", statu);
        params.addBodyParameter("infoId", infoId);
        // 操作用户登录信息
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("userType", userType);
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/interface/AschoolState/addZambia.do", params,
                new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    /**
     * Cached row views for MyAdapter. Only the title, content, date, single image and image grid
     * are looked up, so the other fields stay null.
     */
    public class ViewHolder {
        public TextView tv_hii_title, tv_hii_date, tv_hii_content, tv_hii_commentcount, tv_hii_c_num, tv_hii_d_num;
        public MyGridView mgv_hii;
        public ImageView iv_hii, iv_hii_comment, iv_hii_c, iv_hii_d;
    }

    public class ViewHolder2 {
        private TextView tv_hg_item;
        private ImageView iv_hg_item;
    }

    /**
     * Thumbnail grid for a row with several images: each cell is a square, center-cropped
     * ImageView of thumbSize, and bitmapUtils loads its URL. Recycled cells are reused as they are
     * and only get a new image.
     */
    public class MyGridViewAdapter extends MyBaseAdapter<String> {

        public MyGridViewAdapter(Context context, List<String> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView iv = null;
            if (convertView == null) {
                iv = new ImageView(context);
                iv.setLayoutParams(new AbsListView.LayoutParams(thumbSize, thumbSize));
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                iv = (ImageView) convertView;
            }

            bitmapUtils.display(iv, list.get(position));

            return iv;

        }

    }

    /**
     * Rows for infos: title, description and date, plus images taken from the comma-separated
     * latestImg.
     */
    public class MyAdapter extends MyBaseAdapter<HomeBean.Infos> {
        public MyAdapter(Context context, List<HomeBean.Infos> list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                vHolder = new ViewHolder();
                convertView = View.inflate(context, R.layout.home_item, null);
                vHolder.iv_hii = (ImageView) convertView.findViewById(R.id.iv_hii);
                vHolder.tv_hii_title = (TextView) convertView.findViewById(R.id.tv_hii_title);
                vHolder.tv_hii_content = (TextView) convertView.findViewById(R.id.tv_hii_content);
                vHolder.tv_hii_date = (TextView) convertView.findViewById(R.id.tv_hii_date);
                vHolder.mgv_hii = (MyGridView) convertView.findViewById(R.id.mgv_hii);
                convertView.setTag(vHolder);
            } else {
                vHolder = (ViewHolder) convertView.getTag();
            }

            vHolder.tv_hii_title.setText(list.get(position).latestTitle);
            vHolder.tv_hii_content.setText(list.get(position).latestDes);
            vHolder.tv_hii_date.setText(list.get(position).latestDate);

            // 处理图片的请求
            if (TextUtils.isEmpty(list.get(position).latestImg)) {
                // No images: the grid is emptied and the single image hidden, since a recycled row
                // may still show another row's images.
                vHolder.mgv_hii.setAdapter(null);
                vHolder.iv_hii.setVisibility(View.GONE);
            } else {
                // 多图处理
                String[] split = list.get(position).latestImg.split(",");
                List<String> imgs = new ArrayList<String>();
                for (String string : split) {
                    imgs.add(string);
                }
                if (imgs.size() > 1) {// 多图
                    // Several images: the description and the single image are hidden, and a new
                    // thumbnail adapter is built on each bind.
                    vHolder.tv_hii_content.setVisibility(View.GONE);
                    vHolder.iv_hii.setVisibility(View.GONE);
                    vHolder.mgv_hii.setAdapter(null);
                    myGridViewAdapter = new MyGridViewAdapter(context, imgs);
                    vHolder.mgv_hii.setAdapter(myGridViewAdapter);

                    // The listener re-splits latestImg of the row it was bound to and opens the
                    // pager at the tapped thumbnail.
                    vHolder.mgv_hii.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int imageIndex, long id) {
                            String[] split2 = list.get(position).latestImg.split(",");
                            Intent intent = new Intent(context, ImagePagerActivity.class);
                            intent.putExtra("images", split2);
                            intent.putExtra("image_index", imageIndex);
                            ((Activity) context).startActivity(intent);
                        }
                    });
                } else {// 单图
                    // Single image: visibility is set again explicitly because the row may have
                    // been recycled from a multi-image row.
                    vHolder.tv_hii_content.setVisibility(View.VISIBLE);
                    vHolder.mgv_hii.setAdapter(null);
                    vHolder.iv_hii.setVisibility(View.VISIBLE);
                    bitmapUtils.display(vHolder.iv_hii, imgs.get(0));
                    LogUtils.i(imgs.get(0) + list.get(position).latestTitle);
                }
            }
            return convertView;
        }
    }

    /**
     * Menu grid adapter capped at eight cells; binds each menu's name and an icon from draws
     * chosen by position.
     */
    public class HomeGridView extends MyBaseAdapter<HomeBean.Menus> {

        public HomeGridView(Context context, List<HomeBean.Menus> list) {
            super(context, list);
        }

        @Override
        public int getCount() {
            return list.size() < 8 ? list.size() : 8;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                vHolder2 = new ViewHolder2();
                convertView = View.inflate(context, R.layout.home_gridview_item, null);

                vHolder2.iv_hg_item = (ImageView) convertView.findViewById(R.id.iv_hg_item);
                vHolder2.tv_hg_item = (TextView) convertView.findViewById(R.id.tv_hg_item);
                convertView.setTag(vHolder2);
            } else {
                vHolder2 = (ViewHolder2) convertView.getTag();
            }

            vHolder2.tv_hg_item.setText(list.get(position).columnName);

            int i = position;
            // getCount keeps positions below 8, so the 12 icons in draws cover every position.
            if (i > draws.length) {
                i = 0;
            }
            vHolder2.iv_hg_item.setBackgroundResource(draws[i]);

            return convertView;
        }

    }
}

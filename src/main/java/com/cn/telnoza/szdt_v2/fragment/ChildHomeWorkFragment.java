/*
 * Shows a paged, pull-to-refresh list of homework entries for the stored student, fetched by POST
 * and parsed into HomeWorkBean. initData reads stored settings, then shows the cached first page
 * when offline, fetches page 1 when both a user and a student are stored, or shows the empty view
 * and offers school binding when only the user is stored. getData sends the request and proData
 * appends each reply's rows to listWork, the one list HomeWorkAdapter shows, caching page 1 under
 * the request address. Pull-down reloads from page 1, pull-up asks for the next page, and a failed
 * later page steps pageNo back. Each row turns its comma-separated image names into a thumbnail
 * grid, and a tap opens the image pager with the full-size addresses.
 */
package com.cn.telnoza.szdt_v2.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.BaseFragment;
import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.HomeWorkBean;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v2.view.MyGridView;
import com.cn.telnoza.szdt_v3.R;
import com.cn.telnoza.szdt_yzjy.BindSchoolActivity;
import com.cn.telnoza.szdt_yzjy.ImagePagerActivity;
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

public class ChildHomeWorkFragment extends BaseFragment {

    @ViewInject(R.id.child_lv_comm)
    private PullToRefreshListView lv;
    /**
     * Page sent with the next request: reset to 1 on pull-down, raised on pull-up, lowered on a
     * failed later page; proData caches only while it is 1.
     */
    private int pageNo = 1;
    /**
     * Replaced in initData by the stored value, which may be null; onResume treats null as "not
     * loaded yet".
     */
    private String stuId = "31";
    private String userId;
    private int key;
    private String userType;
    private String isBinding;
    /**
     * Shared with HomeWorkAdapter, so rows from every page accumulate here until a pull-down
     * clears them.
     */
    private List<HomeWorkBean.HomeWork> listWork = new ArrayList<HomeWorkBean.HomeWork>();
    /**
     * Latest parsed reply; rows bound later prefix their image names with this reply's imagePath.
     */
    private HomeWorkBean work;
    private HomeWorkAdapter homeAdapter;
    /**
     * One holder field reused by every getView call, reassigned for each row being bound.
     */
    private ViewHolder holder;
    private MyGridViewAdapter myGridViewAdapter;
    /**
     * Hidden on a successful reply and when starting offline.
     */
    @ViewInject(R.id.fl_hw)
    private FrameLayout fl_hw;
    /**
     * Shown when there is nothing to list, hidden once rows arrive.
     */
    @ViewInject(R.id.fl_hw_data)
    private FrameLayout fl_hw_data;
    private List<String> gList;
    /**
     * Request address, also used as the preferences key of the cached page-1 reply.
     */
    private String urlStr;
    private BitmapUtils bitUtils;
    private String imgWidth;
    /**
     * Side, in pixels, of each square grid thumbnail, parsed from the stored imgWidth string.
     */
    private int thumbSize;

    @Override
    public View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.child_homework, null);
        // Fills the @ViewInject fields from the inflated layout; lv, fl_hw and fl_hw_data are used
        // only after this.
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        bitUtils = new BitmapUtils(context);
        imgWidth = SharedPreferencesUtil.getStringData(getActivity(), "imgWidth", null);
        thumbSize = Integer.parseInt(imgWidth);
        stuId = SharedPreferencesUtil.getStringData(getActivity(), "stuId", null);
        userId = SharedPreferencesUtil.getStringData(getActivity(), "userId", null);
        userType = SharedPreferencesUtil.getStringData(getActivity(), "userType", null);
        isBinding = SharedPreferencesUtil.getStringData(getActivity(), "isBinding", null);
        urlStr = "https://b.school-app.example/interface/astudent/loadHomeworkData.do";
        // A result of 0 is treated as no connection: only the cache is shown and no request is
        // sent.
        if (NetWorkUtil.hasNetWork(getActivity()) == 0) {
            Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
            fl_hw.setVisibility(View.GONE);
            getCache();
        } else {
            // With no stored userId nothing is fetched and no dialog appears; the list stays empty
            // until a pull.
            if (!TextUtils.isEmpty(userId)) {
                if (!TextUtils.isEmpty(stuId)) {
                    getData();
                } else {
                    // A user without a bound student gets the empty view and a prompt; "现在就去"
                    // opens BindSchoolActivity, "下次再说" only closes the dialog.
                    fl_hw_data.setVisibility(View.VISIBLE);
                    fl_hw.setVisibility(View.GONE);
                    new AlertDialog.Builder(getActivity())
                            .setTitle("温馨提示")
                            .setMessage("您还未绑定学校账号")
                            .setPositiveButton("现在就去",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(getActivity(), BindSchoolActivity.class);
                                            startActivity(intent);
                                        }
                                    })
                            .setNegativeButton("下次再说",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                            dialog.cancel();
                                        }
                                    }).show();
                }
            }
        }

        // BOTH lets the list be pulled from the top (reload) and from the bottom (next page).
        lv.setMode(PullToRefreshBase.Mode.BOTH);
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                if (NetWorkUtil.hasNetWork(getActivity()) == 0) {
                    Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
                } else {
                    // The list is cleared before page 1 is requested, so the reply replaces the
                    // rows instead of being appended after them; the adapter is told at once.
                    listWork.clear();
                    if (homeAdapter != null) {
                        homeAdapter.notifyDataSetChanged();
                    }
                    pageNo = 1;
                    // stuId is reread on each pull so a student stored since the last request is
                    // used.
                    stuId = SharedPreferencesUtil.getStringData(getActivity(), "stuId", null);
                    getData();
                }
                // 结束刷新
                lv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lv.onRefreshComplete();
                    }
                }, 1600);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                if (NetWorkUtil.hasNetWork(getActivity()) == 0) {
                    Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
                } else {
                    // Raised before the request; onFailure lowers it again so the same page is
                    // retried.
                    pageNo = pageNo + 1;
                    stuId = SharedPreferencesUtil.getStringData(getActivity(), "stuId", null);
                    getData();
                }
                // 结束刷新
                lv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lv.onRefreshComplete();
                    }
                }, 1600);
            }
        });
    }

    @Override
    public void onResume() {
        // Runs on every resume while stuId is null, fetching with whatever is now stored, even if
        // that is still null.
        if (stuId == null) {
            stuId = SharedPreferencesUtil.getStringData(getActivity(), "stuId", null);
            getData();
        }
        super.onResume();
    }

    public void getCache() {
        // Holds the raw JSON of the last page-1 reply; nothing is shown when no cache exists.
        String cacheData = SharedPreferencesUtil.getStringData(getActivity(), urlStr, null);
        if (!TextUtils.isEmpty(cacheData)) {
            proData(cacheData);
        }
    }

    public void getData() {
        // For user type "23" the userId field itself is set to null, so later requests also send
        // no userId.
        if ("23".equals(userType))
            userId = null;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // stuId and pageNo go in the query string, userId and timeLogTag in the POST body.
        params.addQueryStringParameter("stuId", stuId);
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("timeLogTag", "1");
        params.addQueryStringParameter("pageNo", String.valueOf(pageNo));
        httpUtils.send(HttpRequest.HttpMethod.POST, urlStr, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The view hidden here is not shown again by this class.
                fl_hw.setVisibility(View.GONE);
                LogUtils.e("------------" + responseInfo.result);
                proData(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The page asked for was not loaded, so the next pull up asks for it again. For page
                // 1, as after a pull-down, the cached page 1 is shown.
                if (pageNo > 1) {
                    pageNo--;
                } else {
                    getCache();
                }
                Toast.makeText(getActivity(), "网络不给力哦", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Parses one reply, caches it if it is page 1, and appends its items. The parsed bean is kept
     * in work because the row adapter builds image URLs from work.imagePath.
     */
    public void proData(String result) {
        work = GsonUtil.jsonToBean(result, HomeWorkBean.class);
        // Page 1 is cached, for the offline start and a failed pull-down.
        if (pageNo == 1) {
            SharedPreferencesUtil.saveStringData(getActivity(), urlStr, result);
        }
        // Example: after two full pages, an empty page 3 keeps the existing rows and hides the
        // empty view; pageNo stays 3, so the next pull-up asks for page 4.
        if (work.data.size() > 0) {
            fl_hw_data.setVisibility(View.GONE);
            listWork.addAll(work.data);
            // The adapter is created once on the first non-empty reply; after that only a refresh
            // is needed because it holds listWork itself.
            if (homeAdapter == null) {
                homeAdapter = new HomeWorkAdapter(context, listWork);
                lv.setAdapter(homeAdapter);
            } else {
                homeAdapter.notifyDataSetChanged();
            }
        } else if (pageNo > 1 && homeAdapter != null) {
            fl_hw_data.setVisibility(View.GONE);
        } else {
            fl_hw_data.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds one homework entry per row: author, subject, time, optional description, avatar and
     * image grid.
     */
    public class HomeWorkAdapter extends MyBaseAdapter<HomeWorkBean.HomeWork> {
        public HomeWorkAdapter(Context context, List<HomeWorkBean.HomeWork> list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Recycled rows reuse their holder, so every view state set below must be set on both
            // branches.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.homewor_list_item1, null);
                holder = new ViewHolder();
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.homew_tv_username1.setText(list.get(position).name);
            holder.homew_tv_subject1.setText(list.get(position).subject);
            holder.homew_tv_time1.setText(list.get(position).time);
            // Visibility is set both ways because a recycled row may have been hidden for an
            // earlier entry.
            if (TextUtils.isEmpty(list.get(position).descrip)) {
                holder.homew_tv_content1.setVisibility(View.GONE);
            } else {
                holder.homew_tv_content1.setVisibility(View.VISIBLE);
                holder.homew_tv_content1.setText(list.get(position).descrip);
            }
            // The avatar is loaded as the background of ll_homeLayout; without one the uc_info
            // drawable is used instead.
            if (!TextUtils.isEmpty(list.get(position).head))
                bitUtils.display(holder.ll_homeLayout, list.get(position).head);
            else {
                holder.ll_homeLayout.setBackgroundResource(R.drawable.uc_info);
            }
            if (!TextUtils.isEmpty(list.get(position).images)) {
                gList = new ArrayList<String>();
                // Example: images "a_s.jpg,b_s.png" with imagePath "P/" gives thumbnails
                // "P/a_s.jpg" and "P/b_s.png".
                final String[] split = list.get(position).images.split(",");
                for (String string : split) {
                    gList.add(work.imagePath + string);
                }
                final String[] img = new String[split.length];
                // Each full-size address drops the part from the last "_" to the last ".", so
                // "P/a_s.jpg" becomes "P/a.jpg"; this relies on every name holding both
                // characters.
                for (int i = 0; i < split.length; i++) {

                    img[i] = gList.get(i).substring(0, gList.get(i).lastIndexOf("_")) + gList.get(i).substring(gList.get(i).lastIndexOf("."));
                }
                // A fresh grid adapter is built on every bind, holding this row's gList.
                myGridViewAdapter = new MyGridViewAdapter(context, gList);
                holder.hw_gv.setAdapter(myGridViewAdapter);
                holder.hw_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("image_index", position);
                        bundle.putStringArray("images", img);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });

            } else {
                // Clears the grid so a recycled row does not keep an earlier entry's thumbnails.
                holder.hw_gv.setAdapter(null);
            }
            return convertView;
        }

    }

    /**
     * Each grid cell is a square ImageView of thumbSize pixels, center-cropped; recycled cells
     * keep their size and only get a new image.
     */
    public class MyGridViewAdapter extends MyBaseAdapter<String> {
        public MyGridViewAdapter(Context context, List<String> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView iv;
            if (convertView == null) {
                iv = new ImageView(context);
                iv.setLayoutParams(new AbsListView.LayoutParams(thumbSize, thumbSize));// 设置布局显示大小
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);// 等比例显示
            } else {
                iv = (ImageView) convertView;
            }
            bitUtils.display(iv, list.get(position));
            return iv;
        }
    }

    /**
     * Fields are filled by ViewUtils.inject from homewor_list_item1 when a row is first inflated.
     */
    public class ViewHolder {

        @ViewInject(R.id.ll_home)
        private LinearLayout ll_homeLayout;
        @ViewInject(R.id.homew_img_user1)
        private ImageView homew_img_user1;
        @ViewInject(R.id.homew_tv_username1)
        private TextView homew_tv_username1;
        @ViewInject(R.id.homew_tv_time1)
        private TextView homew_tv_time1;
        @ViewInject(R.id.homew_tv_subject1)
        private TextView homew_tv_subject1;
        @ViewInject(R.id.homew_tv_content1)
        private TextView homew_tv_content1;
        @ViewInject(R.id.hw_gv)
        private MyGridView hw_gv;
    }
}

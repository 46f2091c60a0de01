/*
 * Fetches the list of education-info columns, builds one list page per column, and shows the pages
 * in a swipeable pager under a tab strip. processData fills columnIds, TiTleName and pagerList at
 * matching indexes and only then attaches the adapter, which reads those arrays. Each page loads
 * its content through initData: the first page right away, the others when they become current. A
 * failed request leaves the screen with no tabs and no pages.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.base.BasePager;
import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.bean.EduInfoItemBean;
import com.cn.telnoza.szdt_v2.pager.EduInfoListPager;
import com.cn.telnoza.szdt_v2.pager.PagerSlidingTabStrip;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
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

/**
 * 教育资讯页面
 *
 */
public class CommunityEduInfoActivity extends Activity {

    @ViewInject(R.id.content_pager)
    private ViewPager content_pager;
    @ViewInject(R.id.tabs)
    private PagerSlidingTabStrip tabs;
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.tv_main_title)
    private TextView tv_title;

    /**
     * Holds one page per column, index-aligned with columnIds and TiTleName; the adapter shows
     * each page's root view.
     */
    private List<BasePager> pagerList = new ArrayList<BasePager>();
    private EduInfoItemBean eduInfoItemBean;
    public List<EduInfoItemBean.EduInfoItem> eduInfoItems = new ArrayList<EduInfoItemBean.EduInfoItem>();
    /**
     * Both arrays stay null until a response with at least one column arrives, and mPagerAdapter
     * is attached only after that because getCount reads TiTleName.length.
     */
    private String[] columnIds = null;
    private String[] TiTleName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edu_info);
        MyApplication.getInstance().addActivity(this);
        ViewUtils.inject(this);
        tv_title.setText("教育资讯");
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getData();
    }

    public void getData() {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST,
                "https://api.example/interface/aCommunity/jumpConsult.do", new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        processData(responseInfo.result);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }
                });
    }

    public void processData(String result) {
        eduInfoItemBean = GsonUtil.jsonToBean(result, EduInfoItemBean.class);
        // The raw response is cached under the request URL as its key before the item list is
        // checked, so a response with no columns is stored too.
        SharedPreferencesUtil.saveStringData(getApplicationContext(), "https://api.example/interface/aCommunity/jumpConsult.do", result);//保存教育资讯数据到缓存

        // If itemsData is null or empty, all setup is skipped: no adapter, no tab strip binding,
        // no pages.
        if (eduInfoItemBean.itemsData != null && eduInfoItemBean.itemsData.size() > 0) {
            columnIds = new String[eduInfoItemBean.itemsData.size()];
            TiTleName = new String[eduInfoItemBean.itemsData.size()];
            for (int i = 0; i < eduInfoItemBean.itemsData.size(); i++) {
                columnIds[i] = String.valueOf(eduInfoItemBean.itemsData.get(i).columnId);
                TiTleName[i] = eduInfoItemBean.itemsData.get(i).columnName;
                // Each page gets its column id as a string, so a columnId of 12 becomes "12".
                pagerList.add(new EduInfoListPager(getApplicationContext(), columnIds[i]));
            }
            content_pager.setAdapter(new mPagerAdapter());
            tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // initData runs again every time a page becomes current, not only on its first
                    // visit, and the tab strip is then bound to the pager again.
                    pagerList.get(position).initData();
                    tabs.setViewPager(content_pager);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            //默认加载第一页数据
            pagerList.get(0).initData();
            tabs.setTextColorResource(R.color.black);//未选中字体颜色
            tabs.setDividerColorResource(R.color.white);//分隔线颜色
            tabs.setIndicatorColorResource(R.color.tab_txt);//选中下划线颜色
            tabs.setSelectedTextColorResource(R.color.tab_txt);//当前选中字体颜色
            // The strip is bound only after the pager has its adapter and the tab colors are set.
            tabs.setViewPager(content_pager);
        }
    }

    /**
     * Sends any request with a fresh HttpUtils per call.
     */
    public void loadData(HttpRequest.HttpMethod httpMethod, String url, RequestParams params, RequestCallBack<String> back) {
        HttpUtils httpUtils = new HttpUtils();
        // The response comes back through the callback, not as a return value.
        httpUtils.send(httpMethod, url, params, back);
    }

    /**
     * TiTleName supplies both the page count and the tab titles; each page's view comes from the
     * matching BasePager.
     */
    private class mPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return TiTleName.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TiTleName[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page's own root view is added to the container and also returned as the page
            // key, which isViewFromObject matches by identity; destroyItem removes that view,
            // while the BasePager keeps it for the next instantiateItem.
            container.addView(pagerList.get(position).getRootView());
            return pagerList.get(position).getRootView();
        }
    }


}

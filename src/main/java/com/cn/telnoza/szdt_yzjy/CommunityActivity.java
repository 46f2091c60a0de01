/*
 * Shows a paged list of community posts that can be pulled down to reload or pulled up for the
 * next page, and opens the detail or publish screen from it. Data arrives through getData, or
 * through getCache when the user pulls down with no network, and both paths end in processData.
 * processData parses the JSON array, caches the raw text, and then either creates the adapter or
 * updates it. The shared isDown flag, set before each request, decides whether the new page
 * replaces the adapter's list (true) or is appended to it (false), and pageNo chooses which page
 * the server returns.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.adapter.CommunityAdapter;
import com.cn.telnoza.szdt_v2.bean.CommunityListBean;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

/**
 * 社区页面
 *
 */
public class CommunityActivity extends Activity {

    @ViewInject(R.id.plv_community)
    private PullToRefreshListView listView;
    @ViewInject(R.id.tv_sure)
    private TextView publish;

    /**
     * Created from the first parsed response and null until then, which is why processData and
     * onDestroy both check it.
     */
    private CommunityAdapter adapter;
    /**
     * One-based page index sent to the server: reset to 1 on pull-down and on resume, and
     * incremented on pull-up.
     */
    private int pageNo = 1;
    private List<CommunityListBean> listBeans = new ArrayList<CommunityListBean>();
    /**
     * Must be set before getData or getCache runs, because processData reads it when the response
     * arrives, not when the request was sent.
     */
    private boolean isDown = false;

    @ViewInject(R.id.tv_main_title)
    private TextView title;
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_community);
        ViewUtils.inject(this);

        iv_back.setVisibility(View.VISIBLE);

        publish.setVisibility(View.VISIBLE);
        publish.setText("发布");

        getData();

        // BOTH turns on both gestures: pull-down reloads page 1 and pull-up fetches the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(mRefreshListener);
        listView.setOnItemClickListener(mItemClickListener);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to this screen, for example from the publish screen, reloads the first page
        // and replaces the list.
        pageNo = 1;
        isDown = true;
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is never created if no response arrived, so both it and its player are
        // checked for null before release.
        if (adapter != null && adapter.player != null) {
            adapter.player.release();
        }
    }

    PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            LogUtils.d("下拉");
            isDown = true;
            // With no network, the spinner is stopped at once and the last cached response is
            // shown instead; no request is sent.
            if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {//没有网络
                Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
                listView.onRefreshComplete();
                getCache();
            } else {
                pageNo = 1;
                getData();
            }

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            LogUtils.d("上拉");
            isDown = false;
            if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {//没有网络
                Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
                // An offline pull-up leaves pageNo unchanged, so the next attempt asks for the
                // same page again.
                listView.onRefreshComplete();
            } else {
                // Incremented before the request, so going from page 2 makes getData send
                // pageNo=3.
                pageNo++;
                getData();
            }
        }


    };

    @OnClick(R.id.tv_sure)
    private void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_sure://发布
                // A stored userId that is null or empty counts as not logged in and sends the user
                // to the login screen instead of publishing.
                String userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);

                if (TextUtils.isEmpty(userId)) {
                    //没有登录
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getApplicationContext(), CommunityPublishActivity.class);
                    startActivity(intent);
                }

                break;
        }

    }

    private void getCache() {
        // Holds the raw JSON of the last page processData parsed, which may be a later page rather
        // than page 1.
        String result = SharedPreferencesUtil.getStringData(getApplicationContext(), "COMMUNITY_LIST", null);
        if (result != null) {
            processData(result);
        }
    }

    private void getData() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();

        params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
        // pageNo is read while the request is built, so callers choose the page by setting pageNo
        // before calling getData.
        params.addBodyParameter("pageNo", "" + pageNo);
        params.addBodyParameter("searchContent", "");

        final String url = "https://api.example/interface/community/queryCommunityList.do";

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.d("获取社区列表数据成功:" + responseInfo.result);
                processData(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("获取社区列表数据失败:" + msg);
                // Only the spinner is stopped; the list is left as it was and pageNo keeps the
                // value it was given before the call.
                listView.onRefreshComplete();
            }
        });
    }

    private void processData(String result) {
        LogUtils.d("解析社区列表数据");
        // The refresh indicator is stopped before parsing, so it ends even when the response holds
        // no items.
        listView.onRefreshComplete();
        if (isDown) {
            listBeans.clear();
        }

        Gson gson = new Gson();
        // Replaces the field with a new list holding only this page's items, parsed as a JSON
        // array of CommunityListBean.
        listBeans = gson.fromJson(result, new TypeToken<List<CommunityListBean>>() {
        }.getType());

        // Only a later page that comes back empty is reported: a pull-up to page 3 that returns []
        // shows the toast, and appending adds nothing.
        if (pageNo > 1 && listBeans.size() == 0) {
            Toast.makeText(getApplicationContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
        }

        SharedPreferencesUtil.saveStringData(getApplicationContext(), "COMMUNITY_LIST", result);

        // The first response hands the parsed list straight to a new adapter; later responses
        // either swap the adapter's list (pull-down) or append to it (pull-up).
        if (adapter == null) {
            adapter = new CommunityAdapter(getApplicationContext(), listBeans);
            listView.setAdapter(adapter);
        } else {
            if (isDown) {
                adapter.list = listBeans;
            } else {
                adapter.list.addAll(listBeans);
            }
            adapter.notifyDataSetChanged();
        }

    }

    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Intent intent = new Intent(getApplicationContext(), CommunityDetailActivity.class);
            Bundle bundle = new Bundle();
            // The list view's position is treated as one ahead of the adapter list index, so
            // position 1 maps to the first post; the chosen bean goes to the detail screen as a
            // Serializable extra.
            bundle.putSerializable("headerData", CommunityActivity.this.adapter.list.get(position - 1));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

}

/*
 * Lists the user's beginner tasks with their points and done state. onCreate sets up the title bar
 * and back button, then posts the stored userId and userType to the novice-task endpoint. On
 * success the JSON is parsed into Tasks and each Task becomes one plain text row in a simple
 * ListView. On failure no adapter is set, so the list shows nothing.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 新手任务：每项任务的积分和完成情况
 */
public class NoviceTaskActivity extends Activity {

    /**
     * Gson target for the reply; only its "data" array is read.
     */
    static class Tasks {
        List<Task> data;
    }

    /**
     * One task as sent by the server; integral and state arrive as strings, and state "1" means
     * done.
     */
    static class Task {
        String name;
        String integral;
        String state;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.novice_task);
        ((TextView) findViewById(R.id.tv_main_title)).setText("新手任务");
        findViewById(R.id.iv_back).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both ids are read from shared preferences through the application context.
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null));
        params.addBodyParameter("userType", SharedPreferencesUtil.getStringData(getApplicationContext(), "userType", null));
        new HttpUtils().send(HttpRequest.HttpMethod.POST, BaseApi.NOVICE_TASK, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                List<String> rows = new ArrayList<String>();
                for (Task t : GsonUtil.jsonToBean(responseInfo.result, Tasks.class).data) {
                    // A row is name, "+" and points, then status: name "设置昵称", integral "10",
                    // state "1" gives "设置昵称  +10  已完成". Any state other than "1", null included,
                    // shows 未完成.
                    rows.add(t.name + "  +" + t.integral + "  " + ("1".equals(t.state) ? "已完成" : "未完成"));
                }
                ((ListView) findViewById(R.id.lv_novicetask)).setAdapter(
                        new ArrayAdapter<String>(NoviceTaskActivity.this, android.R.layout.simple_list_item_1, rows));
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }
}

/*
 * Shows the items of one column as a list. initView creates a bare ListView. initData posts
 * columnId and page 1 to BaseApi.EDU_LIST with xUtils HttpUtils. On success the JSON is parsed
 * into EduInfoItemBean, and its consultData list is bound to Android's two-line item layout, title
 * above date. initView must have run before the response arrives, because the callback writes to
 * listView.
 */
package com.cn.telnoza.szdt_v2.pager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.base.BasePager;
import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.EduInfoItemBean;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

/**
 * 教育资讯一个栏目的资讯列表
 */
public class EduInfoListPager extends BasePager {

    private final String columnId;
    private ListView listView;

    public EduInfoListPager(Context context, String columnId) {
        super(context);
        this.columnId = columnId;
    }

    @Override
    public View initView() {
        listView = new ListView(context);
        return listView;
    }

    @Override
    public void initData() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("columnId", columnId);
        // Only the first page is requested.
        params.addBodyParameter("pageNo", "1");
        new HttpUtils().send(HttpRequest.HttpMethod.POST, BaseApi.EDU_LIST, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                EduInfoItemBean bean = GsonUtil.jsonToBean(responseInfo.result, EduInfoItemBean.class);
                // Each successful response installs a new adapter, replacing any earlier one.
                listView.setAdapter(new ConsultAdapter(context, bean.consultData));
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    /**
     * Being static, the adapter keeps no reference to the pager; it reads context and list from
     * MyBaseAdapter.
     */
    private static class ConsultAdapter extends MyBaseAdapter<EduInfoItemBean.Consult> {

        ConsultAdapter(Context context, List<EduInfoItemBean.Consult> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // simple_list_item_2 supplies text1 and text2. A given convertView is reused as
                // is, so only its texts are rewritten.
                convertView = View.inflate(context, android.R.layout.simple_list_item_2, null);
            }
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(list.get(position).etItemTitle);
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(list.get(position).etItemDate);
            return convertView;
        }
    }
}

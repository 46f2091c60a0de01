/*
 * Shows the paged list of comments on one vote and lets a logged-in user post a new one. onCreate
 * reads the vote id from the intent and the user id and type from shared preferences, then calls
 * getData for page 1. Pull-down resets pageNo to 1 and clears the list, pull-up increments pageNo,
 * and both then call getData again. getData posts voteId and pageNo, and processData parses the
 * reply and appends its items to voteCommentItems, the same list the adapter renders.
 * submitComment posts the text and, on success, reloads from page 1 the same way a pull-down does.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.VoteCommentBean;
import com.cn.telnoza.szdt_v2.util.CommenUtil;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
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
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * VoteCommentListActivity 评论
 */
public class VoteCommentListActivity extends Activity {
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.tv_main_title)
    private TextView tv_main_title;
    @ViewInject(R.id.rlv_vote_comment)
    private PullToRefreshListView rlv_vote_comment;
    /**
     * One-based page number sent by getData; pull-down and a successful submit reset it to 1, and
     * pull-up adds one.
     */
    private int pageNo = 1;
    @ViewInject(R.id.iv_vote_comment_bottom_header)
    private ImageView iv_vote_comment_bottom_header;
    private BitmapUtils bitmapUtils;
    /**
     * Holds the most recently parsed response, and getView reads its basePath, so every row's
     * image URL is built from the last loaded page's basePath.
     */
    private VoteCommentBean voteCommentBean;
    /**
     * The same list instance is handed to MyAdapter, so appending here and calling
     * notifyDataSetChanged is how new rows appear, and clearing it empties the list view.
     */
    private List<VoteCommentBean.VoteCommentItem> voteCommentItems = new ArrayList<VoteCommentBean.VoteCommentItem>();
    private MyAdapter myAdapter;
    private String voteId;
    private String userId;
    private String userType;
    @ViewInject(R.id.et_vote_comment_bottom_content)
    private EditText et_vote_comment_bottom_content;
    @ViewInject(R.id.tv_vote_comment_bottom_submit)
    private TextView tv_vote_comment_bottom_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_vote_comment_list);
        ViewUtils.inject(this);

        iv_back.setVisibility(View.VISIBLE);
        tv_main_title.setText("评论");

        voteId = getIntent().getStringExtra("voteId");
        // A null userId means no one is logged in, and onClick refuses to submit in that case; the
        // id also forms the header image file name below.
        userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
        userType = SharedPreferencesUtil.getStringData(getApplicationContext(), "userType", null);

        bitmapUtils = new BitmapUtils(getApplicationContext());
        String imgName = "headerImg" + userId + ".jpg";
        CommenUtil.setHeaderImg(imgName, iv_vote_comment_bottom_header);

        getData();

        // BOTH enables the pull-down and pull-up gestures, which OnRefreshListener2 handles
        // separately.
        rlv_vote_comment.setMode(PullToRefreshBase.Mode.BOTH);
        rlv_vote_comment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo = 1;
                // The list is cleared before the request, so the page-1 reply replaces the old
                // rows instead of being appended after them.
                voteCommentItems.clear();
                if (myAdapter != null) {
                    myAdapter.notifyDataSetChanged();
                }
                getData();
                // The refresh indicator is hidden after a fixed 1600 ms, not from the response
                // callback, so it can close before or after the data arrives.
                rlv_vote_comment.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rlv_vote_comment.onRefreshComplete();
                    }
                }, 1600);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // processData appends this page's items; an empty page adds nothing but pageNo
                // keeps the higher value, e.g. after page 2 comes back empty the next pull-up asks
                // for page 3.
                pageNo++;
                getData();
                rlv_vote_comment.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rlv_vote_comment.onRefreshComplete();
                    }
                }, 1600);
            }
        });
    }

    @OnClick({R.id.iv_back, R.id.tv_vote_comment_bottom_submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_vote_comment_bottom_submit:
                if (userId != null) {
                    String comment = et_vote_comment_bottom_content.getText().toString();
                    // Checks run in order: empty text, then more than 75 chars by String.length(),
                    // so 76 chars shows the length toast and nothing is sent.
                    if (comment.equals("")) {
                        Toast.makeText(getApplicationContext(), "请输入评论内容", Toast.LENGTH_SHORT).show();
                    } else if (comment.length() > 75) {
                        Toast.makeText(getApplicationContext(), "评论内容不能超过75个字符", Toast.LENGTH_SHORT).show();
                    } else {
                        submitComment(comment);
                        // The box is cleared as soon as the request is sent; onFailure writes the
                        // captured text back so the user can retry.
                        et_vote_comment_bottom_content.setText("");
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "登录后才能发表评论", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    public void submitComment(String comment) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("voteId", voteId);
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("userType", userType);
        params.addBodyParameter("content", comment);
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://app.example/interface/avote/comment.do", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                // The response body is only logged; the whole list is reloaded from page 1 so the
                // new comment appears in the order the server returns.
                pageNo = 1;
                voteCommentItems.clear();
                if (myAdapter != null) {
                    myAdapter.notifyDataSetChanged();
                }
                getData();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.i(msg);
                et_vote_comment_bottom_content.setText(comment);
                Toast.makeText(getApplicationContext(), "评论发表失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the current pageNo and hands the reply to processData; on failure nothing changes, so
     * the list keeps what it already shows.
     */
    public void getData() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("voteId", voteId);
        params.addBodyParameter("pageNo", String.valueOf(pageNo));
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://app.example/interface/avote/loadCommentData.do", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                processData(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    public void processData(String result) {
        // Expects the reply to parse into a bean with a non-null data list; the bean replaces
        // voteCommentBean before the items are used.
        voteCommentBean = GsonUtil.jsonToBean(result, VoteCommentBean.class);
        // When a page has no items nothing is appended, and if this is the first load no adapter
        // is created, so the list stays without one.
        if (voteCommentBean.data.size() > 0) {
            voteCommentItems.addAll(voteCommentBean.data);
            // The adapter is made once with the shared list; later pages only need a notify
            // because the adapter already sees the appended items.
            if (myAdapter == null) {
                myAdapter = new MyAdapter(getApplicationContext(), voteCommentItems);
                rlv_vote_comment.setAdapter(myAdapter);
            } else {
                myAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Binds each comment item to an item_vote_comment row, reusing recycled rows through the
     * ViewHolder kept in the row's tag.
     */
    public class MyAdapter extends MyBaseAdapter<VoteCommentBean.VoteCommentItem> {

        public MyAdapter(Context mContext, List<VoteCommentBean.VoteCommentItem> list) {
            super(mContext, list);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A new row inflates the layout and caches its views in a ViewHolder; a recycled row
            // just takes the holder back from its tag.
            if (view == null) {
                vHolder = new ViewHolder();
                view = View.inflate(getApplicationContext(), R.layout.item_vote_comment, null);
                vHolder.ll_item_vote_comment_header = (LinearLayout) view.findViewById(R.id.ll_item_vote_comment_header);
                vHolder.tv_item_vote_comment_name = (TextView) view.findViewById(R.id.tv_item_vote_comment_name);
                vHolder.iv_item_vote_comment_header = (ImageView) view.findViewById(R.id.iv_item_vote_comment_header);
                vHolder.tv_item_vote_comment_name = (TextView) view.findViewById(R.id.tv_item_vote_comment_name);
                vHolder.tv_item_vote_comment_time = (TextView) view.findViewById(R.id.tv_item_vote_comment_time);
                vHolder.tv_item_vote_comment_content = (TextView) view.findViewById(R.id.tv_item_vote_comment_content);
                view.setTag(vHolder);
            } else {
                vHolder = (ViewHolder) view.getTag();
            }

            // The image URL is basePath from the latest response plus the item's icon, stored as
            // the view's tag before loading.
            vHolder.iv_item_vote_comment_header.setTag(voteCommentBean.basePath + list.get(position).icon);
            // The default header is set as the background first, so it shows while bitmapUtils
            // loads the image into the same view.
            vHolder.iv_item_vote_comment_header.setBackgroundResource(R.drawable.defaultheader);
            if (vHolder.iv_item_vote_comment_header.getTag() != null && vHolder.iv_item_vote_comment_header.getTag().equals(voteCommentBean.basePath + list.get(position).icon)) {
                bitmapUtils.display(vHolder.iv_item_vote_comment_header, voteCommentBean.basePath + list.get(position).icon);
            }

            vHolder.tv_item_vote_comment_name.setText(list.get(position).nickName);
            vHolder.tv_item_vote_comment_time.setText(list.get(position).formatDate);
            vHolder.tv_item_vote_comment_content.setText(list.get(position).content);

            return view;
        }
    }

    /**
     * Caches one comment row's views so getView can skip findViewById on recycled rows.
     */
    public class ViewHolder {
        public LinearLayout ll_item_vote_comment_header;
        private ImageView iv_item_vote_comment_header;
        private TextView tv_item_vote_comment_name;
        private TextView tv_item_vote_comment_time;
        private TextView tv_item_vote_comment_content;

    }

    /**
     * Single field shared by all getView calls; each call reassigns it from a new holder or the
     * row's tag before using it.
     */
    private ViewHolder vHolder;
}

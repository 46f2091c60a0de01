/*
 * Shows one vote's options in a grid and lets a logged-in user cast a vote, share the vote, read
 * its description in a popup or open its comments. The VoteItemDetailBean comes from the intent
 * extra "voteItemDetail", and its options are copied into options, which MyAdapter renders. An
 * option's vote button opens LoginActivity when userId is null; otherwise, when canVote is "1", it
 * disables the button and calls vote. A reply whose msg is "1" sets canVote to "0", marks that
 * option as voted, adds one to its count and redraws the grid. onResume re-reads userId and
 * userType, so a login finished in LoginActivity takes effect on return.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.CommenBean;
import com.cn.telnoza.szdt_v2.bean.VoteItemDetailBean;
import com.cn.telnoza.szdt_v2.util.CommenUtil;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v2.view.MyGridView;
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
 * VoteImgActivity 投票图片列表
 */
public class VoteImgActivity extends Activity {
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.iv_share)
    private ImageView iv_share;
    @ViewInject(R.id.tv_comment)
    private TextView tv_comment;
    @ViewInject(R.id.tv_main_title)
    private TextView tv_main_title;
    @ViewInject(R.id.sv_vote_img)
    private ScrollView sv_vote_img;
    @ViewInject(R.id.tv_vote_img_title)
    private TextView tv_vote_img_title;
    @ViewInject(R.id.tv_date_vote_img)
    private TextView tv_date_vote_img;
    @ViewInject(R.id.rl_vote_img_comment)
    private RelativeLayout rl_vote_img_comment;
    @ViewInject(R.id.rl_des_vote_img)
    private RelativeLayout rl_des_vote_img;
    @ViewInject(R.id.mgv_vote_img)
    private MyGridView mgv_vote_img;
    private CommenBean commenBean;
    private BitmapUtils bitmapUtils;
    private VoteItemDetailBean voteItemDetailBean;
    /**
     * Copy of the bean's options handed to MyAdapter; vote updates these entries in place and then
     * notifies the adapter.
     */
    private List<VoteItemDetailBean.Options> options = new ArrayList<VoteItemDetailBean.Options>();
    private MyAdapter myAdapter;
    private String userId;
    private String userType;
    private PopupWindow popupWindow;
    private View headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vote_img);
        ViewUtils.inject(this);
        iv_back.setVisibility(View.VISIBLE);
        // The header comment text is hidden, so the comment screen is reached through
        // rl_vote_img_comment.
        tv_comment.setVisibility(View.GONE);
        iv_share.setVisibility(View.VISIBLE);
        tv_comment.setText("看评论");
        tv_main_title.setText("投票");
        bitmapUtils = new BitmapUtils(getApplicationContext());
        userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
        userType = SharedPreferencesUtil.getStringData(getApplicationContext(), "userType", null);

        // The extra must hold the vote; its title, dates, content, id, model, options and canVote
        // are all read from this bean.
        voteItemDetailBean = (VoteItemDetailBean) getIntent().getSerializableExtra("voteItemDetail");
        tv_vote_img_title.setText(voteItemDetailBean.title);
        tv_date_vote_img.setText("活动日期" + voteItemDetailBean.begintime + " 至 " + voteItemDetailBean.endtime);
        rl_des_vote_img.setOnClickListener(new View.OnClickListener() {
            private TextView tv_vote_img_alert_exit;
            private TextView tv_vote_img_alert_content;

            @Override
            public void onClick(View v) {
                WindowManager wm = VoteImgActivity.this.getWindowManager();
                // The display size is only written to the log here.
                int h = wm.getDefaultDisplay().getHeight();
                int w = wm.getDefaultDisplay().getWidth();
                LogUtils.i(String.valueOf(h) + String.valueOf(w));

                View popView = View.inflate(
                        getApplicationContext(), R.layout.vote_img_alert, null);
                // A new popup is built on every tap and replaces the popupWindow field, which the
                // exit button then dismisses.
                popupWindow = new PopupWindow(popView,
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tv_vote_img_alert_exit = (TextView) popView.findViewById(R.id.tv_vote_img_alert_exit);
                tv_vote_img_alert_content = (TextView) popView.findViewById(R.id.tv_vote_img_alert_content);
                int pWidth = w / 2 - 300 / 2;
                int pHeight = h / 2 - 360 / 2;
                // The popup is centred over the window with zero offsets and shows the vote's
                // content text.
                popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                popupWindow.setFocusable(true);
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);
                tv_vote_img_alert_content.setText(voteItemDetailBean.content);
                tv_vote_img_alert_exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupWindow.dismiss();
                    }
                });
            }
        });
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share link carries this vote's id and is passed to showShare as title link,
                // text, URL, comment and site URL alike.
                String url = "https://app.example/interface/iuser/shareVotePage.do?voteId=" + voteItemDetailBean.id + "&downloadPath=https://app.example/download/downloadPage.do?schoolId=182";
                showShare(url);
            }
        });
        options.addAll(voteItemDetailBean.options);
        myAdapter = new MyAdapter(getApplicationContext(), options);
        mgv_vote_img.setAdapter(myAdapter);
    }

    /**
     * 直接用系统的分享方法
     */
    private void showSysShare(String url) {
        // Sends the url as plain text through the system chooser, titled with the activity title;
        // NEW_TASK is set on the inner intent.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享到");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, getTitle()));
    }

    private void showShare(String url) {
        // ShareSDK is initialised on each call before OnekeyShare is built, with SSO disabled
        // during authorisation.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        oks.setTitle(getString(R.string.share));
        // titleUrl是标题的网络链接
        oks.setTitleUrl(url);
        // text是分享文本
        oks.setText(url);
        // imagePath是图片的本地路径
        oks.setImagePath(CommenUtil.headerImgPath() + "/header.png");
        oks.setUrl(url);
        // comment是对这条分享的评论
        oks.setComment(url);
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(url);
        // 启动分享GUI
        oks.show(this);
    }

    @OnClick({R.id.iv_back, R.id.rl_vote_img_comment, R.id.tv_comment})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_vote_img_comment:
                Intent intent = new Intent(getApplicationContext(), VoteCommentListActivity.class);
                // The vote id lets VoteCommentListActivity load and post comments for this vote.
                intent.putExtra("voteId", voteItemDetailBean.id);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read here because a vote button can send the user to LoginActivity; on return the
        // stored id lets the next tap vote.
        userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
        userType = SharedPreferencesUtil.getStringData(getApplicationContext(), "userType", null);
    }

    /**
     * Posts the vote model, user, vote id and chosen option; position indexes options for the
     * local update, and button is the tapped view to re-enable.
     */
    public void vote(String optionId, final int position, final View button) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("voteModel", voteItemDetailBean.votemodel);
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("userType", userType);
        params.addBodyParameter("voteId", voteItemDetailBean.id);
        params.addBodyParameter("optionId", optionId);
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://app.example/interface/avote/vote.do", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                commenBean = GsonUtil.jsonToBean(responseInfo.result, CommenBean.class);
                // msg "1" means the vote was accepted; canVote becomes "0", so later taps show the
                // toast. The count string is parsed and incremented, e.g. "7" becomes "8", which
                // needs a numeric count.
                if (commenBean.msg.equals("1")) {
                    voteItemDetailBean.canVote = "0";
                    options.get(position).cOptionId = "1";
                    options.get(position).count = String.valueOf(Integer.parseInt(options.get(position).count) + 1);
                    myAdapter.notifyDataSetChanged();
                }
                //投票按钮可点击: the tapped one, which a redraw meanwhile may have taken out of vHolder
                button.setClickable(true);
            }

            // Only logged; the button disabled before the request is re-enabled only in onSuccess,
            // so after a failure it stays unclickable.
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.i("error:" + msg);
            }
        });
    }

    /**
     * Renders each option as a grid cell with image, description, vote count and a vote button,
     * reusing cells through the ViewHolder in the tag.
     */
    public class MyAdapter extends MyBaseAdapter<VoteItemDetailBean.Options> {

        public MyAdapter(Context mContext, List<VoteItemDetailBean.Options> list) {
            super(mContext, list);
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            if (view == null) {
                vHolder = new ViewHolder();
                view = View.inflate(getApplicationContext(), R.layout.item_vote_img, null);
                vHolder.iv_header_item_vote_img = (ImageView) view.findViewById(R.id.iv_header_item_vote_img);
                vHolder.tv_name_item_vote_img = (TextView) view.findViewById(R.id.tv_name_item_vote_img);
                vHolder.tv_count_item_vote_img = (TextView) view.findViewById(R.id.tv_count_item_vote_img);
                vHolder.tv_vote_item_vote_img = (TextView) view.findViewById(R.id.tv_vote_item_vote_img);

                view.setTag(vHolder);
            } else {
                vHolder = (ViewHolder) view.getTag();
            }

            // The option image is loaded from oImage as given, with no base path added.
            bitmapUtils.display(vHolder.iv_header_item_vote_img, list.get(position).oImage);
            vHolder.tv_name_item_vote_img.setText(list.get(position).oDescript);
            vHolder.tv_count_item_vote_img.setText(list.get(position).count + " 票");
            // cOptionId "1" marks the option this user voted for: it gets the btnbg1 background
            // and reads as ended or already voted depending on process; others get btnbg0.
            if (list.get(position).cOptionId.equals("1")) {
                vHolder.tv_vote_item_vote_img.setBackgroundResource(R.drawable.item_vote3_btnbg1);
                if (voteItemDetailBean.process.equals("已结束")) {
                    vHolder.tv_vote_item_vote_img.setText("已结束");
                } else {
                    vHolder.tv_vote_item_vote_img.setText("已投票");
                }
            } else {
                vHolder.tv_vote_item_vote_img.setBackgroundResource(R.drawable.item_vote3_btnbg0);
            }

            // A new listener is set on each bind and captures this position, so a recycled cell
            // votes for the option it now shows.
            vHolder.tv_vote_item_vote_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userId == null) {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        intent.putExtra("login", "vote");
                        startActivity(intent);
                    } else {
                        // Voting is allowed only while canVote is "1"; the button is disabled
                        // right after vote is called, so repeated taps cannot send a second
                        // request before the reply.
                        if (voteItemDetailBean.canVote.equals("1")) {
                            vote(options.get(position).oId, position, v);
                            //投票按钮不可点击
                            v.setClickable(false);
                        } else {
                            Toast.makeText(getApplicationContext(), "投票已结束", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            return view;
        }
    }

    /**
     * Caches one option cell's views so recycled cells skip findViewById.
     */
    public class ViewHolder {
        private ImageView iv_header_item_vote_img;
        private TextView tv_name_item_vote_img;
        private TextView tv_count_item_vote_img;
        private TextView tv_vote_item_vote_img;
    }

    /**
     * Single holder field shared by getView calls and reassigned on each call, so it refers only
     * to the cell most recently bound.
     */
    private ViewHolder vHolder;
}

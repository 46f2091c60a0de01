/*
 * Shows the signed-in user's points screen. On start it reads the user id, user type and today's
 * sign-in flag from shared preferences and paints the last cached points reply. When a network is
 * available it then posts to the points endpoint and repaints from the answer. processData is the
 * one place that parses a points reply, stores it as the cache and keeps the "isshare" preference
 * in step, and its parsed integralBean supplies the reward amounts later added to the shown total.
 * Tapping sign-in or share sends a further POST; on a success reply the matching icon switches to
 * the done image, its preference flag becomes "1", and the total text is raised locally rather
 * than refetched.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.cn.telnoza.szdt_v2.bean.CommenBean;
import com.cn.telnoza.szdt_v2.bean.CommenMsg;
import com.cn.telnoza.szdt_v2.bean.IntegralBean;
import com.cn.telnoza.szdt_v2.util.CommenUtil;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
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

public class UserIntegralActivity extends Activity{

    /**
     * Read from shared preferences in onCreate with "-1" as the fallback, then sent as body
     * parameters by the points request and the share report.
     */
    private String userId,userType;
    /**
     * Today's sign-in flag: the click handler starts signIn only for "0"; any other value,
     * including the "-1" fallback, shows the already-signed toast.
     */
    private String issign;
    @ViewInject(R.id.tv_integralnum)private TextView tv_integralnum;
    @ViewInject(R.id.iv_back)private ImageView iv_back;
    @ViewInject(R.id.tv_main_title)private TextView tv_main_title;
    @ViewInject(R.id.iv_dailysign)private ImageView iv_dailysign;
    @ViewInject(R.id.iv_integral_share)private ImageView iv_integral_share;
    @ViewInject(R.id.tv_novicetask_num)private TextView tv_novicetask_num;
    @ViewInject(R.id.rl_novicetask)private RelativeLayout rl_novicetask;
    @ViewInject(R.id.rl_invitefriends)private RelativeLayout rl_invitefriends;
    @ViewInject(R.id.tv_invitefriends_num)private TextView tv_invitefriends_num;
    @ViewInject(R.id.tv_his_connum)private TextView tv_his_connum;
    @ViewInject(R.id.tv_dailysign_num)private TextView tv_dailysign_num;
    @ViewInject(R.id.tv_dailyshare_num)private TextView tv_dailyshare_num;
    /**
     * Loading overlay, hidden once the points request ends either way, or straight away when
     * offline.
     */
    @ViewInject(R.id.fl_integral_process)private FrameLayout fl_integral_process;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.integral);
        ViewUtils.inject(this);
        iv_back.setVisibility(View.VISIBLE);
        tv_main_title.setText("积分");
        issign = SharedPreferencesUtil.getStringData(getApplicationContext(),"issign","-1");
        userId = SharedPreferencesUtil.getStringData(getApplicationContext(),"userId","-1");
        userType =SharedPreferencesUtil.getStringData(getApplicationContext(),"userType","-1");
        // Only a stored "1" switches the sign-in icon to the done image; processData never touches
        // this icon.
        if(issign.equals("1"))
        iv_dailysign.setBackgroundResource(R.drawable.integral_sign1);
        // A result of 0 means no connection, so only the cached reply is shown and no request is
        // sent.
        if(NetWorkUtil.hasNetWork(getApplicationContext())==0)  {//没网 使用缓存
            Toast.makeText(getApplicationContext(),"网络未连接",Toast.LENGTH_SHORT).show();
            fl_integral_process.setVisibility(View.GONE);
            getCache();
        } else  {
            // Cache first so the screen is filled while the POST runs; getData later overwrites
            // both the views and the cache.
            getCache();//先加载上一次的数据
            getData();//从网路获取数据
        }


    }

    /**
     * xUtils binds this private method to the five listed views through the annotation.
     */
    @OnClick({R.id.iv_back,R.id.iv_dailysign,R.id.iv_integral_share,R.id.rl_novicetask,R.id.rl_invitefriends})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.iv_dailysign://每日签到
                if(issign.equals("0")) {//未签到
                    signIn();
                } else {//已签到
                    Toast.makeText(getApplicationContext(),"今日已签到",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_integral_share:
                // The flag is written by processData from the server's isShare and set to "1"
                // after a reported share; if no points reply was ever parsed it is empty and the
                // tap does nothing.
                String isshare = SharedPreferencesUtil.getStringData(getApplicationContext(),"isshare", null);
                if(!TextUtils.isEmpty(isshare)) {
                    if(isshare.equals("0")) {
                        // Opens the system chooser; the share is reported to the server only
                        // later, in onActivityResult under request code 0.
                        showSysShare("https://b.schoolapp.example/download/downloadPage.do?schoolId=182");
                    }else{
                        Toast.makeText(getApplicationContext(),"今日已分享",Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.rl_novicetask:
                Intent intent = new Intent(getApplicationContext(),NoviceTaskActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_invitefriends:
                Intent intent1 = new Intent(getApplicationContext(),InviteFriendsActivity.class);
                startActivity(intent1);
                break;
        }

    }

    /**
     * Builds a plain-text ACTION_SEND and wraps it in a chooser titled with the activity title,
     * started with request code 0 so that onActivityResult sends the share report; that handler
     * keys on the request code alone.
     */
    public void showSysShare(String content){
        Intent sharesIntent = new Intent(Intent.ACTION_SEND);
        sharesIntent .setType("text/plain");
        sharesIntent .putExtra(Intent.EXTRA_SUBJECT, "分享到");
        sharesIntent.putExtra(Intent.EXTRA_TEXT,content);
        sharesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(Intent.createChooser(sharesIntent, getTitle()), 0);

    }
    /**
     * ShareSDK one-key share panel that uses the same url as title link, text, link and site link,
     * with the cached header image attached; initSDK runs before the panel is built.
     */
    private void showShare(String url) {
        ShareSDK.initSDK(getApplicationContext());
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle(getString(R.string.share));
        // titleUrl是标题的网络链接
        oks.setTitleUrl(url);
        // text是分享文本
        oks.setText(url);
        // imagePath是图片的本地路径
        oks.setImagePath(CommenUtil.headerImgPath()+"/header.png");
        oks.setUrl(url);
        // comment是我对这条分享的评论
        oks.setComment("");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        //siteUrl是分享此内容的网站地址
        oks.setSiteUrl(url);
        // 启动分享GUI
        oks.show(getApplicationContext());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 comes from showSysShare; the POST reports the share for the user id and
        // type read in onCreate.
        switch (requestCode) {
            case 0 :
                HttpUtils httpUtils = new HttpUtils();
                RequestParams params = new RequestParams();
                params.addBodyParameter("userId",userId);
                params.addBodyParameter("userType",userType);
                httpUtils.send(HttpRequest.HttpMethod.POST, "https://b.schoolapp.example/interface/iuser/shareApp.do",params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        commenBean = GsonUtil.jsonToBean(responseInfo.result, CommenBean.class);
                        // A msg of "1" counts as success: the share icon turns done, the total
                        // grows by the share reward, and "isshare" becomes "1" so a further tap
                        // shows the already-shared toast.
                        if(commenBean.msg!=null&&commenBean.msg.equals("1")) {
                            iv_integral_share.setBackgroundResource(R.drawable.integral_sign1);
                            // Adds to whatever the text view shows instead of refetching; e.g. a
                            // shown "120" plus a shareApp of "5" displays "125".
                            tv_integralnum.setText(String.valueOf(Integer.parseInt(tv_integralnum.getText().toString()) + Integer.parseInt(integralBean.shareApp)));
                            SharedPreferencesUtil.saveStringData(getApplicationContext(),"isshare","1");
                        }else  {
                            Toast.makeText(getApplicationContext(),"分享失败",Toast.LENGTH_SHORT).show();
                        }
                    }

                    // A failed share report leaves the icon, total and flag unchanged.
                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }
                });
        }
    }

    /**
     * Reads userId and userType afresh from preferences with a null fallback, rather than using
     * the fields, and POSTs the sign-in.
     */
    public void signIn(){
        String userId = SharedPreferencesUtil.getStringData(getApplicationContext(),"userId",null);
        String userType =SharedPreferencesUtil.getStringData(getApplicationContext(),"userType",null);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();

        params.addBodyParameter("userId",userId);
        params.addBodyParameter("userType",userType);
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://b.schoolapp.example/interface/auser/signIn.do",params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println(responseInfo.result);
                commenMsg = GsonUtil.jsonToBean(responseInfo.result, CommenMsg.class);
                // The reply carries a list; only the msg of the first stored item is checked, and
                // any value other than "0" counts as a successful sign-in.
                if(commenMsg.data.size()>0){
                    commenMsgItems.addAll(commenMsg.data);
                    if(!commenMsgItems.get(0).msg.equals("0")){
                        Toast.makeText(getApplicationContext(),"签到成功",Toast.LENGTH_SHORT).show();
                        iv_dailysign.setBackgroundResource(R.drawable.integral_sign1);
                        // Both the preference and the field become "1", so later taps on this
                        // screen and reopening the screen both treat the day as signed.
                        SharedPreferencesUtil.saveStringData(getApplicationContext(),"issign","1");
                        issign = "1";
                        Integer integral_num = Integer.valueOf(tv_integralnum.getText().toString());

                        // The sign-in reward comes from the last parsed points reply; e.g. a shown
                        // "120" with signIn "10" becomes "130".
                        integral_num = integral_num + Integer.valueOf(integralBean.signIn);
                        tv_integralnum.setText(integral_num.toString());
                    }

                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }
    /**
     * Last parsed points reply; its signIn and shareApp strings are the amounts added locally
     * after a sign-in or a share.
     */
    private IntegralBean integralBean ;
    private CommenMsg commenMsg;
    private CommenBean commenBean;
    /**
     * Collects the items of every sign-in reply this activity receives; it is never cleared.
     */
    private List<CommenMsg.CommenMsgItem> commenMsgItems = new ArrayList<CommenMsg.CommenMsgItem>();

    /**
     * Repaints from the raw reply saved by processData; a missing or empty cache leaves the views
     * as laid out.
     */
    public void getCache(){
        String integralresult = SharedPreferencesUtil.getStringData(getApplicationContext(),"integralresult",null);
        if(!TextUtils.isEmpty(integralresult)) {
            processData(integralresult);
        }
    }

    /**
     * POSTs the user id and type for the points summary; success hides the overlay and passes the
     * body to processData, while failure hides it and shows a no-network toast, leaving any cached
     * values on screen.
     */
    public void  getData(){
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId",userId);
        params.addBodyParameter("userType",userType);
        System.out.println(userId+"---"+userType);
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://b.schoolapp.example/interface/auser/integralInfo.do",params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result + "result ------------------------------");
                fl_integral_process.setVisibility(View.GONE);
                processData(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                fl_integral_process.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(),"网络未连接",Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Parses the JSON into integralBean, saves the raw text as the next cache, and copies isShare
     * into the "isshare" preference that the share tap reads.
     */
    public void  processData(String result){
        System.out.println(result+"result-----------------");
        integralBean = GsonUtil.jsonToBean(result, IntegralBean.class);
        SharedPreferencesUtil.saveStringData(getApplicationContext(),"integralresult",result);
        // Only "1" switches the share icon; any other value leaves it as it is.
        if(integralBean.isShare.equals("1")) {
            iv_integral_share.setBackgroundResource(R.drawable.integral_sign1);
        }
        SharedPreferencesUtil.saveStringData(getApplicationContext(), "isshare", integralBean.isShare);
        // integral, consume and taskIntegral go through String.valueOf, while signIn, shareApp and
        // shareFriend are set directly as text.
        tv_integralnum.setText(String.valueOf(integralBean.integral));
        tv_his_connum.setText(String.valueOf(integralBean.consume));
        tv_dailysign_num.setText(integralBean.signIn);
        tv_dailyshare_num.setText(integralBean.shareApp);
        tv_novicetask_num.setText(String.valueOf(integralBean.taskIntegral));
        tv_invitefriends_num.setText(integralBean.shareFriend);
    }
}

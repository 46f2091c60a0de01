/*
 * Shows the user center: onResume reads the stored userId and draws either a logged-out view or a
 * logged-in one that is refreshed from the server. The profile fetched by getData is kept in
 * ucInfoBean and reused by the class-hour click. Every tap except about and education info needs a
 * userId, and without one LoginActivity opens instead. logout sends a server request, clears the
 * stored login keys without waiting for the reply, and reruns onResume to redraw the logged-out
 * state. A phone number changed in AlertPhoneActivity is written back to preferences.
 */
package com.cn.telnoza.szdt_v2.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.base.BaseFragment;
import com.cn.telnoza.szdt_v2.bean.UCInfoBean;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.CommenUtil;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v3.R;
import com.cn.telnoza.szdt_yzjy.AboutActivity;
import com.cn.telnoza.szdt_yzjy.AlertPhoneActivity;
import com.cn.telnoza.szdt_yzjy.BindSchoolActivity;
import com.cn.telnoza.szdt_yzjy.CgNickNameActivity;
import com.cn.telnoza.szdt_yzjy.ChangePass1Activity;
import com.cn.telnoza.szdt_yzjy.ClassHourActivity;
import com.cn.telnoza.szdt_yzjy.ClassHourListActivity;
import com.cn.telnoza.szdt_yzjy.CommunityEduInfoActivity;
import com.cn.telnoza.szdt_yzjy.LoginActivity;
import com.cn.telnoza.szdt_yzjy.MessageActivity;
import com.cn.telnoza.szdt_yzjy.MessageListActivity;
import com.cn.telnoza.szdt_yzjy.MyAddressActivity;
import com.cn.telnoza.szdt_yzjy.MyCollectionActivity;
import com.cn.telnoza.szdt_yzjy.MyCouponActivity;
import com.cn.telnoza.szdt_yzjy.UserIntegralActivity;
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

import java.io.Serializable;

/**
 * 个人中心
 */
public class UserCenterFragment extends BaseFragment {

    /**
     * Request code for AlertPhoneActivity, matched in onActivityResult.
     */
    private static final int ALERT_PHONE = 10;

    @ViewInject(R.id.tv_main_title)
    private TextView tv_main_title;
    @ViewInject(R.id.iv_uc_header)
    private ImageView iv_uc_header;
    @ViewInject(R.id.tv_uc_name)
    private TextView tv_uc_name;
    @ViewInject(R.id.tv_uc_phone)
    private TextView tv_uc_phone;
    @ViewInject(R.id.tv_uc_integral)
    private TextView tv_uc_integral;
    @ViewInject(R.id.tv_uc_classhour)
    private TextView tv_uc_classhour;
    @ViewInject(R.id.tv_uc_logout)
    private TextView tv_uc_logout;

    /**
     * Read again on every onResume; an empty value means logged out and blocks most clicks.
     */
    private String userId;
    /**
     * Last parsed profile response, set before its errorCode is checked; it stays null until the
     * first getData reply arrives.
     */
    private UCInfoBean ucInfoBean;

    @Override
    public View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_usercenter, null);
        // Injection must happen before tv_main_title is used, because the field is null until
        // then.
        ViewUtils.inject(this, view);
        tv_main_title.setText("个人中心");
        return view;
    }

    /**
     * Nothing is loaded here; loading happens in onResume so it repeats each time the page comes
     * back.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading on every resume lets a login or logout made on another screen show up when the
        // user returns.
        userId = SharedPreferencesUtil.getStringData(context, "userId", null);
        // With no userId, the fields are cleared, logout is hidden and the local default header
        // image is shown.
        if (TextUtils.isEmpty(userId)) {
            tv_uc_name.setText("登录");
            tv_uc_phone.setText("");
            tv_uc_integral.setText("");
            tv_uc_classhour.setText("");
            tv_uc_logout.setVisibility(View.GONE);
            CommenUtil.setRoundBackImg(CommenUtil.headerImgPath() + "/header.png", iv_uc_header);
            return;
        }
        tv_uc_logout.setVisibility(View.VISIBLE);
        // The stored nickname shows at once, and getData overwrites it when the server replies.
        tv_uc_name.setText(SharedPreferencesUtil.getStringData(context, "nickName", ""));
        getData();
    }

    private void getData() {
        // userId comes from the field, while userType and stuId are read fresh from preferences.
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("userType", SharedPreferencesUtil.getStringData(context, "userType", null));
        params.addBodyParameter("stuId", SharedPreferencesUtil.getStringData(context, "stuId", null));
        new HttpUtils().send(HttpRequest.HttpMethod.POST, BaseApi.UC_INFO, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Parsed before errorCode is checked, so ucInfoBean also holds a reply that
                // failed.
                ucInfoBean = GsonUtil.jsonToBean(responseInfo.result, UCInfoBean.class);
                // Stops on any errorCode other than "0", and also once the fragment is detached,
                // when getActivity() returns null, so the views are left alone.
                if (!"0".equals(ucInfoBean.errorCode) || getActivity() == null) {
                    return;
                }
                tv_uc_name.setText(ucInfoBean.nickName);
                // A phone saved locally, for example after AlertPhoneActivity, wins; the server's
                // tel is used only when no phone key is stored.
                tv_uc_phone.setText(SharedPreferencesUtil.getStringData(context, "phone", ucInfoBean.tel));
                tv_uc_integral.setText("积分：" + ucInfoBean.integral);
                tv_uc_classhour.setText("课时：" + ucInfoBean.courseStr);
                // Keeps issign in preferences so the value outlives this response.
                SharedPreferencesUtil.saveStringData(context, "issign", ucInfoBean.issign);
                // An empty headImg keeps whatever header image is currently shown.
                if (!TextUtils.isEmpty(ucInfoBean.headImg)) {
                    new BitmapUtils(context).display(iv_uc_header, ucInfoBean.headImg);
                }
            }

            // Failures are ignored, so the view keeps the stored nickname and any earlier values.
            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    /**
     * One handler covers every listed id and is wired up by ViewUtils.inject.
     */
    @OnClick({R.id.tv_uc_name, R.id.tv_uc_phone, R.id.tv_uc_pass, R.id.tv_uc_bindschool, R.id.tv_uc_address,
            R.id.tv_uc_coupon, R.id.tv_uc_integral, R.id.tv_uc_classhour, R.id.tv_uc_hours_all, R.id.tv_uc_hours_done, R.id.tv_uc_hours_left, R.id.tv_uc_collection,
            R.id.tv_uc_message, R.id.tv_uc_notice, R.id.tv_uc_eduinfo, R.id.tv_uc_about, R.id.tv_uc_logout})
    public void onClick(View v) {
        // About and education info are open to logged-out users, so they are handled before the
        // login check.
        if (v.getId() == R.id.tv_uc_about) {
            startActivity(new Intent(context, AboutActivity.class));
            return;
        }
        if (v.getId() == R.id.tv_uc_eduinfo) {
            startActivity(new Intent(context, CommunityEduInfoActivity.class));
            return;
        }
        // Every other id needs login; the "login" extra "uc" tells LoginActivity it was opened
        // from this screen.
        if (TextUtils.isEmpty(userId)) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("login", "uc");
            startActivity(intent);
            return;
        }
        switch (v.getId()) {
        case R.id.tv_uc_name:
            startActivity(new Intent(context, CgNickNameActivity.class));
            break;
        case R.id.tv_uc_phone:
            // Started for a result with the phone currently shown, so onActivityResult can store
            // the new number under ALERT_PHONE.
            startActivityForResult(new Intent(context, AlertPhoneActivity.class).putExtra("phone", tv_uc_phone.getText().toString()), ALERT_PHONE);
            break;
        case R.id.tv_uc_pass:
            startActivity(new Intent(context, ChangePass1Activity.class));
            break;
        case R.id.tv_uc_bindschool:
            startActivity(new Intent(context, BindSchoolActivity.class));
            break;
        case R.id.tv_uc_address:
            startActivity(new Intent(context, MyAddressActivity.class));
            break;
        case R.id.tv_uc_coupon:
            startActivity(new Intent(context, MyCouponActivity.class));
            break;
        case R.id.tv_uc_integral:
            startActivity(new Intent(context, UserIntegralActivity.class));
            break;
        case R.id.tv_uc_classhour:
            // Does nothing until a profile carrying classInfo has arrived.
            if (ucInfoBean != null && ucInfoBean.classInfo != null) {
                Intent intent = new Intent(context, ClassHourActivity.class);
                intent.putExtra("coureStr", ucInfoBean.courseStr);
                intent.putExtra("allCourse", ucInfoBean.allCourse);
                // The cast lets the list go in as one extra; its ClassInfo elements implement
                // Serializable.
                intent.putExtra("list", (Serializable) ucInfoBean.classInfo);
                startActivity(intent);
            }
            break;
        case R.id.tv_uc_hours_all:
        case R.id.tv_uc_hours_done:
        case R.id.tv_uc_hours_left:
            // All three hour buttons open one screen, and the tapped view's tag is passed as the
            // flag, so it must be a String or the cast fails.
            startActivity(new Intent(context, ClassHourListActivity.class).putExtra("flag", (String) v.getTag()));
            break;
        case R.id.tv_uc_collection:
            startActivity(new Intent(context, MyCollectionActivity.class));
            break;
        case R.id.tv_uc_message:
            startActivity(new Intent(context, MessageActivity.class));
            break;
        case R.id.tv_uc_notice:
            startActivity(new Intent(context, MessageListActivity.class));
            break;
        case R.id.tv_uc_logout:
            logout();
            break;
        default:
            break;
        }
    }

    private void logout() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userId);
        // Both callbacks ignore the reply, so the local logout below goes ahead even if this
        // request fails.
        new HttpUtils().send(HttpRequest.HttpMethod.POST, BaseApi.LOGOUT, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
        // Removes each stored key tied to the login; afterwards userId reads as empty.
        for (String key : new String[] {"userId", "userType", "stuId", "userInfo", "nickName", "name", "headerImg", "phone"}) {
            SharedPreferencesUtil.removeStringData(context, key);
        }
        // Rerunning onResume redraws the logged-out state immediately, because userId is now
        // missing.
        onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onActivityResult runs before onResume, so the phone saved here is what onResume and
        // getData then show in place of the server's tel.
        if (requestCode == ALERT_PHONE && data != null && !"null".equals(data.getStringExtra("alertphone"))) {
            SharedPreferencesUtil.saveStringData(context, "phone", data.getStringExtra("alertphone"));
        }
    }
}

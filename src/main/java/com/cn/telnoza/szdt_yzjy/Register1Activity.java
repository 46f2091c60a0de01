/*
 * One screen serves both sign-up and password reset, with the mode fixed once in onCreate from the
 * "flag" extra. submit checks the phone number and password locally, then posts to REG or CG_PASS.
 * The password goes under "userPass" or "newPass" depending on the mode, together with a fixed
 * type "1" and the app's school id. The reply's errorCode decides the outcome, and the code that
 * means success differs by mode: success shows a toast and finishes, any other code toasts the
 * server's Msg.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.bean.ErrorCodeBean;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 登录页打开：flag "0" 注册新账号，flag "1" 找回密码（为手机号设置新密码）；成功后回到登录页
 */
public class Register1Activity extends Activity {

    /**
     * True only when the flag is exactly "1"; a missing or any other flag means registration.
     */
    private boolean forget;
    private EditText et_reg_phone;
    private EditText et_reg_pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.register1);
        forget = "1".equals(getIntent().getStringExtra("flag"));
        et_reg_phone = (EditText) findViewById(R.id.et_reg_phone);
        et_reg_pass = (EditText) findViewById(R.id.et_reg_pass);
        ((TextView) findViewById(R.id.tv_main_title)).setText(forget ? "找回密码" : "注册");
        findViewById(R.id.iv_back).setVisibility(View.VISIBLE);
        // One listener serves both buttons and tells them apart by view id; any click that is not
        // the back button submits.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.iv_back) {
                    finish();
                } else {
                    submit();
                }
            }
        };
        findViewById(R.id.iv_back).setOnClickListener(click);
        findViewById(R.id.tv_reg_submit).setOnClickListener(click);
    }

    private void submit() {
        String phone = et_reg_phone.getText().toString();
        String pass = et_reg_pass.getText().toString();
        // The whole string must be eleven digits, starting with 1 and then 3 to 9: "13900000001"
        // passes, while "12900000001", a ten-digit number or a "+86" prefix fail.
        if (!phone.matches("[1][3-9]\\d{9}")) {
            Toast.makeText(getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        // Lengths 6 to 32 inclusive pass: "abcdef" (6) is accepted and "abcde" (5) is rejected.
        if (pass.length() < 6 || pass.length() > 32) {
            Toast.makeText(getApplicationContext(), "密码长度应大于6位小于32位", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("userName", phone);
        // Only the parameter name changes with the mode; the value is the same field.
        params.addBodyParameter(forget ? "newPass" : "userPass", pass);
        params.addBodyParameter("type", "1");
        // The school id is sent as text, converted from the BaseApi constant.
        params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
        new HttpUtils().send(HttpRequest.HttpMethod.POST, forget ? BaseApi.CG_PASS : BaseApi.REG, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        ErrorCodeBean bean = GsonUtil.jsonToBean(responseInfo.result, ErrorCodeBean.class);
                        // 设置新密码成功为 "1"，注册成功为 "0"
                        if (bean.errorCode.equals(forget ? "1" : "0")) {
                            Toast.makeText(getApplicationContext(), forget ? "密码找回成功" : "注册成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), bean.Msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Nothing is shown on failure, and the screen stays open for another try.
                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }
                });
    }
}

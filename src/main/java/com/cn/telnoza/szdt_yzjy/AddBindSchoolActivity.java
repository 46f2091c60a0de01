/*
 * Lets a signed-in user link a school-side account: the entered name and password are
 * length-checked, then posted together with the stored userId, accountNum, push registration id
 * and school id. The submit button is disabled after the request is sent and re-enabled in both
 * callbacks. When errorCode is "0", the screen shows a success toast, sets firstAddBind when the
 * stored binded flag is "0", and closes; for any other code it shows the server's Msg.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.cn.telnoza.szdt_v2.bean.ErrorCodeBean;
import com.cn.telnoza.szdt_v2.util.BaseApi;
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
import com.lidroid.xutils.view.annotation.event.OnClick;

public class AddBindSchoolActivity extends Activity {

    @ViewInject(R.id.iv_back)
    private ImageView iv_back;

    @ViewInject(R.id.tv_main_title)
    private TextView tv_main_title;
    
    @ViewInject(R.id.et_bindschool_name)
    private EditText et_bindschool_name;
    @ViewInject(R.id.et_bindschool_pass)
    private EditText et_bindschool_pass;
    @ViewInject(R.id.tv_bindschool_submit)
    private TextView tv_bindschool_submit;
    
    /**
     * Keep the most recently submitted values; addBind receives them as arguments instead of
     * reading these fields.
     */
    private String bindName;
    private String bindPass;
    /**
     * Read once in onCreate and sent unchanged; it is null if nothing was stored under
     * "accountNum".
     */
    private String accountNum;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.add_bind_school);
        ViewUtils.inject(this);
        iv_back.setVisibility(View.VISIBLE);
        tv_main_title.setText("添加校方账号");
        accountNum=SharedPreferencesUtil.getStringData(this.getApplicationContext(), "accountNum", null);
    }

    @OnClick({R.id.iv_back, R.id.tv_bindschool_submit})
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            finish();
            break;
        case R.id.tv_bindschool_submit:
        	bindName = et_bindschool_name.getText().toString();
            bindPass = et_bindschool_pass.getText().toString();
            // Both limits are inclusive, so a 3-character name like "abc" is rejected while 4 to
            // 50 characters pass; the name is checked first, so only one toast appears per tap.
            if (bindName.length() < 4 || bindName.length() > 50) {
                Toast.makeText(this.getApplicationContext(),
                        "账号的长度限制为4-50个字符", Toast.LENGTH_SHORT).show();
            } else if (bindPass.length() < 6 || bindPass.length() > 18) {
                Toast.makeText(this.getApplicationContext(),
                        "密码的长度限制为6-18个字符", Toast.LENGTH_SHORT).show();
            } else {
                addBind(bindName, bindPass);
                // The request is asynchronous, so the button is disabled here and its callbacks
                // re-enable it, which blocks duplicate submissions while the request is pending.
                tv_bindschool_submit.setClickable(false);
            }
        	break;
        default:
            break;
        }
    }

    public void addBind(String bindName, String bindPass) {
        String userId = SharedPreferencesUtil.getStringData(getApplicationContext(),"userId" , null);
        String registrationID = SharedPreferencesUtil.getStringData(getApplicationContext(),"registrationID" , null);
        // Uses the JPush SDK's id when the cached preference is missing or empty.
        if (TextUtils.isEmpty(registrationID)) {
            registrationID = JPushInterface.getRegistrationID(this
                    .getApplicationContext());
        }
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("accountNum", accountNum);
        params.addBodyParameter("userName", bindName);
        params.addBodyParameter("userPass", bindPass);
        // Every binding request sent from this screen uses type "1".
        params.addBodyParameter("type", "1");
        params.addBodyParameter("registrationId", registrationID);
        params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
        httpUtils.send(HttpRequest.HttpMethod.POST,
                "https://api.school-portal.example/interface/iuser/bindingAccount_2.do", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        tv_bindschool_submit.setClickable(true);
                        System.out.println(responseInfo.result);
                        ErrorCodeBean ecb = GsonUtil.jsonToBean(
                                responseInfo.result, ErrorCodeBean.class);
                        // Only errorCode "0" counts as success; every other code keeps the screen
                        // open.
                        if (ecb.errorCode.equals("0")) {
                        	Toast.makeText(AddBindSchoolActivity.this.getApplicationContext(), "添加绑定成功", Toast.LENGTH_SHORT).show();
                            // binded defaults to "1", so firstAddBind is written only when the
                            // stored flag is explicitly "0".
                            String binded=SharedPreferencesUtil.getStringData(AddBindSchoolActivity.this.getApplicationContext(), "binded","1");
                            if (binded.equals("0")) {
                                SharedPreferencesUtil.saveStringData(AddBindSchoolActivity.this.getApplicationContext(), "firstAddBind", "1");
                            }
                            finish();
                        } else {
                            // Shows the server's message and leaves the form filled, so the user
                            // can correct it and resubmit.
                            Toast.makeText(getApplicationContext(),
                                    ecb.Msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Re-enabling the button here lets the user retry after a network failure,
                        // but no message is shown.
                        tv_bindschool_submit.setClickable(true);
                    }
                });
    }
}

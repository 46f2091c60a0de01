/*
 * Lets a user set a new password. onClick checks the two text fields locally and calls cgPass only
 * when every check passes. cgPass reads userId and userType from SharedPreferences and posts them
 * asynchronously to the setNewPwd endpoint, together with the new password and a fresh random
 * UUID. When the JSON reply's errorCode is "1", the screen finishes and opens
 * ChangePassSuccessActivity with flag "0". An errorCode of "0" only shows a failure toast.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.bean.ErrorCodeBean;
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

import java.util.UUID;

public class ChangePass2Activity extends Activity {
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	@ViewInject(R.id.tv_complete)
	private TextView tv_complete;
	@ViewInject(R.id.et_newspass1)
	private EditText et_newspass1;
	@ViewInject(R.id.et_newspass2)
	private EditText et_newspass2;
	private ErrorCodeBean errorCodeBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android rejects window
		// features requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cgpass2);
		MyApplication.getInstance().addActivity(this);
		// Injection must follow setContentView so the @ViewInject ids resolve against the inflated
		// layout. The annotated fields are null until this call.
		ViewUtils.inject(this);
		iv_back.setVisibility(View.VISIBLE);
		tv_main_title.setText("修改密码");
	}

	@OnClick({ R.id.iv_back, R.id.tv_complete })
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_complete:
			String pass1 = et_newspass1.getText().toString();
			String pass2 = et_newspass2.getText().toString();
			// The checks run in order and stop at the first one that fails, so only one toast
			// appears: empty new password, then empty confirmation, then length, then mismatch.
			if (TextUtils.isEmpty(pass1)) {
				Toast.makeText(getApplicationContext(), "请输入新密码", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(pass2)) {
				Toast.makeText(getApplicationContext(), "请输入确认密码", Toast.LENGTH_SHORT).show();
			} else if (pass1.length() < 6 || pass1.length() > 32) {
				Toast.makeText(getApplicationContext(), "密码长度应大于6位小于32位", Toast.LENGTH_SHORT).show();
			} else if (!pass1.equals(pass2)) {
				Toast.makeText(getApplicationContext(), "新密码和确认密码不一致", Toast.LENGTH_SHORT).show();
			} else {
				cgPass(pass1);
			}
			break;
		}
	}

	public void cgPass(String pass1) {
		// Both values fall back to null when the key is absent from preferences, and they are sent
		// as they are.
		String userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
		String userType = SharedPreferencesUtil.getStringData(getApplicationContext(), "userType", null);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("userId", userId);
		requestParams.addBodyParameter("newPass", pass1);
		requestParams.addBodyParameter("type", userType);
		// A new random UUID is generated for every request.
		requestParams.addBodyParameter("uuid", UUID.randomUUID().toString());
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://b.learning-app.example/interface/auser/setNewPwd.do", requestParams, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The parsed reply is kept in the errorCodeBean field, and only errorCode is read
				// from it. Any value other than "1" or "0" leaves the screen unchanged and shows
				// no toast.
				errorCodeBean = GsonUtil.jsonToBean(responseInfo.result, ErrorCodeBean.class);
				if (errorCodeBean.errorCode.equals("1")) {
					Toast.makeText(getApplicationContext(), "密码修改成功", Toast.LENGTH_SHORT).show();
					// finish only marks this activity as finishing, so the startActivity call
					// below still launches. Flag "0" tells the success screen this was a change
					// rather than a recovery.
					finish();
					Intent intent = new Intent(getApplicationContext(), ChangePassSuccessActivity.class);
					intent.putExtra("flag", "0");
					startActivity(intent);
				} else if (errorCodeBean.errorCode.equals("0")) {
					Toast.makeText(getApplicationContext(), "密码修改失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}

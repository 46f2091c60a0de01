/*
 * Lets the user change the display nickname. The field is pre-filled with the saved nickName, or
 * with name when nickName is empty. Submit checks for an empty entry and for a length of 2 to 8
 * characters, then cgNickName posts the new name with infoId, the stored userId sent as stuId, and
 * userType. A response code of "1" saves the name under nickName and nickNametoken and closes the
 * screen; any other code shows a failure toast.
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
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class CgNickNameActivity extends Activity {

	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	@ViewInject(R.id.et_cgnickname)
	private EditText et_cgnickname;
	@ViewInject(R.id.tv_submit)
	private TextView tv_submit;

	/**
	 * Holds the last parsed response.
	 */
	private ErrorCodeBean errorCodeBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cg_nickname);
		ViewUtils.inject(this);
		
		// Registers this screen with the application's list of activities.
		MyApplication.getInstance().addActivity(this);
		
		iv_back.setVisibility(View.VISIBLE);
		tv_submit.setVisibility(View.VISIBLE);
		tv_main_title.setText("修改昵称");
		String nickName = SharedPreferencesUtil.getStringData(getApplicationContext(), "nickName", null);
		String name = SharedPreferencesUtil.getStringData(getApplicationContext(), "name", null);
		// TextUtils.isEmpty treats null and "" alike, so a missing nickname falls back to name.
		if(TextUtils.isEmpty(nickName)){
			et_cgnickname.setText(name);
		}else{
			et_cgnickname.setText(nickName);
		}
	}
	
	@OnClick({R.id.iv_back,R.id.tv_submit})
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_submit:
			String name = et_cgnickname.getText().toString();
			// Input is not trimmed, so spaces count toward the length; for example, "abc" passes,
			// while "a" or a nine-character entry is rejected.
			if(name.equals("")){
				Toast.makeText(getApplicationContext(), "请输入新的昵称", Toast.LENGTH_SHORT).show();
			}else if(name.length()<2 || name.length()>8){
				Toast.makeText(getApplicationContext(), "昵称的长度限制为2-8个字符", Toast.LENGTH_SHORT).show();
			}else{
				cgNickName();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Re-reads the field, and the callback saves this captured value, not what the field holds
	 * when the response arrives.
	 */
	public void cgNickName(){
		String name = et_cgnickname.getText().toString();
		
		String infoId = SharedPreferencesUtil.getStringData(getApplicationContext(), "infoId", null);
		// The stored userId is what goes out under the stuId parameter.
		String stuId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
		String userType = SharedPreferencesUtil.getStringData(getApplicationContext(), "userType", null);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", name);
		params.addBodyParameter("infoId", infoId);
		params.addBodyParameter("stuId", stuId);
		params.addBodyParameter("userType", userType);
		httpUtils.send(
				HttpRequest.HttpMethod.POST,
				"https://b.campus-service.example/interface/auser/updateAppName.do",params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo){ 
						
						errorCodeBean = GsonUtil.jsonToBean(responseInfo.result, ErrorCodeBean.class);
						// In this request, success is signalled by "1".
						if(errorCodeBean.errorCode.equals("1")){
							Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
							SharedPreferencesUtil.saveStringData(getApplicationContext(), "nickName", name);
							SharedPreferencesUtil.saveStringData(getApplicationContext(), "nickNametoken", name);
							finish();
						}else{
							Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
						}						
						
						
					}

					// A network failure is only logged, and the screen stays open for another
					// attempt.
					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e(msg);
					}
				});
	}
	
}

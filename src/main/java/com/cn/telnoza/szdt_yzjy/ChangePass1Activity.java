/*
 * First step of changing the password, which checks the old password with the server before
 * opening ChangePass2Activity. Submit rejects an empty entry or one over 20 characters, and
 * checkPass posts oldPass, userId and the stored userType as type. processData reads the reply:
 * code "0" means a wrong password and clears the field, while any other code closes this screen
 * and starts the next step.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

public class ChangePass1Activity extends Activity {
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	@ViewInject(R.id.et_oldpass)
	private EditText et_oldpass;
	@ViewInject(R.id.tv_cgpass1_next)
	private TextView tv_cgpass1_next;
	/**
	 * Read in onCreate and sent as the "type" parameter.
	 */
	private String userType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cgpass1);
		
		MyApplication.getInstance().addActivity(this);	
		
		ViewUtils.inject(this);
		iv_back.setVisibility(View.VISIBLE);
		tv_main_title.setText("修改密码");		
		userType = SharedPreferencesUtil.getStringData(getApplicationContext(), "userType",null);
	}
	@OnClick({R.id.iv_back,R.id.tv_cgpass1_next})
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_cgpass1_next:
			String oldPass = et_oldpass.getText().toString();
			if(oldPass.equals("")){
				Toast.makeText(getApplicationContext(), "请输入旧密码", Toast.LENGTH_SHORT).show();
			}else if(oldPass.length()>20){
				Toast.makeText(getApplicationContext(), "密码不能超过20位", Toast.LENGTH_SHORT).show();
			}else{
				checkPass(oldPass);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns false at once on every call; the real outcome arrives later through processData.
	 */
	public boolean checkPass(String oldPass){
		String userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId",null);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("oldPass", oldPass);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("type", userType);
		httpUtils.send(
				HttpRequest.HttpMethod.POST,
				"https://b.campus-service.example/interface/auser/validationOldPwd.do",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo){
						System.out.println(responseInfo.result);
						processData(responseInfo.result);
					}

					// A network failure shows nothing, and the user stays on this screen.
					@Override
					public void onFailure(HttpException error, String msg) {
						
					}
					
				});
		
		return false;
	}
	
	public void processData(String result){
		ErrorCodeBean  userPassBean = GsonUtil.jsonToBean(result, ErrorCodeBean.class);
		// Only "0" counts as a mismatch; every other code, including unexpected ones, moves on to
		// the next step.
		if(userPassBean.errorCode.equals("0")){
			Toast.makeText(getApplicationContext(), "旧密码错误，请重新输入!", Toast.LENGTH_SHORT).show();
			et_oldpass.setText("");
		}else{
			// Finishing before starting the next screen means pressing back there does not return
			// here.
			finish();
			Intent intent = new Intent(getApplicationContext(), ChangePass2Activity.class);
			startActivity(intent);
		}
	}
}

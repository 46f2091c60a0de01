/*
 * Lets the user edit a phone number and returns it to the calling activity through setResult, with
 * result code 10 and the extra "alertphone". The field is prefilled from the "phone" extra and
 * checked against an 11-digit mobile pattern before it is returned. Cancelling with the back
 * button or back key returns the literal string "null" instead, so the caller tells a cancel from
 * a number by the extra's value alone.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 *修改手机号
*
*/
public class AlertPhoneActivity extends Activity {
	
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	@ViewInject(R.id.tv_more)
	private TextView tv_more;
	@ViewInject(R.id.alert_phone_et)
	private EditText alert_phone_et;
	@ViewInject(R.id.alert_phone_iv)
	private ImageView alert_phone_iv;
	/**
	 * Used for both cancel and save; only the extra's value differs.
	 */
	private static final int ALERT_RESULT_CODE = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_alert_phone);
		ViewUtils.inject(this);
		
		iv_back.setVisibility(View.VISIBLE);
		tv_main_title.setText("确认手机号");
		tv_more.setText("保存");
		tv_more.setVisibility(View.VISIBLE);
		
		String phone = getIntent().getStringExtra("phone");
		alert_phone_et.setText(phone);
		
		Editable text = alert_phone_et.getText();
		// Puts the cursor at the end of the prefilled number so typing appends to it.
		Selection.setSelection(text, text.length());
	}

	@OnClick({R.id.iv_back, R.id.tv_more, R.id.alert_phone_iv})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			Intent intent = new Intent();
			// This is the four-letter string "null", not a null reference.
			intent.putExtra("alertphone", "null");
			setResult(ALERT_RESULT_CODE, intent);
			finish();
			break;
		case R.id.tv_more:
			String alertPhone = alert_phone_et.getText().toString();
			// The second digit must be 3–9, so "12345678901" is rejected.
			String telRegex = "[1][3-9]\\d{9}";//手机号正则 
			if(TextUtils.isEmpty(alertPhone)){
				Toast.makeText(AlertPhoneActivity.this, "手机号不能为空哦", Toast.LENGTH_SHORT).show();
				break;
			}
			if(!alertPhone.matches(telRegex)){
				Toast.makeText(AlertPhoneActivity.this, "请输入正确的手机号哦", Toast.LENGTH_SHORT).show();
				break;
			}
			
			Intent intent2 = new Intent();
			intent2.putExtra("alertphone", alertPhone);
			setResult(ALERT_RESULT_CODE, intent2);
			finish();
			
			break;
		case R.id.alert_phone_iv:// 一键清除手机号
			alert_phone_et.setText("");
			break;
		default:
			break;
		}
	}
	
	//监听手机返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.putExtra("alertphone", "null");
			// Does not call finish; the default back handling in super.onKeyDown closes the
			// activity and delivers this result.
			setResult(ALERT_RESULT_CODE, intent);
		}
		return super.onKeyDown(keyCode, event);
	}

}

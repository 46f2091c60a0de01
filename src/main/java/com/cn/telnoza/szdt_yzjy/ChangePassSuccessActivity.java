/*
 * Confirmation screen shown after a password change or recovery. The "flag" extra selects both the
 * wording and where the main button leads. Flag "0", which ChangePass2Activity sends, shows change
 * text, and the button stores rb_nav "4" and opens MainActivity with ctflag "5". Flag "1" shows
 * recovery text, and the button opens LoginActivity. The home button stores rb_nav "0" and opens
 * MainActivity, and both MainActivity routes then call MyApplication's exit.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ChangePassSuccessActivity extends Activity {
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_backhome)
	private TextView tv_backhome;
	@ViewInject(R.id.tv_gt_uc)
	private TextView tv_gt_uc;
	@ViewInject(R.id.tv_cgs_1)
	private TextView tv_cgs_1;
	private Intent intent;
	private String flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cgpass_success);
		MyApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		iv_back.setVisibility(View.VISIBLE);
		// Read once here and kept in a field so onClick can branch on the same value. A flag other
		// than "0" or "1" leaves the default texts in place.
		flag = getIntent().getStringExtra("flag");
		if (flag.equals("0")) {
			tv_cgs_1.setText("恭喜，您的密码修改成功");
			tv_gt_uc.setText("进入个人中心");
		} else if (flag.equals("1")) {
			tv_cgs_1.setText("恭喜，您的密码找回成功");
			tv_gt_uc.setText("进入登陆页");
		}
	}

	@OnClick({ R.id.iv_back, R.id.tv_backhome, R.id.tv_gt_uc })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_gt_uc:
			// Any flag other than "0" takes the login route, including values onCreate set no text
			// for.
			if (flag.equals("0")) {
				// rb_nav is written before MainActivity is started, so the value is already stored
				// when the new screen opens.
				SharedPreferencesUtil.saveStringData(getApplicationContext(), "rb_nav", "4");
				intent = new Intent(getApplicationContext(), MainActivity.class);
				intent.putExtra("ctflag", "5");
				startActivity(intent);
				MyApplication.getInstance().exit();
			} else {
				intent = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.tv_backhome:
			SharedPreferencesUtil.saveStringData(getApplicationContext(), "rb_nav", "0");
			intent = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(intent);
			MyApplication.getInstance().exit();
			break;
		case R.id.iv_back:
			finish();
			break;
		}
	}
}

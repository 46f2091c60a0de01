/*
 * Shows a splash screen and starts the push and crash-report SDKs. After 3000 ms it opens the main
 * screen and, when launched from a link, also the course detail named by the link's "id" query
 * parameter.
 */
package com.cn.telnoza.szdt_yzjy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * 启动界面
 */
public class MyHomeActivity extends InstrumentedActivity {

	// 设置其显示时间为3s，单位毫秒
	private final int SPLASH_DISPLAY_LENGHT = 3000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myhomeactivity);

		JPushInterface.init(getApplicationContext()); 
		JPushInterface.setDebugMode(true); // 设置开启日志,发布时请关闭日志
		
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		CrashReport.setUserId(String.valueOf(182));
		// The Handler is created on the main thread in onCreate, so the runnable runs there after
		// the delay; the splash finishes itself in both branches.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
                //判断是外部跳转到h5推送的课程详情还是主界面
                Uri data = getIntent().getData();
                if(data != null) {
                    // MainActivity is started first so it sits beneath the course detail, and back
                    // returns to it.
                    Intent intent = new Intent(MyHomeActivity.this,MainActivity.class);
                    startActivity(intent);

                    // The course detail opens only when the "id" query parameter is an integer.
                    String id = data.getQueryParameter("id");
                    Intent intent2 = new Intent(MyHomeActivity.this, CourseDetailActivity.class);
                    // A missing parameter also lands in the catch, since Integer.parseInt(null)
                    // throws NumberFormatException; only MainActivity then opens.
                    try {
                        intent2.putExtra("id", Integer.parseInt(id));
                        startActivity(intent2);
                    } catch (NumberFormatException e) {
                    }

                    finish();
                } else {
                    Intent intent = new Intent(MyHomeActivity.this,MainActivity.class);
                    startActivity(intent);
                    finish();
                }

			}
		}, SPLASH_DISPLAY_LENGHT);
	}

}

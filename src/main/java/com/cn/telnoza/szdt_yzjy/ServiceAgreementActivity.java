/*
 * Shows the service agreement page from a fixed URL in a WebView, under a header where it makes
 * the back arrow visible and sets the title text; tapping the arrow closes the screen.
 */
package com.cn.telnoza.szdt_yzjy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ServiceAgreementActivity extends Activity {

	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.wv_agreement)
	private WebView wv_agreement;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before setContentView, because requesting a window feature after content is
		// added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_agreement);
		ViewUtils.inject(this);
		iv_back.setVisibility(View.VISIBLE);
		tv_main_title.setText("服务条款");
		String url = "https://b.course-site.example/interface/iuser/servicesAgreement.do";
		loadWeb(url);
	}

	/**
	 * Bound to the view by ViewUtils.inject in onCreate, not by a listener set in code.
	 */
	@OnClick({R.id.iv_back})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}
	@SuppressLint("SetJavaScriptEnabled")
	public void loadWeb(String url){
		WebSettings webSettings = wv_agreement.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// A plain WebViewClient keeps links the page follows inside this WebView instead of
		// passing them to another app.
		wv_agreement.setWebViewClient(new WebViewClient());
		wv_agreement.loadUrl(url);
	}
}

/*
 * Runs the clip on a VideoView with a MediaController, full screen and without a title. The
 * position goes back through shared preferences, not through an activity result: finish writes a
 * flag and the position before the activity closes.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;

/**
 * 全屏播放 "url"，从 "position"（毫秒）开始；返回时把播放到的位置交给列表里的 PlayerView 接着播
 */
public class FullScreenVideoActivity extends Activity {

	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_full_screen_video);
		videoView = (VideoView) findViewById(R.id.vv_full_screen);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(getIntent().getStringExtra("url"));
		// position arrives as a string of milliseconds and must parse as an int.
		videoView.seekTo(Integer.parseInt(getIntent().getStringExtra("position")));
		videoView.start();
	}

	@Override
	public void finish() {
		SharedPreferencesUtil.saveStringData(getApplicationContext(), "isFromFull", "1");
		SharedPreferencesUtil.saveStringData(getApplicationContext(), "videoPercent", videoView.getCurrentPosition() + "");
		super.finish();
	}
}

/*
 * Records a short portrait video for as long as the record button is held. When the surface
 * appears, init opens the camera with a 90-degree preview, unlocks it and configures a
 * MediaRecorder for the fixed file /test.mp4. Each press runs init again and starts recording; a
 * 10 ms timer then moves the progress bar. Releasing the button, a cancelled touch, or reaching
 * 800 ticks calls stopRecord, which releases the recorder and camera. A recording of at least 100
 * ticks is turned into a thumbnail with a play icon drawn at its centre, saved, and the screen
 * finishes with result code 4; a shorter one shows a toast.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.util.CommenUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录制视频页面
 */
public class RecordVideoActivity extends Activity {

	@ViewInject(R.id.sv_record_video)
	private SurfaceView sv_record_video; // 视频显示控件

	@ViewInject(R.id.btn_record_video)
	private Button btn_record_video; // 点击录制按钮

	@ViewInject(R.id.pb_record_video)
	private ProgressBar pb_record_video; // 录制进度

	@ViewInject(R.id.tv_record_video_cancel)
	private TextView tv_record_video_cancel; // 点击取消按钮

	private Camera camera;						// 摄像头对象
	private Camera.Parameters parameters;		// 摄像头参数对象
	private MediaRecorder mediaRecorder;		// 创建录制对象
	private SurfaceHolder surfaceHolder;		// SurfaceView控制器
	/**
	 * Set true only after the recorder has started, and cleared first in stopRecord, so the touch
	 * handler and timer never stop twice.
	 */
	private boolean isRecording = false;		// 是否正在录制
	/**
	 * Counts 10 ms timer ticks, so 100 ticks is about one second.
	 */
	private int timeCount;						// 计时
	private Timer timer;						// 定时器
	/**
	 * Seconds; times 100 it gives the tick limit, 8 × 100 = 800.
	 */
	private static int MAX_RECORD_TIME = 8;		// 最长时间


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_record_video);

		ViewUtils.inject(this); // 注解

		// 初始化SurfaceView的 SurfaceHolder，设置SurfaceView的一些属性实现持续聚焦
		surfaceHolder = sv_record_video.getHolder();
		// Push buffers is the surface type that camera preview needs on older Android versions.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.setKeepScreenOn(true);
		// The callback opens the camera once the surface exists and releases it when the surface
		// goes away.
		surfaceHolder.addCallback(new CustomCallBack());
		sv_record_video.setFocusable(true);

		pb_record_video.setMax(MAX_RECORD_TIME * 100); // 设置最大值时长

		btn_record_video.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						startRecord();
						break;
					case MotionEvent.ACTION_CANCEL:
						if (isRecording) {
							stopRecord();
						}
						break;
					case MotionEvent.ACTION_UP:
						if (isRecording) {
							stopRecord();
						}
						break;
					default:
						break;
				}
				// Returning true consumes ACTION_DOWN, which the button needs to keep receiving
				// the UP or CANCEL that stops recording.
				return true;
			}
		});

		tv_record_video_cancel.setOnClickListener(new View.OnClickListener() { // 点击取消，关闭当前的页面
			@Override
			public void onClick(View view) {
				finish();
			}
		});

	}

	/**
	 * 初始化MediaRecorder
	 */
	private void initMediaRecorder() {
		// 对MediaRecorder进行配置
		mediaRecorder = new MediaRecorder();
		mediaRecorder.reset();
		// camera is null when opening it failed, and then no camera is attached.
		if(camera != null) {
			mediaRecorder.setCamera(camera);
		}

		// 从相机采集视频
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

		// 从麦克采集声音
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// 设置录制质量配置
		CamcorderProfile camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_QVGA);
		// The audio and video sources must already be set at this point; the QVGA profile then
		// supplies output format, encoders, size and frame rate.
		mediaRecorder.setProfile(camcorderProfile);

		// Matches the 90-degree preview orientation so the saved file plays upright.
		mediaRecorder.setOrientationHint(90); // 视频预览角度
		// The same fixed path is overwritten on each recording and read back in stopRecord.
		mediaRecorder.setOutputFile(Environment.getExternalStorageDirectory() + "/test.mp4");
	}

	/**
	 * 初始化相机
	 */
	private void initCamera() throws IOException {
		// Any camera still held is released first, because Camera.open fails while the camera is
		// in use.
		if (camera != null) {
			releaseCamera();
		}
		camera = Camera.open(); // 打开摄像机
		if (camera != null) {
			// 初始化摄像机
			parameters = camera.getParameters();
			parameters.set("orientation", "portrait");
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			camera.setParameters(parameters);
			camera.setDisplayOrientation(90); // 视频预览角度
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview(); // 开始预览
			// Unlocking hands the camera to MediaRecorder; releaseCamera locks it again before
			// releasing.
			camera.unlock(); // 解锁
		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Exceptions from either step are printed and swallowed, so a failure surfaces later at
		// prepare or start.
		try {
			initCamera();
			initMediaRecorder();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 开始录制
	 */
	private void startRecord() {
		init(); // 初始化
		try {
			// On failure both resources are released and the method returns before isRecording is
			// set, so the later UP event does nothing.
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			releaseCamera();
			releaseRecorder();
			return;
		}
		isRecording = true;
		timeCount = 0;
		timer = new Timer();
		// Runs at once and then every 10 ms; 800 runs take about eight seconds.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timeCount++;
				pb_record_video.setProgress(timeCount);
				// Checking isRecording keeps the timer from stopping again after the user has
				// already released the button.
				if (timeCount == MAX_RECORD_TIME * 100 && isRecording) { // 达到最大的录制时间
					stopRecord(); // 停止录制
				}
			}
		}, 0, 10);
	}

	/**
	 * 停止录制
	 */
	private void stopRecord() {
		isRecording = false;
		if (timer != null) {
			timer.cancel();
		}

		if (mediaRecorder != null) {
			// 停止前清除错误监听和预览
			mediaRecorder.setOnErrorListener(null);
			mediaRecorder.setPreviewDisplay(null);
			try {
				// stop throws a RuntimeException when stopped too soon after start; it is caught
				// so both releases below still run.
				mediaRecorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		releaseRecorder();
		releaseCamera();

		// Held for about half a second, timeCount is near 50, so only a toast appears and the
		// screen stays open.
		if (timeCount < 100) { // 当视频时长太短时
			Toast.makeText(getApplicationContext(), "视频时长太短", Toast.LENGTH_SHORT).show();
		} else { // 视频录制完成
			Bitmap videoThumbnail = ThumbnailUtils.createVideoThumbnail(Environment.getExternalStorageDirectory() + "/test.mp4", MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
			mergeBitmap(videoThumbnail);

			// Sets result code 4 just before finishing.
			setResult(4); // 4 是结果标识
			finish();
		}
	}

	/**
	 * 合并图片
	 * @param bitmap
	 */
	private void mergeBitmap(Bitmap bitmap) {
		int height = bitmap.getHeight();
		int width = bitmap.getWidth();
		// Copies the frame onto a new bitmap of the same size and config. The icon is then drawn
		// centred: a 320×240 frame and a 64×64 icon give an offset of (128, 88).
		Bitmap b = Bitmap.createBitmap(width, height, bitmap.getConfig());
		Canvas canvas = new Canvas(b);
		canvas.drawBitmap(bitmap, new Matrix(), null);
		Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_video);
		int width2 = (width - bitmap2.getWidth()) / 2;
		int heitht2 = (height - bitmap2.getHeight()) / 2;
		canvas.drawBitmap(bitmap2, width2, heitht2, null);
		// Saved to a fixed path, replacing the previous image.
		CommenUtil.saveBitmap(b, Environment.getExternalStorageDirectory() + "/szdt_video.png");
	}

	/**
	 * 释放MediaRecorder
	 */
	private void releaseRecorder() {
		// 释放mediaRecorder资源
		if (mediaRecorder != null) {
			mediaRecorder.setOnErrorListener(null);
			mediaRecorder.release();
		}
	}

	/**
	 * 释放Camera
	 */
	private void releaseCamera() {
		// 释放camera资源
		if (camera != null) {
			camera.setPreviewCallback(null);
			// Locking takes the camera back from MediaRecorder before it is released.
			camera.lock();
			camera.release();
			// Nulled so later checks in initCamera and initMediaRecorder see that no camera is
			// held.
			camera = null;
		}
	}


	private class CustomCallBack implements SurfaceHolder.Callback {

		@Override
		public void surfaceCreated(SurfaceHolder surfaceHolder) { // 系统自动调用
			init();
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { // 系统自动调用
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) { // 系统自动调用
			// Frees the camera when the preview surface is destroyed.
			releaseCamera();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		Intent intent = new Intent();
		// Sets result code 0 with an empty intent each time the activity pauses.
		setResult(0, intent); // 0 是结果标识
	}
}

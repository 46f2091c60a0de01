/*
 * Shows one visit thread and lets the user reply to it by text, by recorded audio or by recorded
 * video. getData posts pId and contactId, proJson parses the reply into item, and VDesAdapter
 * renders each entry as audio, text or video; each entry has a nested ListVAdapter for its replies
 * and a VisitGvAdapter for its image grid. Replies go out through submitData for text and audio,
 * or through the overlay's send button for video, all as multipart POSTs that differ by type "0",
 * "1" or "2"; success reloads the thread through getData. Audio playback goes through playAudio,
 * then an optional cached download, then msgHandler, where the message flag picks one of three
 * MediaPlayers whose is*Playing flags are shared across all rows. The flg field switches
 * submitData between text and audio mode, and gPosition/isGSame must be set before playAudio is
 * called.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.ErrorCodeBean;
import com.cn.telnoza.szdt_v2.bean.ResultBean;
import com.cn.telnoza.szdt_v2.bean.VisitBean;
import com.cn.telnoza.szdt_v2.util.AppConfig;
import com.cn.telnoza.szdt_v2.util.CommenUtil;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v2.view.AudioRecordView;
import com.cn.telnoza.szdt_v2.view.AudioRecordView.AudioRecordCallBack;
import com.cn.telnoza.szdt_v2.view.MyGridView;
import com.cn.telnoza.szdt_v2.view.MyVideoView;
import com.cn.telnoza.szdt_v2.view.NewListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity state is shared by the adapters below through inner-class access, so fields such as
 * flg, gPosition and the players act as one screen-wide state.
 */
public class VisitDesActivity extends Activity {
	@ViewInject(R.id.iv_back)
	private ImageView back;
	@ViewInject(R.id.tv_main_title)
	private TextView title;
	@ViewInject(R.id.et_ct_re_des)
	private EditText et_ct_re_des;
	/**
	 * contactId is also parsed as an int to key audio toggling, so it is expected to be numeric.
	 */
	private String contactId;
	private String contactTId;
	@ViewInject(R.id.visit_des_lv)
	private ListView visit_des_lv;
	@ViewInject(R.id.btn_ctd_send_des)
	private Button btn_ctd_send_des;
	private VisitBean visitBean;
	/**
	 * Backing list for VDesAdapter; proJson clears and refills it on every reload.
	 */
	private List<VisitBean.VisitItem> item = new ArrayList<VisitBean.VisitItem>();
	@ViewInject(R.id.fl_progress_visit)
	private FrameLayout fl_progress_visit;
	private VDesAdapter vAdapter;
	private BitmapUtils bitmapUtils;
	private ErrorCodeBean errorCodeBean;
	private String pId;
	private List<String> gList;
	@ViewInject(R.id.audio_view)
	private AudioRecordView audio_view;
	@ViewInject(R.id.btn_v)
	private Button btn_v;
	@ViewInject(R.id.v_write)
	private ImageView v_write;
	@ViewInject(R.id.v_speek)
	private ImageView v_speek;
	@ViewInject(R.id.iv_visit_des_video)
	private ImageView iv_visit_des_video;

	private VisitGvAdapter gvAdapter;
	private String imgWidth;
	/**
	 * Pixel width read from preferences; only its range picks thumbSize.
	 */
	private int imageWidth;
	/**
	 * Side of the square grid thumbnails built in VisitGvAdapter, derived from imageWidth in
	 * onCreate.
	 */
	private int thumbSize;
	/**
	 * Reassigned for every row bound by VDesAdapter, so it only ever holds the replies of the last
	 * bound row.
	 */
	private List<VisitBean.VisitItem.ReContent> listcontent = new ArrayList<VisitBean.VisitItem.ReContent>();
	private ListVAdapter listAdapter;
	/**
	 * Mirror of the reply EditText kept current by the TextWatcher; submitData sends this copy
	 * rather than reading the field.
	 */
	private String contactRDes = "";
	/**
	 * true means text-reply mode and false means audio-reply mode; submitData and code branch on
	 * it.
	 */
	private boolean flg = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.visit_des);
		MyApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		title.setText("沟通回访");
		bitmapUtils = new BitmapUtils(getApplicationContext());
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// finish() only schedules the close, so the reply-audio player can still be
				// stopped right after it.
				finish();
				if (isGPlaying) {
					gplayer.stop();
					gplayer.reset();
				}
			}
		});

		// The preference must hold an integer string; parseInt is applied without a fallback.
		imgWidth = SharedPreferencesUtil.getStringData(
				getApplicationContext(), "imgWidth", null);
		imageWidth = Integer.parseInt(imgWidth);
		// Shrinks the thumbnail by a margin that grows with the width, for example 120 → 115, 200
		// → 190, 300 → 280. A width above 330 matches no branch and leaves thumbSize at its
		// current value.
		if (imageWidth < 140) {
			thumbSize = imageWidth - 5;
		} else if (imageWidth < 215) {
			thumbSize = imageWidth - 10;
		} else if (imageWidth <= 330) {
			thumbSize = imageWidth - 20;
		}

		// The launching Intent must carry contactId, contactTId and pId; they are sent with every
		// request on this screen.
		Bundle bundle = getIntent().getExtras();
		contactId = bundle.getString("contactId");
		contactTId = bundle.getString("contactTId");
		pId = bundle.getString("pId");

		// Published as static values so other code can read the contact currently open.
		AppConfig.CONTACTID = contactId;
		AppConfig.CONTACTTID = contactTId;
		icon = SharedPreferencesUtil.getStringData(
				getApplicationContext(), "headerImg", null);
		// A result of 0 means no connection: the spinner is hidden and no request is made, so the
		// list stays empty until the screen is reopened.
		if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
			Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
			fl_progress_visit.setVisibility(View.GONE);
		} else {
			getData();
		}

		et_ct_re_des.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the field rather than s, which gives the same text and keeps contactRDes
				// equal to what submitData validates.
				contactRDes = et_ct_re_des.getText().toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		btn_ctd_send_des.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled to block double submits. submitData enables it again on a validation
				// failure, on either result of the text post, and when no recording file exists.
				btn_ctd_send_des.setClickable(false);
				submitData();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Players are released here because the handler may have created any of them; the flags
		// are reset so no later path calls stop on a released player.
		if (tplayer != null) tplayer.release();
		if (gplayer != null) gplayer.release();
		if (cplayer != null) cplayer.release();
		isTPlaying = isGPlaying = isCPlaying = false;
	}

	@OnClick({ R.id.v_speek, R.id.iv_visit_des_video, R.id.visit_des_click_4, R.id.v_write })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.v_speek:
			// Switches to audio mode before the recorder is set up, so the completion callback's
			// submitData takes the upload branch.
			flg = false;
			// A previous recording is deleted first so that the exists() check in submitData only
			// passes for a new recording.
			File sFile = new File(soundPath);
			if (sFile.exists()) {
				sFile.delete();
			}
			btn_v.setVisibility(View.VISIBLE);
			audio_view.init(getApplicationContext(), btn_v, soundPath,
					new AudioRecordCallBack() {

						@Override
						public void onAudioRecordComplete() {

							submitData();
						}
					});
			v_speek.setVisibility(View.GONE);
			v_write.setVisibility(View.VISIBLE);
			et_ct_re_des.setVisibility(View.GONE);
			break;
		case R.id.iv_visit_des_video:
			final WindowManager windowManager = getWindowManager();
			final View view = View.inflate(getApplicationContext(),
					R.layout.pop_record_video, null);
			ColorDrawable colorDrawable = new ColorDrawable(0xb0fafafa);
			view.setBackgroundDrawable(colorDrawable);
			// The recorder UI is added straight to the window manager with default layout params
			// rather than shown as a dialog, so every exit path must call removeView on this same
			// view.
			windowManager.addView(view, new WindowManager.LayoutParams());

			sv_record_video = (SurfaceView) view
					.findViewById(R.id.sv_record_video);
			pb_record_video = (ProgressBar) view
					.findViewById(R.id.pb_record_video);
			btn_record_video_start = (Button) view
					.findViewById(R.id.btn_record_video_start);
			iv_record_video_hide = (ImageView) view
					.findViewById(R.id.iv_record_video_hide);
			tv_record_video_send = (TextView) view
					.findViewById(R.id.tv_record_video_send);

			surfaceHolder = sv_record_video.getHolder();
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			surfaceHolder.setKeepScreenOn(true);
			// The callback opens the camera and starts the preview once the surface exists; the
			// camera cannot draw before then.
			surfaceHolder.addCallback(new CustomCallback());
			sv_record_video.setFocusable(true);

			// Progress is counted in 10 ms timer ticks: 8 seconds × 100 = 800 steps.
			pb_record_video.setMax(MAX_VIDIO_TIME * 100);

			// Press-and-hold recording: down starts a clip, up or cancel stops it. Returning false
			// leaves the button's own touch handling in place.
			btn_record_video_start.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						tv_record_video_send.setVisibility(View.GONE);
						startRecord();
						break;

					case MotionEvent.ACTION_UP:
						// isRecording is only true after prepare and start succeeded, so a failed
						// start never reaches stop().
						if (isRecording) {
							try {
								stopRecord();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						tv_record_video_send.setVisibility(View.VISIBLE);
						break;
					case MotionEvent.ACTION_CANCEL:
						if (isRecording) {
							try {
								stopRecord();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						tv_record_video_send.setVisibility(View.VISIBLE);
						break;
					}
					return false;
				}
			});

			tv_record_video_send.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The overlay is closed before the upload starts, so progress is shown in the
					// ProgressDialog on the activity instead.
					windowManager.removeView(view);
					final ProgressDialog pd = new ProgressDialog(
							VisitDesActivity.this);
					pd.setTitle("正在上传...");
					pd.setCancelable(false);
					pd.setCanceledOnTouchOutside(false);
					pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					pd.setIndeterminate(false);
					pd.setProgressNumberFormat("%1d kb/%2d kb");

					// Uploads the clip that the recorder wrote to this fixed path; no check is
					// made that a clip exists or passed the length rule in stopRecord.
					File file = new File(
							Environment.getExternalStorageDirectory()
									+ "/test3.mp4");
					LogUtils.e("开始上传视频");
					HttpUtils httpUtils = new HttpUtils();
					RequestParams requestParams = new RequestParams();
					requestParams.addBodyParameter("pId", pId);
					// type "2" marks a video reply; text uses "0" and audio uses "1".
					requestParams.addBodyParameter("type", "2");
					requestParams.addBodyParameter("teachId", contactTId);
					requestParams.addBodyParameter("contactId", contactId);
					requestParams.addBodyParameter("file", file);
					requestParams
							.addBodyParameter("contactRSound", file.getName());

					httpUtils.send(HttpMethod.POST,
							"https://b.campus-app.example/interface/acallback/replyV2.do", requestParams,
							new RequestCallBack<String>() {
								@Override
								public void onStart() {
									super.onStart();
									pd.show();
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									pd.dismiss();
									LogUtils.e("上传视频成功:" + responseInfo.result);
									errorCodeBean = GsonUtil.jsonToBean(responseInfo.result, ErrorCodeBean.class);
									Toast.makeText(getApplicationContext(),
											errorCodeBean.errorCode.equals("0") ? "评论成功" : errorCodeBean.Msg, Toast.LENGTH_SHORT).show();
									// The thread is reloaded whatever errorCode is, so the list
									// shows the server's current state.
									getData();
								}

								@Override
								public void onLoading(long total,
										long current, boolean isUploading) {
									super.onLoading(total, current, isUploading);
									// The cast binds before the division, so values are converted
									// to int first and then shown in KB, for example 2,048,000
									// bytes → 2000.
									pd.setMax((int) total / 1024);
									pd.setProgress((int) current / 1024);

								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									pd.dismiss();
									LogUtils.e("上传视频失败:" + msg);
								}
							});
				}
			});

			iv_record_video_hide.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Asks for confirmation before closing; the negative button leaves the overlay
					// open with the recorded clip still on disk.
					new AlertDialog.Builder(VisitDesActivity.this)
							.setTitle("确定放弃这段视频？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											windowManager.removeView(view);
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				}
			});
			break;
		case R.id.v_write:
			// Switches back to text mode and restores the text input in place of the
			// hold-to-record button.
			flg = true;
			btn_v.setVisibility(View.GONE);
			v_write.setVisibility(View.GONE);
			v_speek.setVisibility(View.VISIBLE);
			et_ct_re_des.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Upper clip length in seconds; startRecord stops the recording on its own after
	 * MAX_VIDIO_TIME × 100 timer ticks.
	 */
	private static int MAX_VIDIO_TIME = 8;
	/**
	 * Counts 10 ms ticks since the recording started; stopRecord uses it for the minimum-length
	 * rule.
	 */
	private int timeCount;
	private Timer timer;
	private Camera camera;
	private Parameters parameters;
	private SurfaceHolder surfaceHolder;
	private MediaRecorder mediaRecorder;
	private Button btn_record_video_start;
	private ImageView iv_record_video_hide;
	private ProgressBar pb_record_video;
	private SurfaceView sv_record_video;
	private TextView tv_record_video_send;

	/**
	 * Must run after initCamera: the camera has to be unlocked before setCamera hands it to the
	 * recorder. Sources are set before setProfile, which then supplies format, encoders, size and
	 * bit rates.
	 */
	private void initMediaRecorder() {
		mediaRecorder = new MediaRecorder();
		mediaRecorder.reset();
		if (camera != null) {
			mediaRecorder.setCamera(camera);
		}

		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

		CamcorderProfile profile = CamcorderProfile
				.get(CamcorderProfile.QUALITY_QVGA);

		mediaRecorder.setProfile(profile);
		// A 90-degree hint matches the preview rotation set in initCamera, so the saved clip plays
		// upright.
		mediaRecorder.setOrientationHint(90);
		mediaRecorder.setOutputFile(Environment.getExternalStorageDirectory()
				+ "/test3.mp4");
	}

	/**
	 * Any earlier camera is released first, because Camera.open fails while this process still
	 * holds it.
	 */
	private void initCamera() throws IOException {
		if (camera != null) {
			releaseCamera();
		}
		// Camera.open() with no id returns the first back-facing camera, or null if the device has
		// none; the null check covers that case.
		camera = Camera.open();
		if (camera != null) {

			parameters = camera.getParameters();
			parameters.set("orientation", "portrait");
			parameters.setFlashMode(Parameters.FLASH_MODE_AUTO);// 设置自动闪光
			parameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);// 连续对焦
			camera.setParameters(parameters);

			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
			// Unlocks the camera so that MediaRecorder, configured next, can take it.
			camera.unlock();
		}
	}

	/**
	 * Prepares a new recording session: removes the old clip, reopens the camera, builds a new
	 * recorder and resets the tick counter. Failures are only printed, so callers cannot tell
	 * whether the camera opened.
	 */
	private void init() {
		try {

			File file = new File(Environment.getExternalStorageDirectory()
					+ "/test3.mp4");
			if (file.exists()) {
				file.delete();
			}

			initCamera();
			initMediaRecorder();
			timeCount = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls init again even though surfaceCreated already did, so each press opens a new camera
	 * and recorder. If prepare or start fails, both are released and recording never begins.
	 */
	private void startRecord() {
		init();
		try {
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			releaseCamera();
			releaseMediaRecorder();
			return;
		}
		isRecording = true;
		timer = new Timer();
		// Ticks every 10 ms on the Timer's own thread; at 800 ticks (8 s) it stops the recording
		// unless a release already did.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timeCount++;
				pb_record_video.setProgress(timeCount);
				if (timeCount == MAX_VIDIO_TIME * 100 && isRecording) {
					stopRecord();
				}
			}
		}, 0, 10);
	}

	private void stopRecord() {
		// Cleared first so that a timer tick still pending cannot call stopRecord a second time.
		isRecording = false;
		if (timer != null) {
			timer.cancel();
		}
		if (mediaRecorder != null) {
			// The error listener and preview display are detached before stop so that stop only
			// finalizes the file.
			mediaRecorder.setOnErrorListener(null);
			mediaRecorder.setPreviewDisplay(null);
			mediaRecorder.stop();
		}
		releaseMediaRecorder();
		releaseCamera();

		// 130 ticks is 1.3 seconds. Shorter clips only get a warning; longer ones get a cover
		// image built from their thumbnail.
		if (timeCount < 130) {
			Toast.makeText(getApplicationContext(), "视频时长太短", Toast.LENGTH_SHORT).show();
		} else {
			Bitmap createVideoThumbnail = ThumbnailUtils.createVideoThumbnail(
					Environment.getExternalStorageDirectory() + "/test3.mp4",
					MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
			mergeBitmap(createVideoThumbnail);
		}
	}

	private void releaseMediaRecorder() {
		if (mediaRecorder != null) {
			mediaRecorder.setOnErrorListener(null);
			mediaRecorder.release();
		}
	}

	/**
	 * lock() takes the camera back from the recorder before release. Setting the field to null
	 * lets initCamera and the surface callback skip a second release.
	 */
	private void releaseCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.lock();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Builds a cover image: the video frame, copied into a new bitmap of the same size and config,
	 * with the icon_video drawable drawn centered on it, saved next to the clip. For example a
	 * 240×320 frame and a 64×64 icon give x = 88, y = 128.
	 */
	private void mergeBitmap(Bitmap bitmap_1) {
		int height = bitmap_1.getHeight();
		int width = bitmap_1.getWidth();

		Bitmap bitmap = Bitmap.createBitmap(width, height, bitmap_1.getConfig());
		Canvas canvas = new Canvas(bitmap);

		canvas.drawBitmap(bitmap_1, new Matrix(), new Paint());

		Bitmap bitmap_2 = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_video);

		int x = (width - bitmap_2.getWidth()) / 2;
		int y = (height - bitmap_2.getHeight()) / 2;

		canvas.drawBitmap(bitmap_2, x, y, null);
		CommenUtil.saveBitmap(bitmap, Environment.getExternalStorageDirectory()
				+ "/test3.png");
	}

	/**
	 * Links the overlay's surface lifetime to the camera: the preview opens when the surface
	 * exists and the camera is released when it goes away.
	 */
	public class CustomCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			LogUtils.e("surfaceChanged-----------------");
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			LogUtils.e("surfaceCreated-----------------");
			init();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			LogUtils.e("surfaceDestroyed-----------------");
			releaseCamera();
		}
	}

	/**
	 * Called by the send button in text mode and by the audio recorder callback in audio mode; flg
	 * decides which request is built. Both requests go to the same reply URL.
	 */
	public void submitData() {
		if (flg) {

			// The limit is 1 to 70 characters inclusive; an empty or longer text is rejected
			// without a request.
			if (et_ct_re_des.getText().length() < 1
					|| et_ct_re_des.getText().length() > 70) {
				btn_ctd_send_des.setClickable(true);
				Toast.makeText(getApplicationContext(), "请输入1-70字符", Toast.LENGTH_SHORT).show();
			} else {
				HttpUtils http = new HttpUtils();
				RequestParams p = new RequestParams();
				p.addBodyParameter("contactId", contactId);
				p.addBodyParameter("pId", pId);
				p.addBodyParameter("type", "0");
				p.addBodyParameter("teachId", contactTId);
				p.addBodyParameter("contactRDes", contactRDes);

				http.send(HttpMethod.POST,
						"https://b.campus-app.example/interface/acallback/replyV2.do", p,
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								btn_ctd_send_des.setClickable(true);
								// code() must run before the toast because it is what fills
								// errorCodeBean.
								code(responseInfo.result);

								Toast.makeText(getApplicationContext(), errorCodeBean.errorCode.equals("0") ? "评论成功" : errorCodeBean.Msg,
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								btn_ctd_send_des.setClickable(true);
							}
						});

			}
		} else {
			// The duration is read from the recorder view and sent as soundTime with the file.
			soundTime = audio_view.getAudioTime();
			File file = new File(soundPath);
			if (file.exists()) {

				HttpUtils httpUtils = new HttpUtils();
				RequestParams requestParams = new RequestParams();
				requestParams.addBodyParameter("pId", pId);
				requestParams.addBodyParameter("type", "1");
				requestParams.addBodyParameter("teachId", contactTId);
				requestParams.addBodyParameter("contactId", contactId);
				requestParams.addBodyParameter("file", file);
				requestParams
						.addBodyParameter("contactRSound", file.getName());
				requestParams.addBodyParameter("soundTime", soundTime);
				httpUtils.send(HttpMethod.POST,
						"https://b.campus-app.example/interface/acallback/replyV2.do", requestParams,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								code(responseInfo.result);
								
								Toast.makeText(getApplicationContext(), errorCodeBean.errorCode.equals("0") ? "评论成功" : errorCodeBean.Msg, Toast.LENGTH_SHORT)
										.show();
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
							}

						});
			} else {
				btn_ctd_send_des.setClickable(true);
				Toast.makeText(getApplicationContext(), "录音不存在", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Parses the reply result into errorCodeBean. On errorCode "0" it clears the input used for
	 * that mode (text field, or the recording file) and reloads the thread; other codes leave the
	 * input in place so the user can retry.
	 */
	public void code(String result) {
		errorCodeBean = GsonUtil.jsonToBean(result, ErrorCodeBean.class);
		if (errorCodeBean.errorCode.equals("0")) {
			if (flg) {
				et_ct_re_des.setText("");
			} else {
				File f = new File(soundPath);
				f.delete();
			}
			getData();
			
		}

	}

	/**
	 * Fetches the thread detail for pId and contactId. Both outcomes hide the loading overlay;
	 * only success goes on to proJson.
	 */
	public void getData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("pId", pId);
		params.addBodyParameter("contactId", contactId);
		httpUtils.send(HttpMethod.POST,
				"https://b.campus-app.example/interface/acallback/callBackDetailV2.do", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						fl_progress_visit.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e("请求成功:" + responseInfo.result);
						fl_progress_visit.setVisibility(View.GONE);
						proJson(responseInfo.result);

					}

				});

	}

	/**
	 * item is cleared before parsing, and a new adapter is set each time there is data. With an
	 * empty data array only a toast is shown.
	 */
	public void proJson(String result) {
		item.clear();
		visitBean = GsonUtil.jsonToBean(result, VisitBean.class);
		if (visitBean.data.size() > 0) {
			item.addAll(visitBean.data);
			vAdapter = new VDesAdapter(this, item);
			visit_des_lv.setAdapter(vAdapter);
		} else {
			Toast.makeText(this, "暂无数据", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * One row per thread entry. Every bind resets visibility, listeners and nested adapters,
	 * because recycled rows keep the state of whatever they showed before.
	 */
	public class VDesAdapter extends MyBaseAdapter<VisitBean.VisitItem> {

		public VDesAdapter(Context context, List<VisitBean.VisitItem> list) {
			super(context, list);

		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.comm_item, null);
				holder = new ViewHolder();

				holder.comm_gv = (MyGridView) convertView
						.findViewById(R.id.comm_gv);
				holder.et_comm = (TextView) convertView
						.findViewById(R.id.et_comm);
				holder.iv_img_yy_content1 = (ImageView) convertView
						.findViewById(R.id.iv_img_yy_content1);
				holder.lv_pl_list_comm = (NewListView) convertView
						.findViewById(R.id.lv_pl_list_comm);
				holder.ratingBar1 = (RatingBar) convertView
						.findViewById(R.id.ratingBar1);
				holder.rl_vvv = (RelativeLayout) convertView
						.findViewById(R.id.rl_vvv);
				holder.tv_content_comm = (TextView) convertView
						.findViewById(R.id.tv_content_comm);
				holder.tv_content_comm_tiem1 = (TextView) convertView
						.findViewById(R.id.tv_content_comm_tiem1);
				holder.tv_time_comm = (TextView) convertView
						.findViewById(R.id.tv_time_comm);
				holder.tv_user_comm = (TextView) convertView
						.findViewById(R.id.tv_user_comm);
				holder.txt_pl_down = (TextView) convertView
						.findViewById(R.id.txt_pl_down);
				holder.ll_vv_vis = (LinearLayout) convertView
						.findViewById(R.id.ll_vv_vis);
				holder.rl_comm_item_video = (RelativeLayout) convertView
						.findViewById(R.id.rl_comm_item_video);
				holder.vv_layout_video = (MyVideoView) convertView
						.findViewById(R.id.vv_layout_video);
				holder.iv_cover_layout_video = (ImageView) convertView
						.findViewById(R.id.iv_cover_layout_video);
				holder.pb_layout_video = (ProgressBar) convertView
						.findViewById(R.id.pb_layout_video);

				holder.tv_percent_layout_video = (TextView) convertView
						.findViewById(R.id.tv_percent_layout_video);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Hidden on every bind; this screen never shows the row's inline comment field.
			holder.et_comm.setVisibility(View.GONE);
			holder.txt_pl_down.setVisibility(View.GONE);
			holder.tv_user_comm.setText(list.get(position).contactTName);
			holder.tv_time_comm.setText(list.get(position).contactTime);
			// The avatar is loaded as the background of a LinearLayout; without a URL a default
			// drawable is set so a recycled row does not keep another user's picture.
			if (!TextUtils.isEmpty(list.get(position).contactImg)) {
				bitmapUtils.display(holder.ll_vv_vis,
						list.get(position).contactImg);
			} else {
				// 没有头像 设置默认头像
				holder.ll_vv_vis.setBackgroundResource(R.drawable.uc_headerimg);
			}
			listcontent = new ArrayList<VisitBean.VisitItem.ReContent>();
			// The nested reply list gets a new adapter per bind, or null when there are no
			// replies, so a recycled row does not show replies from another entry.
			if (list.get(position).contactRContent.size() > 0) {
				listcontent.addAll(list.get(position).contactRContent);
				listAdapter = new ListVAdapter(context, listcontent);
				holder.lv_pl_list_comm.setAdapter(listAdapter);

			} else {
				holder.lv_pl_list_comm.setAdapter(null);
			}

			// The old listener is removed first so that the setRating calls below do not trigger
			// the confirmation dialog for a recycled row.
			holder.ratingBar1.setOnRatingBarChangeListener(null);
			// A stored mark makes the bar read-only: the touch listener consumes every event.
			if (!TextUtils.isEmpty(list.get(position).contactMark)) {
				holder.ratingBar1.setRating(Float.parseFloat(list
						.get(position).contactMark));
				holder.ratingBar1.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
			} else {
				final ViewHolder holder1 = holder;
				holder.ratingBar1.setOnTouchListener(null);
				holder.ratingBar1.setRating(0);
				// Without a mark the user may rate once. Each change above 0 asks for confirmation
				// before anything is sent.
				holder.ratingBar1
						.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

							@Override
							public void onRatingChanged(
									final RatingBar ratingBar,
									final float rating, boolean fromUser) {
								if (rating > 0) {

									AlertDialog.Builder builder = new AlertDialog.Builder(
											context);
									builder.setTitle("温馨提示:确定后无法更改")
											.setMessage(
													"您确定选择" + rating + "分吗？")
											.setPositiveButton(
													"确定",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															HttpUtils hp = new HttpUtils();
															RequestParams pRequestParams = new RequestParams();
															pRequestParams
																	.addBodyParameter(
																			"contactId",
																			contactId);
															pRequestParams
																	.addBodyParameter(
																			"rating",
																			String.valueOf((int) (rating)));
															hp.send(HttpMethod.POST,
																	"https://b.campus-app.example/interface/acallback/callBackRateV2.do",
																	pRequestParams,
																	new RequestCallBack<String>() {

																		@Override
																		public void onSuccess(
																				ResponseInfo<String> responseInfo) {
																			rBean = GsonUtil
																					.jsonToBean(
																							responseInfo.result,
																							ResultBean.class);
																			if (rBean.errorCode
																					.equals("0")) {
																				// Writing the mark back into the list item makes the
																				// next bind of this row take the read-only branch.
																				list.get(position).contactMark = String.valueOf((int) (rating));
																				Toast.makeText(
																						context,
																						"评分成功",
																						Toast.LENGTH_SHORT)
																						.show();
																				// Also locks the bar that is showing now, without
																				// waiting for a rebind.
																				holder1.ratingBar1.setOnTouchListener(new OnTouchListener() {

																					@Override
																					public boolean onTouch(
																							View v,
																							MotionEvent event) {
																						return true;
																					}
																				});
																			} else {
																				Toast.makeText(
																						context,
																						"评分失败",
																						Toast.LENGTH_SHORT)
																						.show();
																			}

																		}

																		@Override
																		public void onFailure(
																				HttpException error,
																				String msg) {

																		}
																	});
														}
													})
											.setNegativeButton(
													"取消",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.cancel();
															// Resetting to 0 fires the listener again with
															// rating 0, which takes the else branch and shows
															// its toast.
															holder1.ratingBar1
																	.setRating(Float
																			.parseFloat(String
																					.valueOf(0)));

														}
													}).show();
								} else {
									Toast.makeText(context, "您未评分,可以进行评分",
											Toast.LENGTH_SHORT).show();
								}

							}
						});

			}

			// contactType "1" is audio, "0" is text, and any other value is treated as video.
			if (list.get(position).contactType.equals("1")) {
				// 音频
				holder.rl_vvv.setVisibility(View.VISIBLE);
				holder.tv_content_comm.setVisibility(View.GONE);
				holder.comm_gv.setVisibility(View.GONE);
				holder.rl_comm_item_video.setVisibility(View.GONE);
				holder.tv_content_comm_tiem1.setText(list.get(position).contactSoundTime+"″");
						
				holder.iv_img_yy_content1
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// isGSame is worked out before playAudio and gPosition is updated
								// afterwards. Flag 0 goes to the tplayer branch of msgHandler,
								// which toggles by isTPlaying alone.
								if (gPosition == Integer.parseInt(list.get(
										position).contactId)) {
									isGSame = true;
								} else {
									gPosition = Integer.parseInt(list.get(
											position).contactId);
									isGSame = false;
								}
								String audioUrl = list.get(position).contactSound;
								playAudio(audioUrl, 0);
								gPosition = Integer.parseInt(list
										.get(position).contactId);
							}
						});

			} else if (list.get(position).contactType.equals("0")) {
				// 文字
				holder.rl_vvv.setVisibility(View.GONE);
				holder.tv_content_comm.setVisibility(View.VISIBLE);
				holder.rl_comm_item_video.setVisibility(View.GONE);
				holder.tv_content_comm.setText(list.get(position).contactDes);
				// contactDesImg is a comma-separated URL list; each part becomes one thumbnail in
				// the grid.
				if (!TextUtils.isEmpty(list.get(position).contactDesImg)) {
					holder.comm_gv.setVisibility(View.VISIBLE);
					String[] split = list.get(position).contactDesImg
							.split(",");
					gList = new ArrayList<String>();
					for (String str : split) {
						gList.add(str);
					}

					gvAdapter = new VisitGvAdapter(context, gList);
					holder.comm_gv.setAdapter(gvAdapter);
					// A copy as an array for the pager Intent, which takes a String array.
					final String[] imageUrls = new String[split.length];
					for (int i = 0; i < imageUrls.length; i++) {
						imageUrls[i] = gList.get(i);
					}
					holder.comm_gv.setOnItemClickListener(new OnItemClickListener() {

						// This position parameter hides the row's position; it is the tapped
						// image's index, which opens the pager at that image.
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Intent intent = new Intent(
									getApplicationContext(),
									ImagePagerActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("image_index", position);
							bundle.putStringArray("images", imageUrls);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
				} else {
					holder.comm_gv.setVisibility(View.GONE);
				}

			} else {
				// 视频
				holder.rl_vvv.setVisibility(View.GONE);
				holder.tv_content_comm.setVisibility(View.GONE);
				holder.comm_gv.setVisibility(View.GONE);
				holder.rl_comm_item_video.setVisibility(View.VISIBLE);
				holder.rl_comm_item_video
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										getApplicationContext(),
										VideoPlayActivity.class);
								// For video entries the clip URL is carried in contactSound.
								intent.putExtra("url", list.get(position).contactSound);
								startActivity(intent);
							}
						});
			}

			return convertView;
		}

	}

	public class ViewHolder {
		private MyGridView comm_gv;
		private TextView et_comm;
		private LinearLayout ll_vv_vis;
		private ImageView iv_cover_layout_video;
		private ProgressBar pb_layout_video;
		private NewListView lv_pl_list_comm;
		private ImageView iv_img_yy_content1;
		private RatingBar ratingBar1;
		private RelativeLayout rl_vvv;
		private TextView tv_content_comm;
		private RelativeLayout rl_comm_item_video;
		private MyVideoView vv_layout_video;
		private TextView tv_content_comm_tiem1;
		private TextView tv_time_comm;
		private TextView tv_user_comm;
		private TextView txt_pl_down;
		private TextView tv_percent_layout_video;
	}

	/**
	 * Binds one reply inside an entry. The reply's type picks sound, text or video in the same way
	 * as the outer adapter.
	 */
	public class ListVAdapter extends
			MyBaseAdapter<VisitBean.VisitItem.ReContent> {

		public ListVAdapter(Context context,
				List<VisitBean.VisitItem.ReContent> list) {
			super(context, list);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder3 holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.list_visit_des_item, null);
				holder = new ViewHolder3();
				holder.iv_visit_des_header = (ImageView) convertView
						.findViewById(R.id.iv_visit_des_header);
				holder.tv_visit_des_name = (TextView) convertView
						.findViewById(R.id.tv_visit_des_name);
				holder.tv_visit_des_time = (TextView) convertView
						.findViewById(R.id.tv_visit_des_time);

				holder.lt_sound = (LinearLayout) convertView
						.findViewById(R.id.lt_sound);
				holder.iv_sound_vi1 = (ImageView) convertView
						.findViewById(R.id.iv_sound_vi1);
				holder.tv_soundtime_vi1 = (TextView) convertView
						.findViewById(R.id.tv_soundtime_vi1);

				holder.tv_v_list_des_con = (TextView) convertView
						.findViewById(R.id.tv_v_list_des_con);

				holder.rl_visit_des_video = (RelativeLayout) convertView
						.findViewById(R.id.rl_visit_des_video);
				holder.vv_layout_video = (MyVideoView) convertView
						.findViewById(R.id.vv_layout_video);
				holder.iv_cover_layout_video = (ImageView) convertView
						.findViewById(R.id.iv_cover_layout_video);
				holder.pb_layout_video = (ProgressBar) convertView
						.findViewById(R.id.pb_layout_video);
				holder.tv_percent_layout_video = (TextView) convertView
						.findViewById(R.id.tv_percent_layout_video);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder3) convertView.getTag();
			}

			holder.tv_visit_des_name.setText(list.get(position).stuName);
			// The header image is loaded from the reply's icon URL together with its stuId by
			// CommenUtil.
			CommenUtil.setRoundBackImgFromUrl(getApplicationContext(),
					list.get(position).icon, holder.iv_visit_des_header,list.get(position).stuId);
			if (list.get(position).type.equals("1")) {
				holder.lt_sound.setVisibility(View.VISIBLE);
				holder.tv_v_list_des_con.setVisibility(View.GONE);
				holder.rl_visit_des_video.setVisibility(View.GONE);
				// Both fromto branches bind the same listener and duration text.
				if (list.get(position).fromto.equals("1")) {
					holder.iv_sound_vi1
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// Every reply row uses the activity's contactId as its key, so
									// after the first tap any further tap on a reply counts as the
									// same clip. With flag 1 it then stops gplayer if it is
									// playing and otherwise starts the new file.
									if (gPosition == Integer.parseInt(contactId)) {
										isGSame = true;
									} else {
										gPosition = Integer.parseInt(contactId);
										isGSame = false;
									}
									String audioUrl = list.get(position).voice;
									playAudio(audioUrl, 1);
									gPosition = Integer.parseInt(contactId);
								}
							});
					holder.tv_soundtime_vi1.setText(list.get(position).soundTime
							+ "″");
				} else {
					holder.iv_sound_vi1
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (gPosition == Integer.parseInt(contactId)) {
										isGSame = true;
									} else {
										gPosition = Integer.parseInt(contactId);
										isGSame = false;
									}
									String audioUrl = list.get(position).voice;
									playAudio(audioUrl, 1);
									gPosition = Integer.parseInt(contactId);
								}
							});
					holder.tv_soundtime_vi1.setText(list.get(position).soundTime
							+ "″");
				}

			} else if (list.get(position).type.equals("0")) {
				holder.lt_sound.setVisibility(View.GONE);
				holder.rl_visit_des_video.setVisibility(View.GONE);

				holder.tv_v_list_des_con.setVisibility(View.VISIBLE);
				// Both fromto branches set the same content text.
				if (list.get(position).fromto.equals("1")) {
					holder.tv_v_list_des_con
							.setText(list.get(position).content);
				} else {
					holder.tv_v_list_des_con
							.setText(list.get(position).content);
				}
			} else if (list.get(position).type.equals("2")) {

				// 视频
				holder.rl_visit_des_video.setVisibility(View.VISIBLE);
				holder.lt_sound.setVisibility(View.GONE);
				holder.tv_v_list_des_con.setVisibility(View.GONE);
				if (list.get(position).fromto.equals("1")) {
				}
				holder.rl_visit_des_video
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										getApplicationContext(),
										VideoPlayActivity.class);
								// For video replies the clip URL is carried in voice.
								intent.putExtra("url", list.get(position).voice);
								startActivity(intent);
							}
						});
			}

			return convertView;
		}
	}

	public class ViewHolder3 {
		private ImageView iv_visit_des_header;
		private TextView tv_visit_des_name;
		private TextView tv_visit_des_time;
		private LinearLayout lt_sound;
		private ImageView iv_sound_vi1;
		private TextView tv_soundtime_vi1;
		private TextView tv_v_list_des_con;
		private RelativeLayout rl_visit_des_video;
		private MyVideoView vv_layout_video;
		private ImageView iv_cover_layout_video;
		private ProgressBar pb_layout_video;
		private TextView tv_percent_layout_video;
	}

	/**
	 * Square thumbnails for an entry's image grid. The side comes from thumbSize, and CENTER_CROP
	 * fills it whatever the source's aspect ratio.
	 */
	public class VisitGvAdapter extends MyBaseAdapter<String> {
		public VisitGvAdapter(Context context, List<String> list) {
			super(context, list);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ImageView img = null;
			if (convertView == null) {
				img = new ImageView(context);
				img.setLayoutParams(new AbsListView.LayoutParams(thumbSize,
						thumbSize));
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				img = (ImageView) convertView;
			}
			bitmapUtils.display(img, list.get(position));
			return img;
		}
	}

	public class ViewHolder2 {
		@ViewInject(R.id.tv_sub_comm2)
		private TextView tv_sub_comm2;
		@ViewInject(R.id.iv_user_comm2)
		private ImageView iv_user_comm2;
		@ViewInject(R.id.ratingBar2)
		private RatingBar ratingBar2;
		@ViewInject(R.id.lv_pl_list_comm2)
		private NewListView lv_pl_list_comm2;
		@ViewInject(R.id.et_comm2)
		private TextView et_comm2;
		@ViewInject(R.id.ll_vv_vis2)
		private LinearLayout ll_vv_vis2;
		@ViewInject(R.id.txt_pl_down2)
		private TextView txt_pl_down2;
		@ViewInject(R.id.tv_content_comm_tiem2)
		private TextView tv_content_comm_tiem2;
		@ViewInject(R.id.tv_time_comm2)
		private TextView tv_time_comm2;
		@ViewInject(R.id.tv_user_comm2)
		private TextView tv_user_comm2;
		@ViewInject(R.id.iv_img_yy_content)
		private ImageView iv_img_yy_content;

	}

	public class ViewHolder4 {

		@ViewInject(R.id.iv_sound_vi)
		private ImageView iv_sound_vi;
		@ViewInject(R.id.tv_soundtime_vi)
		private TextView tv_soundtime_vi;
		@ViewInject(R.id.tv_visit_sound)
		private TextView tv_visit_sound;

	}

	private ViewHolder holder = null;
	private ViewHolder2 holder2 = null;
	private ViewHolder4 holder4 = null;

	/**
	 * Recording target shared by the recorder view, the existence check in submitData and the
	 * deletion in code().
	 */
	private String soundPath = "sdcard/reply2q.amr";
	private String soundTime;
	private ResultBean rBean;

	private String icon = "";
	private MediaPlayer tplayer;
	private MediaPlayer gplayer, cplayer;
	/**
	 * One flag per player: T is the entry audio (flag 0), G the reply audio (flag 1), C flag 2.
	 * Each flag is true from start() until completion or a stop.
	 */
	boolean isTPlaying = false;
	boolean isGPlaying = false;
	boolean isCPlaying = false;
	/**
	 * isGSame and isCSame tell the handler that the tap was on the clip already loaded, so a
	 * second tap stops it instead of restarting it.
	 */
	boolean isGSame = false;
	boolean isCSame = false;
	/**
	 * Key of the clip last loaded in gplayer; -1 matches no entry.
	 */
	int gPosition = -1;
	int cPosition = -1;
	/**
	 * Local path of the clip to play, set just before each handler message; the handler reads it
	 * when that message runs.
	 */
	private String tempAudioFile = null;
	private boolean isRecording = false;

	/**
	 * Returns the text after the last '/', for example "a/b/c.amr" → "c.amr"; a string without '/'
	 * comes back whole because lastIndexOf gives -1 and the start becomes 0.
	 */
	public String getFileName(String file) {
		String fileName = file.substring(file.lastIndexOf("/") + 1,
				file.length());
		return fileName;
	}

	/**
	 * Local cache location for a remote clip. Two URLs with the same file name share one cache
	 * file.
	 */
	public String audioSavePath(String file) {

		return CommenUtil.headerImgPath() + "/" + getFileName(file);
	}

	/**
	 * Downloads into a ".tmp" file and renames it when done, so the exists() check in playAudio
	 * only finds complete files. Playback then goes through the same handler message as a cache
	 * hit.
	 */
	public void downLoadAudio(final String url, final int flag) {
		HttpUtils httpUtils = new HttpUtils();

		httpUtils.download(url, audioSavePath(url) + ".tmp", true,
				new RequestCallBack<File>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						new File(audioSavePath(url) + ".tmp").renameTo(new File(audioSavePath(url)));
						tempAudioFile = audioSavePath(url);
						final Message msg = msgHandler.obtainMessage(flag);
						msgHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "读取录音文件失败", Toast.LENGTH_SHORT)
								.show();

					}
				});
	}

	/**
	 * Both paths end in a msgHandler message with the same flag, so playback always starts on the
	 * handler's thread and in one place, whether the clip was cached or downloaded.
	 */
	public void playAudio(String audioUrl, final int flag) {

		File file = new File(CommenUtil.headerImgPath() + "/"
				+ getFileName(audioUrl));
		if (file.exists()) {
			tempAudioFile = CommenUtil.headerImgPath() + "/"
					+ getFileName(audioUrl);
			final Message msg = msgHandler.obtainMessage(flag);
			msgHandler.sendMessage(msg);
		} else {
			downLoadAudio(audioUrl, flag);
		}
	}

	Handler msgHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A clip whose download ends after the screen was left is not played; its players are released.
			if (isFinishing()) {
				return;
			}
			// msg.what is the flag passed to playAudio. Each case stops the other two players
			// first, so only one clip plays at a time.
			switch (msg.what) {
			case 0:
				try {
					if(isGPlaying) {
						gplayer.stop(); isGPlaying = false;gplayer.reset();
					}
					if(isCPlaying) {
						cplayer.stop(); isCPlaying = false;cplayer.reset();
					}
					// For the entry player a tap while playing only stops it; otherwise a new
					// player is created for tempAudioFile.
					if(isTPlaying) {
						tplayer.stop(); isTPlaying = false;tplayer.reset();
					} else {
						if(tplayer!=null)tplayer.release();
						tplayer = new MediaPlayer();
						tplayer.setDataSource(tempAudioFile);
						tplayer.prepare();
						tplayer.start();
						isTPlaying = true;
						tplayer.setOnCompletionListener(new OnCompletionListener() { 
			                 @Override 
			                 public void onCompletion(MediaPlayer mp) { 
			                     isTPlaying = false;
			                 } 
			             });
					}
				} catch(Exception ex) {}
				break;
			case 1:
				if (isTPlaying) {
					tplayer.stop();
					isTPlaying = false;
					tplayer.reset();
				}
				if (isCPlaying) {
					cplayer.stop();
					isCPlaying = false;
					cplayer.reset();
				}
				// isGSame and isGPlaying together decide between stop and play: the same clip
				// while playing stops it, and anything else starts tempAudioFile in a new gplayer.
				if(isGSame) {
					if(isGPlaying) {
						gplayer.stop(); isGPlaying = false;gplayer.reset();
					} else { playGAudio(tempAudioFile);}
					
				} else { playGAudio(tempAudioFile);}
				break;
			case 2:
				if (isTPlaying) {
					tplayer.stop();
					isTPlaying = false;
					tplayer.reset();
				}
				if (isGPlaying) {
					gplayer.stop();
					isGPlaying = false;
					gplayer.reset();
				}
				// Same rule as flag 1, applied to cplayer with isCSame.
				if(isCSame) {
					if(isCPlaying) {
						cplayer.stop(); isCPlaying = false;cplayer.reset();
					} else {  playCAudio(tempAudioFile);}
				} else {  playCAudio(tempAudioFile);}
				
				
				break;
			}
		};
	};

	/**
	 * Releases any earlier player and prepares a new one synchronously from a local file. The
	 * completion listener clears the flag so the next tap starts playback rather than stopping it.
	 */
	public void playCAudio(String audioPathStr) {
		try{
			if(cplayer!=null)cplayer.release();
			cplayer = new MediaPlayer();
			cplayer.setDataSource(audioPathStr);
			cplayer.prepare();
			cplayer.start();
			isCPlaying = true;
			cplayer.setOnCompletionListener(new OnCompletionListener() { 
	             @Override 
	             public void onCompletion(MediaPlayer mp) { 
	            	 isCPlaying = false;
	             } 
	         });
		} catch(Exception ex){ }
		
	}

	/**
	 * Same pattern as playCAudio, for gplayer; errors from setDataSource or prepare are swallowed
	 * and leave isGPlaying false.
	 */
	public void playGAudio(String audioPathStr) {
		try{
			if(gplayer!=null)gplayer.release();
			gplayer = new MediaPlayer();
			gplayer.setDataSource(audioPathStr);
			gplayer.prepare();
			gplayer.start();
			isGPlaying = true;
			gplayer.setOnCompletionListener(new OnCompletionListener() { 
	             @Override 
	             public void onCompletion(MediaPlayer mp) { 
	            	 isGPlaying = false;
	             } 
	         });
		}catch(Exception ex){}
		
	}

}

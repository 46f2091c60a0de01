/*
 * Lets a user compose a community post as text, voice, video or pictures and upload it as one
 * multipart POST. The mode buttons set tag and switch which panels are visible. The send button
 * checks the input for the current tag and calls send, which attaches the matching file or files.
 * Voice is recorded while a button is held, with a one-second timer that stops recording at 6
 * seconds. Video comes back from a recording activity, and photos come from the camera or a
 * gallery activity and are compressed off the UI thread into imgList, which keeps the add-more
 * placeholder as its last entry.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.adapter.CommPublishPicAdapter;
import com.cn.telnoza.szdt_v2.util.AudioRecordUtil;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.CommenUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v2.view.AddImgPopupWindow;
import com.cn.telnoza.szdt_v2.view.MyGridView;
import com.lidroid.xutils.BitmapUtils;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 社区发布Activity
 */
public class CommunityPublishActivity extends Activity {

	@ViewInject(R.id.et_comm_pub_content)
	private EditText et_comm_pub_content;
	@ViewInject(R.id.mgv_comm_pub)
	private MyGridView mgv_comm_pub;
	@ViewInject(R.id.iv_comm_pub_audiobg)
	private ImageView iv_comm_pub_audiobg;
	@ViewInject(R.id.iv_comm_pub_delaudio)
	private ImageView iv_comm_pub_delaudio;
	@ViewInject(R.id.tv_comm_pub_audio)
	private TextView tv_comm_pub_audio;
	/** 取消 */
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	/** 发送 */
	@ViewInject(R.id.tv_sure)
	private TextView tv_sure;
	@ViewInject(R.id.rl_comm_pub_audio)
	private RelativeLayout rl_comm_pub_audio;
	@ViewInject(R.id.rl_comm_pub_videoimg)
	private RelativeLayout rl_comm_pub_videoimg;
	@ViewInject(R.id.iv_comm_pub_videobg)
	private ImageView iv_comm_pub_videobg;
	@ViewInject(R.id.iv_comm_pub_delvbg)
	private ImageView iv_comm_pub_delvbg;
	
	@ViewInject(R.id.rl_comm_pub_recordaudio)
	private RelativeLayout rl_comm_pub_recordaudio;
	@ViewInject(R.id.btn_comm_pub_record)
	private Button btn_comm_pub_record;
	@ViewInject(R.id.tv_comm_pub_audiotime)
	private TextView tv_comm_pub_audiotime;

	/**
	 * Created again each time picture mode is chosen and bound to imgList, so notifyDataSetChanged
	 * after a change to imgList redraws the grid.
	 */
	private CommPublishPicAdapter gridImgAdapter;

	// ==============================属性==========================
	/**  标识（0：文字 1：语音 2：视频 3：图片） */
	private String tag="0";
	/** 最终显示的图片 */
	private String addMore;
	/**
	 * One fixed path shared by the recorder, playback, delete and upload, so only one recording
	 * exists at a time.
	 */
	private String audioFilePath = "/sdcard/szdtv3/c.amr";
	/**
	 * Shows upload progress in kilobytes, and only for voice and video sends (see onStart).
	 */
	private ProgressDialog progressDialog;
	private AddImgPopupWindow addImgPopupWindow;
	/**
	 * Assigned only when voice mode is chosen; the touch listener calls start, stop and discard on
	 * it.
	 */
	private AudioRecordUtil audioRecordUtil;
	/**
	 * A new Timer is made on each press of the record button and cancelled when recording stops.
	 */
	private Timer timer;
	/**
	 * Whole seconds counted by the timer ticks; it is also sent as soundTime.
	 */
	private int audioTime=0;
	/**
	 * Set true only when a recording of at least one second has stopped; it decides whether a
	 * voice send goes ahead.
	 */
	private boolean isAudioCanSend=false;
	private List<String> imgList;
	private MediaPlayer player;
	/**
	 * Lets the same tap on the audio icon start playback or stop it.
	 */
	private boolean isPlaying=false;
	
	// ==============================基本方法==========================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comm_publish);
		// Runs after setContentView so the @ViewInject fields can be found in the inflated layout;
		// it also binds the @OnClick method.
		ViewUtils.inject(this);

		// 显示顶部导航
		iv_back.setVisibility(View.VISIBLE);
		tv_sure.setVisibility(View.VISIBLE);
		tv_sure.setText("发送");
		//录音长按listener
		btn_comm_pub_record.setOnTouchListener(mOnTouchListener);
		

		imgList = new ArrayList<String>();

		// Path of the placeholder image that sits at the end of the photo grid; it is copied from
		// assets only when missing.
		addMore = CommenUtil.headerImgPath() + "/addmore.png";
		File file = new File(addMore);
		if (!file.exists()) {
			createAddMore();
		}

		// Folder for camera photos and for the compressed copies made by compressImgs.
		tempPath = Environment.getExternalStorageDirectory() + "/szdt_v3";
		File f = new File(tempPath);
		if (!f.exists())
			f.mkdirs();

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);// 使不可取消
		progressDialog.setCanceledOnTouchOutside(false);// 不可以通过点击对话框外部使其消失
		// The two numbers are the kb values set in onLoading, e.g. "512 kb/2000 kb".
		progressDialog.setProgressNumberFormat("%1d kb/%2d kb");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (player != null) {
			player.release();
		}
	}

	/**
	 * Called on ACTION_UP and by the timer at 6 seconds. Exceptions from stop or cancel are
	 * swallowed so the display update below still runs, for instance when ACTION_UP follows an
	 * automatic stop.
	 */
	private void stopRecord(){
		//录音结束 停止录音
		try{
			audioRecordUtil.stop();
			timer.cancel();
		}catch(Exception e){
		}
		//判断录音时间 显示发送按钮
		if(audioTime<1){
			Toast.makeText(getApplicationContext(), "录音时间不能小于1秒", Toast.LENGTH_SHORT).show();
			isAudioCanSend=false;
			
		}else{
			iv_comm_pub_audiobg.setVisibility(View.VISIBLE);
			iv_comm_pub_delaudio.setVisibility(View.VISIBLE);
			tv_comm_pub_audiotime.setVisibility(View.VISIBLE);
			tv_comm_pub_audiotime.setText(audioTime+"s");
			isAudioCanSend=true;
		}
		
		tv_comm_pub_audio.setText("按住说话...");
	}
	
	
	
	// ==============================监听事件==============================
	Handler handler=new Handler(){
		// Runs on the thread that created the Handler, here the activity's main thread; message
		// 0x01 toggles playback.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0x01:
				//播放语音
				if(isPlaying){
					player.stop();
					isPlaying=false;
					player.reset();
				}else{
					// The old player is released before a new one is built, so at most one
					// MediaPlayer is held.
					if(player!=null)
						player.release();
					player=new MediaPlayer();
					try {
						player.setDataSource(audioFilePath);
						player.prepare();
						player.start();
						isPlaying=true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		};
	};
	
	//长按录音
	View.OnTouchListener mOnTouchListener=new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true below keeps this listener receiving the UP and CANCEL events that
			// follow DOWN.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				//开始录音
				audioTime=0;
				iv_comm_pub_audiobg.setVisibility(View.GONE);
				iv_comm_pub_delaudio.setVisibility(View.GONE);
				tv_comm_pub_audiotime.setVisibility(View.GONE);
				
				try {
					isAudioCanSend=false;
					audioRecordUtil.start();
					timer = new Timer();  
			        // TimerTask runs on the timer's own thread, so stopRecord is posted to the UI
			        // thread. Trace: pressed at 0 s, ticks at 1 to 6 s, audioTime reaches 6 and
			        // recording stops, so a clip lasts at most 6 seconds.
			        timer.schedule(new TimerTask() {  
			             public void run() { 
			            	 audioTime++;
			            	 if(audioTime>=6){
			            		 runOnUiThread(new Runnable() {
			            			 public void run() {
			            				 stopRecord();
			            			 }
			            		 }); 
			            	 }
			             }
			           }, 1000, 1000);
					
					tv_comm_pub_audio.setText("正在录音...");
				} catch (Exception e) {
					LogUtils.e("录音错误:"+e.getMessage());
				}
				break;
			case MotionEvent.ACTION_UP:
				//停止录音
				stopRecord();
				break;
			// Unlike ACTION_UP, this discards the clip and does not check its length.
			case MotionEvent.ACTION_CANCEL://丢弃录音
				isAudioCanSend=false;
				audioRecordUtil.discard();
				timer.cancel();
				iv_comm_pub_audiobg.setVisibility(View.GONE);
				iv_comm_pub_delaudio.setVisibility(View.GONE);
				tv_comm_pub_audio.setText("按住说话...");
				break;
			default:
				break;
			}
			
			return true;
		}
	};
	
	@OnClick({ R.id.iv_comm_pub_audiobg,R.id.iv_comm_pub_delaudio,R.id.rb_comm_pub_in, R.id.rb_comm_pub_audio,
			R.id.rb_comm_pub_video, R.id.rb_comm_pub_pic, R.id.iv_back,
			R.id.tv_sure, R.id.iv_comm_pub_delvbg })
	private void onClick(View v) {
		switch (v.getId()) {
		// Playback is posted to the handler only when the recording file exists.
		case R.id.iv_comm_pub_audiobg:
			//点击开始播放
			
			File file=new File(audioFilePath);
			if(file.exists()){
				Message message=new Message();
				message.what=0x01;
				handler.sendMessage(message);
			}else{
				Toast.makeText(getApplicationContext(), "没有录音文件，请重新录音", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.iv_comm_pub_delaudio:
			//点击话筒取消语音
			new AlertDialog.Builder(this).setTitle("确定删除吗?")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 删除语音文件
					File file=new File(audioFilePath);
					if(file.exists()){
						file.delete();
					}
					
					iv_comm_pub_audiobg.setVisibility(View.GONE);
					iv_comm_pub_delaudio.setVisibility(View.GONE);
					tv_comm_pub_audiotime.setVisibility(View.GONE);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
			
			break;
		case R.id.iv_comm_pub_delvbg:
			// 隐藏视频缩略图
			rl_comm_pub_videoimg.setVisibility(View.GONE);
			tv_sure.setClickable(false);
			break;
		case R.id.rb_comm_pub_in:
			tag = "0";
			tv_sure.setClickable(true);
			//显示文字内容编辑框
			et_comm_pub_content.setVisibility(View.VISIBLE);
			//隐藏语音播放条
			rl_comm_pub_recordaudio.setVisibility(View.GONE);
			//隐藏语音条RelativeLayout
			rl_comm_pub_audio.setVisibility(View.GONE);
			// 隐藏图片列表gridview
			mgv_comm_pub.setVisibility(View.GONE);
			// 隐藏视频
			rl_comm_pub_videoimg.setVisibility(View.GONE);
			
			CommenUtil.showSoftInput(getApplicationContext());
			break;
			
		case R.id.rb_comm_pub_audio:
			// A new recorder is built each time voice mode is selected, writing to audioFilePath.
			audioRecordUtil=new AudioRecordUtil(getApplicationContext(), audioFilePath, null);
			tag = "1";
			tv_sure.setClickable(true);
			//显示语音播放条
			rl_comm_pub_recordaudio.setVisibility(View.VISIBLE);
			//显示语音条RelativeLayout
			rl_comm_pub_audio.setVisibility(View.VISIBLE);
			// 隐藏图片列表gridview
			mgv_comm_pub.setVisibility(View.GONE);
			// 隐藏视频
			rl_comm_pub_videoimg.setVisibility(View.GONE);

			// 隐藏键盘
			CommenUtil.hideSoftInput(et_comm_pub_content,getApplicationContext());
			et_comm_pub_content.setVisibility(View.GONE);
			break;
		case R.id.rb_comm_pub_video:
			tag = "2";
			//显示文字内容编辑框
			et_comm_pub_content.setVisibility(View.VISIBLE);
			// 隐藏图片
			mgv_comm_pub.setVisibility(View.GONE);
			//隐藏语音播放条
			rl_comm_pub_recordaudio.setVisibility(View.GONE);
			//隐藏语音条RelativeLayout
			rl_comm_pub_audio.setVisibility(View.GONE);
			
			// Request code 2 is handled in onActivityResult, which shows the video thumbnail.
			Intent intent_video = new Intent(getApplicationContext(),
					RecordVideoActivity.class);
			startActivityForResult(intent_video, 2);
			break;
		case R.id.rb_comm_pub_pic:
			tag = "3";
			// 隐藏录制语音
			rl_comm_pub_recordaudio.setVisibility(View.GONE);
			//隐藏语音条RelativeLayout
			rl_comm_pub_audio.setVisibility(View.GONE);
			// 隐藏视频
			rl_comm_pub_videoimg.setVisibility(View.GONE);
			
			//显示文字内容编辑框
			et_comm_pub_content.setVisibility(View.VISIBLE);
			mgv_comm_pub.setVisibility(View.VISIBLE);
			tv_sure.setClickable(true);
			// Entering picture mode drops any earlier picks and leaves only the placeholder.
			imgList.clear();
			imgList.add(0, addMore);
			gridImgAdapter = new CommPublishPicAdapter(getApplicationContext(),
					imgList);
			mgv_comm_pub.setAdapter(gridImgAdapter);
			
			mgv_comm_pub.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					LogUtils.e("size:" + imgList.size());
					// Only a tap on the last cell, the placeholder, opens the add-image popup.
					// Size counts the placeholder, so with 3 photos the size is 4 and the popup
					// still opens.
					if (position == imgList.size() - 1) {
						if (imgList.size() <= 9) {

							addImgPopupWindow = new AddImgPopupWindow(
									CommunityPublishActivity.this,
									onClickListener);

							addImgPopupWindow.showAtLocation(
									(View) findViewById(R.id.rl_comm_pub_root),
									Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
									0);
							
							//隐藏输入键盘
							CommenUtil.hideSoftInput(et_comm_pub_content,getApplicationContext());
							
						} else {
							Toast.makeText(getApplicationContext(), "最多可以选择九张照片",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			});

			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_sure:
			// Each tag has its own check. Text needs at least 4 characters before trimming. Video
			// is refused only when the text is short and no video file exists. Pictures need a
			// chosen image or at least 4 characters.
			switch (Integer.parseInt(tag)) {
			case 0:
				// 发布文本
				if (et_comm_pub_content.getText().toString().length() < 4) {
					Toast.makeText(getApplicationContext(), "请输入内容且不可少于4个字",
							Toast.LENGTH_SHORT).show();
				} else {
					send();
				}
				break;
			case 1:
				//发送语音
				if(isAudioCanSend){
					send();
				}else{
					Toast.makeText(getApplicationContext(), "请按住说话",Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				// The video is expected at this fixed path on external storage.
				File f = new File(Environment.getExternalStorageDirectory() + "/test.mp4");
				if (et_comm_pub_content.getText().toString().length() < 4
						&& !f.exists()) {
					Toast.makeText(getApplicationContext(), "请输入内容或录制视频",
							Toast.LENGTH_SHORT).show();
				} else {
					send();
				}
				break;
			case 3:
				// 发送图片
				if (!hasImg
						&& et_comm_pub_content.getText().toString().length() < 4) {
					Toast.makeText(getApplicationContext(), "请输入内容或者选取图片",
							Toast.LENGTH_SHORT).show();
				} else {
					send();
				}
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/*
	 * 发送
	 */
	private void send() {
		// The user id defaults to an empty string and the user type to null when none is stored.
		String userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", "");
		String userType = SharedPreferencesUtil.getStringData(getApplicationContext(), "userType", null);
		String content = et_comm_pub_content.getText().toString().trim();

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("userType", userType);
		params.addBodyParameter("content", content);
		
		if(tag.equals("1")){
			//语音
			params.addBodyParameter("soundTime", audioTime+"");
			params.addBodyParameter("file", new File(audioFilePath));
		}else if (tag.equals("2")){
			//视频
			params.addBodyParameter("file",
					new File(Environment.getExternalStorageDirectory()+ "/test.mp4"));
		}else if (tag.equals("3")) {
			// 图片: the last entry is the "add more" placeholder, which stays for a retry
			
			for (int i = 0; i < imgList.size() - 1; i++) {
				params.addBodyParameter("file" + i, new File(imgList.get(i)));
			}
		}
		// 0：文字 1：语音 2：视频 3：图片; pictures go as 0, while tag stays 3 for a retry
		final String sendTag = tag.equals("3") ? "0" : tag;

		// The school id and tag are added for every mode.
		params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
		params.addBodyParameter("tag", sendTag);

		httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/interface/community/release.do", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// Picture posts go out with sendTag "0", so only voice and video uploads
						// show the progress dialog.
						if(!sendTag.equals("0"))
							progressDialog.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.d("社区发布成功:" + responseInfo.result);
						progressDialog.dismiss();
						// On success the video and thumbnail files are deleted and the screen
						// closes.
						clearFile();
						finish();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
						if(!sendTag.equals("0")){
							// total and current are bytes cast to int and shown in kb. A
							// 2,048,000-byte upload gives a maximum of 2000.
							progressDialog.setMax(((int) total) / 1024);
							progressDialog.setProgress(((int) current) / 1024);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("社区发布失败:" + msg);
						// On failure the screen stays open with tag unchanged, so the user can
						// press send again; the video files are still deleted.
						progressDialog.dismiss();
						clearFile();
					}
				});
	}

	
	//清除文件
	private void clearFile(){
		// Deletes the video thumbnail and the video at the storage root; any exception is ignored.
		try { File png = new File(Environment.getExternalStorageDirectory() + "/szdt_video.png");
				if(png.exists()) png.delete();
				
				File mp4 = new File(Environment.getExternalStorageDirectory()+ "/test.mp4");
				if(mp4.exists()) mp4.delete();
				
			} catch (Exception e) {
			}
	}

	
	/**
	 * 把 addmore 图片资源保存到sd卡
	 */
	private void createAddMore() {
		// Copies the bundled asset to the header image folder in 1 KB chunks so the grid can load
		// the placeholder by file path.
		File file = new File(CommenUtil.headerImgPath() + "/addmore.png");
		if (!file.exists()) {
			AssetManager am = getApplicationContext().getAssets();

			try {
				InputStream in = am.open("addmore.png");
				FileOutputStream fos = new FileOutputStream(file);
				byte[] b = new byte[1024];
				int len = 0;
				while ((len = in.read(b)) != -1) {
					fos.write(b, 0, len);
				}
				in.close();
				fos.close();
			} catch (Exception e) {
				LogUtils.i("保存addmore到SD卡失败!");
				e.printStackTrace();
			}
		}

	}

	// ===========================================================
	// * 是否已选取图片
	// ===========================================================
	private boolean hasImg = false;

	// ===========================================================
	// * 调用摄像头
	// ===========================================================

	private void takePhoto() {
		// The camera writes the photo to tempPath under a name taken from the time to the second,
		// and onActivityResult compresses it from that name.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		tempImgName = str+ ".jpg";
		LogUtils.e("tempImgName:"+tempImgName);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
				tempPath, tempImgName)));
		startActivityForResult(intent, PHOTOHRAPH);
	}

	private String tempPath;

	/**
	 * Request code used for camera results.
	 */
	private static final int PHOTOHRAPH = 0;

	/**
	 * Set by the background task when a path is already listed, then shown and cleared in
	 * onPostExecute.
	 */
	private boolean hasDuplicateImg = false;
	
	/**
	 * Non-null only between takePhoto and its result, which is how the camera branch tells that a
	 * photo was requested.
	 */
	private String tempImgName;

	// ===================================================================
	// * 选择图片弹窗点击
	// ===================================================================
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Gallery picks come back under CHANGENO_THREE, and camera shots come back under
			// PHOTOHRAPH.
			case R.id.tv_pop_picture_photo:
				Intent intent = new Intent(getApplicationContext(),
						LoadImgActivity.class);
				startActivityForResult(intent, CHANGENO_THREE);
				addImgPopupWindow.dismiss();
				break;
			case R.id.tv_pop_picture_camera:
				takePhoto();
				addImgPopupWindow.dismiss();
				break;
			case R.id.tv_pop_picture_cancel:
				addImgPopupWindow.dismiss();

				break;
			default:
				break;
			}
		}
	};

	// =============================================================
	// * 调用相册
	// =============================================================

	// 相册请求码
	private static final int CHANGENO_THREE = 3;

	// 结束回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera branch depends on tempImgName, and the gallery branch on the returned path
		// string.
		LogUtils.e("resultcode:"+resultCode+"--requestcode:"+requestCode);
		switch (requestCode) {
		case PHOTOHRAPH:

			LogUtils.e("size:" + imgList.size());
			if (!TextUtils.isEmpty(tempImgName)) {
				// The placeholder is removed before compressing, and onPostExecute adds it back.
				imgList.remove(imgList.size() - 1);
				tv_sure.setClickable(false);
				// The trailing comma matches the gallery's comma-separated form. split drops the
				// empty string after it, giving one path.
				compressImgs(tempPath + "/"+tempImgName+",");
				tempImgName = null;
			}

			break;
		case CHANGENO_THREE:
			LogUtils.e("相册resultCode");
			// The gallery returns its chosen paths as one comma-separated string under "imgsPath".
			String imgPath = data == null ? null : data.getStringExtra("imgsPath");
			LogUtils.d(imgPath + "--imgpath-----------------");
			if (!TextUtils.isEmpty(imgPath)) {
				imgList.remove(imgList.size() - 1);
				LogUtils.d(imgList.size() + "---size---");
				compressImgs(imgPath);
				tv_sure.setClickable(false);
				hasImg = true;
			} else {
				// When nothing is picked the placeholder stays, and hasImg is true only if a photo
				// comes before it.
				hasImg = imgList.size() > 1;
			}
			break;
		case 2:
			// Shows the thumbnail the video activity saved at the storage root and turns send back
			// on.
			rl_comm_pub_videoimg.setVisibility(View.VISIBLE);
			tv_sure.setClickable(true);
			BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
			bitmapUtils.display(iv_comm_pub_videobg, Environment.getExternalStorageDirectory()+ "/szdt_video.png");
			break;
		default:
			break;
		}
	}

	/*
	 * 图片压缩
	 */
	public void compressImgs(final String imgPath) {

		// Runs off the UI thread. imgList loses its trailing placeholder before this is called,
		// and onPostExecute puts it back, so no photo is ever added after the placeholder.
		// The background work only reads imgList: it collects its photos in added, which
		// onPostExecute, on the UI thread, puts into imgList.
		final List<String> added = new ArrayList<String>();
		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				// inSampleSize 2 decodes each image at half its width and height, a quarter of the
				// pixels, before JPEG quality 30 is applied.
				String[] paths = imgPath.split(",");
				for (int i = 0; i < paths.length; i++) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = 2;
					Bitmap bitmap = BitmapFactory.decodeFile(paths[i], opts);

					// The name keeps its leading slash, so the built path has a double slash. The
					// same string is used for checking, saving and listing, so duplicate checks
					// stay consistent.
					String imgName = paths[i].substring(
							paths[i].lastIndexOf("/"), paths[i].length());
					LogUtils.e("imgName:" + imgName);

					File f = new File(paths[i]);
					LogUtils.e("压缩前:" + f.length());

					FileOutputStream fOut = null;
					File file = new File(tempPath + "/" + imgName);
					// A photo is skipped if it is already listed or was added earlier in this
					// batch; otherwise its compressed copy is written.
					if (!imgList
							.contains(tempPath + "/" + imgName) && !added.contains(tempPath + "/" + imgName)) {
						try {
							fOut = new FileOutputStream(file);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 30,
									fOut);
							fOut.flush();
							fOut.close();
							// The limit is checked after the copy is written. With an empty list,
							// paths one to three are added (0, 1, 2 < 3), and the fourth returns
							// the message and stops the loop.
							if (imgList.size() + added.size() >= 3) {
								return "最多可以选择3张照片";
							}
							added.add(tempPath + "/" + imgName);
							LogUtils.d("size---:" + (imgList.size() + added.size()));
							LogUtils.e("压缩后:" + file.length());
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						if (!hasDuplicateImg)
							hasDuplicateImg = true;
					}

				}

				// Null means no limit message needs to be shown.
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// Send was disabled before compression started and is re-enabled here, once
				// the placeholder is back as the last entry.
				tv_sure.setText("发送");
				tv_sure.setClickable(true);
				imgList.addAll(added);
				imgList.add(addMore);
				// The placeholder is always present here, so more than one entry means at least
				// one photo.
				hasImg = imgList.size() > 1;
				if (result != null) {
					Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
				}
				if (hasDuplicateImg) {
					Toast.makeText(getApplicationContext(), "已删除重复照片",
							Toast.LENGTH_SHORT).show();
					hasDuplicateImg = false;
				}
				// The adapter holds imgList, so this redraws the grid with the new photos and the
				// placeholder.
				gridImgAdapter.notifyDataSetChanged();
				super.onPostExecute(result);
			}

		}.execute();
	}
}

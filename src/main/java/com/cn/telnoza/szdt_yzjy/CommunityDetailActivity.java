/*
 * Shows one community post above its comment list and lets a logged-in user reply with text and
 * images, a recorded audio clip or a recorded video. The post comes in as a serialized intent
 * extra and is drawn into a header view, which is attached to the list each time the comments are
 * fetched. Replies are written in a panel added straight to the window manager, and the field tag
 * picks text ("0"), audio ("1") or video ("2"), which decides the files put into the upload.
 * Sending first asks the server whether comments are allowed, then posts the reply, and on success
 * rebuilds the header and fetches the comments again. The post's audio is played from a local
 * cache, downloading it first if needed, through a handler that owns a single MediaPlayer.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.adapter.CommunityDetailAdapter;
import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.CommunityCommentBean;
import com.cn.telnoza.szdt_v2.bean.CommunityListBean;
import com.cn.telnoza.szdt_v2.bean.SupportComment;
import com.cn.telnoza.szdt_v2.util.AudioRecordUtil;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.CommenUtil;
import com.cn.telnoza.szdt_v2.util.GridImgAdapter;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v2.view.MyGridView;
import com.cn.telnoza.szdt_v2.view.PlayerView;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 社区详情
 */
public class CommunityDetailActivity extends Activity{

	private View headerView;
	private ImageView iv_item_comm_header;
	private TextView tv_item_comm_name;
	private TextView tv_item_comm_time;
	private TextView tv_item_comm_comment;
	private TextView tv_item_comm_content;
	private MyGridView mgv_item_comm;
	private PlayerView pv_item_comm;
	private RelativeLayout rl_item_comm_audio;
	private ImageView iv_item_comm_audio_bg;
	private TextView tv_item_comm_audio_time;
	private RelativeLayout rl_comm_detail_title;
	
	@ViewInject(R.id.lv_comm_detail)
	private ListView lv_comm_detail;
	@ViewInject(R.id.rl_comm_detail_reply)
	private RelativeLayout rl_comm_detail_reply;
	private TextView tv_comment_count;
	
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	@ViewInject(R.id.tv_sure)
	private TextView tv_sure;
	
	private CommunityDetailAdapter adapter;
	/**
	 * True when the clicked clip has the same id as tempId, the last clip clicked; the handler
	 * then only stops playback instead of restarting it.
	 */
	private boolean isSame = false;
	private AudioRecordUtil audioRecordUtil;
	private boolean isPlaying = false;
	private MediaPlayer player;
	private AnimationDrawable animationDrawable;
	/**
	 * Image whose background shows the playback animation; start and stop of the animation both
	 * use it, so it must be set before the handler's message is processed.
	 */
	private ImageView tempIv;
	/**
	 * Local path of the clip the handler plays next, written just before message 1 is sent.
	 */
	private String tempAudio;

	private String userId;

	/**
	 * Starts at "-1" so the first click on a clip is never treated as a repeat of the same clip.
	 */
	private String tempId = "-1";

	private ProgressDialog progressDialog;

	private List<CommunityCommentBean.CommentList> commentLists = new ArrayList<CommunityCommentBean.CommentList>();

	private CommunityListBean headerData;

	private View view;

	private RelativeLayout rl_comm_detail_sel;
	private ImageView iv_comm_detail_icaudio;
	private ImageView iv_comm_detail_icvideo;
	private ImageView iv_comm_detail_icpic;
	private EditText et_comm_detail_comment;
	private LinearLayout ll_comm_detail_audio;
	private RelativeLayout rl_comm_detail_a1;
	private LinearLayout ll_comm_detail_a2;
	private ImageView iv_comm_detail_audio;
	private TextView tv_comm_detail_text;
	private TextView tv_comm_detail_audio_time;
	private TextView tv_view_comm_cancel;
	private TextView tv_view_comm_send;

	private String tempPath;

	private CommunityCommentBean commentBean;

	/**
	 * "0" means the reply targets the post itself; a comment click sets it to that comment's id,
	 * and send() posts it as answerId.
	 */
	private String answerId = "0";

	/**
	 * One-shot flag: showReplyWindon() hides the media selector bar when it is set and clears it
	 * right away.
	 */
	private boolean isSelectorHidden = false;

	private SupportComment supportComment;

	/**
	 * Whole seconds recorded so far, counted up by the recording timer on its own thread.
	 */
	private int audioTime = 0;

	private Timer timer;

	/**
	 * Becomes true only when stopRecord() sees at least one second of audio; the audio bar's send
	 * button checks it.
	 */
	private boolean isAudioCanSend = false;

	private String tempImgName;
	
	private WindowManager wm;

	/**
	 * Paths of images picked for the reply; filled from the picker result, shortened by the delete
	 * buttons and uploaded as file0, file1 and so on.
	 */
	private List<String> imgList = new ArrayList<String>();

	private RelativeLayout rl_comm_detail_text;

	private LinearLayout ll_comm_detail_imgs;

	private MyGridView mgv_comm_reply_imgs;

	private ImgAdapter imgAdapter;


	/**
	 * Shared holder field, reassigned by every getView() call of ImgAdapter.
	 */
	private Holder holder;


	private RelativeLayout rl_comm_detail_videobg;

	private ImageView iv_comm_detail_video;

	private ImageView iv_comm_detail_video_del;

	/**
	 * One third of the stored screen width, used to size reply image cells; with the default "720"
	 * it is 240.
	 */
	private int imgWidth;

	/**
	 * Author of the post or comment being replied to, sent together with lastUserType.
	 */
	private String lastUserId;

	private String lastUserType;
	
	/**
	 * Message 1 plays tempAudio; any other what value is ignored.
	 */
	Handler handler = new Handler(){

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// 再次点击正在播放的同一条语音，只停止播放
				if (isSame && isPlaying) {
					player.stop();
					isPlaying = false;
					player.reset();
					stopAudioAnimation();
					break;
				}
				// A different clip is still playing, so it is stopped before the new one starts.
				if (isPlaying) {
					player.stop();
					isPlaying = false;
					player.reset();
					stopAudioAnimation();
				}
				// The old player is released before it is replaced by a new instance.
				if (player != null) {
					player.release();
				}
				player = new MediaPlayer();
				try {
					// prepare() runs synchronously on the handler thread, which suits the local
					// file path. If any step throws, the exception is only printed and isPlaying
					// stays false.
					player.setDataSource(tempAudio);
					player.prepare();
					player.start();
					isPlaying = true;
					startAudioAnimation();
					// Completion clears the playing state, so the next click on the same clip
					// starts it again instead of only stopping it.
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							isPlaying = false;
							stopAudioAnimation();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The handler's player is released here, since it is kept in a field between plays.
		if (player != null) {
			player.release();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comm_detail);
		ViewUtils.inject(this);
		
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(mBackClickListener);
		tv_main_title.setText("社区");
		tv_sure.setVisibility(View.VISIBLE);
		tv_sure.setText("发布");
		tv_sure.setOnClickListener(mPublishClickListener);
		
		// initHeaderData() and every request dereference headerData, so the starting intent must
		// carry this extra.
		headerData = (CommunityListBean) getIntent().getSerializableExtra("headerData");
		
		initHeaderView();
		initHeaderData();
		
		// Asynchronous; the header view is attached to the list only when this response arrives.
		getData();
		
		lv_comm_detail.setOnItemClickListener(mOnItemClickListener);
		
		// Null when no user is stored; the reply, comment-click and publish handlers check it and
		// send the user to LoginActivity instead.
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
		
		// The stored width is parsed as an integer, so it must hold digits only; 1080 gives cells
		// 360 pixels wide.
		String screenWidth = SharedPreferencesUtil.getStringData(getApplicationContext(), "screenWidth", "720");
		int sWidth = Integer.parseInt(screenWidth);
		imgWidth = sWidth/3;
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		// The dialog shows kilobyte values, which onLoading() passes after dividing bytes by 1024.
		progressDialog.setProgressNumberFormat("%1d kb/%2d kb");
	}
	//初始化头
	private void initHeaderView() {
		// Inflated anew on every call, so after a successful send all header fields point to the
		// fresh views.
		headerView = View.inflate(getApplicationContext(), R.layout.item_community, null);
		
		iv_item_comm_header = (ImageView) headerView.findViewById(R.id.iv_item_comm_header);
		tv_item_comm_name = (TextView) headerView.findViewById(R.id.tv_item_comm_name);
		tv_item_comm_time = (TextView) headerView.findViewById(R.id.tv_item_comm_time);
		tv_item_comm_comment = (TextView) headerView.findViewById(R.id.tv_item_comm_comment);
		tv_item_comm_content = (TextView) headerView.findViewById(R.id.tv_item_comm_content);
		mgv_item_comm = (MyGridView) headerView.findViewById(R.id.mgv_item_comm);
		pv_item_comm = (PlayerView) headerView.findViewById(R.id.pv_item_comm);
		
		rl_item_comm_audio = (RelativeLayout) headerView.findViewById(R.id.rl_item_comm_audio);
		iv_item_comm_audio_bg = (ImageView) headerView.findViewById(R.id.iv_item_comm_audio_bg);
		tv_item_comm_audio_time = (TextView) headerView.findViewById(R.id.tv_item_comm_audio_time);
		
		rl_comm_detail_title = (RelativeLayout) headerView.findViewById(R.id.rl_comm_detail_title);
		// The comment-count title row is made visible here, in the detail header.
		rl_comm_detail_title.setVisibility(View.VISIBLE);
		tv_comment_count = (TextView) headerView.findViewById(R.id.tv_comment_count);
	}
	
	private void initHeaderData() {
		
		tv_item_comm_name.setText(headerData.stuName);
		CommenUtil.setRoundBackImgFromUrl(getApplicationContext(), headerData.icon, iv_item_comm_header, headerData.userId);
		tv_item_comm_time.setText(headerData.createTimeStr);
		tv_item_comm_comment.setText(headerData.answerCounts);

		if (TextUtils.isEmpty(headerData.content)) {
			tv_item_comm_content.setVisibility(View.GONE);
		} else {
			tv_item_comm_content.setVisibility(View.VISIBLE);
			tv_item_comm_content.setText(headerData.content);
		}
		tv_comment_count.setText("评论 (" + headerData.answerCounts + ")");

		// type "0" shows the image grid, "1" the audio row, and any other value the video player.
		if (headerData.type.equals("0")) {// 图片

			if (TextUtils.isEmpty(headerData.thumbnail)) {
				mgv_item_comm.setVisibility(View.GONE);
			} else {
				mgv_item_comm.setVisibility(View.VISIBLE);
			}
			rl_item_comm_audio.setVisibility(View.GONE);
			pv_item_comm.setVisibility(View.GONE);

			List<String> imgList = new ArrayList<String>();
			// The grid gets the comma-separated thumbnail URLs unchanged, while split loses "_thu"
			// for the pager; for "a_thu.jpg,b_thu.jpg" the grid shows both thumbnails and the
			// pager gets "a.jpg" and "b.jpg". The list keeps the originals because the add comes
			// before the replace.
			final String[] split = headerData.thumbnail.split(",");
			for (int i = 0; i < split.length; i++) {
				imgList.add(split[i]);
				split[i] = split[i].replace("_thu", "");
			}
			mgv_item_comm.setAdapter(new GridImgAdapter(getApplicationContext(),
					imgList));
			// 点击九宫格图，跳转查看大图
			mgv_item_comm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int index, long id) {
					Intent intent = new Intent(getApplicationContext(),
							ImagePagerActivity.class);
					Bundle bundle = new Bundle();
					// 图片下标以及图片集合
					bundle.putInt("image_index", index);
					bundle.putStringArray("images", split);
					intent.putExtras(bundle);
					startActivity(intent);
					
				}
			});
			
		} else if (headerData.type.equals("1")) {

			rl_item_comm_audio.setVisibility(View.VISIBLE);
			pv_item_comm.setVisibility(View.GONE);
			mgv_item_comm.setVisibility(View.GONE);

			tv_item_comm_audio_time.setText(headerData.soundTime + "s");

			rl_item_comm_audio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Comparing with the last clicked id tells the handler whether this click
					// should only stop a running clip.
					if (tempId.equals(headerData.id)) {
						isSame = true;
					} else {
						isSame = false;
						tempId = headerData.id;
					}
					// 如果正在播放，点击别的，停止上一个播放
					if (isPlaying && !isSame) {
						stopAudioAnimation();
					}

					playAudio(headerData.sound);
					tempIv = iv_item_comm_audio_bg;// 记录当前点击的控件

				}
			});

		} else {

			rl_item_comm_audio.setVisibility(View.GONE);
			pv_item_comm.setVisibility(View.VISIBLE);
			mgv_item_comm.setVisibility(View.GONE);

			pv_item_comm.setVideoPath(headerData.video, pv_item_comm);

		}
	}
	
	
	
	@OnClick({R.id.rl_comm_detail_reply})
	private void onClick(View v){
		switch (v.getId()) {
		case R.id.rl_comm_detail_reply:
			if (TextUtils.isEmpty(userId)) {
				Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
				startActivity(intent);
			} else {
				// Replying to the post itself targets its author; answerId is reset to "0" after
				// the panel opens, which still comes before any send.
				lastUserId = headerData.userId;
				lastUserType = headerData.userType;
				showReplyWindon();
				answerId = "0";
			}
			break;
		}
	}
	
	/**
	 * 显示输入窗口
	 */
	private void showReplyWindon() {
		view = View.inflate(this,
				R.layout.view_comm_detail_comment, null);
		
		// Semi-transparent background so the activity stays visible behind the panel.
		final ColorDrawable colorDrawable = new ColorDrawable(0xb0fafafa);
		view.setBackgroundDrawable(colorDrawable);
		
		// Default layout parameters with a translucent format; the view is added over the activity
		// and stays there until removeView() is called by the touch handler or when an upload
		// starts.
		WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
		mParams.format = PixelFormat.TRANSLUCENT;
		wm = getWindowManager();
		wm.addView(view, mParams);
		// A new panel starts empty: no picked images, text mode and no recording to send.
		imgList.clear();
		tag = "0";
		isAudioCanSend = false;

		// The keyboard is requested 100 ms later so the panel is attached to the window first.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				CommenUtil.showSoftInput(getApplicationContext());
			}
		}, 100);

		iv_comm_detail_icaudio = (ImageView) view
				.findViewById(R.id.iv_comm_detail_icaudio);
		iv_comm_detail_icpic = (ImageView) view
				.findViewById(R.id.iv_comm_detail_icpic);
		iv_comm_detail_icvideo = (ImageView) view
				.findViewById(R.id.iv_comm_detail_icvideo);
		et_comm_detail_comment = (EditText) view
				.findViewById(R.id.et_comm_detail_comment);
		ll_comm_detail_audio = (LinearLayout) view
				.findViewById(R.id.ll_comm_detail_audio);
		rl_comm_detail_a1 = (RelativeLayout) view
				.findViewById(R.id.rl_comm_detail_a1);
		ll_comm_detail_a2 = (LinearLayout) view
				.findViewById(R.id.ll_comm_detail_a2);
		iv_comm_detail_audio = (ImageView) view
				.findViewById(R.id.iv_comm_detail_audio);
		tv_comm_detail_text = (TextView) view
				.findViewById(R.id.tv_comm_detail_text);
		tv_comm_detail_audio_time = (TextView) view
				.findViewById(R.id.tv_comm_detail_audio_time);
		tv_view_comm_cancel = (TextView) view
				.findViewById(R.id.tv_view_comm_cancel);
		tv_view_comm_send = (TextView) view
				.findViewById(R.id.tv_view_comm_send);
		rl_comm_detail_text = (RelativeLayout) view
				.findViewById(R.id.rl_comm_detail_text);
		ll_comm_detail_imgs = (LinearLayout) view
				.findViewById(R.id.ll_comm_detail_imgs);
		mgv_comm_reply_imgs = (MyGridView) view
				.findViewById(R.id.mgv_comm_reply_imgs);
		rl_comm_detail_videobg = (RelativeLayout) view
				.findViewById(R.id.rl_comm_detail_videobg);
		iv_comm_detail_video = (ImageView) view
				.findViewById(R.id.iv_comm_detail_video);
		iv_comm_detail_video_del = (ImageView) view
				.findViewById(R.id.iv_comm_detail_video_del);

		rl_comm_detail_sel = (RelativeLayout) view
				.findViewById(R.id.rl_comm_detail_sel);

		// 回复某条评论时隐藏语音/图片/视频选择栏
		if (isSelectorHidden) {
			rl_comm_detail_sel.setVisibility(View.GONE);
			isSelectorHidden = false;
		}

		// On release, a touch whose y in the panel's own coordinates is below 700 removes the
		// panel. Lower touches are left to its children, and returning false never consumes the
		// event.
		view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager systemService = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < 700) {
						wm.removeView(view);
					}
				}
				return false;
			}
		});

		et_comm_detail_comment
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// The keyboard's send action runs the same server check as the audio send
						// button.
						if (actionId == EditorInfo.IME_ACTION_SEND) {
							check();
						}
						return false;
					}
				});

		iv_comm_detail_icaudio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switches to audio mode and creates the recorder for audioFilePath; the
				// hold-to-talk listener uses this recorder, so this button must be tapped before
				// recording.
				tag = "1";

				rl_comm_detail_text.setVisibility(View.GONE);
				CommenUtil.hideSoftInput(et_comm_detail_comment,
						getApplicationContext());
				rl_comm_detail_a1.setVisibility(View.VISIBLE);
				ll_comm_detail_a2.setVisibility(View.VISIBLE);
				audioRecordUtil = new AudioRecordUtil(getApplicationContext(),
						audioFilePath, null);
				
			}
		});

		iv_comm_detail_audio.setOnTouchListener(mOnTouchListener);
		tv_view_comm_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the text area again and reopens the keyboard 60 ms later, once the audio
				// bar is gone.
				rl_comm_detail_text.setVisibility(View.VISIBLE);
				rl_comm_detail_a1.setVisibility(View.GONE);
				ll_comm_detail_a2.setVisibility(View.GONE);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						CommenUtil.showSoftInput(getApplicationContext());
					}
				}, 60);

			}
		});

		tv_view_comm_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a finished recording of at least one second may be sent; otherwise a toast
				// asks the user to hold the button while speaking.
				if (isAudioCanSend) {
					check();
				} else {
					Toast.makeText(getApplicationContext(), "请按住说话", Toast.LENGTH_SHORT).show();
				}
			}

		});

		iv_comm_detail_icpic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rl_comm_detail_text.setVisibility(View.VISIBLE);
				rl_comm_detail_a1.setVisibility(View.GONE);
				ll_comm_detail_a2.setVisibility(View.GONE);
				// Images travel with text, so picking images puts the panel back in text mode
				// before the picker opens with request code 1.
				tag = "0";
				Intent intent = new Intent(getApplicationContext(),
						LoadImgActivity.class);
				startActivityForResult(intent, 1);

			}
		});

		iv_comm_detail_icvideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rl_comm_detail_a1.setVisibility(View.GONE);
				ll_comm_detail_a2.setVisibility(View.GONE);
				// Video mode; the recorder is opened with request code 0, which onActivityResult()
				// checks.
				tag = "2";
				Intent intent = new Intent(getApplicationContext(),RecordVideoActivity.class);
				startActivityForResult(intent, 0);
			}
		});

		iv_comm_detail_video_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rl_comm_detail_videobg.setVisibility(View.GONE);
				// Removing the preview returns to text mode, so send() does not attach the video
				// file.
				tag = "0";
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Two separate switches: the image picker is recognised by result code 1 and the video
		// recorder by request code 0.
		LogUtils.e("resultcode:" + resultCode + "--requestcode:" + requestCode);
		
		// 照片回调
		switch (resultCode) {
		case 1:
			LogUtils.e("相册resultCode");
			String imgsPath = data.getStringExtra("imgsPath");
			if (!TextUtils.isEmpty(imgsPath)) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						CommenUtil.showSoftInput(getApplicationContext());
					}
				}, 80);
				// A new pick replaces the earlier selection rather than adding to it.
				imgList.clear();
				String[] split = imgsPath.split(",");
				for (String string : split) {
					imgList.add(string);
				}
				ll_comm_detail_imgs.setVisibility(View.VISIBLE);
				
				imgAdapter = new ImgAdapter(getApplicationContext(), imgList);
				mgv_comm_reply_imgs.setAdapter(imgAdapter);
			}
			break;
			
		default:
			break;
		}

		// 视频回调
		switch (requestCode) {
		case 0:
			// A preview image at this fixed external-storage path decides the outcome: when it
			// exists the preview is shown and video mode stays, otherwise tag falls back to text
			// mode.
			String videoPath = Environment.getExternalStorageDirectory()
					+ "/szdt_video.png";
			File file = new File(videoPath);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					CommenUtil.showSoftInput(getApplicationContext());
				}
			}, 80);

			if (file.exists()) {
				rl_comm_detail_videobg.setVisibility(View.VISIBLE);
				BitmapUtils bitmapUtils=new BitmapUtils(getApplicationContext());
				bitmapUtils.display(iv_comm_detail_video, Environment.getExternalStorageDirectory() + "/szdt_video.png");
			} else {
				tag = "0";
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Fixed recording path; clearFile() deletes the file after every send attempt, whether it
	 * succeeds or fails.
	 */
	private String audioFilePath = "/sdcard/aaa111.amr";

	/**
	 * Reply kind sent to the server: "0" text and images, "1" audio, "2" video.
	 */
	private String tag = "0";

	

	/**
	 * Called on finger release, or by the timer once six seconds are reached. Errors from stop()
	 * or cancel() are ignored so that the length check below still runs.
	 */
	private void stopRecord() {
		try {
			audioRecordUtil.stop();
			timer.cancel();
		} catch (Exception e) {
		}
		// A release before the first timer tick at 1000 ms leaves audioTime at 0, so the recording
		// is rejected.
		if (audioTime < 1) {
			Toast.makeText(getApplicationContext(), "录音时间不能小于1秒", Toast.LENGTH_SHORT)
					.show();
			isAudioCanSend = false;
		} else {
			tv_comm_detail_audio_time.setText(audioTime + "s");
			isAudioCanSend = true;
		}
		tv_comm_detail_text.setText("按住说话");
	}

	/**
	 * 发布语音图片视频评论检测
	 */
	private void check(){
		// Posts only the school id; send() runs only when isCommmet is "0". Parse errors are
		// swallowed and a network failure is only logged, so in both cases nothing visible
		// happens.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://b.community-app.example/interface/community/checkComment.do", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					supportComment = GsonUtil.jsonToBean(responseInfo.result, SupportComment.class);
					if (!TextUtils.isEmpty(supportComment.isCommmet) && supportComment.isCommmet.equals("0")) {
						
						send();
						
					} else {
						Toast.makeText(getApplicationContext(), "不支持评论", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("检查是否支持评论失败:" + msg);
			}
		});
	}
	
	/**
	 * 发布评论
	 */
	private void send() {
		String userType = SharedPreferencesUtil.getStringData(getApplicationContext(), "userType", null);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Every reply carries the target comment (answerId), the replier, the post id, the author
		// being replied to and the school.
		params.addBodyParameter("answerId", answerId);
		params.addBodyParameter("userType", userType);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("communityId", headerData.id);
		params.addBodyParameter("lastUserId", lastUserId);
		params.addBodyParameter("lastUserType", lastUserType);
		params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
		if (tag.equals("0")) {// 文字
			String content = et_comm_detail_comment.getText().toString().trim();

			// Text mode needs either text or at least one image; otherwise a toast is shown and no
			// request is made, so the panel stays open.
			if (TextUtils.isEmpty(content) && imgList.size() == 0) {
				Toast.makeText(getApplicationContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
				return;
			} else {
				if (!TextUtils.isEmpty(content)) {
					params.addBodyParameter("content", et_comm_detail_comment
							.getText().toString().trim());
				}
				if (imgList.size() > 0) {
					// Each image becomes its own part named by its index; two images give file0
					// and file1.
					for (int i = 0; i < imgList.size(); i++) {
						params.addBodyParameter("file" + i,
								new File(imgList.get(i)));
					}
				}
			}

		} else if (tag.equals("1")) {// 语音

			// Audio mode uploads the recording together with its length in seconds, for example
			// "4".
			File file = new File(audioFilePath);
			params.addBodyParameter("file", file);
			params.addBodyParameter("soundTime", "" + audioTime);
		} else if (tag.equals("2")) {// 视频
			// Video mode uploads the file at this fixed external-storage path, which clearFile()
			// deletes afterwards.
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/test.mp4");
			params.addBodyParameter("file", file);
		}
		params.addBodyParameter("tag", tag);
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://b.community-app.example/interface/community/reply.do", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				// The panel is closed when the upload starts, not when it finishes. A second tap on
				// send starts a second upload, by when the panel is already closed.
				if (view.getParent() != null) {
					wm.removeView(view);
				}
				progressDialog.show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e("社区评论成功:" + responseInfo.result);
				progressDialog.dismiss();
				// The old header must be removed before initHeaderView() replaces the headerView
				// reference. getData() adds a header again, and without this step the list would
				// show the header twice.
				lv_comm_detail.removeHeaderView(headerView);
				
				initHeaderView();
				initHeaderData();
				getData();
				
				clearFile();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				if (tag.equals("0") && imgList.size() > 0) {
					// Progress is shown only for image uploads. The cast applies to total before
					// the division, so 2,048,000 bytes show as 2000 kb.
					progressDialog.setMax((int) total / 1024);
					progressDialog.setProgress((int) current / 1024);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("社区评论失败:" + msg);
				progressDialog.dismiss();
				clearFile();
			}
		});
	}

	/**
	 * Deletes the local audio recording and the video file; picked images are left alone.
	 */
	private void clearFile() {
		File f = new File(audioFilePath);
		if (f.exists()) {
			f.delete();
		}
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/test.mp4");
		if (file.exists()) {
			file.delete();
		}
	}

	private void getData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Fetches the comment list of this post by its id.
		params.addBodyParameter("communityId", headerData.id);
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://b.community-app.example/interface/community/queryCommunityInfo.do", params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.d("社区评论列表请求成功:"
								+ responseInfo.result);
						progressData(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("社区评论列表请求失败:" + msg);
					}
				});
	}

	private void progressData(String result) {
		LogUtils.e("解析社区评论列表");
		// The header is added before setAdapter(), and each call adds the current headerView once.
		lv_comm_detail.addHeaderView(headerView);
		commentBean = GsonUtil.jsonToBean(result, CommunityCommentBean.class);
		commentLists.clear();
		commentLists.addAll(commentBean.commentList);
		
		// A new adapter is built over commentLists on every fetch.
		adapter = new CommunityDetailAdapter(getApplicationContext(),commentLists);
		lv_comm_detail.setAdapter(adapter);
	}

	/** 点击播放音频，先判断本地是否有相同文件，有就播放本地的，没有就下载 */
	private void playAudio(String url) {
		// The cache path comes from the URL's file name; a cached file plays at once, otherwise it
		// is downloaded first.
		File file = new File(audioSavePath(url));
		if (file.exists()) {
			tempAudio = audioSavePath(url);
			Message msg = handler.obtainMessage(1);
			handler.sendMessage(msg);
		} else {
			downLoadAudio(url);
		}
	}

	/** 下载播放的音频 */
	private void downLoadAudio(final String url) {
		HttpUtils httpUtils = new HttpUtils();
		// Downloads straight to the cache path, so later plays of the same URL skip the network.
		httpUtils.download(url, audioSavePath(url), new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				LogUtils.e("社区详情录音文件下载成功:" + responseInfo.result);
				tempAudio = audioSavePath(url);
				Message msg = handler.obtainMessage(1);
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(HttpException e, String s) {
				LogUtils.e("社区详情录音文件下载失败:" + s);
				Toast.makeText(getApplicationContext(), "读取录音文件失败",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 开始语音播放动画 */
	private void startAudioAnimation() {
		// The animation is the background of tempIv, replaced by a fresh animation drawable on
		// each start.
		tempIv.setBackgroundResource(R.drawable.animation_audio);
		animationDrawable = (AnimationDrawable) tempIv.getBackground();
		animationDrawable.start();
	}

	/** 停止语音播放动画 */
	private void stopAudioAnimation() {
		// Uses the drawable saved by startAudioAnimation(), so a start must have run before any
		// stop.
		animationDrawable.stop();
		tempIv.setBackgroundResource(R.drawable.voice2);
	}

	/** 获得录音文件、头像缓存地址 */
	private String audioSavePath(String url) {
		// Cache directory from CommenUtil.headerImgPath() joined with the name
		// CommenUtil.getFileName() takes from the URL.
		return CommenUtil.headerImgPath() + "/" + CommenUtil.getFileName(url);
	}
	
	
	//点击评论，回复该评论
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				if (TextUtils.isEmpty(userId)) {
					Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
					startActivity(intent);
				} else {
					// The header sits at list position 0, so position - 1 indexes commentLists;
					// tapping the header asks for index -1, which throws and is silently caught.
					lastUserId = commentLists.get(position-1).userId;
					lastUserType = commentLists.get(position-1).userType;
					tag = "0";
					// Replies to a comment are text only, so the panel opens with its media
					// selector hidden.
					isSelectorHidden = true;
					answerId = commentLists.get(position - 1).id;
					showReplyWindon();
				}
			} catch (Exception e) {
			}
		}
	};
	
	View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			// Pressing resets the counter, starts the recorder and ticks a timer once per second
			// from one second on. At six ticks the recording is stopped on the UI thread, which
			// caps a clip at about six seconds.
			case MotionEvent.ACTION_DOWN:
				LogUtils.e("down---------------");
				audioTime = 0;
				try {
					isAudioCanSend = false;
					audioRecordUtil.start();
					timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							audioTime++;
							if (audioTime >= 6) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										stopRecord();
									}
								});
							}
						}
					}, 1000, 1000);

					tv_comm_detail_text.setText("正在录音...");
				} catch (Exception e) {
					LogUtils.e("录音错误:" + e.getMessage());
				}
				break;
			case MotionEvent.ACTION_UP:
				stopRecord();
				break;
			// Sliding off the button throws the recording away and blocks sending it.
			case MotionEvent.ACTION_CANCEL:// 滑出
				isAudioCanSend = false;
				audioRecordUtil.discard();
				timer.cancel();
				break;
			}
			// Returning true keeps the following move, up and cancel events coming to this
			// listener.
			return true;
		}
	};
	
	View.OnClickListener mBackClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	
	View.OnClickListener mPublishClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Publishing a new post needs a stored user id; otherwise the login screen opens.
			if (TextUtils.isEmpty(userId)) {
				Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(getApplicationContext(),CommunityPublishActivity.class);
				startActivity(intent);
			}
		}
	};


	/**
	 * View holder for one picked-image cell: frame, image and delete button.
	 */
	private class Holder{
		private RelativeLayout rl_main;
		private ImageView iv_del;
		private ImageView iv_img;
	}
	

	private class ImgAdapter extends MyBaseAdapter<String>{
		public ImgAdapter(Context context, List<String> list) {
			super(context, list);
			bitmapUtils = new BitmapUtils(context);
		}
		
		private BitmapUtils bitmapUtils;
		
		/**
		 * Whenever the list holds more than three entries, each call drops the last one; five
		 * paths become four and then three over later calls.
		 */
		@Override
		public int getCount() {
			if (list.size() > 3) {
				list.remove(list.size()-1);
			}
			return list.size();
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(getApplicationContext(), R.layout.item_comm_reply_img, null);
				holder.rl_main = (RelativeLayout) convertView.findViewById(R.id.rl_main);
				holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
				holder.iv_del = (ImageView) convertView.findViewById(R.id.iv_del);
				
				// Each cell is imgWidth square plus 40 pixels of height, so 240 wide gives 240 by
				// 280.
				holder.rl_main.setLayoutParams(new RelativeLayout.LayoutParams(imgWidth, imgWidth+40));
				holder.iv_img.setLayoutParams(new RelativeLayout.LayoutParams(imgWidth, imgWidth+40));
				holder.iv_img.setScaleType(ImageView.ScaleType.FIT_XY);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// The grid is one row with one column per image; two images at 240 give a grid 480
			// wide with 2 columns.
			mgv_comm_reply_imgs.setLayoutParams(new LinearLayout.LayoutParams(list.size()*imgWidth,imgWidth+20));
			mgv_comm_reply_imgs.setNumColumns(list.size());
			bitmapUtils.display(holder.iv_img, list.get(position));
			
			holder.iv_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes by the position this view was bound with. When no image is left the
					// strip is hidden; otherwise the adapter refreshes and the grid is resized to
					// the new count.
					imgList.remove(position);
					if (imgList.size() == 0) {
						ll_comm_detail_imgs.setVisibility(View.GONE);
					} else {
						imgAdapter.notifyDataSetChanged();
						mgv_comm_reply_imgs.setLayoutParams(new LinearLayout.LayoutParams(list.size()*imgWidth,imgWidth+20));
						mgv_comm_reply_imgs.setNumColumns(list.size());
					}
				}
			});
			return convertView;
		}
	}
}

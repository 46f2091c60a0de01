/*
 * Embeds a video player with overlaid controls: a SurfaceView for the picture, a play/pause
 * button, a seek bar with a time label, a loading spinner and a full-screen button. When the
 * surface is created, a MediaPlayer is opened on the stored url and prepared asynchronously, and
 * destroying the surface releases it, so setVideoPath must be called before the surface appears. A
 * Handler sequences start requests by polling until preparation ends, refreshes progress every 200
 * ms and hides the controls after 3 s. The player, seek-bar and click listeners share mState,
 * mShowing and mDragging and update them together.
 */
package com.cn.telnoza.szdt_v2.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v3.R;
import com.cn.telnoza.szdt_yzjy.FullScreenVideoActivity;
import com.lidroid.xutils.util.LogUtils;

/**
 * 视频播放View，使用SurfaceView来呈现视频数据
 */
public class PlayerView extends FrameLayout {

    private static final String TAG = "PlayerView";

    // 播放地址
    private String url;

    // 状态常量
    private static final int STATE_ERROR = -1;
    /**
     * Player states held in mState; isInPlaybackState treats only PREPARED, PLAYING, PAUSED and
     * PLAYBACK_COMPLETED as usable.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    // 自动隐藏控件
    private static final int FADE_OUT = 6;
    // 0.2秒后更新进度
    private static final int SHOW_PROGRESS = 7;
    /**
     * Handler message codes: START_AT_POS seeks to pos and then plays, while START plays from the
     * current position; both wait while the player is still preparing.
     */
    private static final int START_AT_POS = 8;
    private static final int START = 9;

    /**
     * Replaced by the holder passed to surfaceCreated, and handed to the player in openVideo as
     * its display.
     */
    private SurfaceHolder mHolder;
    // 标识符，标识进度条、播放/暂停按钮显示状态
    private boolean mShowing = false;
    // 标识符，标识进度条拖动状态
    private boolean mDragging = false;
    // 播放器状态
    private int mState;
    // 播放视图
    private SurfaceView mSurfaceView;
    // 媒体播放类
    private MediaPlayer mPlayer;
    private ImageView mPlay;
    private RelativeLayout mController;
    private ProgressBar mProgress;
    private TextView mTime;
    private ProgressBar mPercent;
    private ImageView mFullScreen;
    // 根布局
    private View mRootView;
    /**
     * Position in milliseconds that startAtPosition seeks to; set only by start(int).
     */
    private int pos;
    /**
     * Formatted total duration, set when playback starts and appended by setProgress; until then
     * the label shows "null" after the slash.
     */
    private String totalTime;
    public PlayerView pv;
    /**
     * Created in the constructor, so it runs on the looper of the thread that builds the view;
     * every control update driven by timers goes through here.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FADE_OUT:
                    // Stopping the refresh loop first keeps a pending SHOW_PROGRESS from
                    // re-showing the controls right after they are hidden.
                    mHandler.removeMessages(SHOW_PROGRESS);
                    // 自动隐藏控件，除非暂停
                    if (mState != STATE_PAUSED) {
                        hide();
                    }
                    break;
                case SHOW_PROGRESS:
                    if (!mShowing) show();
                    try {
                        // 更新进度
                        setProgress(mPlayer.getCurrentPosition());
                        // The loop re-posts itself only while the controls are shown and the
                        // player is playing, so a pause, completion or hide ends it.
                        if (mShowing && mPlayer.isPlaying()) {
                            // 0.2秒后再次调用
                            msg = obtainMessage(SHOW_PROGRESS);
                            sendMessageDelayed(msg, 200);
                        }
                    } catch (Exception ex) {
                        Log.w(TAG, ex);
                    }
                    break;
                case START_AT_POS:
                    // START_AT_POS and START re-post themselves every 300 ms while onPrepared has
                    // not yet moved the player out of the preparing state. This way a request made
                    // while the video is still loading waits instead of being dropped; in any other
                    // state (error, no player, no url) the spinner gives way to the play button and
                    // the failure is shown.
                    if (isInPlaybackState()) {
                        mPercent.setVisibility(GONE);
                        startAtPosition();
                        // Drops any duplicate request still queued, so one prepared player is not
                        // seeked and started twice.
                        mHandler.removeMessages(START_AT_POS);
                    } else if (mState == STATE_PREPARING) {
                        msg = obtainMessage(START_AT_POS);
                        sendMessageDelayed(msg, 300);
                    } else {
                        // In an error or idle state startAtPosition is still called, and its
                        // failure branch shows the retry dialog and resets the play icon.
                        mPercent.setVisibility(GONE);
                        mPlay.setVisibility(VISIBLE);
                        startAtPosition();
                    }
                    break;
                case START:
                    if (isInPlaybackState()) {
                        mPercent.setVisibility(GONE);
                        start();
                        // start() changes neither the icon nor the controls, so this branch
                        // switches to the pause icon and starts the progress and auto-hide cycle.
                        mPlay.setBackgroundResource(R.drawable.ic_media_pause);
                        showAndFadeOut();
                        mHandler.removeMessages(START);
                    } else if (mState == STATE_PREPARING) {
                        msg = obtainMessage(START);
                        sendMessageDelayed(msg, 300);
                    } else {
                        mPercent.setVisibility(GONE);
                        mPlay.setVisibility(VISIBLE);
                        start();
                    }
                    break;
            }
        }
    };

    public PlayerView(Context context) {
        super(context);
        Log.d(TAG, "PlayerView - 1");
        initPlayerView();
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d(TAG, "PlayerView - 2");
        initPlayerView();
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Log.d(TAG, "PlayerView - 3");
        initPlayerView();
    }

    /**
     * Called from every constructor, so all listeners are in place before any player exists; the
     * layout is inflated with this view as its parent.
     */
    private void initPlayerView() {
        // 添加根布局
        mRootView = View.inflate(getContext(), R.layout.view_player, this);
        // 获取控件
        mSurfaceView = (SurfaceView) mRootView.findViewById(R.id.player_sv);
        mPlay = (ImageView) findViewById(R.id.player_play);
        mPercent = (ProgressBar) findViewById(R.id.player_percent);
        mController = (RelativeLayout) findViewById(R.id.player_controller);
        mProgress = (SeekBar) findViewById(R.id.player_seekBar);
        mTime = (TextView) findViewById(R.id.player_time);
        mFullScreen = (ImageView) findViewById(R.id.player_fullScreen);
        // mProgress is declared as a ProgressBar but holds the layout's SeekBar, so this cast is
        // needed to attach the drag listener.
        SeekBar seeker = (SeekBar) mProgress;
        seeker.setOnSeekBarChangeListener(mSeekListener);
        // 设置点击监听
        mSurfaceView.setOnClickListener(mSurfaceViewClickListener);
        mPlay.setOnClickListener(mPlayClickListener);
        mFullScreen.setOnClickListener(mFullScreenListener);

        mHolder = mSurfaceView.getHolder();
        // 设置回调，SurfaceView 维持它自己的 Surface 这意味着做 SurfaceView 的 surface 必须告诉它什么时候，surface 被创建或删除，以便只有在它存在时才进行渲染。
        // 下面这个回调会被通知上述事件，以及传递更改。
        mHolder.addCallback(mSHCallBack);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceView.setFocusable(true);
        mSurfaceView.requestFocus();

        mState = STATE_IDLE;
    }

    /**
     * 设置视频播放地址
     *
     * @param path 播放地址
     */
    public void setVideoPath(String path, PlayerView pv) {
        // Only stores the address; nothing loads until openVideo runs on the next surfaceCreated.
        url = path;
        this.pv = pv;
    }

    private boolean isInPlaybackState() {
        return (mPlayer != null
                && mState != STATE_ERROR
                && mState != STATE_IDLE
                && mState != STATE_PREPARING);
    }

    public void startAtPosition() {
        Log.d(TAG, "startAtPosition");
        try {
            if (isInPlaybackState()) {
                // 设置播放的位置
                mPlayer.seekTo(pos);
                // 启动播放
                mPlayer.start();
                // 设置播放进度条最大值
                mProgress.setMax(mPlayer.getDuration());
                // Duration is in milliseconds, the unit used by seekTo and getCurrentPosition, so
                // seek-bar progress values are positions in milliseconds.
                totalTime = stringForTime(mPlayer.getDuration());
                // 更改状态
                mState = STATE_PLAYING;
                // 更改控件状态
                mPlay.setBackgroundResource(R.drawable.ic_media_pause);
                showAndFadeOut();
            } else {
                alert("请稍后重试");
                mPlay.setBackgroundResource(R.drawable.ic_media_play);
            }
        } catch (Exception ex) {
            Log.w(TAG, ex);
        }
    }

    /**
     * Only switches the UI to loading (spinner on, controls and button off); the seek and start
     * run later when the handler processes START_AT_POS.
     */
    public void start(int pos) {
        Log.d(TAG, "start pos");
        // 更改控件状态
        mPlay.setVisibility(GONE);
        mController.setVisibility(GONE);
        mPercent.setVisibility(VISIBLE);
        this.pos = pos;
        mHandler.obtainMessage(START_AT_POS).sendToTarget();
    }

    /**
     * Starts from wherever the player stands, after preparation or a pause; on failure it shows a
     * retry dialog instead.
     */
    public void start() {
        Log.d(TAG, "start");
        LogUtils.d("srouceId:" + mPlayer);
        try {
            if (isInPlaybackState()) {
                // 启动播放
                mPlayer.start();
                // 设置播放进度条最大值
                mProgress.setMax(mPlayer.getDuration());
                totalTime = stringForTime(mPlayer.getDuration());
                // 更改状态
                mState = STATE_PLAYING;
            } else {
                alert("请稍后重试");
                mPlay.setBackgroundResource(R.drawable.ic_media_play);
            }
        } catch (Exception ex) {
            Log.w(TAG, ex);
        }
    }

    /**
     * Does nothing unless the player is actually playing; setting PAUSED also keeps a pending
     * FADE_OUT from hiding the controls.
     */
    public void pause() {
        Log.d(TAG, "pause");
        try {
            if (isInPlaybackState() && mPlayer.isPlaying()) {
                // 暂停播放
                mPlayer.pause();
                // 更改状态
                mState = STATE_PAUSED;
            }
        } catch (Exception ex) {
            Log.w(TAG, ex);
        }
    }

    public void stop() {
        // The player is paused first; then this mirrors the completion handling: the play icon
        // comes back, the controls stay shown, and the bar is filled.
        pause();
        mState = STATE_PLAYBACK_COMPLETED;
        mHandler.removeMessages(FADE_OUT);
        mPlay.setBackgroundResource(R.drawable.ic_media_play);
        show();
        mProgress.setProgress(mPlayer.getDuration());
    }


    /**
     * Only changes visibility and mShowing; scheduling refreshes or hiding is left to
     * showAndFadeOut and the handler.
     */
    private void show() {
        try {
            // 显示进度条、播放/暂停按钮
            mController.setVisibility(VISIBLE);
            mPlay.setVisibility(VISIBLE);
            mShowing = true;
        } catch (Exception ex) {
            Log.w(TAG, ex);
        }
    }

    private void hide() {
        try {
            // 隐藏进度条、播放/暂停按钮
            mController.setVisibility(GONE);
            mPlay.setVisibility(GONE);
            mShowing = false;
        } catch (Exception ex) {
            Log.w(TAG, ex);
        }
    }

    /**
     * pos is in milliseconds; e.g. 65000 sets the bar to 65000 and the label to "01:05/" followed
     * by totalTime.
     */
    private void setProgress(int pos) {
        try {
            // 更新播放进度条
            mProgress.setProgress(pos);
            mTime.setText(stringForTime(pos) + "/" + totalTime);
        } catch (Exception ex) {
            Log.w(TAG, ex);
        }
    }

    /**
     * Splits milliseconds into zero-padded minutes and seconds; e.g. 125000 ms gives 125 s, 5 s
     * and 2 min, so "02:05".
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        String m, s;
        if (minutes < 10) {
            m = "0" + minutes;
        } else
            m = minutes + "";
        if (seconds < 10) {
            s = "0" + seconds;
        } else {
            s = seconds + "";
        }
        return m + ":" + s;
    }

    /**
     * Ties the player's life to the surface: a new surface opens a new player, and losing the
     * surface releases it.
     */
    SurfaceHolder.Callback mSHCallBack = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.d(TAG, "surfaceCreated");
            // 播放视频
            mHolder = holder;
            openVideo();
            // The "isFromFull" flag is read once and then removed, so only the first surface after
            // returning from full screen resumes; the stored "videoPercent" text is passed to
            // start(int) as the seek position.
            if (SharedPreferencesUtil.getStringData(getContext(), "isFromFull", "0").equals("1")) {
                SharedPreferencesUtil.removeStringData(getContext(), "isFromFull");
                String percent = SharedPreferencesUtil.getStringData(getContext(), "videoPercent", "0");
                start(Integer.parseInt(percent));
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // 视图改变调用
            Log.d(TAG, "surfaceChanged");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // 销毁视图调用
            Log.d(TAG, "surfaceDestroyed");
            // After release the state is IDLE, so any start request fails until a new surface
            // opens the player again and playback restarts from preparation.
            release();
        }
    };

    /**
     * Tapping the picture cancels pending hide and refresh messages, then toggles the controls.
     */
    View.OnClickListener mSurfaceViewClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "mSurfaceViewClickListener");
            // 隐藏进度条、播放/暂停按钮
            mHandler.removeMessages(FADE_OUT);
            mHandler.removeMessages(SHOW_PROGRESS);
            if (mShowing && mState == STATE_PLAYING) {
                hide();
            } else {
                // Hidden controls reappear only when playing or paused; in any other state the tap
                // does nothing beyond cancelling the pending messages.
                if (!mShowing && (mState == STATE_PLAYING || mState == STATE_PAUSED))
                    showAndFadeOut();
            }
        }
    };

    /**
     * Shows the controls and starts the progress loop at once through SHOW_PROGRESS, then queues a
     * FADE_OUT 3000 ms later.
     */
    private void showAndFadeOut() {
        // 更新进度
        mHandler.obtainMessage(SHOW_PROGRESS).sendToTarget();
        Message msg = new Message();
        msg.what = FADE_OUT;
        mHandler.sendMessageDelayed(msg, 3000);
    }

    /**
     * A tap pauses when playing; in every other state it queues START, hides the controls and
     * shows the spinner until the handler runs.
     */
    View.OnClickListener mPlayClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "mPlayClickListener--" + mState);
            LogUtils.d("哈哈"+url);
            if (mState == STATE_PLAYING) {
                pause();
                mPlay.setBackgroundResource(R.drawable.ic_media_play);
            } else {
                mHandler.obtainMessage(START).sendToTarget();
                mController.setVisibility(GONE);
                mPlay.setVisibility(GONE);
                mPercent.setVisibility(VISIBLE);
            }
        }
    };

    /**
     * reset before release returns the player to its initial state; the IDLE state makes
     * isInPlaybackState false until openVideo runs again.
     */
    private void release() {
        Log.d(TAG, "release");
        if (mPlayer != null) {
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
            mState = STATE_IDLE;
        }
    }

    //全屏播放要播放的位置
    public int getPos() {
        return mPlayer.getCurrentPosition();
    }

    /**
     * Pauses, then opens the full-screen activity with the url and the current position in
     * milliseconds as a string extra; NEW_TASK is needed because the view's context need not be an
     * activity.
     */
    View.OnClickListener mFullScreenListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            pause();
            Log.e(TAG, "--------" + mPlayer.getCurrentPosition());
            Intent intent = new Intent(getContext(), FullScreenVideoActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("position", mPlayer.getCurrentPosition() + "");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    };

    /**
     * 打开视频
     */
    private void openVideo() {
        Log.d(TAG, "openVideo");
        // With no url the state stays as it is, usually IDLE, so later start requests end in the
        // retry dialog.
        if (TextUtils.isEmpty(url)) {
            Log.w(TAG, "必须设置视频地址");
            return;
        }
        // 释放旧的媒体资源
        release();
        try {
            // 创建播放器对象
            mPlayer = new MediaPlayer();
            // 初始化监听器
            mPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mPlayer.setOnCompletionListener(mCompletionListener);
            mPlayer.setOnErrorListener(mErrorListener);
            mPlayer.setOnPreparedListener(mPreparedListener);
            // 设置视频路径
            mPlayer.setDataSource(url);
            // 设置视频呈现到的视图
            mPlayer.setDisplay(mHolder);
            // 设置播放的视频流类型
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // 设置请求屏幕常亮
            mPlayer.setScreenOnWhilePlaying(true);
            // 异步准备
            mPlayer.prepareAsync();
            // 更改播放器状态为准备状态
            mState = STATE_PREPARING;
        } catch (Exception ex) {
            Log.w(TAG, ex);
            // Any setup failure leaves ERROR, so the START handlers stop polling and show the
            // retry dialog.
            mState = STATE_ERROR;
        }
    }

    /**
     * Maps the buffered percentage onto the bar's millisecond scale; e.g. 50 percent of a 200000
     * ms maximum gives 100000. The long cast keeps percent times max from overflowing int once the
     * duration passes about 21.4 million ms.
     */
    MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            Log.d(TAG, "OnBufferingUpdateListener");
            // 缓冲百分比换算为进度条刻度（最大值为时长）
            if (mState == STATE_PLAYING || mState == STATE_PAUSED)
                mProgress.setSecondaryProgress((int) ((long) percent * mProgress.getMax() / 100));
        }
    };

    /**
     * Leaves the controls shown with the play icon and a full bar; the next tap goes through
     * START, and isInPlaybackState accepts the completed state.
     */
    MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.d(TAG, "OnCompletionListener");
            // 更改播放按钮显示状态
            mState = STATE_PLAYBACK_COMPLETED;
            mHandler.removeMessages(FADE_OUT);
            mPlay.setBackgroundResource(R.drawable.ic_media_play);
            show();
            mProgress.setProgress(mPlayer.getDuration());
        }
    };

    MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.d(TAG, "OnErrorListener");
            mState = STATE_ERROR;
            // 出错弹框提示
            alert("播放视频出错");
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            return true;
        }
    };

    MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            Log.d(TAG, "OnPreparedListener");
            // Only records readiness; any START or START_AT_POS request waiting in the handler
            // picks it up within 300 ms and starts playback.
            mState = STATE_PREPARED;
        }
    };

    SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // 进度条拖动变化时
            if (fromUser) {
                // 设置播放的位置
                mPlayer.seekTo(progress);
            }
            // During a drag the SHOW_PROGRESS loop is cancelled, so the time label follows the
            // thumb from here instead.
            if (mDragging) {
                // 更新进度显示
                setProgress(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // 开始拖动进度条
            Log.d(TAG, "onStartTrackingTouch");
            mDragging = true;
            // Stops the refresh loop and the auto-hide so neither moves the thumb nor hides the
            // bar while it is held.
            mHandler.removeMessages(SHOW_PROGRESS);
            mHandler.removeMessages(FADE_OUT);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // 结束拖动进度条
            Log.d(TAG, "onStopTrackingTouch");
            mDragging = false;
            // Restarts the refresh loop and queues a new hide 3 s after the finger lifts.
            showAndFadeOut();
        }
    };

    /**
     * Shows a dialog that cannot be dismissed by back or outside taps; its single button only
     * closes it.
     */
    private void alert(String msg) {
        new AlertDialog.Builder(getContext())
                .setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setCancelable(false).show();
    }
}

/*
 * A TextView that serves as the recording hint for a separate button. init gives that button a
 * touch listener: pressing starts a MediaRecorder writing AMR-NB to the path, and releasing or
 * cancelling stops it. The hint is visible only while recording. stop saves the elapsed seconds
 * for getAudioTime. The callback fires only on a real release, so a cancelled gesture leaves the
 * file without telling the caller.
 */
package com.cn.telnoza.szdt_v2.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;

/** 按住按钮录音到给定文件，松开结束并回调；录音时本控件显示提示 */
public class AudioRecordView extends TextView {

    public interface AudioRecordCallBack {
        void onAudioRecordComplete();
    }

    private MediaRecorder recorder;
    private long startTime;
    private String audioTime;

    public AudioRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Context context, final Button button, final String path, final AudioRecordCallBack callBack) {
        button.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    start(path);
                    button.setText("松开 结束");
                } else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && recorder != null) {
                    stop();
                    button.setText("按住 说话");
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        callBack.onAudioRecordComplete();
                    }
                }
                // Consuming every event, including the down, keeps the button receiving the up or
                // cancel of the same gesture.
                return true;
            }
        });
    }

    private void start(String path) {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(path);
        try {
            recorder.prepare();
        } catch (IOException e) {
            // On a prepare failure the recorder is released and nulled, and the hint stays hidden.
            recorder.release();
            recorder = null;
            return;
        }
        recorder.start();
        startTime = SystemClock.elapsedRealtime();
        setVisibility(VISIBLE);
    }

    private void stop() {
        recorder.stop();
        recorder.release();
        recorder = null;
        // Whole seconds, at least 1: 2.7 s gives "2", and 0.4 s gives "1".
        audioTime = String.valueOf(Math.max(1, (SystemClock.elapsedRealtime() - startTime) / 1000));
        setVisibility(GONE);
    }

    /** 最近一次录音的秒数 */
    public String getAudioTime() {
        return audioTime;
    }
}

/*
 * Records microphone audio as AMR-NB to a fixed path. start() must come before stop() or
 * discard(), and each start creates a new MediaRecorder.
 */
package com.cn.telnoza.szdt_v2.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;
import java.io.IOException;

/**
 * 录音到给定的 amr 文件：start 开始，stop 保存，discard 丢弃
 */
public class AudioRecordUtil {

    private final String path;
    private MediaRecorder recorder;

    public AudioRecordUtil(Context context, String path, Handler handler) {
        this.path = path;
    }

    public void start() throws IOException {
        // Creates any missing parent folders so that the recorder can open the output file.
        new File(path).getParentFile().mkdirs();
        recorder = new MediaRecorder();
        // MediaRecorder needs the source, format, encoder and output file set in this order before
        // prepare() and start().
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(path);
        recorder.prepare();
        recorder.start();
    }

    public void stop() {
        recorder.stop();
        recorder.release();
        recorder = null;
    }

    public void discard() {
        stop();
        // Stops and releases the recorder first, then deletes the file it wrote.
        new File(path).delete();
    }
}

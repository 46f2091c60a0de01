/*
 * Plays a video whose address arrives in the "url" intent extra, downloading it first into the
 * header image folder and then playing the local copy. playVideo looks for a finished file named
 * after the url's last path segment and plays it at once if it exists. Otherwise xUtils downloads
 * to a ".tmp" file, shows percent progress, and renames the file on success, so a partial download
 * is never taken for a finished one. The cover image sits over the player: playVideo hides it, and
 * completion or a failed download shows it again, where a tap plays again.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.util.CommenUtil;
import com.cn.telnoza.szdt_v2.view.MyVideoView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;

public class VideoPlayActivity extends Activity implements MediaPlayer.OnCompletionListener{


    /**
     * An empty or missing extra only shows a toast, and neither the cover tap nor the completion
     * listener is set up.
     */
    String url;
    @ViewInject(R.id.mvv_activity_videoplay)private MyVideoView videoView;
    @ViewInject(R.id.tv_activity_videoplay)private TextView percent;
    @ViewInject(R.id.pb_activity_videoplay)private ProgressBar pb;
    @ViewInject(R.id.iv_cover_activity_videoplay) private ImageView cover;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video_play);
        ViewUtils.inject(this);
        url = getIntent().getStringExtra("url");//获取视频地址
        if(TextUtils.isEmpty(url)) {
            Toast.makeText(getApplicationContext(),"视频地址错误",Toast.LENGTH_SHORT).show();
        }else {
            playVideo();

            cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVideo();
                }
            });
            videoView.setOnCompletionListener(this);
        }
    }

    /**
     * 先下载视频到本地, 然后播放
     */
    private void playVideo() {
        cover.setVisibility(View.GONE);//隐藏遮挡物, 显示视屏
        // The substring keeps the leading slash, e.g. a url ending in "/intro.mp4" yields
        // "/intro.mp4"; File normalises the doubled separator added next.
        String filename = url.substring(url.lastIndexOf("/"), url.length());
        final String videopath = CommenUtil.headerImgPath() + "/" + filename;
        File file = new File(videopath);
        if (file.exists()){//已经下载,直接播放
            try {
                videoView.setVisibility(View.VISIBLE);//显示播放控件
                videoView.setVideoPath(videopath);
                videoView.start();
                videoView.requestFocus();
            } catch (Exception e){
                LogUtils.e(e.getMessage());
            }
        } else {
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.download(url,videopath + ".tmp",new RequestCallBack<File>() {
                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    // Renaming only after success keeps partial data out of the final name, so a
                    // later playVideo call can rely on file.exists().
                    new File(videopath + ".tmp").renameTo(new File(videopath));
                    pb.setVisibility(View.GONE);
                    percent.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);//显示播放控件
                    videoView.setVideoPath(videopath);
                    videoView.start();
                    videoView.requestFocus();//把电视框架设为焦点--即让电视框架与用户产生交互
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    super.onLoading(total, current, isUploading);
                    pb.setVisibility(View.VISIBLE);
                    percent.setVisibility(View.VISIBLE);
                    // Progress is in bytes cast to int; the percent uses integer division, e.g.
                    // 300 of 1200 bytes shows "25%".
                    pb.setProgress((int)current);
                    pb.setMax((int)total);
                    percent.setText(current*100/total+"%");
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    cover.setVisibility(View.VISIBLE);//显示遮挡物, 隐藏播放控件
                    pb.setVisibility(View.GONE);
                    percent.setVisibility(View.GONE);
                    videoView.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(),"视频下载失败",Toast.LENGTH_SHORT).show();
                    LogUtils.e("下载视频文件失败, 错误信息:" + s) ;
                }
            });
        }
    }

    /**
     * Brings the cover back so a tap replays the now-local file without downloading again.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        LogUtils.e("播放完成");
        cover.setVisibility(View.VISIBLE);//显示遮挡物, 隐藏播放控件
    }
}

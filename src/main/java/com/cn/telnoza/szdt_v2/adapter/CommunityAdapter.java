/*
 * Fills community post rows from CommunityListBean items and plays voice clips attached to posts.
 * getView inflates or reuses a row, fills the author, avatar, time, answer count and text, then
 * shows one of three parts by type: the image grid, the audio bar or the video player. Tapping an
 * audio bar records the clip id, then playAudio either queues message 1 at once for a cached file
 * or downloads the file first. The handler's message 1 then toggles or switches playback on one
 * shared MediaPlayer. The playback flags, the target ImageView and the animation are fields shared
 * by every row, so only one clip and one row animation are active at a time.
 */
package com.cn.telnoza.szdt_v2.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.CommunityListBean;
import com.cn.telnoza.szdt_v2.util.CommenUtil;
import com.cn.telnoza.szdt_v2.util.GridImgAdapter;
import com.cn.telnoza.szdt_v2.view.MyGridView;
import com.cn.telnoza.szdt_v2.view.PlayerView;
import com.cn.telnoza.szdt_v3.R;
import com.cn.telnoza.szdt_yzjy.ImagePagerActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 社区列表的适配器
 */
public class CommunityAdapter extends MyBaseAdapter<CommunityListBean> {

    public CommunityAdapter(Context context, List<CommunityListBean> list) {
        super(context, list);
    }

    // 总共类型个数
    @Override
    public int getViewTypeCount() {
        // Defers to the base adapter, while getView itself inflates only item_community for every
        // type and switches its parts by visibility.
        return super.getViewTypeCount();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row gets its child views looked up once and cached in a Holder stored as the
        // view's tag; a recycled row takes its Holder back from the tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(context, R.layout.item_community, null);
            holder.iv_item_comm_header = (ImageView) convertView.findViewById(R.id.iv_item_comm_header);
            holder.tv_item_comm_name = (TextView) convertView.findViewById(R.id.tv_item_comm_name);
            holder.tv_item_comm_time = (TextView) convertView.findViewById(R.id.tv_item_comm_time);
            holder.tv_item_comm_comment = (TextView) convertView.findViewById(R.id.tv_item_comm_comment);
            holder.tv_item_comm_content = (TextView) convertView.findViewById(R.id.tv_item_comm_content);
            holder.mgv_item_comm = (MyGridView) convertView.findViewById(R.id.mgv_item_comm);
            holder.pv_item_comm = (PlayerView) convertView.findViewById(R.id.pv_item_comm);
            holder.rl_item_comm_audio = (RelativeLayout) convertView.findViewById(R.id.rl_item_comm_audio);
            holder.iv_item_comm_audio_bg = (ImageView) convertView.findViewById(R.id.iv_item_comm_audio_bg);
            holder.tv_item_comm_audio_time = (TextView) convertView.findViewById(R.id.tv_item_comm_audio_time);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Any exception while filling is logged by message only, and the view is returned filled
        // as far as it got.
        try {
            // 对数据进行填装
            holder.tv_item_comm_name.setText(list.get(position).stuName);
            // A non-empty icon is loaded from its URL, with userId passed along; an empty one
            // shows the local header.png from headerImgPath.
            if (!list.get(position).icon.equals("")) {
                CommenUtil.setRoundBackImgFromUrl(context, list.get(position).icon, holder.iv_item_comm_header, list.get(position).userId);
            } else {
                CommenUtil.setRoundBackImg(CommenUtil.headerImgPath() + "/header.png", holder.iv_item_comm_header);
            }
            holder.tv_item_comm_time.setText(list.get(position).createTimeStr);
            holder.tv_item_comm_comment.setText(list.get(position).answerCounts);
            if (TextUtils.isEmpty(list.get(position).content)) {
                holder.tv_item_comm_content.setVisibility(View.GONE);
            } else {
                holder.tv_item_comm_content.setVisibility(View.VISIBLE);
                holder.tv_item_comm_content.setText(list.get(position).content);
            }
            // Type "0" means images, "1" means audio and any other value means video; each branch
            // sets all three parts' visibility because a recycled row may still show the previous
            // item's part.
            if (list.get(position).type.equals("0")) { // 图片
                if (TextUtils.isEmpty(list.get(position).thumbnail)) {
                    holder.mgv_item_comm.setVisibility(View.GONE);
                } else {
                    holder.mgv_item_comm.setVisibility(View.VISIBLE);
                }
                holder.rl_item_comm_audio.setVisibility(View.GONE);
                holder.pv_item_comm.setVisibility(View.GONE);
                List<String> imgList = new ArrayList<>();
                // The grid keeps the thumbnail URLs while split is rewritten to full-size ones;
                // for example "a_thu.jpg,b_thu.jpg" gives the grid [a_thu.jpg, b_thu.jpg] and the
                // pager [a.jpg, b.jpg].
                final String[] split = list.get(position).thumbnail.split(",");
                for (int i = 0; i < split.length; i++) {
                    imgList.add(split[i]);
                    split[i] = split[i].replace("_thu", "");
                }
                holder.mgv_item_comm.setAdapter(new GridImgAdapter(context, imgList));
                // The tapped grid index matches the index into split because both lists are built
                // in the same loop.
                holder.mgv_item_comm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                        Intent intent = new Intent(context, ImagePagerActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("image_index", index);
                        bundle.putStringArray("images", split);
                        intent.putExtras(bundle);
                        // Lets startActivity work when context is not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
            } else if (list.get(position).type.equals("1")) { // 录音
                holder.rl_item_comm_audio.setVisibility(View.VISIBLE);
                holder.pv_item_comm.setVisibility(View.GONE);
                holder.mgv_item_comm.setVisibility(View.GONE);
                // For example, soundTime 12 is shown as "12s".
                holder.tv_item_comm_audio_time.setText(list.get(position).soundTime + "s");
                // 当前行的holder,点击时在这一行上显示播放动画
                final Holder rowHolder = holder;
                holder.rl_item_comm_audio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // tempId starts as "-1", so the first tap counts as a new clip; a second
                        // tap on the same row sets isSame, which the handler uses to stop that
                        // clip.
                        if (tempId.equals(list.get(position).id)) {
                            isSame = true;
                        } else {
                            isSame = false;
                            tempId = list.get(position).id;
                        }
                        // 如果当前正在播放,并且点击的不是同一个录音
                        if (isPlaying && !isSame) {
                            // tempIv still points to the previously tapped row here, so it is that
                            // row's animation that stops.
                            stopAudioAnimation();
                        }
                        playAudio(list.get(position).sound);
                        // This is set after playAudio, yet it is in place before message 1 is
                        // handled, because sendMessage only queues the message for this same
                        // looper.
                        tempIv = rowHolder.iv_item_comm_audio_bg;
                    }
                });
            } else { // 视频
                holder.rl_item_comm_audio.setVisibility(View.GONE);
                holder.pv_item_comm.setVisibility(View.VISIBLE);
                holder.mgv_item_comm.setVisibility(View.GONE);
                holder.pv_item_comm.setVideoPath(list.get(position).video, holder.pv_item_comm);
            }

        } catch (Exception ex) {
            LogUtils.w(ex.getMessage());
        }
        return convertView;
    }

    public class Holder {
        public ImageView iv_item_comm_header, iv_item_comm_audio_bg;
        public TextView tv_item_comm_name, tv_item_comm_time, tv_item_comm_comment, tv_item_comm_content, tv_item_comm_audio_time;
        public MyGridView mgv_item_comm;
        public PlayerView pv_item_comm;
        public RelativeLayout rl_item_comm_audio;
    }
    /**
     * Overwritten on every getView call, so listeners capture rowHolder instead of reading this
     * field later.
     */
    public Holder holder;

    /**************************************播放录音功能代码********************************/
    public boolean isSame = false;// 是否点击的是同一个录音文件
    public boolean isPlaying = false;// 是否正在播放录音
    /**
     * "-1" marks that no clip has been tapped yet.
     */
    public String tempId = "-1";
    /**
     * Image of the row whose playback animation is currently driven.
     */
    public ImageView tempIv;
    /**
     * Local path of the file to play; it is set before each message 1 is sent.
     */
    public String tempAudio;
    /**
     * Set by startAudioAnimation and stopped by stopAudioAnimation.
     */
    private AnimationDrawable animationDrawable;

    public MediaPlayer player;
    /**
     * Bound to the thread that constructs the adapter; message 1 is its only case.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // 点击的是同一个录音文件,并且正在播放
                    if (isSame && isPlaying) {
                        player.stop();
                        isPlaying = false;
                        player.reset();
                        stopAudioAnimation();
                    } else { // 录音未播放
                        // 停止其他录音
                        if (isPlaying) {
                            player.stop();
                            isPlaying = false;
                            player.reset();
                            stopAudioAnimation();
                        }
                        // Releases the previous player before it is replaced by a new one.
                        if (player != null) {
                            player.release();
                        }
                        player = new MediaPlayer();
                        try {
                            player.setDataSource(tempAudio);
                            // prepare runs synchronously on the handler's thread. If it fails, the
                            // exception is printed and isPlaying stays false.
                            player.prepare();
                            player.start();
                            isPlaying = true;
                            startAudioAnimation();
                            // When a clip ends, the flag clears and the animation on the current
                            // tempIv is restored.
                            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // 还原
                                    isPlaying = false;
                                    stopAudioAnimation();
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 播放录音
     */
    private void playAudio(String url) {
        // 获取录音保存地址
        File file = new File(audioSavePath(url));
        // A file saved earlier is reused. Otherwise the download's success callback sends the same
        // message, unless another clip was tapped meanwhile.
        if (file.exists()) {
            // tempAudio must be set before the message, because the handler reads it when message
            // 1 is handled.
            tempAudio = audioSavePath(url);
            Message msg = handler.obtainMessage(1);
            handler.sendMessage(msg);
        } else {
            downLoadAudio(url);
        }
    }

    /**
     * 开始播放动画
     */
    private void startAudioAnimation() {
        // Swaps the row image's background to the animation drawable and starts it.
        tempIv.setBackgroundResource(R.drawable.animation_audio);
        animationDrawable = (AnimationDrawable) tempIv.getBackground();
        animationDrawable.start();
    }

    /**
     * 停止播放动画
     */
    private void stopAudioAnimation() {
        // Stops the running animation and puts the static voice icon back.
        animationDrawable.stop();
        tempIv.setBackgroundResource(R.drawable.voice2x);
    }

    /**
     * 录音的保存地址
     */
    private String audioSavePath(String url) {
        // Audio is cached in the same directory as header images. URLs that CommenUtil.getFileName
        // maps to the same name share one file.
        return CommenUtil.headerImgPath() + "/" + CommenUtil.getFileName(url);
    }

    private void downLoadAudio(final String url) {
        // The clip tapped for this download; another clip tapped meanwhile takes its place.
        final String id = tempId;
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.download(url, audioSavePath(url), new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                LogUtils.e("社区录音文件下载成功:" + responseInfo.result);
                // For example, tap clip A, which starts a download with id A, then tap B: tempId
                // becomes B, so A's callback returns here without playing. A's file stays cached
                // for its next tap.
                if (!id.equals(tempId)) {
                    return;
                }
                tempAudio = audioSavePath(url);
                Message msg = handler.obtainMessage(1);
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("社区录音文件下载失败:" + s);
                // A failed download only shows a toast; the playback flags and the animation are
                // left unchanged.
                Toast.makeText(context, "读取录音文件失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}

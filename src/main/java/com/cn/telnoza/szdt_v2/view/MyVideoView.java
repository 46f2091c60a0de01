/*
 * A VideoView subclass that adds only the layout-inflation constructor; all playback is inherited.
 */
package com.cn.telnoza.szdt_v2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/** 播放下载到本地的视频 */
public class MyVideoView extends VideoView {

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

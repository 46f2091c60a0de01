/*
 * Bottom popup for adding a picture, built from pop_add_img. Clicks on the album, camera and
 * cancel views all go to one caller-supplied listener, which tells them apart by view id and must
 * dismiss the window itself.
 */
package com.cn.telnoza.szdt_v2.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.cn.telnoza.szdt_v3.R;

/**
 * 添加图片的底部弹窗：相册、拍照、取消，点击交给调用者
 */
public class AddImgPopupWindow extends PopupWindow {

    public AddImgPopupWindow(Activity context, View.OnClickListener onClickListener) {
        // Full width, wrapping height, and the true flag makes the window focusable.
        super(View.inflate(context, R.layout.pop_add_img, null), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        view.findViewById(R.id.tv_pop_picture_photo).setOnClickListener(onClickListener);
        view.findViewById(R.id.tv_pop_picture_camera).setOnClickListener(onClickListener);
        view.findViewById(R.id.tv_pop_picture_cancel).setOnClickListener(onClickListener);
        // Puts a plain white background behind the inflated layout.
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
    }
}

/*
 * Wraps a focusable PopupWindow built from alert_bindschool and gives all three of its action
 * views one click listener. Callers show it with showAtLocation and close it with dismiss.
 */
package com.cn.telnoza.szdt_v2.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.cn.telnoza.szdt_v3.R;

/**
 * 绑定账号的操作窗口：设为主账号、解除绑定、取消。
 * Holds its PopupWindow rather than extending it: the caller passes findViewById(...) straight to showAtLocation,
 * which PopupWindow's View/IBinder overloads would make ambiguous.
 */
public class BindSchoolPopupWindow {

    private final PopupWindow window;

    public BindSchoolPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        View view = View.inflate(context, R.layout.alert_bindschool, null);
        // All three views share itemsOnClick, so the listener must switch on the clicked view's
        // id. None of them dismisses the window by itself.
        for (int id : new int[] { R.id.tv_alert_bindschool_switch, R.id.tv_alert_bindschool_unbind, R.id.tv_alert_bindschool_bg1 }) {
            view.findViewById(id).setOnClickListener(itemsOnClick);
        }
        // Fills the parent's width and wraps its content's height; the last argument makes the
        // window focusable.
        window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Sets a white background drawable on the window.
        window.setBackgroundDrawable(new ColorDrawable(0xffffffff));
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        window.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        window.dismiss();
    }
}

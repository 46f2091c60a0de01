/*
 * Shows a course's title, price and cover, and lets the user step a purchase count that starts at
 * 1 and never drops below 1. The constructor removes the shared "buynum" preference, and only the
 * confirm button writes it back before dismissing, so a caller reads "buynum" after the dialog
 * closes. setDialogView must be called before the buttons do anything, because it is what attaches
 * their listeners.
 */
package com.cn.telnoza.szdt_v2.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.bean.CourseDetailBean;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v3.R;
import com.lidroid.xutils.BitmapUtils;

/** 选择购买数量：确定时把数量存为 "buynum" 再关闭；不确定就关闭时没有 "buynum" */
public class CourseNumChooseDialog extends Dialog {

    /**
     * Current count; the minus listener keeps it at 1 or more, and plus has no upper bound.
     */
    private int num = 1;

    public CourseNumChooseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.course_num_choose);
        SharedPreferencesUtil.removeStringData(context, "buynum");
    }

    public void setDialogView(CourseDetailBean.Data data) {
        ((TextView) findViewById(R.id.num_choose_title)).setText(data.title);
        ((TextView) findViewById(R.id.num_choose_price)).setText("￥" + data.price);
        new BitmapUtils(getContext()).display((ImageView) findViewById(R.id.num_choose_pic), data.cover);
        final TextView tvNum = (TextView) findViewById(R.id.num_choose_num);
        findViewById(R.id.num_choose_minus).setOnClickListener(v -> {
            if (num > 1) {
                tvNum.setText(String.valueOf(--num));
            }
        });
        findViewById(R.id.num_choose_plus).setOnClickListener(v -> tvNum.setText(String.valueOf(++num)));
        findViewById(R.id.num_choose_sure).setOnClickListener(v -> {
            SharedPreferencesUtil.saveStringData(getContext(), "buynum", String.valueOf(num));
            dismiss();
        });
    }
}

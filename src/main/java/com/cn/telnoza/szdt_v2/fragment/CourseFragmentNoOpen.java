/*
 * Shows the course tab's placeholder screen titled "课程" with a message button. initView sets the
 * button icon from the stored message_notice flag and decides on tap whether to open the messages
 * or the login screen. A stored userId leads to MessageActivity after the flag is removed and the
 * plain icon restored; without one, LoginActivity is opened with the extra "login" set to
 * "message". initData does nothing, so all setup happens in initView.
 */
package com.cn.telnoza.szdt_v2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.base.BaseFragment;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v3.R;
import com.cn.telnoza.szdt_yzjy.LoginActivity;
import com.cn.telnoza.szdt_yzjy.MessageActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class CourseFragmentNoOpen extends BaseFragment {


    @ViewInject(R.id.tv_main_title)
    private TextView tv_main_title;
    @ViewInject(R.id.course_message_ll_new)
    private LinearLayout course_message_ll_new;
    @ViewInject(R.id.course_message_iv_new)
    private ImageView course_message_iv_new;

    @Override
    public View initView(LayoutInflater inflaterv) {
        View view = inflaterv.inflate(R.layout.course_fragment_no, null);
        ViewUtils.inject(this, view);
        tv_main_title.setText("课程");
        // The default "" makes a missing key take the empty branch and show the plain icon.
        String message_notice = SharedPreferencesUtil.getStringData(getActivity(), "message_notice", "");
        if (TextUtils.isEmpty(message_notice)) {
            course_message_iv_new.setImageResource(R.drawable.message);
        } else {
            // A non-empty value other than "have" leaves the icon the layout set.
            if (message_notice.equals("have")) {
                course_message_iv_new.setImageResource(R.drawable.message2);
            }
        }
        course_message_ll_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is removed only when the messages are actually opened, not on the way
                // to login.
                if(!TextUtils.isEmpty(SharedPreferencesUtil.getStringData(getActivity(),"userId",null))){
                    SharedPreferencesUtil.removeStringData(getActivity(), "message_notice");
                    course_message_iv_new.setImageResource(R.drawable.message);
                    Intent intent = new Intent(getActivity(), MessageActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent=new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("login","message");
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }
}

/*
 * Hosts three child pages in fl_child and swaps them whenever the radio group's selection changes.
 * Each switch creates a fresh fragment that replaces the old one, so no page keeps its state
 * across switches.
 */
package com.cn.telnoza.szdt_v2.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import com.cn.telnoza.szdt_v2.base.BaseFragment;
import com.cn.telnoza.szdt_v3.R;

/** 孩子：作业、课程表、沟通回访三页，点上方的按钮切换 */
public class ChildFragment extends BaseFragment {

    private RadioGroup rg_child;

    @Override
    public View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.child, null);
        rg_child = (RadioGroup) view.findViewById(R.id.rg_child);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // RadioGroup.check() reports a change twice, so the first page is shown directly and the
        // group's listener only follows the user's taps.
        show(new ChildHomeWorkFragment());
        rg_child.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than schedule or visit, including the homework button, falls back
                // to the homework page.
                if (checkedId == R.id.rb_child_schedule) {
                    show(new ScheduleFragment());
                } else if (checkedId == R.id.rb_child_visit) {
                    show(new VisitFragment());
                } else {
                    show(new ChildHomeWorkFragment());
                }
            }
        });
    }

    private void show(Fragment fragment) {
        // The transaction goes through the activity's fragment manager, so the pages are owned by
        // the activity rather than by this fragment.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_child, fragment).commit();
    }
}

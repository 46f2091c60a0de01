/*
 * Template for fragments: subclasses build their view in initView and load data in initData, and
 * the base class fixes when each one runs.
 */
package com.cn.telnoza.szdt_v2.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    public Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context is set from the host activity before initView runs, so subclasses can use it in
        // initView and later; the field is null before onCreateView.
        context = getActivity();
        return initView(inflater);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData runs only once the activity exists, so it can use the views from initView and
        // getActivity().
        initData(savedInstanceState);
    }

    public abstract View initView(LayoutInflater inflater);

    public abstract void initData(Bundle savedInstanceState);
}

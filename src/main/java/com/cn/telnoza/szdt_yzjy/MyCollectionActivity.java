/*
 * Hosts the collection screen, where a RadioGroup chooses which ColContentPager fills the frame
 * below it. Each check builds a fresh pager for the button's position in the group, swaps its view
 * into the frame and then loads its data. Checking the course button at the end of onCreate fires
 * the listener, so the first page loads without a separate call.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.pager.ColContentPager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 我的收藏：课程、资讯、问答三页
 */
public class MyCollectionActivity extends Activity {

	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	@ViewInject(R.id.rg_collection)
	private RadioGroup rg_collection;
	@ViewInject(R.id.fl_collection)
	private FrameLayout fl_collection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_collection);
		ViewUtils.inject(this);
		iv_back.setVisibility(View.VISIBLE);
		tv_main_title.setText("我的收藏");
		rg_collection.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The pager gets the button's child index, not its view id, so the order of
				// buttons in the layout decides which content each one shows; the third child
				// gives 2.
				show(group.indexOfChild(group.findViewById(checkedId)));
			}
		});
		rg_collection.check(R.id.rb_collection_course);
	}

	/**
	 * No pager is kept between switches: going back to a tab rebuilds it and loads its data again.
	 * removeAllViews before addView leaves exactly one page in the frame.
	 */
	private void show(int itemId) {
		ColContentPager pager = new ColContentPager(this, itemId);
		fl_collection.removeAllViews();
		fl_collection.addView(pager.view);
		pager.initData();
	}

	@OnClick({ R.id.iv_back })
	public void onClick(View v) {
		finish();
	}
}

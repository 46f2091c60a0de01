/*
 * Shows a grid of the image paths passed in the "data" extra and returns the ones selected through
 * ChildAdapter. Leaving through back or the back icon builds a comma-ended path list and returns
 * it under "imgsPath" with result code 1, or result code 0 when nothing is selected. The confirm
 * text finishes directly and does not build that result.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class ShowImageActivity extends Activity {

	@ViewInject(R.id.tv_main_title)private TextView tv_main_title;
	@ViewInject(R.id.iv_back) private ImageView iv_back;
	@ViewInject(R.id.tv_sure) private TextView tv_sure;
	private GridView mGridView ;   
	private List<String> list ;   
	private String imgsPath = "";
	private ChildAdapter adapter ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_image_activity);	
		ViewUtils.inject(this);
		mGridView = (GridView) findViewById(R.id.child_grid);
		list = getIntent().getStringArrayListExtra("data");
		iv_back.setVisibility(View.VISIBLE);
		adapter = new ChildAdapter(this, list, mGridView);
		mGridView.setAdapter(adapter);
	}
	
	@OnClick({R.id.tv_sure, R.id.iv_back})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.tv_sure:
			finish();
			break;
		case R.id.iv_back: 
			onBackPressed();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// getSelectItems holds positions into list. For example, positions 0 and 2 of a.jpg, b.jpg
		// and c.jpg give "a.jpg,c.jpg,".
		int count = adapter.getSelectItems().size() ;
		if(count > 0){
			 for(int i = 0; i < count; i ++){
				 imgsPath = imgsPath + list.get(adapter.getSelectItems().get(i))+",";
			 }
			 LogUtils.i(imgsPath+"imgsPath------------------");
			 Intent intent = new Intent();
			 intent.putExtra("imgsPath", imgsPath);
			 setResult(1,intent);
		}else{
			setResult(0);
		}
		super.onBackPressed();
	}
}

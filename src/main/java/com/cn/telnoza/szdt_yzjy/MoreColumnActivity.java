/*
 * Shows a grid of menu columns passed in through the intent, each cell with a title and one of
 * twelve fixed icons. onCreate copies homeBean.menus into menus, hands them to MyAdapter and opens
 * HomeItemActivity with the column id and name when a cell is tapped. The back control closes the
 * screen.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.HomeBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class MoreColumnActivity extends Activity{

	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	
	@ViewInject(R.id.gv_more_column)
	private GridView gv_more_column;
	
	private HomeBean homeBean;
	
	private List<HomeBean.Menus> menus = new ArrayList<HomeBean.Menus>();
	
	private MyAdapter myAdapter;

	/**
	 * Icons in cell order. Filled at the end of onCreate, before the grid first lays out cells and
	 * calls getView.
	 */
	private int[] draws;
	
	private ViewHolder vHolder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
		setContentView(R.layout.more_column);
		ViewUtils.inject(this);
		iv_back.setVisibility(View.VISIBLE);
		tv_main_title.setText("更多");
		// The screen needs a HomeBean passed as the "homeBean" extra; its menus list drives the
		// whole grid.
		homeBean = (HomeBean) getIntent().getSerializableExtra("homeBean");
		for (int i = 0; i < homeBean.menus.size(); i++) {
			LogUtils.i(homeBean.menus.get(i).columnName);
		}
		
		menus.addAll(homeBean.menus);
		myAdapter = new MyAdapter(getApplicationContext(), menus);
		gv_more_column.setAdapter(myAdapter);
		gv_more_column.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// HomeItemActivity receives the column id under "type" and the column name under
				// "title".
				Intent intent = new Intent(getApplicationContext(),HomeItemActivity.class);
				intent.putExtra("type", menus.get(position).columnId);
				intent.putExtra("title", menus.get(position).columnName);
				startActivity(intent);
			}
		});
		
		draws = new int[]{R.drawable.hgb_1,R.drawable.hgb_2,R.drawable.hgb_3,
				R.drawable.hgb_4,R.drawable.hgb_5,R.drawable.hgb_6,
				R.drawable.hgb_7,R.drawable.hgb_8,R.drawable.hgb_9,
				R.drawable.hgb_10,R.drawable.hgb_11,R.drawable.hgb_12};
	}
	
	@OnClick({R.id.iv_back})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;

		default:
			break;
		}
	}
	
	public class MyAdapter extends MyBaseAdapter<HomeBean.Menus>{

		public MyAdapter(Context context, List<HomeBean.Menus> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				vHolder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.home_gridview_item, null);
				vHolder.iv_hg_item = (ImageView) convertView.findViewById(R.id.iv_hg_item);
				vHolder.tv_hg_item = (TextView) convertView.findViewById(R.id.tv_hg_item);
				convertView.setTag(vHolder);
			}else{
				vHolder = (ViewHolder) convertView.getTag();
			}
			vHolder.tv_hg_item.setText(list.get(position).columnName);
			// positions beyond the icon set fall back to the first icon
			if(position < draws.length){
				
			}else{
				// Changing position here only affects the icon lookup. For example, the thirteenth
				// cell (position 12) gets draws[0], and its title was already set with the real
				// position.
				position = 0;
			}
			vHolder.iv_hg_item.setBackgroundResource(draws[position]);
			return convertView;
		}
		
	}
	
	public class ViewHolder{
		private ImageView iv_hg_item;
		private TextView tv_hg_item;
	}
}

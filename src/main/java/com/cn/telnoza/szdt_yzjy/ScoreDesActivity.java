/*
 * Shows one score record fetched from the server for the scoreId passed in the launching Intent.
 * onCreate binds the views through xUtils injection and sets up the title and back button, then
 * calls getScoreData, which POSTs the id. The response string goes to proScore, which parses it
 * with GsonUtil and appends the single ScoreInfo to listInfo behind a ScoreDesAdapter. Each row
 * shows the score, teacher, subject, comment, time and an image. A nested grid of score images
 * opens ImagePagerActivity at the tapped picture.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.ScoreDesBean;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.view.MyGridView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class ScoreDesActivity extends Activity{
	@ViewInject(R.id.score_des_lv)
	private ListView score_des_lv;
	@ViewInject(R.id.iv_back)
	private ImageView back;
	@ViewInject(R.id.tv_main_title)
	private TextView title;
	/**
	 * Set from the "scoreId" Intent extra in onCreate and sent as the only body parameter of the
	 * request.
	 */
	private String scoreId;
	private BitmapUtils bitmapUtils;
	/**
	 * Shared by every row: getView replaces gList and sgAdapter for each row that has images, and
	 * holder points at the holder of the row bound most recently.
	 */
	private List<String> gList;
	/**
	 * Backing list of the list adapter; proScore appends to it, so each successful response adds
	 * one more row rather than replacing the earlier one.
	 */
	private List<ScoreDesBean.ScoreInfo>listInfo=new ArrayList<ScoreDesBean.ScoreInfo>();
	private ScoreDesAdapter sdAdapter;
	private ScoreGridViewAdapter sgAdapter;
	private ViewHolder holder;
	private ScoreDesBean scoreDesBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.score_des);
		MyApplication.getInstance().addActivity(this);
		// Fills the @ViewInject fields from the inflated layout, so it must follow setContentView
		// and come before title and back are used.
		ViewUtils.inject(this);
		title.setText("成绩变化");
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Created before getScoreData so that both adapters, which call it from getView, find it
		// set.
		bitmapUtils=new BitmapUtils(this);
		scoreId=getIntent().getStringExtra("scoreId");
		getScoreData();
	}
	
	public void getScoreData(){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("scoreId", scoreId);

		// The request runs asynchronously: onSuccess hands the raw body to proScore, and the
		// failure callback does nothing, so no row appears on failure.
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://school.example/interface/astudent/queryScoreInfo.do", params,
				new RequestCallBack<String>() {

					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						proScore(responseInfo.result);
					}

					public void onFailure(
							HttpException error,
							String msg) {

					}
				});
	}
	public void proScore(String result) {
		scoreDesBean=GsonUtil.jsonToBean(result, ScoreDesBean.class);
		listInfo.add(scoreDesBean.scoreInfo);
		// The adapter is created and attached on the first response only; later calls just refresh
		// it over the same listInfo.
		if(sdAdapter==null){
			sdAdapter=new ScoreDesAdapter(ScoreDesActivity.this,listInfo);
			score_des_lv.setAdapter(sdAdapter);
		}else{
			sdAdapter.notifyDataSetChanged();
		}
	}
	
	
	public class ScoreDesAdapter extends MyBaseAdapter<ScoreDesBean.ScoreInfo>{

		public ScoreDesAdapter(Context context, List<ScoreDesBean.ScoreInfo> list) {
			super(context, list);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated, its holder is injected and the holder is stored in the tag; a
			// recycled row takes its holder back from the tag.
			if(convertView==null){
				convertView=View.inflate(context, R.layout.score_des_item, null);
				holder=new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			holder.score_des_tv_score.setText("本次成绩: "+list.get(position).score);
			holder.score_des_tv_tname.setText(list.get(position).tUserName);
			holder.score_des_tv_sub.setText(list.get(position).subjectName);
			// The comment is shown with its prefix only when tContent is non-null and non-empty;
			// otherwise the text is cleared, so a recycled row shows no old comment.
			if(list.get(position).tContent!=null&&!list.get(position).tContent.equals("")){
				holder.score_des_tv_tpy.setText("老师评语："+list.get(position).tContent);
			}else{
				holder.score_des_tv_tpy.setText("");
			}
			holder.score_des_tv_time.setText(list.get(position).tTime);
			// tImg is loaded by bitmapUtils into ll_sc_cha; without it the row falls back to the
			// uc_headerimg drawable.
			if(!TextUtils.isEmpty(list.get(position).tImg)){
				bitmapUtils.display(holder.ll_sc_cha, list.get(position).tImg);
			}else{
				holder.ll_sc_cha.setBackgroundResource(R.drawable.uc_headerimg);
			}
			if(list.get(position).scoreImg!=null&&
					!list.get(position).scoreImg.equals("")){
				// scoreImg holds image locations separated by commas: "a.jpg,b.jpg" gives a split
				// of two, so the grid has two cells. split is final so the click listener can pass
				// the same array on.
				final String[]split=list.get(position).scoreImg.split(",");
				gList=new ArrayList<String>();
				for (String s : split) {
					gList.add(s);
				}
				sgAdapter=new ScoreGridViewAdapter(context, gList);
				holder.score_des_gv.setAdapter(sgAdapter);
				holder.score_des_gv.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The grid's own position parameter shadows the row position, so
						// image_index is the tapped cell: tapping the second cell opens
						// ImagePagerActivity with image_index 1 and the full split array.
						Intent intent = new Intent(ScoreDesActivity.this,
								ImagePagerActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("image_index", position);
						bundle.putStringArray("images", split);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			}
			return convertView;
		}
	}
	
	public class ScoreGridViewAdapter extends MyBaseAdapter<String>{

		public ScoreGridViewAdapter(Context context, List<String> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView img;
			if (convertView == null) {
				img = new ImageView(context);
				// Each new cell is a fixed 160 by 160 pixel ImageView with center crop; a recycled
				// cell is reused as it is and only gets a new image.
				img.setLayoutParams(new AbsListView.LayoutParams(160, 160));
				img.setScaleType(ScaleType.CENTER_CROP);
			} else {
				img = (ImageView) convertView;
			}
			bitmapUtils.display(img, list.get(position));
			return img;
		}
		
	}
	
	
	
	/**
	 * Holder for one score_des_item row, filled by ViewUtils.inject from the annotated ids and
	 * kept in the row's tag.
	 */
	public class ViewHolder{
		@ViewInject(R.id.score_des_tv_score)
		private TextView score_des_tv_score;
		@ViewInject(R.id.score_des_tv_tname)
		private TextView score_des_tv_tname;
		@ViewInject(R.id.score_des_tv_sub)
		private TextView score_des_tv_sub;
		@ViewInject(R.id.score_des_item_timg)
		private ImageView score_des_item_timg;
		@ViewInject(R.id.score_des_tv_time)
		private TextView score_des_tv_time;
		@ViewInject(R.id.score_des_tv_tpy)
		private TextView score_des_tv_tpy;
		@ViewInject(R.id.score_des_gv)
		private MyGridView score_des_gv;
		@ViewInject(R.id.ll_sc_cha)
		private LinearLayout ll_sc_cha;
	}

}

/*
 * Shows one coupon's grab screen and, when the open button is tapped, submits a grab request for
 * it. initView picks one of three looks from the intent extras read in onCreate: sold out, not yet
 * grabbed (title plus equal or random wording), or the layout as inflated. Tapping open starts the
 * flip animation and reads the user's id and type from shared preferences. If the device is
 * online, getData then posts them with the coupon id. Only an errorCode of "1200" opens
 * QiangCouDetailActivity with isGrab "100" and closes this screen; the "everyone is grabbing" link
 * opens it with isGrab "0".
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.bean.CouponsFunBean;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v2.view.Rotate3d;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 抢优惠券
 */
public class QiangCouActivity extends Activity {

	/**
	 * Filled by ViewUtils.inject in onCreate, like the other annotated views, and null before that
	 * call.
	 */
	@ViewInject(R.id.ll_qiangcpu)
	private LinearLayout ll_qiangcpu;  //返回键
	@ViewInject(R.id.iv_open)
	private ImageView iv_open;   //打开按钮
	
	@ViewInject(R.id.tv_qiangtitle)
	private TextView tv_qiangtitle;  //第一行文本
	@ViewInject(R.id.tv_coups_tiele)
	private TextView tv_coups_tiele; //第二行文本
	
	@ViewInject(R.id.tv_lookeveryone)
	private TextView tv_lookeveryone;//大家都在抢  
	
	private Intent intent;         //意图对象
	
	/**
	 * Extras are kept as strings and compared with "0" through "0".equals(...), so a missing extra
	 * (null) falls into the non-"0" branches.
	 */
	private String id;//代金券id值
	/**
	 * Loaded from shared preferences on each tap of the open button, with null as the default when
	 * the key is absent.
	 */
	private String userId;//自己的用户id
	private String isGrab;//是否抢了
	private String showType;//0是等额，其他是随机
	private String isHave;//是否还有代金券
	private String title;//代金券的名字
	private String userType;//自己的userType
	/**
	 * Holds the parsed response of the latest grab request.
	 */
	private CouponsFunBean couponsFunBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qiangcou_activity);
		MyApplication.getInstance().addActivity(QiangCouActivity.this);
		// Must run before initView, which writes to the injected views.
		ViewUtils.inject(this);//注解
		
		id = getIntent().getStringExtra("id");
		title = getIntent().getStringExtra("title");
		isGrab = getIntent().getStringExtra("isGrab");
		isHave = getIntent().getStringExtra("isHave");
		showType = getIntent().getStringExtra("showType");
		
		LogUtils.e("--isGrab--"+isGrab);
		LogUtils.e("--isHave--"+isHave);
		
		// Calls initView only after the extras above are read, because it branches on isHave,
		// isGrab and showType.
		initView();
		
	}
	


	/**
	 * 初始化视图
	 */
	private void initView() {
		
		// isHave is checked first, so "0" shows the sold-out text whatever isGrab holds. With
		// isHave "1" and isGrab "1", neither branch runs and the views keep their layout defaults.
		if ("0".equals(isHave)) {//代金券全部抢完了
			iv_open.setVisibility(View.GONE);
			tv_qiangtitle.setText("手太慢，已抢光！");
		}else{
			
			if("0".equals(isGrab)){//没抢过---显示界面
				tv_qiangtitle.setText(title);
				tv_coups_tiele.setVisibility(View.VISIBLE);
				iv_open.setVisibility(View.VISIBLE);
				// Only "0" selects the equal-amount text; any other value, including null, selects
				// the random text.
				if ("0".equals(showType)) {
					tv_coups_tiele.setText("发了一个等额代金券");
				}else{
					tv_coups_tiele.setText("发了一个随机代金券");
				}
			}
		}
		
	}
	
	
	/**
	 * 点击事件
	 * @param view 
	 */
	@OnClick({R.id.ll_qiangcpu,R.id.iv_open,R.id.tv_lookeveryone})
	private void Click(View view) {
		
		
		switch (view.getId()) {
		case R.id.ll_qiangcpu:
			finish();
			break;
		case R.id.iv_open: //打开按钮
			// The animation starts before the network check, so it also plays when offline.
			applyRotation(0, 0, 90);
			userId = SharedPreferencesUtil.getStringData(
					getApplicationContext(), "userId", null);
			userType = SharedPreferencesUtil.getStringData(
					getApplicationContext(), "userType", null);
			
				// A return value of 0 means no network.
				int netstate = NetWorkUtil.hasNetWork(getApplicationContext());//判断是否有网，0：没有
				if(netstate == 0){
					Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
				}else{//有网则请求数据
					getData();
				}
			
			break;
			
		case R.id.tv_lookeveryone:
			intent = new Intent(getApplicationContext(),QiangCouDetailActivity.class);
			// Passing "0" makes the detail screen hide the user's own amount.
			intent.putExtra("isGrab", "0");
			intent.putExtra("id", id);
			startActivity(intent);
			// Finishing here takes this screen off the back stack, so Back from the detail screen
			// does not return to it.
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 获取网络数据
	 */
	private void getData() {
		
		
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId",userId);
		params.addBodyParameter("userType",userType);
		params.addBodyParameter("id", id);
		LogUtils.e("userId："+userId+"userType:"+userType+"id:"+id);
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.coupon.example/interface/acoupons/addCouponsUser.do",params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e("---抢枪抢------"+responseInfo.result);
				
				couponsFunBean = GsonUtil.jsonToBean(responseInfo.result,CouponsFunBean.class);
				// Calling equals on the "1200" literal means a null errorCode simply fails the
				// check. Any other code leaves the screen as it is.
				if ("1200".equals(couponsFunBean.errorCode)) {//成功
					
						intent = new Intent(getApplicationContext(),QiangCouDetailActivity.class);
						intent.putExtra("id", id);
						// Any value other than "0" makes the detail screen show the user's own
						// amount.
						intent.putExtra("isGrab", "100");
						startActivity(intent);
						finish();
				}
				
			}
		});
		
	}
	
	
	/**
	 * 打开优惠券
	 * @param positon
	 * @param start
	 * @param end
	 */
	private void applyRotation(int positon, float start, float end) {
		// The pivot is the image's current laid-out centre; a 200×200 view pivots at (100, 100).
		final float centerX = iv_open.getWidth() / 2.0f;
		final float centerY = iv_open.getHeight() / 2.0f;
		Rotate3d rotation = new Rotate3d(start, end, centerX, centerY,310.0f,true);
		rotation.setDuration(500);
		// Keeps the animation's end state after 500 ms instead of snapping back to the start.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		iv_open.startAnimation(rotation);
	}
}

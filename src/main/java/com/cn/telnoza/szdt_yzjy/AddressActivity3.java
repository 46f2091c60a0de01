/*
 * Lets the user create a new delivery address or edit an existing one; the integer extra
 * "addressTag" picks the mode (10 for new, 20 for edit). onCreate reads the address id, consignee,
 * phone, comma-separated address and default flag from the launching Intent, and in edit mode
 * fills the form from them. The region comes from ProvinceChooseDialog and is kept in nowProvince
 * as space-separated parts, which both the display and the save request are built from. Saving
 * checks the fields and then POSTs to a save or an update endpoint. On success, and on the back
 * button or back key, the activity reopens MyAddressActivity with addrId and finishes.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v2.view.ProvinceChooseDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 新增收货地址 & 修改收货地址
 */
public class AddressActivity3 extends Activity {

	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.address_detail_content)
	private EditText address_detail_content;
	@ViewInject(R.id.address_province_content)
	private TextView address_province_content;
	@ViewInject(R.id.address_code_content)
	private EditText address_code_content;
	@ViewInject(R.id.address_phone_content)
	private EditText address_phone_content;
	@ViewInject(R.id.address_consignee_content)
	private EditText address_consignee_content;
	@ViewInject(R.id.address_province)
	private RelativeLayout address_province;
	@ViewInject(R.id.address_default_iv)
	private ImageView address_default_iv;
	@ViewInject(R.id.address_default_fl)
	private FrameLayout address_default_fl;
	@ViewInject(R.id.address_save)
	private RelativeLayout address_save;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	/**
	 * Mirrors whether the default-address checkmark is visible; it is always toggled together with
	 * status.
	 */
	private boolean isChoose = false;//是否已选择默认地址
	/**
	 * Is -1 when the Intent has no "addrId"; it is sent as "id" only in edit mode and is always
	 * passed back to MyAddressActivity.
	 */
	private long addrId;// 地址ID
	/**
	 * 1 marks the default address and 0 any other; it is posted as the "status" parameter.
	 */
	private int status;//是否默认地址
	/**
	 * Holds three space-separated parts, province, city and county, such as "A B C", taken from
	 * address or from the dialog.
	 */
	private String nowProvince;//全局省市县
	private boolean isDialog = false;//ture时代表回退dialog被销毁时不改变省市的值
	private String consigneePerson;//收货人
	private String phone;//电话
	/**
	 * Has the comma-separated form "province,city,county,detail", so index 3 of the split is the
	 * detail line.
	 */
	private String address;//地址（省,市,县,详细地址）
	/**
	 * 10 means new and 20 means edit; the default -1 or any other value leaves the title unset,
	 * and the region and save clicks then do nothing.
	 */
	private int addressTag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_address);
		ViewUtils.inject(this);

		iv_back.setVisibility(View.VISIBLE);
		addrId = getIntent().getLongExtra("addrId", -1);//获得地址ID
		consigneePerson = getIntent().getStringExtra("consignee");
		phone = getIntent().getStringExtra("phone");
		address = getIntent().getStringExtra("addr");

		//获取省市县   （重点！广东省 广州市 广州市		此种省市外面包一个省市）
		if (!TextUtils.isEmpty(address)) {
			// Turns the commas into spaces so the value matches the dialog's format, and save can
			// split it on spaces: "A,B,C,D" gives "A B C".
			nowProvince = address.split(",")[0] + " " + address.split(",")[1] + " " + address.split(",")[2];
		}
		status = getIntent().getIntExtra("status",0);

		addressTag = getIntent().getIntExtra("addressTag",-1);
		if(addressTag == 20){
			tv_main_title.setText("修改地址");
			address_consignee_content.setText(consigneePerson);
			address_phone_content.setText(phone);
			// A two-level region is stored with the province repeated as the city, so the
			// duplicate is hidden from display: "X,X,Y,D" shows "X Y". nowProvince still keeps all
			// three parts, so the save request sends "X,X,Y".
			if(address.split(",")[0].equals(address.split(",")[1])){
				address_province_content.setText(address.split(",")[0]+" "+address.split(",")[2]);
			}else{
				address_province_content.setText(address.split(",")[0]+" "+address.split(",")[1]+" "+address.split(",")[2]);
			}
			address_detail_content.setText(address.split(",")[3]);
			// Shows the checkmark and sets isChoose so the first tap on address_default_fl clears
			// the saved default rather than setting it again.
			if(status == 1){
				address_default_iv.setVisibility(View.VISIBLE);
				isChoose = true;
			}
		}else if(addressTag == 10){
			tv_main_title.setText("新增地址");
		}

	}

	@OnClick({ R.id.iv_back, R.id.address_province, R.id.address_default_fl, R.id.address_save })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:// 返回
			// Returns by starting MyAddressActivity again with addrId rather than only finishing.
			Intent intent = new Intent(AddressActivity3.this, MyAddressActivity.class);
			intent.putExtra("addrId", addrId);
			startActivity(intent);
			finish();
			break;
		case R.id.address_province:{// 省市县

			if(addressTag == 10){
				ProvinceChooseDialog provinceChooseDialog = new ProvinceChooseDialog(this);
				// Passing null opens the dialog with no preset region; edit mode passes
				// nowProvince instead.
				provinceChooseDialog.setDialogView(null);
				provinceChooseDialog.show();

				// Cleared before each dialog so its dismiss listener will accept the new choice.
				isDialog = false;//false保证dialog不销毁时重新取值

				//dialog的销毁事件
				provinceChooseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						//保证回退键也能进入
						if (!TextUtils.isEmpty(SharedPreferencesUtil.getStringData(AddressActivity3.this,"dialog",null)) && !isDialog) {
							nowProvince = provinceChooseDialog.getData();
							//若只有两级，去除header
							if(nowProvince.split(" ")[0].equals(nowProvince.split(" ")[1])){
								address_province_content.setText(nowProvince.split(" ")[0]+" "+nowProvince.split(" ")[2]);
							}else{
								address_province_content.setText(nowProvince);
							}
						}
					}
				});
			}else if(addressTag == 20){
				ProvinceChooseDialog provinceChooseDialog = new ProvinceChooseDialog(this);
				// Opens the dialog at the region already saved for this address.
				provinceChooseDialog.setDialogView(nowProvince);
				provinceChooseDialog.show();

				isDialog = false;//false保证dialog不销毁时重新取值

				//dialog的销毁事件
				provinceChooseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						//保证回退键也能进入
						if (!TextUtils.isEmpty(SharedPreferencesUtil.getStringData(AddressActivity3.this,"dialog",null)) && !isDialog) {
							nowProvince = provinceChooseDialog.getData();
							//若只有两级，去除header
							if(nowProvince.split(" ")[0].equals(nowProvince.split(" ")[1])){
								address_province_content.setText(nowProvince.split(" ")[0]+" "+nowProvince.split(" ")[2]);
							}else{
								address_province_content.setText(nowProvince);
							}
						}
					}
				});
			}
		}
		break;
		case R.id.address_default_fl:// 是否为默认地址
			// status is set to 1 exactly when the checkmark is made visible, and back to 0 when it
			// is hidden.
			if (isChoose) {
				address_default_iv.setVisibility(View.GONE);
				isChoose = false;
				status = 0;
			} else {
				address_default_iv.setVisibility(View.VISIBLE);
				isChoose = true;
				status = 1;
			}
			break;
		case R.id.address_save:{// 保存
			final String consignee = address_consignee_content.getText().toString();//收货人
			final String phone = address_phone_content.getText().toString();//联系方式
			final String code = address_code_content.getText().toString();//邮政编码
			final String detailAddress = address_detail_content.getText().toString();//详细地址
			// matches() must cover the whole string: 11 digits, starting with 1, second digit 3–9.
			// "13800000000" passes and "12345678901" fails.
			String telRegex = "[1][3-9]\\d{9}";//手机号正则
			// Six digits not starting with 0; the postal code is optional and is checked only when
			// non-empty.
			String codeRegex="^[1-9][0-9]{5}$";//邮编正则
			
			// Each failed check shows a toast and breaks out of the switch, so no request is sent.
			if(TextUtils.isEmpty(consignee)){
				Toast.makeText(this, "收货人不能为空哦", Toast.LENGTH_SHORT).show();
				break;
			}
			if(TextUtils.isEmpty(phone)){
				Toast.makeText(this, "联系方式不能为空哦", Toast.LENGTH_SHORT).show();
				break;
			}
			if(!phone.matches(telRegex)){
				Toast.makeText(this, "请输入正确的手机号哦", Toast.LENGTH_SHORT).show();
				break;
			}
			if(!TextUtils.isEmpty(code)&&!code.matches(codeRegex)){
				Toast.makeText(this, "请输入正确的邮政编码哦", Toast.LENGTH_SHORT).show();
				break;
			}
			// nowProvince is empty only when neither the Intent nor the dialog supplied a region.
			if(TextUtils.isEmpty(detailAddress)||TextUtils.isEmpty(nowProvince)){
				Toast.makeText(this, "地址不能为空哦", Toast.LENGTH_SHORT).show();
				break;
			}

			if(addressTag == 10){
				HttpUtils httpUtils = new HttpUtils();
				RequestParams params = new RequestParams();
				// userId and userType come from shared preferences.
				String userId = SharedPreferencesUtil.getStringData(this, "userId", null);
				String userType = SharedPreferencesUtil.getStringData(this, "userType", null);
				params.addBodyParameter("userId",userId);
				params.addBodyParameter("userType",userType);
				params.addBodyParameter("userName",consignee);
				params.addBodyParameter("phone",phone);
				params.addBodyParameter("status",status+"");
				// Rebuilds the comma form read in onCreate: "A B C" with detail "D" becomes
				// "A,B,C,D".
				params.addBodyParameter("addr",nowProvince.split(" ")[0]+","+nowProvince.split(" ")[1]+","+nowProvince.split(" ")[2]+","+detailAddress);
				// The response body is not read; any successful HTTP reply shows the toast and
				// returns to the list.
				httpUtils.send(HttpRequest.HttpMethod.POST, "https://app.example/interface/useraddr/save.do", params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Toast.makeText(AddressActivity3.this, "保存成功", Toast.LENGTH_SHORT).show();
						//跳转到MyAddressActivity
						Intent intent3 = new Intent(AddressActivity3.this, MyAddressActivity.class);
						intent3.putExtra("addrId",addrId);
						startActivity(intent3);
						finish();
					}
					@Override
					public void onFailure(HttpException e, String s) {

					}
				});
			}else if(addressTag == 20){//修改
				HttpUtils httpUtils = new HttpUtils();
				RequestParams params = new RequestParams();
				String userId = SharedPreferencesUtil.getStringData(this, "userId", null);
				String userType = SharedPreferencesUtil.getStringData(this, "userType", null);
				params.addBodyParameter("userId",userId);
				params.addBodyParameter("userType",userType);
				// The update request differs from the save request only by this "id" field and by
				// the endpoint.
				params.addBodyParameter("id",String.valueOf(addrId));
				params.addBodyParameter("userName",consignee);
				params.addBodyParameter("phone",phone);
				params.addBodyParameter("status",status+"");
				params.addBodyParameter("addr",nowProvince.split(" ")[0]+","+nowProvince.split(" ")[1]+","+nowProvince.split(" ")[2]+","+detailAddress);
				httpUtils.send(HttpRequest.HttpMethod.POST, "https://app.example/interface/useraddr/update.do", params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Toast.makeText(AddressActivity3.this, "修改成功", Toast.LENGTH_SHORT).show();
						//跳转到MyAddressActivity
						Intent intent3 = new Intent(AddressActivity3.this, MyAddressActivity.class);
						intent3.putExtra("addrId",addrId);
						startActivity(intent3);
						finish();
					}
					@Override
					public void onFailure(HttpException e, String s) {

					}
				});
			}

		}
		break;
		default:
			break;
		}
	}
	
	//监听手机返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Set before finishing so a region dialog that is still open skips its update when it
			// is dismissed.
			isDialog = true;//改成ture时dialog不销毁也能返回
			//跳转到MyAddressActivity
			Intent intent = new Intent(AddressActivity3.this, MyAddressActivity.class);
			intent.putExtra("addrId",addrId);
			startActivity(intent);
			finish();
		}
		// super.onKeyDown still runs after finish(), so the default back handling applies as well.
		return super.onKeyDown(keyCode, event);
	}

}

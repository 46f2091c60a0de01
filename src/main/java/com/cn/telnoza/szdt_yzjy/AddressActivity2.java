/*
 * Lets the user add a new delivery address or edit an existing one, chosen by the addressTag extra
 * (10 adds, 20 edits), then returns to ConsigneeAddressActivity2. onCreate reads the order details
 * and any existing address from the Intent. onClick handles region picking through
 * ProvinceChooseDialog, toggles the default flag, and validates and posts the form. The region is
 * kept in nowProvince as three space-separated parts, and it is sent joined by commas with the
 * detail line, the same comma format onCreate parses. Each way out (back button, back key or a
 * successful save) forwards the order extras with tag 2 and finishes.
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

import com.cn.telnoza.szdt_v2.bean.ShoppingCarBean;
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

import java.io.Serializable;
import java.util.List;

public class AddressActivity2 extends Activity {
	@ViewInject(R.id.iv_back)//返回按钮
	private ImageView iv_back;
	@ViewInject(R.id.tv_main_title)//头部标题
	private TextView tv_main_title;
	@ViewInject(R.id.address_consignee_content)//收货人姓名
	private EditText address_consignee_content;
	@ViewInject(R.id.address_phone_content)//联系方式
	private EditText address_phone_content;
	@ViewInject(R.id.address_code_content)//邮政编码
	private EditText address_code_content;
	@ViewInject(R.id.address_detail_content)//详细地址
	private EditText address_detail_content;
	@ViewInject(R.id.address_default_fl)//默认地址浮层点击
	private FrameLayout address_default_fl;
	@ViewInject(R.id.address_default_iv)//是否设为默认地址
	private ImageView address_default_iv;
	@ViewInject(R.id.address_save)//保存地址
	private RelativeLayout address_save;
	@ViewInject(R.id.address_province)//地区选择
	private RelativeLayout address_province;
	@ViewInject(R.id.address_province_content)//地区显示
	private TextView address_province_content;
	/**
	 * Mirrors whether the default-address tick is shown; address_default_fl flips it together with
	 * status.
	 */
	private boolean isChoose=false;
	private String province;
	private int addressTag;//添加地址或者修改地址的标签
	/**
	 * 1 marks the address as default and 0 otherwise; it is sent as a string in both the save and
	 * update requests.
	 */
	private int status;//默认地址状态
	/**
	 * Reads as -1 when the Intent carries none; it is sent as the id parameter only on update.
	 */
	private long addrId;//地址ID
	/**
	 * Raw address from the Intent in the form part1,part2,part3,detail; passed back unchanged when
	 * leaving without saving.
	 */
	private String address;
	private String consigneePerson;
	private String phone;
	/**
	 * Selected region as three space-separated parts; it must be non-empty before saving and is
	 * cleared for a new address.
	 */
	private String nowProvince;
	/**
	 * Set by the back key; while true, a dismissed region dialog leaves nowProvince and the label
	 * untouched. Reset to false each time a dialog opens.
	 */
	private boolean isDialog=false;
	
	private List<ShoppingCarBean.Good> chooseGoods;
	private double price;//商品价格
	private int id;//商品ID
	private double money;//总价钱
	private String picture;//商品图片
	private String buyNum;//购买件数
	private String title;//商品名称
	/**
	 * couponsInfoId and coursePrice, like the product fields above, are only carried from the
	 * incoming Intent to whichever screen opens next.
	 */
	private int couponsInfoId;
	private double coursePrice;
	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_address);
		// Injection must run after setContentView so the annotated fields find their views;
		// without it the next line would hit a null field.
		ViewUtils.inject(this);
		iv_back.setVisibility(View.VISIBLE);
		buyNum=getIntent().getStringExtra("buyNum");
		picture=getIntent().getStringExtra("picture");
		title=getIntent().getStringExtra("title");
		// Missing numeric extras read as -1, except status, which reads as 0.
		couponsInfoId=getIntent().getIntExtra("couponsInfoId",-1);
		coursePrice=getIntent().getDoubleExtra("coursePrice", -1);
		price=getIntent().getDoubleExtra("price", -1);
		id=getIntent().getIntExtra("id", -1);
		money=getIntent().getDoubleExtra("money", -1);
		addrId=getIntent().getLongExtra("addrId",-1);
		consigneePerson=getIntent().getStringExtra("consignee");
		phone=getIntent().getStringExtra("phone");
		address=getIntent().getStringExtra("addr");
		// The address is expected to have at least three comma parts; for example "A,B,C,Road 5"
		// gives nowProvince "A B C", the form the dialog and save code split on spaces.
		if(!TextUtils.isEmpty(address)){
			nowProvince=address.split(",")[0]+" "+address.split(",")[1]+" "+address.split(",")[2];
		}
		status=getIntent().getIntExtra("status",0);
		addressTag=getIntent().getIntExtra("addressTag",-1);
		if(addressTag==20){//修改地址
			tv_main_title.setText("修改地址");
			address_consignee_content.setText(consigneePerson);
			address_phone_content.setText(phone);
			// When the first two parts match, the second is dropped from the label, so "X,X,Y,Road
			// 5" shows "X Y"; nowProvince still keeps all three parts.
			if(address.split(",")[0].equals(address.split(",")[1])) {
				address_province_content.setText(address.split(",")[0] + " " + address.split(",")[2]);
			}else{
				address_province_content.setText(address.split(",")[0] + " " + address.split(",")[1]+" "+address.split(",")[2]);
			}
			// The fourth comma part fills the detail field, so editing expects four parts.
			address_detail_content.setText(address.split(",")[3]);
			if(status==1){
				address_default_iv.setVisibility(View.VISIBLE);
				isChoose=true;
			}
		}else if(addressTag==10){//增加地址
			tv_main_title.setText("新增地址");
			// Cleared so that saving a new address needs a region picked in the dialog first.
			nowProvince=null;
		}
	}

	@OnClick({R.id.address_province, R.id.address_default_fl, R.id.address_save, R.id.iv_back})
	public void onClick(View view) {
		switch (view.getId()) {
			// Returns with the values received in onCreate rather than the edited form, so unsaved
			// changes are dropped.
			case R.id.iv_back:
				Intent intent=new Intent(AddressActivity2.this,ConsigneeAddressActivity2.class);
				intent.putExtra("tag",2);
				intent.putExtra("addrId",addrId);
				intent.putExtra("addr",address);
				intent.putExtra("userName",consigneePerson);
				intent.putExtra("phone",phone);
				intent.putExtra("price",price);
				intent.putExtra("id",id);
				intent.putExtra("money",money);
				intent.putExtra("picture",picture);
				intent.putExtra("buyNum",buyNum);
				intent.putExtra("title",title);
				intent.putExtra("couponsInfoId",couponsInfoId);
				intent.putExtra("coursePrice",coursePrice);
				startActivity(intent);
				finish();
				break;
			case R.id.address_province:
				if (addressTag == 10) {//新增地址
					ProvinceChooseDialog provinceChooseDialog = new ProvinceChooseDialog(AddressActivity2.this);
					// A new address opens the dialog with no preset; the edit branch below seeds
					// it with the current nowProvince.
					provinceChooseDialog.setDialogView(null);
					provinceChooseDialog.show();
					// Cleared on each open so that only a back-key press after this point blocks
					// the update.
					isDialog=false;
					provinceChooseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// The dialog's outcome is read from the shared preference key
							// "dialog"; null or empty keeps the previous region.
							String dialogStatus=SharedPreferencesUtil.getStringData(AddressActivity2.this,"dialog",null);
							// 仅在选择了地区且不是返回键关闭时更新显示
							if(!TextUtils.isEmpty(dialogStatus)&&!isDialog) {
								nowProvince = provinceChooseDialog.getData();
								// getData() is split on spaces into three parts; "X X Y" is shown
								// as "X Y" and "A B C" as it is, while nowProvince keeps the full
								// string.
								if(nowProvince.split(" ")[0].equals(nowProvince.split(" ")[1])) {
									address_province_content.setText(nowProvince.split(" ")[0] + " " + nowProvince.split(" ")[2]);
								}else{
									address_province_content.setText(nowProvince);
								}
							}
						}
					});
				} else if (addressTag == 20) {//修改地址
					ProvinceChooseDialog provinceChooseDialog = new ProvinceChooseDialog(AddressActivity2.this);
					provinceChooseDialog.setDialogView(nowProvince);
					provinceChooseDialog.show();
					isDialog=false;
					provinceChooseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							String dialogStatus=SharedPreferencesUtil.getStringData(AddressActivity2.this,"dialog",null);
							if(!TextUtils.isEmpty(dialogStatus)&&!isDialog){
								nowProvince = provinceChooseDialog.getData();
								if(nowProvince.split(" ")[0].equals(nowProvince.split(" ")[1])) {
									address_province_content.setText(nowProvince.split(" ")[0] + " " + nowProvince.split(" ")[2]);
								}else{
									address_province_content.setText(nowProvince);
								}
							}
						}
					});
				}
				break;
			case R.id.address_default_fl:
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
			case R.id.address_save:
				// Declared final because the request callbacks read them; this local phone hides
				// the field, which keeps the value from the Intent.
				final String userName=address_consignee_content.getText().toString();//收货人姓名
				final String phone=address_phone_content.getText().toString();//手机号码
				String code=address_code_content.getText().toString();//邮政编码
				final String detail=address_detail_content.getText().toString();
				// The phone must be eleven digits, starting with 1 and then 3 to 9; the postcode
				// must be six digits not starting with 0.
				String regex="[1][3-9]\\d{9}";
				String postcodeRegex="^[1-9][0-9]{5}$";
				// Checks run in order and only the first failure is shown; the postcode is checked
				// only when something was typed.
				if(TextUtils.isEmpty(userName)){
					Toast.makeText(this,"收货人不能为空哦",Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(phone)){
					Toast.makeText(this,"联系方式不能为空哦",Toast.LENGTH_SHORT).show();
				}else if(!phone.matches(regex)){
					Toast.makeText(this,"请输入正确的手机号哦",Toast.LENGTH_SHORT).show();
				}else if(!TextUtils.isEmpty(code)&&!code.matches(postcodeRegex)) {
					Toast.makeText(this, "请输入正确的邮政编码哦", Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(detail)||TextUtils.isEmpty(nowProvince)){
					Toast.makeText(this,"地址不能为空哦",Toast.LENGTH_SHORT).show();
				}else{
					// Add and edit send the same fields to different endpoints; only edit adds id
					// from addrId.
					if(addressTag==10) {
						HttpUtils httpUtils = new HttpUtils();
						RequestParams params = new RequestParams();
						// userId and userType come from shared preferences, with null as the
						// default.
						String userId = SharedPreferencesUtil.getStringData(this, "userId", null);
						String userType = SharedPreferencesUtil.getStringData(this, "userType", null);
						params.addBodyParameter("userId", userId);
						params.addBodyParameter("userType", userType);
						params.addBodyParameter("userName", userName);
						params.addBodyParameter("phone", phone);
						params.addBodyParameter("status", String.valueOf(status));
						// Rebuilds the comma format read in onCreate; nowProvince "A B C" with
						// detail "Road 5" gives "A,B,C,Road 5".
						params.addBodyParameter("addr", nowProvince.split(" ")[0] + "," + nowProvince.split(" ")[1] + "," + nowProvince.split(" ")[2]+","+detail);
						// Sent asynchronously; the activity stays open until onSuccess opens the
						// address list and finishes, and onFailure does nothing, so the typed form
						// stays.
						httpUtils.send(HttpRequest.HttpMethod.POST, "https://b.shop.example/interface/useraddr/save.do", params, new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								Toast.makeText(AddressActivity2.this, "保存成功", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(AddressActivity2.this, ConsigneeAddressActivity2.class);
								intent.putExtra("tag", 2);
								// This intent carries no addrId, and the response body is not
								// read.
								intent.putExtra("addr",nowProvince.split(" ")[0] + "," + nowProvince.split(" ")[1] + "," + nowProvince.split(" ")[2]+","+detail);
								intent.putExtra("userName", userName);
								intent.putExtra("phone", phone);
								intent.putExtra("price",price);
								intent.putExtra("id",id);
								intent.putExtra("money",money);
								intent.putExtra("picture",picture);
								intent.putExtra("buyNum",buyNum);
								intent.putExtra("title",title);
								intent.putExtra("couponsInfoId",couponsInfoId);
								intent.putExtra("coursePrice",coursePrice);
								startActivity(intent);
								finish();
							}

							@Override
							public void onFailure(HttpException e, String s) {

							}
						});
					}else if(addressTag==20) {
						HttpUtils httpUtils = new HttpUtils();
						RequestParams params = new RequestParams();
						String userId = SharedPreferencesUtil.getStringData(this, "userId", null);
						String userType = SharedPreferencesUtil.getStringData(this, "userType", null);
						params.addBodyParameter("userId", userId);
						params.addBodyParameter("userType", userType);
						params.addBodyParameter("id",String.valueOf(addrId));
						params.addBodyParameter("userName", userName);
						params.addBodyParameter("phone", phone);
						params.addBodyParameter("status", String.valueOf(status));
						params.addBodyParameter("addr", nowProvince.split(" ")[0] + "," + nowProvince.split(" ")[1] + "," + nowProvince.split(" ")[2]+","+detail);
						httpUtils.send(HttpRequest.HttpMethod.POST, "https://b.shop.example/interface/useraddr/update.do", params, new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								Toast.makeText(AddressActivity2.this, "修改成功", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(AddressActivity2.this, ConsigneeAddressActivity2.class);
								intent.putExtra("tag", 2);
								intent.putExtra("addrId",addrId);
								// Same comma string as the request, so the list screen receives
								// what the server was sent.
								intent.putExtra("addr", nowProvince.split(" ")[0] + "," + nowProvince.split(" ")[1] + "," + nowProvince.split(" ")[2]+","+detail);
								intent.putExtra("userName", userName);
								intent.putExtra("phone", phone);
								intent.putExtra("chooseGoods", (Serializable)chooseGoods);
								intent.putExtra("price",price);
								intent.putExtra("id",id);
								intent.putExtra("money",money);
								intent.putExtra("picture",picture);
								intent.putExtra("buyNum",buyNum);
								intent.putExtra("title",title);
								intent.putExtra("couponsInfoId",couponsInfoId);
								intent.putExtra("coursePrice",coursePrice);
								startActivity(intent);
								finish();
							}

							@Override
							public void onFailure(HttpException e, String s) {

							}
						});
					}
				}
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 limits this to the first event of a press, so holding back does not
		// start the list screen again and again.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Marks a back-key exit so that a region dialog dismissed afterwards does not change
			// nowProvince.
			isDialog=true;
			Intent intent=new Intent(AddressActivity2.this,ConsigneeAddressActivity2.class);
			intent.putExtra("tag",2);
			intent.putExtra("addrId",addrId);
			intent.putExtra("addr",address);
			intent.putExtra("userName",consigneePerson);
			intent.putExtra("phone",phone);
			intent.putExtra("price",price);
			intent.putExtra("id",id);
			intent.putExtra("money",money);
			intent.putExtra("picture",picture);
			intent.putExtra("buyNum",buyNum);
			intent.putExtra("title",title);
			intent.putExtra("couponsInfoId",couponsInfoId);
			intent.putExtra("coursePrice",coursePrice);
			startActivity(intent);
			finish();
		}
		// The event still goes to the default handling after finish(), and its result is returned.
		return super.onKeyDown(keyCode, event);
	}
}

/*
 * Lets the user add a new shipping address or edit an existing one, chosen by the "addressTag"
 * extra: 10 means add and 20 means edit. onCreate reads the caller's extras, where an address is
 * stored as "province,city,district,detail", and fills the form in edit mode. Save checks the
 * fields, then POSTs to a save or update endpoint; on success it opens ConsigneeAddressActivity
 * with the new values. The cart data (chooseGoods, price, id, money) is passed through unchanged
 * on every exit. The shared field nowProvince holds the chosen region as three space-separated
 * parts and must be set before save.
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

/**
 * 收货地址activity
 * 
 */
public class AddressActivity extends Activity {
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.address_save)
	private RelativeLayout address_save;
	@ViewInject(R.id.address_consignee_content)
	private EditText address_consignee_content;
	@ViewInject(R.id.address_phone_content)
	private EditText address_phone_content;
	@ViewInject(R.id.address_code_content)
	private EditText address_code_content;
	@ViewInject(R.id.address_default_fl)
	private FrameLayout address_default_fl;
	@ViewInject(R.id.address_province)
	private RelativeLayout address_province;
	@ViewInject(R.id.address_province_content)
	private TextView address_province_content;
	@ViewInject(R.id.address_detail_content)
	private EditText address_detail_content;
	@ViewInject(R.id.address_default_iv)
	private ImageView address_default_iv;

	/**
	 * Mode flag read from the intent, -1 when the extra is absent. In that case the title is left
	 * as is, and both the province picker and save do nothing.
	 */
	private int addressTag;
	/**
	 * Mirrors whether the default checkmark is visible; it is always flipped together with status.
	 */
	private boolean isChoose = false;
	private int status;// 状态 0：普通地址 1：默认地址
	private int id;
	private double money;
	private long addrId;// 收货人地址id
	private String consigneePerson;// 收货人
	private String phone;// 收货人电话号
	private String address;// 收货人地址
	private List<ShoppingCarBean.Good> chooseGoods;
	private String province;// 省份
	/**
	 * Read by save through split(" ")[0..2], so it must hold at least three space-separated parts.
	 * It is filled from the intent in edit mode or from the picker dialog.
	 */
	private String nowProvince;// 当前的省份
	private double price;
	/**
	 * Set to true by the back-key handler and reset to false each time the picker opens; the
	 * dismiss listener only updates the region while it is false.
	 */
	private boolean isDialog = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_address);

		// 自动加载控件
		ViewUtils.inject(this);

		// 初始化布局内容
		iv_back.setVisibility(View.VISIBLE);

		// 获得信息
		chooseGoods = (List<ShoppingCarBean.Good>) getIntent().getSerializableExtra("chooseGoods");
		// Numeric extras default to -1 when the caller did not supply them; they are only passed
		// back on exit.
		price = getIntent().getDoubleExtra("price", -1);
		id = getIntent().getIntExtra("id", -1);
		money = getIntent().getDoubleExtra("money", -1);
		addrId = getIntent().getLongExtra("addrId", -1);
		consigneePerson = getIntent().getStringExtra("consignee");
		phone = getIntent().getStringExtra("phone");
		address = getIntent().getStringExtra("addr");
		if (!TextUtils.isEmpty(address)) {
			// Turns the first three comma parts into the space-separated form, e.g. "A,B,C,D"
			// gives "A B C". It needs at least three comma parts.
			nowProvince = address.split(",")[0] + " " + address.split(",")[1] + " " + address.split(",")[2];
		}
		status = getIntent().getIntExtra("status", 0);
		addressTag = getIntent().getIntExtra("addressTag", -1);
		// Edit mode fills the form from the extras.
		if (addressTag == 20) {
			tv_main_title.setText("修改地址");
			address_consignee_content.setText(consigneePerson);
			address_phone_content.setText(phone);
			// When province and city are equal, e.g. "X,X,Y,D", the label shows just "X Y", while
			// nowProvince keeps all three parts.
			if (address.split(",")[0].equals(address.split(",")[1])) {
				address_province_content.setText(address.split(",")[0] + " " + address.split(",")[2]);
			} else {
				address_province_content.setText(address.split(",")[0] + " " + address.split(",")[1] + " "
						+ address.split(",")[2]);
			}

			// Index 3 is the detail text up to the next comma, if there is one.
			address_detail_content.setText(address.split(",")[3]);
			// A default address starts with the checkmark shown, so the first toggle clears it.
			if (status == 1) {
				address_default_iv.setVisibility(View.VISIBLE);
				isChoose = true;
			}
		} else if (addressTag == 10) {
			tv_main_title.setText("新增地址");
			// Add mode starts with no region, so save refuses until the picker has been used.
			nowProvince = null;
		}
	}

	/**
	 * After ViewUtils.inject, xUtils routes clicks on these four view ids here.
	 */
	@OnClick({ R.id.iv_back, R.id.address_save, R.id.address_default_fl, R.id.address_province })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:// 点击退回上一个界面
			// 退回到收货地址界面
			Intent intent = new Intent(AddressActivity.this, ConsigneeAddressActivity.class);
			// Back returns the address values the screen was opened with, not what the user typed.
			// onKeyDown does the same.
			intent.putExtra("tag", 1);
			intent.putExtra("addrId", addrId);
			intent.putExtra("addr", address);
			intent.putExtra("userName", consigneePerson);
			intent.putExtra("phone", phone);
			intent.putExtra("chooseGoods", (Serializable) chooseGoods);
			intent.putExtra("price", price);
			intent.putExtra("id", id);
			intent.putExtra("money", money);
			startActivity(intent);
			finish();
			break;
		case R.id.address_province:// 选择省
			if (addressTag == 10) {
				// In add mode the picker opens with no preset region; edit mode below passes the
				// current nowProvince.
				final ProvinceChooseDialog provinceChooseDialog = new ProvinceChooseDialog(AddressActivity.this);
				provinceChooseDialog.setDialogView(null);
				provinceChooseDialog.show();
				isDialog = false;
				provinceChooseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// The region is taken from the dialog only when the "dialog" preference is
						// non-empty and back was not pressed.
						if (!TextUtils.isEmpty(SharedPreferencesUtil.getStringData(AddressActivity.this, "dialog",
								null))
								&& !isDialog) {
							nowProvince = provinceChooseDialog.getData();
							// Same collapse rule as in onCreate: "X X Y" is shown as "X Y".
							if (nowProvince.split(" ")[0].equals(nowProvince.split(" ")[1])) {
								address_province_content.setText(nowProvince.split(" ")[0] + " "
										+ nowProvince.split(" ")[2]);
							} else {
								address_province_content.setText(nowProvince);
							}
						}
					}
				});
			} else if (addressTag == 20) {
				final ProvinceChooseDialog provinceChooseDialog = new ProvinceChooseDialog(AddressActivity.this);
				provinceChooseDialog.setDialogView(nowProvince);
				provinceChooseDialog.show();
				isDialog = false;
				provinceChooseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (!TextUtils.isEmpty(SharedPreferencesUtil.getStringData(AddressActivity.this, "dialog",
								null))
								&& !isDialog) {
							nowProvince = provinceChooseDialog.getData();
							if (nowProvince.split(" ")[0].equals(nowProvince.split(" ")[1])) {
								address_province_content.setText(nowProvince.split(" ")[0] + " "
										+ nowProvince.split(" ")[2]);
							} else {
								address_province_content.setText(nowProvince);
							}
						}
					}
				});
			}

			break;
		// Toggles the status that save sends: 0 is an ordinary address, 1 is the default.
		case R.id.address_default_fl:// 点击设为默认按钮,切换选中和未选中状态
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
		case R.id.address_save:// 点击保存
			final String userName = address_consignee_content.getText().toString();// 收货人
			final String phoneNum = address_phone_content.getText().toString();// 电话
			String code = address_code_content.getText().toString();// 邮政编码
			final String detailAddress = address_detail_content.getText().toString();// 详细地址

			// matches() must cover the whole input, so surrounding spaces or a 12th digit fail.
			String telRegex = "[1][3-9]\\d{9}";// "[1]"代表第1位为数字1，"[3-9]"代表第二位可以为3到9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
			// Six digits, the first one nonzero. The postal code is optional: it is only checked
			// when filled in and is not added to either request.
			String zipRegex = "^[1-9][0-9]{5}$";// 邮政编码的格式

			// Checks run in order; the first failure shows a toast and nothing is sent.
			if (TextUtils.isEmpty(userName)) {
				Toast.makeText(this, "收货人不能为空哦", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(phoneNum)) {
				Toast.makeText(this, "联系方式不能为空哦", Toast.LENGTH_SHORT).show();
			} else if (!phoneNum.matches(telRegex)) {
				Toast.makeText(this, "请输入正确的手机号哦", Toast.LENGTH_SHORT).show();
			} else if (!TextUtils.isEmpty(code) && !code.matches(zipRegex)) {
				Toast.makeText(this, "请输入正确的邮政编码哦", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(detailAddress) || TextUtils.isEmpty(nowProvince)) {
				Toast.makeText(this, "地址不能为空哦", Toast.LENGTH_SHORT).show();
			} else {

				if (addressTag == 10) {// 添加地址
					HttpUtils httpUtils = new HttpUtils();
					RequestParams params = new RequestParams();
					// 添加两个参数
					String userId = SharedPreferencesUtil.getStringData(AddressActivity.this, "userId", null);
					String userType = SharedPreferencesUtil.getStringData(AddressActivity.this, "userType", null);
					params.addBodyParameter("userId", userId);
					params.addBodyParameter("userType", userType);
					// 添加名称、电话、地址、是否设为默认地址
					params.addBodyParameter("userName", userName);
					params.addBodyParameter("phone", phoneNum);
					params.addBodyParameter("status", String.valueOf(status));
					// Rebuilds the comma format that onCreate parses, e.g. region "A B C" with
					// detail "D" gives "A,B,C,D".
					params.addBodyParameter("addr", nowProvince.split(" ")[0] + "," + nowProvince.split(" ")[1] + ","
							+ nowProvince.split(" ")[2] + "," + detailAddress);

					// The request runs asynchronously; the screen stays open until a callback
					// fires.
					httpUtils.send(HttpRequest.HttpMethod.POST, "https://b.shop.example/interface/useraddr/save.do", params,
							new RequestCallBack<String>() {
								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									// Any successful HTTP response counts as saved; the response
									// body is not read.
									Toast.makeText(AddressActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
									// 保存成功之后要返回了收货地址界面
									Intent intent = new Intent(AddressActivity.this, ConsigneeAddressActivity.class);
									// tag 1 is passed on every route back to
									// ConsigneeAddressActivity.
									intent.putExtra("tag", 1);
									intent.putExtra("addr", nowProvince.split(" ")[0] + ","
											+ nowProvince.split(" ")[1] + "," + nowProvince.split(" ")[2] + ","
											+ detailAddress);
									intent.putExtra("userName", userName);
									intent.putExtra("phone", phoneNum);
									intent.putExtra("chooseGoods", (Serializable) chooseGoods);
									intent.putExtra("price", price);
									intent.putExtra("id", id);
									intent.putExtra("money", money);
									startActivity(intent);
									finish();
								}

								@Override
								public void onFailure(HttpException error, String msg) {

								}
							});
				} else if (addressTag == 20) {
					HttpUtils httpUtils = new HttpUtils();
					RequestParams params = new RequestParams();
					// 添加两个参数
					String userId = SharedPreferencesUtil.getStringData(AddressActivity.this, "userId", null);
					String userType = SharedPreferencesUtil.getStringData(AddressActivity.this, "userType", null);
					params.addBodyParameter("userId", userId);
					params.addBodyParameter("userType", userType);
					// Update also sends the stored address id as "id", which is -1 if the extra
					// was missing.
					params.addBodyParameter("id", String.valueOf(addrId));
					// 添加姓名、电话、是否设为默认地址、地址
					params.addBodyParameter("userName", userName);
					params.addBodyParameter("phone", phoneNum);
					params.addBodyParameter("status", String.valueOf(status));
					params.addBodyParameter("addr", nowProvince.split(" ")[0] + "," + nowProvince.split(" ")[1] + ","
							+ nowProvince.split(" ")[2] + "," + detailAddress);

					httpUtils.send(HttpRequest.HttpMethod.POST, "https://b.shop.example/interface/useraddr/update.do", params,
							new RequestCallBack<String>() {
								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									Toast.makeText(AddressActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
									// 保存成功之后要返回了收货地址界面
									Intent intent = new Intent(AddressActivity.this, ConsigneeAddressActivity.class);
									intent.putExtra("tag", 1);
									// Unlike the add path, the edit result passes addrId back.
									intent.putExtra("addrId", addrId);
									intent.putExtra("addr", nowProvince.split(" ")[0] + ","
											+ nowProvince.split(" ")[1] + "," + nowProvince.split(" ")[2] + ","
											+ detailAddress);
									intent.putExtra("userName", userName);
									intent.putExtra("phone", phoneNum);
									intent.putExtra("chooseGoods", (Serializable) chooseGoods);
									intent.putExtra("price", price);
									intent.putExtra("id", id);
									intent.putExtra("money", money);
									startActivity(intent);
									finish();
								}

								@Override
								public void onFailure(HttpException error, String msg) {

								}
							});

				}
			}
			break;
		default:
			break;
		}
	}

	// 设置返回键的监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down acts, so holding Back does not start the list screen again and
		// again.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			// Makes any pending picker dismissal skip overwriting the region.
			isDialog = true;
			Intent intent = new Intent(AddressActivity.this, ConsigneeAddressActivity.class);
			intent.putExtra("tag", 1);
			intent.putExtra("addrId", addrId);
			intent.putExtra("addr", address);
			intent.putExtra("userName", consigneePerson);
			intent.putExtra("phone", phone);
			intent.putExtra("chooseGoods", (Serializable) chooseGoods);
			intent.putExtra("price", price);
			intent.putExtra("id", id);
			intent.putExtra("money", money);
			startActivity(intent);
			finish();
		}
		// The event still goes to the default handler after finish() has already been called.
		return super.onKeyDown(keyCode, event);
	}

}

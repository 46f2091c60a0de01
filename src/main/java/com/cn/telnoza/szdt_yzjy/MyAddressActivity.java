/*
 * Lists the user's saved delivery addresses, marks one as selected and lets the user add, edit or
 * delete addresses. initData posts userId and userType and passes the JSON to processData.
 * processData fills addressBeans, builds MyAdapter and attaches the click handlers. Tapping a row
 * selects it, and the edit icon on the selected row opens AddressActivity3 with that address's
 * fields. A long press offers deletion, and the add button opens AddressActivity3 empty. Both of
 * those AddressActivity3 routes finish this screen.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.AddressListBean;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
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

public class MyAddressActivity extends Activity {
	
	@ViewInject(R.id.iv_back)
    private ImageView iv_back;
	
	@ViewInject(R.id.tv_main_title)
    private TextView tv_main_title;
    
    @ViewInject(R.id.consignee_address_lv)
    private ListView consignee_address_lv;
    
    @ViewInject(R.id.consignee_address_add)
    private RelativeLayout consignee_address_add;
    
    /**
     * Backs the adapter. processData can swap in the server's list, and a successful delete
     * removes entries from it.
     */
    private List<AddressListBean.AddressBean> addressBeans = new ArrayList<AddressListBean.AddressBean>();
    
    private MyAdapter myAdapter;
    
    /**
     * Id of the highlighted address: -1 unless the intent supplies "addrId", then updated by row
     * taps.
     */
    private long addrId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
        setContentView(R.layout.activity_consignee_address);
        ViewUtils.inject(MyAddressActivity.this);
        iv_back.setVisibility(View.VISIBLE);
        tv_main_title.setText("我的收货地址");
        addrId = getIntent().getLongExtra("addrId", -1);
        initData();
    }
    
	private void initData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		String userId = SharedPreferencesUtil.getStringData(this, "userId", null);
		String userType = SharedPreferencesUtil.getStringData(this, "userType", null);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("userType",userType);
		
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/interface/useraddr/allList.do", params,new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				processData(responseInfo.result);
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
		
	}

	/**
	 * Turns the JSON response into the address list. An empty list only produces a toast and keeps
	 * the empty list created with the field.
	 */
	private void processData(String result) {
		AddressListBean addressListBean = GsonUtil.jsonToBean(result, AddressListBean.class);
		if(addressListBean.data.size() == 0){
			Toast.makeText(this, "暂无收获地址哦", Toast.LENGTH_SHORT).show();
		}else{
			// The field now points at the server's list, so the adapter created below shares that
			// same list object.
			addressBeans = addressListBean.data;
		}
	
		// At exactly three addresses the add button is hidden. A successful delete shows it again.
		if(addressBeans.size() == 3){
			consignee_address_add.setVisibility(View.GONE);
		}
		if(myAdapter == null){
			myAdapter = new MyAdapter(this,addressBeans);
			consignee_address_lv.setAdapter(myAdapter);
		}else{
			myAdapter.notifyDataSetChanged();
		}
		
		// These listeners are attached here, so they take effect once the address response has
		// been processed.
		consignee_address_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyAddressActivity.this, AddressActivity3.class);
				intent.putExtra("addrId", addrId);
				// addressTag 10 opens AddressActivity3 to add an address; the edit path below uses
				// 20 and passes the address's fields.
				intent.putExtra("addressTag", 10);
				startActivity(intent);
				finish();
			}
		});
		
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		consignee_address_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				AddressListBean.AddressBean addressBean = addressBeans.get(position);
				// Selecting only records the id; redrawing lets getView move the highlight and the
				// edit icon to this row.
				addrId = addressBean.id;
				myAdapter.notifyDataSetChanged();
			}
		});
		
		consignee_address_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MyAddressActivity.this);
				builder.setTitle("温馨提示");
				builder.setMessage("删除该条收获地址");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// position is final so the dialog callback can read it, and the address is
						// looked up only when the user confirms.
						final AddressListBean.AddressBean addressBean = addressBeans.get(position);
						HttpUtils httpUtils = new HttpUtils();
						RequestParams params = new RequestParams();
						params.addBodyParameter("id", String.valueOf(addressBean.id));
						httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/interface/useraddr/delete.do", params, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error, String msg) {
								
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								Toast.makeText(MyAddressActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
								consignee_address_add.setVisibility(View.VISIBLE);
								// The captured object is removed rather than the index, so the
								// right entry goes even if the list order changed meanwhile.
								addressBeans.remove(addressBean);
								myAdapter.notifyDataSetChanged();
							}
						});
					}
				});
				
				builder.setNegativeButton("取消", null);
				builder.show();
				// Returns false, so the long press is not reported as consumed to the list.
				return false;
			}
		});
	}
	
	public class MyAdapter extends MyBaseAdapter<AddressListBean.AddressBean> {

		public MyAdapter(Context context, List<AddressListBean.AddressBean> list) {
			super(context, list);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.address_item, null);
				new ViewHolder(convertView);
			}
			
			// Fresh rows get their tag from the ViewHolder constructor, so getTag works for both
			// new and recycled rows.
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			
			final AddressListBean.AddressBean addressBean = list.get(position);
			
			viewHolder.address_item_consignee.setText(addressBean.userName);
			viewHolder.address_item_phone.setText(addressBean.phone);
			
			// addr is read as at least four comma-separated parts. When the first two are equal,
			// the second is dropped; for example "A,A,B,C" shows "ABC".
			String[] addrs = addressBean.addr.split(",");
			
			// Status 1 marks the default address, which gets the "[默认]" prefix.
			if (addressBean.status == 1) {
				if(addrs[0].equals(addrs[1])){
					viewHolder.address_item_detail.setText("[默认]" + addrs[0] + addrs[2] + addrs[3]);
				}else{
					viewHolder.address_item_detail.setText("[默认]" + addrs[0] + addrs[1] + addrs[2] + addrs[3]);
				}
				
			} else {
				if(addrs[0].equals(addrs[1])){
					viewHolder.address_item_detail.setText(addrs[0] + addrs[2] + addrs[3]);
				}else{
					viewHolder.address_item_detail.setText(addrs[0] + addrs[1] + addrs[2] + addrs[3]);
				}
			}
			
			// The selector is reset first, because a recycled row may still carry the highlight
			// colour of a different address.
			viewHolder.address_item.setBackgroundResource(R.drawable.consignee_address_selector);
			if (addressBean.id == addrId) {
				viewHolder.address_item.setBackgroundColor(Color.parseColor("#00AAF7"));
				viewHolder.address_item_alert.setVisibility(View.VISIBLE);
				
				viewHolder.address_item_alert.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyAddressActivity.this, AddressActivity3.class);
						intent.putExtra("addrId", addressBean.id);
						intent.putExtra("consignee", addressBean.userName);
						intent.putExtra("phone", addressBean.phone);
						intent.putExtra("addr", addressBean.addr);
						intent.putExtra("status", addressBean.status);
						// Edit mode: the address's fields go to AddressActivity3 along with
						// addressTag 20, and this screen is closed.
						intent.putExtra("addressTag", 20);
						startActivity(intent);
						finish();
					}
				});
			} else {
				viewHolder.address_item_alert.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		private class ViewHolder {
			
			@ViewInject(R.id.address_item)
			private RelativeLayout address_item;
			
			@ViewInject(R.id.address_item_consignee)
			private TextView address_item_consignee;
			
			@ViewInject(R.id.address_item_phone)
			private TextView address_item_phone;
			
			@ViewInject(R.id.address_item_detail)
			private TextView address_item_detail;
			
			@ViewInject(R.id.address_item_alert)
			private ImageView address_item_alert;
			
			/**
			 * Injects the annotated child views from the row and stores itself as the row's tag,
			 * which getView reads back.
			 */
			public ViewHolder(View view) {
				ViewUtils.inject(this, view);
				view.setTag(this);
			}
		}
	}
}

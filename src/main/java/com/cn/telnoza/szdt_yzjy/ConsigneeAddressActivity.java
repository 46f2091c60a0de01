/*
 * Lets the user pick a delivery address from the list the server returns for the stored user,
 * highlights the chosen row, and passes that choice together with the order values (goods, price,
 * id, money) on to the next screen. onCreate reads the current selection and the order values from
 * the launching Intent. initData then posts the user's id and type, and processData fills the list
 * from the response and wires up every click handler. The selection lives in the fields addr,
 * addrId, phone and userName, which the item click, the adapter's getView and both back paths
 * share. Adding or editing an address opens AddressActivity and finishes this screen.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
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
import com.cn.telnoza.szdt_v2.bean.ShoppingCarBean;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConsigneeAddressActivity extends Activity {
    protected static final int CONSIGNEE_ADDRESS_RESULT = 10;
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.tv_main_title)
    private TextView tv_main_title;
    /**
     * Starts empty so the size check and the adapter still work when the server returns no
     * addresses; processData replaces this reference rather than appending to it.
     */
    private List<AddressListBean.AddressBean> addressBeans=new ArrayList<AddressListBean.AddressBean>();
    @ViewInject(R.id.consignee_address_lv)
    private ListView consignee_address_lv;
    private MyAdapter myAdapter;
    @ViewInject(R.id.consignee_address_add)
    private RelativeLayout consignee_address_add;
    /**
     * Holds -1 when the Intent carries no "addrId"; getView reads -1 as "no id known" and then
     * matches rows by name and address instead.
     */
    private long addrId;
    private String addr,userName,phone;
    private List<ShoppingCarBean.Good> chooseGoods;
    private double price,money;
    /**
     * Only a tag of 1 makes the back icon and back key return to ConfirmOrderActivity; a missing
     * extra gives -1.
     */
    private int id,tag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_consignee_address);
        ViewUtils.inject(this);
        iv_back.setVisibility(View.VISIBLE);
        tv_main_title.setText("收货地址");
        addrId=getIntent().getLongExtra("addrId",-1);
        tag=getIntent().getIntExtra("tag",-1);
        addr=getIntent().getStringExtra("addr");
        userName=getIntent().getStringExtra("userName");
        phone=getIntent().getStringExtra("phone");
        // Unchecked cast of the serializable extra; it is null when absent and is only passed
        // along to the next screens.
        chooseGoods= (List<ShoppingCarBean.Good>) getIntent().getSerializableExtra("chooseGoods");
        price=getIntent().getDoubleExtra("price",-1);
        id=getIntent().getIntExtra("id",-1);
        money=getIntent().getDoubleExtra("money",-1);
        initData();
    }

    private void initData() {
        HttpUtils httpUtils=new HttpUtils();
        RequestParams params=new RequestParams();
        // Both values come from shared preferences with a null default and are sent as form body
        // parameters.
        String userId= SharedPreferencesUtil.getStringData(this,"userId",null);
        String userType=SharedPreferencesUtil.getStringData(this,"userType",null);
        params.addBodyParameter("userId",userId);
        params.addBodyParameter("userType",userType);
        // The request is asynchronous and onFailure does nothing, so after a failed request the
        // list stays empty and processData never runs to attach the click listeners.
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://b.shop.example/interface/useraddr/allList.do", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                processData(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    private void processData(String result) {
        Log.i("test",result);
        AddressListBean addressListBean= GsonUtil.jsonToBean(result,AddressListBean.class);
        // An empty result shows a toast and keeps the current list, which is still the initial
        // empty one on the first load.
        if (addressListBean.data.size()==0){
            Toast.makeText(ConsigneeAddressActivity.this,"暂无收获地址哦",Toast.LENGTH_SHORT).show();
        }else {
            addressBeans=addressListBean.data;
        }
        // The add row is hidden only at exactly three addresses; with two, for example, it stays
        // visible.
        if (addressBeans.size()==3){
            consignee_address_add.setVisibility(View.GONE);
        }

        // The adapter is created on the first call and bound to the list held in addressBeans at
        // that moment.
        if (myAdapter==null){
            myAdapter=new MyAdapter(this,addressBeans);
            consignee_address_lv.setAdapter(myAdapter);
        }else {
            myAdapter.notifyDataSetChanged();
        }

        // Tapping a row copies its address into the selection fields and redraws the list, so
        // getView's id test now marks that row. For example, tapping a row whose id is 57 sets
        // addrId to 57, and only that row is highlighted.
        consignee_address_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AddressListBean.AddressBean addressBean=addressBeans.get(position);
                addr=addressBean.addr;
                addrId=addressBean.id;
                phone=addressBean.phone;
                userName=addressBean.userName;
                myAdapter.notifyDataSetChanged();
            }
        });

        consignee_address_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the current selection and order values to AddressActivity with addressTag
                // 10 for adding a new address; finish removes this screen rather than leaving it
                // on the back stack.
                Intent intent=new Intent(ConsigneeAddressActivity.this,AddressActivity.class);
                intent.putExtra("chooseGoods",(Serializable)chooseGoods);
                intent.putExtra("price",price);
                intent.putExtra("id",id);
                intent.putExtra("money",money);
                intent.putExtra("addrId",addrId);
                intent.putExtra("phone",phone);
                // AddressActivity receives the name under the "consignee" key, while
                // ConfirmOrderActivity receives it under "userName".
                intent.putExtra("consignee",userName);
                intent.putExtra("addr",addr);
                intent.putExtra("addressTag",10);
                startActivity(intent);
                finish();
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For any other tag the back icon does nothing.
                if (tag==1){
                    Intent intent=new Intent(ConsigneeAddressActivity.this,ConfirmOrderActivity.class);
                    intent.putExtra("addr",addr);
                    intent.putExtra("addrId",addrId);
                    intent.putExtra("phone",phone);
                    intent.putExtra("userName",userName);
                    intent.putExtra("chooseGoods",(Serializable)chooseGoods);
                    intent.putExtra("price",price);
                    intent.putExtra("id",id);
                    intent.putExtra("money",money);
                    startActivity(intent);
                    Log.i("test",addr+"---------------------");
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Only the first press of the back key counts, not auto-repeats. With tag 1 it opens
      // ConfirmOrderActivity with the current selection, and in every case it still goes on to the
      // default key handling.
      if (keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0 && tag==1){
          Intent intent=new Intent(ConsigneeAddressActivity.this,ConfirmOrderActivity.class);
          intent.putExtra("addr",addr);
          intent.putExtra("addrId",addrId);
          intent.putExtra("phone",phone);
          intent.putExtra("userName",userName);
          intent.putExtra("chooseGoods",(Serializable)chooseGoods);
          intent.putExtra("price",price);
          intent.putExtra("id",id);
          intent.putExtra("money",money);
          startActivity(intent);
          finish();
      }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Binds each address to a row, showing the name, phone and joined address, and highlights the
     * selected row with an edit icon.
     */
    public class MyAdapter extends MyBaseAdapter<AddressListBean.AddressBean> {

        public MyAdapter(Context context, List<AddressListBean.AddressBean> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A newly inflated row gets a ViewHolder that stores itself as the view's tag; a
            // recycled row reuses the holder already attached.
            if (convertView==null){
                convertView=View.inflate(context,R.layout.address_item,null);
                new ViewHolder(convertView);
            }
            final ViewHolder viewHolder= (ViewHolder) convertView.getTag();
            final AddressListBean.AddressBean addressBean=list.get(position);
            viewHolder.address_item_consignee.setText(addressBean.userName);
            viewHolder.address_item_phone.setText(addressBean.phone);
            // addr is stored as comma-separated parts; the second part is skipped when it repeats the first
            String[] addrs=addressBean.addr.split(",");
            // A status of 1 adds the default label in front of the address; the address must split
            // into at least four parts.
            if (addressBean.status==1){
                // For example, "P,P,D,S" is shown as PDS, while "P,C,D,S" is shown as PCDS.
                if (addrs[0].equals(addrs[1])) {
                    viewHolder.address_item_detail.setText("[默认]"+addrs[0]+addrs[2]+addrs[3]);
                }else {
                    viewHolder.address_item_detail.setText("[默认]"+addrs[0]+addrs[1]+addrs[2]+addrs[3]);
                }
            }else {
                if (addrs[0].equals(addrs[1])) {
                    viewHolder.address_item_detail.setText(addrs[0]+addrs[2]+addrs[3]);
                }else {
                    viewHolder.address_item_detail.setText(addrs[0]+addrs[1]+addrs[2]+addrs[3]);
                }
            }

            // The selector background is reset on every bind because a recycled row may still
            // carry the highlight colour from a row it showed earlier.
            viewHolder.address_item.setBackgroundResource(R.drawable.consignee_address_selector);
            // A row is highlighted when its id equals addrId or, while no id is known (an address
            // just added), its userName and addr equal the current ones. Drawing a highlighted row
            // sets addrId, so no later row matches by name.
            if (addressBean.id==addrId||(addrId==-1&&addressBean.userName.equals(userName)&&addressBean.addr.equals(addr))) {
                viewHolder.address_item.setBackgroundColor(Color.parseColor("#00AAF7"));
                viewHolder.address_item_alert.setVisibility(View.VISIBLE);
                addrId=addressBean.id;
                // The edit listener is attached only to the highlighted row. It opens
                // AddressActivity with this row's fields, its status and addressTag 20, then
                // finishes this screen.
                viewHolder.address_item_alert.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(ConsigneeAddressActivity.this,AddressActivity.class);
                        intent.putExtra("addrId",addressBean.id);
                        intent.putExtra("consignee",addressBean.userName);
                        intent.putExtra("phone",addressBean.phone);
                        intent.putExtra("addr",addressBean.addr);
                        intent.putExtra("status",addressBean.status);
                        intent.putExtra("chooseGoods",(Serializable)chooseGoods);
                        intent.putExtra("price",price);
                        intent.putExtra("id",id);
                        intent.putExtra("money",money);
                        intent.putExtra("addressTag",20);
                        startActivity(intent);
                        finish();
                    }
                });
            } else {
                // Unselected rows hide the edit icon, so a recycled view does not keep showing it
                // from an earlier highlighted row.
                viewHolder.address_item_alert.setVisibility(View.GONE);
            }
            return convertView;
        }
        /**
         * Holds the row's child views; its fields are injected from the row view, and getView
         * reads it back through the view tag.
         */
        private class ViewHolder{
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
            public ViewHolder(View view){
                ViewUtils.inject(this,view);
                view.setTag(this);
            }
        }
    }
}

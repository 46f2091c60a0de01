/*
 * Shows the signed-in user's shopping cart and lets them tick items, delete ticked items and send
 * the ticked set to checkout. onCreate injects the views and calls initData, which fetches the
 * cart over HTTP. processData then parses the reply, caches the raw JSON, fills goods and binds
 * MyAdapter. Three lists are shared: goods backs the list view, chooseGoods holds the ticked items
 * and deleteGoods holds the one item being removed. The running total exists only as the text of
 * shopping_car_price and is adjusted by parsing that text on every tick, untick and delete.
 * Checkout posts the ticked ids and hands the server's reply to ConfirmOrderActivity.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.bean.ShoppingCarBean;
import com.cn.telnoza.szdt_v2.bean.SureOrderShoppingBean;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.lidroid.xutils.BitmapUtils;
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
import java.util.ArrayList;
import java.util.List;

public class ShoppingCarActivity extends Activity {
    @ViewInject(R.id.tv_main_title)
    TextView tv_main_title;
    @ViewInject(R.id.shopping_car_rl)
    RelativeLayout shopping_car_rl;

    @ViewInject(R.id.iv_back) private ImageView iv_back;
    @ViewInject(R.id.shopping_car_all)
    private RelativeLayout shopping_car_all;
    @ViewInject(R.id.shopping_car_lv)
    private ListView shopping_car_lv;
    @ViewInject(R.id.shopping_car_choose)
    private ImageView shopping_car_choose;
    @ViewInject(R.id.shopping_car_price)
    private TextView shopping_car_price;
    @ViewInject(R.id.shopping_car_bt)
    private Button shopping_car_bt;

    /**
     * Backing list for MyAdapter; the adapter holds this same instance, so changes made here show
     * up after notifyDataSetChanged.
     */
    private List<ShoppingCarBean.Good> goods = new ArrayList<ShoppingCarBean.Good>();
    /**
     * Holds only the item being deleted, so removeAll can drop it from both goods and chooseGoods.
     */
    private List<ShoppingCarBean.Good> deleteGoods = new ArrayList<ShoppingCarBean.Good>();
    /**
     * Ticked items; getView uses them to pick each row's tick icon, and checkout sends their ids.
     */
    private List<ShoppingCarBean.Good> chooseGoods = new ArrayList<ShoppingCarBean.Good>();
    private BitmapUtils bitmapUtils;
    /**
     * Scratch flag rewritten on each row click; it carries nothing from one click to the next.
     */
    private boolean isChoose = false;
    /**
     * True while the select-all icon is on; getView then draws every row ticked.
     */
    private boolean allChoose = false;
    /**
     * Injected from the same id as shopping_car_lv; only this reference is given the adapter.
     */
    @ViewInject(R.id.shopping_car_lv)
    private ListView shoppingCarLv;
    private ShoppingCarBean shoppingCarBean;
    private MyAdapter myAdapter;
    /**
     * Item count shown in the title; it starts from the server's num and drops by one on each
     * successful delete.
     */
    private int num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.shopping_car);
        // Injection must follow setContentView so the annotated fields can find their views; every
        // later use of them depends on it.
        ViewUtils.inject(this);

        iv_back.setVisibility(View.VISIBLE);

        bitmapUtils = new BitmapUtils(this);
        initData();
    }

    private void initData() {
        // A result of 0 means no network, so nothing is fetched and the list stays empty.
        if (NetWorkUtil.hasNetWork(this) == 0) {
            Toast.makeText(this, "网络未连接，亲", Toast.LENGTH_SHORT).show();
        } else {
            // Clearing first keeps a repeated load from appending duplicate items.
            goods.clear();
            chooseGoods.clear();
            getData();
        }
    }

    //创建联网方法
    private void getData() {
        // Both values default to null when they have not been stored.
        String userId = SharedPreferencesUtil.getStringData(this, "userId", null);
        String userType = SharedPreferencesUtil.getStringData(this, "userType", null);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("userId", userId);
        requestParams.addBodyParameter("userType", userType);
        // On success the raw body goes to processData; a failure only logs the message and leaves
        // the cart empty.
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://b.mall.example/interface/aOnline/queryShoppingList.do", requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                processData(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.i("test", s);
            }
        });
    }

    /**
     * Replays the last cached response through processData; an empty or missing cache does
     * nothing.
     */
    private void getCache() {
        String result = SharedPreferencesUtil.getStringData(this, "shoppingcardata", null);
        if (!TextUtils.isEmpty(result)) {
            processData(result);
        }
    }

    /**
     * Parses the cart JSON, stores the raw text under shoppingcardata for getCache and appends
     * data to goods. The title shows the server's num, not goods.size(). The select-all listener
     * is attached here, so select-all only works once a response has arrived.
     */
    private void processData(String result) {
        shoppingCarBean = GsonUtil.jsonToBean(result, ShoppingCarBean.class);
        num = shoppingCarBean.num;
        SharedPreferencesUtil.saveStringData(this, "shoppingcardata", result);
        if (shoppingCarBean.data != null && shoppingCarBean.data.size() > 0) {
            goods.addAll(shoppingCarBean.data);
            shopping_car_rl.setVisibility(View.VISIBLE);
            shopping_car_all.setVisibility(View.VISIBLE);
            tv_main_title.setText("购物车("+shoppingCarBean.num+")");
        } else {
            Toast.makeText(this, "你的购物车空空如也哦", Toast.LENGTH_SHORT).show();
            tv_main_title.setText("购物车");
        }
        setAdapter();
        //点击全选
        shopping_car_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Untick all: chooseGoods is emptied and the total is reset, so the label reads
                // ￥0.0 and the button reads 结算(0).
                if (allChoose) {//全选状态
                    shopping_car_choose.setImageResource(R.drawable.shopping_car_choose_no);
                    //取消选择
                    allChoose = false;
                    chooseGoods.clear();
                    setAdapter();
                    //设置价格
                    shopping_car_price.setText("￥" + 0.0);
                    shopping_car_bt.setText("结算" + "(" + chooseGoods.size() + ")");
                } else {//未全选状态
                    shopping_car_choose.setImageResource(R.drawable.shopping_car_choose);
                    //设置全选
                    allChoose = true;
                    // Tick all: chooseGoods becomes a copy of goods and the total is recomputed
                    // from scratch. For example, items at 3.0×2 and 5.5×1 give ￥11.5.
                    chooseGoods.clear();
                    chooseGoods.addAll(goods);
                    double totalPrice = 0;
                    for (ShoppingCarBean.Good g : goods) {
                        totalPrice += (g.price * g.buyNum);
                    }
                    setAdapter();
                    shopping_car_price.setText("￥" + totalPrice);
                    shopping_car_bt.setText("结算" + "(" + chooseGoods.size() + ")");
                }
            }
        });
    }

    /**
     * Creates the adapter on the first call; later calls only notify it, because it already holds
     * the goods list.
     */
    private void setAdapter() {
        if (myAdapter == null) {
            myAdapter = new MyAdapter(this, goods);
            shoppingCarLv.setAdapter(myAdapter);
        } else {
            myAdapter.notifyDataSetChanged();
        }
    }

    @OnClick({R.id.iv_back, R.id.shopping_car_bt})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back: {
                finish();
                break;
            }
            case R.id.shopping_car_bt: {
                if (chooseGoods.size() == 0) {
                    Toast.makeText(this, "你还没有选择商品哦", Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    String userId = SharedPreferencesUtil.getStringData(this, "userId", null);
                    String userType = SharedPreferencesUtil.getStringData(this, "userType", null);
                    String ids = null;
                    // For example, ids 12 and 15 build "null12,15," starting from null, and the
                    // next step trims this to "12,15".
                    for (int i = 0; i < chooseGoods.size(); i++) {
                        ids += chooseGoods.get(i).id + ",";
                    }
                    // drop the leading "null" and the trailing comma
                    ids = ids.substring(4,ids.length() - 1);
                    HttpUtils httpUtils = new HttpUtils();
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("createUser", userId);
                    params.addBodyParameter("userType", userType);
                    params.addBodyParameter("ids", ids);
                    // On success the server's price, coupon id, money, phone, address and user
                    // name go to ConfirmOrderActivity together with the ticked goods, and this
                    // screen closes. A failure does nothing.
                    httpUtils.send(HttpRequest.HttpMethod.POST, "https://b.mall.example/interface/aOnline/sureOrderShopping.do", params, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            Log.i("test", responseInfo.result + "----------------------------");
                            final SureOrderShoppingBean sureOrderShoppingBean = GsonUtil.jsonToBean(responseInfo.result, SureOrderShoppingBean.class);

                            Intent intent = new Intent(ShoppingCarActivity.this, ConfirmOrderActivity.class);
                            // The cast works because chooseGoods is an ArrayList, which is
                            // Serializable; the Good elements must also be Serializable for the
                            // extra to be written.
                            intent.putExtra("chooseGoods", (Serializable)chooseGoods);
                            intent.putExtra("price", sureOrderShoppingBean.price);
                            intent.putExtra("id", sureOrderShoppingBean.couponsInfoId);
                            intent.putExtra("money", sureOrderShoppingBean.money);
                            intent.putExtra("phone", sureOrderShoppingBean.phone);
                            intent.putExtra("addr", sureOrderShoppingBean.addr);
                            intent.putExtra("userName", sureOrderShoppingBean.userName);
                            intent.putExtra("addrId", sureOrderShoppingBean.addrId);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {

                        }
                    });
                }
                break;
            }
        }
    }

    /**
     * Binds each Good to a row and handles the tick and delete clicks for that row. It reads and
     * writes the activity's chooseGoods, goods, allChoose and price label directly.
     */
    public class MyAdapter extends BaseAdapter {
        private Context context;
        private List<ShoppingCarBean.Good> goodlists;

        public MyAdapter(Context context, List<ShoppingCarBean.Good> goods) {
            this.context = context;
            this.goodlists = goods;
        }

        @Override
        public int getCount() {
            return goodlists.size();
        }

        @Override
        public Object getItem(int position) {
            return goodlists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //定义ViewHolder复用，重置缓存
            if (convertView == null) {
                // A new row gets a ViewHolder whose constructor stores itself as the view's tag,
                // which getTag reads just below.
                convertView = View.inflate(ShoppingCarActivity.this, R.layout.shopping_car_list, null);
                new ViewHolder(convertView);
            }

            //缓存没有的时候我们创建的ViewHolder安放到convert中，有ViewHolder直接取
            final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            //对控件赋值
            final ShoppingCarBean.Good good = goodlists.get(position);
            // The cover URL is kept as the image's tag, so a recycled row reloads only when the
            // URL changes; good.cover must not be null.
            if (!good.cover.equals(viewHolder.shopping_car_item_pic.getTag())) {
                //显示推荐图片
                bitmapUtils.display(viewHolder.shopping_car_item_pic, good.cover);
                viewHolder.shopping_car_item_pic.setTag(good.cover);
            }
            viewHolder.shopping_car_item_title.setText(good.title);
            viewHolder.shopping_car_ite_price.setText("￥" + Double.toString(good.price));
            viewHolder.shopping_car_item_num.setText("X" + Integer.toString(good.buyNum));
            //是否选中
            if (allChoose) {
                viewHolder.shopping_car_item_choose.setImageResource(R.drawable.shopping_car_choose);
                viewHolder.shopping_car_item_rl.setTag(good);
            } else {
                viewHolder.shopping_car_item_choose.setImageResource(R.drawable.shopping_car_choose_no);
                viewHolder.shopping_car_item_rl.setTag(convertView);//当前列表项的view
            }
            // A row is re-marked ticked when its id matches a chosen item, so ticks survive
            // recycling and adapter refreshes.
            if (chooseGoods.size() > 0) {
                for (int i = 0; i < chooseGoods.size(); i++) {
                    if (good.id == chooseGoods.get(i).id) {
                        //设置选中图片
                        viewHolder.shopping_car_item_choose.setImageResource(R.drawable.shopping_car_choose);
                        viewHolder.shopping_car_item_rl.setTag(good);
                    }
                }
            }

            //点击选择商品
            viewHolder.shopping_car_item_rl.setOnClickListener(new View.OnClickListener() {
                // Toggles this row, reading a tag equal to good as already ticked. Ticking adds
                // the item, turns select-all on once chooseGoods reaches the server's num, and
                // adds buyNum×price to the total. Unticking removes the item, turns select-all off
                // and subtracts the same amount.
                @Override
                public void onClick(View v) {
                    //标记isChoose
                    if (viewHolder.shopping_car_item_rl.getTag() != null && viewHolder.shopping_car_item_rl.getTag().equals(good)) {
                        //已经被选中
                        isChoose = true;
                    } else {
                        //未被选中
                        isChoose = false;
                        // Marks the row ticked; with the flag false, the add branch below always
                        // runs next.
                        viewHolder.shopping_car_item_rl.setTag(good);
                    }
                    //对根据标志isChoose进行增删被选中的商品
                    if (!isChoose) {
                        //如果未被选中，那么选中
                        isChoose = true;
                        chooseGoods.add(good);//添加被选中的商品
                        //设置选中图片
                        viewHolder.shopping_car_item_choose.setImageResource(R.drawable.shopping_car_choose);
                        if (chooseGoods.size() == shoppingCarBean.num) {
                            shopping_car_choose.setImageResource(R.drawable.shopping_car_choose);
                            allChoose = true;
                        }
                        //计算价格 （原始价格+点击商品*价格）
                        double preprice = Double.parseDouble(shopping_car_price.getText().toString().substring(1));
                        double nowprice = preprice + (good.buyNum * good.price);
                        shopping_car_price.setText("￥" + nowprice);
                        shopping_car_bt.setText("结算" + "(" + chooseGoods.size() + ")");
                    } else {
                        //如果选中，那么取消
                        isChoose = false;
                        chooseGoods.remove(good);
                        viewHolder.shopping_car_item_choose.setImageResource(R.drawable.shopping_car_choose_no);
                        shopping_car_choose.setImageResource(R.drawable.shopping_car_choose_no);
                        allChoose = false;
                        // Any tag other than good reads as unticked on the next click.
                        viewHolder.shopping_car_item_rl.setTag(viewHolder);
                        double preprice = Double.parseDouble(shopping_car_price.getText().toString().substring(1));
                        double nowprice = preprice - (good.buyNum * good.price);
                        shopping_car_price.setText("￥" + nowprice);
                        shopping_car_bt.setText("结算" + "(" + chooseGoods.size() + ")");
                    }
                }
            });

            //点击垃圾桶
            viewHolder.shopping_car_item_delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only ticked items can be deleted. The item leaves both lists before the
                    // request, and the success callback then adjusts the total and count.
                    if (chooseGoods.contains(good)) {//当这件商品被选中的时候进行删除操作
                        deleteGoods.clear();
                        //进行删除操作
                        deleteGoods.add(good);
                        //移除选中的
                        chooseGoods.removeAll(deleteGoods);
                        //移除
                        goods.removeAll(deleteGoods);

                        HttpUtils httpUtils = new HttpUtils();
                        RequestParams params = new RequestParams();
                        params.addBodyParameter("id", String.valueOf(good.id));
                        httpUtils.send(HttpRequest.HttpMethod.POST, "https://b.mall.example/interface/aOnline/delShopping.do", params, new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                // The total drops by this item's buyNum×price, an amount it
                                // contains because only ticked items reach this point.
                                setAdapter();
                                //获得原始价格
                                double preprice = Double.parseDouble(shopping_car_price.getText().toString().substring(1));
                                //计算价格
                                double nowprice = preprice - (good.buyNum * good.price);
                                //设置价格
                                shopping_car_price.setText("￥" + nowprice);
                                //设置底部标记
                                shopping_car_bt.setText("结算" + "(" + chooseGoods.size() + ")");
                                // num tracks the title count separately from goods.size().
                                num--;
                                tv_main_title.setText("购物车("+num+")");
                                Toast.makeText(ShoppingCarActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                // Once nothing is left, select-all is reset, so the next tap on it
                                // selects rather than clears.
                                if (goods.size() == 0) {
                                    shopping_car_choose.setImageResource(R.drawable.shopping_car_choose_no);
                                    allChoose = false;
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, String s) {
                                //删除失败，放回本地移除的商品
                                goods.add(Math.min(position, goods.size()), good);
                                chooseGoods.add(good);
                                setAdapter();
                                Toast.makeText(ShoppingCarActivity.this, "网络未连接，亲", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {//当这件商品未被选中的时候
                        Toast.makeText(context, "选中后才能删除哦", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return convertView;
        }

        /**
         * Holds one row's injected child views. It is created only for newly inflated rows and
         * reached later through the row's tag.
         */
        private class ViewHolder {
            //选择商品
            @ViewInject(R.id.shopping_car_item_choose)//商品选择
            public ImageView shopping_car_item_choose;
            @ViewInject(R.id.shopping_car_item_pic)//图片
            public ImageView shopping_car_item_pic;
            @ViewInject(R.id.shopping_car_item_title)//商品名称
            public TextView shopping_car_item_title;
            @ViewInject(R.id.shopping_car_item_num)//商品数量
            public TextView shopping_car_item_num;
            @ViewInject(R.id.shopping_car_item_price)//价格
            public TextView shopping_car_ite_price;
            @ViewInject(R.id.shopping_car_item_delete)//商品删除
            public ImageView shopping_car_item_delete;
            @ViewInject(R.id.shopping_car_item_rl)//商品条目
            public RelativeLayout shopping_car_item_rl;

            public ViewHolder(View view) {
                //ViewUtils进行布局加载
                ViewUtils.inject(this, view);
                view.setTag(this);//设置标记ViewHolder
            }
        }
    }
}

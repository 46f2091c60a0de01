/*
 * Drives the address book, shopping cart and checkout screens under Robolectric against the server
 * inherited from ServerTest. It checks both what each screen shows and what the server holds
 * afterwards. Every test calls logIn, starts one activity from a hand-built or captured Intent,
 * and follows a flow by reading the Intent the finished activity started, then starting that next
 * activity by hand. cartOrder and courseOrder build the extras that a cart checkout and a course
 * checkout arrive with. placed looks up the order that a submit is expected to create. Server
 * records are read and altered through server.find and server.list.
 */
package com.cn.telnoza.szdt_yzjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.bean.ShoppingCarBean;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class CartTest extends ServerTest {

    private <T extends Activity> T start(Class<T> c, Intent in) {
        // setup() runs create, start, post-create and resume and makes the activity visible, so
        // its views can be found and clicked straight away.
        return Robolectric.buildActivity(c, in).setup().get();
    }

    /** The screen the activity started once it finished. */
    private Intent next(Activity a) {
        // Waiting for isFinishing first means the screen's own asynchronous work has completed
        // before the recorded start is read. getNextStartedActivity returns null when nothing was
        // started. The Intent is only recorded and is never started, so callers start the next
        // activity from it themselves.
        until(a::isFinishing);
        return shadowOf(a).getNextStartedActivity();
    }

    private ListView list(Activity a, int id, int count) {
        ListView lv = a.findViewById(id);
        // The adapter is checked for null first because the list may have none until its data
        // arrives. The count is the exact number of rows, since these plain ListViews have no
        // header row.
        until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
        return lv;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Opens the area picker from the province field and clicks, in order, the province, city and
     * district named. Each name must appear in its list.
     */
    private void pickArea(Activity a, String... names) {
        a.findViewById(R.id.address_province).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        int[] lists = {R.id.province_lv, R.id.city_lv, R.id.district_lv};
        for (int i = 0; i < 3; i++) {
            ListView lv = d.findViewById(lists[i]);
            int at = 0;
            while (!names[i].equals(lv.getAdapter().getItem(at))) at++;
            lv.performItemClick(null, at, at);
        }
        // The dialog closes itself after the district is clicked; the wait keeps the next step
        // from acting while it is still on screen.
        until(() -> !d.isShowing());
    }

    /**
     * Types a consignee, a fixed 11-digit phone that passes the phone check and the detail line,
     * then picks the three-level area. The save comes last, so every field is filled when it
     * validates.
     */
    private void fillAddress(Activity a, String name, String detail, String... area) {
        type(a, R.id.address_consignee_content, name);
        type(a, R.id.address_phone_content, "13712345678");
        type(a, R.id.address_detail_content, detail);
        pickArea(a, area);
        a.findViewById(R.id.address_save).performClick();
    }

    private Intent cartOrder() {
        ShoppingCarBean.Good g = new ShoppingCarBean.Good();
        g.id = 8002;
        g.title = "作文提高班";
        g.price = 149.0;
        g.buyNum = 1;
        // The cast selects putExtra(String, Serializable) for the one-item list of good 8002 at
        // 149.0 × 1. price and money are both 149.0, so no coupon is applied. No addrId is set, so
        // the order arrives without an address.
        return new Intent().putExtra("chooseGoods", (Serializable) new ArrayList<>(Arrays.asList(g)))
                .putExtra("price", 149.0).putExtra("money", 149.0).putExtra("id", 0);
    }

    private Intent courseOrder() {
        // price 198.0 is coursePrice 99.0 times buyNum 2. money 178.0 is that less 20, the value
        // coupon 105 takes off in the cart checkout test. buyNum travels as a String here, and
        // addrId 6001 arrives as a long with the matching address text.
        return new Intent().putExtra("price", 198.0).putExtra("couponsInfoId", 105).putExtra("money", 178.0)
                .putExtra("picture", "http://b.course-shop.example/files/header1.png").putExtra("buyNum", "2")
                .putExtra("title", "英语自然拼读").putExtra("coursePrice", 99.0).putExtra("id", 2)
                .putExtra("phone", "13800000001").putExtra("addr", "广东省,广州市,天河区,体育西路1号")
                .putExtra("userName", "张丽").putExtra("addrId", 6001L);
    }

    private JsonObject placed() {
        // Null when no order with orderId 9002 exists, which is how the refused-order test checks
        // that nothing was placed.
        return server.find("orders", "orderId", "9002");
    }

    @Test
    public void myAddressIsDeleted() {
        logIn();
        MyAddressActivity a = start(MyAddressActivity.class, new Intent());
        ListView lv = list(a, R.id.consignee_address_lv, 2);
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("北京市朝阳区建国路2号", text(row, R.id.address_item_detail));
        // The long click on the second row asks for confirmation. Its positive button deletes
        // address 6002 on the server, leaving only the default address, shown with its default
        // prefix.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> lv.getAdapter().getCount() == 1);
        assertNull(server.find("addresses", "id", "6002"));
        assertEquals("[默认]广东省广州市天河区体育西路1号", text(lv.getAdapter().getView(0, null, lv), R.id.address_item_detail));
    }

    @Test
    public void newAddressIsSavedWithTheChosenArea() {
        logIn();
        AddressActivity3 a = start(AddressActivity3.class, new Intent().putExtra("addressTag", 10));
        type(a, R.id.address_consignee_content, "李四");
        // A five-digit phone is refused with the phone toast even though no area is picked yet, so
        // the phone is checked first and nothing is saved by this click.
        type(a, R.id.address_phone_content, "12345");
        a.findViewById(R.id.address_save).performClick();
        assertEquals("请输入正确的手机号哦", ShadowToast.getTextOfLatestToast());
        fillAddress(a, "李四", "解放路3号", "湖北省", "武汉市", "洪山区");
        // The picked area shows space-separated, while the server stores it comma-joined with the
        // detail line, as the addr assertion below shows.
        assertEquals("湖北省 武汉市 洪山区", text(a.getWindow().getDecorView(), R.id.address_province_content));
        assertEquals(MyAddressActivity.class.getName(), next(a).getComponent().getClassName());
        JsonObject saved = server.find("addresses", "userName", "李四");
        assertEquals("湖北省,武汉市,洪山区,解放路3号", saved.get("addr").getAsString());
        // The new address is stored under the logged-in user's id.
        assertEquals("1001", saved.get("userId").getAsString());
    }

    @Test
    public void editedAddressShowsItsNewFields() {
        logIn();
        MyAddressActivity list = start(MyAddressActivity.class, new Intent());
        ListView lv = list(list, R.id.consignee_address_lv, 2);
        // Row 1 is picked by an item click before its edit button is clicked. The edit screen is
        // started from the captured Intent, which carries the address being edited.
        lv.performItemClick(null, 1, 1);
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.address_item_alert).performClick();
        AddressActivity3 edit = start(AddressActivity3.class, shadowOf(list).getNextStartedActivity());
        // The stored area of address 6002 comes back as two space-separated parts here.
        assertEquals("北京市 朝阳区", text(edit.getWindow().getDecorView(), R.id.address_province_content));
        type(edit, R.id.address_detail_content, "建国路8号");
        // The default toggle makes this address the default, so after saving, the default prefix
        // moves from row 0 to row 1.
        edit.findViewById(R.id.address_default_fl).performClick();
        edit.findViewById(R.id.address_save).performClick();
        MyAddressActivity again = start(MyAddressActivity.class, next(edit));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        lv = list(again, R.id.consignee_address_lv, 2);
        assertEquals("[默认]北京市朝阳区建国路8号", text(lv.getAdapter().getView(1, null, lv), R.id.address_item_detail));
        assertEquals("广东省广州市天河区体育西路1号", text(lv.getAdapter().getView(0, null, lv), R.id.address_item_detail));
    }

    @Test
    public void newAddressNeedsItsAreaAndTakesAnyMobilePrefix() {
        logIn();
        // All three add screens get the same checks. Each saved record is found by userName, which
        // is set to the screen's simple class name so the three saves stay apart.
        for (Class<? extends Activity> c : Arrays.<Class<? extends Activity>>asList(AddressActivity.class, AddressActivity2.class, AddressActivity3.class)) {
            // the checkout lists hand their chosen address on to the add screen; my addresses do not
            String chosen = c == AddressActivity3.class ? null : "广东省,广州市,天河区,体育西路1号";
            Activity a = start(c, new Intent().putExtra("addressTag", 10).putExtra("addr", chosen));
            type(a, R.id.address_consignee_content, c.getSimpleName());
            type(a, R.id.address_phone_content, "13712345678");
            type(a, R.id.address_detail_content, "长江路1号");
            a.findViewById(R.id.address_save).performClick();
            // Saving without an area is refused with a toast even though name, phone and detail
            // are set.
            assertEquals("地址不能为空哦", ShadowToast.getTextOfLatestToast());
            // A 199 prefix is accepted, as the saved phone shows.
            type(a, R.id.address_phone_content, "19912345678");
            pickArea(a, "湖北省", "武汉市", "洪山区");
            a.findViewById(R.id.address_save).performClick();
            next(a);
            JsonObject saved = server.find("addresses", "userName", c.getSimpleName());
            assertEquals("19912345678", saved.get("phone").getAsString());
            assertEquals("湖北省,武汉市,洪山区,长江路1号", saved.get("addr").getAsString());
        }
    }

    @Test
    public void sameNameAddressesKeepTheChosenOne() {
        logIn();
        // The copy keeps address 6001's userName but gets id 6003, a different addr and status 0,
        // so two addresses share a name and only addr tells them apart.
        JsonObject twin = server.find("addresses", "id", "6001").deepCopy();
        twin.addProperty("id", 6003);
        twin.addProperty("addr", "湖北省,武汉市,洪山区,解放路3号");
        twin.addProperty("status", 0);
        server.list("addresses").add(twin);
        // back from the add screen: no id yet, the saved name and address
        ConsigneeAddressActivity a = start(ConsigneeAddressActivity.class, cartOrder().putExtra("tag", 1)
                .putExtra("userName", "张丽").putExtra("addr", "湖北省,武汉市,洪山区,解放路3号"));
        // With no addrId in the Intent, only name and addr identify the chosen address. Row 2
        // shows the mark and row 0, with the same name, does not. Going back hands on 6003, the
        // twin's id.
        ListView lv = list(a, R.id.consignee_address_lv, 3);
        assertEquals(View.GONE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.address_item_alert).getVisibility());
        assertEquals(View.VISIBLE, lv.getAdapter().getView(2, null, lv).findViewById(R.id.address_item_alert).getVisibility());
        a.findViewById(R.id.iv_back).performClick();
        assertEquals(6003, next(a).getLongExtra("addrId", -1));

        // courseOrder carries addrId 6001, so the mark is on row 0 only. Row 1 is built from row
        // 0's view to check that a reused view loses the mark.
        ConsigneeAddressActivity2 b = start(ConsigneeAddressActivity2.class, courseOrder().putExtra("tag", 2));
        lv = list(b, R.id.consignee_address_lv, 3);
        View chosen = lv.getAdapter().getView(0, null, lv);
        assertEquals(View.VISIBLE, chosen.findViewById(R.id.address_item_alert).getVisibility());
        assertEquals(View.GONE, lv.getAdapter().getView(1, chosen, lv).findViewById(R.id.address_item_alert).getVisibility());
        assertEquals(View.GONE, lv.getAdapter().getView(2, null, lv).findViewById(R.id.address_item_alert).getVisibility());
        b.findViewById(R.id.iv_back).performClick();
        assertEquals(6001, next(b).getLongExtra("addrId", -1));
    }

    @Test
    public void failedCartDeletionKeepsTheLine() {
        logIn();
        ShoppingCarActivity a = start(ShoppingCarActivity.class, new Intent());
        ListView lv = list(a, R.id.shopping_car_lv, 2);
        View screen = a.getWindow().getDecorView();
        View row = lv.getAdapter().getView(0, null, lv);
        row.findViewById(R.id.shopping_car_item_rl).performClick();
        String price = text(screen, R.id.shopping_car_price);
        // Saves the API base and points it at a loopback port so the delete request cannot
        // connect. The base is restored as soon as the failure toast shows, so the second delete
        // reaches the server.
        String api = System.getProperty("school.api");
        System.setProperty("school.api", "http://127.0.0.1:1");
        row.findViewById(R.id.shopping_car_item_delete).performClick();
        until(() -> "网络未连接，亲".equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty("school.api", api);
        // The failed delete leaves both lines and the total unchanged.
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals(price, text(screen, R.id.shopping_car_price));
        // The selection made before the failure still holds, so this delete on a fresh view of row
        // 0 goes through. The remaining line is not selected, so the total becomes 0.0.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.shopping_car_item_delete).performClick();
        until(() -> "购物车(1)".equals(text(screen, R.id.tv_main_title)));
        assertNull(server.find("cart", "id", "8001"));
        assertEquals("￥0.0", text(screen, R.id.shopping_car_price));
    }

    @Test
    public void removedCartLineIsGone() {
        logIn();
        JsonObject third = server.find("cart", "id", "8002").deepCopy();
        third.addProperty("id", 8003);
        server.list("cart").add(third);
        ShoppingCarActivity a = start(ShoppingCarActivity.class, new Intent());
        ListView lv = list(a, R.id.shopping_car_lv, 3);
        View screen = a.getWindow().getDecorView();
        assertEquals("购物车(3)", text(screen, R.id.tv_main_title));
        View row = lv.getAdapter().getView(0, null, lv);
        row.findViewById(R.id.shopping_car_item_rl).performClick();
        lv.getAdapter().getView(2, null, lv).findViewById(R.id.shopping_car_item_rl).performClick();
        assertEquals("￥347.0", text(screen, R.id.shopping_car_price));
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.shopping_car_item_delete).performClick();
        assertEquals("选中后才能删除哦", ShadowToast.getTextOfLatestToast());
        assertEquals("￥347.0", text(screen, R.id.shopping_car_price));
        assertEquals("作文提高班", server.find("cart", "id", "8002").get("title").getAsString());
        row.findViewById(R.id.shopping_car_item_delete).performClick();
        until(() -> "购物车(2)".equals(text(screen, R.id.tv_main_title)));
        assertNull(server.find("cart", "id", "8001"));
        assertEquals("作文提高班", text(lv.getAdapter().getView(0, null, lv), R.id.shopping_car_item_title));
        // After row 0 goes, the copy moves from position 2 to 1 and keeps its selection. Clicking
        // it clears that selection, giving a total of 0.0 and a count of 0 on the settle button.
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.shopping_car_item_rl).performClick();
        assertEquals("￥0.0", text(screen, R.id.shopping_car_price));
        assertEquals("结算(0)", text(screen, R.id.shopping_car_bt));
    }

    @Test
    public void cartIsSettledWithAnotherCouponPickedAndTheOrderRecorded() {
        logIn();
        ShoppingCarActivity cart = start(ShoppingCarActivity.class, new Intent());
        list(cart, R.id.shopping_car_lv, 2);
        // Selects every line, so the order holds 3 items for 347.0. The 50.00 coupon shown at
        // first gives 347.0 − 50 = 297.0.
        cart.findViewById(R.id.shopping_car_choose).performClick();
        cart.findViewById(R.id.shopping_car_bt).performClick();
        ConfirmOrderActivity a = start(ConfirmOrderActivity.class, next(cart));
        View v = a.getWindow().getDecorView();
        assertEquals("张丽  13800000001", text(v, R.id.confirm_order_user));
        assertEquals("广东省广州市天河区体育西路1号", text(v, R.id.confirm_order_addr));
        assertEquals("共3件  商品金额：￥347.0", text(v, R.id.confirm_order_price));
        assertEquals("优惠券：-￥50.00", text(v, R.id.confirm_order_coupons));
        assertEquals("实付：￥297.0", text(v, R.id.confirm_order_money));

        a.findViewById(R.id.confirm_order_coupons).performClick();
        Intent toPicker = shadowOf(a).getNextStartedActivity();
        MyCouponActivity picker = start(MyCouponActivity.class, toPicker);
        ListView lv = ((PullToRefreshListView) picker.findViewById(R.id.coupon_ptrl)).getRefreshableView();
        until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
        // The entry at position 1 of the picker's three is the coupon that ends up recorded on the
        // order, 105.
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.mycoupon_item_choose_rl).performClick();
        picker.findViewById(R.id.tv_more).performClick();
        // The picker is never really returned from, so its result Intent is handed to the order
        // screen by hand with request code 20. The 20.00 coupon then gives 347.0 − 20 = 327.0.
        shadowOf(a).receiveResult(toPicker, 20, shadowOf(picker).getResultIntent());
        assertEquals("优惠券：-￥20.00", text(v, R.id.confirm_order_coupons));
        assertEquals("实付：￥327.0", text(v, R.id.confirm_order_money));
        a.findViewById(R.id.confirm_order_submit).performClick();
        until(a::isFinishing);
        assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
        // The order records 327.0 and coupon 105, and settling empties the cart. Only the used
        // coupon 105 gets status 1; coupon 106 stays 0.
        assertEquals(327.0, placed().get("totalMoney").getAsDouble(), 0.001);
        assertEquals(105, placed().get("couponsInfoId").getAsInt());
        assertEquals(0, server.list("cart").size());
        assertEquals("1", server.find("couponUsers", "id", "105").get("status").getAsString());
        assertEquals("0", server.find("couponUsers", "id", "106").get("status").getAsString());
    }

    @Test
    public void orderWithoutAddressIsRefused() {
        logIn();
        ConfirmOrderActivity a = start(ConfirmOrderActivity.class, cartOrder());
        // Without addrId the address line shows the prompt, and submitting shows the same prompt
        // as a toast. No order is placed and both cart lines stay.
        assertEquals("请选择收货地址", text(a.getWindow().getDecorView(), R.id.confirm_order_user));
        a.findViewById(R.id.confirm_order_submit).performClick();
        until(() -> "请选择收货地址".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(placed());
        assertEquals(2, server.list("cart").size());
    }

    @Test
    public void otherAddressIsChosenForTheCartOrder() {
        logIn();
        ConfirmOrderActivity order = start(ConfirmOrderActivity.class, cartOrder().putExtra("addrId", 6001L)
                .putExtra("addr", "广东省,广州市,天河区,体育西路1号").putExtra("userName", "张丽").putExtra("phone", "13800000001"));
        // Opens the address choice from the order, picks row 1 and goes back. The order screen
        // restarted from the returned Intent shows and submits address 6002.
        order.findViewById(R.id.confirm_order_address).performClick();
        ConsigneeAddressActivity a = start(ConsigneeAddressActivity.class, next(order));
        list(a, R.id.consignee_address_lv, 2).performItemClick(null, 1, 1);
        a.findViewById(R.id.iv_back).performClick();
        ConfirmOrderActivity back = start(ConfirmOrderActivity.class, next(a));
        assertEquals("北京市朝阳区建国路2号", text(back.getWindow().getDecorView(), R.id.confirm_order_addr));
        back.findViewById(R.id.confirm_order_submit).performClick();
        until(back::isFinishing);
        assertEquals(6002, placed().get("addrId").getAsLong());
    }

    @Test
    public void addressAddedAtCheckoutIsChosen() {
        logIn();
        ConsigneeAddressActivity choice = start(ConsigneeAddressActivity.class, cartOrder().putExtra("tag", 1));
        list(choice, R.id.consignee_address_lv, 2);
        // After an address is added and saved, the choice list holds 3 addresses and hides its add
        // button. Going back hands the new address, with its name and phone, to the order.
        choice.findViewById(R.id.consignee_address_add).performClick();
        AddressActivity a = start(AddressActivity.class, next(choice));
        fillAddress(a, "王五", "中山路5号", "广东省", "深圳市", "南山区");
        ConsigneeAddressActivity again = start(ConsigneeAddressActivity.class, next(a));
        list(again, R.id.consignee_address_lv, 3);
        assertEquals(View.GONE, again.findViewById(R.id.consignee_address_add).getVisibility());
        again.findViewById(R.id.iv_back).performClick();
        ConfirmOrderActivity order = start(ConfirmOrderActivity.class, next(again));
        assertEquals("王五  13712345678", text(order.getWindow().getDecorView(), R.id.confirm_order_user));
        assertEquals("广东省深圳市南山区中山路5号", text(order.getWindow().getDecorView(), R.id.confirm_order_addr));
    }

    @Test
    public void courseOrderIsRecorded() {
        logIn();
        ConfirmOrderActivity2 a = start(ConfirmOrderActivity2.class, courseOrder());
        View v = a.getWindow().getDecorView();
        // Two copies at 99.0 make 198.0. The amount to pay is the money extra, 178.0.
        assertEquals("共2件  商品金额：￥198.0", text(v, R.id.confirm_order_price));
        assertEquals("实付：￥178.0", text(v, R.id.confirm_order_money));
        a.findViewById(R.id.confirm_order_submit).performClick();
        until(a::isFinishing);
        // Order 9002 is opened in the detail screen, whose money line stays empty until the detail
        // arrives, so the test waits for text first.
        OrderDetailActivity detail = start(OrderDetailActivity.class, new Intent().putExtra("orderId", "9002"));
        TextView money = detail.findViewById(R.id.tv_order_money);
        until(() -> money.getText().length() > 0);
        assertEquals("合计：¥178.0", money.getText().toString());
        assertEquals("英语自然拼读  ¥198.0", text(money.getRootView(), R.id.tv_order_items));
    }

    @Test
    public void addressAddedForACourseReturnsToItsOrder() {
        logIn();
        ConfirmOrderActivity2 order = start(ConfirmOrderActivity2.class, courseOrder());
        // The course flow goes through the second set of choice and add screens. The order it
        // returns to still shows 2 items for 198.0, and the placed order points at the new
        // address's id.
        order.findViewById(R.id.confirm_order_address).performClick();
        ConsigneeAddressActivity2 choice = start(ConsigneeAddressActivity2.class, next(order));
        list(choice, R.id.consignee_address_lv, 2);
        choice.findViewById(R.id.consignee_address_add).performClick();
        AddressActivity2 a = start(AddressActivity2.class, next(choice));
        fillAddress(a, "赵六", "人民路6号", "北京市", "北京市", "海淀区");
        ConsigneeAddressActivity2 again = start(ConsigneeAddressActivity2.class, next(a));
        list(again, R.id.consignee_address_lv, 3);
        again.findViewById(R.id.iv_back).performClick();
        ConfirmOrderActivity2 back = start(ConfirmOrderActivity2.class, next(again));
        assertEquals("北京市海淀区人民路6号", text(back.getWindow().getDecorView(), R.id.confirm_order_addr));
        assertEquals("共2件  商品金额：￥198.0", text(back.getWindow().getDecorView(), R.id.confirm_order_price));
        back.findViewById(R.id.confirm_order_submit).performClick();
        until(back::isFinishing);
        assertEquals(server.find("addresses", "userName", "赵六").get("id"), placed().get("addrId"));
    }
}

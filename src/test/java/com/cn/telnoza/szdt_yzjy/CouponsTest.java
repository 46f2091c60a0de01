/*
 * Robolectric tests that drive the coupon screens against the fake server inherited from
 * ServerTest. Each test logs in, sometimes seeds extra records by deep-copying an existing coupon
 * or couponUser under a new id, and builds an activity. It then waits through until for lists to
 * reach an exact row count and checks rows, toasts, started intents and result intents. Screens
 * are chained by passing the intent one activity started to buildActivity for the next, so started
 * must be called after the click that triggers the launch.
 */
package com.cn.telnoza.szdt_yzjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.bean.MyCouponBean;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

public class CouponsTest extends ServerTest {

    /**
     * Polls until the shadow reports a started activity. The one-element array lets the lambda
     * store the intent, because locals it captures must be effectively final. Each call takes one
     * intent from the shadow's queue, so two launches need two calls in the same order.
     */
    private Intent started(Activity activity) {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Pull-to-refresh views are unwrapped to their inner ListView. The wait then requires an
     * adapter whose count equals rows exactly, so both a short list and a long list keep it
     * waiting.
     */
    private ListView list(Activity activity, int id, int rows) {
        View v = activity.findViewById(id);
        ListView lv = v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
        until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
        return lv;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void couponListOpensEachCouponByItsState() {
        logIn();
        CouponsActivity activity = Robolectric.buildActivity(CouponsActivity.class).setup().get();
        // The seeded coupons give seven rows. Row 4 is built without a recycled view and must show
        // the sold-out image.
        ListView lv = list(activity, R.id.pull_list_coupons, 7);
        View gone = lv.getAdapter().getView(4, null, lv);
        assertEquals("限量体验券", text(gone, R.id.tv_cou_des));
        assertEquals(View.VISIBLE, gone.findViewById(R.id.iv_couspan_rob_qiangguangle).getVisibility());
        // performItemClick is given a null view, so only the position matters. Position 3 only
        // raises a toast, position 2 opens the grab screen for coupon "2" with showType "1", and
        // position 1 opens the detail screen.
        lv.performItemClick(null, 3, 0);
        assertEquals("还未开始", ShadowToast.getTextOfLatestToast());
        lv.performItemClick(null, 2, 0);
        Intent grab = started(activity);
        assertEquals(QiangCouActivity.class.getName(), grab.getComponent().getClassName());
        assertEquals("2", grab.getStringExtra("id"));
        assertEquals("1", grab.getStringExtra("showType"));
        lv.performItemClick(null, 1, 0);
        assertEquals(QiangCouDetailActivity.class.getName(), started(activity).getComponent().getClassName());
        activity.findViewById(R.id.tv_history).performClick();
        // The history screen is built from the intent that the tv_history click started.
        CouponsHistoryActivity history = Robolectric.buildActivity(CouponsHistoryActivity.class, started(activity)).setup().get();
        ListView used = list(history, R.id.lv_coupons_history, 1);
        assertEquals("暑期课程代金券", text(used.getAdapter().getView(0, null, used), R.id.mycoupon_item__content_tv));
    }

    @Test
    public void couponPagesStayInPlaceAndAreNotRepeatedOnReturn() {
        logIn();
        // Ids 7 through 15 add nine copies of coupon 1 to the seven seeded ones, giving 16. The
        // first load shows 11 and one pull-up should reach all 16.
        for (int i = 7; i <= 15; i++) {
            JsonObject c = server.find("coupons", "id", "1").deepCopy();
            c.addProperty("id", i);
            server.list("coupons").add(c);
        }
        ActivityController<CouponsActivity> screen = Robolectric.buildActivity(CouponsActivity.class).setup();
        ListView lv = list(screen.get(), R.id.pull_list_coupons, 11);
        // Spins until 300 ms of real time pass, so the scroll is applied only after that wait.
        long settled = System.currentTimeMillis() + 300;
        until(() -> System.currentTimeMillis() > settled);
        lv.setSelection(8);
        until(() -> lv.getFirstVisiblePosition() > 0);
        // The first visible row is recorded before the pull-up. After the 16 rows arrive and the
        // main looper is idled, it must be unchanged, so appending a page must not move the list.
        int top = lv.getFirstVisiblePosition();
        ((PullToRefreshListView) screen.get().findViewById(R.id.pull_list_coupons)).pullUp();
        until(() -> lv.getAdapter().getCount() == 16);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(top, lv.getFirstVisiblePosition());
        screen.get().findViewById(R.id.tv_history).performClick();
        // Leaving through tv_history and running the stop and restart lifecycle stands for
        // returning to the screen. The list must then settle back at 11 rows instead of stacking
        // pages.
        screen.pause().stop().restart().start().resume();
        until(() -> lv.getAdapter().getCount() == 11);
    }

    @Test
    public void grabbedCouponIsAmongItsTakersAndInMyCoupons() {
        logIn();
        // The extras copy what the list passes for coupon 2, with isGrab "0" meaning not yet
        // grabbed.
        Intent intent = new Intent().putExtra("id", "2").putExtra("title", "开学季拼手气红包").putExtra("showType", "1")
                .putExtra("isHave", "1").putExtra("isGrab", "0");
        QiangCouActivity grab = Robolectric.buildActivity(QiangCouActivity.class, intent).setup().get();
        assertEquals("发了一个随机代金券", ((TextView) grab.findViewById(R.id.tv_coups_tiele)).getText().toString());
        grab.findViewById(R.id.iv_open).performClick();
        Intent detailIntent = started(grab);
        assertEquals("100", detailIntent.getStringExtra("isGrab"));
        JsonObject mine = null;
        // The grab must have written a couponUsers record for coupon 2 and user "1001". If several
        // match, the last one is kept.
        for (JsonElement e : server.list("couponUsers")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("couponId").getAsInt() == 2 && t.get("userId").getAsString().equals("1001")) {
                mine = t;
            }
        }
        assertTrue(mine != null);

        QiangCouDetailActivity detail = Robolectric.buildActivity(QiangCouDetailActivity.class, detailIntent).setup().get();
        // Coupon 2 has two takers, and the header shows the grabbed record's money behind "¥".
        ListView takers = list(detail, R.id.lv_qiangdetail, 2);
        assertEquals("¥" + mine.get("money").getAsString(), ((TextView) detail.findViewById(R.id.tv_qiangdetail_money)).getText().toString());
        assertEquals("明明妈", text(takers.getAdapter().getView(1, null, takers), R.id.tv_parsentname));
        View lucky = null;
        int other = 0;
        // Finds the row showing the lucky icon and the index of the other row.
        for (int i = 0; i < 2; i++) {
            View row = takers.getAdapter().getView(i, null, takers);
            if (row.findViewById(R.id.iv_qiang_lucky).getVisibility() == View.VISIBLE) {
                lucky = row;
            } else {
                other = i;
            }
        }
        // Rebinds the other position into the lucky row's view as convertView. The icon must go
        // back to GONE, so the adapter has to reset the visibility on recycled views.
        assertEquals(View.GONE, takers.getAdapter().getView(other, lucky, takers).findViewById(R.id.iv_qiang_lucky).getVisibility());
        detail.findViewById(R.id.tv_qiangdetail_mycou).performClick();
        CouponsUserInfoActivity info = Robolectric.buildActivity(CouponsUserInfoActivity.class, started(detail)).setup().get();
        // The grabbed coupon appears as the fourth of four entries, at index 3.
        ListView all = list(info, R.id.lv_coupons_history, 4);
        assertEquals("开学季拼手气红包", text(all.getAdapter().getView(3, null, all), R.id.mycoupon_item__content_tv));

        CouponsActivity coupons = Robolectric.buildActivity(CouponsActivity.class).setup().get();
        // Once grabbed, position 2 opens the detail screen instead of the grab screen.
        list(coupons, R.id.pull_list_coupons, 7).performItemClick(null, 2, 0);
        assertEquals(QiangCouDetailActivity.class.getName(), started(coupons).getComponent().getClassName());
    }

    @Test
    public void myCouponsPickOneWithinTheTotal() {
        logIn();
        // With a total of 120.0, row 2 needs 200 and is refused with a toast, while row 1 is
        // selected.
        Intent intent = new Intent().putExtra("totalmoney", 120.0);
        MyCouponActivity activity = Robolectric.buildActivity(MyCouponActivity.class, intent).setup().get();
        ListView lv = list(activity, R.id.coupon_ptrl, 3);
        lv.getAdapter().getView(2, null, lv).findViewById(R.id.mycoupon_item_choose_rl).performClick();
        assertEquals("满200才能使用哦", ShadowToast.getTextOfLatestToast());
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.mycoupon_item_choose_rl).performClick();
        ((PullToRefreshListView) activity.findViewById(R.id.coupon_ptrl)).pullUp();
        until(() -> "没有更多数据了哦，亲".equals(ShadowToast.getTextOfLatestToast()));
        // tv_more returns the selection as a serializable list under "coupon". It must hold only
        // coupon 105.
        activity.findViewById(R.id.tv_more).performClick();
        @SuppressWarnings("unchecked")
        List<MyCouponBean.MyCouponItem> chosen = (List<MyCouponBean.MyCouponItem>)
                shadowOf(activity).getResultIntent().getSerializableExtra("coupon");
        assertEquals(1, chosen.size());
        assertEquals(105, chosen.get(0).id);
    }

    @Test
    public void myCouponPullsThatFailKeepTheListAndThePage() {
        logIn();
        // Ten copies with ids 200 to 209 join the three existing records, giving 13. The first
        // page shows 11 and one successful pull-up should add the last 2.
        for (int i = 0; i < 10; i++) {
            JsonObject t = server.find("couponUsers", "id", "105").deepCopy();
            t.addProperty("id", 200 + i);
            server.list("couponUsers").add(t);
        }
        MyCouponActivity activity = Robolectric.buildActivity(MyCouponActivity.class, new Intent().putExtra("totalmoney", 120.0)).setup().get();
        PullToRefreshListView ptr = activity.findViewById(R.id.coupon_ptrl);
        ListView lv = list(activity, R.id.coupon_ptrl, 11);
        ShadowConnectivityManager net = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo on = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A null active network makes the pull-up fail at once with a toast, and the 11 rows stay.
        net.setActiveNetworkInfo(null);
        ptr.pullUp();
        assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
        assertEquals(11, lv.getAdapter().getCount());
        net.setActiveNetworkInfo(on);
        // Advances the main looper's clock 1300 ms, so delayed work posted by the previous pull
        // runs before the next one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        // Clearing the toasts lets the next wait match only a toast raised by the second pull.
        ShadowToast.reset();
        String api = System.getProperty("school.api");
        // Pointing school.api at port 1 on loopback makes the request fail. The test expects the
        // same toast as when offline.
        System.setProperty("school.api", "http://127.0.0.1:1");
        ptr.pullUp();
        until(() -> "网络未连接".equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty("school.api", api);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        // With the address restored, the third pull-up must finally append the remaining rows,
        // bringing the count to 13.
        ptr.pullUp();
        until(() -> lv.getAdapter().getCount() == 13);
    }
}

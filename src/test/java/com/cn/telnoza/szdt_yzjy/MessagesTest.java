/*
 * Covers message handling: a pushed message marked read on the server, the order detail screen,
 * the message centre opening and swipe-deleting entries, and "clear all" on centres in different
 * load states. Server-side effects are checked through server.find and server.list. openCentre
 * builds a centre and runs its pending main-thread work once. clearAll taps the clear button,
 * confirms the dialog and waits for the empty view.
 */
package com.cn.telnoza.szdt_yzjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.list.SwipeMenuListView;

import com.cn.telnoza.szdt_yzjy.service.MessagePushService;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class MessagesTest extends ServerTest {

    @Test
    public void pushedAnswerMessageIsReadOnTheServer() {
        logIn();
        // The url extra is a JSON text whose id names the message to mark as read.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MessagePushService.class)
                .putExtra("url", "{\"id\":\"8002\",\"tableId\":\"6001\"}");
        Robolectric.buildIntentService(MessagePushService.class, push).create().startCommand(0, 1);
        until(() -> "1".equals(server.find("messages", "id", "8002").get("status").getAsString()));
        // Message 8001 keeps status "0", so only the pushed message changed.
        assertEquals("0", server.find("messages", "id", "8001").get("status").getAsString());
    }

    @Test
    public void orderMessageShowsTheUsersOrderOnly() {
        logIn();
        Intent intent = new Intent().putExtra("orderId", "9001").putExtra("status", "1");
        OrderDetailActivity activity = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        TextView money = activity.findViewById(R.id.tv_order_money);
        until(() -> money.getText().length() > 0);
        // The total is the sum of the order's items, 100 + 80 = 180.
        assertEquals("合计：¥180", money.getText().toString());
        assertEquals("订单号：DD202612010001", ((TextView) activity.findViewById(R.id.tv_order_no)).getText().toString());
        assertEquals("小学数学同步课  ¥100\n英语口语课  ¥80", ((TextView) activity.findViewById(R.id.tv_order_items)).getText().toString());

        // The same intent is reused with an unknown order id, which must end in the not-found
        // toast.
        intent.putExtra("orderId", "9999");
        Robolectric.buildActivity(OrderDetailActivity.class, intent).setup();
        until(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void messageCentreOpensAMessageAsReadAndDeletesOneBySwipe() {
        logIn();
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        SwipeMenuListView list = activity.findViewById(R.id.slv_mymessage);
        // The count 1 + 4 is the header row plus four messages.
        until(() -> list.getAdapter() != null && list.getCount() == 1 + 4);
        // Position 4 is the fourth message, 8004. Opening it shows order 9001, marks the message
        // read on the server and hides its red dot.
        list.performItemClick(null, 4, 4);
        Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(OrderDetailActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("9001", started[0].getStringExtra("orderId"));
        assertEquals("1", server.find("messages", "id", "8004").get("status").getAsString());
        assertEquals(View.GONE, list.getChildAt(4).findViewById(R.id.iv_mymessage_reddot).getVisibility());

        list.openMenu(0);
        ((ViewGroup) ((ViewGroup) list.getChildAt(1)).getChildAt(1)).getChildAt(0).performClick();
        // The list drops to the header plus three messages, and message 8001 is gone from the
        // server.
        until(() -> list.getCount() == 1 + 3);
        assertNull(server.find("messages", "id", "8001"));
        assertEquals("你问我答", ((TextView) list.getChildAt(1).findViewById(R.id.tv_mymessage_title)).getText().toString());
    }

    private MessageActivity openCentre() {
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // This single idle runs only what setup posted; it does not wait for the list reply.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void clearAll(MessageActivity activity) {
        activity.findViewById(R.id.tv_empty).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> activity.findViewById(R.id.mymessage_nodata).getVisibility() == View.VISIBLE);
    }

    @Test
    public void clearingAllEmptiesTheCentreBeforeAndAfterItsListLoads() throws Exception {
        logIn();
        MessageActivity loaded = openCentre();
        SwipeMenuListView list = loaded.findViewById(R.id.slv_mymessage);
        until(() -> list.getCount() == 1 + 4);
        MessageActivity other = openCentre();
        SwipeMenuListView otherList = other.findViewById(R.id.slv_mymessage);
        until(() -> otherList.getCount() == 1 + 4);
        // The deep copy keeps the seeded messages so they can be put back after the first clear
        // empties the server.
        JsonArray seeded = server.list("messages").deepCopy();

        // An unreachable address makes the third centre's list request fail. The loop below waits
        // until the failure's callback is posted to the main looper.
        System.setProperty("school.api", "http://127.0.0.1:1");
        MessageActivity unloaded = openCentre();
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(20); // until its list request has failed
        }
        // The address is restored so the clear request reaches the server.
        System.setProperty("school.api", server.url());
        clearAll(unloaded);
        assertEquals(0, server.list("messages").size());

        // a pull on another screen meets the emptied server
        list.pullDown();
        // 1200 ms runs the pull's delayed work before waiting for the empty view; afterwards only
        // the header row is left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        until(() -> loaded.findViewById(R.id.mymessage_nodata).getVisibility() == View.VISIBLE);
        assertEquals(1, list.getCount());

        // The messages are put back, and then a clear from a centre that had loaded them must also
        // empty its list to the header row.
        server.list("messages").addAll(seeded);
        clearAll(other);
        assertEquals(1, otherList.getCount());
    }
}

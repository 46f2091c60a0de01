/*
 * Drives the course screens under Robolectric against the `server` inherited from ServerTest.
 * Tests edit its stored JSON rows before a load and read them back after a tap. The course tabs
 * are hosted in a bare FragmentActivity and paged with pull-up and pull-down. They are cut off
 * from the network through the shadowed ConnectivityManager, or made to fail by pointing the
 * school.api system property at a local address, which the test then restores. Countdown timers
 * are checked by counting live Timer threads before a screen starts and after it ends. The detail
 * tests go through the login, the number dialog and the cart rows stored on the server.
 */
package com.cn.telnoza.szdt_yzjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.fragment.CourseFragment;
import com.cn.telnoza.szdt_v2.fragment.NewCourseFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class CoursesTest extends ServerTest {

    /**
     * Reads the text of the TextView with the given id inside a list row; the cast assumes that id
     * names a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Builds the row with no view to recycle, so the result shows what the adapter holds now
     * rather than what an earlier row left behind.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Joins the six countdown digit views in day, hour, minute order: 2 days 5 hours 30 minutes
     * reads "020530".
     */
    private static String digits(View row) {
        return text(row, R.id.course_content_day1) + text(row, R.id.course_content_day2) + text(row, R.id.course_content_hour1)
                + text(row, R.id.course_content_hour2) + text(row, R.id.course_content_minute1) + text(row, R.id.course_content_minute2);
    }

    /** Live timer threads (java.util.Timer names its thread Timer-N). */
    private static long timers() {
        // Tests take this count as a baseline before opening a screen, then wait until it falls
        // back to that baseline after the screen ends. This shows that every timer the screen
        // started was cancelled.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /**
     * The shadow of this service lets a test set the active network to null, which is how the
     * tests go offline.
     */
    private static ConnectivityManager network() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * setup() takes the activity through create, start and resume. executePendingTransactions runs
     * the add at once, so the fragment's views can be found as soon as this returns.
     */
    private static ActivityController<FragmentActivity> host(Fragment fragment) {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        controller.get().getSupportFragmentManager().executePendingTransactions();
        return controller;
    }

    /** Pulls up with no network, then brings the network back. */
    private static void pullUpOffline(PullToRefreshListView ptr) {
        // Kept so the same network can be restored after the pull; without it the following tests
        // would stay offline.
        NetworkInfo online = network().getActiveNetworkInfo();
        shadowOf(network()).setActiveNetworkInfo(null);
        // Runs the main-thread work posted by the previous load before pulling, so that work
        // cannot end or undo this pull.
        settle();
        ptr.pullUp();
        settle();
        shadowOf(network()).setActiveNetworkInfo(online);
    }

    private static void settle() {
        // Advances the paused main looper by 1.3 s of its clock, running every task posted with a
        // delay up to that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
    }

    private CourseDetailActivity detail(int id) {
        // The course id travels as the int extra "id", and setup() starts the detail load in
        // onCreate.
        return Robolectric.buildActivity(CourseDetailActivity.class, new Intent().putExtra("id", id)).setup().get();
    }

    /**
     * Uses the latest dialog, which is the number chooser opened by the last add or buy tap. The
     * number starts at one, so choose(1) confirms 2 and choose(2) confirms 3, as the buyNum checks
     * below show.
     */
    private void choose(int plus) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i < plus; i++) {
            dialog.findViewById(R.id.num_choose_plus).performClick();
        }
        dialog.findViewById(R.id.num_choose_sure).performClick();
    }

    /**
     * Returns the first cart row of user 1001 for the given course, or null when there is none;
     * both ids are compared as strings.
     */
    private JsonObject cartRow(String course) {
        for (JsonElement e : server.list("cart")) {
            JsonObject g = e.getAsJsonObject();
            if (g.get("userId").getAsString().equals("1001") && g.get("onlineCourse").getAsString().equals(course)) {
                return g;
            }
        }
        return null;
    }

    @Test
    public void courseTabPagesFiltersBySubjectAndCountsDown() {
        // The course runs from 100 days ago until 2 d 5 h 30 min from now. The extra 30 s keeps
        // the minute digits at 30 while the test waits for the list.
        long now = System.currentTimeMillis();
        JsonObject first = server.find("courses", "id", "1");
        first.addProperty("beginTime", now - 100L * 24 * 3600 * 1000);
        first.addProperty("endTime", now + ((2 * 24 + 5) * 60 + 30) * 60 * 1000L + 30000);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NewCourseFragment fragment = new NewCourseFragment(new RadioGroup(activity));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        ListView subjects = activity.findViewById(R.id.course_content_lv_new);
        PullToRefreshListView ptr = activity.findViewById(R.id.course_content_ptr_new);
        final ListView courses = ptr.getRefreshableView();
        // Six rows make the first page. The subject list must also be loaded before it can be
        // clicked below.
        until(() -> courses.getAdapter() != null && courses.getAdapter().getCount() == 6 && subjects.getAdapter() != null);
        // Position 1 holds the first course, whose end time was set above.
        View top = row(courses, 1);
        assertEquals("小学奥数思维训练", text(top, R.id.course_content_title));
        assertEquals("020530", text(top, R.id.course_content_day1) + text(top, R.id.course_content_day2)
                + text(top, R.id.course_content_hour1) + text(top, R.id.course_content_hour2)
                + text(top, R.id.course_content_minute1) + text(top, R.id.course_content_minute2));
        assertEquals(R.drawable.course_process_end, shadowOf(((ImageView) top.findViewById(R.id.course_content_process)).getDrawable()).getCreatedFromResId());

        // The second page adds one row, 6 becomes 7, and its row sits at position 6.
        ptr.pullUp();
        until(() -> courses.getAdapter().getCount() == 7);
        assertEquals("古诗词欣赏", text(row(courses, 6), R.id.course_content_title));
        // offline, a pull-up shows the cached page 1, and paging goes on from there
        pullUpOffline(ptr);
        // Offline, the list falls back to the kept first page. The next online pull-up must then
        // ask for page 2 again, giving 7, rather than page 3.
        assertEquals(6, courses.getAdapter().getCount());
        ptr.pullUp();
        until(() -> courses.getAdapter().getCount() == 7);

        assertEquals("数学", text(row(subjects, 2), R.id.subject_item_tv));
        // Position 2 of the subject list is the maths subject checked above; the filtered list
        // restarts with three rows.
        subjects.performItemClick(null, 2, 2);
        until(() -> courses.getAdapter().getCount() == 3);
        assertEquals("数学期末冲刺", text(row(courses, 2), R.id.course_content_title));
        assertEquals(View.VISIBLE, row(courses, 2).findViewById(R.id.course_content_icon).getVisibility());
    }

    @Test
    public void oldCourseTabTicksOnceASecondKeepsRowsOfflineAndStopsItsTimer() throws Exception {
        // Baseline of live timer threads, compared at the end once the activity is destroyed.
        long base = timers();
        ActivityController<FragmentActivity> controller = host(new CourseFragment());
        FragmentActivity activity = controller.get();
        PullToRefreshListView ptr = activity.findViewById(R.id.course_content_ptr);
        ListView courses = ptr.getRefreshableView();
        until(() -> courses.getAdapter() != null && courses.getAdapter().getCount() == 6);
        ptr.pullUp();
        until(() -> courses.getAdapter().getCount() == 7);
        // a category chosen after a pull-up is asked for from its first page
        activity.findViewById(R.id.course_category_ll).performClick();
        // The category tap opens a PopupWindow; its list is reached through the application
        // shadow's latest popup.
        ListView subjects = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_pw);
        until(() -> subjects.getAdapter() != null);
        subjects.performItemClick(null, 1, 1);
        // The category's first page has three rows; asking for page 2 of the category because of
        // the earlier pull-up would show a different count.
        until(() -> courses.getAdapter().getCount() == 3);

        // after four loads the clock still moves one second each second: 64 s left stays above the last minute
        server.find("courses", "id", "1").addProperty("endTime", System.currentTimeMillis() + 64000);
        settle();
        ptr.pullDown();
        until(() -> "000001".equals(digits(row(courses, 1))));
        // Real time, because the countdown thread runs on the wall clock; idle() then runs the UI
        // updates it posted.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("000001", digits(row(courses, 1)));

        // after the empty last page, a pull-up offline shows page 1 again, and a tap opens one
        settle();
        ptr.pullUp();
        // A pull-up past the last page only shows the no-more-data toast.
        until(() -> "没有更多数据了哦，亲".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        pullUpOffline(ptr);
        courses.performItemClick(null, 2, 2);
        // After the offline fall-back the rows are the category's first page again, and the row at
        // position 2 opens course 4.
        assertEquals(4, shadowOf(activity).getNextStartedActivity().getIntExtra("id", -1));

        controller.pause().stop().destroy();
        // Destroying the host must cancel every countdown timer, bringing the thread count back to
        // the baseline.
        until(() -> timers() <= base);
    }

    @Test
    public void courseTabRecoversFromFailuresKeepsRowsOfflineAndIsRecreated() {
        long base = timers();
        String api = System.getProperty("school.api");
        // Requests fail while the property points here. Restoring it lets the following pulls
        // succeed, so the API address is read again for each request.
        System.setProperty("school.api", "http://127.0.0.1:1");
        ActivityController<FragmentActivity> controller = host(new NewCourseFragment(new RadioGroup(RuntimeEnvironment.getApplication())));
        until(() -> "网络不给力哦".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed first load the loading view is hidden rather than left spinning.
        assertEquals(View.GONE, controller.get().findViewById(R.id.course_fragment_process_new).getVisibility());
        System.setProperty("school.api", api);
        PullToRefreshListView ptr = controller.get().findViewById(R.id.course_content_ptr_new);
        ListView courses = ptr.getRefreshableView();
        ptr.pullDown();
        until(() -> courses.getAdapter() != null && courses.getAdapter().getCount() == 6);

        // a pull-up offline shows the kept rows again, and a tap opens one
        pullUpOffline(ptr);
        courses.performItemClick(null, 1, 1);
        // The kept row at position 1 still opens course 1 through its "id" extra.
        assertEquals(1, shadowOf(controller.get()).getNextStartedActivity().getIntExtra("id", -1));

        // a failed pull-up does not skip its page
        int shown = ShadowToast.shownToastCount();
        System.setProperty("school.api", "http://127.0.0.1:1");
        ptr.pullUp();
        until(() -> ShadowToast.shownToastCount() > shown);
        System.setProperty("school.api", api);
        settle();
        ptr.pullUp();
        // The retried pull-up brings page 2 (6 to 7). If the failed pull-up had moved the page on,
        // this would ask for page 3 and add nothing.
        until(() -> courses.getAdapter().getCount() == 7);
        // a failed pull-down shows page 1, and a pull-up then adds page 2 once
        System.setProperty("school.api", "http://127.0.0.1:1");
        settle();
        ptr.pullDown();
        // The failed pull-down still leaves page 1 with its 6 rows. The pull-up after it must then
        // add page 2 once, 7 rows, not twice.
        until(() -> courses.getAdapter().getCount() == 6);
        System.setProperty("school.api", api);
        settle();
        ptr.pullUp();
        until(() -> courses.getAdapter().getCount() == 7);

        // Android recreates the tab after a rotation; each load's timer ends with the screen
        controller.recreate();
        PullToRefreshListView again = controller.get().findViewById(R.id.course_content_ptr_new);
        until(() -> again.getRefreshableView().getAdapter() != null && again.getRefreshableView().getAdapter().getCount() == 6);
        controller.pause().stop().destroy();
        until(() -> timers() <= base);
    }

    @Test
    public void courseTabLeftBeforeItsListArrives() {
        long base = timers();
        ActivityController<FragmentActivity> controller = host(new NewCourseFragment(new RadioGroup(RuntimeEnvironment.getApplication())));
        // Replacing the tab with an empty Fragment removes it before its first load can answer.
        controller.get().getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new Fragment()).commit();
        controller.get().getSupportFragmentManager().executePendingTransactions();
        // Waits one second of wall-clock time so a late answer would have had time to start a
        // timer.
        long end = System.currentTimeMillis() + 1000;
        until(() -> System.currentTimeMillis() > end);
        assertTrue(timers() <= base);
    }

    @Test
    public void searchFindsCoursesByTitle() {
        SearchClassActivity search = Robolectric.buildActivity(SearchClassActivity.class).setup().get();
        search.findViewById(R.id.tv_search).performClick();
        // An empty search field only shows a toast and starts no activity.
        assertEquals("搜索内容不能为空哦", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.search_et)).setText("英语");
        search.findViewById(R.id.tv_search).performClick();
        Intent started = shadowOf(search).getNextStartedActivity();
        assertEquals("英语", started.getStringExtra("searchContent"));

        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, started).setup().get();
        ListView list = result.findViewById(R.id.search_result_lv);
        // Two courses match the query; unlike the course tab, the first result is at position 0.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("英语自然拼读", text(row(list, 0), R.id.course_content_title));
        list.performItemClick(null, 1, 1);
        assertEquals(5, shadowOf(result).getNextStartedActivity().getIntExtra("id", -1));

        // A query with no matches ends in the not-found toast.
        Robolectric.buildActivity(SearchResultActivity.class, new Intent().putExtra("searchContent", "物理")).setup();
        until(() -> "未找到相关的课程哦".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void searchRowsShowTheirStageAndMarkAndTheScreenStopsItsTimer() {
        long base = timers();
        long now = System.currentTimeMillis();
        // Course 4 now starts tomorrow and ends in ten days, so its row shows the not-started
        // image.
        JsonObject later = server.find("courses", "id", "4");
        later.addProperty("beginTime", now + 24L * 3600 * 1000);
        later.addProperty("endTime", now + 10L * 24 * 3600 * 1000);
        Intent search = new Intent().putExtra("searchContent", "数学");
        ActivityController<SearchResultActivity> controller = Robolectric.buildActivity(SearchResultActivity.class, search).setup();
        ListView list = controller.get().findViewById(R.id.search_result_lv);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View soldOut = row(list, 1);
        assertEquals(R.drawable.course_process_not_started, shadowOf(((ImageView) soldOut.findViewById(R.id.course_content_process)).getDrawable()).getCreatedFromResId());
        // Recycling course 4's row for row 0 must hide the icon, which shows that a reused row
        // does not keep the previous course's icon.
        View recycled = list.getAdapter().getView(0, soldOut, list);
        assertEquals(View.GONE, recycled.findViewById(R.id.course_content_icon).getVisibility());
        controller.pause().stop().destroy();
        // a screen left before its results arrive
        Robolectric.buildActivity(SearchResultActivity.class, search).create().destroy();
        long end = System.currentTimeMillis() + 1000;
        until(() -> System.currentTimeMillis() > end && timers() <= base);

        String api = System.getProperty("school.api");
        System.setProperty("school.api", "http://127.0.0.1:1");
        SearchResultActivity failed = Robolectric.buildActivity(SearchResultActivity.class, search).setup().get();
        until(() -> "网络不给力哦".equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty("school.api", api);
        // A failed search hides the loading view instead of leaving it shown.
        assertEquals(View.GONE, failed.findViewById(R.id.search_reslut_process).getVisibility());
    }

    @Test
    public void courseIsCollectedAndUncollected() {
        logIn();
        CourseDetailActivity activity = detail(1);
        TextView num = activity.findViewById(R.id.course_detail_shopping_num);
        // The cart count reads "2" for the logged-in user once the detail has loaded, so taps are
        // made only after that.
        until(() -> "2".equals(num.getText().toString()));
        activity.findViewById(R.id.course_detail_collection).performClick();
        until(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));
        // The collection row for course 1 is matched through its "tableId" text in the serialized
        // list.
        assertTrue(server.list("courseCollections").toString().contains("\"tableId\":\"1\""));
        activity.findViewById(R.id.course_detail_collection).performClick();
        until(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!server.list("courseCollections").toString().contains("\"tableId\":\"1\""));
    }

    @Test
    public void chosenNumberGoesIntoTheCart() {
        logIn();
        CourseDetailActivity activity = detail(1);
        TextView num = activity.findViewById(R.id.course_detail_shopping_num);
        until(() -> "2".equals(num.getText().toString()));
        activity.findViewById(R.id.course_detail_add).performClick();
        // Dismissing the chooser without confirming must add nothing; idle() runs what the
        // dismissal posts before the next tap.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.course_detail_add).performClick();
        choose(1);
        until(() -> "加入成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3", num.getText().toString());
        // The new cart row holds 2, one plus the single extra tap. The cart count goes from 2 to
        // 3, and the server keeps 3 rows.
        assertEquals(2, cartRow("1").get("buyNum").getAsInt());
        assertEquals(3, server.list("cart").size());
    }

    @Test
    public void buyNowOpensTheOrderWithTheTotal() {
        logIn();
        CourseDetailActivity activity = detail(1);
        until(() -> "2".equals(((TextView) activity.findViewById(R.id.course_detail_shopping_num)).getText().toString()));
        activity.findViewById(R.id.course_detail_buy).performClick();
        choose(2);
        final Intent[] order = new Intent[1];
        // The lambda stores the started intent into the one-element array, so it can be read once
        // the wait ends.
        until(() -> (order[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(ConfirmOrderActivity2.class.getName(), order[0].getComponent().getClassName());
        assertEquals(597.0, order[0].getDoubleExtra("price", 0), 0.001);
        assertEquals(547.0, order[0].getDoubleExtra("money", 0), 0.001);
        assertEquals("3", order[0].getStringExtra("buyNum"));
        // Buying at once opens the order and leaves the server's cart at its 2 rows.
        assertEquals(2, server.list("cart").size());
    }

    @Test
    public void closedCoursesAreRefusedAndGuestsAreSentToLogIn() {
        CourseDetailActivity guest = detail(1);
        // A guest sees a cart count of "0". Adding sends them to LoginActivity tagged
        // "addshopping" and finishes the detail screen.
        until(() -> "0".equals(((TextView) guest.findViewById(R.id.course_detail_shopping_num)).getText().toString()));
        guest.findViewById(R.id.course_detail_add).performClick();
        Intent login = shadowOf(guest).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("addshopping", login.getStringExtra("login"));
        assertTrue(guest.isFinishing());

        logIn();
        // Each pair is a course id and the toast its buy tap must show: course 4 is sold out,
        // course 5 is not yet on sale, course 6 has ended.
        String[][] cases = {{"4", "已经抢光啦"}, {"5", "该课程还未开售，敬请期待哦"}, {"6", "该课程已经结束了哦"}};
        for (String[] c : cases) {
            CourseDetailActivity activity = detail(Integer.parseInt(c[0]));
            until(() -> "2".equals(((TextView) activity.findViewById(R.id.course_detail_shopping_num)).getText().toString()));
            activity.findViewById(R.id.course_detail_buy).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // None of the refused purchases reached the server's cart, which still has 2 rows.
        assertEquals(2, server.list("cart").size());
    }

    @Test
    public void courseDetailSaysWhenItCannotLoad() {
        String api = System.getProperty("school.api");
        // With the API unreachable, the detail screen shows its no-connection toast; the property
        // is restored afterwards for the other tests.
        System.setProperty("school.api", "http://127.0.0.1:1");
        detail(1);
        until(() -> "网络未连接".equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty("school.api", api);
    }
}

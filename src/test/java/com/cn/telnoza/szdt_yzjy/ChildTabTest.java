/*
 * Checks the child tab's homework, schedule and visit pages, each hosted on its own in a bare
 * FragmentActivity, against the inherited test server. Every test starts logged in with an
 * imgWidth preference stored. Tests that need another state remove or replace keys such as stuId
 * before a fragment is shown. Failures are made by pointing the school.api system property at a
 * loopback port and restoring it later. The main looper is idled or advanced by hand so fragment
 * transactions and delayed work run. The pull-to-refresh lists count one adapter entry more than
 * their items, and the helpers apply that offset.
 */
package com.cn.telnoza.szdt_yzjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.fragment.ChildFragment;
import com.cn.telnoza.szdt_v2.fragment.ChildHomeWorkFragment;
import com.cn.telnoza.szdt_v2.fragment.ScheduleFragment;
import com.cn.telnoza.szdt_v2.fragment.VisitFragment;
import com.cn.telnoza.szdt_v2.util.CalendarAdapter;
import com.cn.telnoza.szdt_v2.util.CommenUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The child tab's pages inside a FragmentActivity, as MainActivity shows them. */
public class ChildTabTest extends ServerTest {

    /**
     * Set by show for the most recent host, so pause().resume() and started-activity lookups act
     * on the host created last.
     */
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;

    @Before
    public void logInWithScreenWidth() {
        logIn();
        SharedPreferencesUtil.saveStringData(RuntimeEnvironment.getApplication(), "imgWidth", "200");
    }

    private <F extends Fragment> F show(F fragment) {
        // Each call builds a new host and replaces controller and activity.
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // The commit is asynchronous, so idling the main looper is what attaches the fragment and
        // creates its view before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    private ListView list(Fragment f, int id) {
        // Needs the fragment's view, so it is only usable after show has idled the looper.
        return ((PullToRefreshListView) f.getView().findViewById(id)).getRefreshableView();
    }

    /** Rows under the pull-to-refresh header; position 1 is the first item. */
    private void untilRows(ListView lv, int rows) {
        // Adds one for the header row, so rows counts items only.
        until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows + 1);
    }

    private static int color(GridView grid, int position) {
        // The row's background must be a ColorDrawable or the cast fails. Callers compare the
        // result with the course-day marker color.
        return ((ColorDrawable) grid.getAdapter().getView(position, null, grid).getBackground()).getColor();
    }

    /** Waits until the timetable's reply marks the month's first Monday as a course day; returns its position. */
    private int untilMondayMarked(GridView grid) {
        int start = ((CalendarAdapter) grid.getAdapter()).getStartPositon();
        // Moves start to the next position whose index mod 7 is 1, or keeps it if it already is.
        // For example, start 3 gives 3 + (8 − 3) % 7 = 8, start 1 gives 1 + 0 = 1, and start 0
        // gives 1.
        int monday = start + (8 - start % 7) % 7;
        until(() -> color(grid, monday) == 0xffbbdefb);
        return monday;
    }

    @Test
    public void childTabSwitchesBetweenItsPages() {
        ChildFragment child = show(new ChildFragment());
        FragmentManager fm = activity.getSupportFragmentManager();
        // ChildFragment puts the homework page in fl_child first. Each radio click replaces it,
        // and the idle after the click runs that transaction before the check.
        assertTrue(fm.findFragmentById(R.id.fl_child) instanceof ChildHomeWorkFragment);
        untilRows(list(fm.findFragmentById(R.id.fl_child), R.id.child_lv_comm), 3);
        child.getView().findViewById(R.id.rb_child_schedule).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fm.findFragmentById(R.id.fl_child) instanceof ScheduleFragment);
        untilMondayMarked(child.getView().findViewById(R.id.sch_gridview));
        child.getView().findViewById(R.id.rb_child_visit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fm.findFragmentById(R.id.fl_child) instanceof VisitFragment);
    }

    @Test
    public void homeworkIsPagedAndItsImagesOpenFullSize() {
        ChildHomeWorkFragment f = show(new ChildHomeWorkFragment());
        PullToRefreshListView ptr = f.getView().findViewById(R.id.child_lv_comm);
        ListView lv = ptr.getRefreshableView();
        untilRows(lv, 3);
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("背诵《静夜思》，明天抽查。", ((TextView) row.findViewById(R.id.homew_tv_content1)).getText().toString());
        ((GridView) row.findViewById(R.id.hw_gv)).performItemClick(null, 1, 1);
        Intent pager = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals("http://b.school-app.example/files/hw2.png", pager.getStringArrayExtra("images")[1]);
        // Row 2 is built from row 1's view, and its grid has no adapter left over from the first
        // item's images.
        assertNull(((GridView) lv.getAdapter().getView(2, row, lv).findViewById(R.id.hw_gv)).getAdapter());

        // Pulling up adds page 2's one item. The clock is then moved on 1.6 s so the pull's
        // delayed work finishes before the pull-down reloads the first page alone.
        ptr.pullUp();
        untilRows(lv, 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        ptr.pullDown();
        untilRows(lv, 3);
    }

    @Test
    public void unboundParentIsSentToBindASchool() {
        SharedPreferencesUtil.removeStringData(RuntimeEnvironment.getApplication(), "stuId");
        ChildHomeWorkFragment f = show(new ChildHomeWorkFragment());
        // Without stuId, the no-data layout shows and a dialog offers binding; its positive button
        // starts the bind-school screen.
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.fl_hw_data).getVisibility());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BindSchoolActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        SharedPreferencesUtil.saveStringData(RuntimeEnvironment.getApplication(), "stuId", "2001");
        // Pausing and resuming with stuId stored again makes the page load its list and hide the
        // no-data layout.
        controller.pause().resume();
        untilRows(list(f, R.id.child_lv_comm), 3);
        assertEquals(View.GONE, f.getView().findViewById(R.id.fl_hw_data).getVisibility());
    }

    /**
     * Holds the base saved by the last failRequests(true). failRequests(false) writes it back, so
     * that call has to follow one with true.
     */
    private String api;

    /** Makes the app's requests fail, or reach the server again. */
    private void failRequests(boolean fail) {
        if (fail) {
            api = System.getProperty("school.api");
        }
        // Port 1 on loopback serves as an address the requests cannot reach.
        System.setProperty("school.api", fail ? "http://127.0.0.1:1" : api);
    }

    private void untilFailureShown(int times) {
        // Both the toast count and the latest text are checked, so each failure must add exactly
        // one toast, with no other toast after it.
        until(() -> ShadowToast.shownToastCount() == times && "网络不给力哦".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * With requests failing: a pull-up fails (the failures-th message), is asked again once the
     * server is back and adds page 2; a failed pull-down then leaves the given rows.
     */
    private void failedPullUpIsAskedAgainAndFailedPullDownLeaves(PullToRefreshListView ptr, int failures, int rows) {
        ListView lv = ptr.getRefreshableView();
        ptr.pullUp();
        untilFailureShown(failures);
        failRequests(false);
        // The server works again before this pull-up, so it adds page 2. The 1.6 s steps let the
        // previous pull's delayed work finish before the next pull.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        ptr.pullUp();
        untilRows(lv, 4);
        failRequests(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        ptr.pullDown();
        untilFailureShown(failures + 1);
        // Laying the list out makes it take up the adapter's latest count before getCount is read
        // as rows plus the header.
        lv.layout(0, 0, 480, 800);
        assertEquals(rows + 1, lv.getCount());
    }

    @Test
    public void homeworkThatFailsToLoadIsSaidAndAskedAgain() {
        ChildHomeWorkFragment f = show(new ChildHomeWorkFragment());
        PullToRefreshListView ptr = f.getView().findViewById(R.id.child_lv_comm);
        ListView lv = ptr.getRefreshableView();
        untilRows(lv, 3);
        failRequests(true);
        // Requests fail from here on, so the pull-up gives the first failure toast and the failed
        // pull-down is expected to leave the 3 first-page rows.
        failedPullUpIsAskedAgainAndFailedPullDownLeaves(ptr, 1, 3);
    }

    @Test
    public void tabsOpenWithNoUserLoggedIn() {
        // Removing all three keys leaves no user. The schedule then hides its month label and the
        // visit page ends on its no-data layout.
        for (String key : new String[] {"userId", "userType", "stuId"}) {
            SharedPreferencesUtil.removeStringData(RuntimeEnvironment.getApplication(), key);
        }
        ScheduleFragment schedule = show(new ScheduleFragment());
        assertEquals(View.GONE, schedule.getView().findViewById(R.id.sch_tv_month).getVisibility());
        VisitFragment visit = show(new VisitFragment());
        until(() -> visit.getView().findViewById(R.id.fl_nodata).getVisibility() == View.VISIBLE);
    }

    @Test
    public void scheduleShowsOnceTheChildIsBound() {
        SharedPreferencesUtil.removeStringData(RuntimeEnvironment.getApplication(), "stuId");
        ScheduleFragment f = show(new ScheduleFragment());
        // The bind dialog is confirmed, then stuId 2001 is stored before pause and resume, which
        // makes the schedule load and show its month.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SharedPreferencesUtil.saveStringData(RuntimeEnvironment.getApplication(), "stuId", "2001");
        controller.pause().resume();
        untilMondayMarked(f.getView().findViewById(R.id.sch_gridview));
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.sch_tv_month).getVisibility());
    }

    @Test
    public void scheduleThatFailsToLoadSaysSo() {
        failRequests(true);
        show(new ScheduleFragment());
        untilFailureShown(1);
    }

    @Test
    public void aDayOfAMonthWithoutCoursesOpensThatDay() {
        // Student 2099 has no courses, so the empty-month toast shows. Position start + 4 is day 5
        // of the month, sent on as "05".
        SharedPreferencesUtil.saveStringData(RuntimeEnvironment.getApplication(), "stuId", "2099");
        ScheduleFragment f = show(new ScheduleFragment());
        until(() -> "本月暂无课程安排".equals(ShadowToast.getTextOfLatestToast()));
        GridView grid = f.getView().findViewById(R.id.sch_gridview);
        int start = ((CalendarAdapter) grid.getAdapter()).getStartPositon();
        grid.performItemClick(null, start + 4, start + 4);
        assertEquals("05", shadowOf(activity).getNextStartedActivity().getStringExtra("clickdate"));
    }

    @Test
    public void scheduleMarksCourseDaysAndADayOpensItsCourses() {
        ScheduleFragment f = show(new ScheduleFragment());
        GridView grid = f.getView().findViewById(R.id.sch_gridview);
        int start = ((CalendarAdapter) grid.getAdapter()).getStartPositon();
        int monday = untilMondayMarked(grid);
        // The day after the marked Monday is checked to be unmarked.
        assertTrue(color(grid, monday + 1) != 0xffbbdefb);

        // Clicking the marked day passes its two courses on. The day screen prints the day of
        // month as monday − start + 1; for example, start 3 and Monday at 8 give "06号".
        grid.performItemClick(null, monday, monday);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, ((List<?>) intent.getSerializableExtra("mycourse")).size());
        MyCourseActivity day = Robolectric.buildActivity(MyCourseActivity.class, intent).setup().get();
        ListView lv = day.findViewById(R.id.mycourse_lv);
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("数学", ((TextView) row.findViewById(R.id.sch_tv_subject2)).getText().toString());
        assertEquals(String.format("%02d号", monday - start + 1), ((TextView) row.findViewById(R.id.course_date)).getText().toString());
    }

    @Test
    public void visitsArePagedRatedAndOpened() {
        VisitFragment f = show(new VisitFragment());
        PullToRefreshListView ptr = f.getView().findViewById(R.id.comm_visit_lv);
        ListView lv = ptr.getRefreshableView();
        untilRows(lv, 3);
        ((RatingBar) lv.getAdapter().getView(1, null, lv).findViewById(R.id.ratingBar1)).setRating(5);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> "评分成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("5", server.find("visits", "contactId", "8101").get("contactMark").getAsString());

        // Row 3's video starts a screen with the clip's URL. An item click on row 1 then opens
        // visit 8101 with contactId 8101 and contactTId 4001.
        lv.getAdapter().getView(3, null, lv).findViewById(R.id.rl_comm_item_video).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("url").endsWith("/files/visit1.mp4"));
        lv.performItemClick(null, 1, 1);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(VisitDesActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("8101", open.getStringExtra("contactId"));
        assertEquals("4001", open.getStringExtra("contactTId"));

        ptr.pullUp();
        untilRows(lv, 4);
    }

    @Test
    public void visitsThatFailToLoadAreSaidAndAskedAgain() {
        failRequests(true);
        VisitFragment f = show(new VisitFragment());
        untilFailureShown(1);
        // After the failed first load the progress view is hidden, and a pull-down with the server
        // back fills the 3 rows.
        assertEquals(View.GONE, f.getView().findViewById(R.id.fl_progress_cv).getVisibility());
        failRequests(false);
        PullToRefreshListView ptr = f.getView().findViewById(R.id.comm_visit_lv);
        ListView lv = ptr.getRefreshableView();
        ptr.pullDown();
        untilRows(lv, 3);
        failRequests(true);
        ((RatingBar) lv.getAdapter().getView(1, null, lv).findViewById(R.id.ratingBar1)).setRating(5);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> "评分失败".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        failedPullUpIsAskedAgainAndFailedPullDownLeaves(ptr, 3, 0);
    }

    @Test
    public void aReplyClipPlaysAfterTheVisitsVoiceAndAgain() {
        String url = "http://b.school-app.example/files/visit1.amr";
        JsonObject clip = new JsonObject();
        for (String[] kv : new String[][] {{"stuName", "张小明"}, {"type", "1"}, {"fromto", "1"}, {"voice", url}, {"soundTime", "5"}}) {
            clip.addProperty(kv[0], kv[1]);
        }
        server.find("visits", "contactId", "8101").getAsJsonArray("contactRContent").add(clip);
        // The reply clip's local file under CommenUtil.headerImgPath(), named like the end of its
        // URL, is registered with a 5000 ms duration. Every player created is recorded and set to
        // assert on calls made in a wrong state.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CommenUtil.headerImgPath() + "/visit1.amr"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            players.add(shadow);
        });
        VisitFragment f = show(new VisitFragment());
        ListView lv = list(f, R.id.comm_visit_lv);
        untilRows(lv, 3);
        // Row 2's voice starts the first player. The added reply clip is then found at position 1
        // of row 1's reply list.
        lv.getAdapter().getView(2, null, lv).findViewById(R.id.iv_img_yy_content1).performClick();
        until(() -> players.size() == 1 && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        ListView answers = lv.getAdapter().getView(1, null, lv).findViewById(R.id.lv_pl_list_comm);
        View voice = answers.getAdapter().getView(1, null, answers).findViewById(R.id.iv_sound_vi1);
        voice.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        voice.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second click on the reply ends its player and creates a third, which starts, so each
        // click makes a new player and the one before is ended.
        assertEquals(3, players.size());
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(2).getState());
        // a clip that comes after the page is left plays no more
        voice.performClick();
        // The fragment is removed before the looper runs the third click's work; player 2 ends and
        // no fourth player is created.
        activity.getSupportFragmentManager().beginTransaction().remove(f).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.END, players.get(2).getState());
        assertEquals(3, players.size());
    }
}

package com.cn.telnoza.szdt_yzjy;

import static org.junit.Assert.assertEquals;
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
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The child tab's pages inside a FragmentActivity, as MainActivity shows them. */
public class ChildTabTest extends ServerTest {

    private FragmentActivity activity;

    @Before
    public void logInWithScreenWidth() {
        logIn();
        SharedPreferencesUtil.saveStringData(RuntimeEnvironment.getApplication(), "imgWidth", "200");
    }

    private <F extends Fragment> F show(F fragment) {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    private ListView list(Fragment f, int id) {
        return ((PullToRefreshListView) f.getView().findViewById(id)).getRefreshableView();
    }

    /** Rows under the pull-to-refresh header; position 1 is the first item. */
    private void untilRows(ListView lv, int rows) {
        until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows + 1);
    }

    private static int color(GridView grid, int position) {
        return ((ColorDrawable) grid.getAdapter().getView(position, null, grid).getBackground()).getColor();
    }

    /** Waits until the timetable's reply marks the month's first Monday as a course day; returns its position. */
    private int untilMondayMarked(GridView grid) {
        int start = ((CalendarAdapter) grid.getAdapter()).getStartPositon();
        int monday = start + (8 - start % 7) % 7;
        until(() -> color(grid, monday) == 0xffbbdefb);
        return monday;
    }

    @Test
    public void childTabSwitchesBetweenItsPages() {
        ChildFragment child = show(new ChildFragment());
        FragmentManager fm = activity.getSupportFragmentManager();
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
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.fl_hw_data).getVisibility());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BindSchoolActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scheduleMarksCourseDaysAndADayOpensItsCourses() {
        ScheduleFragment f = show(new ScheduleFragment());
        GridView grid = f.getView().findViewById(R.id.sch_gridview);
        int start = ((CalendarAdapter) grid.getAdapter()).getStartPositon();
        int monday = untilMondayMarked(grid);
        assertTrue(color(grid, monday + 1) != 0xffbbdefb);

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
}

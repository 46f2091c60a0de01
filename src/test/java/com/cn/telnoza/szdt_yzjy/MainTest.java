/*
 * Checks the splash timing and course deep links of MyHomeActivity, the tab fragments of
 * MainActivity, the tab restored from preferences, one-time device registration, the update dialog
 * and its failed download, startup replies the app must ignore, and the redirect of an unbound
 * student. Timed cases advance the main looper with idleFor. Network cases poll with until. Tests
 * read or change the seeded data through server.list, server.find and server.db, and swap a
 * route's reply with server.on.
 */
package com.cn.telnoza.szdt_yzjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.fragment.ChildFragment;
import com.cn.telnoza.szdt_v2.fragment.DiscoverFragmentTo;
import com.cn.telnoza.szdt_v2.fragment.HomeFragment;
import com.cn.telnoza.szdt_v2.fragment.NewCourseFragment;
import com.cn.telnoza.szdt_v2.fragment.UserCenterFragment;
import com.cn.telnoza.szdt_v2.util.CommenUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;

public class MainTest extends ServerTest {

    @Test
    public void splashOpensTheMainScreenAfterThreeSeconds() {
        MyHomeActivity splash = Robolectric.buildActivity(MyHomeActivity.class).setup().get();
        // At 2900 ms nothing has started; the extra 100 ms reaches exactly 3000 ms, which pins the
        // delay between those two points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void courseLinkOpensTheMainScreenThenTheCourse() {
        // A course link with a numeric id queues two intents, CourseDetailActivity with id 2 first
        // and then MainActivity. The queue is read in that order.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("szdt://course?id=2"));
        MyHomeActivity splash = Robolectric.buildActivity(MyHomeActivity.class, link).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent course = shadowOf(splash).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals(2, course.getIntExtra("id", 0));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // A non-numeric id ("abc") gives only MainActivity. The second poll returns null.
        MyHomeActivity noId = Robolectric.buildActivity(MyHomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("szdt://course?id=abc"))).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), shadowOf(noId).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(noId).getNextStartedActivity());
        assertTrue(noId.isFinishing());
    }

    /** The row count of a pull-to-refresh list on the screen, its header row included (-1: none shown). */
    private static int rows(MainActivity main, int id) {
        // The list is null while the fragment holding it is not attached, which gives -1.
        View list = main.findViewById(id);
        return list == null ? -1 : ((PullToRefreshListView) list).getRefreshableView().getCount();
    }

    @Test
    public void tabsShowTheirFragments() {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // each tab shows what its own reply brings before the next tab is tapped, as a user looks at it
        until(() -> main.getSupportFragmentManager().findFragmentById(R.id.fl_main) instanceof HomeFragment
                && rows(main, R.id.rlv_home_content) == 3 + 3);
        // Each row holds the tab button, the fragment class expected in fl_main, and the condition
        // that its reply has been shown. For example, the course list must reach 1 + 5 rows: the
        // header plus five courses.
        Object[][] expected = {
                {R.id.rb_discover, DiscoverFragmentTo.class, (BooleanSupplier) () -> main.findViewById(R.id.fl_co_f).getVisibility() == View.GONE},
                {R.id.rb_course, NewCourseFragment.class, (BooleanSupplier) () -> rows(main, R.id.course_content_ptr_new) == 1 + 5
                        && ((ListView) main.findViewById(R.id.course_content_lv_new)).getAdapter() != null},
                {R.id.rb_child, ChildFragment.class, (BooleanSupplier) () -> rows(main, R.id.child_lv_comm) == 1 + 3},
                {R.id.rb_usercenter, UserCenterFragment.class, (BooleanSupplier) () -> "明明妈".equals(((TextView) main.findViewById(R.id.tv_uc_name)).getText().toString())}};
        for (Object[] tab : expected) {
            main.findViewById((Integer) tab[0]).performClick();
            // The loop waits for both the fragment swap and its content before the next tap, so
            // each tab's request finishes on its own screen.
            until(() -> ((Class<?>) tab[1]).isInstance(main.getSupportFragmentManager().findFragmentById(R.id.fl_main))
                    && ((BooleanSupplier) tab[2]).getAsBoolean());
        }
        // The header image file must exist by the time every tab has been shown.
        assertTrue(new File(CommenUtil.headerImgPath(), "header.png").exists());
    }

    @Test
    public void storedTabIsShownWithoutATabExtra() {
        logIn();
        // Stored rb_nav "4" makes a MainActivity with no tab extra open the user centre.
        SharedPreferencesUtil.saveStringData(RuntimeEnvironment.getApplication(), "rb_nav", "4");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        until(() -> main.findViewById(R.id.tv_uc_name) != null
                && "明明妈".equals(((TextView) main.findViewById(R.id.tv_uc_name)).getText().toString()));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_main) instanceof UserCenterFragment);
    }

    @Test
    public void deviceInfoIsSentOnce() {
        // No user is logged in. The first MainActivity posts one record to installs.
        Robolectric.buildActivity(MainActivity.class).setup();
        until(() -> server.list("installs").size() == 1);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The second screen's update dialog marks that its startup requests have run; installs
        // must still hold one record.
        until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(1, server.list("installs").size());
    }

    @Test
    public void newVersionIsOfferedAndAForeignDownloadRefused() {
        Robolectric.buildActivity(MainActivity.class).setup();
        until(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog text is taken from the seeded appVersion record.
        assertEquals("1.1：修复已知问题", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming starts the download from the seeded url, which ends in the failure toast.
        // isDownLoading must not remain set afterwards.
        until(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(SharedPreferencesUtil.getStringData(RuntimeEnvironment.getApplication(), "isDownLoading", null));
    }

    @Test
    public void aFailedDownloadIsOfferedAgain() {
        // The url points at a missing file, so the download fails.
        server.db.getAsJsonObject("appVersion").addProperty("url", "http://api.school.example/files/missing.apk");
        Robolectric.buildActivity(MainActivity.class).setup();
        until(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // startsWith is used because this toast may carry text after the failure prefix.
        until(() -> ShadowToast.getTextOfLatestToast().startsWith("下载失败"));
        Robolectric.buildActivity(MainActivity.class).setup();
        // A new MainActivity must offer the update again; the wait is for a dialog other than the
        // first one.
        until(() -> ShadowDialog.getLatestDialog() != first);
        assertEquals("1.1：修复已知问题", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void emptyOrErrorPageUpdateAndBlacklistRepliesAreLeftAlone() {
        logIn();
        SharedPreferencesUtil.saveStringData(RuntimeEnvironment.getApplication(), "userType", "23");
        // replies counts the calls to both replaced routes. The body array lets the loop switch
        // the reply from empty to an error page between rounds.
        AtomicInteger replies = new AtomicInteger();
        String[] body = {""};
        SchoolServer.Handler empty = req -> {
            replies.incrementAndGet();
            return body[0];
        };
        server.on("/auser/checkUpdate.do", empty);
        server.on("/auser/isBlacklistV2.do", empty);
        // an empty reply, then an error page
        for (int i = 1; i <= 2; i++) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Each MainActivity calls both routes once, so the count reaches 2 after the first
            // round and 4 after the second.
            int sent = 2 * i;
            until(() -> replies.get() == sent);
            // A further 500 ms lets any late handling of the reply show a dialog or start a screen
            // before both are asserted absent.
            long end = System.currentTimeMillis() + 500;
            until(() -> System.currentTimeMillis() > end);
            assertNull(ShadowDialog.getLatestDialog());
            assertNull(shadowOf(main).getNextStartedActivity());
            body[0] = "<html><body>502 Bad Gateway</body></html>";
        }
    }

    @Test
    public void unboundStudentIsSentToBindASchool() {
        logIn();
        SharedPreferencesUtil.saveStringData(RuntimeEnvironment.getApplication(), "userType", "23");
        // With userType "23" and stuId "2002", startup must send the user to BindSchoolActivity.
        SharedPreferencesUtil.saveStringData(RuntimeEnvironment.getApplication(), "stuId", "2002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        until(() -> {
            // peekNextStartedActivity leaves the intent queued, so other intents started earlier
            // do not get lost while polling.
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && BindSchoolActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // The stored stuId is removed as part of the redirect.
        assertNull(SharedPreferencesUtil.getStringData(main, "stuId", null));
    }
}

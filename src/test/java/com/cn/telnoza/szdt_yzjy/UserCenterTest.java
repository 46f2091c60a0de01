/*
 * Drives the user tab, the collection screen and the discover tab against the server field, whose
 * lists the tests also rewrite to set up data. show() hosts a tab fragment in a bare
 * FragmentActivity. tap() and tapChild() click and return the next intent the activity started,
 * and later screens are built from that intent. Outcomes are read from views, the server's lists,
 * SharedPreferences, toasts and xUtils log lines.
 */
package com.cn.telnoza.szdt_yzjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.bean.CommunityListBean;
import com.cn.telnoza.szdt_v2.fragment.DiscoverFragmentTo;
import com.cn.telnoza.szdt_v2.fragment.UserCenterFragment;
import com.cn.telnoza.szdt_v2.util.CommenUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import cn.swu.pulltorefreshswipemenulistviewsample.PullToRefreshSwipeMenuListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The user tab, my collection and the discover tab. */
public class UserCenterTest extends ServerTest {

    /** The tab's fragment in a FragmentActivity, as MainActivity shows it. */
    private FragmentActivity show(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // commit() only queues the transaction; idling the main looper runs it, so the fragment's
        // views exist when findViewById is called on the returned activity.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private Intent tap(Activity a, int id) {
        a.findViewById(id).performClick();
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the condition stores it in the
        // one-slot array instead of asking twice; a lambda can only capture an effectively final
        // variable.
        until(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        return started[0];
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void userCentreShowsTheUserAndOpensItsScreens() {
        logIn();
        FragmentActivity main = show(new UserCenterFragment());
        // Only the class-hour line is waited for. The name, phone and points are asserted straight
        // after, so they must already be set once it shows 18/76.
        until(() -> text(main, R.id.tv_uc_classhour).equals("课时：18/76"));
        assertEquals("明明妈", text(main, R.id.tv_uc_name));
        assertEquals("13800000001", text(main, R.id.tv_uc_phone));
        assertEquals("积分：20", text(main, R.id.tv_uc_integral));

        ClassHourActivity hours = Robolectric.buildActivity(ClassHourActivity.class, tap(main, R.id.tv_uc_classhour)).setup().get();
        assertEquals("76 58 18", text(hours, R.id.tv_c1) + " " + text(hours, R.id.tv_c2) + " " + text(hours, R.id.tv_c3));
        assertEquals(2, ((ListView) hours.findViewById(R.id.list)).getCount());
        ClassHourListActivity left = Robolectric.buildActivity(ClassHourListActivity.class, tap(main, R.id.tv_uc_hours_left)).setup().get();
        ListView lv = left.findViewById(R.id.lv_classhour);
        until(() -> lv.getAdapter() != null);
        assertEquals("未上课时", text(left, R.id.tv_main_title));
        assertEquals("12", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_classhourlist_count)).getText().toString());
        assertEquals(ChangePass1Activity.class.getName(), screen(tap(main, R.id.tv_uc_pass)));
        assertEquals(MyCollectionActivity.class.getName(), screen(tap(main, R.id.tv_uc_collection)));
        assertEquals(MessageListActivity.class.getName(), screen(tap(main, R.id.tv_uc_notice)));
    }

    @Test
    public void logOutClearsTheUserAndEntriesAskForLogin() {
        logIn();
        FragmentActivity main = show(new UserCenterFragment());
        until(() -> text(main, R.id.tv_uc_name).equals("明明妈"));
        main.findViewById(R.id.tv_uc_logout).performClick();
        assertNull(SharedPreferencesUtil.getStringData(main, "userId", null));
        assertEquals("登录", text(main, R.id.tv_uc_name));
        // While logged out, the coupon entry starts LoginActivity with a login extra of uc,
        // whereas the education info entry opens its screen directly.
        Intent login = tap(main, R.id.tv_uc_coupon);
        assertEquals(LoginActivity.class.getName(), screen(login));
        assertEquals("uc", login.getStringExtra("login"));
        assertEquals(CommunityEduInfoActivity.class.getName(), screen(tap(main, R.id.tv_uc_eduinfo)));
    }

    @Test
    public void collectionListsTheEntriesAndSwipeDeletesOne() {
        logIn();
        MyCollectionActivity activity = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        PullToRefreshSwipeMenuListView list = activity.findViewById(R.id.slv_col);
        // The adapter has one row ahead of the data, since getView(1) below is the course; 1 + 1
        // is that row plus the one collected course.
        until(() -> list.getAdapter() != null && list.getCount() == 1 + 1);
        // Read before any deletion. The last assert compares it again after a news entry is
        // removed, so that removal must leave this preference as it was.
        String courses = SharedPreferencesUtil.getStringData(activity, "mycolnews", null);
        TextView title = list.getAdapter().getView(1, null, list).findViewById(R.id.tv_title_item_class_col);
        assertEquals(server.find("courses", "id", "2").get("title").getAsString(), title.getText().toString());
        // After openMenu(0), the row at adapter position 1 is bound again and the first child of
        // its second child is clicked; the toast, the empty courseCollections list and the count
        // of 1 + 0 show the course is gone.
        list.openMenu(0);
        ViewGroup row = (ViewGroup) list.getAdapter().getView(1, null, list);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        until(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, server.list("courseCollections").size());
        assertEquals(1 + 0, list.getCount());

        activity.findViewById(R.id.rb_collection_trend).performClick();
        PullToRefreshSwipeMenuListView news = activity.findViewById(R.id.slv_col);
        until(() -> news.getAdapter() != null && news.getCount() == 1 + 1);
        news.openMenu(0);
        ((ViewGroup) ((ViewGroup) news.getAdapter().getView(1, null, news)).getChildAt(1)).getChildAt(0).performClick();
        until(() -> news.getCount() == 1);
        assertEquals(1, server.list("homeCollections").size());
        assertEquals(courses, SharedPreferencesUtil.getStringData(activity, "mycolnews", null));
    }

    @Test
    public void collectedVoiceQuestionsEachPlayTheirOwnClip() {
        logIn();
        // Each pass copies question 6001 under a new id and sound file, and copies the first home
        // collection to point at it, giving three collected questions: 6002 uses voice1.amr and
        // 6003 uses visit1.amr.
        for (String[] q : new String[][] { { "6002", "voice1.amr" }, { "6003", "visit1.amr" } }) {
            JsonObject question = server.find("msgQuestions", "myQsId", "6001").deepCopy();
            question.addProperty("myQsId", q[0]);
            question.addProperty("myQsSound", q[1]);
            question.addProperty("myQsSoundTime", "5");
            server.list("msgQuestions").add(question);
            JsonObject collected = server.list("homeCollections").get(0).getAsJsonObject().deepCopy();
            collected.addProperty("tableId", q[0]);
            server.list("homeCollections").add(collected);
        }
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        String first = CommenUtil.headerImgPath() + "/voice1.amr";
        // Robolectric's ShadowMediaPlayer rejects a data source with no registered MediaInfo, so
        // voice1.amr is given a 5000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first), new ShadowMediaPlayer.MediaInfo(5000, 0));
        MyCollectionActivity activity = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        activity.findViewById(R.id.rb_collection_topic).performClick();
        PullToRefreshSwipeMenuListView list = activity.findViewById(R.id.slv_col);
        // getChildCount counts the laid-out views, here one leading row and the three questions;
        // child 2 is then taken as the row under test.
        until(() -> list.getAdapter() != null && list.getChildCount() == 1 + 3);
        View row = list.getChildAt(2);
        until(() -> row.findViewById(R.id.iv_sound).hasOnClickListeners() && new File(CommenUtil.headerImgPath() + "/visit1.amr").length() > 0);
        row.findViewById(R.id.iv_sound).performClick();
        assertEquals(DataSource.toDataSource(first), players.get(players.size() - 1).getDataSource());
        row.findViewById(R.id.iv_sound).performClick();
        // The second tap creates another player, and the one before it must have reached END, the
        // state a released player reports.
        assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 2).getState());
    }

    @Test
    public void discoverTabGoesFromNoDataToTheLatestOnARefresh() {
        logIn();
        SharedPreferencesUtil.saveStringData(RuntimeEnvironment.getApplication(), "imgWidth", "200");
        JsonArray[] kept = new JsonArray[3];
        String[] lists = { "coupons", "votes", "communities" };
        // The three lists are deep-copied and then emptied, so the first load finds no coupons,
        // votes or posts; addAll below puts the copies back in the same order.
        for (int i = 0; i < 3; i++) {
            kept[i] = server.list(lists[i]).deepCopy();
            server.list(lists[i]).asList().clear();
        }
        FragmentActivity main = show(new DiscoverFragmentTo());
        // Counts xUtils log lines that start with the success text. Two such lines mark the first
        // load, and the pull-down must bring the total to three.
        until(() -> logged("发现首页数据获取成功") == 2);
        assertEquals(View.VISIBLE, main.findViewById(R.id.dis_nodata).getVisibility());
        for (int i = 0; i < 3; i++) {
            server.list(lists[i]).addAll(kept[i]);
        }
        ((PullToRefreshScrollView) main.findViewById(R.id.sl_comm)).pullDown();
        until(() -> logged("发现首页数据获取成功") == 3);
        assertEquals(View.GONE, main.findViewById(R.id.dis_nodata).getVisibility());
        // ExpandableListView.getCount counts group rows plus the child rows of expanded groups: 3
        // groups and 9 children.
        assertEquals(3 + 9, ((ExpandableListView) main.findViewById(R.id.list_news_coupans)).getCount());
    }

    private static long logged(String start) {
        return ShadowLog.getLogsForTag("xUtils").stream().filter(log -> log.msg.startsWith(start)).count();
    }

    @Test
    public void discoverTabShowsTheLatestAndOpensThem() {
        logIn();
        SharedPreferencesUtil.saveStringData(RuntimeEnvironment.getApplication(), "imgWidth", "200");
        FragmentActivity main = show(new DiscoverFragmentTo());
        ExpandableListView[] list = new ExpandableListView[1];
        until(() -> (list[0] = main.findViewById(R.id.list_news_coupans)) != null && list[0].getCount() == 3 + 9);
        ExpandableListAdapter groups = list[0].getExpandableListAdapter();
        // getGroupView and getChildView bind fresh views outside the layout. Group 1 is votes, and
        // the first child of groups 0, 1 and 2 is a coupon, a vote and a post.
        assertEquals("■ 最新投票", ((TextView) groups.getGroupView(1, true, null, list[0]).findViewById(R.id.tv_dicover_groupitem)).getText().toString());
        assertEquals("精品课满减券", ((TextView) groups.getChildView(0, 0, false, null, list[0]).findViewById(R.id.couponsh_title)).getText().toString());
        assertEquals("班级风采展示", ((TextView) groups.getChildView(1, 0, false, null, list[0]).findViewById(R.id.tv_vli_title)).getText().toString());
        assertEquals("本周五下午开家长会，请准时参加", ((TextView) groups.getChildView(2, 0, false, null, list[0]).findViewById(R.id.tv_item_comm_content)).getText().toString());
        String saved = CommenUtil.headerImgPath() + "/voice1.amr";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved), new ShadowMediaPlayer.MediaInfo(5000, 0));
        View voice = groups.getChildView(2, 1, false, null, list[0]);
        // Another child of group 2 is bound after the voice row and before its tap, so the tap
        // runs after the adapter has drawn a different row.
        groups.getChildView(2, 2, false, null, list[0]);
        voice.findViewById(R.id.rl_item_comm_audio).performClick();
        until(() -> voice.findViewById(R.id.iv_item_comm_audio_bg).getBackground() instanceof AnimationDrawable);

        // Group 0 child 0 is coupon 6, group 1 child 1 is a picture vote of type 2, and group 2
        // child 0 is post 3, each checked on the started intent's extras.
        Intent coupon = tapChild(main, list[0], 0, 0);
        assertEquals(QiangCouDetailActivity.class.getName(), screen(coupon));
        assertEquals("6", coupon.getStringExtra("id"));
        Intent vote = tapChild(main, list[0], 1, 1);
        assertEquals(VoteImgActivity.class.getName(), screen(vote));
        assertEquals(2, vote.getIntExtra("type", -1));
        Intent post = tapChild(main, list[0], 2, 0);
        assertEquals(CommunityDetailActivity.class.getName(), screen(post));
        assertEquals("3", ((CommunityListBean) post.getSerializableExtra("headerData")).id);
    }

    private Intent tapChild(Activity a, ExpandableListView list, int group, int child) {
        // getPackedPositionForChild packs group and child, and getFlatListPosition turns that into
        // the row index over visible groups and children. For example, child 0 of an expanded
        // group 0 is flat position 1, right after its group row. The id argument receives the
        // child index.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), child);
        Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        return started[0];
    }
}

/*
 * Exercises the home tab and the screens it opens: a column's paged list, the column grid, an
 * item's likes, collections and comments, and the message list. Lists built on
 * PullToRefreshListView count the pull header and banner rows along with the items, as the
 * comments on the counts spell out. Offline and failure cases come from nulling the shadowed
 * active network or pointing school.api at a local address, then restoring both. Server rows are
 * read back after each action, and some are edited first to set up a case.
 */
package com.cn.telnoza.szdt_yzjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.bean.HomeBean;
import com.cn.telnoza.szdt_v2.fragment.HomeFragment;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v2.view.RollViewPager;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

public class HomeTest extends ServerTest {

    /** The text a list row shows in the view with the given id. */
    private static String row(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Stores an image width of "100" in shared preferences before launching, then opens the column
     * given by type under the title extra.
     */
    private HomeItemActivity column(String type) {
        SharedPreferencesUtil.saveStringData(RuntimeEnvironment.getApplication(), "imgWidth", "100");
        Intent intent = new Intent().putExtra("type", type).putExtra("title", "学校动态");
        return Robolectric.buildActivity(HomeItemActivity.class, intent).setup().get();
    }

    @Test
    public void columnPagesItsItemsAndOpensThem() {
        logIn();
        HomeItemActivity activity = column("1");
        PullToRefreshListView pull = activity.findViewById(R.id.mlv_ahi);
        ListView list = pull.getRefreshableView();
        // rows: the pull header, the banner, then the items
        until(() -> list.getCount() == 2 + 3);
        assertEquals("春季运动会圆满结束", row(list, 2, R.id.tv_hii_title));
        ViewGroup banner = activity.findViewById(R.id.top_news_viewpager);
        // The banner container holds a RollViewPager, and one dot is added for each of its two
        // pages.
        assertTrue(banner.getChildAt(0) instanceof RollViewPager);
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.dots_ll)).getChildCount());
        // Runs posted main-thread work so the banner's pages exist before the first one is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
        Intent rolled = shadowOf(activity).getNextStartedActivity();
        assertEquals("101", rolled.getStringExtra("etItemId"));
        // A banner tap opens its item with isRoll "1".
        assertEquals("1", rolled.getStringExtra("isRoll"));
        pull.pullUp();
        until(() -> list.getCount() == 2 + 4);
        // Page 2 adds one item at position 5, the last row of 2 + 4.
        assertEquals("图书漂流活动", row(list, 5, R.id.tv_hii_title));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        // After the refresh delays have run, a pull-down replaces the rows with page 1 rather than
        // adding to them: 2 + 3 again.
        pull.pullDown();
        until(() -> list.getCount() == 2 + 3);
        shadowOf(Looper.getMainLooper()).idle();
        // Checked again after idling, so a late page-2 answer cannot have been appended.
        assertEquals(2 + 3, list.getCount());

        // Position 3 is the second item, which opens the detail screen with its id and title.
        list.performItemClick(null, 3, 3);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeItemDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("102", next.getStringExtra("etItemId"));
        assertEquals("科技节作品展", next.getStringExtra("itemTitle"));
    }

    private static ConnectivityManager network() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void columnIgnoresHeaderTapsAndKeepsItsPagesThroughFailuresOfflineAndErrors() throws Exception {
        logIn();
        HomeItemActivity activity = column("1");
        PullToRefreshListView pull = activity.findViewById(R.id.mlv_ahi);
        ListView list = pull.getRefreshableView();
        until(() -> list.getCount() == 2 + 3);
        // Position 1 is the banner row, and tapping it starts no activity.
        list.performItemClick(null, 1, 1);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // a failed pull-up does not skip its page
        String api = System.getProperty("school.api");
        System.setProperty("school.api", "http://127.0.0.1:1");
        pull.pullUp();
        until(() -> "网络不给力哦".equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty("school.api", api);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        pull.pullUp();
        // The retried pull-up adds page 2 (5 to 6). A failure that had moved the page on would ask
        // for page 3 instead.
        until(() -> list.getCount() == 2 + 4);

        // a pull-down offline shows the kept first page once
        NetworkInfo online = network().getActiveNetworkInfo();
        shadowOf(network()).setActiveNetworkInfo(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        pull.pullDown();
        // Offline, the pull-down shows the kept first page at once, with 5 rows rather than the
        // kept page added to the 6 shown.
        assertEquals(2 + 3, list.getCount());
        assertEquals("家长开放日安排", row(list, 4, R.id.tv_hii_title));
        shadowOf(network()).setActiveNetworkInfo(online);

        // the column is gone on the server: its error for the next page leaves the rows shown
        server.list("homeColumns").remove(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        pull.pullUp();
        // Real-time wait for the request thread; idle() then runs whatever it posted. The list
        // must stay visible instead of switching to the empty view.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, pull.getVisibility());
    }

    @Test
    public void unknownOrEmptyColumnShowsNoData() {
        // Type 42 matches no column; type 3 is a column with no items. Both show the no-data view,
        // and the empty one also hides the list.
        HomeItemActivity activity = column("42");
        until(() -> activity.findViewById(R.id.home_item_nodata).getVisibility() == View.VISIBLE);
        HomeItemActivity empty = column("3");
        until(() -> empty.findViewById(R.id.home_item_nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.mlv_ahi).getVisibility());
    }

    @Test
    public void moreColumnsListsAllAndOpensOne() throws Exception {
        // Fetches the index JSON straight from the server and parses it with GsonUtil, the same
        // way the app builds the HomeBean this screen expects.
        String json = new String(new URL(server.url() + "/interface/auser/index.do").openStream().readAllBytes(),
                StandardCharsets.UTF_8);
        Intent intent = new Intent().putExtra("homeBean", GsonUtil.jsonToBean(json, HomeBean.class));
        MoreColumnActivity activity = Robolectric.buildActivity(MoreColumnActivity.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.gv_more_column);
        // All nine columns are shown; position 8 opens column type "9" with its own title.
        assertEquals(9, grid.getCount());
        grid.performItemClick(null, 8, 8);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeItemActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9", next.getStringExtra("type"));
        assertEquals("校园风采", next.getStringExtra("title"));
    }

    @Test
    public void itemIsLikedOnceAndCollected() {
        logIn();
        Intent intent = new Intent().putExtra("etItemId", "101").putExtra("itemTitle", "春季运动会圆满结束");
        HomeItemDetailActivity activity = Robolectric.buildActivity(HomeItemDetailActivity.class, intent).setup().get();
        TextView like = activity.findViewById(R.id.tv_hid_d);
        // The detail shows 2 likes and 2 comments once loaded. A tap raises the likes to 3 and
        // marks them as given.
        until(() -> "赞 2".equals(like.getText().toString()));
        assertEquals("评论 2", ((TextView) activity.findViewById(R.id.tv_hid_comment)).getText().toString());
        like.performClick();
        until(() -> "已赞 3".equals(like.getText().toString()));
        like.performClick();
        // A second like is refused with a toast. The server ends with 4 likes, the 3 counted in
        // likeNeedsALogin plus this one.
        until(() -> "已经评价过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, server.list("homeLikes").size());
        activity.findViewById(R.id.tv_hid_collect).performClick();
        until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // The new collection is the third stored row, index 2, and ties item 101 to user 1001.
        JsonObject col = server.list("homeCollections").get(2).getAsJsonObject();
        assertEquals("101", col.get("tableId").getAsString());
        assertEquals("1001", col.get("userId").getAsString());

        activity.findViewById(R.id.tv_hid_comment).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeItemCommentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", next.getStringExtra("etItemId"));
        // The comment screen is opened with the item id and 3 under the extra "itemd".
        assertEquals(3, next.getIntExtra("itemd", 0));
    }

    @Test
    public void likeNeedsALogin() {
        Intent intent = new Intent().putExtra("etItemId", "101");
        HomeItemDetailActivity activity = Robolectric.buildActivity(HomeItemDetailActivity.class, intent).setup().get();
        activity.findViewById(R.id.tv_hid_d).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // A guest's tap only shows the login toast, so the server keeps its 3 likes.
        assertEquals(3, server.list("homeLikes").size());
    }

    @Test
    public void commentHeadsTheList() {
        logIn();
        Intent intent = new Intent().putExtra("etItemId", "101").putExtra("itemCommentCount", 2);
        HomeItemCommentActivity activity = Robolectric.buildActivity(HomeItemCommentActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_home_item_comment_list);
        // One header row above the item's two comments.
        until(() -> list.getCount() == 1 + 2);
        EditText et = activity.findViewById(R.id.et_home_comment_item);
        // Blank text counts as empty and is refused with the length toast.
        et.setText("   ");
        activity.findViewById(R.id.btn_home_comment_item).performClick();
        assertEquals("评论内容的长度限制为1-200个字符", ShadowToast.getTextOfLatestToast());
        et.setText("为孩子们点赞");
        activity.findViewById(R.id.btn_home_comment_item).performClick();
        until(() -> list.getCount() == 1 + 3);
        // The new comment comes right under the header at position 1, under the logged-in user's
        // name, and the field is cleared.
        assertEquals("为孩子们点赞", row(list, 1, R.id.tv_home_comment_item_content));
        assertEquals("明明妈", row(list, 1, R.id.tv_home_comment_item_name));
        assertEquals("", et.getText().toString());
    }

    @Test
    public void registeredUserLogsInAndComments() {
        // Registers a new phone number with flag "0", then logs in with it. The comment below is
        // posted as that new user, not the account from logIn().
        Register1Activity reg = Robolectric.buildActivity(Register1Activity.class, new Intent().putExtra("flag", "0")).setup().get();
        ((EditText) reg.findViewById(R.id.et_reg_phone)).setText("13900000002");
        ((EditText) reg.findViewById(R.id.et_reg_pass)).setText("abcdef");
        reg.findViewById(R.id.tv_reg_submit).performClick();
        until(reg::isFinishing);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("login", "")).setup().get();
        ((EditText) login.findViewById(R.id.et_login_user)).setText("13900000002");
        ((EditText) login.findViewById(R.id.et_login_pass)).setText("abcdef");
        login.findViewById(R.id.tv_login_btn).performClick();
        until(login::isFinishing);
        Intent intent = new Intent().putExtra("etItemId", "101").putExtra("itemCommentCount", 2);
        HomeItemCommentActivity activity = Robolectric.buildActivity(HomeItemCommentActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_home_item_comment_list);
        until(() -> list.getCount() == 1 + 2);
        ((EditText) activity.findViewById(R.id.et_home_comment_item)).setText("新家长报到");
        activity.findViewById(R.id.btn_home_comment_item).performClick();
        until(() -> list.getCount() == 1 + 3);
        assertEquals("新家长报到", row(list, 1, R.id.tv_home_comment_item_content));
    }

    @Test
    public void messageOpensItsItemAndAllAreCleared() {
        logIn();
        MessageListActivity activity = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_message);
        until(() -> list.getAdapter() != null && list.getCount() == 2);
        assertEquals("五一放假通知", row(list, 1, R.id.tv_msg_title));
        list.performItemClick(null, 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("802", next.getStringExtra("mesId"));
        HomeItemDetailActivity detail = Robolectric.buildActivity(HomeItemDetailActivity.class, next).setup().get();
        TextView title = detail.findViewById(R.id.tv_hid_title);
        until(() -> "五一放假通知".equals(title.getText().toString()));
        // Opening the message's detail marks it read on the server.
        assertEquals("1", server.find("homeMessages", "id", "802").get("isRead").getAsString());

        // Clearing empties the list and shows the no-data view. On the server only message 803
        // remains.
        activity.findViewById(R.id.tv_empty).performClick();
        until(() -> activity.findViewById(R.id.message_nodata).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getCount());
        assertEquals(1, server.list("homeMessages").size());
        assertFalse(server.find("homeMessages", "id", "803") == null);
    }

    @Test
    public void messageRowReusedFromAPictureGridShowsItsOwnPictures() {
        logIn();
        // Message 804 is a copy of 802 with two pictures, so its row uses the picture grid.
        JsonObject grid = server.find("homeMessages", "id", "802").deepCopy();
        grid.addProperty("id", "804");
        grid.addProperty("imgs", "http://api.school.example/files/roll2.png,http://api.school.example/files/roll2.png");
        server.list("homeMessages").add(grid);
        MessageListActivity activity = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_message);
        until(() -> list.getAdapter() != null && list.getCount() == 3);
        // a scrolled list hands the grid row's view to the rows of one picture and of none
        View row = list.getAdapter().getView(2, null, list);
        list.getAdapter().getView(1, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_msg).getVisibility());
        assertNull(((GridView) row.findViewById(R.id.mgv_msg)).getAdapter());
        list.getAdapter().getView(2, row, list);
        list.getAdapter().getView(0, row, list);
        assertNull(((GridView) row.findViewById(R.id.mgv_msg)).getAdapter());
    }

    @Test
    public void homePageIgnoresHeaderTapsRecoversFromFailuresAndKeepsItsFirstPage() {
        logIn();
        SharedPreferencesUtil.saveStringData(RuntimeEnvironment.getApplication(), "imgWidth", "100");
        String api = System.getProperty("school.api");
        System.setProperty("school.api", "http://127.0.0.1:1");
        FragmentActivity failed = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commit() is asynchronous here; the toast wait lets the failed load run and post its
        // result.
        failed.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragment()).commit();
        until(() -> "网络不给力哦".equals(ShadowToast.getTextOfLatestToast()));
        // The failed first load hides the loading view.
        assertEquals(View.GONE, failed.findViewById(R.id.fl_home_process).getVisibility());
        System.setProperty("school.api", api);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragment()).commit();
        // Runs the pending commit so the fragment's views exist before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        PullToRefreshListView pull = activity.findViewById(R.id.rlv_home_content);
        ListView list = pull.getRefreshableView();
        // Header, banner and column grid take three rows; the first page of news adds three more.
        until(() -> list.getAdapter() != null && list.getCount() == 3 + 3);
        // Positions 1 and 2 are the banner and grid rows; tapping them opens nothing.
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 2, 2);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // a failed pull ends the refresh, so the next pull loads
        int shown = ShadowToast.shownToastCount();
        System.setProperty("school.api", "http://127.0.0.1:1");
        pull.pullDown();
        until(() -> ShadowToast.shownToastCount() > shown);
        System.setProperty("school.api", api);
        pull.pullUp();
        // The failed pull-down must end its refresh, or this pull-up would be ignored. The second
        // page adds two news items: 3 + 5.
        until(() -> list.getCount() == 3 + 5);

        // offline, a new home page shows the kept first page, not page 2
        shadowOf(network()).setActiveNetworkInfo(null);
        FragmentActivity offline = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        offline.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragment()).commit();
        shadowOf(Looper.getMainLooper()).idle();
        ListView kept = ((PullToRefreshListView) offline.findViewById(R.id.rlv_home_content)).getRefreshableView();
        // The kept page is page 1 (3 + 3), not the 3 + 5 rows shown before going offline, and the
        // column grid is restored as well.
        assertEquals(3 + 3, kept.getCount());
        assertEquals(8, ((GridView) offline.findViewById(R.id.mgv_home)).getCount());
    }

    @Test
    public void homePageShowsBannerColumnsAndNewsAndOpensThem() {
        logIn();
        SharedPreferencesUtil.saveStringData(RuntimeEnvironment.getApplication(), "imgWidth", "100");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragment()).commit();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.rlv_home_content)).getRefreshableView();
        // rows: the pull header, the banner, the columns grid, then the latest news
        until(() -> list.getAdapter() != null && list.getCount() == 3 + 3);
        assertTrue(((ViewGroup) activity.findViewById(R.id.top_news_viewpager)).getChildAt(0) instanceof RollViewPager);
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.dots_ll)).getChildCount());
        GridView columns = activity.findViewById(R.id.mgv_home);
        // The grid shows eight entries, the last being the "更多" entry, while the index lists nine
        // columns.
        assertEquals(8, columns.getCount());
        assertEquals("更多", ((TextView) columns.getAdapter().getView(7, null, columns).findViewById(R.id.tv_hg_item)).getText().toString());
        assertEquals("科技节作品展", row(list, 4, R.id.tv_hii_title));

        // Position 1 of the grid opens column type "2" under its own title.
        columns.performItemClick(null, 1, 1);
        Intent column = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeItemActivity.class.getName(), column.getComponent().getClassName());
        assertEquals("2", column.getStringExtra("type"));
        assertEquals("通知公告", column.getStringExtra("title"));
        // Position 4 is the second news item, after the header, banner, grid and first news rows.
        list.performItemClick(null, 4, 4);
        Intent item = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeItemDetailActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("102", item.getStringExtra("etItemId"));
        assertEquals("科技节作品展", item.getStringExtra("itemTitle"));
    }
}

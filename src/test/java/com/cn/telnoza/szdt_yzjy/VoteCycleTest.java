/*
 * Runs the vote screens against the server field: the option and picture votes, a vote opened by
 * the push service, an ended vote, the login detour and network failure. Screens are opened as a
 * user would, by tapping a row of a fresh VoteListActivity and building the detail screen from the
 * intent it starts. Outcomes are read from the views and from the server's voteBallots list.
 * Failure comes from pointing the school.api property at local port 1 and later back at
 * server.url().
 */
package com.cn.telnoza.szdt_yzjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.bean.VoteItemDetailBean;
import com.cn.telnoza.szdt_yzjy.service.VotePushService;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class VoteCycleTest extends ServerTest {

    /** Taps the list's row of the vote at index, as a user, and returns the detail screen it starts. */
    private Intent openFromList(int index) {
        VoteListActivity list = Robolectric.buildActivity(VoteListActivity.class).setup().get();
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.rlv_vote_list)).getRefreshableView();
        // The adapter holds one row ahead of the five votes, so index n is clicked at position n +
        // 1; openFromList(2) taps position 3.
        until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1 + 5);
        lv.performItemClick(null, index + 1, index + 1);
        Intent[] started = new Intent[1];
        // The started intent is kept in the array because getNextStartedActivity removes it from
        // the queue.
        until(() -> (started[0] = shadowOf(list).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Counts the ballots by userId whose optionId is one of optionIds. Each id is tested
     * separately, so an id given twice counts a matching ballot twice.
     */
    private int ballotsOf(String userId, String... optionIds) {
        int n = 0;
        for (JsonElement b : server.list("voteBallots")) {
            for (String o : optionIds) {
                n += b.getAsJsonObject().get("optionId").getAsString().equals(o)
                        && b.getAsJsonObject().get("userId").getAsString().equals(userId) ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void listOpensEachKindOfVoteOnItsScreen() {
        logIn();
        Intent img = openFromList(2);
        assertEquals(VoteImgActivity.class.getName(), img.getComponent().getClassName());
        assertEquals(2, img.getIntExtra("type", -1));
        Intent imgText = openFromList(3);
        assertEquals(VoteActivity.class.getName(), imgText.getComponent().getClassName());
        assertEquals(3, imgText.getIntExtra("type", -1));
        assertEquals("班级风采展示", ((VoteItemDetailBean) imgText.getSerializableExtra("voteItemDetail")).title);
    }

    @Test
    public void chosenOptionIsVotedAndResultsShown() {
        logIn();
        VoteActivity activity = Robolectric.buildActivity(VoteActivity.class, openFromList(1)).setup().get();
        ListView options = activity.findViewById(R.id.hlv_vote1_header);
        activity.findViewById(R.id.tv_vote_vote1_header).performClick();
        // The tap before any option is chosen must only toast. ballotsOf below must then find one
        // ballot, for option 22, after position 1 is picked.
        assertEquals("请先选择一个选项", ShadowToast.getTextOfLatestToast());
        options.performItemClick(null, 1, 1);
        activity.findViewById(R.id.tv_vote_vote1_header).performClick();
        TextView count = activity.findViewById(R.id.tv_vote1_header_count);
        until(() -> count.getText().toString().equals("3 人参与投票"));
        assertEquals(1, ballotsOf("1001", "22"));
        View row = options.getAdapter().getView(1, null, options);
        assertEquals("66%", ((TextView) row.findViewById(R.id.tv_item_vote1_header_percent)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_item_vote1_header_hasvote).getVisibility());
    }

    @Test
    public void pictureVoteCountsOncePerUser() {
        logIn();
        VoteImgActivity first = Robolectric.buildActivity(VoteImgActivity.class, openFromList(2)).setup().get();
        // Both screens are opened before any vote, so the second still shows the options as
        // unvoted when its tap is made.
        VoteImgActivity second = Robolectric.buildActivity(VoteImgActivity.class, openFromList(2)).setup().get();
        GridView grid = first.findViewById(R.id.mgv_vote_img);
        grid.getChildAt(0).findViewById(R.id.tv_vote_item_vote_img).performClick();
        TextView voted = grid.getChildAt(0).findViewById(R.id.tv_vote_item_vote_img);
        until(() -> voted.getText().toString().equals("已投票"));
        assertEquals("1 票", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_count_item_vote_img)).getText().toString());
        GridView secondGrid = second.findViewById(R.id.mgv_vote_img);
        TextView again = secondGrid.getAdapter().getView(1, null, secondGrid).findViewById(R.id.tv_vote_item_vote_img);
        // The button is made unclickable as soon as it is tapped, before the server replies.
        again.performClick();
        assertTrue(!again.isClickable());
        // a redraw before the reply draws another row; the refused vote frees the tapped button
        secondGrid.getAdapter().getView(0, null, secondGrid);
        until(again::isClickable);
        // There is one ballot across both options, because the server refused the second screen's
        // vote.
        assertEquals(1, ballotsOf("1001", "31", "32"));
    }

    @Test
    public void pushedVoteOpensAndIsApproved() {
        logIn();
        Intent push = new Intent(RuntimeEnvironment.getApplication(), VotePushService.class).putExtra("url", "1");
        // startCommand(0, 1) calls onStartCommand with flags 0 and start id 1, with a url extra of
        // 1 that later shows as voteId=1 in the share link.
        Robolectric.buildService(VotePushService.class, push).create().startCommand(0, 1);
        Intent[] started = new Intent[1];
        // No activity started this screen, so the intent is read from the application's shadow.
        until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(0, started[0].getIntExtra("type", -1));
        VoteActivity activity = Robolectric.buildActivity(VoteActivity.class, started[0]).setup().get();
        ListView lv = activity.findViewById(R.id.lv_vote0);
        assertEquals(View.VISIBLE, lv.findViewById(R.id.tv_footer_all).getVisibility());
        activity.findViewById(R.id.iv_share).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/interface/iuser/shareVotePage.do?voteId=1&"));
        lv.findViewById(R.id.rl_vote0_header_d).performClick();
        TextView approve = lv.findViewById(R.id.tv_vote0_header_d);
        until(() -> approve.getText().toString().equals("3 赞成"));
        assertEquals(1, ballotsOf("1001", "11"));
    }

    @Test
    public void endedVoteTakesNoBallot() {
        logIn();
        VoteActivity activity = Robolectric.buildActivity(VoteActivity.class, openFromList(4)).setup().get();
        activity.findViewById(R.id.lv_vote0).findViewById(R.id.rl_vote0_header_c).performClick();
        // The ended vote refuses at once: the toast is read with no wait, and no ballot exists for
        // either option.
        assertEquals("投票已结束", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ballotsOf("1001", "51", "52"));
    }

    @Test
    public void pullDownEmptiesTheVoteListRows() {
        VoteListActivity activity = Robolectric.buildActivity(VoteListActivity.class).setup().get();
        PullToRefreshListView pull = activity.findViewById(R.id.rlv_vote_list);
        until(() -> pull.getRefreshableView().getAdapter() != null && pull.getRefreshableView().getCount() == 1 + 5);
        // Set after the first load, so only the refresh goes to port 1 of 127.0.0.1.
        System.setProperty("school.api", "http://127.0.0.1:1");
        pull.pullDown();
        // Checked with no wait after pullDown, so the data rows are gone as soon as the pull
        // starts, leaving the single leading row.
        assertEquals(1, pull.getRefreshableView().getCount());
    }

    @Test
    public void voteAfterLoginCarriesTheUserTypeAndAFailedVoteFreesTheButton() {
        // Neither screen has a logged-in user. Two are opened on the same list row so the second
        // can later try a repeat vote by the same user.
        ActivityController<VoteActivity> controller = Robolectric.buildActivity(VoteActivity.class, openFromList(1)).setup();
        ActivityController<VoteActivity> second = Robolectric.buildActivity(VoteActivity.class, openFromList(1)).setup();
        VoteActivity activity = controller.get();
        ((ListView) activity.findViewById(R.id.hlv_vote1_header)).performItemClick(null, 1, 1);
        TextView vote = activity.findViewById(R.id.tv_vote_vote1_header);
        vote.performClick();
        // Voting while logged out starts LoginActivity, which is built from that intent and filled
        // with the test user's phone and password.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.et_login_user)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_login_pass)).setText("123456");
        login.findViewById(R.id.tv_login_btn).performClick();
        until(login::isFinishing);
        // Pausing and resuming both screens replays the return from the login screen.
        controller.pause().resume();
        second.pause().resume();

        System.setProperty("school.api", "http://127.0.0.1:1");
        vote.performClick();
        until(() -> "网络不给力哦".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(vote.isClickable());
        System.setProperty("school.api", server.url());
        vote.performClick();
        TextView count = activity.findViewById(R.id.tv_vote1_header_count);
        until(() -> count.getText().toString().equals("3 人参与投票"));
        JsonElement ballot = server.list("voteBallots").get(server.list("voteBallots").size() - 1);
        // The ballot the server added last must carry userType as the string 1, not a number.
        assertEquals(new JsonPrimitive("1"), ballot.getAsJsonObject().get("userType"));
        ((ListView) second.get().findViewById(R.id.hlv_vote1_header)).performItemClick(null, 2, 2);
        TextView again = second.get().findViewById(R.id.tv_vote_vote1_header);
        again.performClick();
        // The second screen's vote by the same user is refused with a toast, and its button is
        // freed again.
        until(() -> "已经投过票了".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(again.isClickable());
    }
}

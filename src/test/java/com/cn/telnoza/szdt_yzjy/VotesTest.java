/*
 * Tests the vote comment list, opened directly with a voteId extra of 1. A posted comment must
 * show first and be stored on the server with the user's nickname. A failed post must keep the
 * typed text, and a pull-down then empties the rows. Failure comes from pointing school.api at
 * local port 1.
 */
package com.cn.telnoza.szdt_yzjy;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class VotesTest extends ServerTest {

    @Test
    public void postedCommentHeadsTheVotesComments() {
        logIn();
        Intent intent = new Intent().putExtra("voteId", "1");
        VoteCommentListActivity activity = Robolectric.buildActivity(VoteCommentListActivity.class, intent).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.rlv_vote_comment)).getRefreshableView();
        // One leading row plus six comments. After posting the count is 1 + 7, with the new
        // comment at position 1.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 6);
        activity.findViewById(R.id.tv_vote_comment_bottom_submit).performClick();
        // Submitting an empty box only shows a toast.
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_vote_comment_bottom_content)).setText("我们班也去");
        activity.findViewById(R.id.tv_vote_comment_bottom_submit).performClick();
        until(() -> list.getAdapter().getCount() == 1 + 7);
        TextView first = list.getAdapter().getView(1, null, list).findViewById(R.id.tv_item_vote_comment_content);
        assertEquals("我们班也去", first.getText().toString());
        // The server's list is checked at index 0, so the new comment must be stored at its head.
        JsonObject head = server.list("voteComments").get(0).getAsJsonObject();
        assertEquals("明明妈", head.get("nickName").getAsString());
        assertEquals("1", head.get("voteId").getAsString());
    }

    @Test
    public void failedCommentStaysInTheBoxAndAPullEmptiesTheRows() {
        logIn();
        Intent intent = new Intent().putExtra("voteId", "1");
        VoteCommentListActivity activity = Robolectric.buildActivity(VoteCommentListActivity.class, intent).setup().get();
        PullToRefreshListView pull = activity.findViewById(R.id.rlv_vote_comment);
        ListView list = pull.getRefreshableView();
        until(() -> list.getAdapter() != null && list.getCount() == 1 + 6);
        System.setProperty("school.api", "http://127.0.0.1:1");
        EditText box = activity.findViewById(R.id.et_vote_comment_bottom_content);
        box.setText("我们班也去");
        activity.findViewById(R.id.tv_vote_comment_bottom_submit).performClick();
        until(() -> "评论发表失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("我们班也去", box.getText().toString());
        pull.pullDown();
        // Read without waiting after pullDown, so only the leading row is left.
        assertEquals(1, list.getCount());
    }
}

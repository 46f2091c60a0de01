/*
 * Robolectric tests for the community feature: publishing posts with text, album or camera
 * pictures, video and voice; the list and detail adapters; voice and video playback and the
 * full-screen handoff; education news tabs; pull refresh and paging; replies with pictures; and a
 * pushed comment. The tests run against the server from ServerTest. Some read its data directly
 * through call() and check its stored lists after the app acts. Adapters are tested alone through
 * show(), which lays out a ListView tall enough for getChildAt to reach every row. Failures are
 * forced by pointing school.api at an unreachable port or clearing the active network. logged()
 * counts log lines to tell when a request has ended.
 */
package com.cn.telnoza.szdt_yzjy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;
import android.view.inputmethod.EditorInfo;

import com.cn.telnoza.szdt_v2.adapter.CommunityAdapter;
import com.cn.telnoza.szdt_v2.adapter.CommunityDetailAdapter;
import com.cn.telnoza.szdt_v2.bean.CommunityCommentBean;
import com.cn.telnoza.szdt_v2.bean.CommunityListBean;
import com.cn.telnoza.szdt_v2.util.CommenUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v2.view.PlayerView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cn.telnoza.szdt_yzjy.service.CommunityCommentPushService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class CommunityTest extends ServerTest {

    /**
     * Used for the content resolver and system services, and for reading activities started by
     * adapters that were built with it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void picturesFromTheDeviceArePublishedAtTheTopOfTheList() throws Exception {
        logIn();
        // Inserts two media-store images and writes a real 8x8 PNG at the DATA path the store
        // assigned, so the album screens list files that can be read.
        for (String name : new String[] { "a.png", "b.png" }) {
            ContentValues image = new ContentValues();
            image.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
            try (Cursor stored = app.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
                stored.moveToFirst();
                picture(new File(stored.getString(0)));
            }
        }

        CommunityPublishActivity publish = Robolectric.buildActivity(CommunityPublishActivity.class).setup().get();
        ((EditText) publish.findViewById(R.id.et_comm_pub_content)).setText("校园开放日照片");
        // Ticks album positions 0 and 1. The grid then holds those two pictures plus its add cell,
        // hence a count of 3.
        GridView grid = pickFromAlbum(publish, 0, 1);
        until(() -> grid.getAdapter().getCount() == 3);

        // Send must finish the screen once the upload is done.
        publish.findViewById(R.id.tv_sure).performClick();
        until(publish::isFinishing);
        // Reads the first page straight from the server. The new post must come first, with two
        // comma-separated thumbnails and the logged-in parent as author.
        JsonObject top = JsonParser.parseString(call("/community/queryCommunityList.do", "schoolId=182&pageNo=1"))
                .getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("校园开放日照片", top.get("content").getAsString());
        assertEquals(2, top.get("thumbnail").getAsString().split(",").length);
        assertEquals("明明妈", top.get("stuName").getAsString());
        // Turns the first thumbnail into the full picture's URL by dropping _thu and swapping the
        // public host for the test server's, then checks that the picture was really stored.
        String picture = top.get("thumbnail").getAsString().split(",")[0].replace("_thu", "").replace("http://api.school.example", server.url());
        assertTrue(new URL(picture).openStream().readAllBytes().length > 0);
    }

    @Test
    public void tooShortTextNoPictureOrNoRecordingIsNotPublished() {
        logIn();
        CommunityPublishActivity publish = Robolectric.buildActivity(CommunityPublishActivity.class).setup().get();
        ((EditText) publish.findViewById(R.id.et_comm_pub_content)).setText("好的");
        publish.findViewById(R.id.tv_sure).performClick();
        assertEquals("请输入内容且不可少于4个字", ShadowToast.getTextOfLatestToast());
        // Opening the album and ticking nothing leaves only the add cell, so picture mode still
        // has no picture.
        GridView grid = pickFromAlbum(publish);
        publish.findViewById(R.id.tv_sure).performClick();
        assertEquals("请输入内容或者选取图片", ShadowToast.getTextOfLatestToast());
        assertEquals(1, grid.getAdapter().getCount());
        // Audio mode without a held recording is refused as well.
        publish.findViewById(R.id.rb_comm_pub_audio).performClick();
        publish.findViewById(R.id.tv_sure).performClick();
        assertEquals("请按住说话", ShadowToast.getTextOfLatestToast());
        // The server still holds only the three posts it started with.
        assertEquals(3, server.list("communities").size());
    }

    @Test
    public void aFourthPictureIsRefusedAndBackingOutOfTheAlbumKeepsThePictures() throws Exception {
        logIn();
        // Four images, one more than the three allowed.
        for (int i = 0; i < 4; i++) {
            ContentValues image = new ContentValues();
            image.put(MediaStore.Images.Media.DISPLAY_NAME, i + ".png");
            Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
            try (Cursor stored = app.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
                stored.moveToFirst();
                picture(new File(stored.getString(0)));
            }
        }
        CommunityPublishActivity publish = Robolectric.buildActivity(CommunityPublishActivity.class).setup().get();
        GridView grid = pickFromAlbum(publish, 0, 1, 2, 3);
        // Only three are kept, shown next to the add cell, and the toast names the limit of three.
        until(() -> grid.getAdapter().getCount() == 3 + 1);
        assertEquals("最多可以选择3张照片", ShadowToast.getTextOfLatestToast());

        // Position 3 is the add cell after three pictures. Cancelling the album it reopens must
        // not clear the pictures already chosen.
        grid.performItemClick(null, 3, 3);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_pop_picture_photo).performClick();
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        ((EditText) publish.findViewById(R.id.et_comm_pub_content)).setText("好");
        publish.findViewById(R.id.tv_sure).performClick();
        until(publish::isFinishing);
        assertEquals(3, server.list("communities").get(0).getAsJsonObject().get("thumbnail").getAsString().split(",").length);
    }

    @Test
    public void aCameraPhotoWithShortTextIsPublishedWhenSentAgainAfterAFailure() throws Exception {
        logIn();
        CommunityPublishActivity publish = Robolectric.buildActivity(CommunityPublishActivity.class).setup().get();
        publish.findViewById(R.id.rb_comm_pub_pic).performClick();
        GridView grid = publish.findViewById(R.id.mgv_comm_pub);
        // Position 0 is the add cell in an empty grid.
        grid.performItemClick(null, 0, 0);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_pop_picture_camera).performClick();
        Intent camera = shadowOf(publish).getNextStartedActivityForResult().intent;
        // Writes a PNG to the output URI the camera intent asked for, then answers RESULT_OK as
        // the camera would.
        picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, null);
        until(() -> grid.getAdapter().getCount() == 2);
        ((EditText) publish.findViewById(R.id.et_comm_pub_content)).setText("好看");

        String api = System.getProperty("school.api");
        // The first send against the unreachable port must log one publish failure. The second
        // send, after the address is restored, must still go through and finish the screen, so a
        // failure does not leave sending blocked.
        System.setProperty("school.api", "http://127.0.0.1:1");
        publish.findViewById(R.id.tv_sure).performClick();
        until(() -> logged("社区发布失败") == 1);
        System.setProperty("school.api", api);
        publish.findViewById(R.id.tv_sure).performClick();
        until(publish::isFinishing);
        JsonObject top = server.list("communities").get(0).getAsJsonObject();
        assertEquals("好看", top.get("content").getAsString());
        // Two characters are accepted here because a picture is attached.
        assertEquals(1, top.get("thumbnail").getAsString().split(",").length);
    }

    @Test
    public void sendCanBeTappedAgainInTextModeAfterTheVideoIsRemoved() {
        logIn();
        CommunityPublishActivity publish = Robolectric.buildActivity(CommunityPublishActivity.class).setup().get();
        publish.findViewById(R.id.rb_comm_pub_video).performClick();
        // Video mode starts an activity for a result. Its OK answer, then the delete button and a
        // switch back to text mode, must leave send clickable.
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        publish.findViewById(R.id.iv_comm_pub_delvbg).performClick();
        publish.findViewById(R.id.rb_comm_pub_in).performClick();
        assertTrue(publish.findViewById(R.id.tv_sure).isClickable());
    }

    @Test
    public void listRowsOpenPicturesAndPlayVoice() throws Exception {
        // Parses the first page from the server into the same bean list the app uses.
        List<CommunityListBean> posts = new Gson().fromJson(call("/community/queryCommunityList.do", "schoolId=182&pageNo=1"),
                new TypeToken<List<CommunityListBean>>() {}.getType());
        ListView list = show(new CommunityAdapter(app, posts));
        View pictures = list.getChildAt(0);
        // The first post shows a comment count of 2.
        assertEquals("2", ((TextView) pictures.findViewById(R.id.tv_item_comm_comment)).getText().toString());
        ((GridView) pictures.findViewById(R.id.mgv_item_comm)).performItemClick(null, 0, 0);
        assertArrayEquals(new String[] { "http://api.school.example/files/pic1.png" },
                shadowOf(app).getNextStartedActivity().getStringArrayExtra("images"));

        // The voice clip is expected under headerImgPath as voice1.amr. Giving that path a 5000 ms
        // length lets the player prepare it.
        String saved = CommenUtil.headerImgPath() + "/voice1.amr";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved), new ShadowMediaPlayer.MediaInfo(5000, 0));
        View voice = list.getChildAt(1);
        assertEquals("5s", ((TextView) voice.findViewById(R.id.tv_item_comm_audio_time)).getText().toString());
        voice.findViewById(R.id.rl_item_comm_audio).performClick();
        // Playing is shown by the animated background, and the saved clip must be 10 bytes long.
        until(() -> voice.findViewById(R.id.iv_item_comm_audio_bg).getBackground() instanceof AnimationDrawable);
        assertEquals(10, new File(saved).length());
    }

    @Test
    public void aLateDownloadDoesNotReplaceTheClipTappedAfterIt() throws Exception {
        List<CommunityListBean> posts = new Gson().fromJson(call("/community/queryCommunityList.do", "schoolId=182&pageNo=1"),
                new TypeToken<List<CommunityListBean>>() {}.getType());
        // Round-trips post 1 through JSON to get a separate copy, gives it a new id and a clip
        // with no cached file, and puts it at row 2.
        CommunityListBean other = new Gson().fromJson(new Gson().toJson(posts.get(1)), CommunityListBean.class);
        other.id = "9";
        other.sound = "http://api.school.example/files/visit1.amr";
        posts.set(2, other);
        String cached = CommenUtil.headerImgPath() + "/voice1.amr", late = CommenUtil.headerImgPath() + "/visit1.amr";
        // Row 1's clip is cached beforehand as 10 bytes, so it can play without a download.
        Files.write(new File(cached).toPath(), new byte[10]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(late), new ShadowMediaPlayer.MediaInfo(5000, 0));
        CommunityAdapter adapter = new CommunityAdapter(app, posts);
        ListView list = show(adapter);
        // Row 2 is tapped first and has to download; row 1 is tapped next and plays from the
        // cache.
        list.getChildAt(2).findViewById(R.id.rl_item_comm_audio).performClick();
        list.getChildAt(1).findViewById(R.id.rl_item_comm_audio).performClick();
        // Once row 2's download is logged as done, the adapter must still hold the cached clip and
        // keep playing it, with only row 1 animated. The late download must not take over.
        until(() -> logged("社区录音文件下载成功") == 1);
        assertEquals(cached, adapter.tempAudio);
        assertTrue(adapter.player.isPlaying());
        assertTrue(list.getChildAt(1).findViewById(R.id.iv_item_comm_audio_bg).getBackground() instanceof AnimationDrawable);
        assertTrue(!(list.getChildAt(2).findViewById(R.id.iv_item_comm_audio_bg).getBackground() instanceof AnimationDrawable));
    }

    @Test
    public void aReplyShowsUnderTheCommentItAnswers() throws Exception {
        CommunityCommentBean info = new Gson().fromJson(call("/community/queryCommunityInfo.do", "communityId=3"), CommunityCommentBean.class);
        // Post 3's detail has one top-level comment. Its answer list shows the reply as replier,
        // 回复, commenter, colon, text.
        ListView list = show(new CommunityDetailAdapter(app, info.commentList));
        assertEquals(1, list.getCount());
        View comment = list.getChildAt(0);
        assertEquals("收到，一定到", ((TextView) comment.findViewById(R.id.tv_item_comm_content)).getText().toString());
        ListView answers = comment.findViewById(R.id.lv_item_comm_answer);
        assertEquals(View.VISIBLE, answers.getVisibility());
        assertEquals("李老师 回复 明明妈: 谢谢配合", ((TextView) answers.getChildAt(0)).getText().toString());
    }

    @Test
    public void videoGoesFullScreenFromWhereItPlaysAndComesBackThere() throws Exception {
        List<CommunityListBean> posts = new Gson().fromJson(call("/community/queryCommunityList.do", "schoolId=182&pageNo=1&searchContent=运动会"),
                new TypeToken<List<CommunityListBean>>() {}.getType());
        String url = "http://api.school.example/files/video1.mp4";
        // With a 60000 ms length and the 7000 ms seek below, the row's time label later reads
        // 00:07/01:00.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        View row = show(new CommunityAdapter(app, posts)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf((SurfaceView) row.findViewById(R.id.player_sv)).getFakeSurfaceHolder();
        // Calls the row's surface callback directly so the player sees its surface as ready.
        surface.getCallbacks().iterator().next().surfaceCreated(surface);
        row.findViewById(R.id.player_play).performClick();
        until(() -> row.findViewById(R.id.player_controller).getVisibility() == View.VISIBLE);
        // SystemClock.sleep moves Robolectric's clock forward 3 s, so the position handed to full
        // screen is at least 3000.
        SystemClock.sleep(3000);
        row.findViewById(R.id.player_fullScreen).performClick();

        Intent full = shadowOf(app).getNextStartedActivity();
        assertEquals(url, full.getStringExtra("url"));
        // The position travels as a string extra and must be applied to the full-screen VideoView.
        int position = Integer.parseInt(full.getStringExtra("position"));
        assertTrue(position >= 3000);
        FullScreenVideoActivity screen = Robolectric.buildActivity(FullScreenVideoActivity.class, full).setup().get();
        VideoView video = screen.findViewById(R.id.vv_full_screen);
        assertEquals(url, shadowOf(video).getVideoPath());
        assertEquals(position, video.getCurrentPosition());
        // Seeking to 7000 and finishing must store "7000" as videoPercent. When the row's surface
        // is created again, playback resumes there, shown as 00:07 of 01:00.
        video.seekTo(7000);
        screen.finish();
        assertEquals("7000", SharedPreferencesUtil.getStringData(app, "videoPercent", null));

        surface.getCallbacks().iterator().next().surfaceCreated(surface);
        until(() -> ((TextView) row.findViewById(R.id.player_time)).getText().toString().startsWith("00:07/01:00"));
    }

    @Test
    public void aStoppedVideoStopsAndOneThatCannotPlaySaysSo() throws Exception {
        List<CommunityListBean> posts = new Gson().fromJson(call("/community/queryCommunityList.do", "schoolId=182&pageNo=1&searchContent=运动会"),
                new TypeToken<List<CommunityListBean>>() {}.getType());
        DataSource video = DataSource.toDataSource("http://api.school.example/files/video1.mp4");
        ShadowMediaPlayer.addMediaInfo(video, new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Records each player the app creates, in order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        View row = show(new CommunityAdapter(app, posts)).getChildAt(0);
        View play = row.findViewById(R.id.player_play);
        ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf((SurfaceView) row.findViewById(R.id.player_sv)).getFakeSurfaceHolder();
        SurfaceHolder.Callback callback = surface.getCallbacks().iterator().next();
        callback.surfaceCreated(surface);
        play.performClick();
        until(() -> players.get(0).isPlaying());
        ((PlayerView) row.findViewById(R.id.pv_item_comm)).stop();
        assertFalse(players.get(0).isPlaying());

        // With the surface destroyed, a play tap cannot show video. After one second of looper
        // time, the percent text is hidden and a dialog asks to retry later.
        callback.surfaceDestroyed(surface);
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, row.findViewById(R.id.player_percent).getVisibility());
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请稍后重试", shadowOf(retry).getMessage());

        // The data source now throws on load. With isFromFull set to 1, a new surface must leave
        // the play button showing and open no further dialog.
        ShadowMediaPlayer.addException(video, new IOException("unreadable"));
        SharedPreferencesUtil.saveStringData(app, "isFromFull", "1");
        callback.surfaceCreated(surface);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, play.getVisibility());
        assertNotSame(retry, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void educationNewsIsListedByColumnTab() {
        CommunityEduInfoActivity activity = Robolectric.buildActivity(CommunityEduInfoActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.content_pager);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        // Waits for two column tabs and the first column's article in the pager. The second
        // column's article must appear only after its tab is clicked.
        until(() -> tabs.getChildCount() == 2 && texts(pager).contains("如何陪孩子写作业"));
        assertEquals("升学指南", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertTrue(!texts(pager).contains("2027年中考政策解读"));
        tabs.getChildAt(1).performClick();
        until(() -> texts(pager).contains("2027年中考政策解读"));
    }

    /** The community list as the app shows it, with its posts loaded. */
    private ListView communityList(CommunityActivity activity, int posts) {
        ListView lv = ((PullToRefreshListView) activity.findViewById(R.id.plv_community)).getRefreshableView();
        // One row beyond the posts is always counted, so 3 posts give a count of 4.
        until(() -> lv.getAdapter() != null && lv.getCount() == 1 + posts);
        return lv;
    }

    @Test
    public void listIsRefreshedByAPullAndOpensAPost() {
        CommunityActivity activity = Robolectric.buildActivity(CommunityActivity.class).setup().get();
        ListView lv = communityList(activity, 3);
        // Puts a copy of post 1, as id 4, at the head of the server's list, so only a refresh can
        // show it.
        JsonObject post = server.find("communities", "id", "1").deepCopy();
        post.addProperty("id", "4");
        post.addProperty("content", "新学期书单");
        server.list("communities").asList().add(0, post);
        ((PullToRefreshListView) activity.findViewById(R.id.plv_community)).pullDown();
        until(() -> lv.getCount() == 1 + 4);
        assertEquals("新学期书单", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_item_comm_content)).getText().toString());
        // After the refresh, position 2 holds the post that was first before the new one, and it
        // must open as post 3 in the detail screen.
        lv.performItemClick(null, 2, 2);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommunityDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", ((CommunityListBean) detail.getSerializableExtra("headerData")).id);
    }

    @Test
    public void aFailedOrOfflinePullLetsTheNextPullThrough() {
        CommunityActivity activity = Robolectric.buildActivity(CommunityActivity.class).setup().get();
        ListView lv = communityList(activity, 3);
        // Waits for two logged successful loads before pulling.
        until(() -> logged("获取社区列表数据成功") == 2);
        PullToRefreshListView pull = activity.findViewById(R.id.plv_community);
        String api = System.getProperty("school.api");
        // A pull against the unreachable port must log one failure. The next pull, after the
        // address is restored, must go through and show the server's list with one post removed.
        System.setProperty("school.api", "http://127.0.0.1:1");
        pull.pullDown();
        until(() -> logged("获取社区列表数据失败") == 1);
        System.setProperty("school.api", api);
        server.list("communities").remove(0);
        pull.pullDown();
        until(() -> lv.getCount() == 1 + 2);

        ShadowConnectivityManager network = shadowOf(app.getSystemService(ConnectivityManager.class));
        NetworkInfo online = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // With no active network, pulling up is refused straight away with the offline toast.
        network.setActiveNetworkInfo(null);
        pull.pullUp();
        assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
        network.setActiveNetworkInfo(online);
        // Back online, pulling up asks for the next page and, with nothing more to load, shows the
        // no-more-data toast.
        pull.pullUp();
        until(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void voicePlayersAreReleasedWhenReplacedAndWhenThePageCloses() throws Exception {
        String saved = CommenUtil.headerImgPath() + "/voice1.amr";
        // Caches the clip as 10 bytes and gives it a 5000 ms length, so each tap plays without
        // downloading.
        Files.write(new File(saved).toPath(), new byte[10]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved), new ShadowMediaPlayer.MediaInfo(5000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        CommunityListBean voice = new Gson().fromJson(server.find("communities", "id", "2"), CommunityListBean.class);
        ActivityController<CommunityDetailActivity> page = Robolectric.buildActivity(CommunityDetailActivity.class,
                new Intent(app, CommunityDetailActivity.class).putExtra("headerData", voice)).setup();
        View audio = page.get().findViewById(R.id.rl_item_comm_audio);
        // Play, stop, play again: the third tap must create a second player and release the first.
        for (int tap = 0; tap < 3; tap++) {
            audio.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        // Destroying the page must also release the player that is still running.
        page.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
    }

    @Test
    public void replyWithAPictureIsSentWhereTheSchoolAllowsIt() throws Exception {
        logIn();
        CommunityActivity list = Robolectric.buildActivity(CommunityActivity.class).setup().get();
        // Item 1 is the first post after the extra row. The detail screen built from the started
        // intent must load that post and its one comment.
        communityList(list, 3).performItemClick(null, 1, 1);
        CommunityDetailActivity detail = Robolectric.buildActivity(CommunityDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ListView lv = detail.findViewById(R.id.lv_comm_detail);
        until(() -> lv.getAdapter() != null && lv.getCount() == 1 + 1);
        assertEquals("本周五下午开家长会，请准时参加", ((TextView) lv.findViewById(R.id.tv_item_comm_content)).getText().toString());

        // The reply panel opens as a new window, taken as the last view registered with the window
        // manager.
        detail.findViewById(R.id.rl_comm_detail_reply).performClick();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(detail.getWindowManager())).getViews();
        View panel = windows.get(windows.size() - 1);
        EditText text = panel.findViewById(R.id.et_comm_detail_comment);
        panel.findViewById(R.id.iv_comm_detail_icpic).performClick();
        File photo = new File(app.getCacheDir(), "reply.png");
        picture(photo);
        // Answers with result code 1 and the picture path in imgsPath.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, 1,
                new Intent().putExtra("imgsPath", photo.getPath()));
        text.setText("会准时到");
        // With the school taken out of the server's list of schools that allow comments, send is
        // refused with the not-supported toast. Adding school 182 back lets the same send go
        // through.
        server.list("communityCommentSchools").remove(0);
        text.onEditorAction(EditorInfo.IME_ACTION_SEND);
        until(() -> "不支持评论".equals(ShadowToast.getTextOfLatestToast()));
        server.list("communityCommentSchools").add("182");
        text.onEditorAction(EditorInfo.IME_ACTION_SEND);
        until(() -> lv.getCount() == 1 + 2);
        // The reply is stored as the third comment, with answerId 0 and a thumbnail name ending in
        // _0_thu.jpg.
        JsonObject reply = server.list("communityComments").get(2).getAsJsonObject();
        assertEquals("会准时到", reply.get("content").getAsString());
        assertEquals("0", reply.get("answerId").getAsString());
        assertTrue(reply.get("thumbnail").getAsString().endsWith("_0_thu.jpg"));
        assertEquals("会准时到", ((TextView) lv.getAdapter().getView(2, null, lv).findViewById(R.id.tv_item_comm_content)).getText().toString());

        // A second, text-only reply, sent once before the panel closes and tapped again after.
        detail.findViewById(R.id.rl_comm_detail_reply).performClick();
        windows = ((ShadowWindowManagerImpl) Shadow.extract(detail.getWindowManager())).getViews();
        EditText next = windows.get(windows.size() - 1).findViewById(R.id.et_comm_detail_comment);
        next.setText("收到");
        next.onEditorAction(EditorInfo.IME_ACTION_SEND);
        View open = windows.get(windows.size() - 1);
        until(() -> open.getParent() == null);
        // a second tap on send, whose check answers only after the first upload closed the panel
        next.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The wait expects three logged successes in all. The comment at index 3 must be the
        // text-only reply with an empty thumbnail, so the earlier picture is not sent again.
        until(() -> logged("社区评论成功") == 3);
        JsonObject second = server.list("communityComments").get(3).getAsJsonObject();
        assertEquals("收到", second.get("content").getAsString());
        assertEquals("", second.get("thumbnail").getAsString());
    }

    @Test
    public void pushedCommentOpensItsPost() {
        Intent push = new Intent(app, CommunityCommentPushService.class).putExtra("url", "2");
        // Starts the push service with post id 2 in its url extra. The detail intent it starts is
        // taken from the application's started intents.
        Robolectric.buildIntentService(CommunityCommentPushService.class, push).create().startCommand(0, 1);
        Intent[] started = new Intent[1];
        // A one-element array lets the lambda keep the intent it found.
        until(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        CommunityDetailActivity detail = Robolectric.buildActivity(CommunityDetailActivity.class, started[0]).setup().get();
        assertEquals("王爸爸", ((TextView) detail.findViewById(R.id.tv_item_comm_name)).getText().toString());
        assertEquals("5s", ((TextView) detail.findViewById(R.id.tv_item_comm_audio_time)).getText().toString());
    }

    /** Picture mode, the "add" cell, the album from the popup, the given pictures ticked, back to the publish screen. */
    private GridView pickFromAlbum(CommunityPublishActivity publish, int... picks) {
        publish.findViewById(R.id.rb_comm_pub_pic).performClick();
        GridView grid = publish.findViewById(R.id.mgv_comm_pub);
        grid.performItemClick(null, 0, 0);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_pop_picture_photo).performClick();
        Intent toAlbum = shadowOf(publish).getNextStartedActivityForResult().intent;
        // Album and picker are built from the intents the earlier screens started. Results are
        // passed back by hand, picker to album and then album to publish, because these activities
        // are built separately.
        LoadImgActivity album = Robolectric.buildActivity(LoadImgActivity.class, toAlbum).setup().get();
        Intent toPicker = shadowOf(album).getNextStartedActivity();
        ShowImageActivity picker = Robolectric.buildActivity(ShowImageActivity.class, toPicker).setup().get();
        for (int i : picks) {
            ((GridView) picker.findViewById(R.id.child_grid)).performItemClick(null, i, i);
        }
        // Back in the picker returns the ticked pictures as its result.
        picker.findViewById(R.id.iv_back).performClick();
        shadowOf(album).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(publish).receiveResult(toAlbum, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        return grid;
    }

    private static void picture(File file) throws Exception {
        // Creates the parent folders, then writes a valid 8x8 PNG, so code that decodes the file
        // succeeds.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A plain ListView in a screen, holding the adapter as the app's lists do, laid out tall enough for every row. */
    private ListView show(ListAdapter adapter) {
        // A bare host activity gives the ListView a context and a window.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(host);
        host.setContentView(list);
        list.setAdapter(adapter);
        // An exact 480 by 4000 measure and layout makes the list create a child for every row, so
        // getChildAt(i) is position i while nothing is scrolled.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    private static String texts(View view) {
        // Collects the text of every TextView under the view, depth first, one per line, so tests
        // can check what a page shows with contains().
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /** How many times the app has logged a line starting with the given text. */
    private static long logged(String start) {
        // Counts captured log entries under one tag, so tests can wait for a request's outcome
        // when no toast shows it.
        return ShadowLog.getLogsForTag("xUtils").stream().filter(log -> log.msg.startsWith(start)).count();
    }

    private String call(String path, String form) throws Exception {
        // Sends the form as a UTF-8 POST body to the server's /interface path and returns the
        // answer as UTF-8, bypassing the app to read server data directly.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/interface" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}

/*
 * Robolectric tests for the child-side screens: the visit detail screen (text, voice and video
 * replies, rating, voice playback), the video player's download-then-play path, the score detail
 * screen and an empty course day. Each test builds real activities against the test server
 * inherited from ServerTest, then checks toasts, view state and the records the server stored. The
 * helpers are used in order: visit starts the screen with its extras, openVisit waits for the
 * single loaded row, row inflates that row, and rate and videoPop act on it. Some tests point the
 * school.api system property at a failing endpoint and then restore its saved value, so later
 * requests in the same test go through again.
 */
package com.cn.telnoza.szdt_yzjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.bean.ScheduleBean;
import com.cn.telnoza.szdt_v2.util.CommenUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v2.view.MyVideoView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import schoolserver.SchoolServer;

public class ChildTest extends ServerTest {

    /**
     * Logs in, stores an imgWidth of 200 in shared preferences, and starts VisitDesActivity with
     * the contact, teacher and pId extras. setup() runs create, start and resume, and the
     * controller itself is returned so a test can later pause, stop and destroy that same screen.
     */
    private ActivityController<VisitDesActivity> visit(String contactId, String teacherId) {
        logIn();
        SharedPreferencesUtil.saveStringData(RuntimeEnvironment.getApplication(), "imgWidth", "200");
        Bundle extras = new Bundle();
        extras.putString("contactId", contactId);
        extras.putString("contactTId", teacherId);
        extras.putString("pId", "2001");
        return Robolectric.buildActivity(VisitDesActivity.class, new Intent().putExtras(extras)).setup();
    }

    /**
     * Waits until the visit list has an adapter with exactly one row, the visit loaded from the
     * server. Every caller depends on that row existing before it calls row().
     */
    private VisitDesActivity openVisit(String contactId, String teacherId) {
        VisitDesActivity activity = visit(contactId, teacherId).get();
        ListView lv = activity.findViewById(R.id.visit_des_lv);
        until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        return activity;
    }

    /**
     * Asks the adapter for position 0 with no view to recycle, so each call inflates a new row
     * from the adapter's current data. That row is not the one on screen, so clicks on it reach
     * only its own listeners.
     */
    private static View row(ListView lv) {
        return lv.getAdapter().getView(0, null, lv);
    }

    /**
     * Setting the rating is what opens the confirm dialog; clicking the latest dialog's positive
     * button then sends the score. With two screens open, only the most recently shown dialog is
     * confirmed.
     */
    private static void rate(VisitDesActivity activity, int stars) {
        ((RatingBar) row(activity.<ListView>findViewById(R.id.visit_des_lv)).findViewById(R.id.ratingBar1)).setRating(stars);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Clicking the video icon adds a popup window. The last view registered with the window
     * manager is taken as that popup, so nothing else may open a window between the click and this
     * lookup.
     */
    private static View videoPop(VisitDesActivity activity) {
        activity.findViewById(R.id.iv_visit_des_video).performClick();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        return windows.get(windows.size() - 1);
    }

    /**
     * Reads the reply array of the visit record held by the server, so tests count the replies
     * that were actually stored and not the ones the screen shows.
     */
    private JsonArray replies(String contactId) {
        return server.find("visits", "contactId", contactId).getAsJsonArray("contactRContent");
    }

    @Test
    public void textReplyAndRatingAreShownWhenTheVisitIsOpenedAgain() {
        VisitDesActivity activity = openVisit("8101", "4001");
        // An empty field must be refused with the 1-70 characters toast before any request is
        // made.
        activity.findViewById(R.id.btn_ctd_send_des).performClick();
        assertEquals("请输入1-70字符", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_ct_re_des)).setText("好的，我们在家也会督促。");
        activity.findViewById(R.id.btn_ctd_send_des).performClick();
        // Two replies means the one already on the server plus this one. Waiting for the success
        // toast as well ensures the rating below starts only after the send has finished.
        until(() -> replies("8101").size() == 2 && "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        rate(activity, 4);
        until(() -> "评分成功".equals(ShadowToast.getTextOfLatestToast()));

        // A second screen reloads the visit from the server, so a rating of 4 and the new reply at
        // position 1, shown under the logged-in child's name, prove that both were saved.
        View again = row(openVisit("8101", "4001").findViewById(R.id.visit_des_lv));
        assertEquals(4f, ((RatingBar) again.findViewById(R.id.ratingBar1)).getRating(), 0f);
        ListView answers = again.findViewById(R.id.lv_pl_list_comm);
        assertEquals(2, answers.getAdapter().getCount());
        View answer = answers.getAdapter().getView(1, null, answers);
        assertEquals("好的，我们在家也会督促。", ((TextView) answer.findViewById(R.id.tv_v_list_des_con)).getText().toString());
        assertEquals("张小明", ((TextView) answer.findViewById(R.id.tv_visit_des_name)).getText().toString());
    }

    @Test
    public void aVisitIsRatedOnlyOnce() {
        // Both screens load the visit before either one rates, so the second screen still offers
        // rating. The server must keep only the first score, 3, and answer the second with the
        // failure toast.
        VisitDesActivity first = openVisit("8101", "4001");
        VisitDesActivity second = openVisit("8101", "4001");
        rate(first, 3);
        until(() -> "评分成功".equals(ShadowToast.getTextOfLatestToast()));
        rate(second, 5);
        until(() -> "评分失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3", server.find("visits", "contactId", "8101").get("contactMark").getAsString());
    }

    @Test
    public void aRejectedReplyIsNotShownAsSent() throws Exception {
        // With teacher 4002 on visit 8101, the server answers a reply with the visit-not-found
        // toast. The same must then hold for a video reply.
        VisitDesActivity activity = openVisit("8101", "4002");
        ((EditText) activity.findViewById(R.id.et_ct_re_des)).setText("收到");
        activity.findViewById(R.id.btn_ctd_send_des).performClick();
        until(() -> "回访不存在".equals(ShadowToast.getTextOfLatestToast()));
        View pop = videoPop(activity);
        View record = pop.findViewById(R.id.btn_record_video_start);
        long t = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The test writes test3.mp4 to external storage while the button is held, so there is a
        // file to send when send is tapped.
        Files.write(new File(Environment.getExternalStorageDirectory(), "test3.mp4").toPath(), "camera".getBytes());
        record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        pop.findViewById(R.id.tv_record_video_send).performClick();
        // Waits until three toasts have been shown, the last being the not-found one again. The
        // server still holds only its one original reply, so neither the text nor the video was
        // stored.
        until(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("回访不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(1, replies("8101").size());
    }

    @Test
    public void aFailedVisitRequestIsToldAndStopsLoading() {
        // Stopping the server first makes the first visit request fail. The screen must show the
        // no-network toast and hide its progress frame.
        server.stop();
        VisitDesActivity activity = visit("8101", "4001").get();
        until(() -> "网络未连接".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.fl_progress_visit).getVisibility());
    }

    @Test
    public void voicePlayersAreReleasedWhenReplacedAndWhenTheScreenCloses() {
        List<MediaPlayer> players = new ArrayList<>();
        // Every data source reports a 5000 ms clip so that prepare succeeds. The create listener
        // records each MediaPlayer the app builds, in creation order.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Adds a voice reply to visit 8102 on the server before the screen loads, so its reply
        // list has a clip to tap.
        server.find("visits", "contactId", "8102").getAsJsonArray("contactRContent").add(JsonParser.parseString(
                "{stuName: '张小明', type: '1', fromto: '1', voice: 'http://b.school-app.example/files/visit1.amr', soundTime: '5'}"));
        ActivityController<VisitDesActivity> controller = visit("8102", "4002");
        ListView lv = controller.get().findViewById(R.id.visit_des_lv);
        until(() -> lv.getAdapter() != null);
        View play = row(lv).findViewById(R.id.iv_img_yy_content1);
        // First tap starts player 0, second tap stops it, third tap must create player 1 and
        // release player 0, leaving it in END.
        play.performClick();
        until(() -> players.size() == 1 && shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED);
        play.performClick();
        until(() -> shadowOf(players.get(0)).getState() != ShadowMediaPlayer.State.STARTED);
        play.performClick();
        until(() -> players.size() == 2 && shadowOf(players.get(1)).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        // a reply clip whose download ends after the screen was left plays no more
        ListView replies = row(lv).findViewById(R.id.lv_pl_list_comm);
        // Taps a reply clip that still has to download, then leaves the screen at once. Destroying
        // the screen must release player 1.
        replies.getAdapter().getView(0, null, replies).findViewById(R.id.iv_sound_vi1).performClick();
        controller.get().finish();
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
        // Waits one full second of wall-clock time so a late download can finish. It must not
        // create a third player.
        long end = System.currentTimeMillis() + 1000;
        until(() -> System.currentTimeMillis() > end);
        assertEquals(2, players.size());
    }

    @Test
    public void voiceReplyIsRecordedAndSentWithItsLength() throws Exception {
        VisitDesActivity activity = openVisit("8104", "4001");
        // Speak mode swaps the text field for the hold-to-talk button.
        activity.findViewById(R.id.v_speek).performClick();
        View button = activity.findViewById(R.id.btn_v);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.et_ct_re_des).getVisibility());
        // The test itself writes AMR bytes to sdcard/reply2q.amr while the button is held.
        File recording = new File("sdcard/reply2q.amr");
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.audio_view).getVisibility());
        try {
            recording.getParentFile().mkdirs();
            Files.write(recording.toPath(), "#!AMR\n voice".getBytes());
            // Advancing the shadow clock by 3 s before release gives a recording length of 3.
            // Below, that is checked both as the stored soundTime "3" and as the 3″ label.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
            button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
            // The wait also requires the recording to have been removed once the reply is stored.
            // The finally block deletes the file and its folder even if the wait fails.
            until(() -> replies("8104").size() == 1 && !recording.exists());
        } finally {
            recording.delete();
            recording.getParentFile().delete();
        }
        JsonObject reply = replies("8104").get(0).getAsJsonObject();
        // Type 1 is stored for this voice reply, and soundTime carries its length in seconds.
        assertEquals("1", reply.get("type").getAsString());
        assertEquals("3", reply.get("soundTime").getAsString());
        ListView lv = activity.findViewById(R.id.visit_des_lv);
        until(() -> {
            ListView answers = row(lv).findViewById(R.id.lv_pl_list_comm);
            return answers.getAdapter() != null && "3″".equals(((TextView) answers.getAdapter().getView(0, null, answers)
                    .findViewById(R.id.tv_soundtime_vi1)).getText().toString());
        });
    }

    @Test
    public void videoReplyIsRecordedAndSent() throws Exception {
        // Registers one back-facing camera and a QVGA camcorder profile for camera 0, so the
        // recording popup can open the camera and set up the recorder.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_QVGA,
                ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_QVGA, 2, 2, 384000, 15, 320, 240, 3, 12200, 8000, 1));
        VisitDesActivity activity = openVisit("8104", "4001");
        View pop = videoPop(activity);
        View record = pop.findViewById(R.id.btn_record_video_start);
        long t = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Files.write(new File(Environment.getExternalStorageDirectory(), "test3.mp4").toPath(), "camera".getBytes());
        // Keeps the button held until the progress bar reaches at least 140, then releases it.
        until(() -> ((ProgressBar) pop.findViewById(R.id.pb_record_video)).getProgress() >= 140);
        record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        pop.findViewById(R.id.tv_record_video_send).performClick();
        until(() -> replies("8104").size() == 1);
        JsonObject reply = replies("8104").get(0).getAsJsonObject();
        // Type 2 is stored for this video reply, and its file reference must end with the name the
        // test wrote.
        assertEquals("2", reply.get("type").getAsString());
        assertTrue(reply.get("voice").getAsString().endsWith("test3.mp4"));
        ListView lv = activity.findViewById(R.id.visit_des_lv);
        until(() -> {
            ListView answers = row(lv).findViewById(R.id.lv_pl_list_comm);
            return answers.getAdapter() != null && answers.getAdapter().getView(0, null, answers)
                    .findViewById(R.id.rl_visit_des_video).getVisibility() == View.VISIBLE;
        });
    }

    /** A recorder whose start fails, as it does when the camera could not be opened. */
    @Implements(MediaRecorder.class)
    public static class FailingRecorder extends ShadowMediaRecorder {
        /**
         * Replaces MediaRecorder.start for any test that lists this shadow in its Config.
         */
        @Implementation
        @Override
        protected void start() {
            // Every start fails, so no recording under this shadow gets past starting.
            throw new RuntimeException("start failed");
        }
    }

    @Test
    @Config(shadows = FailingRecorder.class)
    public void aVideoReplyThatFailsToStartIsNotTimed() throws Exception {
        VisitDesActivity activity = openVisit("8104", "4001");
        View pop = videoPop(activity);
        long t = SystemClock.uptimeMillis();
        pop.findViewById(R.id.btn_record_video_start).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Sleeps 300 ms of real time and then expects the progress bar still at 0, so a failed
        // start must not begin timing.
        Thread.sleep(300);
        assertEquals(0, ((ProgressBar) pop.findViewById(R.id.pb_record_video)).getProgress());
    }

    /** Answers one request with the start of a chunked body, then closes the connection. */
    private static String cutOff() throws IOException {
        // Port 0 lets the system pick a free loopback port, and a backlog of 0 leaves the queue
        // length to the default.
        ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        // One background thread serves a single connection. It reads up to 8 KB of request, sends
        // headers declaring chunked encoding and a chunk size of hex 100 (256 bytes) but only four
        // bytes of it, then try-with-resources closes both sockets, so the client sees a truncated
        // body.
        new Thread(() -> {
            try (ServerSocket s = socket; Socket c = s.accept()) {
                c.getInputStream().read(new byte[8192]);
                c.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n100\r\npart".getBytes());
            } catch (IOException ignored) {
            }
        }).start();
        // Only the first request to this address gets an answer; the server socket is closed after
        // it.
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    /**
     * True only when the app's copy under headerImgPath exists and matches byte for byte the
     * resource of the same name in SchoolServer's /files folder. A truncated download therefore
     * fails the check.
     */
    private static boolean fetched(String name) {
        try (InputStream served = SchoolServer.class.getResourceAsStream("/files/" + name)) {
            File file = new File(CommenUtil.headerImgPath(), name);
            return file.exists() && Arrays.equals(served.readAllBytes(), Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            // Wrapped unchecked so the method can serve as a plain lambda condition.
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void aCutOffDownloadIsFetchedAgain() throws Exception {
        String api = System.getProperty("school.api");
        String url = "http://b.school-app.example/files/video1.mp4";
        // The first player download hits the cut-off server and must show the download-failed
        // toast. After school.api is restored, a new player must fetch the whole file, so the
        // partial copy is not treated as complete.
        System.setProperty("school.api", cutOff());
        Robolectric.buildActivity(VideoPlayActivity.class, new Intent().putExtra("url", url)).setup();
        until(() -> "视频下载失败".equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty("school.api", api);
        Robolectric.buildActivity(VideoPlayActivity.class, new Intent().putExtra("url", url)).setup();
        until(() -> fetched("video1.mp4"));

        // The same check for a visit voice clip. Tapped against the cut-off server, it must show
        // the recording-read failure; tapped again, it must download the complete file.
        View play = row(openVisit("8102", "4002").findViewById(R.id.visit_des_lv)).findViewById(R.id.iv_img_yy_content1);
        System.setProperty("school.api", cutOff());
        play.performClick();
        until(() -> "读取录音文件失败".equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty("school.api", api);
        play.performClick();
        until(() -> fetched("visit1.amr"));
    }

    @Test
    public void videoIsDownloadedThenPlayed() {
        String url = "http://b.school-app.example/files/visit1.mp4";
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class, new Intent().putExtra("url", url)).setup().get();
        MyVideoView video = activity.findViewById(R.id.mvv_activity_videoplay);
        // The player keeps the view hidden until the file is on disk, then points it at the local
        // copy and starts it.
        until(() -> video.getVisibility() == View.VISIBLE);
        assertTrue(shadowOf(video).getVideoPath().endsWith("/visit1.mp4"));
        assertTrue(new File(shadowOf(video).getVideoPath()).exists());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        // A file the server lacks must keep the cover image visible and show the download-failed
        // toast.
        VideoPlayActivity missing = Robolectric.buildActivity(VideoPlayActivity.class, new Intent().putExtra("url", url.replace("visit1", "none"))).setup().get();
        until(() -> "视频下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, missing.findViewById(R.id.iv_cover_activity_videoplay).getVisibility());
    }

    @Test
    public void scoreDetailShowsTheScoreAndOpensItsImages() {
        ScoreDesActivity activity = Robolectric.buildActivity(ScoreDesActivity.class, new Intent().putExtra("scoreId", "7001")).setup().get();
        ListView lv = activity.findViewById(R.id.score_des_lv);
        until(() -> lv.getAdapter() != null);
        View row = row(lv);
        assertEquals("本次成绩: 95", ((TextView) row.findViewById(R.id.score_des_tv_score)).getText().toString());
        assertEquals("老师评语：进步很大", ((TextView) row.findViewById(R.id.score_des_tv_tpy)).getText().toString());
        ((GridView) row.findViewById(R.id.score_des_gv)).performItemClick(null, 1, 1);
        Intent pager = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(1, pager.getIntExtra("image_index", -1));
        assertTrue(pager.getStringArrayExtra("images")[1].endsWith("/files/hw2.png"));
    }

    @Test
    public void aDayWithoutCoursesClosesAtOnce() {
        // An empty course list for the clicked day makes the screen toast that there are no
        // courses and finish during setup itself.
        Intent intent = new Intent().putExtra("mycourse", new ArrayList<ScheduleBean.ScheduleItem>()).putExtra("clickdate", "06");
        MyCourseActivity activity = Robolectric.buildActivity(MyCourseActivity.class, intent).setup().get();
        assertEquals("今日暂无课程安排哦", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}

/*
 * Tests small single-purpose screens one by one, each built through its full Robolectric
 * lifecycle. Some send data to the server: the nickname change and the school account binding.
 * Others only hand a value back to their caller as the result intent: the phone check and the
 * image picker. The video tests press and release the record button with hand-made touch events.
 * One of them runs with a shadow from ChildTest that makes recording fail to start.
 */
package com.cn.telnoza.szdt_yzjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.webkit.WebView;

import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

public class FirstScreensTest extends ServerTest {

    @Test
    public void alertPhoneChecksTheNumberAndHandsItBack() {
        Intent intent = new Intent().putExtra("phone", "13800000001");
        AlertPhoneActivity activity = Robolectric.buildActivity(AlertPhoneActivity.class, intent).setup().get();
        EditText et = activity.findViewById(R.id.alert_phone_et);
        // A five-digit entry is refused with a toast and the screen stays open.
        et.setText("12345");
        activity.findViewById(R.id.tv_more).performClick();
        assertEquals("请输入正确的手机号哦", ShadowToast.getTextOfLatestToast());
        et.setText("13912345678");
        activity.findViewById(R.id.tv_more).performClick();
        assertTrue(activity.isFinishing());
        // A valid number finishes the screen and comes back under "alertphone", not under the
        // "phone" key it was opened with.
        assertEquals("13912345678", shadowOf(activity).getResultIntent().getStringExtra("alertphone"));

        // A second instance with a 177 number checks that a different prefix is accepted as well.
        AlertPhoneActivity other = Robolectric.buildActivity(AlertPhoneActivity.class, intent).setup().get();
        ((EditText) other.findViewById(R.id.alert_phone_et)).setText("17712345678");
        other.findViewById(R.id.tv_more).performClick();
        assertTrue(other.isFinishing());
        assertEquals("17712345678", shadowOf(other).getResultIntent().getStringExtra("alertphone"));
    }

    @Test
    public void nickNameIsChangedOnTheServer() {
        logIn();
        CgNickNameActivity activity = Robolectric.buildActivity(CgNickNameActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_cgnickname)).setText("小明妈妈");
        activity.findViewById(R.id.tv_submit).performClick();
        // The screen finishes only after the server has answered.
        until(activity::isFinishing);
        assertEquals("小明妈妈", server.find("users", "userId", "1001").get("nickName").getAsString());
        // The new name is stored both in the server's row for user 1001 and in the local
        // preference "nickName".
        assertEquals("小明妈妈", SharedPreferencesUtil.getStringData(activity, "nickName", null));
    }

    @Test
    public void schoolAccountIsBoundOnlyWithItsPassword() {
        logIn();
        AddBindSchoolActivity activity = Robolectric.buildActivity(AddBindSchoolActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_bindschool_name)).setText("zhangxh");
        ((EditText) activity.findViewById(R.id.et_bindschool_pass)).setText("222222");
        activity.findViewById(R.id.tv_bindschool_submit).performClick();
        // A wrong password is refused with a toast and nothing is bound.
        until(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) activity.findViewById(R.id.et_bindschool_pass)).setText("111111");
        // The submit view is clickable again only once the failed request has finished, so the
        // second tap waits for it.
        until(() -> activity.findViewById(R.id.tv_bindschool_submit).isClickable());
        activity.findViewById(R.id.tv_bindschool_submit).performClick();
        until(activity::isFinishing);
        // After the correct password the server holds two bindings.
        assertEquals(2, server.list("bindings").size());
    }

    @Test
    public void agreementPageIsLoaded() {
        ServiceAgreementActivity activity = Robolectric.buildActivity(ServiceAgreementActivity.class).setup().get();
        String url = shadowOf((WebView) activity.findViewById(R.id.wv_agreement)).getLastLoadedUrl();
        // Only the path is compared, so the test holds whatever API host school.api names.
        assertTrue(url.endsWith("/interface/iuser/servicesAgreement.do"));
    }

    @Test
    public void pickedImagesAreHandedBack() {
        Intent intent = new Intent().putStringArrayListExtra("data",
                new ArrayList<String>(Arrays.asList("/sdcard/a.png", "/sdcard/b.png", "/sdcard/c.png")));
        ShowImageActivity activity = Robolectric.buildActivity(ShowImageActivity.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.child_grid);
        // Taps the third image and then the first; the result lists them in tapping order.
        grid.performItemClick(null, 2, 2);
        grid.performItemClick(null, 0, 0);
        activity.findViewById(R.id.iv_back).performClick();
        // Each path is followed by a comma, including the last one.
        assertEquals("/sdcard/c.png,/sdcard/a.png,", shadowOf(activity).getResultIntent().getStringExtra("imgsPath"));
    }

    @Test
    public void tooShortVideoIsRefused() {
        ActivityController<RecordVideoActivity> controller = Robolectric.buildActivity(RecordVideoActivity.class).setup();
        RecordVideoActivity activity = controller.get();
        long now = SystemClock.uptimeMillis();
        // Down and up at the same uptime make a recording of zero length, which is refused with a
        // toast.
        activity.findViewById(R.id.btn_record_video).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        activity.findViewById(R.id.btn_record_video).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("视频时长太短", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = ChildTest.FailingRecorder.class)
    public void aVideoThatFailsToStartIsNotTimed() throws Exception {
        RecordVideoActivity activity = Robolectric.buildActivity(RecordVideoActivity.class).setup().get();
        long now = SystemClock.uptimeMillis();
        activity.findViewById(R.id.btn_record_video).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Waits 300 ms of real time; when the recording fails to start, the progress bar must stay
        // at zero.
        Thread.sleep(300);
        assertEquals(0, ((ProgressBar) activity.findViewById(R.id.pb_record_video)).getProgress());
    }
}

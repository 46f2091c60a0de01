/*
 * Drives LoginActivity and the three password-change screens under Robolectric against the server
 * that ServerTest starts, checking toasts, started intents and the login values kept in
 * SharedPreferences. The login helper fills in the user and password fields and taps the button,
 * then returns without waiting. The started helper polls the main looper until the app's
 * asynchronous reply has opened the next screen. The tests rely on the seeded account: password
 * 123456 gives userId 1001 and stuId 2001.
 */
package com.cn.telnoza.szdt_yzjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ServerTest {

    /**
     * The "login" extra decides which screen a successful login opens. The caller must wait with
     * until, because the server's reply has not arrived when this returns.
     */
    private LoginActivity login(String extra, String user, String pass) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("login", extra)).setup().get();
        ((EditText) activity.findViewById(R.id.et_login_user)).setText(user);
        ((EditText) activity.findViewById(R.id.et_login_pass)).setText(pass);
        activity.findViewById(R.id.tv_login_btn).performClick();
        return activity;
    }

    private Intent started(Activity activity) {
        // The one-element array lets the lambda hand the intent back out. getNextStartedActivity
        // removes the intent from the queue, so each call yields each started screen once.
        Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void goodPasswordLogsInAndLandsWhereTheExtraSays() {
        // A wrong password must leave userId unset in the preferences.
        LoginActivity wrong = login("uc", "13800000001", "654321");
        until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The failed activity serves only as a Context here; the preferences are app-wide, so the
        // same store is read again below.
        assertNull(SharedPreferencesUtil.getStringData(wrong, "userId", null));

        // With "uc" as the extra, login opens MainActivity with ctflag "5", and the user's ids are
        // stored.
        Intent uc = started(login("uc", "13800000001", "123456"));
        assertEquals(MainActivity.class.getName(), uc.getComponent().getClassName());
        assertEquals("5", uc.getStringExtra("ctflag"));
        assertEquals("1001", SharedPreferencesUtil.getStringData(wrong, "userId", null));
        assertEquals("2001", SharedPreferencesUtil.getStringData(wrong, "stuId", null));
        // With "message" as the extra, login opens the message centre instead.
        assertEquals(MessageActivity.class.getName(), started(login("message", "13800000001", "123456")).getComponent().getClassName());
    }

    @Test
    public void passwordIsChangedInThreeStepsAndTheNewOneLogsIn() {
        logIn();
        ChangePass1Activity step1 = Robolectric.buildActivity(ChangePass1Activity.class).setup().get();
        EditText old = step1.findViewById(R.id.et_oldpass);
        old.setText("000000");
        step1.findViewById(R.id.tv_cgpass1_next).performClick();
        until(() -> "旧密码错误，请重新输入!".equals(ShadowToast.getTextOfLatestToast()));
        old.setText("123456");
        step1.findViewById(R.id.tv_cgpass1_next).performClick();
        // Step two is built from the intent that step one started, so it gets the extras step one
        // passed along.
        ChangePass2Activity step2 = Robolectric.buildActivity(ChangePass2Activity.class, started(step1)).setup().get();
        ((EditText) step2.findViewById(R.id.et_newspass1)).setText("abcdef");
        ((EditText) step2.findViewById(R.id.et_newspass2)).setText("abcdeg");
        // The mismatch is checked right after the click without until, so the app rejects it
        // before any request is sent.
        step2.findViewById(R.id.tv_complete).performClick();
        assertEquals("新密码和确认密码不一致", ShadowToast.getTextOfLatestToast());
        ((EditText) step2.findViewById(R.id.et_newspass2)).setText("abcdef");
        step2.findViewById(R.id.tv_complete).performClick();
        ChangePassSuccessActivity done = Robolectric.buildActivity(ChangePassSuccessActivity.class, started(step2)).setup().get();
        assertEquals("恭喜，您的密码修改成功", ((TextView) done.findViewById(R.id.tv_cgs_1)).getText().toString());
        done.findViewById(R.id.tv_gt_uc).performClick();
        assertEquals("4", SharedPreferencesUtil.getStringData(done, "rb_nav", null));
        assertEquals("5", shadowOf(done).getNextStartedActivity().getStringExtra("ctflag"));

        // userId is removed so the form is used again as for a logged-out user. The old password
        // must now fail and the new one succeed.
        SharedPreferencesUtil.removeStringData(RuntimeEnvironment.getApplication(), "userId");
        login("", "13800000001", "123456");
        until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        LoginActivity again = login("", "13800000001", "abcdef");
        // With an empty extra, a successful login shows up only as the activity finishing.
        until(again::isFinishing);
        assertEquals("1001", SharedPreferencesUtil.getStringData(again, "userId", null));
    }
}

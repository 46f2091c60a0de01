/*
 * Robolectric tests that drive the account screens end to end against the server inherited from
 * ServerTest: school-account binding, app update, points, novice tasks, invitations, class hours
 * and registration. Each test builds activities with Robolectric, clicks views, waits with until
 * for asynchronous replies, and then checks both what the screen shows and the server's JSON
 * records through server.find and server.list. Some tests point the "school.api" system property
 * at an unreachable port to force request failures, then set it back to server.url().
 */
package com.cn.telnoza.szdt_yzjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.bean.UCInfoBean;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

public class AccountTest extends ServerTest {

    /**
     * Reads the text of the TextView with the given id under any root view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Builds a list row directly through the adapter, so rows can be read even though the ListView
     * is never laid out; passing a null convertView asks for a new row on each call.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Reads a value from the application-wide shared preferences that the screens under test
     * write.
     */
    private static String pref(String key) {
        return SharedPreferencesUtil.getStringData(RuntimeEnvironment.getApplication(), key, null);
    }

    /**
     * Clicks a view inside the latest popup window Robolectric recorded; this reaches the switch
     * and unbind choices shown after an item click.
     */
    private void popup(int id) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    @Test
    public void addedSchoolIsListedAndMadeTheMainAccount() {
        logIn();
        ActivityController<BindSchoolActivity> controller = Robolectric.buildActivity(BindSchoolActivity.class).setup();
        BindSchoolActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.lv_activity_bindschool);
        // The seeded data gives exactly one binding before anything is added.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        activity.findViewById(R.id.iv_addalarm).performClick();
        // The add screen is built from the intent the add button actually started, so it gets the
        // same extras as in the app.
        AddBindSchoolActivity add = Robolectric.buildActivity(AddBindSchoolActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.et_bindschool_name)).setText("zhangxh");
        ((EditText) add.findViewById(R.id.et_bindschool_pass)).setText("111111");
        add.findViewById(R.id.tv_bindschool_submit).performClick();
        until(add::isFinishing);
        // The new binding's JSON object is kept so that later checks can read the isMain value the
        // server writes into it.
        JsonObject added = server.find("bindings", "accountId", "5002");
        // Pausing and resuming the activity is how these tests make it reload the list.
        controller.pause().resume();
        until(() -> list.getAdapter().getCount() == 2);
        assertEquals("张小红", text(row(list, 1), R.id.tv_bind_schoolitem_name));
        // A newly added account is not the main one, so its state marker stays hidden.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.tv_bind_schoolitem_state).getVisibility());

        // Clicking row 1 opens the popup whose switch option is clicked next.
        list.performItemClick(null, 1, 1);
        popup(R.id.tv_alert_bindschool_switch);
        until(() -> "张小红".equals(pref("bindName")));
        // After the switch, the server marks the added binding as main and the stored student id
        // follows it.
        assertEquals("1", added.get("isMain").getAsString());
        assertEquals("2002", pref("stuId"));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.tv_bind_schoolitem_state).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_bind_schoolitem_state).getVisibility());
    }

    @Test
    public void unbindingTheMainAccountMakesTheFirstOtherOneMain() {
        logIn();
        // This setup makes account 5002 the main binding, with the local stuId, the server user's
        // stuId and the isMain flags all agreeing.
        SharedPreferencesUtil.saveStringData(RuntimeEnvironment.getApplication(), "stuId", "2002");
        JsonObject first = server.list("bindings").get(0).getAsJsonObject();
        first.addProperty("isMain", "0");
        server.find("users", "userId", "1001").addProperty("stuId", "2002");
        JsonObject main = new JsonObject();
        main.addProperty("userId", "1001");
        main.addProperty("accountId", "5002");
        main.addProperty("isMain", "1");
        server.list("bindings").add(main);
        BindSchoolActivity activity = Robolectric.buildActivity(BindSchoolActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_activity_bindschool);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Row 1 is the main binding being unbound.
        list.performItemClick(null, 1, 1);
        popup(R.id.tv_alert_bindschool_unbind);
        // The remaining binding must become main, and both the stored student id and name switch
        // to it.
        until(() -> "2001".equals(pref("stuId")) && "张小明".equals(pref("bindName")));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, server.list("bindings").size());
        assertEquals("1", first.get("isMain").getAsString());
        // The server's user record must follow the new main account as well.
        assertEquals("2001", server.find("users", "userId", "1001").get("stuId").getAsString());
    }

    @Test
    public void bindingsRemovedElsewhereAfterASwitchAndAFirstAddKeepTheRightStudent() {
        logIn();
        JsonObject other = new JsonObject();
        other.addProperty("userId", "1001");
        other.addProperty("accountId", "5002");
        other.addProperty("isMain", "0");
        server.list("bindings").add(other);
        ActivityController<BindSchoolActivity> controller = Robolectric.buildActivity(BindSchoolActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.lv_activity_bindschool);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The second account is made main before anything is removed.
        list.performItemClick(null, 1, 1);
        popup(R.id.tv_alert_bindschool_switch);
        until(() -> "张小红".equals(pref("bindName")));
        // Removes the first binding directly on the server, as if it were unbound elsewhere; the
        // reload must drop it from the list.
        server.list("bindings").remove(0);
        controller.pause().resume();
        until(() -> list.getAdapter().getCount() == 1);
        // Then the main one goes too, and with no bindings left the stored name is cleared to an
        // empty string.
        server.list("bindings").remove(0);
        controller.pause().resume();
        until(() -> list.getAdapter().getCount() == 0 && "".equals(pref("bindName")));

        // Built without an intent this time; adding the only binding must make it main and set
        // stuId to its student.
        AddBindSchoolActivity add = Robolectric.buildActivity(AddBindSchoolActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.et_bindschool_name)).setText("zhangxh");
        ((EditText) add.findViewById(R.id.et_bindschool_pass)).setText("111111");
        add.findViewById(R.id.tv_bindschool_submit).performClick();
        until(add::isFinishing);
        controller.pause().resume();
        until(() -> "张小红".equals(pref("bindName")));
        assertEquals("2002", pref("stuId"));
        assertEquals("1", server.find("bindings", "accountId", "5002").get("isMain").getAsString());
    }

    @Test
    public void aResumeAfterUnbindingAnotherAccountKeepsTheMainOne() {
        logIn();
        JsonObject third = new JsonObject();
        third.addProperty("accountId", "5003");
        third.addProperty("stuName", "李小刚");
        third.addProperty("stuId", "2003");
        // A third school account with its own student is added so that three bindings exist.
        server.list("schoolAccounts").add(third);
        for (String account : new String[] {"5002", "5003"}) {
            JsonObject binding = new JsonObject();
            binding.addProperty("userId", "1001");
            binding.addProperty("accountId", account);
            binding.addProperty("isMain", "0");
            server.list("bindings").add(binding);
        }
        ActivityController<BindSchoolActivity> controller = Robolectric.buildActivity(BindSchoolActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.lv_activity_bindschool);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        list.performItemClick(null, 2, 2);
        popup(R.id.tv_alert_bindschool_switch);
        // the list after the switch, not the start's second reply, shows 李小刚 as the main one
        until(() -> "李小刚".equals(pref("bindName"))
                && row(list, 2).findViewById(R.id.tv_bind_schoolitem_state).getVisibility() == View.VISIBLE);
        // Row 0 is a non-main account, and unbinding it leaves two rows.
        list.performItemClick(null, 0, 0);
        popup(R.id.tv_alert_bindschool_unbind);
        until(() -> list.getAdapter().getCount() == 2);
        // Row 1 is now the third account, which is already main; switching to it and then resuming
        // must not move main status elsewhere.
        list.performItemClick(null, 1, 1);
        popup(R.id.tv_alert_bindschool_switch);
        controller.pause().resume();
        // Waits a fixed second instead of for a condition, so any late replies have arrived before
        // the final checks.
        long end = System.currentTimeMillis() + 1000;
        until(() -> System.currentTimeMillis() > end);
        assertEquals("2003", pref("stuId"));
        assertEquals("1", server.find("bindings", "accountId", "5003").get("isMain").getAsString());
    }

    @Test
    public void aboutOffersTheNewVersionAndUpdateServiceDownloadsIt() throws Exception {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The app under test reports version 1.0.
        assertEquals("1.0", text(activity.getWindow().getDecorView(), R.id.tv_current_version));
        // The update dialog appears once the version check reply offers a newer version.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("可更新", text(activity.getWindow().getDecorView(), R.id.tv_new_version));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the main looper's queued work lets the service start be recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());

        // Runs the service from the recorded intent, with flags 0 and startId 1.
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        // Checked at once, because the flag is written before the download finishes.
        assertEquals("1", pref("isDownLoading"));
        until(() -> pref("tempApkPath") != null);
        assertEquals(null, pref("isDownLoading"));
        File apk = new File(pref("tempApkPath"));
        // The name comes from the last segment of the download URL.
        assertEquals("szdt_v1.1.apk", apk.getName());
        assertEquals("new version package (test stand-in)\n", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());

        // Making the server's version equal the installed one turns the next check into "no new
        // version".
        server.db.getAsJsonObject("appVersion").addProperty("version", "1.0");
        activity.findViewById(R.id.rl_checkupdate).performClick();
        until(() -> "没有新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("无新版", text(activity.getWindow().getDecorView(), R.id.tv_new_version));
        activity.findViewById(R.id.tv_agreement).performClick();
        assertEquals(ServiceAgreementActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signingInAndSharingEarnPointsOncePerDay() {
        logIn();
        // "0" marks today's sign-in as not yet done, so the sign-in button is active.
        SharedPreferencesUtil.saveStringData(RuntimeEnvironment.getApplication(), "issign", "0");
        UserIntegralActivity activity = Robolectric.buildActivity(UserIntegralActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // The points start at 20; signing in adds 5, giving 25 both on screen and on the server.
        until(() -> "20".equals(text(root, R.id.tv_integralnum)));
        assertEquals("5", text(root, R.id.tv_dailysign_num));
        assertEquals("20", text(root, R.id.tv_novicetask_num));
        activity.findViewById(R.id.iv_dailysign).performClick();
        until(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("25", text(root, R.id.tv_integralnum));
        assertEquals("25", server.find("users", "userId", "1001").get("integral").getAsString());
        // A second tap is refused with a toast, and the points are not checked again.
        activity.findViewById(R.id.iv_dailysign).performClick();
        assertEquals("今日已签到", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.iv_integral_share).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(0, chooser.requestCode);
        // Returning RESULT_OK for request code 0 acts as a finished share, which adds 3 points: 25
        // becomes 28.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        until(() -> "28".equals(text(root, R.id.tv_integralnum)));
        assertEquals("28", server.find("users", "userId", "1001").get("integral").getAsString());
        activity.findViewById(R.id.iv_integral_share).performClick();
        assertEquals("今日已分享", ShadowToast.getTextOfLatestToast());

        // An unreachable port makes the request fail: the progress frame must hide and the failure
        // toast appear.
        System.setProperty("school.api", "http://127.0.0.1:1");
        UserIntegralActivity failed = Robolectric.buildActivity(UserIntegralActivity.class).setup().get();
        until(() -> failed.findViewById(R.id.fl_integral_process).getVisibility() == View.GONE);
        assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
        System.setProperty("school.api", server.url());
    }

    @Test
    public void noviceTasksShowWhatIsDone() {
        logIn();
        UserIntegralActivity integral = Robolectric.buildActivity(UserIntegralActivity.class).setup().get();
        integral.findViewById(R.id.rl_novicetask).performClick();
        Intent intent = shadowOf(integral).getNextStartedActivity();
        NoviceTaskActivity activity = Robolectric.buildActivity(NoviceTaskActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_novicetask);
        until(() -> list.getAdapter() != null);
        // Rows follow NoviceTaskActivity's format, where only state "1" counts as done.
        assertEquals("设置昵称  +10  已完成", list.getAdapter().getItem(0));
        assertEquals("首次签到  +5  未完成", list.getAdapter().getItem(1));
    }

    @Test
    public void invitedFriendsShowWhetherTheyRegistered() {
        logIn();
        UserIntegralActivity integral = Robolectric.buildActivity(UserIntegralActivity.class).setup().get();
        integral.findViewById(R.id.rl_invitefriends).performClick();
        Intent intent = shadowOf(integral).getNextStartedActivity();
        InviteFriendsActivity activity = Robolectric.buildActivity(InviteFriendsActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_invitefriends);
        until(() -> list.getAdapter() != null);
        assertEquals("+10", text(activity.getWindow().getDecorView(), R.id.tv_points));
        // Phone numbers are shown with the middle four digits masked.
        assertEquals("139****0001", text(row(list, 0), R.id.tv_invite));
        assertEquals("已注册", text(row(list, 0), R.id.tv_invitezhuce));
        assertEquals("未注册", text(row(list, 1), R.id.tv_invitezhuce));
        activity.findViewById(R.id.bt_invite).performClick();
        // The started activity is a chooser, and the intent it wraps is the actual share, whose
        // text carries the inviter's userId.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("userId=1001"));
    }

    @Test
    public void classHoursAreCountedAndListedPerSubject() {
        UCInfoBean.ClassInfo info = new UCInfoBean.ClassInfo();
        info.name = "语文";
        info.courseNum = "40";
        UCInfoBean.ClassInfo math = new UCInfoBean.ClassInfo();
        math.name = "数学";
        math.courseNum = "36";
        ArrayList<UCInfoBean.ClassInfo> infos = new ArrayList<UCInfoBean.ClassInfo>();
        infos.add(info);
        infos.add(math);
        // With "18/76" and a total of 76, the screen shows 18 in one field and 76 − 18 = 58 in the
        // other.
        Intent intent = new Intent().putExtra("coureStr", "18/76").putExtra("allCourse", "76").putExtra("list", infos);
        ClassHourActivity hours = Robolectric.buildActivity(ClassHourActivity.class, intent).setup().get();
        View root = hours.getWindow().getDecorView();
        assertEquals("58", text(root, R.id.tv_c2));
        assertEquals("18", text(root, R.id.tv_c3));
        ListView hourList = hours.findViewById(R.id.list);
        assertEquals("总课时：40", text(row(hourList, 0), R.id.tv_hour));
        View first = row(hourList, 0);
        row(hourList, 1);
        // Rebinding row 1 into the view made for row 0 checks that a recycled row takes the new
        // subject's name.
        hourList.getAdapter().getView(1, first, hourList);
        assertEquals("数学", text(first, R.id.tv_name));

        logIn();
        // Flag "2" opens the list titled 未上课时.
        ClassHourListActivity activity = Robolectric.buildActivity(ClassHourListActivity.class,
                new Intent().putExtra("flag", "2")).setup().get();
        ListView list = activity.findViewById(R.id.lv_classhour);
        until(() -> list.getAdapter() != null);
        assertEquals("未上课时", text(activity.getWindow().getDecorView(), R.id.tv_main_title));
        assertEquals("12", text(row(list, 0), R.id.tv_classhourlist_count));
        assertEquals("6", text(row(list, 1), R.id.tv_classhourlist_count));

        // Switching to a student with no class-hour records must show the no-data view.
        SharedPreferencesUtil.saveStringData(RuntimeEnvironment.getApplication(), "stuId", "2002");
        ClassHourListActivity none = Robolectric.buildActivity(ClassHourListActivity.class,
                new Intent().putExtra("flag", "0")).setup().get();
        until(() -> none.findViewById(R.id.classhour_nodata).getVisibility() == View.VISIBLE);

        // A failed request must show the no-data view and hide the progress frame.
        System.setProperty("school.api", "http://127.0.0.1:1");
        ClassHourListActivity failed = Robolectric.buildActivity(ClassHourListActivity.class,
                new Intent().putExtra("flag", "1")).setup().get();
        until(() -> failed.findViewById(R.id.classhour_nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, failed.findViewById(R.id.fl_classhour).getVisibility());
        System.setProperty("school.api", server.url());

        // With the cached "classlistdata" removed and no active network, the no-data state is
        // checked at once, without waiting for any reply.
        SharedPreferencesUtil.removeStringData(RuntimeEnvironment.getApplication(), "classlistdata");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ClassHourListActivity offline = Robolectric.buildActivity(ClassHourListActivity.class,
                new Intent().putExtra("flag", "1")).setup().get();
        assertEquals(View.GONE, offline.findViewById(R.id.fl_classhour).getVisibility());
        assertEquals(View.VISIBLE, offline.findViewById(R.id.classhour_nodata).getVisibility());
    }

    @Test
    public void registrationAddsTheAccountOnceAndForgottenPasswordIsReset() {
        Register1Activity reg = Robolectric.buildActivity(Register1Activity.class,
                new Intent().putExtra("flag", "0")).setup().get();
        ((EditText) reg.findViewById(R.id.et_reg_phone)).setText("13900000001");
        ((EditText) reg.findViewById(R.id.et_reg_pass)).setText("abcdef");
        reg.findViewById(R.id.tv_reg_submit).performClick();
        // The first phone number is already registered on the server, so its message is toasted
        // and the screen stays open.
        until(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) reg.findViewById(R.id.et_reg_phone)).setText("17700000002");
        reg.findViewById(R.id.tv_reg_submit).performClick();
        until(reg::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // The server stores the password sent under "userPass".
        assertEquals("abcdef", server.find("users", "userName", "17700000002").get("userPass").getAsString());

        Register1Activity forget = Robolectric.buildActivity(Register1Activity.class,
                new Intent().putExtra("flag", "1")).setup().get();
        assertEquals("找回密码", text(forget.getWindow().getDecorView(), R.id.tv_main_title));
        ((EditText) forget.findViewById(R.id.et_reg_phone)).setText("13800000001");
        ((EditText) forget.findViewById(R.id.et_reg_pass)).setText("newpass1");
        forget.findViewById(R.id.tv_reg_submit).performClick();
        until(forget::isFinishing);
        assertEquals("密码找回成功", ShadowToast.getTextOfLatestToast());
        assertEquals("newpass1", server.find("users", "userId", "1001").get("userPass").getAsString());
        // The reset changes only the matching user's password; another user keeps theirs.
        assertFalse(server.find("users", "userId", "1002").get("userPass").getAsString().equals("newpass1"));
    }
}

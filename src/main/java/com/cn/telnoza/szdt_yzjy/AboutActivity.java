/*
 * Shows the about screen: it displays the installed version name and asks the server whether a
 * newer build exists, both when the screen opens and when the update row is tapped. checkUpdate
 * posts the current version, school id and a fresh random UUID, and its success callback passes
 * the raw JSON to processData, which keeps the parsed result in versionBean. When an update is
 * reported, the dialog's confirm button starts UpdateService with versionBean's download url.
 * Shared preferences supply whether a download is already running and where an earlier temporary
 * APK was saved.
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.bean.VersionBean;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.UUID;

/**
 * 关于界面
 */
public class AboutActivity extends Activity {

    /**
     * These view fields stay null until ViewUtils.inject runs in onCreate.
     */
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.tv_main_title)
    private TextView tv_main_title;
    @ViewInject(R.id.rl_checkupdate)
    private RelativeLayout rl_checkupdate;
    @ViewInject(R.id.tv_new_version)
    private TextView tv_new_version;
    @ViewInject(R.id.tv_current_version)
    private TextView tv_current_version;
    @ViewInject(R.id.tv_agreement)
    private TextView tv_agreement;

    /**
     * Holds the last parsed update response; the confirm listener reads its url at tap time, so a
     * later check changes what that button downloads.
     */
    private VersionBean versionBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about);
        MyApplication.getInstance().addActivity(this);

        // Must follow setContentView, because the annotated ids are looked up in the inflated
        // layout.
        ViewUtils.inject(this);

        iv_back.setVisibility(View.VISIBLE);
        tv_main_title.setText("关于");
        // getSysVersion returns null if the package lookup fails.
        tv_current_version.setText(getSysVersion());
        // Every time the screen opens, it checks for updates once without waiting for a tap.
        checkUpdate();
    }

    @OnClick({R.id.iv_back, R.id.rl_checkupdate, R.id.tv_agreement })
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            finish();
            break;
        case R.id.rl_checkupdate:
            checkUpdate();
            break;
        // This case has no break, so it falls into default, which only breaks.
        case R.id.tv_agreement:
            Intent intent = new Intent(this.getApplicationContext(),ServiceAgreementActivity.class);
            startActivity(intent);
        default:
            break;
        }
    }

    public void checkUpdate() {
        String version = getSysVersion();
        HttpUtils httpUtils = new HttpUtils();

        RequestParams params = new RequestParams();
        params.addBodyParameter("type", "0");
        params.addBodyParameter("schoolId",String.valueOf(BaseApi.SCHOOL_ID));
        params.addBodyParameter("version", version);
        // A new random UUID is generated for every request, so repeated checks never send the same
        // value.
        params.addBodyParameter("uuid", UUID.randomUUID().toString());
        httpUtils.send(HttpRequest.HttpMethod.POST,
                "https://api.school-portal.example/interface/auser/checkUpdate.do", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        processData(responseInfo.result);
                    }

                    // A failed request leaves the labels unchanged and shows no dialog.
                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }
                });
    }

    public void processData(String result) {
        try {
            versionBean = GsonUtil.jsonToBean(result, VersionBean.class);
            // Only the exact string "true" counts as an available update; any other value goes to
            // the no-update branch, and a null msg throws and is caught below.
            if (versionBean.msg.equals("true")) {
                tv_new_version.setText("可更新");
                // Defaults to "0" when unset; the value "1" means a download is in progress, which
                // shows a toast instead of the dialog.
                String isDownLoading = SharedPreferencesUtil.getStringData(
                        this.getApplicationContext(), "isDownLoading", "0");

                // Any APK file left at the stored path is deleted before the download state is
                // checked.
                String tempApkPath = SharedPreferencesUtil.getStringData(
                        this.getApplicationContext(), "tempApkPath", null);
                if (tempApkPath != null) {
                    File file = new File(tempApkPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }

                if (!isDownLoading.equals("1")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // Not cancelable, so back or outside taps cannot close it; the user must pick
                    // one of the two buttons.
                    builder.setCancelable(false);
                    builder.setTitle("更新提示");
                    builder.setMessage(versionBean.versionDes);
                    builder.setPositiveButton("立刻更新", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(
                                    getApplicationContext(),
                                    UpdateService.class);
                            intent.putExtra("Key_Down_Url", versionBean.url);
                            startService(intent);
                        }
                    });
                    builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    Toast.makeText(getApplicationContext(), "正在下载新版本...",
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "没有新版本",
                        Toast.LENGTH_SHORT).show();
                tv_new_version.setText("无新版");
            }

        } catch (Exception e) {
            // Parse and view errors are only printed, and labels set before the failure keep their
            // new text.
            e.printStackTrace();
        }
    }

    /**
     * 根据Url获取文件名
     */
    public String getUrlFileName(String url) {
        // For "files/app.apk", lastIndexOf returns 5 and the substring starts at 6, giving
        // "app.apk"; with no slash, -1 + 1 = 0 returns the whole string.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    // 获取客户端版本信息
    public String getSysVersion() {

        // 获取packagemanager的实例
        PackageManager pManager = this.getPackageManager();
        String packName = this.getPackageName();
        PackageInfo packageInfo = null;
        String version = null;
        try {
            // Flags 0 request no extra data; a lookup failure is caught, so the method returns
            // null.
            packageInfo = pManager.getPackageInfo(packName, 0);
            version = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }
}

/*
 * A started-only service (onBind returns null) that downloads the package named by the
 * "Key_Down_Url" extra to the root of external storage and then opens the system installer on the
 * file. While the download runs, the "isDownLoading" preference holds "1". Both outcomes remove
 * that flag and stop the service; success also records the file in "tempApkPath".
 */
package com.cn.telnoza.szdt_yzjy;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * 下载检测更新给出的新版本（"Key_Down_Url"），下载完成后打开安装
 */
public class UpdateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent.getStringExtra("Key_Down_Url");
        // The file name is the text after the last slash, so ".../szdt_v1.1.apk" saves as
        // "szdt_v1.1.apk" under external storage; a URL with no slash keeps the whole string,
        // since lastIndexOf gives -1 and substring(0).
        final String apkSavePath = Environment.getExternalStorageDirectory() + "/" + url.substring(url.lastIndexOf("/") + 1);
        // The flag is written before the download starts, so a check made right after
        // onStartCommand already sees "1".
        SharedPreferencesUtil.saveStringData(getApplicationContext(), "isDownLoading", "1");
        new HttpUtils().download(url, apkSavePath, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                SharedPreferencesUtil.removeStringData(getApplicationContext(), "isDownLoading");
                SharedPreferencesUtil.saveStringData(getApplicationContext(), "tempApkPath", apkSavePath);
                Intent install = new Intent(Intent.ACTION_VIEW);
                // The package-archive MIME type is what makes ACTION_VIEW offer an installer for
                // the downloaded file.
                install.setDataAndType(Uri.fromFile(responseInfo.result), "application/vnd.android.package-archive");
                // Needed because the activity is started from a Service context, which has no task
                // of its own.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(install);
                stopSelf();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                SharedPreferencesUtil.removeStringData(getApplicationContext(), "isDownLoading");
                Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
                stopSelf();
            }
        });
        // Not sticky, so if the process is killed mid-download the service is not restarted with a
        // redelivered intent.
        return START_NOT_STICKY;
    }
}

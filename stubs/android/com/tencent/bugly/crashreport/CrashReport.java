// Stand-in for the Bugly crash-report SDK's CrashReport, written from the app's calls: does nothing, no crash server is contacted.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean debug) {
    }

    public static void setUserId(String userId) {
    }
}

// Stand-in for the ShareSDK sharing framework's ShareSDK, written from the app's calls: nothing to set up, no share service is contacted.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }
}

// Stand-in for the JPush push SDK's InstrumentedActivity, written from the app's calls: a plain Activity.
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}

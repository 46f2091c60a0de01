// Stand-in for the swipe-menu list library's SwipeMenuItem (cn.swu), written from the app's calls; built on the app's own com.cn.telnoza.szdt_v2.list.
package cn.swu.swipemenulistview;

import android.content.Context;

public class SwipeMenuItem extends com.cn.telnoza.szdt_v2.list.SwipeMenuItem {

    public SwipeMenuItem(Context context) {
        super(context);
    }
}

// Stand-in for the swipe-menu list library's SwipeMenu (cn.swu), written from the app's calls; built on the app's own com.cn.telnoza.szdt_v2.list.
package cn.swu.swipemenulistview;

public class SwipeMenu extends com.cn.telnoza.szdt_v2.list.SwipeMenu {
}

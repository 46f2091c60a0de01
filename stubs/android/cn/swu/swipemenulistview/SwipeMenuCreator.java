// Stand-in for the swipe-menu list library's SwipeMenuCreator (cn.swu), written from the app's calls.
package cn.swu.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}

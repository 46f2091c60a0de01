// Stand-in for the pull-to-refresh swipe-menu list (cn.swu), written from the app's calls; a thin layer over the app's
// own com.cn.telnoza.szdt_v2.list.SwipeMenuListView (swipe or openMenu(row) shows a row's menu; pullDown()/pullUp() pull).
package cn.swu.pulltorefreshswipemenulistviewsample;

import android.content.Context;
import android.util.AttributeSet;

import cn.swu.swipemenulistview.SwipeMenu;
import cn.swu.swipemenulistview.SwipeMenuCreator;

import com.cn.telnoza.szdt_v2.list.DTListViewListener;
import com.cn.telnoza.szdt_v2.list.SwipeMenuListView;

public class PullToRefreshSwipeMenuListView extends SwipeMenuListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected com.cn.telnoza.szdt_v2.list.SwipeMenu newMenu() {
        return new SwipeMenu();
    }

    public void setMenuCreator(final SwipeMenuCreator creator) {
        super.setMenuCreator(menu -> creator.create((SwipeMenu) menu));
    }

    public void setOnMenuItemClickListener(final OnMenuItemClickListener listener) {
        super.setOnMenuItemClickListener((position, menu, index) -> {
            listener.onMenuItemClick(position, (SwipeMenu) menu, index);
            return false;
        });
    }

    public void setXListViewListener(final IXListViewListener listener) {
        super.setXListViewListener(new DTListViewListener() {
            @Override
            public void onDTListRefresh() {
                listener.onRefresh();
            }

            @Override
            public void onDTListLoadMore() {
                listener.onLoadMore();
            }
        });
    }
}

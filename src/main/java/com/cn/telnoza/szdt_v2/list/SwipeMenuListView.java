/*
 * MenuAdapter wraps each app row in a horizontal LinearLayout. The app's view sits at index 0, and
 * when a menu creator is set a menu sits at index 1. The menu is GONE unless the row's adapter
 * position equals openPosition. onTouchEvent turns a mostly horizontal drag longer than the touch
 * slop into an openMenu call. openMenu updates the rows on screen in place, and getView applies
 * the same state to recycled rows. Each row's tag holds its adapter position, which links the
 * touch handler, openMenu and the menu buttons' clicks.
 */
package com.cn.telnoza.szdt_v2.list;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose rows show a menu (built by the {@link SwipeMenuCreator}) when swiped to the
 * left; a swipe to the right closes it. It carries one header row of its own (the pull header),
 * so item click positions count it, while menu clicks get the adapter's row position.
 * pullDown() refreshes and pullUp() loads more, as enabled; a pull while one runs is ignored
 * until stopRefresh() or stopLoadMore().
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /**
         * Return true to keep the menu open after the click; false, or no listener at all, closes
         * it.
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private OnSwipeListener swipeListener;
    private DTListViewListener listViewListener;
    /**
     * One loading flag serves both refresh and load-more, so either one blocks the other until
     * stopRefresh or stopLoadMore clears it.
     */
    private boolean pullRefreshEnable, pullLoadEnable, loading;
    /**
     * Adapter position (header not counted) whose menu is shown; -1 means none is open.
     */
    private int openPosition = -1;
    /**
     * Where the current gesture went down; ACTION_UP measures the swipe from here.
     */
    private float downX, downY;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This empty header makes ListView positions run one ahead of adapter positions, which
        // onTouchEvent corrects with getHeaderViewsCount.
        addHeaderView(new View(context));
    }

    /**
     * Subclasses may return their own SwipeMenu; buildMenu calls this once for each new row.
     */
    protected SwipeMenu newMenu() {
        return new SwipeMenu();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.swipeListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public void setXListViewListener(DTListViewListener listener) {
        this.listViewListener = listener;
    }

    public void stopRefresh() {
        loading = false;
    }

    public void stopLoadMore() {
        loading = false;
    }

    public void pullDown() {
        if (pullRefreshEnable && !loading && listViewListener != null) {
            loading = true;
            listViewListener.onDTListRefresh();
        }
    }

    public void pullUp() {
        if (pullLoadEnable && !loading && listViewListener != null) {
            loading = true;
            listViewListener.onDTListLoadMore();
        }
    }

    /** Shows the menu of the adapter's row at position (closing any other); -1 closes it. */
    public void openMenu(int position) {
        openPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            // Only rows built by MenuAdapter qualify, meaning an Integer tag and a menu child. The
            // header fails the tag check before the cast. Rows off screen pick up openPosition in
            // getView instead.
            if (row.getTag() instanceof Integer && ((ViewGroup) row).getChildCount() > 1) {
                ((ViewGroup) row).getChildAt(1).setVisibility(
                        row.getTag().equals(position) ? VISIBLE : GONE);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - downX;
            // A swipe must travel further horizontally than both the touch slop and its vertical
            // travel. For example, with slop 16, dx -60 and dy 10 opens the menu, while dx 60
            // closes it.
            if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                    && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                // A miss gives INVALID_POSITION (-1) minus 1, i.e. -2, which matches no row's tag,
                // so every menu hides.
                int position = pointToPosition((int) downX, (int) downY) - getHeaderViewsCount();
                if (swipeListener != null) {
                    swipeListener.onSwipeStart(position);
                }
                openMenu(dx < 0 ? position : -1);
                if (swipeListener != null) {
                    swipeListener.onSwipeEnd(position);
                }
                // Handing ListView a cancel instead of an up keeps it from also treating the swipe
                // as a click on the row.
                ev.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        // Only a non-null adapter is wrapped; data, ids and observers still come from it through
        // MenuAdapter.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    private View buildMenu(final LinearLayout row) {
        final SwipeMenu menu = newMenu();
        // getView calls buildMenu only when menuCreator is non-null.
        menuCreator.create(menu);
        LinearLayout menuView = new LinearLayout(getContext());
        for (int i = 0; i < menu.items.size(); i++) {
            SwipeMenuItem item = menu.items.get(i);
            TextView button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            button.setBackground(item.background);
            button.setCompoundDrawablesWithIntrinsicBounds(null, item.icon, null, null);
            button.setText(item.title);
            button.setTextColor(item.titleColor);
            // A size of 0 keeps the TextView's default; setTextSize(float) reads the value as sp.
            if (item.titleSize > 0) {
                button.setTextSize(item.titleSize);
            }
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuItemClickListener == null
                            || !menuItemClickListener.onMenuItemClick((Integer) row.getTag(), menu, index)) {
                        openMenu(-1);
                    }
                }
            });
            // item.width is in pixels, and a width of 0 gives a button with no width.
            menuView.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
        }
        return menuView;
    }

    /** Hands the app's adapter through, wrapping each row with its menu. */
    private class MenuAdapter implements ListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views come back from ListView's recycler as rows this adapter returned earlier, so
            // the cast to LinearLayout holds.
            LinearLayout row = (LinearLayout) convertView;
            // The app's own view at index 0 is offered back to its adapter for reuse.
            View old = row == null ? null : row.getChildAt(0);
            View content = adapter.getView(position, old, parent);
            if (row == null) {
                row = new LinearLayout(getContext());
            }
            // A different view from the app adapter replaces the old one. It takes the width the
            // menu leaves (width 0, weight 1) and keeps its own height, or wraps content if it has
            // none.
            if (content != old) {
                if (old != null) {
                    row.removeViewAt(0);
                }
                ViewGroup.LayoutParams lp = content.getLayoutParams();
                row.addView(content, 0, new LinearLayout.LayoutParams(0,
                        lp == null ? LayoutParams.WRAP_CONTENT : lp.height, 1));
            }
            // The menu is built once per row and then reused for whatever position the row shows
            // later.
            if (row.getChildCount() == 1 && menuCreator != null) {
                row.addView(buildMenu(row), new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
            // The tag must be set on every bind, because openMenu and the menu buttons read it.
            row.setTag(position);
            if (row.getChildCount() > 1) {
                row.getChildAt(1).setVisibility(position == openPosition ? VISIBLE : GONE);
            }
            return row;
        }

        /**
         * All remaining calls go straight to the app's adapter, so its notifyDataSetChanged
         * reaches the list through the registered observers.
         */
        @Override public boolean areAllItemsEnabled() { return adapter.areAllItemsEnabled(); }
        @Override public boolean isEnabled(int position) { return adapter.isEnabled(position); }
        @Override public void registerDataSetObserver(DataSetObserver o) { adapter.registerDataSetObserver(o); }
        @Override public void unregisterDataSetObserver(DataSetObserver o) { adapter.unregisterDataSetObserver(o); }
        @Override public int getCount() { return adapter.getCount(); }
        @Override public Object getItem(int position) { return adapter.getItem(position); }
        @Override public long getItemId(int position) { return adapter.getItemId(position); }
        @Override public boolean hasStableIds() { return adapter.hasStableIds(); }
        @Override public int getItemViewType(int position) { return adapter.getItemViewType(position); }
        @Override public int getViewTypeCount() { return adapter.getViewTypeCount(); }
        @Override public boolean isEmpty() { return adapter.isEmpty(); }
    }
}

// Stand-in for Android-PullToRefresh's PullToRefreshBase (com.handmark), written from the app's calls.
// A pull is the public pullDown() / pullUp(): it calls the listener as the Mode allows; a pull while
// one runs is ignored until onRefreshComplete(). Views declared inside it in a layout go into the
// refreshable view.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    public enum Mode { DISABLED, PULL_DOWN_TO_REFRESH, BOTH }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private Mode mode = Mode.PULL_DOWN_TO_REFRESH;
    private OnRefreshListener<T> listener;
    private OnRefreshListener2<T> listener2;
    private boolean refreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshableView = createRefreshableView(context);
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context);

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child == refreshableView || refreshableView == null) {
            super.addView(child, index, params);
        } else {
            ((ViewGroup) refreshableView).addView(child, index, params);
        }
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener2 = listener;
    }

    /**
     * This stub only clears the flag, whereas the library's onRefreshComplete also resets the
     * header and footer views.
     */
    public void onRefreshComplete() {
        refreshing = false;
    }

    /**
     * pullDown and pullUp do not exist in Android-PullToRefresh, where a refresh starts from a
     * touch drag; here they call the listener directly.
     */
    public void pullDown() {
        pull(true);
    }

    public void pullUp() {
        pull(false);
    }

    private void pull(boolean down) {
        if (refreshing || !(mode == Mode.BOTH || down && mode == Mode.PULL_DOWN_TO_REFRESH)
                || listener == null && listener2 == null) {
            return;
        }
        refreshing = true;
        if (listener2 == null) {
            listener.onRefresh(this);
        } else if (down) {
            listener2.onPullDownToRefresh(this);
        } else {
            listener2.onPullUpToRefresh(this);
        }
    }
}

/*
 * A ViewPager that moves through image URLs every three seconds, wrapping from the last page back
 * to the first. Callers set the URLs with initImgUrl, optionally set titles with initTitleList,
 * and then call startRoll, which builds the adapter, marks the first dot and schedules the roll.
 * Each page change, whether from the timer or a swipe, goes through select, which updates the dot
 * backgrounds and the title. Tapping an image passes its URL to the listener.
 */
package com.cn.telnoza.szdt_v2.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.telnoza.szdt_v3.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/** 自动轮播的图片，圆点标出当前页，点击图片回调它的地址 */
public class RollViewPager extends ViewPager {

    public interface ViewOnclickListener {
        void viewOnclick(String url);
    }

    private final List<View> dotList;
    private final ViewOnclickListener listener;
    private final BitmapUtils bitmapUtils;
    /**
     * Bound to the main looper so the roll runnable calls setCurrentItem on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<String> titleList;
    private TextView titleView;
    private List<String> imgUrlList;

    private final Runnable roll = new Runnable() {
        @Override
        public void run() {
            // Wraps around: with 3 images, page 2 goes to (2+1)%3 = 0. imgUrlList must be
            // non-empty while rolling.
            setCurrentItem((getCurrentItem() + 1) % imgUrlList.size());
            // Reposts itself, so rolling continues until its callbacks are removed.
            handler.postDelayed(this, 3000);
        }
    };

    public RollViewPager(Context context, List<View> dotList, ViewOnclickListener listener) {
        super(context);
        this.dotList = dotList;
        this.listener = listener;
        bitmapUtils = new BitmapUtils(context);
        setOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    public void initTitleList(List<String> titleList, TextView titleView) {
        this.titleList = titleList;
        this.titleView = titleView;
    }

    public void initImgUrl(List<String> imgUrlList) {
        this.imgUrlList = imgUrlList;
    }

    public void startRoll() {
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imgUrlList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Captured as final so each page's click reports its own image.
                final String url = imgUrlList.get(position);
                ImageView iv = new ImageView(getContext());
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.viewOnclick(url);
                    }
                });
                bitmapUtils.display(iv, url);
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Marks page 0 directly instead of waiting for a page change.
        select(0);
        // Removes any pending roll first, so a second startRoll call does not run two timers.
        handler.removeCallbacks(roll);
        handler.postDelayed(roll, 3000);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer when the pager leaves the window, so the handler no longer pages it.
        handler.removeCallbacks(roll);
        super.onDetachedFromWindow();
    }

    /**
     * dotList is expected to line up with the images: the dot at position gets dot_focus and every
     * other dot gets dot_normal. The title is set only when a title view was given and titleList
     * has that index.
     */
    private void select(int position) {
        for (int i = 0; i < dotList.size(); i++) {
            dotList.get(i).setBackgroundResource(i == position ? R.drawable.dot_focus : R.drawable.dot_normal);
        }
        if (titleView != null && position < titleList.size()) {
            titleView.setText(titleList.get(position));
        }
    }
}

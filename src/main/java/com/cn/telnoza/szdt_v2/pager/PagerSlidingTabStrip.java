/*
 * Tab bar for a ViewPager. setViewPager builds one equal-width TextView per adapter page, makes
 * each tab's click call setCurrentItem, and installs the strip's own page-change listener on the
 * pager. That listener recolours the tabs when a page is selected and forwards every event to the
 * listener given through setOnPageChangeListener. Callers must therefore register their listener
 * on the strip, not on the pager. onDraw paints thin dividers between tabs and a bar under the
 * current page's tab.
 */
package com.cn.telnoza.szdt_v2.pager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签栏：每页一个标题，点击切页，选中的标题换色并带下划线
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint();
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegate;
    /**
     * The text and indicator colours default to opaque black. dividerColor starts at 0, a fully
     * transparent colour, until a resource sets it.
     */
    private int textColor = 0xff000000, selectedTextColor = 0xff000000, indicatorColor = 0xff000000, dividerColor;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Filling the viewport lets the weighted tabs stretch across the whole width.
        setFillViewport(true);
        // HorizontalScrollView skips onDraw by default; clearing that flag lets the dividers and
        // indicator be drawn.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegate = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        // Clearing first means a second setViewPager call rebuilds the tabs rather than adding
        // more.
        tabsContainer.removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(24, 0, 24, 0);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the container equally among the tabs.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // This replaces any listener set directly on the pager before.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (delegate != null) delegate.onPageScrolled(position, offset, offsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                updateTabs();
                if (delegate != null) delegate.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegate != null) delegate.onPageScrollStateChanged(state);
            }
        });
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(i == pager.getCurrentItem() ? selectedTextColor : textColor);
        }
        // Redraws so the indicator moves under the newly selected tab.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pager == null || tabsContainer.getChildCount() == 0) return;
        int height = getHeight();
        paint.setColor(dividerColor);
        for (int i = 1; i < tabsContainer.getChildCount(); i++) {
            int x = tabsContainer.getChildAt(i).getLeft();
            // Each divider is 1 px wide at a tab's left edge and spans a quarter to three quarters
            // of the height; at height 80 that is y 20 to 60.
            canvas.drawRect(x, height / 4, x + 1, height * 3 / 4, paint);
        }
        View selected = tabsContainer.getChildAt(pager.getCurrentItem());
        paint.setColor(indicatorColor);
        // The indicator is a 6 px bar along the bottom edge, as wide as the current tab.
        canvas.drawRect(selected.getLeft(), height - 6, selected.getRight(), height, paint);
    }

    /**
     * The colour setters do not recolour existing tabs. The new colours show at the next
     * setViewPager or page selection.
     */
    public void setTextColorResource(int resId) {
        textColor = getResources().getColor(resId);
    }

    public void setSelectedTextColorResource(int resId) {
        selectedTextColor = getResources().getColor(resId);
    }

    public void setIndicatorColorResource(int resId) {
        indicatorColor = getResources().getColor(resId);
    }

    public void setDividerColorResource(int resId) {
        dividerColor = getResources().getColor(resId);
    }
}

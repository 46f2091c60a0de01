/*
 * Builds a 42-cell month grid, six weeks of seven days starting on Sunday. The constructor shifts
 * the current year and month by jumpYear and jumpMonth. It then fills dayNumber with the last days
 * of the previous month, the shown month, and the first days of the next. It also finds today's
 * cell when the shown month is the current one. getView greys the neighbouring days and shows
 * today in red. For the background, the selected cell comes first, then any position listed in
 * marked.
 */
package com.cn.telnoza.szdt_v2.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 一个月的日历，六行七列，从星期日起；前后补上邻月的日子。有课的格子（位置在 marked 里）和选中的格子换底色。
 */
public class CalendarAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> marked;
    private int clickTemp;
    private final String[] dayNumber = new String[42];
    private final int showYear, showMonth;
    private final int startPosition, endPosition;
    private int todayPosition = -1;

    public CalendarAdapter(Context context, Resources rs, int jumpMonth, int jumpYear, int year_c, int month_c,
                           int day_c, TextView dayView, List<String> marked, int clickTemp) {
        this.context = context;
        this.marked = marked;
        this.clickTemp = clickTemp;
        // Counting months from year 0 lets a jump cross years: 2024, month 1 with jumpMonth -1
        // gives 24287, so showYear 2023 and showMonth 12.
        int months = (year_c + jumpYear) * 12 + month_c - 1 + jumpMonth;
        showYear = months / 12;
        showMonth = months % 12 + 1;
        SpecialCalendar sc = new SpecialCalendar();
        // The previous month is one step back in the same count, so the month before January is
        // December of the year before.
        int prevYear = (months - 1) / 12, prevMonth = (months - 1) % 12 + 1;
        int prevDays = sc.getDaysOfMonth(sc.isLeapYear(prevYear), prevMonth);
        startPosition = sc.getWeekdayOfMonth(showYear, showMonth);
        endPosition = startPosition + sc.getDaysOfMonth(sc.isLeapYear(showYear), showMonth) - 1;
        for (int i = 0; i < dayNumber.length; i++) {
            if (i < startPosition) {
                // With startPosition 3 and a 30-day previous month, cells 0 to 2 read 28, 29 and
                // 30.
                dayNumber[i] = String.valueOf(prevDays - startPosition + 1 + i);
            } else if (i <= endPosition) {
                dayNumber[i] = String.valueOf(i - startPosition + 1);
            } else {
                // Numbering starts again at 1 in the cell after endPosition.
                dayNumber[i] = String.valueOf(i - endPosition);
            }
        }
        if (showYear == year_c && showMonth == month_c) {
            // day_c counts from 1, so the first of the month lands on startPosition.
            todayPosition = startPosition + day_c - 1;
            // dayView is written only when the current month is shown; otherwise it is left
            // unchanged.
            dayView.setText(String.valueOf(day_c));
        }
    }

    @Override
    public int getCount() {
        return dayNumber.length;
    }

    @Override
    public Object getItem(int position) {
        return dayNumber[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = convertView == null ? new TextView(context) : (TextView) convertView;
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 12, 0, 12);
        tv.setText(dayNumber[position]);
        if (position < startPosition || position > endPosition) {
            tv.setTextColor(Color.LTGRAY);
        } else {
            tv.setTextColor(position == todayPosition ? Color.RED : Color.BLACK);
        }
        if (position == clickTemp) {
            tv.setBackgroundColor(0xffff9800);
        } else if (marked.contains(String.valueOf(position))) {
            tv.setBackgroundColor(0xffbbdefb);
        } else {
            tv.setBackgroundColor(Color.TRANSPARENT);
        }
        return tv;
    }

    /** 格子上的日子，如 "15" */
    public String getDateByClickItem(int position) {
        return dayNumber[position];
    }

    /** 本月一号所在的格子 */
    public int getStartPositon() {
        return startPosition;
    }

    /** 本月最后一天所在的格子 */
    public int getEndPosition() {
        return endPosition;
    }

    public String getShowYear() {
        return String.valueOf(showYear);
    }

    public String getShowMonth() {
        return String.valueOf(showMonth);
    }

    public void setSeclection(int position) {
        clickTemp = position;
    }
}

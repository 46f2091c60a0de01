/*
 * Gregorian helpers for laying out a month grid: leap years, the days in a month (months counted
 * from 1), and the weekday of a month's first day.
 */
package com.cn.telnoza.szdt_v2.util;

import java.util.Calendar;

/** 公历：闰年、每月天数、每月一号是星期几 */
public class SpecialCalendar {

    public boolean isLeapYear(int year) {
        // Divisible by 4 but not by 100, or divisible by 400: 2000 is a leap year, 1900 is not.
        return year % 4 == 0 && year % 100 != 0 || year % 400 == 0;
    }

    public int getDaysOfMonth(boolean isLeapyear, int month) {
        switch (month) {
            case 2:
                return isLeapyear ? 29 : 28;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            default:
                return 31;
        }
    }

    /** 0 为星期日 */
    public int getWeekdayOfMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time fields so that set() fixes exactly the first day.
        c.clear();
        c.set(year, month - 1, 1);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one gives 0 to 6 counted from
        // Sunday.
        return c.get(Calendar.DAY_OF_WEEK) - 1;
    }
}

package lanbevo.getpregnant.getbaby.flo.view.calendar.util;

import android.content.Context;

import app.backup.SettingsUtils;

import java.util.Calendar;

/**
 * Week and month geometry for the calendar views, following the first-day-of-week setting
 * (SettingsUtils.getFirstDayOfWeek: 0 Sunday, 1 Monday, 6 Saturday).
 */
public class CalendarUtils {

    /** Calendar.DAY_OF_WEEK value of the first column. */
    public static int getFirstDayOfWeek(Context context) {
        switch (SettingsUtils.getFirstDayOfWeek(context)) {
            case 1:
                return Calendar.MONDAY;
            case 6:
                return Calendar.SATURDAY;
            default:
                return Calendar.SUNDAY;
        }
    }

    /** One-based column of a day of the week, e.g. Monday is 1 when weeks start on Monday. */
    public static int getColumn(Context context, int dayOfWeek) {
        return (dayOfWeek - getFirstDayOfWeek(context) + 7) % 7 + 1;
    }

    /** One-based column that day 1 of the month (zero-based) falls in. */
    public static int getFirstDayColumn(Context context, int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        return getColumn(context, calendar.get(Calendar.DAY_OF_WEEK));
    }

    /** Midnight of the first day of the week holding the given time. */
    public static long getWeekStart(Context context, long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DATE, 1 - getColumn(context, calendar.get(Calendar.DAY_OF_WEEK)));
        return calendar.getTimeInMillis();
    }
}

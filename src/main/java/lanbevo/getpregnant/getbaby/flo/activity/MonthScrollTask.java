/*
 * Positions a month-calendar list so that recent weeks are in view, and optionally the current
 * week, by scrolling in timed stages. It first jumps to the last adapter item. After 50 ms it
 * scrolls a further pixel distance built from a row height (derived from a seventh of the screen
 * width) and a 56dp header. If scrollToToday is set, it then smooth-scrolls back up by a number of
 * rows counted from today's week and next month's week count. About 400 ms later it makes the list
 * visible.
 */
package lanbevo.getpregnant.getbaby.flo.activity;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.feedback.util.ScreenUtils;

import java.util.Calendar;

import app.backup.DateHelper;

import lanbevo.getpregnant.getbaby.flo.view.calendar.util.CalendarUtils;

final class MonthScrollTask implements Runnable {

    private final RecyclerView recyclerView;
    private final Context context;
    private final boolean scrollToToday;

    MonthScrollTask(RecyclerView recyclerView, Context context, boolean scrollToToday) {
        this.recyclerView = recyclerView;
        this.context = context;
        this.scrollToToday = scrollToToday;
    }

    @Override
    public void run() {
        // Needs an adapter to be set; the jump targets its last index, so an empty adapter gives
        // position -1.
        recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);

        // The pixel scrolls below run only after this short delay, by which time the jump above
        // has been handled.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                // Cell width is a seventh of the screen width, rounded to nearest: 1080 / 7 =
                // 154.29, plus 0.5 truncates to 154.
                int cellWidth = (int) (displayMetrics.widthPixels / 7.0f + 0.5f);
                int displayWidth = displayMetrics.widthPixels;
                // Screens wider than 480 px use 1.05 times the cell width, others 1.2: 154 * 1.05
                // = 161.7 gives 161; a 480 px screen gives 69 * 1.2 = 82.8, so 82.
                int rowHeight = (int) ((displayWidth > 480 ? cellWidth * 1.05f : cellWidth * 1.2f));
                int headerHeight = ScreenUtils.dpToPx(context, 56);
                int histroyMonthWeeks = 7;
                // Scrolls seven fixed rows plus one header height past the jumped-to position; at
                // 1080 px that is 7 * 161 px plus 56dp.
                recyclerView.scrollBy(0, histroyMonthWeeks * rowHeight + headerHeight);
                if (scrollToToday) {
                    final Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DATE);
                    int firstDayOfWeek = CalendarUtils.getFirstDayColumn(context, year, month);//the first week of this month
                    // Weeks the month spans, with its first day in the returned column: 31 days
                    // starting in column 3 gives ceil(33 / 7) = 5.
                    int currentMonthWeeks = Double.valueOf(Math.ceil(((float) (DateHelper.daysInMonth(year, month) + firstDayOfWeek - 1) / 7))).intValue();//this months weeks
                    // Row of today within this month: day 15 with first column 3 gives ceil(17 /
                    // 7) = 3.
                    int currentWeekThisMonth = Double.valueOf(Math.ceil(((float) (day + firstDayOfWeek - 1) / 7))).intValue();//this week of this month
                    // Calendar rolls the year over, so December moves to January of the next year.
                    calendar.add(Calendar.MONTH, 1);
                    int nextMonthYear = calendar.get(Calendar.YEAR);
                    int nextMonthMonth = calendar.get(Calendar.MONTH);
                    int nextMonthFirstDayOfWeek = CalendarUtils.getFirstDayColumn(context, nextMonthYear, nextMonthMonth);//下个月第一周
                    int nextWeeks = Double.valueOf(Math.ceil(((float) (DateHelper.daysInMonth(nextMonthYear, nextMonthMonth) + nextMonthFirstDayOfWeek - 1) / 7))).intValue();//下个月周数
                    // If today is in the month's last week, scroll up by next month's weeks minus
                    // one plus 12dp. Otherwise scroll up by the weeks remaining from today through
                    // next month, minus one, plus a header. Example: 5 weeks, week 3, next month 5
                    // weeks gives 7, so 6 rows plus header.
                    if (currentMonthWeeks == currentWeekThisMonth) {
                        recyclerView.smoothScrollBy(0, -(nextWeeks - 1) * rowHeight - ScreenUtils.dpToPx(context, 12));
                    } else {
                        int weeksAhead = currentMonthWeeks + nextWeeks - currentWeekThisMonth;
                        recyclerView.smoothScrollBy(0, -(weeksAhead - 1) * rowHeight - headerHeight);
                    }
                }
                // Visibility is switched on 400 ms after the scrolls above are started, which
                // leaves time for the smooth scroll to run.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }, 400);

            }
        }, 50);
    }

}

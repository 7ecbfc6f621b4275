package lanbevo.getpregnant.getbaby.flo.view.calendar.edit;

import android.view.View;
import android.widget.LinearLayout;

import app.backup.DateHelper;
import app.backup.PeriodEditUtil;
import app.calendar.adapter.MonthCalendarAdapter;
import app.calendar.adapter.PeriodEditAdapter;

import java.util.Calendar;
import java.util.HashMap;

import lanbevo.getpregnant.getbaby.flo.base.BaseActivity;
import lanbevo.getpregnant.getbaby.flo.model.NotificationSettings;
import lanbevo.getpregnant.getbaby.flo.view.calendar.util.CalendarUtils;

/**
 * Fills a month row of the editing calendars with one DayView per day, in weeks that follow
 * the first-day-of-week setting. The day map is keyed by yyyymmdd numbers: in the date pickers a
 * day whose entry is inactive can't be tapped; a day whose entry is visible shows the check. A tap
 * edits the map (the period editor through PeriodEditUtil.updateDay, the date pickers through
 * PeriodEditUtil.toggleDay, which keeps one picked day), plays the check animation and then
 * tells the listener. Without singleSelect, days more than a week ahead can't be picked.
 */
public class DayEditor {

    public interface CalendarChangeListener {
        void onChanged();
    }

    private final MonthCalendarAdapter adapter;
    private final BaseActivity activity;
    private final boolean born;
    private final boolean singleSelect;
    private final HashMap<Long, NotificationSettings> dayMap;
    private final CalendarChangeListener listener;

    public DayEditor(MonthCalendarAdapter adapter, BaseActivity activity, LinearLayout container, long monthStart,
                     boolean born, boolean singleSelect, HashMap<Long, NotificationSettings> dayMap,
                     CalendarChangeListener listener) {
        this.adapter = adapter;
        this.activity = activity;
        this.born = born;
        this.singleSelect = singleSelect;
        this.dayMap = dayMap;
        this.listener = listener;

        int displayWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int cellWidth = (int) (displayWidth / 7.0f + 0.5f);
        int cellHeight = (int) (displayWidth > 480 ? cellWidth * 1.05f : cellWidth * 1.2f);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(monthStart);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int days = DateHelper.daysInMonth(year, month);
        int column = CalendarUtils.getFirstDayColumn(activity, year, month);
        long today = DateHelper.getTodayStartMillis();
        long lastPickable = DateHelper.dayToYmdNumber(DateHelper.shiftDays(today, 7));

        container.removeAllViews();
        container.setOrientation(LinearLayout.VERTICAL);
        int weeks = (days + column - 1 + 6) / 7;
        for (int w = 0; w < weeks; w++) {
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            for (int c = 0; c < 7; c++) {
                int day = w * 7 + c - column + 2;
                IntercourseChartData state = new IntercourseChartData();
                if (day < 1 || day > days) {
                    row.addView(new DayView(adapter, activity, cellWidth, cellHeight, state, null, false, born, false));
                    continue;
                }
                calendar.set(year, month, day, 0, 0, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                final long ymd = DateHelper.toYmdNumber(calendar);
                NotificationSettings entry = dayMap.get(ymd);
                state.day = day;
                state.marked = true;
                state.enabled = entry != null && !(adapter instanceof PeriodEditAdapter) ? entry.isActive() : (singleSelect || ymd <= lastPickable);
                state.highlighted = calendar.getTimeInMillis() == today;
                state.dimmed = !state.enabled;
                final DayView dayView = new DayView(adapter, activity, cellWidth, cellHeight, state, entry, false, born, false);
                if (state.enabled) {
                    dayView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onDayClick(dayView, ymd);
                        }
                    });
                }
                row.addView(dayView);
            }
            container.addView(row);
        }
    }

    private static boolean isChecked(NotificationSettings entry) {
        return entry != null && entry.isVisible();
    }

    private void onDayClick(DayView dayView, long ymd) {
        if (!adapter.getClickable()) {
            return;
        }
        boolean wasChecked = isChecked(dayMap.get(ymd));
        final boolean[] changed = new boolean[1];
        PeriodEditUtil.EditCallback callback = new PeriodEditUtil.EditCallback() {
            @Override
            public void onResult(boolean z) {
                changed[0] = z;
            }
        };
        if (adapter instanceof PeriodEditAdapter) {
            // inactive unmarked days lie outside the record (PeriodEditUtil.buildDayMap: late, before the
            // first record); the edit reads every entry as a day of the record, so they go first
            dayMap.values().removeIf(e -> !e.isActive() && !e.isVisible());
            PeriodEditUtil.updateDay(activity, dayMap, ymd, true, callback);
        } else {
            PeriodEditUtil.toggleDay(dayMap, ymd, true, callback);
        }
        if (!changed[0]) {
            return;
        }
        boolean checked = isChecked(dayMap.get(ymd));
        DayView.AnimationListener done = new DayView.AnimationListener() {
            @Override
            public void onAnimationEnd() {
                adapter.setClickable(true);
                if (listener != null) {
                    listener.onChanged();
                }
            }
        };
        if (checked == wasChecked) {
            done.onAnimationEnd();
            return;
        }
        adapter.setClickable(false);
        if (checked) {
            dayView.setCheckOnAnimationListener(done);
            dayView.startExpand();
        } else {
            dayView.setCheckOffAnimationListener(done);
            dayView.startCollapse();
        }
    }
}

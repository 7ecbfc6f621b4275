/*
 * Shows a swipeable month calendar and keeps the selected day. Each pager page is a MonthView
 * built for the month at its offset from the current month. Taps and swipes both end in
 * selectDate, which stores the day, moves the pager, redraws the pages and notifies the listeners.
 * Every page reads the shared cell map and the selection when it draws.
 */
package lanbevo.getpregnant.getbaby.flo.view.calendar.month.schedule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.backup.AppUtils;
import app.backup.DateHelper;

import java.util.Calendar;
import java.util.HashMap;

import lanbevo.getpregnant.getbaby.flo.model.Cell;
import lanbevo.getpregnant.getbaby.flo.view.calendar.month.week.WeekView;
import lanbevo.getpregnant.getbaby.flo.view.calendar.util.CalendarUtils;
import lanbevo.getpregnant.getbaby.flo.view.widget.listener.OnCalendarClickListener;

/**
 * The calendar tab's month calendar: a pager of month grids (six weeks each, following the
 * first-day-of-week setting) coloured from the cell map keyed by ISO date. Tapping a day selects
 * it; swiping to another month selects the same day there. Each selection is reported to the
 * click listener, and each change of month to the page listener.
 */
public class ScheduleLayout extends LinearLayout {

    public interface OnPageChangedListener {
        void onPageChanged();
    }

    /**
     * 2400 pages cover 200 years of months.
     */
    private static final int PAGE_COUNT = 2400;
    /**
     * The middle page is the current month, which leaves 100 years on either side.
     */
    private static final int TODAY_PAGE = PAGE_COUNT / 2;

    private static final int TEXT_COLOR = Color.argb(222, 0, 0, 0);

    private final MonthCalendar monthCalendar;
    /**
     * Keyed by the string that DateHelper.formatIsoDate gives for each day. It is replaced, never
     * merged, by setCellMap.
     */
    private HashMap<String, Cell> cellMap = new HashMap<>();
    private int selectedYear, selectedMonth, selectedDay;
    private OnCalendarClickListener clickListener;
    private OnPageChangedListener pageListener;
    /**
     * True only while selectDate moves the pager itself, so that the page listener does not select
     * a second time.
     */
    private boolean settingPage;

    public ScheduleLayout(Context context) {
        this(context, null);
    }

    public ScheduleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Starts on today, matching the pager's initial TODAY_PAGE.
        Calendar today = Calendar.getInstance();
        selectedYear = today.get(Calendar.YEAR);
        selectedMonth = today.get(Calendar.MONTH);
        selectedDay = today.get(Calendar.DAY_OF_MONTH);
        monthCalendar = new MonthCalendar(context);
        addView(monthCalendar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setCellMap(HashMap<String, Cell> cellMap) {
        // A null map becomes an empty one, so onDraw's lookups need no null check.
        this.cellMap = cellMap != null ? cellMap : new HashMap<String, Cell>();
        monthCalendar.refresh();
    }

    public MonthCalendar getMonthCalendar() {
        return monthCalendar;
    }

    public void setOnCalendarClickListener(OnCalendarClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
        this.pageListener = listener;
    }

    public int getSelectedYear() {
        return selectedYear;
    }

    public int getSelectedMonth() {
        return selectedMonth;
    }

    public int getSelectedDay() {
        return selectedDay;
    }

    /** Selects a day (zero-based month), shows its month and reports it. */
    public void selectDate(int year, int month, int day) {
        // Compared before the fields are overwritten, so the page listener fires only when the
        // year or month really changes.
        boolean monthChanged = year != selectedYear || month != selectedMonth;
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
        // setCurrentItem without smooth scrolling makes ViewPager call onPageSelected at once. The
        // flag makes that callback return early, so it neither clamps the day nor calls selectDate
        // again.
        settingPage = true;
        monthCalendar.setCurrentItem(pageOf(year, month), false);
        settingPage = false;
        // Redraws the pages that exist even when the page did not change, so the ring moves
        // between days of the same month.
        monthCalendar.refresh();
        if (clickListener != null) {
            // Called on every selection, including one made by swiping or by code.
            clickListener.onCalendarClick(year, month, day);
        }
        if (monthChanged && pageListener != null) {
            pageListener.onPageChanged();
        }
    }

    public void selectTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        selectDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * This is the month offset from the current month, added to the middle page. For example, 14
     * months ahead gives 1200 + 14 = 1214.
     */
    private static int pageOf(int year, int month) {
        Calendar today = Calendar.getInstance();
        return TODAY_PAGE + (year - today.get(Calendar.YEAR)) * 12 + month - today.get(Calendar.MONTH);
    }

    private static Calendar monthOf(int page) {
        // Builds the month shown on a page: the inverse of pageOf.
        Calendar calendar = Calendar.getInstance();
        // Pinned to midnight on day 1 before the month is added, so the result is the first day
        // that MonthView shifts by day - 1.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.MONTH, page - TODAY_PAGE);
        return calendar;
    }

    /** The pager of month grids. */
    public class MonthCalendar extends ViewPager {

        MonthCalendar(Context context) {
            super(context);
            setAdapter(new MonthAdapter());
            // Runs before the listener is added, so this initial positioning is never reported as
            // a page change.
            setCurrentItem(TODAY_PAGE, false);
            addOnPageChangeListener(new SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    if (settingPage) {
                        return;
                    }
                    Calendar month = monthOf(position);
                    // Keeps the selected day number when swiping, clamped to the new month's
                    // length. For example, a 31 selected in a 31-day month becomes 30 in a 30-day
                    // month, and stays 30 after swiping back.
                    int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
                    selectDate(month.get(Calendar.YEAR), month.get(Calendar.MONTH), Math.min(selectedDay, days));
                }
            });
        }

        /** Selects today. */
        public void goToday() {
            selectTime(System.currentTimeMillis());
        }

        /**
         * Only the pages the pager currently holds are children. Other pages read the current
         * selection and cells when they are created.
         */
        void refresh() {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).invalidate();
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Six rows of square cells, each no taller than 48dp. For example, a 1080px width at
            // density 3 gives min(154.3, 144) × 6 = 864px.
            int height = (int) (6 * Math.min(width / 7f, 48 * getResources().getDisplayMetrics().density));
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    private class MonthAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new view is built each time a page is created, so the page's month, first column
            // and RTL flag are fixed when it is created.
            MonthView view = new MonthView(container.getContext(), position);
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /** One month: six rows of seven days. */
    private class MonthView extends View {
        private final Calendar month;
        private final int column;
        private final int days;
        private final boolean rtl;
        private final float density;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MonthView(Context context, int page) {
            super(context);
            month = monthOf(page);
            // The one-based column of day 1, following the first-day-of-week setting.
            column = CalendarUtils.getFirstDayColumn(context, month.get(Calendar.YEAR), month.get(Calendar.MONTH));
            days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
            rtl = AppUtils.isRtlLayout(context);
            density = context.getResources().getDisplayMetrics().density;
        }

        private boolean isSelectedMonth() {
            return month.get(Calendar.YEAR) == selectedYear && month.get(Calendar.MONTH) == selectedMonth;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float cellWidth = getWidth() / 7f;
            float cellHeight = getHeight() / 6f;
            // A 3dp margin keeps each day's circle inside its cell.
            float radius = Math.min(cellWidth, cellHeight) / 2f - 3 * density;
            long today = DateHelper.getTodayStartMillis();
            for (int day = 1; day <= days; day++) {
                // This is the zero-based position of the day in the 6×7 grid. For example, with
                // day 1 in column 3, day 10 gives slot 11: row 1, column 4, which is mirrored to
                // column 2 in RTL.
                int slot = day + column - 2;
                int col = rtl ? 6 - slot % 7 : slot % 7;
                float cx = cellWidth * (col + 0.5f);
                float cy = cellHeight * (slot / 7 + 0.5f);
                long time = DateHelper.shiftDays(month.getTimeInMillis(), day - 1);
                // A missing cell yields null, which drawDay draws as a plain number.
                Cell cell = cellMap.get(DateHelper.formatIsoDate(time));
                WeekView.drawDay(canvas, paint, cell, cx, cy, radius, density, TEXT_COLOR,
                        isSelectedMonth() && day == selectedDay, time == today, String.valueOf(day));
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Claiming ACTION_DOWN is what lets this view receive the later ACTION_UP.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                return true;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
                // Clamped so that a touch on the last pixel or outside the view still maps to a
                // column from 0 to 6.
                int col = Math.max(0, Math.min(6, (int) (event.getX() / (getWidth() / 7f))));
                if (rtl) {
                    col = 6 - col;
                }
                int row = Math.max(0, Math.min(5, (int) (event.getY() / (getHeight() / 6f))));
                // This inverts the slot formula of onDraw. For example, with column 3, row 1 and
                // column 4, the day is 7 + 4 - 3 + 2 = 10.
                int day = row * 7 + col - column + 2;
                // Taps on the blank cells before day 1 or after the last day are consumed but
                // select nothing.
                if (day >= 1 && day <= days) {
                    performClick();
                    selectDate(month.get(Calendar.YEAR), month.get(Calendar.MONTH), day);
                }
                return true;
            }
            return super.onTouchEvent(event);
        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }
    }
}

/*
 * Grid adapter showing one small month per position, from January of a fixed start year through
 * December of next year, with each month's days filled from a map of cells keyed by ISO date
 * string. getView turns a position into a month by adding it to the start month. It styles the
 * label against the month captured at construction and builds a 42-slot cell list that a
 * YearCalendarItemView draws. setCells replaces the map and redraws every item.
 */
package app.calendar.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.backup.AppUtils;
import app.backup.DateHelper;
import app.backup.TypefaceCache;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.BaseActivity;
import lanbevo.getpregnant.getbaby.flo.model.Cell;
import lanbevo.getpregnant.getbaby.flo.view.calendar.util.CalendarUtils;
import lanbevo.getpregnant.getbaby.flo.view.calendar.year.YearCalendarItemView;

public class YearCalendarAdapter extends BaseAdapter {

    private BaseActivity activity;
    private boolean isRtl;
    /**
     * Holds its own entries: setCells copies them in, so later edits to the caller's map are not
     * seen until setCells runs again. Keys are formatIsoDate strings of day starts.
     */
    private HashMap<String, Cell> cellsByKey = new HashMap<>();

    /**
     * Captured once at construction, so the highlight and enabled state follow this month even if
     * the date changes while the adapter lives.
     */
    private int currentYear;
    private int currentMonth;

    public YearCalendarAdapter(BaseActivity myActivity) {
        this.activity = myActivity;
        this.isRtl = AppUtils.isRtlLayout(activity);

        Calendar current = Calendar.getInstance();
        currentYear = current.get(Calendar.YEAR);
        currentMonth = current.get(Calendar.MONTH);
    }

    public void setCells(HashMap<String, Cell> cells) {
        this.cellsByKey.clear();
        this.cellsByKey.putAll(cells);
        notifyDataSetChanged();
    }

    /**
     * Cached in each view's tag so recycled views skip the findViewById lookups.
     */
    class YearViewHolder {
        private TextView monthLabel;
        private TextView yearLabel;
        private ImageView divider;
        private LinearLayout cellContainer;
    }

    @Override
    public int getCount() {
        // Whole years from the start year through next year, 12 months each. If the current year
        // is the start year plus 10, the count is (10 + 1 + 1) * 12 = 144. Math.max keeps at least
        // 24 positions if the clock reads a year before the start.
        Calendar current = Calendar.getInstance();

        // every month from 1983 up to and including next year
        return (Math.max(
                1983,
                current.get(Calendar.YEAR)) -
                1983 + 1 +
                1) *
                12;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        YearViewHolder h;

        View view = convertView;
        // New views store their holder under the R.id.viewholder tag key, and recycled views read
        // it back from there.
        if (convertView == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_calendar_year, null);
            h = new YearViewHolder();
            h.divider = view.findViewById(R.id.iv_divider);
            h.yearLabel = view.findViewById(R.id.tv_year);
            h.monthLabel = view.findViewById(R.id.tv_month);
            h.cellContainer = view.findViewById(R.id.ll_calendar);
            view.setTag(R.id.viewholder, h);
        } else {
            h = (YearViewHolder) convertView.getTag(R.id.viewholder);
        }

        // get month
        Calendar cal = Calendar.getInstance();
        // Must use the same start as getCount, so position 0 is January of the start year and
        // position % 12 is the calendar month index.
        cal.set(Calendar.YEAR, 1983);
        cal.set(Calendar.MONTH, 0);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.MONTH, position);

        int year = cal.get(Calendar.YEAR);

        h.yearLabel.setText(String.valueOf(year));
        h.monthLabel.setText(DateHelper.formatMonthShort(cal.getTimeInMillis(), activity.locale).toUpperCase());

        // true for months after the current one
        boolean enabled = false;
        // Three cases: the current month is bold, later months are lighter and enabled, and
        // earlier months are normal weight and stay disabled.
        if (cal.get(Calendar.YEAR) == currentYear &&
                cal.get(Calendar.MONTH) == currentMonth) {

            h.monthLabel.setTypeface(TypefaceCache.getInstance().getRegularTypeface(), Typeface.BOLD);
            h.monthLabel.setTextColor(activity.getResources().getColor(R.color.black_87));

        } else {
            h.monthLabel.setTypeface(TypefaceCache.getInstance().getRegularTypeface(), Typeface.NORMAL);
            if (cal.get(Calendar.YEAR) > currentYear ||
                    (cal.get(Calendar.YEAR) == currentYear && cal.get(Calendar.MONTH) > currentMonth)) {
                h.monthLabel.setTextColor(activity.getResources().getColor(R.color.black_54));
                enabled = true;
            } else {
                h.monthLabel.setTextColor(activity.getResources().getColor(R.color.black_87));
            }
        }

        // INVISIBLE keeps a view's space while GONE drops it. So January shows the year label,
        // February keeps the label's space empty, and November and December show the divider.
        if (position % 12 == 0) { // Jan
            h.divider.setVisibility(View.INVISIBLE);
            h.yearLabel.setVisibility(View.VISIBLE);
        } else if (position % 12 == 1) { // Feb
            h.divider.setVisibility(View.INVISIBLE);
            h.yearLabel.setVisibility(View.INVISIBLE);
        } else if (position % 12 == 11 ||
                position % 12 == 10) { // Nov, Dec
            h.divider.setVisibility(View.VISIBLE);
            h.yearLabel.setVisibility(View.GONE);
        } else {
            h.divider.setVisibility(View.INVISIBLE);
            h.yearLabel.setVisibility(View.GONE);
        }

        // get padding, days
        int pad = CalendarUtils.getFirstDayColumn(
                activity,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH));

        // Moving to the first of next month and back one day leaves cal on this month's last day,
        // so DAY_OF_MONTH gives the month's length, e.g. 29 for a leap February.
        cal.add(Calendar.MONTH, 1);
        cal.add(Calendar.DAY_OF_MONTH, -1);
        int days = cal.get(Calendar.DAY_OF_MONTH);

        ArrayList<Cell> list = new ArrayList<>();
        // The 42 slots are six weeks of seven days, and pad acts as a one-based start column:
        // slots pad-1 to pad+days-2 hold days. With pad 3 and 30 days, slots 0 and 1 are null,
        // slot 2 is day 1 (2 - 3 + 2), slot 31 is day 30, and slots 32 to 41 are null.
        for (int i = 0; i < 42; i++) {
            if (i < pad - 1 || i >= pad + days - 1) {
                list.add(null);
            } else {
                // cal is still in this month, so setting the day never leaves it, and the time
                // fields are reset so the key names that day.
                cal.set(Calendar.DAY_OF_MONTH, i - pad + 2);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);

                String key = DateHelper.formatIsoDate(cal.getTimeInMillis());

                // Days with no entry also become null, like padding slots, so the item view tells
                // them apart only through pad and days.
                list.add(cellsByKey != null && cellsByKey.containsKey(key) ? cellsByKey.get(key) : null);
            }
        }

        // install the child view
        h.cellContainer.removeAllViews();
        h.cellContainer.addView(new YearCalendarItemView(
                activity,
                list,
                pad,
                days,
                enabled,
                isRtl));

        return view;
    }
}

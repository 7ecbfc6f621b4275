/*
 * Base RecyclerView adapter for a list of month cells, one per position, running from a
 * configurable start year and month to the current month plus a few extra months. It supplies the
 * holder layout, the position-to-month mapping and its inverse, and the shared fields (activity,
 * year-label flag, day map) that subclasses use in their own onBindViewHolder, since the one here
 * binds nothing. setStartYearMonth and setExtraMonths change the range without calling any notify
 * method.
 */
package app.calendar.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.HashMap;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.BaseActivity;
import lanbevo.getpregnant.getbaby.flo.model.NotificationSettings;

public class MonthCalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected BaseActivity activity;
    protected boolean showYearLabels;
    protected HashMap<Long, NotificationSettings> dayMap;
    private boolean clickable = true;

    private int startYear;
    private int startMonth;
    /**
     * Months counted after the current month's index, so the default of 2 ends the list one month
     * past the current month.
     */
    private int extraMonths;

    protected class MonthCellHolder extends RecyclerView.ViewHolder {
        public View root;
        public TextView topLabel;
        public TextView bottomLabel;
        public LinearLayout cellContainer;

        public MonthCellHolder(View view) {
            super(view);
            root = view;
            topLabel = view.findViewById(R.id.tv_date_top);
            bottomLabel = view.findViewById(R.id.tv_date_bottom);
            cellContainer = view.findViewById(R.id.ll_calendar);
        }
    }

    public MonthCalendarAdapter(BaseActivity myActivity, boolean showYears, HashMap<Long, NotificationSettings> dayMap) {
        // default range starts in January 1983
        startYear = 1983;
        // Months are zero-based Calendar values, so 0 is January.
        startMonth = 0;
        extraMonths = 2;

        activity = myActivity;
        this.showYearLabels = showYears;
        this.dayMap = dayMap;
    }

    public void setStartYearMonth(int year, int month) {
        startYear = year;
        startMonth = month;
    }

    public void setExtraMonths(int months) {
        extraMonths = months;
    }

    @Override
    public int getItemCount() {

        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(System.currentTimeMillis());

        // Equals monthIndexOf(now) plus extraMonths, and is recomputed on every call. Example:
        // start month 3 of some year, now month 1 of the next year: 0 * 12 + (12 - 3) + 1 = 10 is
        // the current month's index, and extraMonths 2 makes 12 positions, 0 to 11.
        int count =
                (current.get(Calendar.YEAR) - startYear - 1) * 12 +
                        (12 - startMonth) +
                        current.get(Calendar.MONTH) +
                        extraMonths;

        return count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_calendar_view, null);
        MonthCellHolder vh = new MonthCellHolder(view);
        return vh;
    }

    /**
     * Binds nothing; subclasses override this to fill the labels and the day grid.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int postion) {
        // empty
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean getClickable() {
        return clickable;
    }

    /**
     * Position 0 is midnight on day 1 of the start month. Because add rolls into later years,
     * start month 10 plus position 3 lands on month 1 of the next year.
     */
    protected long monthStartMillis(int position) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, startYear);
        cal.set(Calendar.MONTH, startMonth);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.MONTH, position);
        return cal.getTimeInMillis();
    }

    /**
     * Inverse of monthStartMillis, ignoring day and time. The formula reduces to (year -
     * startYear) * 12 + month - startMonth, so months before the start give a negative index.
     */
    public int monthIndexOf(long timeInMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMillis);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        return (year - startYear - 1) * 12 + (12 - startMonth) + month;
    }
}

/*
 * Supplies a ViewPager with one WeekView per page, where page i shows the week starting i*7 days
 * after startTime. Week views are built lazily and cached in a SparseArray keyed by page position.
 * Instantiating a page also pre-builds its previous and next weeks, so they are ready before the
 * user swipes. Destroying a page removes it from the cache, so it is rebuilt if the user returns
 * to it. Every week reports clicks to the owning WeekCalendarView.
 */
package lanbevo.getpregnant.getbaby.flo.view.calendar.month.week;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import app.backup.AppUtils;
import app.backup.DateHelper;

import java.util.Calendar;

public class WeekCalendarPagerAdapter extends PagerAdapter {
    private Context context;
    private WeekCalendarView calendarView;
    private SparseArray<WeekView> weekViews;

    private int pageCount;
    private boolean startsOnSunday;
    private long startTime;
    private TypedArray typedArray;
    private int currentYear;

    public WeekCalendarPagerAdapter(Context context, TypedArray typedArray, WeekCalendarView calendarView, int pageCount, long startTime) {
        this.context = context;
        this.typedArray = typedArray;
        this.calendarView = calendarView;
        this.weekViews = new SparseArray<>();
        this.startTime = startTime;
        this.pageCount = pageCount;
        // The week's start day is chosen from the layout direction (right-to-left gives true), not
        // from the locale's first-day-of-week setting.
        this.startsOnSunday = AppUtils.isRtlLayout(context);
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(System.currentTimeMillis());
        // Field 1 is Calendar.YEAR. It is read once here, so every week built by this adapter
        // shares the year that was current at construction.
        this.currentYear = instance.get(1);
    }

    /**
     * Does nothing if the position is already cached, so calling it again for a neighbour is
     * cheap. The view id equals the position; for example, position 3 starts shiftDays(startTime,
     * 21).
     */
    private void ensureWeekView(int i) {
        if (this.weekViews.get(i) == null) {
            WeekView weekView = new WeekView(this.context, this.typedArray, DateHelper.shiftDays(this.startTime, i * 7), this.startsOnSunday, this.currentYear);
            weekView.setId(i);
            weekView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            weekView.setOnWeekClickListener(this.calendarView);
            weekView.invalidate();
            this.weekViews.put(i, weekView);
        }
    }

    @Override
    public int getCount() {
        return this.pageCount;
    }

    public SparseArray<WeekView> getWeekViews() {
        return this.weekViews;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int i) {
        // Neighbours are only cached, not added to the container; each is attached later by its
        // own instantiateItem call. Bounds checks skip the previous week at page 0 and the next
        // week at the last page.
        if (i > 0) {
            ensureWeekView(i - 1);
        }
        ensureWeekView(i);
        viewGroup.addView(this.weekViews.get(i));
        if (i < this.pageCount - 1) {
            ensureWeekView(i + 1);
        }
        return this.weekViews.get(i);
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        viewGroup.removeView((View) obj);
        // Dropping the entry keeps getWeekViews limited to pages the pager currently holds, plus
        // any neighbours built in advance.
        this.weekViews.remove(i);
    }
}

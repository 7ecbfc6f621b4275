/*
 * Supplies ViewPager pages, one per week, where page n starts at startTime shifted by n times 7
 * days. It pools its page containers the same way as the day pager: each LinearLayout is reused,
 * tagged with its position and marked busy, and destroyItem frees it again. Every bind builds a
 * fresh WeekView from the current cell map, selected month, RTL flag and current year, and swaps
 * it into the container. Dates tapped in a WeekView are turned into millis and passed to the
 * listener, and setSelectYearMonth rebinds the pages in use and notifies the pager.
 */
package app.calendar.pager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.backup.AppUtils;
import app.backup.DateHelper;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.BaseActivity;
import lanbevo.getpregnant.getbaby.flo.model.Cell;
import lanbevo.getpregnant.getbaby.flo.view.calendar.month.week.OnWeekClickListener;
import lanbevo.getpregnant.getbaby.flo.view.calendar.month.week.WeekView;

public class WeekPagerAdapter extends PagerAdapter {

    private BaseActivity activity;

    private long startTime;
    private int pageCount;

    /**
     * Handed to every WeekView when it is built; changed through setSelectYearMonth.
     */
    private long selectYearMonth;

    private WeekPagerAdapter.OnDateSelectedListener listener;

    private ArrayList<WeekPagerAdapter.WeekPage> pages;

    private HashMap<String, Cell> cellMap = new HashMap<>();

    /**
     * Set from whether the layout is right-to-left; currentYear is fixed when the adapter is
     * constructed.
     */
    private boolean useLunar;
    private int currentYear;

    public WeekPagerAdapter(BaseActivity activity, long startTime, long selectTime, int pageCount, WeekPagerAdapter.OnDateSelectedListener listener) {
        this.activity = activity;
        this.startTime = startTime;
        this.selectYearMonth = selectTime;

        this.listener = listener;
        this.pageCount = pageCount;
        pages = new ArrayList<>();

        useLunar = AppUtils.isRtlLayout(activity);

        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(System.currentTimeMillis());
        currentYear = date.get(Calendar.YEAR);
    }

    /**
     * Same pooling as getFreePage in the day pager: it reuses a free container or inflates a new
     * one, still marked available.
     */
    private WeekPagerAdapter.WeekPage getFreePage() {
        for (WeekPagerAdapter.WeekPage page : pages) {
            if (page.available) {
                return page;
            }
        }

        WeekPagerAdapter.WeekPage page = new WeekPagerAdapter.WeekPage();

        page.view = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.item_home_top_date_sub, null);

        page.available = true;

        pages.add(page);

        return page;
    }

    public WeekPagerAdapter.WeekPage findPage(int position) {
        for (WeekPagerAdapter.WeekPage page : pages) {
            if (page.view != null && page.view.getTag() != null && ((int) page.view.getTag()) == position) {
                return page;
            }
        }
        return null;
    }

    public void setCellMap(HashMap<String, Cell> cellMap) {
        this.cellMap = cellMap;
    }

    // rebinds the pages on screen, so they show the current cell map
    public void refresh() {
        for (WeekPagerAdapter.WeekPage page : pages) {
            if (!page.available && page.view.getTag() != null) {
                int position = (int) page.view.getTag();
                // The first day is recomputed from the tag. Example: position 2 starts at
                // startTime plus 14 days.
                bindWeekView(page.view, DateHelper.shiftDays(startTime, position * 7), position);
            }
        }
    }

    public void setSelectYearMonth(long time) {
        selectYearMonth = time;
        refresh();
        // Runs after refresh, so the pages in use already show the new month before the pager is
        // notified.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public synchronized void destroyItem(ViewGroup container, int position, Object object) {
        // Finds the page by the tag set in instantiateItem, detaches it and frees it for reuse.
        WeekPagerAdapter.WeekPage page = findPage(position);
        container.removeView(page.view);
        page.view.setTag(null);
        page.available = true;
    }

    @Override
    public synchronized Object instantiateItem(ViewGroup container, int position) {
        WeekPagerAdapter.WeekPage page = getFreePage();
        LinearLayout view = page.view;

        page.available = false;
        page.view.setTag(position);

        if (view != null) {
            view.setId(position);
            // The week for this position starts at position times 7 days after startTime.
            bindWeekView(view, DateHelper.shiftDays(startTime, position * 7), position);

            container.addView(view);
        }
        return view;
    }

    /**
     * Builds a new WeekView on each call instead of updating the old one; removeAllViews drops the
     * previous week before the new one is added.
     */
    public void bindWeekView(final LinearLayout container, long firstDay, int position) {
        WeekView weekView = new WeekView(activity, firstDay, useLunar, currentYear);
        weekView.setCellMap(cellMap);
        weekView.setSelectYearMonth(selectYearMonth);

        weekView.setId(position);
        weekView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        weekView.setOnWeekClickListener(new OnWeekClickListener() {

            @Override
            public void onDateSelected(int year, int month, int day) {
                // The listener is called without a null check, so the constructor must be given
                // one.
                listener.onDateSelected(DateHelper.buildDateMillis(year, month, day));
            }
        });
        weekView.invalidate();

        container.removeAllViews();
        container.addView(weekView);
    }

    /**
     * Pooled holder for one page container; available is true while it is not attached.
     */
    public class WeekPage {
        public LinearLayout view;
        public boolean available = true;
    }

    public interface OnDateSelectedListener {
        void onDateSelected(long time);
    }
}

/*
 * Shows a grid of months that starts at January 1983, two months per row, and fills it with
 * calendar cells. The cells come either from the shared YearCellCache or from a window of months
 * loaded on a background thread. initToday works out today's grid position, the view setup wires
 * the grid and buttons, and showDate installs a new adapter and jumps to a date. loadCells and the
 * handler share the loading flag and cellsByDate: the thread fills the map, then a what=2 message
 * makes the handler give the adapter the cache or the map and clear loading. Tapping a month or
 * the month bar switches to tab 1 and scrolls that tab's fragment to the date.
 */
package app.calendar.month;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.backup.CalendarCellBuilder2;
import app.backup.DateHelper;
import app.backup.DrawableUtils;
import app.backup.EventTracker;
import app.calendar.adapter.YearCalendarAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.TabActivity;
import lanbevo.getpregnant.getbaby.flo.model.Cell;
import lanbevo.getpregnant.getbaby.flo.view.calendar.year.YearCellCache;

public class YearCalendarFragment extends Fragment {
    private TabActivity activity;
    private GridView yearGrid;
    private ImageView todayButton;

    /**
     * Collects cells from every background load, keyed by ISO date. The loader thread creates it
     * on first use, and this class only merges into it and never clears it.
     */
    private HashMap<String, Cell> cellsByDate;
    /**
     * loadCells sets it, and the handler or a load failure clears it. While it is true, new load
     * requests are dropped, not queued.
     */
    private boolean loading = false;
    /**
     * Once true it stays true for this instance, so the idle-scroll listener stops starting loads.
     */
    private boolean fromCache = false;
    private long todayMillis;
    /**
     * Grid position of today's month. For a year 41 after 1983 with month index 2, it is 41 * 12 +
     * 2 = 494.
     */
    private int monthOffset;
    private YearCalendarAdapter adapter;
    /**
     * Keeps the today button hidden until the next scroll-state change. It is set when the view is
     * built and after a today tap, so the jump itself doesn't show the button.
     */
    private boolean todayClicked = false;

    /**
     * Reads the start of today from DateHelper, so todayMillis can go straight to scrollToDate,
     * openMonth and showDate.
     */
    private void initToday() {
        todayMillis = DateHelper.getTodayStartMillis();
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.setTimeInMillis(todayMillis);
        // grid position 0 is January 1983
        monthOffset = (todayCalendar.get(Calendar.YEAR) - 1983) * 12 + todayCalendar.get(Calendar.MONTH);
    }

    // Two months per row: the button hides only while today's row lies inside the visible range.
    private void updateTodayButton() {
        if (todayClicked) {
            todayButton.setVisibility(View.GONE);
        } else {
            int firstVisibleItemPos = yearGrid.getFirstVisiblePosition();
            int todayPos = monthOffset;
            // Worked example with monthOffset 494: today's row holds 494 and 495. The button hides
            // only when the first visible position is below 494 and the last is above 495, and an
            // offset of 495 gives the same bounds. If today's row is itself the first or last
            // visible row, the button stays visible.
            if (firstVisibleItemPos < (todayPos % 2 != 0 ? todayPos - 1 : todayPos)) {
                int lastVisibleItemPos = yearGrid.getLastVisiblePosition();
                if (lastVisibleItemPos > (todayPos % 2 == 0 ? todayPos + 1 : todayPos)) {
                    todayButton.setVisibility(View.GONE);
                    return;
                }
            }
            todayButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the same year/month formula as initToday. Day and time are ignored, so any instant in a
     * month lands on that month's cell.
     */
    private void scrollToDate(long dateMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dateMillis);
        int position = (cal.get(Calendar.YEAR) - 1983) * 12 + cal.get(Calendar.MONTH);
        yearGrid.setSelection(position);
    }

    /**
     * Handles only message code 2. It prefers the cache whenever the cache is filled, and using
     * the cache sets fromCache, which stops scroll-driven loads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                if (adapter != null) {
                    if (YearCellCache.getCells() != null) {
                        fromCache = true;
                        adapter.setCells(indexCells(YearCellCache.getCells()));
                    } else {
                        adapter.setCells(cellsByDate);
                    }
                }
                // Cleared here, after the adapter has the result, so the next load can't start
                // before the previous one is shown.
                loading = false;
            }
        }
    };

    /**
     * A zero date skips the scroll but still switches tabs. The month fragment is scrolled only
     * when it exists and isAdded() returns true.
     */
    private void openMonth(long dateMillis) {
        if (dateMillis != 0) {
            final Fragment[] fragments = activity.tabFragments;
            final CalendarMonthFragment monthFragment = (CalendarMonthFragment) fragments[1];
            if (monthFragment != null && monthFragment.isAdded()) {
                monthFragment.scrollToDate(dateMillis);
            }
        }
        activity.selectTab(1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills todayMillis and monthOffset, which the today button, the scroll check and showDate
        // all read.
        initToday();
    }

    private synchronized void loadCells(final long dateMillis) {
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dateMillis);
        // Moves the date to the first of the month, so the window worked out on the thread starts
        // and ends on month starts.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        final long monthStart = cal.getTimeInMillis();
        // Together with synchronized, this check lets only one load run at a time. A request that
        // arrives during a load is dropped and not retried.
        if (loading) return;
        loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (cellsByDate == null) {
                        cellsByDate = new HashMap<String, Cell>();
                    }
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(monthStart);
                    // The window runs from the month before to nine months after the requested
                    // month. A request for month index 5 covers index 4 of that year through index
                    // 2 of the next.
                    cal.add(Calendar.MONTH, -1);
                    long firstVisibleMonth = cal.getTimeInMillis();
                    cal.setTimeInMillis(monthStart);
                    cal.add(Calendar.MONTH, 9);
                    long lastVisibleMonth = cal.getTimeInMillis();
                    ArrayList<Cell> cells = new CalendarCellBuilder2().getCells(activity, firstVisibleMonth, lastVisibleMonth);
                    // putAll replaces earlier cells with the same date key, so loading a window
                    // again refreshes those days.
                    cellsByDate.putAll(indexCells(cells));

                    Message msg = Message.obtain();
                    msg.obj = false;
                    msg.what = 2;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Clears the flag on failure so a later scroll can try again. No message is
                    // sent, so the adapter keeps its current cells.
                    loading = false;
                }
            }
        }).start();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (TabActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_calendar_year, null);
        todayButton = view.findViewById(R.id.iv_today);
        todayButton.setImageDrawable(DrawableUtils.getDateIcon(activity, DateHelper.getTodayStartMillis(),
                activity.getResources().getColor(R.color.npc_white_purple)));
        todayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cancel event ends any touch gesture the grid is tracking before the jump to
                // today's month.
                yearGrid.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_CANCEL, 0, 0, 0));
                scrollToDate(todayMillis);
                EventTracker.logSelectContent(activity, "CalendarYearFragment", "点击-年历-today");
                // Set after the jump, so the onScroll calls that follow keep the button hidden.
                todayClicked = true;
                todayButton.setVisibility(View.GONE);
            }
        });
        yearGrid = view.findViewById(R.id.gv_year);
        yearGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updateTodayButton();
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any state change, including the start of a drag, turns the normal visibility
                // check back on.
                todayClicked = false;
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !fromCache) {
                    Calendar date = Calendar.getInstance();
                    // Maps the first visible position back to its month, starting from a fixed
                    // instant so the current time of day has no effect. Position 494, for example,
                    // gives the month 41 years and 2 months after January 1983.
                    date.setTimeInMillis(0);
                    date.set(1983, Calendar.JANUARY, 1);
                    date.add(Calendar.MONTH, yearGrid.getFirstVisiblePosition());
                    loadCells(date.getTimeInMillis());
                }
            }
        });
        yearGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventTracker.logSelectContent(activity, "CalendarYearFragment", "点击单元格");
                final Calendar cal = Calendar.getInstance();
                // Builds midnight on 1 January 1983 field by field, then adds position months.
                // Because the day is already 1, adding months never clamps a day such as the 31st.
                cal.set(Calendar.YEAR, 1983);
                cal.set(Calendar.MONTH, 0);
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                cal.add(Calendar.MONTH, position);
                openMonth(cal.getTimeInMillis());
            }
        });
        view.findViewById(R.id.rl_month).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logSelectContent(activity, "CalendarYearFragment", "点击-月历");
                openMonth(todayMillis);
            }
        });
        // Starts hidden, and showDate hides it again. It can only appear after a scroll-state
        // change followed by an onScroll call.
        todayClicked = true;
        showDate(todayMillis);
        return view;
    }

    public void showDate(long dateMillis) {
        // Makes a new adapter on every call, so cells on an earlier adapter are dropped. When the
        // cache is empty, the adapter stays empty until the handler delivers a load.
        adapter = new YearCalendarAdapter(activity);
        if (YearCellCache.getCells() == null) {
            // Starts a load around the current month and also asks YearCellCache to load. When the
            // handler runs, it shows the cache if the cache is filled by then, and otherwise the
            // loaded map.
            loadCells(System.currentTimeMillis());
            YearCellCache.loadCells(activity);
        } else {
            fromCache = true;
            adapter.setCells(indexCells(YearCellCache.getCells()));
        }
        yearGrid.setAdapter(adapter);
        // -1 means today; HomeFragment's refreshTabs passes this value.
        scrollToDate(dateMillis == -1 ? todayMillis : dateMillis);
        todayButton.setVisibility(View.GONE);
    }

    /**
     * Keys each cell by the ISO-formatted date of its note. If two cells share a date, the later
     * one in the list wins.
     */
    private HashMap<String, Cell> indexCells(ArrayList<Cell> cells) {
        HashMap<String, Cell> indexed = new HashMap<String, Cell>();
        int size = cells.size();
        for (int i = 0; i < size; i++) {
            Cell cell = cells.get(i);
            indexed.put(DateHelper.formatIsoDate(cell.getNote().getDate()), cell);
        }
        return indexed;
    }
}

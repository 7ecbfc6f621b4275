/*
 * Builds the sideways-scrolling intercourse chart from a ChartIntercourseData and keeps its three
 * stacked views (content, cover, title) in step with the scroll position. Positions are one-based
 * day pages: page p sits at x = (p - 0.5) * visibleColumns, and x maps back to page x /
 * visibleColumns + 1. createView must run before scrollToDate, because it is what fills
 * scrollView. Scroll, stop and edge callbacks then report day start times to the listener, and an
 * edge hit is remembered so the next createView opens at the matching place.
 */
package lanbevo.getpregnant.getbaby.flo.view.chart.intercourse;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.backup.DateHelper;
import app.backup.DebugLog;

import java.util.Calendar;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.BaseActivity;
import lanbevo.getpregnant.getbaby.flo.view.MyHorizontalScrollView;

public class ChartIntercourseController {

    private BaseActivity activity;
    private ChartIntercourseData data;

    private ChartIntercourseContentView contentView;
    private ChartIntercourseCoverView coverView;
    private ChartIntercourseTitleView titleView;

    /**
     * One-based index of today within the range starting at startMillis, used to keep snapping
     * from going past today.
     */
    private int pageCount;
    /**
     * Computed the same way as ChartIntercourseData's start, so comparing the two tells whether
     * the data still covers the initial range.
     */
    private long startMillis;
    private MyHorizontalScrollView scrollView;
    /**
     * One timestamp shared by both edges, so a left hit and a right hit within a second of each
     * other count as one.
     */
    private long lastEdgeTime = 0;

    /**
     * Every millis argument is the start of the day at the left of the current page, found by
     * shifting the data's start by page - 1 days.
     */
    public static interface ChartIntercourseListener {
        public void onRightEdge();

        public void onLeftEdge();

        public void onPageSnapped(long startedMillis);

        public void onPageScrolled(long startedMillis);
    }

    private ChartIntercourseCoverView.DayListener coverListener;
    private ChartIntercourseListener listener;

    public ChartIntercourseController(BaseActivity activity, ChartIntercourseData data, ChartIntercourseListener listener,
                                      ChartIntercourseCoverView.DayListener coverListener) {
        this.activity = activity;
        this.data = data;
        this.listener = listener;
        this.coverListener = coverListener;

        long today = DateHelper.getTodayStartMillis();

        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(today);
        // Day of month is set to 1 only after the month shift, so today on the 15th moved back ten
        // months lands on that month's 1st.
        startCalendar.add(Calendar.MONTH, -10);
        startCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startCalendar.set(Calendar.MINUTE, 0);
        startCalendar.set(Calendar.SECOND, 0);
        startCalendar.set(Calendar.MILLISECOND, 0);
        startCalendar.set(Calendar.DAY_OF_MONTH, 1);

        startMillis = startCalendar.getTimeInMillis();

        // Adding one makes today's index one-based: a start on the 1st and today on the 3rd gives
        // 2 days between, so pageCount is 3.
        pageCount = DateHelper.daysBetween(startMillis, today);

        pageCount++;
    }

    // -1: initial position (today), 0: left edge reached, 1: right edge reached
    private int edgeDirection = -1;

    public View createView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_chart, null);
        int previousScrollX = scrollView != null ? scrollView.getScrollX() : 0;
        scrollView = view.findViewById(R.id.scrollView);
        LinearLayout layout0 = view.findViewById(R.id.chart_content);
        LinearLayout layout1 = view.findViewById(R.id.chart_cover);
        LinearLayout layout2 = view.findViewById(R.id.chart_title);
        // Each container is emptied first, so calling createView again replaces the old views
        // instead of stacking new ones on them.
        layout0.removeAllViews();
        contentView = new ChartIntercourseContentView(activity, data);
        layout0.addView(contentView);

        layout1.removeAllViews();
        coverView = new ChartIntercourseCoverView(activity, data, coverListener);
        layout1.addView(coverView);

        layout2.removeAllViews();
        titleView = new ChartIntercourseTitleView(activity, data);
        layout2.addView(titleView);

        if (edgeDirection == -1) {
            // Measured from the data's start, not this controller's, so it stays right after
            // setData installs a different range.
            final int page = DateHelper.daysBetween(data.getStartMillis(), DateHelper.getTodayStartMillis()) + 1;

            // Posted 100 ms later rather than run at once, so the scroll happens after the new
            // view has had a chance to be laid out.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // With visibleColumns 8 and page 3, the chart scrolls to x = 2.5 * 8 = 20.
                    scrollView.scrollTo((int) ((page - 0.5) * data.getVisibleColumns()), 0);
                }
            }, 100);

        } else if (edgeDirection == 0) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    scrollView.scrollTo((int) (0.5f * data.getVisibleColumns()), 0);
                }
            }, 100);
        } else {
            // Read from the previous scrollView before it was replaced, then capped at
            // getMonthCount, which holds the number of days in the range.
            int page = previousScrollX / data.getVisibleColumns() + 1;
            final int target = page > data.getMonthCount() ? data.getMonthCount() : page;
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    scrollView.scrollTo((int) ((target - 0.5) * data.getVisibleColumns()), 0);
                    int lef = scrollView.getScrollX();
                    // Cover and title are moved here too, since a programmatic scroll may not
                    // reach them otherwise; negative offsets are never passed on.
                    if (lef >= 0) {
                        coverView.setLeftDis(lef);
                        titleView.setSelectedDay(lef);
                    }

                }
            }, 100);

        }
        scrollView.setOnScrollChangedListener(new MyHorizontalScrollView.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                int lef = scrollView.getScrollX();

                // Reverse of the page-to-x formula: x = 20 with visibleColumns 8 gives 20 / 8 + 1
                // = 3.
                int page = lef / data.getVisibleColumns() + 1;
                if (page > data.getMonthCount()) {
                    page = data.getMonthCount();
                }
                if (listener != null) {
                    listener.onPageScrolled(DateHelper.shiftDays(data.getStartMillis(), page - 1));
                }

                if (lef >= 0) {
                    coverView.setLeftDis(lef);
                    titleView.setSelectedDay(lef);
                }
            }
        });
        scrollView.setOnScrollStopListener(new MyHorizontalScrollView.OnScrollStopListener() {

            @Override
            public void onStop() {
                int lef = scrollView.getScrollX();

                int page = lef / data.getVisibleColumns() + 1;
                if (page > data.getMonthCount()) {
                    page = data.getMonthCount();
                }

                // on the initial range, do not snap past today
                if (startMillis == data.getStartMillis() && page > pageCount) {
                    page = pageCount;
                }

                if (listener != null) {
                    listener.onPageSnapped(DateHelper.shiftDays(data.getStartMillis(), page - 1));
                }

                // Settles on the centre of the page worked out above, after the listener has heard
                // which day was chosen.
                scrollView.smoothScrollTo((int) ((page - 0.5) * data.getVisibleColumns()), 0);


            }
        });
        scrollView.setOnEdgeListener(new MyHorizontalScrollView.OnEdgeListener() {

            @Override
            public void onEdge(int v) {
                DebugLog.log("page","onEdge");
                // Only 1 (right) and 0 (left) are handled; edgeDirection changes even while the
                // callback is held back by the one-second gap.
                if (v == 1) {
                    edgeDirection = 1;

                    if (System.currentTimeMillis() - lastEdgeTime > 1000) {
                        if (listener != null) {
                            listener.onRightEdge();
                        }
                        lastEdgeTime = System.currentTimeMillis();
                    }

                } else if (v == 0) {
                    edgeDirection = 0;

                    if (System.currentTimeMillis() - lastEdgeTime > 1000) {
                        if (listener != null) {
                            listener.onLeftEdge();
                        }

                        lastEdgeTime = System.currentTimeMillis();
                    }

                }
            }
        });

        return view;
    }

    /**
     * Views are null until createView has run, so only views that already exist get the new data
     * and are redrawn.
     */
    private void refreshViews() {

        if (contentView != null) {
            contentView.setData(data);
            contentView.invalidate();
        }

        if (coverView != null) {
            coverView.setData(data);
            coverView.invalidate();
        }

        if (titleView != null) {
            titleView.setData(data);
            titleView.invalidate();
        }
    }

    /**
     * The scroll position is left as it is; use scrollToDate to move to a day in the new range.
     */
    public void setData(ChartIntercourseData d) {
        data = d;
        refreshViews();

    }

    public void scrollToDate(long date) {

        // One-based page of the given day: a date two days after the start gives page 3.
        // scrollView must already exist, so createView has to run first.
        final int page = DateHelper.daysBetween(data.getStartMillis(), date) + 1;

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                scrollView.scrollTo((int) ((page - 0.5) * data.getVisibleColumns()), 0);
            }
        }, 100);
    }
}

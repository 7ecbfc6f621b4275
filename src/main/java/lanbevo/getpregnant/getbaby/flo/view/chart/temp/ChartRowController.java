/*
 * Builds a horizontally scrolling temperature chart row in which each day takes one page of
 * `pageWidth` pixels, and keeps the scroll position, the cover view and a `PageListener` in step.
 * `createView` inflates the layout and fills three containers with content, cover and title views
 * built from the same `ChartData`. It then schedules an initial scroll and installs the scroll,
 * stop and edge listeners. The edge listener stores the last edge reached in `edgeState`, and a
 * later `createView` call reads it to choose where to scroll. `scrollToDate` uses the scroll view
 * made by `createView`, so `createView` must run first.
 */
package lanbevo.getpregnant.getbaby.flo.view.chart.temp;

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

public class ChartRowController {

    private BaseActivity activity;
    private ChartData chartData;
    private PageListener pageListener;
    private MyHorizontalScrollView scrollView;
    private ChartTempContentView contentView;
    private ChartTempCoverView coverView;
    private ChartTempTitleView titleView;
    private ChartTempCoverView.CoverListener coverListener;

    /*
     * edgeStates:
     * -1: initial state, scroll to today
     * 0: edge 0 was reached, scroll to the first day
     * 1: edge 1 was reached, keep the current scroll position
     */
    private int edgeState = -1;
    /**
     * Wall-clock time of the last edge callback passed to `pageListener`, used to drop repeats
     * that come within 1000 ms.
     */
    private long lastEdgeTime = 0;
    private long startTime;
    /**
     * Number of days from `startTime` through today, inclusive; for example, a start 300 days back
     * gives 301.
     */
    private int maxPage;

    public ChartRowController(BaseActivity activity, ChartData chartData, PageListener pageListener, ChartTempCoverView.CoverListener coverListener) {
        this.activity = activity;
        this.chartData = chartData;
        this.pageListener = pageListener;
        this.coverListener = coverListener;

        // The same month-start arithmetic as in `ChartData`, so `startTime` equals
        // `chartData.getStartMillis()` when the data was built on the same day; the stop listener
        // relies on that equality to limit scrolling to today.
        long todayTime = DateHelper.getTodayStartMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(todayTime);
        calendar.add(Calendar.MONTH, -10);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        startTime = calendar.getTimeInMillis();
        maxPage = DateHelper.daysBetween(startTime, todayTime) + 1;
    }

    /**
     * Pushes the current `chartData` into each view and invalidates it so it redraws; views that
     * `createView` has not built yet are skipped.
     */
    private void refreshViews() {
        if (contentView != null) {
            contentView.setData(chartData);
            contentView.invalidate();
        }
        if (coverView != null) {
            coverView.setData(chartData);
            coverView.invalidate();
        }
        if (titleView != null) {
            titleView.setData(chartData);
            titleView.invalidate();
        }
    }

    /**
     * Create scroll view with chart content
     */
    public View createView() {
        View rootView = LayoutInflater.from(activity).inflate(R.layout.item_chart, null);
        final int previousScrollX = scrollView != null ? scrollView.getScrollX() : 0;
        scrollView = rootView.findViewById(R.id.scrollView);
        LinearLayout contentParent = rootView.findViewById(R.id.chart_content);
        LinearLayout coverParent = rootView.findViewById(R.id.chart_cover);
        LinearLayout titleParent = rootView.findViewById(R.id.chart_title);

        // Clearing first leaves each container holding only the freshly built view.
        contentParent.removeAllViews();
        contentView = new ChartTempContentView(activity, chartData);
        contentParent.addView(contentView);

        coverParent.removeAllViews();
        coverView = new ChartTempCoverView(activity, chartData, coverListener);
        coverParent.addView(coverView);

        titleParent.removeAllViews();
        titleView = new ChartTempTitleView(activity, chartData);
        titleParent.addView(titleView);

        final int page;

        // Pages are 1-based day indexes, and scrolling to (page - 0.5) * pageWidth lands mid-page
        // so the listeners' integer division maps back to the same page: page 5 with width 20
        // gives 90, and 90 / 20 + 1 = 5.
        if (edgeState == -1) {
            //init state, initial scroll layout to today
            page = DateHelper.daysBetween(chartData.getStartMillis(), DateHelper.getTodayStartMillis()) + 1;
            // Deferred 100 ms on the current thread's Looper so the new views can be laid out
            // first; `HorizontalScrollView` clamps `scrollTo` to its laid-out content.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo((int) ((page - 0.5) * chartData.getPageWidth()), 0);
                }
            }, 100);
        } else if (edgeState == 0) {
            // After the left edge, the row reopens centred on page 1, the first day of the data.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo((int) (0.5 * chartData.getPageWidth()), 0);
                }
            }, 100);
        } else {
            page = previousScrollX / chartData.getPageWidth() + 1;

            // Clamped so the target never passes the last day in the data.
            final int lastPage = page > chartData.getPageCount() ? chartData.getPageCount() : page;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo((int) ((lastPage - 0.5) * chartData.getPageWidth()), 0);
                    // The cover offset is set here directly so it matches the position just
                    // restored.
                    int left = scrollView.getScrollX();
                    if (left >= 0) {
                        coverView.setLeftDis(left);
                    }
                }
            }, 100);
        }

        scrollView.setOnScrollChangedListener(new MyHorizontalScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int left = scrollView.getScrollX();
                // Floor of the scroll offset in pages, plus one, clamped to `pageCount`: left 95
                // with width 20 gives page 5, reported as start plus 4 days.
                int _page = left / chartData.getPageWidth() + 1;
                if (_page > chartData.getPageCount()) {
                    _page = chartData.getPageCount();
                }

                if (pageListener != null) {
                    pageListener.onDateScrolled(DateHelper.shiftDays(chartData.getStartMillis(), _page - 1));
                }
                if (left >= 0) {
                    // Shifting the cover by the scroll offset keeps it aligned with the scrolled
                    // content.
                    coverView.setLeftDis(left);
                }
            }
        });

        scrollView.setOnScrollStopListener(new MyHorizontalScrollView.OnScrollStopListener() {
            @Override
            public void onStop() {
                int left = scrollView.getScrollX();
                // Snaps to the page under the left edge of the view. When the data window starts
                // at `startTime`, the page is also capped at `maxPage`, so a fling cannot settle
                // on a day after today. The chosen date is then reported and the view is centred
                // on it.
                int _page = left / chartData.getPageWidth() + 1;
                if (_page > chartData.getPageCount()) {
                    _page = chartData.getPageCount();
                }
                if (startTime == chartData.getStartMillis() && _page > maxPage) {
                    _page = maxPage;
                }

                final int page = _page;

                if (pageListener != null) {
                    pageListener.onDateSelected(DateHelper.shiftDays(chartData.getStartMillis(), page - 1));
                }

                scrollView.smoothScrollTo((int) ((page - 0.5) * chartData.getPageWidth()), 0);
            }
        });

        scrollView.setOnEdgeListener(new MyHorizontalScrollView.OnEdgeListener() {
            @Override
            public void onEdge(int pageState) {
                DebugLog.log("page", "onEdge");
                // `edgeState` is updated on every callback, but listener calls share one
                // `lastEdgeTime`, so a left edge within a second of a right edge is also dropped;
                // other `pageState` values are ignored.
                if (pageState == 1) {
                    edgeState = 1;
                    if (System.currentTimeMillis() - lastEdgeTime > 1000) {
                        if (pageListener != null) {
                            pageListener.onRightEdge();
                        }
                        lastEdgeTime = System.currentTimeMillis();
                    }
                } else if (pageState == 0) {
                    edgeState = 0;
                    if (System.currentTimeMillis() - lastEdgeTime > 1000) {
                        if (pageListener != null) {
                            pageListener.onLeftEdge();
                        }
                        lastEdgeTime = System.currentTimeMillis();
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Only replaces the data and redraws; it does not rescroll. The listeners read the `chartData`
     * field, so they pick up the new page width and count.
     */
    public void setChartData(ChartData chartData) {
        this.chartData = chartData;

        refreshViews();
    }

    public void scrollToDate(long date) {
        // The page is computed against the current data's start; the scroll runs 100 ms later,
        // like the initial scroll.
        final int page = DateHelper.daysBetween(chartData.getStartMillis(), date) + 1;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo((int) ((page - 0.5) * chartData.getPageWidth()), 0);
            }
        }, 100);
    }

    /**
     * `onDateScrolled` fires on every scroll change, `onDateSelected` once scrolling stops, and
     * the edge callbacks at most about once a second.
     */
    public interface PageListener {
        void onDateScrolled(long currentDate);

        void onDateSelected(long currentDate);

        void onLeftEdge();

        void onRightEdge();
    }
}

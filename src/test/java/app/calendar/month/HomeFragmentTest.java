/*
 * Checks the home tab of TabActivity after Tabs.open(10): the period and ovulation dates in its
 * card list, the gender hint texts of the day pager, how the week strip and day pager stay in
 * step, and that a recreated activity shows a single visible fragment. Views are looked up on the
 * activity itself because home is the tab shown at start.
 */
package app.calendar.month;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.backup.DateHelper;
import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.TabActivity;
import lanbevo.getpregnant.getbaby.flo.view.calendar.util.CalendarUtils;

/** The home tab: next period and ovulation cards, week strip. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Test
    public void homeShowsNextPeriodAndOvulationDates() {
        TabActivity tab = Tabs.open(10);   // 28-day cycle: next period in 18 days, ovulation in 4
        long today = DateHelper.getTodayStartMillis();

        List<String> shown = new ArrayList<>();
        // All visible texts of every bound row are pooled, so the test doesn't depend on which
        // card holds which date.
        Tabs.rows(tab.findViewById(R.id.recycler_view)).forEach(row -> shown.addAll(Tabs.texts(row)));
        // A 28-day cycle started 10 days ago gives the next period in 28 - 10 = 18 days. Ovulation
        // 4 days ahead puts it on cycle day 14.
        assertTrue(shown.contains(DateHelper.formatShortDate(tab, DateHelper.shiftDays(today, 18), tab.locale)));
        assertTrue(shown.contains(DateHelper.formatShortDate(tab, DateHelper.shiftDays(today, 4), tab.locale)));
    }

    // as the month calendar: before ovulation a girl, after it a boy; the ovulation day either
    @Test
    public void homeGivesTheCalendarsGenderHints() {
        TabActivity tab = Tabs.open(10);   // ovulation in 4 days
        ViewPager pager = tab.findViewById(R.id.pager_detail);
        // The current page is today's, so page today + n shows the day n days ahead.
        // instantiateItem builds that page's view without scrolling the pager.
        int today = pager.getCurrentItem();
        assertTrue(Tabs.texts((View) pager.getAdapter().instantiateItem(pager, today + 5)).contains("BOY"));
        // Texts are compared whole, so one TextView must read exactly "/BOY" on the ovulation day
        // and "BOY" on the day after.
        assertTrue(Tabs.texts((View) pager.getAdapter().instantiateItem(pager, today + 4)).contains("/BOY"));
    }

    @Test
    public void aSwipeAfterTappingTheSelectedDayShowsTheNewDay() {
        TabActivity tab = Tabs.open(10);
        ViewPager weeks = tab.findViewById(R.id.pager_date);
        ViewPager days = tab.findViewById(R.id.pager_detail);
        long today = DateHelper.getTodayStartMillis();
        // The week page is found by a view id equal to its pager position. Its first child is
        // taken as the strip of seven day cells.
        View week = ((ViewGroup) weeks.findViewById(weeks.getCurrentItem())).getChildAt(0);
        // x is the centre of today's cell, each cell being week.getWidth() / 7 wide. With today 3
        // days after the week start and a 700 px strip, x = 3.5 * 700 / 7 = 350.
        float x = (DateHelper.daysBetween(CalendarUtils.getWeekStart(tab, today), today) + 0.5f) * week.getWidth() / 7;
        long now = SystemClock.uptimeMillis();
        week.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        week.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));   // today, already selected
        Tabs.settle();

        days.setCurrentItem(days.getCurrentItem() + 1);   // a swipe to tomorrow
        Tabs.settle();
        // The date label must follow the day pager even after the tap on the day that was already
        // selected.
        assertEquals(DateHelper.formatShortDate(tab, DateHelper.shiftDays(today, 1), tab.locale),
                ((TextView) tab.findViewById(R.id.tv_date)).getText().toString());
    }

    @Test
    public void afterTheScreenIsRecreatedTheHomeTabShowsOnce() {
        Tabs.open(10);
        // A second activity is built so the controller can recreate it; the one from Tabs.open
        // only serves to store the periods and settings.
        ActivityController<TabActivity> controller = Robolectric.buildActivity(TabActivity.class).setup();
        Tabs.settle();
        controller.recreate();   // e.g. the phone turned
        Tabs.settle();
        int shown = 0;
        // Counts the visible fragments of the recreated activity's manager; only the home tab
        // should be showing.
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                shown++;
            }
        }
        assertEquals(1, shown);
    }
}

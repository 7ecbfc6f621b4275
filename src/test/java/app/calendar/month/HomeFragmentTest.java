package app.calendar.month;

import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.backup.DateHelper;
import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.TabActivity;

/** The home tab: next period and ovulation cards, week strip. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Test
    public void homeShowsNextPeriodAndOvulationDates() {
        TabActivity tab = Tabs.open(10);   // 28-day cycle: next period in 18 days, ovulation in 4
        long today = DateHelper.getTodayStartMillis();

        List<String> shown = new ArrayList<>();
        Tabs.rows(tab.findViewById(R.id.recycler_view)).forEach(row -> shown.addAll(Tabs.texts(row)));
        assertTrue(shown.contains(DateHelper.formatShortDate(tab, DateHelper.shiftDays(today, 18), tab.locale)));
        assertTrue(shown.contains(DateHelper.formatShortDate(tab, DateHelper.shiftDays(today, 4), tab.locale)));
    }

    // as the month calendar: before ovulation a girl, after it a boy; the ovulation day either
    @Test
    public void homeGivesTheCalendarsGenderHints() {
        TabActivity tab = Tabs.open(10);   // ovulation in 4 days
        ViewPager pager = tab.findViewById(R.id.pager_detail);
        int today = pager.getCurrentItem();
        assertTrue(Tabs.texts((View) pager.getAdapter().instantiateItem(pager, today + 5)).contains("BOY"));
        assertTrue(Tabs.texts((View) pager.getAdapter().instantiateItem(pager, today + 4)).contains("/BOY"));
    }
}

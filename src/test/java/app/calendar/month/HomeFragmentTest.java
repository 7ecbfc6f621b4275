package app.calendar.month;

import static org.junit.Assert.assertTrue;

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
}

/*
 * Opens the report tab, tabFragments[2], with periods started 40 and 10 days ago, then checks the
 * averages it prints and that each of three rows starts its chart activity.
 */
package app.calendar.month;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.TabActivity;

/** The report tab: average cycle and period lengths, and the charts it opens. */
@RunWith(RobolectricTestRunner.class)
public class ReportFragmentTest {

    @Test
    public void summaryShowsTheAveragesAndOpensTheCharts() {
        TabActivity tab = Tabs.open(40, 10);
        tab.findViewById(R.id.tab_report).performClick();
        Tabs.settle();
        View report = tab.tabFragments[2].getView();

        // The two starts are 40 - 10 = 30 days apart, giving the cycle average of 30; the period
        // length is the 5 days Tabs.open sets.
        assertEquals("30", ((TextView) report.findViewById(R.id.cycle_length_value)).getText().toString());
        assertEquals("5", ((TextView) report.findViewById(R.id.menses_length_value)).getText().toString());
        int[] rows = {R.id.log_layout, R.id.temp_layout, R.id.intercourse_layout};
        String[] screens = {"PeriodChartActivity", "TempChartActivity", "SexChartActivity"};
        for (int i = 0; i < rows.length; i++) {
            report.findViewById(rows[i]).performClick();
            // The regex drops everything up to the last dot, leaving the simple class name to
            // compare with the array entry at the same index.
            assertEquals(screens[i], shadowOf(tab).getNextStartedActivity().getComponent().getClassName().replaceAll(".*\\.", ""));
        }
    }
}

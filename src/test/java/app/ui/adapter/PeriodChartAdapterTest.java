/*
 * Tests the period history screen. Data is prepared with Tabs.open, PeriodChartActivity is built,
 * the nth LogItemPeriodView across the list is clicked, and the AlertDialog that opens is worked.
 * Results are read from PeriodSettings after reloadPeriods, so the edit made through the dialog is
 * what gets checked.
 */
package app.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.backup.DateHelper;
import app.backup.PeriodCalculator;
import app.calendar.month.Tabs;
import app.period.config.PeriodSettings;
import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.report.PeriodChartActivity;
import lanbevo.getpregnant.getbaby.flo.model.PeriodCompat;
import lanbevo.getpregnant.getbaby.flo.view.LogItemPeriodView;

/** The period history list: a tapped period or pregnancy opens its edit dialog, whose changes are stored. */
@RunWith(RobolectricTestRunner.class)
public class PeriodChartAdapterTest {
    private PeriodChartActivity chart;

    /** Taps the nth bar of the history list (0 = newest). */
    private AlertDialog tapBar(int n) {
        chart = Robolectric.buildActivity(PeriodChartActivity.class).setup().get();
        Tabs.idle(300);   // the screen ignores taps for its first 250 ms
        RecyclerView list = chart.findViewById(R.id.recycler_view);
        // Flattens every row's LogItemPeriodView in list order before skipping n, so n counts bars
        // rather than rows.
        Tabs.rows(list).stream().flatMap(row -> Tabs.all(row, LogItemPeriodView.class).stream()).skip(n).findFirst().get().performClick();
        return Tabs.dialog();
    }

    private PeriodCompat period(int n) {
        PeriodSettings.getInstance().reloadPeriods(chart);
        return PeriodSettings.getInstance().getAllPeriods(chart).get(n);
    }

    @Test
    public void theBarsAreDrawnWithAHeight() {
        Tabs.open(40, 10);
        tapBar(0);
        // A height above zero shows the bar was measured and laid out.
        assertTrue(Tabs.all(chart.findViewById(R.id.recycler_view), LogItemPeriodView.class).get(0).getHeight() > 0);
    }

    @Test
    public void shorteningAPeriodIsSaved() {
        Tabs.open(40, 10);
        AlertDialog dialog = tapBar(0);
        // One press of data_down, followed by saving, must leave a length of 4. The stored value
        // is compared as an absolute, so its sign is not checked.
        dialog.findViewById(R.id.data_down).performClick();
        Tabs.settle();
        Tabs.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(4, Math.abs(period(0).getPeriod()));
    }

    @Test
    public void deletingAPeriodRemovesIt() {
        Tabs.open(40, 10);
        tapBar(1);
        // The negative button asks for confirmation, and its positive button deletes, leaving one
        // period.
        Tabs.press(DialogInterface.BUTTON_NEGATIVE);
        Tabs.press(DialogInterface.BUTTON_POSITIVE);
        PeriodSettings.getInstance().reloadPeriods(chart);
        assertEquals(1, PeriodSettings.getInstance().getAllPeriods(chart).size());
    }

    @Test
    public void aPregnancyGetsItsEndDateOrIsRemoved() {
        Context context = RuntimeEnvironment.getApplication();
        Tabs.open(100);
        PeriodCompat pregnancy = new PeriodCompat();   // as PregnancyActivity stores one
        long start = DateHelper.shiftDays(DateHelper.getTodayStartMillis(), -60);
        pregnancy.setStart(start);
        // A pregnancy is stored with a 280-day cycle before its end date is known.
        pregnancy.setCycle(280);
        pregnancy.setPregnancy(true);
        PeriodCalculator.addPeriod(context, pregnancy, true, true);
        PeriodCalculator.saveRecord(context, pregnancy);

        AlertDialog dialog = tapBar(0);
        Calendar end = Calendar.getInstance();
        // An end 199 days after the start is saved as a cycle of 200, so both the start day and
        // the end day are counted.
        end.setTimeInMillis(DateHelper.shiftDays(start, 199));
        ((DatePicker) dialog.findViewById(R.id.date_pick)).updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
        Tabs.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(200, period(0).getCycle());

        tapBar(0);
        // Negative and then positive remove the pregnancy mark, so the entry at index 0 is no
        // longer a pregnancy.
        Tabs.press(DialogInterface.BUTTON_NEGATIVE);
        Tabs.press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(period(0).isPregnancy());
    }
}

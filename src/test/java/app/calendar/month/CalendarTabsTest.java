/*
 * Drives the month calendar tab of a TabActivity built by Tabs.open under Robolectric. It checks
 * the day details panel, the date picker dialog, the ovulation chance label with its help legend,
 * and the jump from the year grid back into a month. Each step that taps a view is followed by
 * Tabs.settle, since the fragments update their views through work posted to the main looper.
 */
package app.calendar.month;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.backup.CalendarCellBuilder;
import app.backup.DateHelper;
import app.backup.PeriodCalculator;
import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.TabActivity;
import lanbevo.getpregnant.getbaby.flo.model.Note;

/** The month calendar with its day details and date picker, and the year calendar that opens a month. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTabsTest {

    /**
     * Opens the app with one period started ten days ago and switches to tabFragments[1], the
     * month calendar. The settle lets the tab switch finish before callers read its views.
     */
    private TabActivity openMonth() {
        TabActivity tab = Tabs.open(10);   // 28-day cycle: ovulation in 4 days
        tab.findViewById(R.id.tab_calendar).performClick();
        Tabs.settle();
        return tab;
    }

    /**
     * Searches only the month fragment's own view tree, so an id that also exists in another tab
     * resolves to the month calendar's copy.
     */
    private String text(TabActivity tab, int id) {
        return ((TextView) tab.tabFragments[1].getView().findViewById(id)).getText().toString();
    }

    @Test
    public void aDayPickedInTheDatePickerShowsItsLog() {
        long today = DateHelper.getTodayStartMillis();
        long day = DateHelper.shiftDays(today, -3);
        // The note comes from that day's calendar cell, so it already carries the cell's date. The
        // test then sets flow 2, which the details panel is expected to render with the
        // cervical_medium label.
        Note note = CalendarCellBuilder.getCell(RuntimeEnvironment.getApplication(), day).getNote();
        note.setFlow(2);
        note.setNote("headache");
        TabActivity tab = openMonth();
        PeriodCalculator.saveNote(tab, note);
        ((CalendarMonthFragment) tab.tabFragments[1]).reloadCells();
        Tabs.settle();

        tab.tabFragments[1].getView().findViewById(R.id.date_text).performClick();
        AlertDialog picker = Tabs.dialog();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(day);
        ((DatePicker) picker.findViewById(R.id.date_pick)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // The picked day is three days before today, so the dialog's days label is expected to
        // contain 3.
        assertTrue(((TextView) picker.findViewById(R.id.days)).getText().toString().contains("3"));
        Tabs.press(DialogInterface.BUTTON_POSITIVE);

        // After OK, the panel shows the picked day's full date, its note text, and the flow label
        // joined with " - ".
        assertEquals(DateHelper.formatFullDate(tab, day, tab.locale), text(tab, R.id.tv_date));
        assertEquals("headache", text(tab, R.id.note_text));
        assertEquals(tab.getString(R.string.symp_flow) + " - " + tab.getString(R.string.cervical_medium), text(tab, R.id.flow_text));
    }

    @Test
    public void ovulationDayShowsAHighChanceAndHelpTheLegend() {
        TabActivity tab = openMonth();
        ((CalendarMonthFragment) tab.tabFragments[1]).scrollToDate(DateHelper.shiftDays(DateHelper.getTodayStartMillis(), 4));
        assertEquals(tab.getString(R.string.high), text(tab, R.id.tv_pregnancy_chance));
        tab.tabFragments[1].getView().findViewById(R.id.iv_help).performClick();
        assertTrue(Tabs.dialog().isShowing());
    }

    @Test
    public void aMonthTappedInTheYearCalendarOpensInTheMonthTab() {
        TabActivity tab = openMonth();
        tab.tabFragments[1].getView().findViewById(R.id.rl_year).performClick();
        Tabs.settle();
        // tabFragments[5] is the year calendar.
        assertTrue(tab.tabFragments[5].isVisible());

        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, -2);
        // The grid index as this test computes it: twelve items per year counted from 1983, plus
        // the zero-based Calendar.MONTH. For example, year 1983 + 2 with MONTH 4 gives 2 * 12 + 4
        // = 28.
        int position = (month.get(Calendar.YEAR) - 1983) * 12 + month.get(Calendar.MONTH);
        GridView grid = tab.tabFragments[5].getView().findViewById(R.id.gv_year);
        // A null view, with the position passed as both position and id, is enough for the grid's
        // item click listener to act as on a tap.
        grid.performItemClick(null, position, position);
        Tabs.settle();

        assertTrue(tab.tabFragments[1].isVisible());
        // The month tab is then expected to select the first day of the tapped month.
        long first = DateHelper.buildDateMillis(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1);
        assertEquals(DateHelper.formatFullDate(tab, first, tab.locale), text(tab, R.id.tv_date));
    }
}

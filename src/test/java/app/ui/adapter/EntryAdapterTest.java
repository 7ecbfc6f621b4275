/*
 * Drives the day-entry screen through its RecyclerView. openDay opens the tab screen with prepared
 * cycle data, then starts EntryActivity for one day's start time. Tests find rows by their title
 * text through the Tabs helpers, click icons inside them and read the day's stored note back
 * through CalendarCellBuilder. The flow, symptom, mucus, test-result, cervix and free-text rows
 * are covered.
 */
package app.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.backup.CalendarCellBuilder;
import app.backup.DateHelper;
import app.calendar.month.Tabs;
import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.EntryActivity;
import lanbevo.getpregnant.getbaby.flo.activity.TabActivity;

/** The day log: each row the user taps is stored in the day's note. */
@RunWith(RobolectricTestRunner.class)
public class EntryAdapterTest {
    private EntryActivity entry;
    private RecyclerView list;

    private void openDay(long date) {
        TabActivity tab = Tabs.open(2);   // today is the third bleeding day
        // The date extra is a start-of-day time in millis, either today's or today's shifted by
        // whole days.
        entry = Robolectric.buildActivity(EntryActivity.class, new Intent(tab, EntryActivity.class).putExtra("date", date)).setup().get();
        list = entry.findViewById(R.id.recycle_view_layout);
        Tabs.idle(300);   // the screen ignores taps for its first 250 ms
    }

    private View row(int title) {
        // Matches the row by its displayed title string, so the lookup follows the resources'
        // current language.
        return Tabs.row(list, entry.getString(title));
    }

    private lanbevo.getpregnant.getbaby.flo.model.Note stored(long date) {
        return CalendarCellBuilder.getCell(entry, date).getNote();
    }

    @Test
    public void flowTapOnABleedingDayIsStoredAndASecondTapClearsIt() {
        long today = DateHelper.getTodayStartMillis();
        openDay(today);
        View flow = row(R.string.symp_flow);
        // The third flow icon stores 3, and clicking the same icon again stores 0.
        flow.findViewById(R.id.item_img3).performClick();
        assertEquals(3, stored(today).getFlow());
        flow.findViewById(R.id.item_img3).performClick();
        assertEquals(0, stored(today).getFlow());
    }

    @Test
    public void symptomAndMucusTapsAreStored() {
        long today = DateHelper.getTodayStartMillis();
        openDay(today);
        row(R.string.notelist_symptom).findViewById(R.id.item_img).performClick();
        row(R.string.entry_cm_title).findViewById(R.id.item_img2).performClick();
        // One tapped symptom gives exactly one id, and the mucus row's second icon is stored as
        // the single id 1.
        assertEquals(1, stored(today).getSymptomIds(entry, true).size());
        assertEquals(java.util.Arrays.asList(1), stored(today).getCervicalMucusIds());
    }

    @Test
    public void testResultAndCervixChosenInTheirDialogsAreStored() {
        long today = DateHelper.shiftDays(DateHelper.getTodayStartMillis(), -5);   // a day without bleeding
        openDay(today);
        row(R.string.tests_monitors).findViewById(R.id.item_img).performClick();
        Dialog tests = ShadowDialog.getLatestDialog();
        // Choosing ovulation_p_layout and saving stores 1 as the ovulation test result.
        tests.findViewById(R.id.ovulation_p_layout).performClick();
        tests.findViewById(R.id.save_layout).performClick();
        assertEquals(1, stored(today).getOvulationTest());
        Tabs.settle();   // the dialog's dismissal frees the screen for the next one

        View cervixRow = row(R.string.cervix_texture);
        ((ViewGroup) cervixRow.findViewById(R.id.ll_content)).getChildAt(3).findViewById(R.id.item_img).performClick();
        Dialog cervix = ShadowDialog.getLatestDialog();
        cervix.findViewById(R.id.position_l_layout).performClick();
        cervix.findViewById(R.id.save_layout).performClick();
        assertEquals(1, stored(today).getCervicalPosition());
    }

    @Test
    public void noteTypedIsStoredOnLeaving() {
        long day = DateHelper.shiftDays(DateHelper.getTodayStartMillis(), -2);
        openDay(day);
        // Takes the first EditText found across all rows, which is the only note field the test
        // uses.
        EditText note = (EditText) Tabs.rows(list).stream().flatMap(row -> Tabs.all(row, EditText.class).stream()).findFirst().get();
        note.setText("cramps after lunch");
        // goBack is the step that stores the typed text in this test, so the read comes after it.
        entry.goBack();
        assertEquals("cramps after lunch", stored(day).getNote());
    }
}

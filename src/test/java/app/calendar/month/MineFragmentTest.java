/*
 * Opens the Mine tab before each test, then taps rows of its settings ListView, matched by the
 * string id each Reminder item carries. Each test checks the activity or intent started, the value
 * a chooser dialog stored, or the wiped periods. tapRow clicks and settles, and started reads the
 * next intent Robolectric recorded for the activity.
 */
package app.calendar.month;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.backup.SettingsUtils;
import app.database.DataAccess;
import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.TabActivity;
import lanbevo.getpregnant.getbaby.flo.model.Reminder;

/** The Mine tab's settings menu: each row opens its screen or its chooser, and a choice is stored. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    private TabActivity tab;

    @Before
    public void openMine() {
        tab = Tabs.open(10);
        tab.findViewById(R.id.tab_setting).performClick();
        Tabs.settle();
    }

    /**
     * Searches adapter items rather than child views, so rows below the visible area are found
     * too. A row matches when its Reminder id equals the title string id; if no row matches, the
     * test fails with the resolved title.
     */
    private void tapRow(int title) {
        ListView list = tab.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof Reminder && ((Reminder) row).getId() == title) {
                list.performItemClick(null, i, i);
                Tabs.settle();
                return;
            }
        }
        throw new AssertionError("no row " + tab.getString(title));
    }

    private String started() {
        Intent next = shadowOf(tab).getNextStartedActivity();
        // An explicit intent yields its short class name; an intent with no component, such as a
        // share, yields its action instead.
        return next.getComponent() != null ? next.getComponent().getShortClassName() : next.getAction();
    }

    @Test
    public void rowsOpenTheirSettingScreens() {
        int[] rows = {R.string.cycle_length, R.string.period_length, R.string.set_ovulation_length, R.string.pregnancy_mode,
                R.string.set_reminders, R.string.password_hint, R.string.baby_gender_prediction};
        String[] screens = {"SettingCycleActivity", "SettingMensesActivity", "SettingOvulationActivity", "PregnancyActivity",
                "ReminderActivity", "MinePinActivity", "GenderDialogActivity"};
        // The two arrays are paired by index: each row's tap must start the screen at the same
        // index. The screen name also serves as the failure message.
        for (int i = 0; i < rows.length; i++) {
            tapRow(rows[i]);
            assertTrue(screens[i], started().endsWith(screens[i]));
        }
        tapRow(R.string.share_with_friend);
        // Sharing starts an implicit intent, so started() returns its action.
        assertEquals(Intent.ACTION_SEND, started());
    }

    @Test
    public void unitAndFirstWeekdayChoicesAreStored() {
        tapRow(R.string.metric_system);
        // Picks the second entry of the unit chooser, expected to be stored as index 1.
        Tabs.dialog().getListView().performItemClick(null, 1, 1);
        assertEquals(1, SettingsUtils.getMetricUnit(tab));

        tapRow(R.string.first_day_of_week);
        Tabs.dialog().getListView().performItemClick(null, 2, 2);   // the third choice is stored as 6
        assertEquals(6, SettingsUtils.getFirstDayOfWeek(tab));
    }

    @Test
    public void languageChoiceIsSavedBeforeTheRestart() {
        tapRow(R.string.set_language);
        Tabs.dialog().getListView().performItemClick(null, 2, 2);
        // The saved index is read straight from the settings, before any restart could run.
        assertEquals(2, SettingsUtils.getSavedLanguageIndex(tab));
    }

    @Test
    public void feedbackAndRatingOpenTheirDialogs() {
        tapRow(R.string.bug_dialog_title);
        assertTrue(Tabs.dialog().isShowing());
        Tabs.dialog().dismiss();
        new app.dialog.RatingHelper().askForRating(tab, () -> { });   // as the rate row and TabActivity ask
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deleteAllDataWipesThePeriods() {
        tapRow(R.string.delete_all_data);
        Tabs.press(DialogInterface.BUTTON_POSITIVE);   // the restart 200 ms later is not reached
        // After the wipe, querying with an empty filter must return no periods.
        assertEquals(0, DataAccess.queryUserPeriods(tab, "", true).size());
    }
}

/*
 * Robolectric tests that drive the day log screen and the period editor as a user would, each
 * starting from a returning user set up by Screens.user. One test counts today's rows and checks
 * that tapping the temperature image starts the temperature logger with a "cell" extra. Another
 * opens a day three days ahead and expects a single row. The last taps day 1 of the current month
 * in the editor, saves, and reads the stored period back.
 */
package lanbevo.getpregnant.getbaby.flo.activity;

import static lanbevo.getpregnant.getbaby.flo.activity.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.backup.DateHelper;
import app.database.DataAccess;
import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.entry.NoteTempActivity;

/** The day log screen's rows and the period-days editor. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class DayLogTest {
    private Context context;

    @Before
    public void setUp() {
        // Runs before each test: resets the PeriodSettings singleton and makes uid 0 the current
        // user.
        context = Screens.user();
    }

    @Test
    public void todayHasEveryRowAndTheTemperatureRowOpensTheLogger() {
        Activity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        // Advances half a second of main-looper time so posted work can fill the list before its
        // rows are counted.
        idle(500);
        // Today shows seven rows.
        assertEquals(7, ((RecyclerView) entry.findViewById(R.id.recycle_view_layout)).getAdapter().getItemCount());

        entry.findViewById(R.id.life_img).performClick();
        Intent started = shadowOf(entry).getNextStartedActivity();
        assertEquals(NoteTempActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.hasExtra("cell"));
    }

    @Test
    public void aFutureDayHasOnlyTheNoteRow() {
        // Three days after today's start, so the screen opens on a future day.
        Intent intent = new Intent(context, EntryActivity.class)
                .putExtra("date", DateHelper.shiftDays(DateHelper.getTodayStartMillis(), 3));
        Activity entry = Robolectric.buildActivity(EntryActivity.class, intent).setup().get();
        assertEquals(1, ((RecyclerView) entry.findViewById(R.id.recycle_view_layout)).getAdapter().getItemCount());
    }

    @Test
    public void tappingADayAndSavingStoresAPeriod() {
        Activity edit = Robolectric.buildActivity(PeriodEditActivity.class).setup().get();
        // Lets background loading finish, so the month rows exist before the tap searches them.
        Screens.settle();
        Screens.tapFirstDayOfMonth(edit, R.id.calendar_layout);
        edit.findViewById(R.id.done_layout).performClick();
        // Waits for the save's background work before finishing is checked and the store is read.
        Screens.settle();
        assertTrue(edit.isFinishing());
        // The stored start is a year-month-day number, compared with day 1 of the current month in
        // the same form.
        assertEquals(Screens.firstOfMonth(), DataAccess.queryUserPeriods(context, "", true).get(0).getDbStart());
    }
}

/*
 * Drives PregnancyActivity and checks the stored period record and the pregnancy mode flag.
 * pregnantSince writes a pregnancy record that began the given number of days ago, with a 280-day
 * cycle and a 4-day period. It then has PeriodSettings load periods and turns the mode on, so a
 * test starts mid-pregnancy. stored reads the first record queryUserPeriods returns, and open
 * builds the screen from an intent and idles for a second.
 */
package lanbevo.getpregnant.getbaby.flo.activity.setting.pregnancy;

import static lanbevo.getpregnant.getbaby.flo.activity.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.backup.DateHelper;
import app.backup.SettingsUtils;
import app.database.DataAccess;
import app.period.config.PeriodSettings;
import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.Screens;
import lanbevo.getpregnant.getbaby.flo.model.PeriodCompat;

/** Pregnancy mode: start, edit the week, end it, and the baby born. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class PregnancyModeTest {
    private Context context;
    private long today;

    @Before
    public void setUp() {
        context = Screens.user();
        today = DateHelper.getTodayStartMillis();
    }

    private void pregnantSince(int days) {
        PeriodCompat p = new PeriodCompat();
        p.setStart(DateHelper.shiftDays(today, -days));
        p.setCycle(280);
        p.setPeriod(4);
        p.setPregnancy(true);
        DataAccess.insertPeriod(context, p, false);
        // Loads the periods only while PeriodSettings holds none, so it must come after the insert
        // to pick up the new record.
        PeriodSettings.getInstance().loadPeriodsIfEmpty(context);
        SettingsUtils.setPregnancyMode(context, true);
    }

    private PeriodCompat stored() {
        // Only index 0 is read, so each test keeps a single record.
        return DataAccess.queryUserPeriods(context, "", true).get(0);
    }

    private Activity open(Intent intent) {
        Activity a = Robolectric.buildActivity(PregnancyActivity.class, intent).setup().get();
        idle(1000);
        return a;
    }

    @Test
    public void startsAtTheChosenWeek() {
        Activity a = open(new Intent(context, PregnancyActivity.class));
        // Continue moves on and next saves. The default choice gives a start 21 days back, which
        // is three weeks.
        a.findViewById(R.id.rl_continue).performClick();
        idle(1000);
        a.findViewById(R.id.rl_next).performClick();

        assertTrue(stored().isPregnancy());
        assertEquals(DateHelper.dayToYmdNumber(DateHelper.shiftDays(today, -21)), stored().getDbStart());
        assertTrue(SettingsUtils.isPregnancyMode(context));
    }

    @Test
    public void editingTheWeekMovesTheStart() {
        pregnantSince(21);
        Activity a = open(new Intent(context, PregnancyActivity.class));
        a.findViewById(R.id.ll_week).performClick();
        // Picker item 9 means 9 weeks, so the start moves to 63 days ago (9 × 7).
        Screens.pick(9);
        // Menu item id 1 saves the new week and closes the screen.
        shadowOf(a).clickMenuItem(1);

        assertEquals(DateHelper.dayToYmdNumber(DateHelper.shiftDays(today, -63)), stored().getDbStart());
        assertTrue(a.isFinishing());
    }

    @Test
    public void endingTurnsTheRecordBackIntoAPeriod() {
        pregnantSince(60);
        Activity a = open(new Intent(context, PregnancyActivity.class));
        a.findViewById(R.id.rl_end).performClick();
        // Ending asks twice, and both dialogs are answered with the positive button.
        Screens.answer(DialogInterface.BUTTON_POSITIVE);
        Screens.answer(DialogInterface.BUTTON_POSITIVE);

        assertFalse(stored().isPregnancy());
        assertFalse(SettingsUtils.isPregnancyMode(context));
    }

    @Test
    public void theBirthDayEndsThePregnancy() {
        pregnantSince(270);
        // The ConfirmBorn extra opens the birth flow instead of the start flow.
        Activity a = open(new Intent(context, PregnancyActivity.class).putExtra("ConfirmBorn", true));
        a.findViewById(R.id.rl_continue).performClick();
        idle(1000);
        // The 1st of the shown month is tapped as the birth day, and firstOfMonth gives the same
        // day as yyyymmdd for the check.
        Screens.tapFirstDayOfMonth(a, R.id.rv_calendar);
        a.findViewById(R.id.rl_done).performClick();

        long born = DateHelper.yyyymmddToMillis(Screens.firstOfMonth());
        // The cycle becomes the pregnancy's inclusive length, days from start to birth plus one; a
        // birth on the start day would give 1.
        assertEquals(DateHelper.daysBetween(DateHelper.shiftDays(today, -270), born) + 1, stored().getCycle());
        assertFalse(SettingsUtils.isPregnancyMode(context));
    }
}

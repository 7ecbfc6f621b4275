/*
 * Tests the splash screen's routing and both first-run flows, the step wizard and the chat, each
 * of which can set up cycle tracking or pregnancy. Views are clicked by id and followed by long
 * looper idles, and wheels are turned with synthetic touches. Results are then read back through
 * SettingsUtils and DataAccess. onlyPeriod requires exactly one stored period. assertPregnantSince
 * checks that period's 280-day cycle and a start date counted back from today.
 */
package lanbevo.getpregnant.getbaby.flo.activity;

import static lanbevo.getpregnant.getbaby.flo.activity.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.backup.DateHelper;
import app.backup.SettingsUtils;
import app.database.DataAccess;
import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.pin.PinActivity;
import lanbevo.getpregnant.getbaby.flo.model.PeriodCompat;
import lanbevo.getpregnant.getbaby.flo.view.CycleWheelView;
import lanbevo.getpregnant.getbaby.flo.view.calendar.edit.DayView;

/** The start routing and both first-run setups. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class StartAndSetupTest {

    @Test
    public void splashRoutesFirstLaunchPinAndReturningUser() {
        // No user has been made yet, so the splash sees a first launch.
        assertEquals(WelcomeChatActivity.class.getName(), splashNext());

        Context context = Screens.user();
        // Once a user exists, the splash routes to the main tabs.
        assertEquals(TabActivity.class.getName(), splashNext());

        ContentValues pin = new ContentValues();
        pin.put("password", "1234");
        // Storing a password on user 0 makes the splash route to the PIN screen.
        DataAccess.updateUser(context, pin, 0);
        assertEquals(PinActivity.class.getName(), splashNext());
    }

    private String splashNext() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Four seconds of looper time let delayed routing run before finishing and the started
        // activity are checked.
        idle(4000);
        assertTrue(splash.isFinishing());
        return Screens.next(splash);
    }

    @Test
    public void wizardStoresCycleSettingsAndFirstPeriod() {
        Context context = RuntimeEnvironment.getApplication();
        Activity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idle(1000);
        tapAndWait(w, R.id.rl_new);
        tapAndWait(w, R.id.ll_type_cycle);
        // The asserts below expect wheel index 5 to store a period length of 6.
        turn(w.findViewById(R.id.cwv1), 5);
        tapAndWait(w, R.id.rl_next);
        // The asserts below expect index 14 to store a cycle length of 30.
        turn(w.findViewById(R.id.cwv2), 14);
        tapAndWait(w, R.id.rl_next);
        View day = Screens.find(w.findViewById(R.id.rv_calendar), v -> v instanceof DayView);
        // The first day cell must match the first weekday header's width within 1 pixel, so days
        // line up under their weekdays.
        assertEquals(w.findViewById(R.id.first_of_week).getWidth(), day.getWidth(), 1);   // under its weekday
        Screens.tapFirstDayOfMonth(w, R.id.rv_calendar);
        tapAndWait(w, R.id.rl_next);

        assertEquals(30, SettingsUtils.getCycleLength(context, -1));
        assertEquals(6, SettingsUtils.getPreferences(context).getInt("period_length", -1));
        assertEquals(Screens.firstOfMonth(), onlyPeriod(context).getDbStart());
        assertEquals(TabActivity.class.getName(), Screens.next(w));
    }

    @Test
    public void wizardStartsPregnancyFromTheWeek() {
        Context context = RuntimeEnvironment.getApplication();
        Activity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idle(1000);
        tapAndWait(w, R.id.rl_new);
        tapAndWait(w, R.id.ll_type_pregnancy);
        // The index counts weeks: 9 gives a start 9 × 7 = 63 days before today.
        turn(w.findViewById(R.id.cwv4), 9);
        tapAndWait(w, R.id.rl_next);

        assertPregnantSince(context, 9 * 7);
        assertTrue(w.isFinishing());
    }

    @Test
    public void chatStoresCycleSettingsAndFirstPeriod() {
        Context context = RuntimeEnvironment.getApplication();
        Activity chat = Robolectric.buildActivity(WelcomeChatActivity.class).setup().get();
        // Ten seconds of looper time let the chat's delayed steps appear before the first tap.
        idle(10000);
        tapAndWait(chat, R.id.ll_type_cycle);
        // The value rows are tapped without turning a wheel, so their shown values are kept; the
        // asserts expect 4 and 28.
        tapAndWait(chat, R.id.rl_menses_value);
        tapAndWait(chat, R.id.rl_cycle_value);
        Screens.tapFirstDayOfMonth(chat, R.id.rv_calendar);
        tapAndWait(chat, R.id.rl_date_value);

        assertEquals(28, SettingsUtils.getCycleLength(context, -1));
        assertEquals(4, SettingsUtils.getPreferences(context).getInt("period_length", -1));
        assertEquals(Screens.firstOfMonth(), onlyPeriod(context).getDbStart());
        // The chat moves on to the tabs only after a further delay.
        idle(10000);
        assertEquals(TabActivity.class.getName(), Screens.next(chat));
    }

    @Test
    public void chatStartsPregnancyFromTheWeek() {
        Context context = RuntimeEnvironment.getApplication();
        Activity chat = Robolectric.buildActivity(WelcomeChatActivity.class).setup().get();
        idle(10000);
        tapAndWait(chat, R.id.ll_type_pregnancy);
        // Accepting the shown week gives 3 weeks, 21 days.
        tapAndWait(chat, R.id.rl_pregnancy_value);

        assertPregnantSince(context, 3 * 7);
    }

    /** Turns the wheel a row at a time, tapping the row below or above the middle, as a person does. */
    private static void turn(CycleWheelView wheel, int index) {
        // Capped at 100 steps, so a wheel that never reaches the index ends the loop instead of
        // hanging, and the later asserts fail.
        for (int i = 0; i < 100 && wheel.getSelection() != index; i++) {
            // Taps a fifth of the height below the middle to move forward, or above it to move
            // back; a 500 px wheel is tapped at 350 or 150.
            float y = wheel.getHeight() / 2f + (index > wheel.getSelection() ? 1 : -1) * wheel.getHeight() / 5f;
            long t = SystemClock.uptimeMillis();
            // A down and an up at the same point, 50 ms apart, form one tap.
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, y, 0));
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, wheel.getWidth() / 2f, y, 0));
            // Lets the wheel's scroll settle before getSelection is read again.
            idle(1000);
        }
    }

    static void tapAndWait(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        // Eight seconds cover any delayed transition the click starts.
        idle(8000);
    }

    private static PeriodCompat onlyPeriod(Context context) {
        // Fails on none or more than one stored period.
        assertEquals(1, DataAccess.queryUserPeriods(context, "", true).size());
        return DataAccess.queryUserPeriods(context, "", true).get(0);
    }

    private static void assertPregnantSince(Context context, int days) {
        PeriodCompat p = onlyPeriod(context);
        assertTrue(p.isPregnancy());
        assertEquals(280, p.getCycle());
        // Today's start shifted back by the given days, in the stored year-month-day form; 63 days
        // means nine weeks ago.
        assertEquals(DateHelper.dayToYmdNumber(DateHelper.shiftDays(DateHelper.getTodayStartMillis(), -days)), p.getDbStart());
        assertTrue(SettingsUtils.isPregnancyMode(context));
    }
}

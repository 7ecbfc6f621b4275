/*
 * Tests the temperature logger and the temperature settings screen, each opened for today with a
 * "cell" extra from CalendarCellBuilder. Start values are seeded through SettingsUtils.setLastTemp
 * or a directly inserted note, and read back from DataAccess in Celsius. Unit 1 shows the
 * Fahrenheit label. In the decimals popup, row 0 gives two decimals and row 1 gives one.
 */
package lanbevo.getpregnant.getbaby.flo.activity.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.backup.CalendarCellBuilder;
import app.backup.DateHelper;
import app.backup.SettingsUtils;
import app.database.DataAccess;
import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.Screens;
import lanbevo.getpregnant.getbaby.flo.model.Note;

/** Logging the body temperature and its unit settings. */
@RunWith(RobolectricTestRunner.class)
public class TemperatureTest {
    private Context context;
    private long today;

    @Before
    public void setUp() {
        // Each test starts as user 0 with a reset PeriodSettings singleton.
        context = Screens.user();
        // Start of today, the date key of the note that is saved and read.
        today = DateHelper.getTodayStartMillis();
    }

    private <T extends Activity> T open(Class<T> screen) {
        Intent intent = new Intent(context, screen).putExtra("cell", CalendarCellBuilder.getCell(context, today));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void savesTheWheelValueAndDeletesIt() {
        // The wheel starts at the last temperature, so pressing done without turning it saves
        // 36.55.
        SettingsUtils.setLastTemp(context, 36.55f);
        open(NoteTempActivity.class).findViewById(R.id.done_layout).performClick();
        // The 0.006 tolerance allows small rounding of the float 36.55 on its way to the stored
        // double.
        assertEquals(36.55, DataAccess.getNote(context, today).getTemperature(), 0.006);

        Activity again = open(NoteTempActivity.class);
        // After a save, reopening shows the delete button.
        assertEquals(View.VISIBLE, again.findViewById(R.id.delete_layout).getVisibility());
        again.findViewById(R.id.delete_layout).performClick();
        // A temperature of 0 on today's cell means it was removed.
        assertEquals(0, CalendarCellBuilder.getCell(context, today).getNote().getTemperature(), 0);
    }

    @Test
    public void fahrenheitIsStoredInCelsius() {
        // Unit 1 is Fahrenheit, as the label check below shows.
        SettingsUtils.setTempUnit(context, 1);
        SettingsUtils.setLastTemp(context, 37.0f);
        Activity log = open(NoteTempActivity.class);
        assertEquals(log.getString(R.string.F), ((TextView) log.findViewById(R.id.tv_unit)).getText().toString());
        log.findViewById(R.id.done_layout).performClick();
        // The wheel shows Fahrenheit, but the store still holds 37.0 °C.
        assertEquals(37.0, DataAccess.getNote(context, today).getTemperature(), 0.01);
    }

    @Test
    public void unitAndPrecisionAreStoredAtOnce() {
        SettingsUtils.setLastTemp(context, 37.0f);
        Activity set = open(TempSetActivity.class);
        set.findViewById(R.id.unit_layout).performClick();
        Screens.pick(1);
        assertEquals(1, SettingsUtils.getTempUnit(context));
        set.findViewById(R.id.format_layout).performClick();
        Screens.pick(1);
        assertEquals(1, SettingsUtils.getTempPrecision(context));
        // 37.0 °C shown in Fahrenheit with one decimal: 37 × 9 / 5 + 32 = 98.6.
        assertEquals("98.6", ((TextView) set.findViewById(R.id.format_value)).getText().toString());
    }

    // 98.24 °F is stored as 36.8 °C; the wheel shows tenths
    private Activity openAt98_24(Class<? extends Activity> screen) {
        SettingsUtils.setTempUnit(context, 1);
        // Precision 1 shows tenths, so the wheel shows 98.2.
        SettingsUtils.setTempPrecision(context, 1);
        Note note = new Note();
        note.setDate(today);
        note.setTemperature(36.8);
        // Inserted straight into the store, so the screen sees a value with more precision than
        // its wheel shows.
        DataAccess.insertNote(context, note);
        return open(screen);
    }

    @Test
    public void openingTheWheelKeepsTheStoredValue() {
        openAt98_24(NoteTempActivity.class).findViewById(R.id.done_layout).performClick();
        // 98.2 °F converts back to about 36.78 °C, so the tight tolerance fails if opening the
        // wheel and saving rounds the value through its tenths display.
        assertEquals(36.8, DataAccess.getNote(context, today).getTemperature(), 0.0001);
    }

    @Test
    public void eachDecimalsChoiceShowsTheValueAtItsPrecision() {
        openAt98_24(TempSetActivity.class).findViewById(R.id.format_layout).performClick();
        // The decimals popup list, one row per precision choice.
        ViewGroup list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_layout);
        // Row 0 shows two decimals and row 1 shows one.
        assertEquals("98.24", ((TextView) list.getChildAt(0).findViewById(R.id.value)).getText().toString());
        assertEquals("98.2", ((TextView) list.getChildAt(1).findViewById(R.id.value)).getText().toString());
    }
}

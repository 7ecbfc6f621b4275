/*
 * Drives the three length setting screens through one helper and reads the results back from
 * SettingsUtils. pickBackAndSave taps a row, picks a list item, leaves with back and confirms the
 * save dialog. Picker items are offsets, not lengths: item 14 saves a 30-day cycle, item 5 a 6-day
 * period and item 11 a 12-day luteal phase. So the cycle list starts at 16 and the other two start
 * at 1.
 */
package lanbevo.getpregnant.getbaby.flo.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.backup.SettingsUtils;
import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.Screens;

/** Cycle, period and luteal length settings: pick a fixed length, go back, save. */
@RunWith(RobolectricTestRunner.class)
public class LengthSettingsTest {
    private Context context;

    @Before
    public void setUp() {
        context = Screens.user();
    }

    /**
     * Order matters: the save dialog is answered only after back, which is the step that brings it
     * up.
     */
    private static void pickBackAndSave(Activity a, int row, int item) {
        a.findViewById(row).performClick();
        Screens.pick(item);
        Screens.back(a);
        Screens.answer(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void fixedCycleLength() {
        Activity a = Robolectric.buildActivity(SettingCycleActivity.class).setup().get();
        pickBackAndSave(a, R.id.cycle_set_layout, 14);
        assertTrue(a.isFinishing());
        assertEquals(30, SettingsUtils.getCycleLength(context, 0));
        // Choosing a fixed cycle length also leaves the average type at 4.
        assertEquals(4, SettingsUtils.getAverageType(context));
    }

    @Test
    public void fixedPeriodLength() {
        Activity a = Robolectric.buildActivity(SettingMensesActivity.class).setup().get();
        pickBackAndSave(a, R.id.period_set_layout, 5);
        assertTrue(a.isFinishing());
        // The period length is read straight from the preferences key, with 0 as the fallback.
        assertEquals(6, SettingsUtils.getPreferences(context).getInt("period_length", 0));
        assertEquals(4, SettingsUtils.getCycleMode(context));
    }

    @Test
    public void lutealLength() {
        Activity a = Robolectric.buildActivity(SettingOvulationActivity.class).setup().get();
        pickBackAndSave(a, R.id.ovulation_set_layout, 11);
        assertTrue(a.isFinishing());
        assertEquals(12, SettingsUtils.getOvulationLength(context));
    }

    // Rules: a cycle outside 21-36 days and a luteal phase over 20 days ask before they are kept.
    @Test
    public void unusualLengthsAskFirst() {
        Activity cycle = Robolectric.buildActivity(SettingCycleActivity.class).setup().get();
        // Written 40 - 16 to give item 24, a 40-day cycle, which is outside 21 to 36 days.
        pickBackAndSave(cycle, R.id.cycle_set_layout, 40 - 16);
        // Before the warning is answered, the stored cycle still reads 28.
        assertEquals(28, SettingsUtils.getCycleLength(context, 28));
        Screens.answer(DialogInterface.BUTTON_NEGATIVE); // continue with 40
        assertEquals(40, SettingsUtils.getCycleLength(context, 28));

        Activity luteal = Robolectric.buildActivity(SettingOvulationActivity.class).setup().get();
        // Item 24 is a 25-day luteal phase, over 20 days, so a warning dialog appears.
        pickBackAndSave(luteal, R.id.ovulation_set_layout, 24);
        // Tapping the dialog's top view leaves the luteal length at 14 and still closes the
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.top).performClick();
        assertEquals(14, SettingsUtils.getOvulationLength(context));
        assertTrue(luteal.isFinishing());
    }
}

/*
 * Checks the reminder list and two reminder editors through SettingsUtils, where flags and JSON
 * settings are written before a screen opens and read back after back. The list test finds rows by
 * their visible text and follows the intents they start. The fertile editor is
 * PeriodRemindSetActivity opened with the model extra 2. Its saved JSON keeps the chosen day and a
 * describe text, and the folic editor saves an enable flag.
 */
package lanbevo.getpregnant.getbaby.flo.activity.setting.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.backup.AppPrefs;
import app.backup.DateHelper;
import app.backup.SettingsUtils;
import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.Screens;

/** The reminder list and the period and folic reminder editors. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class RemindersTest {
    private Context context;

    @Before
    public void setUp() {
        context = Screens.user();
    }

    @Test
    public void theListShowsTheTimesAndOpensTheEditors() {
        // Reminder flags form a bit set: 1 is set here, and the fertile switch adds 2, as the 1 |
        // 2 check below shows.
        SettingsUtils.setReminderFlags(context, 1);
        SettingsUtils.savePeriodReminder(context, "{\"day\":1,\"hour\":8,\"minute\":30}");
        SettingsUtils.setFolicConfig(context, "{\"enable\":true,\"hour\":21,\"minute\":5}");
        AppPrefs.setShowFolic(context, true);
        Activity list = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        Screens.idle(500);
        android.view.View root = list.getWindow().getDecorView();
        // Expected times come from formatClockTime, so the device's 12- or 24-hour setting does
        // not matter.
        assertNotNull(Screens.find(root, DateHelper.formatClockTime(context, 8, 30)));
        assertNotNull(Screens.find(root, DateHelper.formatClockTime(context, 21, 5)));

        Screens.tap(root, list.getString(R.string.fertile_active));
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(PeriodRemindSetActivity.class.getName(), started.getComponent().getClassName());
        // The model extra 2 selects the fertile reminder in the shared period editor.
        assertEquals(2, started.getIntExtra("model", 0));
        Screens.tap(root, list.getString(R.string.folic));
        assertEquals(FolicRemindSetActivity.class.getName(), Screens.next(list));
    }

    @Test
    public void theFertileReminderStoresItsDayAndFlag() throws Exception {
        SettingsUtils.setReminderFlags(context, 1);
        Intent intent = new Intent(context, PeriodRemindSetActivity.class).putExtra("model", 2);
        Activity edit = Robolectric.buildActivity(PeriodRemindSetActivity.class, intent).setup().get();
        // The switch sets the fertile flag, and the picker then stores day 3.
        edit.findViewById(R.id.switch_layout).performClick();
        edit.findViewById(R.id.reminder_layout).performClick();
        Screens.pick(3);
        Screens.back(edit);

        assertEquals(1 | 2, SettingsUtils.getReminderFlags(context));
        JSONObject saved = new JSONObject(SettingsUtils.getFertilityReminderJson(context));
        assertEquals(3, saved.getInt("day"));
        assertEquals("", saved.getString("describe")); // the default text followed the day

        // A fresh editor on the same intent. A custom text typed before the day changes must
        // survive the change.
        edit = Robolectric.buildActivity(PeriodRemindSetActivity.class, intent).setup().get();
        ((TextView) edit.findViewById(R.id.notification_text)).setText("Buy tests");
        edit.findViewById(R.id.reminder_layout).performClick();
        Screens.pick(5);
        Screens.back(edit);
        saved = new JSONObject(SettingsUtils.getFertilityReminderJson(context));
        assertEquals(5, saved.getInt("day"));
        assertEquals("Buy tests", saved.getString("describe"));
    }

    @Test
    public void theFolicReminderIsSavedOnAndOff() throws Exception {
        Activity folic = Robolectric.buildActivity(FolicRemindSetActivity.class).setup().get();
        // Leaving the folic editor untouched saves it enabled, and one switch tap saves it
        // disabled.
        Screens.back(folic);
        assertTrue(new JSONObject(SettingsUtils.getFolicReminderJson(context)).getBoolean("enable"));

        folic = Robolectric.buildActivity(FolicRemindSetActivity.class).setup().get();
        folic.findViewById(R.id.switch_layout).performClick();
        Screens.back(folic);
        assertFalse(new JSONObject(SettingsUtils.getFolicReminderJson(context)).getBoolean("enable"));
    }
}

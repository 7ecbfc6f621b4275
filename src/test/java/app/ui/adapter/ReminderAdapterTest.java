/*
 * Checks the reminder list's switches against the stored reminder bit flags. It sets flags, taps
 * switches found by their title, and reads the flags back or inspects the intent that was started.
 */
package app.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.backup.SettingsUtils;
import app.calendar.month.Tabs;
import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.TabActivity;
import lanbevo.getpregnant.getbaby.flo.activity.setting.reminder.ReminderActivity;

/** The reminder switches: an on switch turns its reminder off, an off one opens its setting screen. */
@RunWith(RobolectricTestRunner.class)
public class ReminderAdapterTest {

    private void tapSwitch(ReminderActivity screen, int title) {
        // Collects every view under the titled row and keeps those holding both a switch and the
        // title text.
        View item = Tabs.all(Tabs.row(screen.findViewById(R.id.recycle_view_layout), screen.getString(title)), View.class).stream()
                .filter(v -> v.findViewById(R.id.item_swich) != null && Tabs.texts(v).contains(screen.getString(title)))
                .reduce((outer, inner) -> inner).get();
        item.findViewById(R.id.item_swich).performClick();
    }

    @Test
    public void switchesTurnRemindersOffOrOpenTheirSettings() {
        TabActivity tab = Tabs.open(10);
        // 1 | 4 sets bits 1 and 4, giving 5.
        SettingsUtils.setReminderFlags(tab, 1 | 4);
        ReminderActivity screen = Robolectric.buildActivity(ReminderActivity.class).setup().get();

        tapSwitch(screen, R.string.legend_period);
        // Clearing the period bit 1 from 5 leaves 4.
        assertEquals(4, SettingsUtils.getReminderFlags(tab));

        tapSwitch(screen, R.string.fertile_active);
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The fertile reminder's flag 2 is not in 5, so its switch is off and the tap opens the
        // settings screen with model 2.
        assertEquals(2, next.getIntExtra("model", 0));
    }
}

/*
 * Shows a TimePickerDialog over a tab opened by Tabs.open, sets 21:45 on its TimePicker and
 * presses the positive button, expecting the callback to receive that hour and minute.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.calendar.month.Tabs;
import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.TabActivity;

/** The time picker the intercourse log and the reminder screens open: the time set is handed back. */
@RunWith(RobolectricTestRunner.class)
public class TimePickerDialogTest {

    @Test
    public void theTimeSetIsHandedBack() {
        TabActivity tab = Tabs.open(10);
        // The lambda can't assign local variables, so it writes hour and minute into this two-slot
        // array.
        int[] set = new int[2];
        new TimePickerDialog(tab, 9, 0, (hour, minute) -> {
            set[0] = hour;
            set[1] = minute;
        }).show();
        AlertDialog dialog = Tabs.dialog();
        TimePicker picker = dialog.findViewById(R.id.timePicker);
        picker.setHour(21);
        picker.setMinute(45);
        // Tabs.press settles after the click because the button posts it, so the callback has run
        // before the asserts.
        Tabs.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(21, set[0]);
        assertEquals(45, set[1]);
    }
}

package lanbevo.getpregnant.getbaby.flo.activity.debug;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.backup.AppPrefs;
import app.database.DataAccess;
import app.period.config.PeriodSettings;
import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.Screens;
import lanbevo.getpregnant.getbaby.flo.model.Reminder;

/** The hidden developer options: a flag toggle, test notes, test notifications. */
@RunWith(RobolectricTestRunner.class)
public class DeveloperOptionsTest {

    private static void tapRow(Activity a, int title) {
        ListView list = a.findViewById(R.id.setting_list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((Reminder) adapter.getItem(i)).getId() == title) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                Screens.idle(300);
                return;
            }
        }
        throw new AssertionError("no row " + a.getString(title));
    }

    @Test
    public void togglesAFlagMakesTestNotesAndFiresTestReminders() {
        Context context = Screens.user();
        AppPrefs.setDebugMode(context, true); // the screen is shown only in debug mode
        Activity options = Robolectric.buildActivity(DeveloperOptionsActivity.class).setup().get();
        boolean lowData = PeriodSettings.getInstance().lowDataMode;
        tapRow(options, R.string.developer_text_1);
        assertEquals(!lowData, PeriodSettings.getInstance().lowDataMode);

        tapRow(options, R.string.developer_text_3);
        Screens.pick(0);
        Screens.settle();
        assertEquals(7, DataAccess.getNoteTotal(context));

        // debug mode is also held by the PeriodSettings singleton, which worker threads left over
        // from earlier tests can reset; set it again just before the reminders fire
        AppPrefs.setDebugMode(context, true);
        tapRow(options, R.string.developer_text_4);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(5, shadowOf(nm).getAllNotifications().size());
    }
}

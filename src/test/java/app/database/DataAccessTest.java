/*
 * Exercises DataAccess against Robolectric's SQLite database. A PIN and email saved with
 * updateUser and a period saved with insertPeriod are read back, and notes of two profiles on the
 * same day stay apart. EntryActivity is checked to save the day's note on back and drop it once
 * emptied. setUp resets PeriodSettings, creates the user row with initUser and selects profile 0
 * before each test.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.backup.DateHelper;
import app.backup.SettingsUtils;
import app.period.config.PeriodSettings;
import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.EntryActivity;
import lanbevo.getpregnant.getbaby.flo.model.Note;
import lanbevo.getpregnant.getbaby.flo.model.PeriodCompat;
import lanbevo.getpregnant.getbaby.flo.model.User;

@RunWith(RobolectricTestRunner.class)
public class DataAccessTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        PeriodSettings.resetInstance();
        DataAccess.initUser(context);
        SettingsUtils.setUid(context, 0);
    }

    @Test
    public void keepsTheUsersPinAndPeriods() {
        // SetPinActivity.saveCredentials
        ContentValues values = new ContentValues();
        values.put("password", "1234");
        values.put("pwd_type", 1);
        values.put("email", "ann@example.com");
        DataAccess.updateUser(context, values, SettingsUtils.getUid(context));
        // The start is a yyyymmdd integer; the constructor's 5 and 29 come back as period and
        // cycle.
        DataAccess.insertPeriod(context, new PeriodCompat(20260103, 5, 29, 0, false, 0, ""), false);

        User user = DataAccess.getUser(context, 0);
        assertEquals("1234", user.getPassword());
        assertEquals("ann@example.com", user.getEmail());
        // The empty filter with true is expected to list the stored periods, the inserted one
        // first.
        PeriodCompat stored = DataAccess.queryUserPeriods(context, "", true).get(0);
        assertEquals(20260103, stored.getDbStart());
        assertEquals(5, stored.getPeriod());
        assertEquals(29, stored.getCycle());
    }

    // Two profiles with a note on the same day: editing one keeps the other's.
    @Test
    public void editingANoteKeepsTheOtherProfilesNoteOfThatDay() {
        long day = DateHelper.yyyymmddToMillis(20260110);
        Note ann = new Note();
        ann.setDate(day);
        ann.setNote("ann");
        DataAccess.insertNote(context, ann);
        Note eve = new Note();
        // eve gets uid 1 while ann keeps the default, so two rows share the same date.
        eve.setUid(1);
        eve.setDate(day);
        eve.setNote("eve");
        DataAccess.insertNote(context, eve);

        ann.setNote("ann, edited");
        // Updating ann must change only profile 0's row for that day.
        DataAccess.updateNote(context, ann);

        assertEquals("ann, edited", DataAccess.getNote(context, day).getNote());
        // getNote reads the current profile's row, so switching the uid to 1 returns eve's note.
        SettingsUtils.setUid(context, 1);
        assertEquals("eve", DataAccess.getNote(context, day).getNote());
    }

    // EntryActivity: type the day's note, press back; clearing it later drops the row.
    @Test
    @Config(qualifiers = "w400dp-h4000dp")
    public void theEntryScreenSavesAndDropsTheDaysNote() {
        long today = DateHelper.getTodayStartMillis();
        typeNoteAndGoBack("headache");
        assertEquals("headache", DataAccess.getNote(context, today).getNote());

        typeNoteAndGoBack("");
        // An emptied note removes the row, so getNote returns null rather than an empty note.
        assertNull(DataAccess.getNote(context, today));
    }

    private void typeNoteAndGoBack(String text) {
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        // Idling the main looper runs the activity's posted setup before the note field is edited.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) entry.findViewById(R.id.card_note)).setText(text);
        // The back key is what triggers the save, and the activity is expected to be finishing
        // right after it.
        entry.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(entry.isFinishing());
    }
}

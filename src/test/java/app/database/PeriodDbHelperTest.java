/*
 * Opens a writable database through PeriodDbHelper and checks that the period table accepts a row
 * holding only a start and a menses length.
 */
package app.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PeriodDbHelperTest {
    @Test
    public void createsTablesThatKeepAPeriod() {
        SQLiteDatabase db = new PeriodDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("menses_start", 20260101);
        values.put("menses_length", 5);
        db.insert("period", null, values);
        // period_length is never set, yet it is expected to read as 0; try-with-resources closes
        // the cursor.
        try (Cursor cursor = db.rawQuery("SELECT menses_length, period_length FROM period", null)) {
            cursor.moveToFirst();
            assertEquals(5, cursor.getInt(0));
            assertEquals(0, cursor.getInt(1));
        }
    }
}

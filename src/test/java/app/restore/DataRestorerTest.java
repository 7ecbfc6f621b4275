/*
 * Round-trips user data through a backup file and checks how a failed restore is handled. setUp
 * builds a known state with a fresh user database, uid 0, two periods, one note and cycle length
 * 31, clearing the PeriodSettings cache first. The round trip writes a backup, wipes the database
 * and preferences, restores and compares. The failure test feeds two damaged files and confirms
 * the original rows remain.
 */
package app.restore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.backup.BackupUtils;
import app.backup.DateHelper;
import app.backup.SettingsUtils;
import app.database.DataAccess;
import app.period.config.PeriodSettings;
import lanbevo.getpregnant.getbaby.flo.model.Note;
import lanbevo.getpregnant.getbaby.flo.model.PeriodCompat;

@RunWith(RobolectricTestRunner.class)
public class DataRestorerTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Drops the cached singleton so its period list is read from this test's database.
        PeriodSettings.resetInstance();
        DataAccess.initUser(context);
        SettingsUtils.setUid(context, 0);
        // The first argument is what getDbStart reads back, in yyyymmdd form, and the two starts
        // are 30 days apart.
        DataAccess.insertPeriod(context, new PeriodCompat(20260101, 5, 30, 0, false, 0, ""), false);
        DataAccess.insertPeriod(context, new PeriodCompat(20260131, 4, 28, 0, false, 0, ""), false);
        Note note = new Note();
        note.setDate(DateHelper.yyyymmddToMillis(20260102));
        note.setNote("spotting");
        DataAccess.insertNote(context, note);
        // 31 differs from the fallback of 28 passed to getCycleLength below, so a restore that
        // lost settings would show up there.
        SettingsUtils.setCycleLength(context, 31);
    }

    // DeveloperOptionsActivity: export a .baby file, then restore it over wiped data.
    @Test
    public void aBackupFileRestoresPeriodsNotesAndSettings() {
        // The path is also the assertion message, so a failure shows which file was expected.
        String path = new app.backup3.BackupUtils().createBackup(context, BackupUtils.getBackupDir(context), false);
        assertTrue(path, new File(path).isFile());
        DataAccess.removeDatabase(context);
        SettingsUtils.getPreferences(context).edit().clear().commit();
        // Resets the cache as well, otherwise periods loaded before the wipe could answer the
        // checks below.
        PeriodSettings.resetInstance();

        // 0 is the success code from restoreFromFile.
        assertEquals(0, new DataRestorer().restoreFromFile(context, path));

        assertEquals(2, PeriodSettings.getInstance().getAllPeriods(context).size());
        // Index 0 holds the later start, so periods come back newest first.
        assertEquals(20260131, PeriodSettings.getInstance().getAllPeriods(context).get(0).getDbStart());
        assertEquals("spotting", DataAccess.getNote(context, DateHelper.yyyymmddToMillis(20260102)).getNote());
        assertEquals(31, SettingsUtils.getCycleLength(context, 28));
        assertEquals(0, SettingsUtils.getUid(context));
    }

    @Test
    public void aCorruptFileIsRefusedAndTheDataStays() throws Exception {
        File garbage = new File(BackupUtils.getBackupDir(context), "broken.baby");
        try (FileOutputStream out = new FileOutputStream(garbage)) {
            out.write("not a backup".getBytes());
        }
        File noZip = new File(BackupUtils.getBackupDir(context), "nozip.baby");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(noZip))) {
            // Three ints are written through ObjectOutputStream, followed by raw bytes where the
            // archive would be. The header is meant to read cleanly while the body is rejected.
            out.writeInt(-1);
            out.writeInt(31);
            out.writeInt(0);
            out.write("no zip here".getBytes());
        }

        // Plain text gives code 2, while the second file is only required to give a non-zero code.
        assertEquals(2, new DataRestorer().restoreFromFile(context, garbage.getPath()));
        assertDataKept();
        // a readable header over a damaged archive
        assertTrue(new DataRestorer().restoreFromFile(context, noZip.getPath()) != 0);
        assertDataKept();
    }

    private void assertDataKept() {
        assertEquals(2, DataAccess.queryUserPeriods(context, "", true).size());
        assertEquals("spotting", DataAccess.getNote(context, DateHelper.yyyymmddToMillis(20260102)).getNote());
    }
}

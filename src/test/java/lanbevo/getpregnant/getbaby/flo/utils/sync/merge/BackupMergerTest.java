/*
 * Tests merging a backup file made on another device into this device's database. otherDevice
 * fills the database, writes a .baby backup with the backup3 writer, then deletes the database,
 * clears preferences and reruns setUp. The rest of the test therefore builds this device's data
 * from nothing. Checks read period starts as yyyymmdd numbers in the order queryUserPeriods
 * returns them, newest first, and read notes by day.
 */
package lanbevo.getpregnant.getbaby.flo.utils.sync.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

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

/**
 * Each case runs against the Robolectric application, with a freshly reset PeriodSettings and user
 * 0.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupMergerTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Resetting PeriodSettings drops periods it holds, so data from an earlier case or a wiped
        // database is not reused.
        PeriodSettings.resetInstance();
        DataAccess.initUser(context);
        SettingsUtils.setUid(context, 0);
    }

    private void period(long ymd, int length, int cycle) {
        // The fifth argument is the pregnancy flag; the pregnancy case passes true with a 280-day
        // cycle.
        DataAccess.insertPeriod(context, new PeriodCompat(ymd, length, cycle, 0, false, 0, ""), false);
    }

    private void note(long ymd, String text) {
        Note note = new Note();
        note.setDate(DateHelper.yyyymmddToMillis(ymd));
        note.setNote(text);
        DataAccess.insertNote(context, note);
    }

    // The other device's data as a .baby file; this device then starts from an empty database.
    private String otherDevice(Runnable data) {
        data.run();
        // Writes the backup into the cloud directory and returns the file's path for
        // mergeBackupFile.
        String path = new app.backup3.BackupUtils().createBackup(context, BackupUtils.getCloudDir(context), false);
        DataAccess.removeDatabase(context);
        SettingsUtils.getPreferences(context).edit().clear().commit();
        // Running setUp again recreates user 0 on the emptied database and resets PeriodSettings.
        setUp();
        return path;
    }

    private ArrayList<Long> starts() {
        ArrayList<Long> starts = new ArrayList<>();
        for (PeriodCompat p : DataAccess.queryUserPeriods(context, "", true)) starts.add(p.getDbStart());
        return starts;
    }

    @Test
    public void mergingAddsTheFilesOlderHistoryAndNotes() {
        String file = otherDevice(() -> {
            period(20260101, 5, 30);
            period(20260131, 5, 29);
            note(20260102, "from phone");
        });
        period(20260301, 5, 28);
        note(20260302, "from tablet");

        new BackupMerger().mergeBackupFile(context, file);

        // All three starts survive: the file's two older ones and this device's newer one, newest
        // first.
        assertEquals("[20260301, 20260131, 20260101]", starts().toString());
        assertEquals("from phone", DataAccess.getNote(context, DateHelper.yyyymmddToMillis(20260102)).getNote());
        assertEquals("from tablet", DataAccess.getNote(context, DateHelper.yyyymmddToMillis(20260302)).getNote());
    }

    @Test
    public void theSamePeriodOnBothDevicesIsKeptOnce() {
        String file = otherDevice(() -> {
            period(20260101, 5, 30);
            period(20260131, 5, 29);
            period(20260305, 4, 28);   // logged four days after this device's Mar 1
        });
        // This device has two periods and the file three, so the file's side leads.
        period(20260131, 5, 29);
        period(20260301, 4, 28);

        new BackupMerger().mergeBackupFile(context, file);

        // the side with more periods leads; the other's near-duplicate start is dropped
        assertEquals("[20260305, 20260131, 20260101]", starts().toString());
        // Index 2 is the oldest start, from the file, and it keeps its 30-day cycle.
        assertEquals(30, DataAccess.queryUserPeriods(context, "", true).get(2).getCycle());
    }

    @Test
    public void aPregnancyLoggedOnTheOtherDeviceTurnsPregnancyModeOn() {
        String file = otherDevice(() -> {
            period(20260131, 5, 29);
            DataAccess.insertPeriod(context, new PeriodCompat(20260301, 5, 280, 0, true, 0, ""), false);
            SettingsUtils.setPregnancyMode(context, true);   // PregnancyActivity
        });
        period(20251201, 5, 31);
        period(20260101, 5, 30);
        period(20260131, 5, 29);

        new BackupMerger().mergeBackupFile(context, file);

        // The file's pregnancy start joins this device's three periods, even though this side has
        // more, and pregnancy mode follows the file.
        assertEquals("[20260301, 20260131, 20260101, 20251201]", starts().toString());
        assertTrue(SettingsUtils.isPregnancyMode(context));
    }

    @Test
    public void aFileFromANewerAppVersionIsRefused() throws Exception {
        File newer = new File(BackupUtils.getCloudDir(context), "newer.baby");
        // Writes only three ints, and the middle one is one above PeriodSettings' version.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(newer))) {
            out.writeInt(-1);
            out.writeInt(PeriodSettings.getInstance().version + 1);
            out.writeInt(0);
        }
        period(20260301, 5, 28);
        try {
            new BackupMerger().mergeBackupFile(context, newer.getPath());
            fail();
        } catch (MergeException e) {
            assertEquals("need update app", e.errorType);
        }
        // A refused file leaves this device's single period unchanged.
        assertEquals("[20260301]", starts().toString());
    }
}

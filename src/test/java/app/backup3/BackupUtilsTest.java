/*
 * Checks the .baby backup format from both ends. One test writes a backup through BackupUtils and
 * reads its periods, notes and users back with BackupRestorer. The other builds an old-style file
 * by hand, with an object-stream header and then a zip of encrypted JSON chunks, to check that
 * period dates survive a second read from the same reader.
 */
package app.backup3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.backup.AppPrefs;
import app.backup.DateHelper;
import app.database.DataAccess;
import app.period.config.PeriodSettings;
import lanbevo.getpregnant.getbaby.flo.model.Note;
import lanbevo.getpregnant.getbaby.flo.model.PeriodCompat;

@RunWith(RobolectricTestRunner.class)
public class BackupUtilsTest {

    // DeveloperOptionsActivity's export (an auto backup): a named .baby file, its AutoBackup copy and the next generation.
    @Test
    public void writesANamedBabyFileThatHoldsThePeriodsAndNotes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PeriodSettings.resetInstance();
        DataAccess.insertPeriod(context, new PeriodCompat(20260201, 5, 29, 0, false, 0, ""), false);
        Note note = new Note();
        note.setDate(DateHelper.yyyymmddToMillis(20260202));
        note.setNote("tired");
        DataAccess.insertNote(context, note);

        String path = new BackupUtils().createBackup(context, app.backup.BackupUtils.getBackupDir(context), true);

        File file = new File(path);
        // The name joins the app name, today's ISO date and the generation number.
        assertEquals("Period Tracker-" + DateHelper.formatIsoDate(System.currentTimeMillis()) + "-1.baby", file.getName());
        // This first backup sets the generation to 1, which also appears at the end of the file
        // name.
        assertEquals(1, AppPrefs.getGeneration(context));
        // The auto backup folder must hold exactly one .auto.baby copy.
        assertEquals(1, new File(app.backup.BackupUtils.getAutoBackupDir(context)).list((dir, name) -> name.endsWith(".auto.baby")).length);
        BackupRestorer reader = new BackupRestorer();
        ArrayList<PeriodCompat> periods = reader.readPeriods(context, Uri.fromFile(file));
        assertEquals(1, periods.size());
        assertEquals(20260201, periods.get(0).getDbStart());
        assertEquals(29, periods.get(0).getCycle());
        // Notes are read from separate note files listed inside the backup, not from the main
        // file.
        File[] noteFiles = reader.listNoteFiles(context, Uri.fromFile(file));
        assertEquals("tired", reader.readNotes(context, noteFiles[0]).get(0).getNote());
        assertTrue(reader.readUsers(context, Uri.fromFile(file)).size() == 1);
    }

    // A backup from before the timezone chunk (periods stored as "start" millis), merged as
    // BackupMerger does: users, then periods, through one reader. No timezone file means no shift.
    @Test
    public void aBackupWithoutTimezoneKeepsItsPeriodDatesOnTheSecondRead() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TimeZone zone = TimeZone.getDefault();
        // A zone two hours ahead of GMT means any unneeded time shift on the stored millis would
        // show up.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        try {
            File file = new File(context.getCacheDir(), "old.baby");
            // The zip is built in memory first, because it is written after the header ints.
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                out.putNextEntry(new ZipEntry("1.user"));
                // Each chunk is stored encrypted with cryptText, just as BackupUtils writes it.
                out.write(new BackupUtils().cryptText(context, "[]").getBytes());
                out.putNextEntry(new ZipEntry("1.period"));
                // An old-style period holds its start as millis rather than as a year-month-day
                // number.
                String period = "[{\"start\":" + DateHelper.yyyymmddToMillis(20260201) + ",\"period\":5,\"cycle\":28}]";
                out.write(new BackupUtils().cryptText(context, period).getBytes());
            }
            // The header is three ints written through ObjectOutputStream, the middle one the
            // current data version, followed by the raw zip bytes.
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                out.writeInt(-1);
                out.writeInt(PeriodSettings.getInstance().version);
                out.writeInt(0);
                out.write(zip.toByteArray());
            }

            BackupRestorer reader = new BackupRestorer();
            // The users are read first with the same reader, so the periods are its second read of
            // this file.
            reader.readUsers(context, Uri.fromFile(file));
            assertEquals(20260201, reader.readPeriods(context, Uri.fromFile(file)).get(0).getDbStart());
        } finally {
            // The default zone is restored, so later tests run in the usual zone.
            TimeZone.setDefault(zone);
        }
    }
}

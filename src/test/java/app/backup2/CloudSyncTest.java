/*
 * Tests cloud sync with a signed-in user. Unsigned, sync fails. Signed in, the local periods are
 * uploaded to a file under the user's folder in Firebase Storage, and a later sync with an
 * outdated data version merges the remote file into the local data. The sync helper runs CloudSync
 * and waits for its callback.
 */
package app.backup2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.backup.AppPrefs;
import app.backup.SettingsUtils;
import app.backup3.BackupRestorer;
import app.database.DataAccess;
import app.period.config.PeriodSettings;
import lanbevo.getpregnant.getbaby.flo.model.PeriodCompat;

@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {

    @After
    public void signOut() {
        // Signing out after each test means the next one starts with no user.
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * Returns "ok" on success, the error message on failure, or null if neither callback comes
     * within the wait.
     */
    private String sync(Context context) throws InterruptedException {
        AtomicReference<String> result = new AtomicReference<>();
        CloudSync.getInstance().startSync(context, 1, new SyncCallback() {
            @Override
            public void onSuccess() {
                result.set("ok");
            }

            @Override
            public void onFailure(String errorMsg) {
                result.set(errorMsg);
            }
        });
        // Waits up to 15 seconds, 300 rounds of 50 ms, and idles the main looper each round so
        // work posted to it can run.
        for (int i = 0; i < 300 && result.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }

    // MineFragment "Sync": a signed-in user's data goes to her cloud folder; a second sync merges it back.
    @Test
    public void aSignedInUsersDataIsUploadedAndMergedBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PeriodSettings.resetInstance();
        DataAccess.initUser(context);
        SettingsUtils.setUid(context, 0);
        DataAccess.insertPeriod(context, new PeriodCompat(20260110, 5, 28, 0, false, 0, ""), false);
        assertEquals("no login", sync(context));

        // A nanoTime suffix makes each run use a new account name.
        String uid = FirebaseAuth.getInstance().signInWithEmailAndPassword("ann" + System.nanoTime() + "@example.com", "secret").getResult().getUser().getUid();
        assertEquals("ok", sync(context));

        // The remote file is looked up under the storage folder named by the firebase.storage.dir
        // system property.
        File remote = new File(System.getProperty("firebase.storage.dir"), uid + "/data.baby");
        assertTrue(remote.isFile());
        assertEquals(20260110, new BackupRestorer().readPeriods(context, Uri.fromFile(remote)).get(0).getDbStart());
        // A successful upload leaves a data version in the app preferences.
        assertTrue(!AppPrefs.getFirebaseDataVersion(context).isEmpty());

        // another device uploaded meanwhile: its file is merged before the next upload
        AppPrefs.setFirebaseDataVersion(context, "stale");
        DataAccess.removeDatabase(context);
        PeriodSettings.resetInstance();
        DataAccess.initUser(context);
        DataAccess.insertPeriod(context, new PeriodCompat(20260301, 5, 28, 0, false, 0, ""), false);
        assertEquals("ok", sync(context));
        // The merged result holds the uploaded period plus the one added after the database was
        // removed.
        assertEquals(2, DataAccess.queryUserPeriods(context, "", true).size());
    }
}

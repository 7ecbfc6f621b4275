/*
 * Covers the header of the Mine tab, tabFragments[3]: Firebase sign-in followed by the sync toast,
 * and the account surviving a rebuilt FirebaseAuth instance. It also covers the menu entry that
 * starts sign-in, and the avatar flow from a picked file through the image cropper into the stored
 * user. The After hook signs out so a signed-in user doesn't carry over to the next test through
 * the shared FirebaseAuth instance.
 */
package app.calendar.month;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.backup.AppPrefs;
import app.backup.SettingsUtils;
import app.database.DataAccess;
import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.TabActivity;

/** The Mine tab's header: sign-in followed by the cloud sync, and the avatar picked and cropped. */
@RunWith(RobolectricTestRunner.class)
public class MineSignInTest {

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    private TabActivity openMine() {
        TabActivity tab = Tabs.open(10);
        tab.findViewById(R.id.tab_setting).performClick();
        Tabs.settle();
        return tab;
    }

    @Test
    public void signingInSyncsTheDataToTheCloud() throws Exception {
        TabActivity tab = openMine();
        tab.tabFragments[3].getView().findViewById(R.id.rl_login).performClick();
        // The sign-in intent is captured first so its result can be delivered back once an account
        // is signed in.
        ShadowActivity.IntentForResult signIn = shadowOf(tab).getNextStartedActivityForResult();

        // System.nanoTime makes the address new on each run.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("mia" + System.nanoTime() + "@example.com", "secret")
                .getResult();
        shadowOf(tab).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        // The sync result arrives asynchronously, so settle repeats up to 20 times, each round
        // sleeping about 600 ms in all, until a toast appears.
        for (int i = 0; i < 20 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Tabs.settle();
        }
        assertEquals(tab.getString(R.string.sync_success), ShadowToast.getTextOfLatestToast());
        // A non-empty data version stored after sync shows the upload was recorded.
        assertFalse(AppPrefs.getFirebaseDataVersion(tab).isEmpty());
        String tip = ((TextView) tab.tabFragments[3].getView().findViewById(R.id.tv_tip)).getText().toString();
        assertFalse(tip, tip.contains("1970"));   // the time of this sync
    }

    @Test
    public void theAccountStaysSignedInAfterARestart() {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("mia@example.com", "secret");
        // With the static instance cleared, the next FirebaseAuth.getInstance() builds a new
        // object, which is expected to restore the signed-in user.
        ReflectionHelpers.setStaticField(FirebaseAuth.class, "instance", null);   // a new process
        TabActivity tab = openMine();
        // The login row is hidden while a user is signed in.
        assertEquals(android.view.View.GONE, tab.tabFragments[3].getView().findViewById(R.id.rl_login).getVisibility());
    }

    @Test
    public void switchingDeviceFromTheMenuListStartsTheSignIn() {
        TabActivity tab = openMine();
        // Advancing the clock 300 ms clears the tap block the screen sets, so the menu click is
        // not ignored.
        Tabs.idle(300);
        tab.tabFragments[3].getView().findViewById(R.id.iv_menu).performClick();
        android.widget.PopupWindow list = shadowOf(tab.getApplication()).getLatestPopupWindow();
        ((android.view.ViewGroup) list.getContentView().findViewById(R.id.list_layout)).getChildAt(0).performClick();
        // Only the lower 16 bits are compared, so any bits the fragment machinery adds above them
        // to the request code are ignored.
        assertEquals(123 & 0xffff, shadowOf(tab).getNextStartedActivityForResult().requestCode & 0xffff);
    }

    @Test
    public void aPickedPhotoIsCroppedAndStoredAsTheAvatar() throws Exception {
        TabActivity tab = openMine();
        File photo = new File(tab.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes an 80 x 60 ARGB PNG into the cache directory for the chooser result to point
            // at.
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        tab.tabFragments[3].getView().findViewById(R.id.iv_avater).performClick();
        Intent chooser = shadowOf(tab).getNextStartedActivityForResult().intent;
        // The chooser result carries the file URI, which is expected to make the tab start the
        // crop activity for a result.
        shadowOf(tab).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent cropIntent = shadowOf(tab).getNextStartedActivityForResult().intent;
        // The crop activity is built from the captured intent, and its result code and data are
        // passed back to the tab by hand.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        shadowOf(tab).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // After cropping, the current user's stored token is expected to be non-empty.
        assertFalse(DataAccess.getUser(tab, SettingsUtils.getUid(tab)).getToken().isEmpty());
    }
}

/*
 * Exercises RatingHelper's prompt on a bare activity. askForRating shows a dialog, which the tests
 * take from ShadowDialog, and stars are clicked by id. The outcome is read from the started
 * intent, the dialog state, the done callback and the stored use count. shouldPrompt is called
 * repeatedly to find which uses trigger the prompt, with the remote flag stored as JSON in
 * ad_config.
 */
package app.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.backup.AppPrefs;
import app.dialog.RatingHelper;
import lanbevo.getpregnant.getbaby.flo.R;

/** The app's rating prompt (RatingHelper, as the tabs and the Mine page use it): when it comes, what the stars do. */
@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {
    private Activity activity;
    /**
     * A one-element array lets the lambda, which may only capture effectively final variables,
     * record that the callback ran.
     */
    private final boolean[] done = {false};

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Dialog ask() {
        new RatingHelper().askForRating(activity, () -> done[0] = true);
        return ShadowDialog.getLatestDialog();
    }

    private void remoteConfig(String json) {
        activity.getSharedPreferences("ad_config", Context.MODE_PRIVATE).edit().putString("ad_config_json", json).commit();
    }

    @Test
    public void fiveStarsThenTheButtonOpensThePlayStoreAndTheAppStopsAsking() {
        Dialog dialog = ask();
        dialog.findViewById(R.id.rate_star_5).performClick();
        // With five stars selected, the button sends the user to the store listing for this
        // package through the com.android.vending app.
        dialog.findViewById(R.id.lib_rate_button).performClick();

        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("com.android.vending", market.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), market.getDataString());
        assertFalse(dialog.isShowing());
        // After rating, the use count is 11, past the last prompt point at 10; the test takes this
        // as the app no longer asking.
        assertEquals(11, AppPrefs.getUseCount(activity));
    }

    @Test
    public void fewerStarsCloseThePromptWithoutTheStoreAndTheAppStopsAsking() {
        Dialog dialog = ask();
        // The button stays disabled until a star is chosen.
        assertFalse(dialog.findViewById(R.id.lib_rate_button).isEnabled());
        dialog.findViewById(R.id.rate_star_3).performClick();
        assertTrue(dialog.findViewById(R.id.lib_rate_button).isEnabled());

        dialog.findViewById(R.id.lib_rate_button).performClick();

        // Three stars start no activity at all, yet the callback still runs and the dialog closes.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(done[0]);
        assertFalse(dialog.isShowing());
        assertEquals(11, AppPrefs.getUseCount(activity));
    }

    @Test
    public void promptComesOnTheFifthAndTenthUseOnlyWhenTheRemoteConfigAsksForIt() {
        RatingHelper helper = new RatingHelper();
        // With no remote flag stored, the prompt is off.
        assertFalse(helper.shouldPrompt(activity));

        remoteConfig("{\"show_rate_guide\":1}");
        List<Integer> promptedAt = new ArrayList<>();
        // Each call counts as the next use, so twelve calls stand for uses 1 to 12, and the prompt
        // must come at exactly 5 and 10.
        for (int use = 1; use <= 12; use++) {
            if (helper.shouldPrompt(activity)) promptedAt.add(use);
        }
        assertEquals("[5, 10]", promptedAt.toString());
    }

    @Test
    @Config(qualifiers = "in-rID")
    public void noPromptInIndonesian() {
        remoteConfig("{\"show_rate_guide\":1}");
        assertFalse(new RatingHelper().shouldPrompt(activity));
    }
}

/*
 * Tests the start and exit full-screen ad managers with no ad available, checking what showAd
 * returns and what it reports through its callback. Both managers are singletons that keep their
 * state across tests, so setUp closes each one and resets the period settings first. Each test
 * calls loadAd, then showAd, sometimes after idling the main looper.
 */
package app.ads.fullscreen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.backup.AppPrefs;
import app.backup.DateHelper;
import app.period.config.PeriodSettings;

/** The start and exit interstitials: with no ad to be had ("no fill") the managers let go and the screen carries on. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenAdManagerTest {
    private Activity activity;
    /**
     * A one-element array lets the lambdas write to it. It starts as true, so a false result
     * proves the callback really ran.
     */
    private final boolean[] shown = {true};

    @Before
    public void setUp() {
        PeriodSettings.resetInstance();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppPrefs.setIsNewUser(activity, false);
        // Closing the singletons clears any ad state left over from an earlier test.
        StartAdManager.getInstance().closeAd(activity);
        ExitAdManager.getInstance().closeAd(activity);
    }

    @Test
    public void startAdWithNoFillIsDroppedSoTheTabsShowWithoutIt() {
        StartAdManager.getInstance().loadAd(activity);
        // While the load is still pending, the test expects showAd to accept the request and to
        // report false at once.
        assertTrue(StartAdManager.getInstance().showAd(activity, s -> shown[0] = s));
        assertFalse(shown[0]);

        // Running the queued main-thread work lets the no-fill result arrive, after which showAd
        // refuses.
        ShadowLooper.idleMainLooper();

        assertFalse(StartAdManager.getInstance().showAd(activity, s -> shown[0] = s));
    }

    @Test
    public void exitAdWithNoFillIsDroppedSoBackShowsTheExitTip() {
        ExitAdManager.getInstance().loadAd(activity);
        ShadowLooper.idleMainLooper();

        assertFalse(ExitAdManager.getInstance().showAd(activity, s -> shown[0] = s));
    }

    @Test
    public void noAdIsRequestedForANewUserOrOnADayAnAdWasShown() {
        AppPrefs.setIsNewUser(activity, true);
        StartAdManager.getInstance().loadAd(activity);
        assertFalse(StartAdManager.getInstance().showAd(activity, s -> shown[0] = s));

        AppPrefs.setIsNewUser(activity, false);
        // Today's date as a year-month-day number marks today as a day when an ad was already
        // shown.
        AppPrefs.setKeyLastShowTime(activity, DateHelper.dayToYmdNumber(System.currentTimeMillis()));
        ExitAdManager.getInstance().loadAd(activity);
        assertFalse(ExitAdManager.getInstance().showAd(activity, s -> shown[0] = s));
    }
}

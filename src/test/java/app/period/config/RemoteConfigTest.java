/*
 * Checks RemoteConfig's getters against the JSON string stored under ad_config_json in the
 * ad_config preferences. Keys that are absent give the built-in defaults, and keys that are
 * present override them. Each test writes that preference directly and then calls the getters.
 */
package app.period.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** Remote-config flags: read from the stored ad config JSON, with the app's defaults when it says nothing. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        PeriodSettings.resetInstance(); // as a new start: no debug mode cached
    }

    private void remoteConfig(String json) {
        // commit writes synchronously, so the getters called next already see the new JSON.
        context.getSharedPreferences("ad_config", Context.MODE_PRIVATE).edit().putString("ad_config_json", json).commit();
    }

    @Test
    public void withNoRemoteConfigTheDefaultsHold() {
        // 3300000 ms is 55 minutes.
        assertEquals(3300000L, RemoteConfig.getFullAdsCacheTime(context));
        assertTrue(RemoteConfig.isChildAdEnabled(context));
        assertFalse(RemoteConfig.shouldShowRateGuide(context));
        assertFalse(RemoteConfig.supportsTipsLanguage(context, "en"));
        assertEquals(50, RemoteConfig.getFunnyRateChance(context));
        // Even with nothing stored, the insight config getter returns JSON text carrying a version
        // field.
        assertTrue(RemoteConfig.getInsightConfig(context).contains("\"version\":20200917"));
    }

    @Test
    public void storedRemoteValuesReplaceTheDefaults() {
        // The keys use different value types. show_rate_guide takes 1 for true, and tips_language
        // is a list whose "EN" must still match "en". insight_config is a nested object that comes
        // back as JSON text, and permission_text has no default checked above.
        remoteConfig("{\"full_ads_cache_time\":60000,\"isChildAd\":false,\"show_rate_guide\":1,"
                + "\"tips_language\":[\"EN\",\"de\"],\"show_funny_rate\":10,\"insight_config\":{\"id\":[4],\"version\":2},"
                + "\"permission_text\":\"Allow reminders\"}");

        assertEquals(60000L, RemoteConfig.getFullAdsCacheTime(context));
        assertFalse(RemoteConfig.isChildAdEnabled(context));
        assertTrue(RemoteConfig.shouldShowRateGuide(context));
        assertTrue(RemoteConfig.supportsTipsLanguage(context, "en"));
        assertFalse(RemoteConfig.supportsTipsLanguage(context, "fr"));
        assertEquals(10, RemoteConfig.getFunnyRateChance(context));
        assertTrue(RemoteConfig.getInsightConfig(context).contains("\"version\":2"));
        assertEquals("Allow reminders", RemoteConfig.getPermissionText(context));
    }

    @Test
    public void appWallTypeFollowsTheConfiguredChances() {
        // Six weights, all zero except index 3, so every draw must return 3. Twenty draws make it
        // likely that a pick which did not skip zero weights would fail.
        remoteConfig("{\"app_wall_type\":[0,0,0,5,0,0]}");
        for (int i = 0; i < 20; i++) {
            assertEquals(3, RemoteConfig.pickAppWallType(context));
        }
    }
}

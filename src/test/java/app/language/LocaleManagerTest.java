/*
 * Verifies that a language chosen by list index is stored, survives a restart and reaches new
 * screens. It also checks that with no saved choice the app uses the system locale and the stored
 * index reads as -1.
 */
package app.language;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lanbevo.getpregnant.getbaby.flo.ads.kick.KickCardAdActivity;

/** Choosing the app's language (Mine page: LocaleManager.setLanguage with the list's index). */
@RunWith(RobolectricTestRunner.class)
public class LocaleManagerTest {

    @Test
    public void chosenLanguageIsKeptForTheNextStartAndShownByEveryScreen() {
        Application context = RuntimeEnvironment.getApplication();
        assertEquals("Français", SupportedLanguages.getLanguageNames()[1]);

        assertEquals(Locale.FRENCH, LocaleManager.setLanguage(context, 1));

        // Forces the in-memory locale back to English, so the French returned next must come from
        // storage.
        SupportedLanguages.INSTANCE.setCurrentLocale(Locale.ENGLISH);
        assertEquals(Locale.FRENCH, LocaleManager.loadLocale(context));
        assertEquals(1, LanguagePreferences.loadLanguageIndex(context));
        KickCardAdActivity screen = Robolectric.buildActivity(KickCardAdActivity.class).setup().get();
        // A freshly built activity must report French in its own resource configuration, showing
        // the stored choice is applied per screen.
        assertEquals("fr", screen.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void withoutAChoiceTheAppFollowsThePhone() {
        Application context = RuntimeEnvironment.getApplication();
        SupportedLanguages.INSTANCE.setCurrentLocale(Locale.FRENCH);

        // Nothing was chosen in this test, so applying the saved locale must fall back to the
        // phone's locale and replace the French set just above.
        LocaleManager.applySavedLocale(context);

        assertEquals(LocaleManager.getSystemLocale(), SupportedLanguages.getCurrentLocale());
        assertEquals(-1, LanguagePreferences.loadLanguageIndex(context));
    }
}

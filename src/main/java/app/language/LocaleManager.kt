/*
 * Works out which locale the app uses and applies it to Android configurations. The current locale
 * is kept in SupportedLanguages. loadLocale reads the stored index and setLanguage writes it, and
 * either one updates that locale before writing it into the configuration. wrapContext returns a
 * context whose resources use the current locale.
 */
package app.language

import android.content.Context
import android.os.Build
import android.os.LocaleList
import java.util.Locale

object LocaleManager {
    @JvmStatic
    fun getSystemLocale(): Locale {
        // From API 24 the first entry of the user's locale preference list is used. Earlier
        // releases expose only a single default locale.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList.getDefault()[0]
        } else {
            Locale.getDefault()
        }
    }

    private fun createLocalizedContext(context: Context): Context {
        try {
            val locale = SupportedLanguages.getCurrentLocale()
            val config = context.resources.configuration

            config.setLocale(locale)

            // createConfigurationContext returns a new context and leaves the given one unchanged,
            // so callers must use the result. Older releases update the shared resources in place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return context.createConfigurationContext(config)
            } else {
                @Suppress("DEPRECATION")
                context.resources.updateConfiguration(config, null)
                return context
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return context
        }
    }

    @JvmStatic
    fun applySavedLocale(context: Context) {
        val languageIndex = LanguagePreferences.loadLanguageIndex(context)
        // loadLanguageIndex has already set the locale either way. Only a missing saved choice
        // reapplies the system locale here.
        if (languageIndex == -1) {
            val systemLocale: Locale = getSystemLocale()
            SupportedLanguages.setCurrentLocale(systemLocale)
            updateAppConfiguration(context)
        }
    }

    private fun updateAppConfiguration(context: Context) {
        try {
            val config = context.resources.configuration
            config.setLocale(SupportedLanguages.getCurrentLocale())

            context.applicationContext.createConfigurationContext(config)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun loadLocale(context: Context): Locale {
        LanguagePreferences.loadLanguageIndex(context)
        updateAppConfiguration(context)
        return SupportedLanguages.getCurrentLocale()
    }

    @JvmStatic
    fun setLanguage(context: Context, languageIndex: Int): Locale {
        LanguagePreferences.saveLanguageIndex(context, languageIndex)
        updateAppConfiguration(context)
        return SupportedLanguages.getCurrentLocale()
    }

    @JvmStatic
    fun wrapContext(context: Context): Context {
        return createLocalizedContext(context)
    }
}

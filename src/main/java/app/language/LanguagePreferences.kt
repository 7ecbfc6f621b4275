/*
 * Stores the chosen language as a position in the supported list, in private shared preferences.
 * Saving and loading both push the matching locale into SupportedLanguages. A position outside the
 * list's range falls back to the system locale.
 */
package app.language

import android.content.Context
import android.content.SharedPreferences

object LanguagePreferences {
    private fun getPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences("language_sp", Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun saveLanguageIndex(context: Context, index: Int) {
        getPreferences(context).edit().putInt("language_index", index).commit()
        // Use index directly as Language index
        SupportedLanguages.setCurrentLocale(
            if (index >= 0 && index < SupportedLanguages.getSupportedLanguages().size) {
                SupportedLanguages.getSupportedLanguages()[index].getLocale()
            } else {
                LocaleManager.getSystemLocale()
            }
        )
    }

    @JvmStatic
    fun loadLanguageIndex(context: Context): Int {
        // Without a saved value this returns -1, which is out of range, so the system locale is
        // applied.
        val index = getPreferences(context).getInt("language_index", -1)
        // Use index directly as Language index
        SupportedLanguages.setCurrentLocale(
            if (index >= 0 && index < SupportedLanguages.getSupportedLanguages().size) {
                SupportedLanguages.getSupportedLanguages()[index].getLocale()
            } else {
                LocaleManager.getSystemLocale()
            }
        )
        return index
    }
}

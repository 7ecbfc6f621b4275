/*
 * Pairs a display name with the Locale that choosing this language applies.
 */
package app.language

import java.util.Locale

class LanguageOption(
    private val name: String,
    code: String,
    private val locale: Locale
) {

    fun getLocale(): Locale {
        return locale
    }

    fun getName(): String {
        return name
    }

}

/*
 * Holds the selectable languages and the locale in effect, shared app-wide through this singleton.
 * The order of the supported list defines the indices that LanguagePreferences saves and
 * LocaleManager applies. Reordering or replacing the list therefore changes what a stored index
 * means. The current locale starts as the system locale and is replaced each time a stored index
 * is saved or loaded.
 */
package app.language

import java.util.Locale

object SupportedLanguages {
    private val english = LanguageOption("English", "en", Locale.ENGLISH)
    private val french = LanguageOption("Français", "fr", Locale.FRENCH)
    private val italian = LanguageOption("Italiano", "it", Locale.ITALY)
    private val german = LanguageOption("Deutsch", "de", Locale.GERMANY)
    private val spanish = LanguageOption("Español", "es", Locale("es"))
    private val russian = LanguageOption("Русский", "ru", Locale("ru"))
    private val portuguese = LanguageOption("Português", "pt", Locale("pt"))
    private val dutch = LanguageOption("Nederlands", "nl", Locale("nl"))
    private val swedish = LanguageOption("Svenska", "sv", Locale("sv"))
    private val polish = LanguageOption("Polski", "pl", Locale("pl"))
    private val japanese = LanguageOption("日本語", "ja", Locale("ja"))
    private val korean = LanguageOption("한국어", "ko", Locale.KOREA)
    private val turkish = LanguageOption("Türkçe", "tr", Locale("tr"))
    private val danish = LanguageOption("Dansk", "da", Locale("da"))
    private val arabic = LanguageOption("العربية", "ar", Locale("ar"))

    /**
     * Indonesian is built with language "in" and region "ID", unlike the language-only locales
     * around it.
     */
    private val indonesian = LanguageOption("Indonesia", "in", Locale("in", "ID"))
    private val persian = LanguageOption("فارسی", "fa", Locale("fa"))
    /**
     * Both Chinese options share code zh. Only their locales, simplified Chinese and Taiwan, tell
     * them apart.
     */
    private val simplifiedChinese = LanguageOption("简体中文", "zh", Locale.SIMPLIFIED_CHINESE)
    private val traditionalChinese = LanguageOption("繁體中文", "zh", Locale.TAIWAN)
    /**
     * A language's position in this list is its saved index. With the default list, English is 0
     * and Traditional Chinese is 18.
     */
    private var supportedLanguages: MutableList<LanguageOption> =  mutableListOf(
        english, french, italian, german, spanish,
        russian, portuguese, dutch, swedish, polish,
        japanese, korean, turkish, danish, arabic,
        indonesian, persian, simplifiedChinese, traditionalChinese
    )
    /**
     * Set when this object is first accessed, so it holds the system locale as of that moment.
     */
    private var currentLocale = LocaleManager.getSystemLocale()
    @JvmStatic
    fun getArabic(): LanguageOption {
        return arabic
    }

    @JvmStatic
    fun getCurrentLocale(): Locale {
        return currentLocale
    }

    @JvmStatic
    fun getDutch(): LanguageOption {
        return dutch
    }

    @JvmStatic
    fun getEnglish(): LanguageOption {
        return english
    }

    @JvmStatic
    fun getFrench(): LanguageOption {
        return french
    }

    @JvmStatic
    fun getGerman(): LanguageOption {
        return german
    }

    @JvmStatic
    fun getIndonesian(): LanguageOption {
        return indonesian
    }

    @JvmStatic
    fun getItalian(): LanguageOption {
        return italian
    }

    @JvmStatic
    fun getJapanese(): LanguageOption {
        return japanese
    }

    @JvmStatic
    fun getKorean(): LanguageOption {
        return korean
    }

    @JvmStatic
    fun getSupportedLanguages(): List<LanguageOption> {
        return supportedLanguages
    }

    /**
     * Names come out in list order, so the position picked from this array is the index to pass to
     * LocaleManager.setLanguage.
     */
    @JvmStatic
    fun getLanguageNames(): Array<String?> {
        val names: MutableList<String?> =
            ArrayList(supportedLanguages.size)
        for (option in supportedLanguages) {
            names.add(option.getName())
        }
        return names.toTypedArray()
    }

    @JvmStatic
    fun getPolish(): LanguageOption {
        return polish
    }

    @JvmStatic
    fun getPortuguese(): LanguageOption {
        return portuguese
    }

    @JvmStatic
    fun getRussian(): LanguageOption {
        return russian
    }

    @JvmStatic
    fun getSimplifiedChinese(): LanguageOption {
        return simplifiedChinese
    }

    @JvmStatic
    fun getSpanish(): LanguageOption {
        return spanish
    }

    @JvmStatic
    fun getTraditionalChinese(): LanguageOption {
        return traditionalChinese
    }

    @JvmStatic
    fun getTurkish(): LanguageOption {
        return turkish
    }

    fun setCurrentLocale(currentLocale: Locale) {
        this.currentLocale = currentLocale
    }


    /**
     * Replaces the list contents in place. A saved index then points at whatever option now sits
     * at that position, and an index past the new size falls back to the system locale.
     */
    @JvmStatic
    fun setSupportedLanguages(vararg supportedLanguages: LanguageOption) {
        this.supportedLanguages.clear()
        this.supportedLanguages.addAll(supportedLanguages)
    }


    @JvmStatic
    fun setDebugEnabled(enabled: Boolean) {
    }
}

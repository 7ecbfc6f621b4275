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

    private val indonesian = LanguageOption("Indonesia", "in", Locale("in", "ID"))
    private val persian = LanguageOption("فارسی", "fa", Locale("fa"))
    private val simplifiedChinese = LanguageOption("简体中文", "zh", Locale.SIMPLIFIED_CHINESE)
    private val traditionalChinese = LanguageOption("繁體中文", "zh", Locale.TAIWAN)
    private var supportedLanguages: MutableList<LanguageOption> =  mutableListOf(
        english, french, italian, german, spanish,
        russian, portuguese, dutch, swedish, polish,
        japanese, korean, turkish, danish, arabic,
        indonesian, persian, simplifiedChinese, traditionalChinese
    )
    private var currentLocale = LocaleManager.getSystemLocale()
    fun getArabic(): LanguageOption {
        return arabic
    }

    fun getCurrentLocale(): Locale {
        return currentLocale
    }

    fun getDutch(): LanguageOption {
        return dutch
    }

    fun getEnglish(): LanguageOption {
        return english
    }

    fun getFrench(): LanguageOption {
        return french
    }

    fun getGerman(): LanguageOption {
        return german
    }

    fun getIndonesian(): LanguageOption {
        return indonesian
    }

    fun getItalian(): LanguageOption {
        return italian
    }

    fun getJapanese(): LanguageOption {
        return japanese
    }

    fun getKorean(): LanguageOption {
        return korean
    }

    fun getSupportedLanguages(): List<LanguageOption> {
        return supportedLanguages
    }

    fun getLanguageNames(): Array<CharSequence?> {
        val names: MutableList<CharSequence?> =
            ArrayList(supportedLanguages.size)
        for (option in supportedLanguages) {
            names.add(option.getName())
        }
        return names.toTypedArray()
    }

    fun getPolish(): LanguageOption {
        return polish
    }

    fun getPortuguese(): LanguageOption {
        return portuguese
    }

    fun getRussian(): LanguageOption {
        return russian
    }

    fun getSimplifiedChinese(): LanguageOption {
        return simplifiedChinese
    }

    fun getSpanish(): LanguageOption {
        return spanish
    }

    fun getTraditionalChinese(): LanguageOption {
        return traditionalChinese
    }

    fun getTurkish(): LanguageOption {
        return turkish
    }

    fun setCurrentLocale(currentLocale: Locale) {
        this.currentLocale = currentLocale
    }


    fun setSupportedLanguages(vararg supportedLanguages: LanguageOption) {
        this.supportedLanguages.clear()
        this.supportedLanguages.addAll(supportedLanguages)
    }


    fun setDebugEnabled(enabled: Boolean) {
    }
}

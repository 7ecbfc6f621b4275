package tips.util;

import android.content.Context;

import java.util.Locale;

/**
 * Language of the tips feed: the locale the app hands to app.tips.TipsManager.setLocale, else the
 * locale of the context.
 */
public class LocaleUtils {

    public static String getLocaleCode(Context context) {
        Locale locale = app.tips.TipsManager.getInstance().getLocale();
        if (locale == null) {
            locale = context.getResources().getConfiguration().locale;
        }
        return locale == null ? "en" : locale.getLanguage();
    }
}

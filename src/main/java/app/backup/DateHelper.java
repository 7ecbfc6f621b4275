/*
 * Turns epoch-millisecond times into display strings and local-day boundaries, using Calendar in
 * the default time zone. The public formatters read an integer style from
 * SettingsUtils.getDateFormatStyle. Styles 0–8 pick fixed SimpleDateFormat patterns. Style 9 uses
 * the per-language pattern tables (getMonthDayFormat, getMonthYearFormat, getFullDateFormat) or,
 * for a few language codes, the system date format. Several entry points compare a date's year
 * with the current year and choose a short form without the year or a longer form with it. Day
 * arithmetic works on local midnights and on yyyymmdd numbers from toYmdNumber, and every call
 * builds fresh Calendar and SimpleDateFormat objects, so calls share no state.
 */
package app.backup;

import android.content.Context;
import android.os.Build;
import android.text.format.DateFormat;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.language.SupportedLanguages;
import lanbevo.getpregnant.getbaby.flo.R;

/**
 * All members are static and the class holds no fields, so every helper can be called directly in
 * any order.
 */
public class DateHelper
{
    /**
     * Below API 18 the bare abbreviated-month skeleton is returned unchanged, because
     * getBestDateTimePattern is not available there. From API 18 on, the platform returns the
     * locale's preferred pattern for that skeleton. Callers splice the result between day and year
     * fields, so it must stay a valid SimpleDateFormat fragment.
     */
    private static String getShortMonthPattern (Locale locale)
    {
        if (Build.VERSION.SDK_INT < 18)
        {
            return "MMM";
        }
        return DateFormat.getBestDateTimePattern (locale, "MMM");
    }

    /**
     * Uses the same API split as the short variant, but for the full month name. Within this
     * class, formatMonthFull is its only caller.
     */
    public static String getLongMonthPattern (Locale locale)
    {
        if (Build.VERSION.SDK_INT < 18)
        {
            return "MMMM";
        }
        return DateFormat.getBestDateTimePattern (locale, "MMMM");
    }

    /**
     * Builds the style-9 month-day pattern from the locale's language code. The starting value
     * covers any language that has no branch. Each later if overwrites it, and a language code
     * matches at most one branch, so only one assignment takes effect. For example, Polish gets
     * d.MM, so 5 March prints as 5.03.
     */
    public static SimpleDateFormat getMonthDayFormat (Locale locale)
    {
        String pattern = getShortMonthPattern (locale) + " d";
        String lang = locale.getLanguage ();
        if (lang.equals ("en"))
        {
            pattern = getShortMonthPattern (locale) + " d";
        }
        if (lang.equals ("fr"))
        {
            pattern = "d " + getShortMonthPattern (locale);
        }
        if (lang.equals ("it"))
        {
            pattern = "d " + getShortMonthPattern (locale);
        }
        if (lang.equals ("de"))
        {
            pattern = "d. " + getShortMonthPattern (locale);
        }
        if (lang.equals ("es"))
        {
            pattern = "d " + getShortMonthPattern (locale);
        }
        // Korean, Japanese and Chinese use numeric month and day with literal unit characters
        // around them, instead of the month-name fragment.
        if (lang.equals ("ko"))
        {
            pattern = "M월 d일";
        }
        if (lang.equals ("ja"))
        {
            pattern = "M月d日";
        }
        if (lang.equals ("zh"))
        {
            pattern = "M月d日";
        }
        if (lang.equals ("ar"))
        {
            pattern = "d " + getShortMonthPattern (locale);
        }
        if (lang.equals ("ru"))
        {
            pattern = "d " + getShortMonthPattern (locale);
        }
        if (lang.equals ("in"))
        {
            pattern = "d " + getShortMonthPattern (locale);
        }
        if (lang.equals ("tr"))
        {
            pattern = "d " + getShortMonthPattern (locale);
        }
        if (lang.equals ("pt"))
        {
            pattern = "d 'de' " + getShortMonthPattern (locale);
        }
        if (lang.equals ("nl"))
        {
            pattern = "d " + getShortMonthPattern (locale);
        }
        if (lang.equals ("pl"))
        {
            pattern = "d.MM";
        }
        // Guards against a language being added without a matching pattern here
        if (SupportedLanguages.getLanguageNames ().length != 16)
        {
            throw new IllegalStateException ("Please check getLocaleDateFormatMD");
        }
        // Month names and symbols follow the locale passed in, not the device default.
        SimpleDateFormat sdf = new SimpleDateFormat (pattern, locale);
        return sdf;
    }

    /**
     * Month-year counterpart of getMonthDayFormat, used by formatMonthYear for style 9. Most
     * languages put the short month before a four-digit year. Russian and Polish use MM.yyyy, so
     * March 2024 prints as 03.2024, and Portuguese uses MM/yyyy.
     */
    private static SimpleDateFormat getMonthYearFormat (Locale locale)
    {
        String pattern = getShortMonthPattern (locale) + " yyyy";
        String lang = locale.getLanguage ();
        if (lang.equals ("en"))
        {
            pattern = getShortMonthPattern (locale) + " yyyy";
        }
        if (lang.equals ("fr"))
        {
            pattern = getShortMonthPattern (locale) + " yyyy";
        }
        if (lang.equals ("it"))
        {
            pattern = getShortMonthPattern (locale) + " yyyy";
        }
        if (lang.equals ("de"))
        {
            pattern = getShortMonthPattern (locale) + " yyyy";
        }
        if (lang.equals ("es"))
        {
            pattern = getShortMonthPattern (locale) + " yyyy";
        }
        if (lang.equals ("ko"))
        {
            pattern = "yyyy년 M월";
        }
        if (lang.equals ("ja"))
        {
            pattern = "yyyy年M月";
        }
        if (lang.equals ("zh"))
        {
            pattern = "yyyy年M月";
        }
        if (lang.equals ("ar"))
        {
            pattern = getShortMonthPattern (locale) + " yyyy";
        }
        if (lang.equals ("ru"))
        {
            pattern = "MM.yyyy";
        }
        if (lang.equals ("in"))
        {
            pattern = getShortMonthPattern (locale) + " yyyy";
        }
        if (lang.equals ("tr"))
        {
            pattern = getShortMonthPattern (locale) + " yyyy";
        }
        if (lang.equals ("pt"))
        {
            pattern = "MM/yyyy";
        }
        if (lang.equals ("nl"))
        {
            pattern = getShortMonthPattern (locale) + " yyyy";
        }
        if (lang.equals ("pl"))
        {
            pattern = "MM.yyyy";
        }
        // This is the same language-count check as in the month-day table, so all three tables
        // fail together when the count changes.
        if (SupportedLanguages.getLanguageNames ().length != 16)
        {
            throw new IllegalStateException ("Please check getDateFormatYMByLocale");
        }
        SimpleDateFormat sdf = new SimpleDateFormat (pattern, locale);
        return sdf;
    }

    /**
     * Full-date table for style 9, shared by formatFullDate and formatFullDateChecked. Polish uses
     * d.MM.yyyy, which gives 5.03.2024 for 5 March 2024. Turkish pads the day to two digits, and
     * Russian appends a quoted literal after the year.
     */
    private static SimpleDateFormat getFullDateFormat (Locale locale)
    {
        String pattern = getShortMonthPattern (locale) + " d, yyyy";
        String lang = locale.getLanguage ();
        if (lang.equals ("en"))
        {
            pattern = getShortMonthPattern (locale) + " d, yyyy";
        }
        if (lang.equals ("fr"))
        {
            pattern = "d " + getShortMonthPattern (locale) + " yyyy";
        }
        if (lang.equals ("it"))
        {
            pattern = "d " + getShortMonthPattern (locale) + " yyyy";
        }
        if (lang.equals ("de"))
        {
            pattern = "d. " + getShortMonthPattern (locale) + " yyyy";
        }
        if (lang.equals ("es"))
        {
            pattern = "d " + getShortMonthPattern (locale) + " yyyy";
        }
        if (lang.equals ("ko"))
        {
            pattern = "yyyy년 M월 d일";
        }
        if (lang.equals ("ja"))
        {
            pattern = "yyyy年M月d日";
        }
        if (lang.equals ("zh"))
        {
            pattern = "yyyy年M月d日";
        }
        if (lang.equals ("ar"))
        {
            pattern = "d " + getShortMonthPattern (locale) + "، yyyy";
        }
        if (lang.equals ("ru"))
        {
            pattern = "d " + getShortMonthPattern (locale) + " yyyy '\u0433.'";
        }
        if (lang.equals ("in"))
        {
            pattern = "d " + getShortMonthPattern (locale) + " yyyy";
        }
        if (lang.equals ("tr"))
        {
            pattern = "dd " + getShortMonthPattern (locale) + " yyyy";
        }
        if (lang.equals ("pt"))
        {
            // Portuguese is the only language split by country. Portugal gets the numeric
            // d/MM/yyyy (5/03/2024), and every other country gets the spelled-out form with quoted
            // 'de' literals between the fields.
            if (("" + locale.getCountry ()).equals ("PT"))
            {
                pattern = "d/MM/yyyy";
            }
            else
            {
                pattern = "d 'de' " + getShortMonthPattern (locale) + " 'de' yyyy";
            }
        }
        if (lang.equals ("nl"))
        {
            pattern = "d " + getShortMonthPattern (locale) + " yyyy";
        }
        if (lang.equals ("pl"))
        {
            pattern = "d.MM.yyyy";
        }
        if (SupportedLanguages.getLanguageNames ().length != 16)
        {
            throw new IllegalStateException ("Please check getDateFormatYMDByLocale");
        }
        SimpleDateFormat sdf = new SimpleDateFormat (pattern, locale);
        return sdf;
    }

    // Languages that are formatted with English month names instead
    private static boolean isFallbackLocale (Locale loc)
    {
        String lang = loc.getLanguage ().toLowerCase ();
        return lang.equals ("my") || lang.equals ("fi");
    }

    /**
     * The fixed English locale keeps the yyyy-MM-dd output independent of the device language,
     * e.g. 2024-03-05. The default time zone still decides which calendar day a time falls on.
     * parseIsoDate reverses this format, and daysBetween relies on that round trip.
     */
    public static String formatIsoDate (long time)
    {

        SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd", Locale.ENGLISH);
        Date date = new Date ();
        date.setTime (time);
        return sdf.format (date);
    }

    /**
     * Returns local midnight of the day that contains timeMillis, so 14:30 on 5 March becomes
     * 00:00 on 5 March. All four time fields must be cleared; leaving milliseconds set would make
     * two truncated values from the same day compare unequal.
     */
    public static long truncateToDayMillis (long timeMillis)
    {
        Calendar c = Calendar.getInstance ();
        c.setTimeInMillis (timeMillis);
        c.set (Calendar.HOUR_OF_DAY, 0);
        c.set (Calendar.MINUTE, 0);
        c.set (Calendar.SECOND, 0);
        c.set (Calendar.MILLISECOND, 0);
        return c.getTimeInMillis ();
    }

    /**
     * Labels a time as today, tomorrow or yesterday by comparing yyyymmdd numbers. Otherwise it
     * uses a month-day form for the current year or a full date for other years. One Calendar is
     * reused throughout: it computes today, steps +1 and then -2 days, and is finally reset to the
     * target time.
     */
    public static String getRelativeDateLabel (Context context, long time, Locale locale)
    {
        Calendar today = Calendar.getInstance ();
        today.set (Calendar.HOUR_OF_DAY, 0);
        today.set (Calendar.MINUTE, 0);
        today.set (Calendar.SECOND, 0);
        today.set (Calendar.MILLISECOND, 0);
        int curYear = today.get (Calendar.YEAR);
        long ymdToday = toYmdNumber (today);
        // Calendar.add rolls across month and year ends, so on 31 December 2023 tomorrow becomes
        // 20240101 rather than 20231232.
        today.add (Calendar.DAY_OF_YEAR, +1);
        long ymdTomorrow = toYmdNumber (today);
        // Going back two days from tomorrow lands on yesterday; the net shift from today is minus
        // one.
        today.add (Calendar.DAY_OF_YEAR, -2);
        long ymdYesterday = toYmdNumber (today);
        // From here on the Calendar describes the target time. curYear was read before the shifts,
        // so it still holds the current year.
        today.setTimeInMillis (time);
        today.set (Calendar.HOUR_OF_DAY, 0);
        today.set (Calendar.MINUTE, 0);
        today.set (Calendar.SECOND, 0);
        today.set (Calendar.MILLISECOND, 0);
        int curYear2 = today.get (Calendar.YEAR);
        long ymdCur = toYmdNumber (today);
        // Matching whole yyyymmdd numbers compares year, month and day at once, so any two times
        // in the same local day get the same label.
        if (ymdCur == ymdToday)
        {
            return context.getString (R.string.today);
        }
        if (ymdCur == ymdTomorrow)
        {
            return context.getString (R.string.tomorrow);
        }
        if (ymdCur == ymdYesterday)
        {
            return context.getString (R.string.yesterday);
        }
        // Only years are compared here. A current-year date more than a day away gets the short
        // month-day form without a year; anything else gets the full date.
        if (curYear == curYear2)
        {
            return formatMonthDayShort (context, time, locale);
        }
        return formatFullDateChecked (context, time, locale);
    }

    /**
     * Shows only the full month name when time falls in the current calendar year. Otherwise it
     * shows the month-and-year form chosen by the date style. The current-time Calendar is not
     * truncated because only its year is read.
     */
    public static String formatMonthFullOrYear (Context context, long time, Locale locale)
    {
        Calendar today = Calendar.getInstance ();
        Calendar cal = Calendar.getInstance ();
        cal.setTimeInMillis (time);
        cal.set (Calendar.HOUR_OF_DAY, 0);
        cal.set (Calendar.MINUTE, 0);
        cal.set (Calendar.SECOND, 0);
        cal.set (Calendar.MILLISECOND, 0);
        if (today.get (Calendar.YEAR) == cal.get (Calendar.YEAR))
        {
            return formatMonthFull (cal.getTimeInMillis (), locale);
        }
        return formatMonthYear (context, cal.getTimeInMillis (), locale);
    }

    /**
     * Month-day formatter driven by the user's date style. Styles 0–5 use a fixed numeric field
     * order whatever the language, and styles 6–8 insert the abbreviated month name. Styles 1 and
     * 2 both give MM/dd, because this form has no year to put first. Any style outside 0–9 gives
     * an empty string.
     */
    public static String formatMonthDay (Context context, long time, Locale locale)
    {
        String result = null;
        // The parameter itself is reassigned, so every pattern below, including the style-9
        // language table, sees English.
        if (isFallbackLocale (locale))
        {
            locale = Locale.ENGLISH;
        }
        Date date = new Date ();
        date.setTime (time);
        switch (SettingsUtils.getDateFormatStyle (context))
        {
            case 0:
                result = new SimpleDateFormat ("dd/MM", locale).format (date);
                break;
            case 1:
                result = new SimpleDateFormat ("MM/dd", locale).format (date);
                break;
            case 2:
                result = new SimpleDateFormat ("MM/dd", locale).format (date);
                break;
            case 3:
                result = new SimpleDateFormat ("dd.MM", locale).format (date);
                break;
            case 4:
                result = new SimpleDateFormat ("MM.dd", locale).format (date);
                break;
            case 5:
                result = new SimpleDateFormat ("MM-dd", locale).format (date);
                break;
            case 6:
                // Lowercasing with a fixed English locale keeps the comparison independent of the
                // default locale's case rules.
                if (locale.getLanguage ().toLowerCase (Locale.ENGLISH).equals ("zh"))
                {
                    result = new SimpleDateFormat ("MM月dd日", locale).format (date);
                    break;
                }
                else
                {
                    result = new SimpleDateFormat (getShortMonthPattern (locale) + " d", locale).format (date);
                    break;
                }
            case 7:
                if (locale.getLanguage ().toLowerCase (Locale.ENGLISH).equals ("zh"))
                {
                    result = new SimpleDateFormat ("dd日 MM月", locale).format (date);
                    break;
                }
                else if (locale.getLanguage ().toLowerCase (Locale.ENGLISH).equals ("de"))
                {
                    result = new SimpleDateFormat ("d. " + getShortMonthPattern (locale), locale).format (date);
                    break;
                }
                else
                {
                    result = new SimpleDateFormat ("d " + getShortMonthPattern (locale), locale).format (date);
                    break;
                }
            case 8:
                if (locale.getLanguage ().toLowerCase (Locale.ENGLISH).equals ("zh"))
                {
                    result = new SimpleDateFormat ("MM月dd日", locale).format (date);
                    break;
                }
                else
                {
                    result = new SimpleDateFormat (getShortMonthPattern (locale) + " d", locale).format (date);
                    break;
                }
            case 9:
                // These languages use the system date format instead of the locale patterns
                boolean weirdLocale;
                // These three checks amount to one test. weirdLocale ends up true exactly when the
                // language is mk, sq, ur, iw or in, because each later check runs only while it is
                // still false.
                if (locale.getLanguage ().equals ("mk") || locale.getLanguage ().equals ("sq") || locale.getLanguage ().equals ("ur"))
                {
                    weirdLocale = true;
                }
                else
                {
                    weirdLocale = false;
                }
                if (!weirdLocale)
                {
                    if (locale.getLanguage ().equals ("iw"))
                    {
                        weirdLocale = true;
                    }
                    else
                    {
                        weirdLocale = false;
                    }
                }
                if (!weirdLocale)
                {
                    if (locale.getLanguage ().equals ("in"))
                    {
                        weirdLocale = true;
                    }
                    else
                    {
                        weirdLocale = false;
                    }
                }
                if (!weirdLocale)
                {
                    result = getMonthDayFormat (locale).format (date);
                    break;
                }
                // DateFormat.getDateFormat formats with the user's system short-date setting
                // through the context. If it throws SecurityException, iw falls back to day-first
                // digits and the other languages to month-first digits.
                try
                {
                    result = DateFormat.getDateFormat (context).format (date);
                    break;
                }
                catch (SecurityException e)
                {
                    e.printStackTrace ();
                    if (locale.getLanguage ().equals ("iw"))
                    {
                        result = new SimpleDateFormat ("dd/MM", locale).format (date);
                        break;
                    }
                    result = new SimpleDateFormat ("MM/dd", locale).format (date);
                    break;
                }
            default:
                result = "";
                break;
        }
        return result;
    }

    /**
     * Full-date counterpart of formatMonthDay, using the same style numbers. For 5 March 2024,
     * style 0 gives 05/03/2024, style 1 gives 03/05/2024 and style 3 gives 05.03.2024. Styles 2, 4
     * and 5 put the year first with /, . or - separators, and styles 6–8 spell out the month.
     * Style 9 uses the language table or the system format, and an unknown style gives an empty
     * string.
     */
    public static String formatFullDate (Context context, long time, Locale locale)
    {
        String result = null;
        if (isFallbackLocale (locale))
        {
            locale = Locale.ENGLISH;
        }
        Date date = new Date ();
        date.setTime (time);
        switch (SettingsUtils.getDateFormatStyle (context))
        {
            case 0:
                result = new SimpleDateFormat ("dd/MM/yyyy", locale).format (date);
                break;
            case 1:
                result = new SimpleDateFormat ("MM/dd/yyyy", locale).format (date);
                break;
            case 2:
                result = new SimpleDateFormat ("yyyy/MM/dd", locale).format (date);
                break;
            case 3:
                result = new SimpleDateFormat ("dd.MM.yyyy", locale).format (date);
                break;
            case 4:
                result = new SimpleDateFormat ("yyyy.MM.dd", locale).format (date);
                break;
            case 5:
                result = new SimpleDateFormat ("yyyy-MM-dd", locale).format (date);
                break;
            case 6:
                if (locale.getLanguage ().toLowerCase (Locale.ENGLISH).equals ("zh"))
                {
                    result = new SimpleDateFormat ("MM月dd日, yyyy", locale).format (date);
                    break;
                }
                else
                {
                    result = new SimpleDateFormat (getShortMonthPattern (locale) + " d, yyyy", locale).format (date);
                    break;
                }
            case 7:
                if (locale.getLanguage ().toLowerCase (Locale.ENGLISH).equals ("zh"))
                {
                    result = new SimpleDateFormat ("dd日 MM月 yyyy", locale).format (date);
                    break;
                }
                else if (locale.getLanguage ().toLowerCase (Locale.ENGLISH).equals ("de"))
                {
                    result = new SimpleDateFormat ("d. " + getShortMonthPattern (locale) + " yyyy", locale).format (date);
                    break;
                }
                else
                {
                    result = new SimpleDateFormat ("d " + getShortMonthPattern (locale) + " yyyy", locale).format (date);
                    break;
                }
            case 8:
                if (locale.getLanguage ().toLowerCase (Locale.ENGLISH).equals ("zh"))
                {
                    result = new SimpleDateFormat ("yyyy年MM月dd日", locale).format (date);
                    break;
                }
                else
                {
                    // Style 8 puts the year first and the day last, e.g. a year, the abbreviated
                    // month, then 5.
                    result = new SimpleDateFormat ("yyyy " + getShortMonthPattern (locale) + " d", locale).format (date);
                    break;
                }
            case 9:
                boolean weirdLocale;
                if (locale.getLanguage ().equals ("mk") || locale.getLanguage ().equals ("sq") || locale.getLanguage ().equals ("ur"))
                {
                    weirdLocale = true;
                }
                else
                {
                    weirdLocale = false;
                }
                if (!weirdLocale)
                {
                    if (locale.getLanguage ().equals ("iw"))
                    {
                        weirdLocale = true;
                    }
                    else
                    {
                        weirdLocale = false;
                    }
                }
                if (!weirdLocale)
                {
                    if (locale.getLanguage ().equals ("in"))
                    {
                        weirdLocale = true;
                    }
                    else
                    {
                        weirdLocale = false;
                    }
                }
                if (!weirdLocale)
                {
                    result = getFullDateFormat (locale).format (date);
                    break;
                }
                try
                {
                    result = DateFormat.getDateFormat (context).format (date);
                    break;
                }
                catch (SecurityException e)
                {
                    e.printStackTrace ();
                    if (locale.getLanguage ().equals ("iw"))
                    {
                        result = new SimpleDateFormat ("dd/MM/yyyy", locale).format (date);
                        break;
                    }
                    result = new SimpleDateFormat ("MM/dd/yyyy", locale).format (date);
                    break;
                }
            default:
                result = "";
                break;
        }
        return result;
    }

    /**
     * Month-year formatter for dates outside the current year. Styles 0 and 1 share MM/yyyy, and
     * styles 6 and 7 share the short month followed by a comma and the year. For March 2024, style
     * 5 gives 2024-03. In style 9 the five system-format languages return MM yyyy directly instead
     * of reaching the shared format.format call.
     */
    private static String formatMonthYear (Context context, long time, Locale locale)
    {
        SimpleDateFormat format = null;
        if (isFallbackLocale (locale))
        {
            locale = Locale.ENGLISH;
        }
        Date date = new Date ();
        date.setTime (time);
        switch (SettingsUtils.getDateFormatStyle (context))
        {
            case 0:
            case 1:
                format = new SimpleDateFormat ("MM/yyyy", locale);
                break;
            case 2:
                format = new SimpleDateFormat ("yyyy/MM", locale);
                break;
            case 3:
                format = new SimpleDateFormat ("MM yyyy", locale);
                break;
            case 4:
                format = new SimpleDateFormat ("yyyy MM", locale);
                break;
            case 5:
                format = new SimpleDateFormat ("yyyy-MM", locale);
                break;
            case 6:
            case 7:
                format = new SimpleDateFormat (getShortMonthPattern (locale) + ", yyyy", locale);
                break;
            case 8:
                if (locale.getLanguage ().toLowerCase ().equals ("zh"))
                {
                    format = new SimpleDateFormat ("yyyy年MM月", locale);
                    break;
                }
                else
                {
                    format = new SimpleDateFormat ("yyyy " + getShortMonthPattern (locale), locale);
                    break;
                }
            case 9:
                boolean weirdLocale;
                if (locale.getLanguage ().equals ("mk") || locale.getLanguage ().equals ("sq") || locale.getLanguage ().equals ("ur"))
                {
                    weirdLocale = true;
                }
                else
                {
                    weirdLocale = false;
                }
                if (!weirdLocale)
                {
                    if (locale.getLanguage ().equals ("iw"))
                    {
                        weirdLocale = true;
                    }
                    else
                    {
                        weirdLocale = false;
                    }
                }
                if (!weirdLocale)
                {
                    if (locale.getLanguage ().equals ("in"))
                    {
                        weirdLocale = true;
                    }
                    else
                    {
                        weirdLocale = false;
                    }
                }
                if (!weirdLocale)
                {
                    format = getMonthYearFormat (locale);
                    break;
                }
                return new SimpleDateFormat ("MM yyyy", locale).format (date);
        }
        return format.format (date);
    }

    /**
     * Uses the same patterns and style numbers as formatFullDate. The only difference is that the
     * switch to English depends on AppUtils.isMyanmarOrFinnish instead of isFallbackLocale.
     * getRelativeDateLabel uses this variant for dates outside the current year.
     */
    public static String formatFullDateChecked (Context context, long time, Locale locale)
    {
        String result = null;
        if (AppUtils.isMyanmarOrFinnish (locale))
        {
            locale = Locale.ENGLISH;
        }
        Date date = new Date ();
        date.setTime (time);
        switch (SettingsUtils.getDateFormatStyle (context))
        {
            case 0:
                result = new SimpleDateFormat ("dd/MM/yyyy", locale).format (date);
                break;
            case 1:
                result = new SimpleDateFormat ("MM/dd/yyyy", locale).format (date);
                break;
            case 2:
                result = new SimpleDateFormat ("yyyy/MM/dd", locale).format (date);
                break;
            case 3:
                result = new SimpleDateFormat ("dd.MM.yyyy", locale).format (date);
                break;
            case 4:
                result = new SimpleDateFormat ("yyyy.MM.dd", locale).format (date);
                break;
            case 5:
                result = new SimpleDateFormat ("yyyy-MM-dd", locale).format (date);
                break;
            case 6:
                if (locale.getLanguage ().toLowerCase (Locale.ENGLISH).equals ("zh"))
                {
                    result = new SimpleDateFormat ("MM月dd日, yyyy", locale).format (date);
                    break;
                }
                else
                {
                    result = new SimpleDateFormat (getShortMonthPattern (locale) + " d, yyyy", locale).format (date);
                    break;
                }
            case 7:
                if (locale.getLanguage ().toLowerCase (Locale.ENGLISH).equals ("zh"))
                {
                    result = new SimpleDateFormat ("dd日 MM月 yyyy", locale).format (date);
                    break;
                }
                else if (locale.getLanguage ().toLowerCase (Locale.ENGLISH).equals ("de"))
                {
                    result = new SimpleDateFormat ("d. " + getShortMonthPattern (locale) + " yyyy", locale).format (date);
                    break;
                }
                else
                {
                    result = new SimpleDateFormat ("d " + getShortMonthPattern (locale) + " yyyy", locale).format (date);
                    break;
                }
            case 8:
                if (locale.getLanguage ().toLowerCase (Locale.ENGLISH).equals ("zh"))
                {
                    result = new SimpleDateFormat ("yyyy年MM月dd日", locale).format (date);
                    break;
                }
                else
                {
                    result = new SimpleDateFormat ("yyyy " + getShortMonthPattern (locale) + " d", locale).format (date);
                    break;
                }
            case 9:
                boolean weirdLocale;
                if (locale.getLanguage ().equals ("mk") || locale.getLanguage ().equals ("sq") || locale.getLanguage ().equals ("ur"))
                {
                    weirdLocale = true;
                }
                else
                {
                    weirdLocale = false;
                }
                if (!weirdLocale)
                {
                    if (locale.getLanguage ().equals ("iw"))
                    {
                        weirdLocale = true;
                    }
                    else
                    {
                        weirdLocale = false;
                    }
                }
                if (!weirdLocale)
                {
                    if (locale.getLanguage ().equals ("in"))
                    {
                        weirdLocale = true;
                    }
                    else
                    {
                        weirdLocale = false;
                    }
                }
                if (!weirdLocale)
                {
                    result = getFullDateFormat (locale).format (date);
                    break;
                }
                try
                {
                    result = DateFormat.getDateFormat (context).format (date);
                    break;
                }
                catch (SecurityException e)
                {
                    e.printStackTrace ();
                    if (locale.getLanguage ().equals ("iw"))
                    {
                        result = new SimpleDateFormat ("dd/MM/yyyy", locale).format (date);
                        break;
                    }
                    result = new SimpleDateFormat ("MM/dd/yyyy", locale).format (date);
                    break;
                }
            default:
                result = "";
                break;
        }
        return result;
    }

    /**
     * Joins the relative day label to a 24-hour HH:mm time; 09:05 today gives the today string
     * followed by 09:05. The locale replaced here is passed on to getRelativeDateLabel, so the
     * date part and the time part use the same locale.
     */
    public static String formatDateTime (Context context, long time, Locale locale)
    {
        if (AppUtils.isMyanmarOrFinnish (locale))
        {
            locale = Locale.ENGLISH;
        }
        SimpleDateFormat sdf = new SimpleDateFormat ("HH:mm", locale);
        Date date = new Date ();
        date.setTime (time);
        return getRelativeDateLabel (context, time, locale) + " " + sdf.format (date);
    }

    // Converts a number of the form yyyyMMdd to the start of that day in millis
    public static long yyyymmddToMillis (long yyyymmdd)
    {
        // Worked example: 20240315 gives day 15, month (202403 % 100) - 1 = 2, which is Calendar's
        // zero-based March, and year 2024. Calendar is lenient by default, so out-of-range parts
        // roll over instead of failing; day 0, for instance, becomes the last day of the previous
        // month.
        int dayOfMonth = (int) (yyyymmdd % 100);
        int month = (int) ((yyyymmdd / 100) % 100) - 1;
        int year = (int) ((yyyymmdd / 10000) % 10000);
        Calendar c = Calendar.getInstance ();
        // The three-argument set leaves the time fields from getInstance untouched, so the four
        // following sets are needed to reach midnight.
        c.set (year, month, dayOfMonth);
        c.set (Calendar.HOUR_OF_DAY, 0);
        c.set (Calendar.MINUTE, 0);
        c.set (Calendar.SECOND, 0);
        c.set (Calendar.MILLISECOND, 0);
        return c.getTimeInMillis ();
    }

    /**
     * Works like formatMonthFullOrYear, but shows the abbreviated month name for current-year
     * dates.
     */
    public static String formatMonthShortOrYear (Context context, long time, Locale locale)
    {
        Calendar today = Calendar.getInstance ();
        Calendar cal = Calendar.getInstance ();
        cal.setTimeInMillis (time);
        cal.set (Calendar.HOUR_OF_DAY, 0);
        cal.set (Calendar.MINUTE, 0);
        cal.set (Calendar.SECOND, 0);
        cal.set (Calendar.MILLISECOND, 0);
        if (today.get (Calendar.YEAR) == cal.get (Calendar.YEAR))
        {
            return formatMonthShort (cal.getTimeInMillis (), locale);
        }
        return formatMonthYear (context, cal.getTimeInMillis (), locale);
    }

    /**
     * Calls formatMonthDay for a date in the current year and formatFullDate otherwise, both under
     * the user's date style. Truncating to midnight first does not change the printed result,
     * since neither path prints a time.
     */
    public static String formatShortDate (Context context, long time, Locale locale)
    {
        Calendar today = Calendar.getInstance ();
        Calendar cal = Calendar.getInstance ();
        cal.setTimeInMillis (time);
        cal.set (Calendar.HOUR_OF_DAY, 0);
        cal.set (Calendar.MINUTE, 0);
        cal.set (Calendar.SECOND, 0);
        cal.set (Calendar.MILLISECOND, 0);
        if (today.get (Calendar.YEAR) == cal.get (Calendar.YEAR))
        {
            return formatMonthDay (context, cal.getTimeInMillis (), locale);
        }
        return formatFullDate (context, cal.getTimeInMillis (), locale);
    }

    // Daylight saving offset in effect five minutes before the given time
    private static long getZoneOffsetBefore (long time)
    {
        Calendar cal = Calendar.getInstance ();
        // Because the Calendar is set 300000 ms earlier, an instant exactly at an offset change
        // reports the offset in force before the change.
        cal.setTimeInMillis (time - 300000);
        return (long) cal.get (16);
    }

    /**
     * Current-year month-day form used by getRelativeDateLabel. It differs from formatMonthDay in
     * three ways. Styles 3 and 4 separate day and month with a space (05 03). Style 7 has no
     * German branch. Style 9 never asks the system format, returning dd/MM for iw and MM/dd for
     * mk, sq, ur and in.
     */
    public static String formatMonthDayShort (Context context, long time, Locale locale)
    {
        SimpleDateFormat format = null;
        if (AppUtils.isMyanmarOrFinnish (locale))
        {
            locale = Locale.ENGLISH;
        }
        Date date = new Date ();
        date.setTime (time);
        switch (SettingsUtils.getDateFormatStyle (context))
        {
            case 0:
                format = new SimpleDateFormat ("dd/MM", locale);
                break;
            case 1:
                format = new SimpleDateFormat ("MM/dd", locale);
                break;
            case 2:
                format = new SimpleDateFormat ("MM/dd", locale);
                break;
            case 3:
                format = new SimpleDateFormat ("dd MM", locale);
                break;
            case 4:
                format = new SimpleDateFormat ("MM dd", locale);
                break;
            case 5:
                format = new SimpleDateFormat ("MM-dd", locale);
                break;
            case 6:
                if (locale.getLanguage ().toLowerCase ().equals ("zh"))
                {
                    format = new SimpleDateFormat ("MM月dd日", locale);
                    break;
                }
                format = new SimpleDateFormat (getShortMonthPattern (locale) + " d", locale);
                break;
            case 7:
                if (locale.getLanguage ().toLowerCase ().equals ("zh"))
                {
                    format = new SimpleDateFormat ("dd日 MM月", locale);
                    break;
                }
                format = new SimpleDateFormat ("d " + getShortMonthPattern (locale), locale);
                break;
            case 8:
                if (locale.getLanguage ().toLowerCase ().equals ("zh"))
                {
                    format = new SimpleDateFormat ("MM月dd日", locale);
                    break;
                }
                format = new SimpleDateFormat (getShortMonthPattern (locale) + " d", locale);
                break;
            case 9:
                boolean weirdLocale;
                if (locale.getLanguage ().equals ("mk") || locale.getLanguage ().equals ("sq") || locale.getLanguage ().equals ("ur"))
                {
                    weirdLocale = true;
                }
                else
                {
                    weirdLocale = false;
                }
                if (!weirdLocale)
                {
                    if (locale.getLanguage ().equals ("iw"))
                    {
                        weirdLocale = true;
                    }
                    else
                    {
                        weirdLocale = false;
                    }
                }
                if (!weirdLocale)
                {
                    if (locale.getLanguage ().equals ("in"))
                    {
                        weirdLocale = true;
                    }
                    else
                    {
                        weirdLocale = false;
                    }
                }
                if (!weirdLocale)
                {
                    format = getMonthDayFormat (locale);
                    break;
                }
                if (locale.getLanguage ().equals ("iw"))
                {
                    return new SimpleDateFormat ("dd/MM", locale).format (date);
                }
                return new SimpleDateFormat ("MM/dd", locale).format (date);
        }
        return format.format (date);
    }

    /**
     * Moves to local midnight on the first day of the following month. From 31 January, adding a
     * month gives the last day of February, and setting day 1 then gives 1 February. December
     * rolls into January of the next year.
     */
    public static long startOfNextMonth (long time)
    {
        Calendar c = Calendar.getInstance ();
        c.setTimeInMillis (time);
        c.add (Calendar.MONTH, 1);
        c.set (Calendar.DAY_OF_MONTH, 1);
        c.set (Calendar.HOUR_OF_DAY, 0);
        c.set (Calendar.MINUTE, 0);
        c.set (Calendar.SECOND, 0);
        c.set (Calendar.MILLISECOND, 0);
        return c.getTimeInMillis ();
    }

    /**
     * Fixed-format timestamp ending in a numeric zone offset, e.g. 2024-03-05 14:30:00 +0100 on a
     * device one hour ahead of UTC.
     */
    public static String formatIsoDateTime (long time)
    {
        SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss Z", Locale.ENGLISH);
        Date date = new Date ();
        date.setTime (time);
        return sdf.format (date);
    }

    /**
     * Returns only the abbreviated month name, switching to English when isFallbackLocale matches.
     */
    public static String formatMonthShort (long time, Locale locale)
    {
        if (isFallbackLocale (locale))
        {
            locale = Locale.ENGLISH;
        }
        SimpleDateFormat sdf = new SimpleDateFormat (getShortMonthPattern (locale), locale);
        Date date = new Date ();
        date.setTime (time);
        return sdf.format (date);
    }

    /**
     * Truncates to local midnight before adding days, so the result is always a midnight; 15:00 on
     * 30 January plus 3 gives 00:00 on 2 February. Negative days move backwards. Adding calendar
     * days rather than a multiple of 86400000 ms keeps the result on midnight across
     * daylight-saving changes.
     */
    public static long shiftDays (long time, int days)
    {
        Calendar c = Calendar.getInstance ();
        c.setTimeInMillis (time);
        c.set (Calendar.HOUR_OF_DAY, 0);
        c.set (Calendar.MINUTE, 0);
        c.set (Calendar.SECOND, 0);
        c.set (Calendar.MILLISECOND, 0);
        c.add (Calendar.DAY_OF_MONTH, days);
        return c.getTimeInMillis ();
    }

    public static long getTodayStartMillis ()
    {
        Calendar now = Calendar.getInstance ();
        now.setTimeInMillis (System.currentTimeMillis ());
        // The six-argument set clears hour, minute and second but not milliseconds, so the
        // separate MILLISECOND reset is required to get an exact midnight.
        now.set (now.get (Calendar.YEAR), now.get (Calendar.MONTH), now.get (Calendar.DATE), 0, 0, 0);
        now.set (Calendar.MILLISECOND, 0);
        return now.getTimeInMillis ();
    }

    /**
     * Returns the first day of the month that contains time, at local midnight, e.g. 20 March
     * 14:00 becomes 1 March 00:00.
     */
    public static long startOfMonth (long time)
    {
        Calendar c = Calendar.getInstance ();
        c.setTimeInMillis (time);
        c.set (Calendar.DAY_OF_MONTH, 1);
        c.set (Calendar.HOUR_OF_DAY, 0);
        c.set (Calendar.MINUTE, 0);
        c.set (Calendar.SECOND, 0);
        c.set (Calendar.MILLISECOND, 0);
        return c.getTimeInMillis ();
    }

    // Encodes the calendar's date as a yyyyMMdd number
    public static long toYmdNumber (Calendar c)
    {
        // Example: 5 March 2024 has YEAR 2024, zero-based MONTH 2 and DAY_OF_MONTH 5, giving
        // 20240000 + 300 + 5 = 20240305. Each local date maps to a distinct number, and larger
        // numbers are later dates.
        return (((long) c.get (Calendar.YEAR)) * 10000) + (((long) (c.get (Calendar.MONTH) + 1)) * 100) + ((long) c.get (Calendar.DAY_OF_MONTH));
    }

    /**
     * Returns the local calendar date of time as a yyyymmdd number, e.g. any time on 5 March 2024
     * gives 20240305.
     */
    public static long dayToYmdNumber (long time)
    {
        Calendar today = Calendar.getInstance ();
        today.setTimeInMillis (time);
        today.set (Calendar.HOUR_OF_DAY, 0);
        today.set (Calendar.MINUTE, 0);
        today.set (Calendar.SECOND, 0);
        today.set (Calendar.MILLISECOND, 0);
        return toYmdNumber (today);
    }

    /**
     * Returns only the full month name, e.g. March rather than Mar for an English locale on API
     * below 18.
     */
    public static String formatMonthFull (long time, Locale locale)
    {
        if (AppUtils.isMyanmarOrFinnish (locale))
        {
            locale = Locale.ENGLISH;
        }
        SimpleDateFormat sdf = new SimpleDateFormat (getLongMonthPattern (locale), locale);
        Date date = new Date ();
        date.setTime (time);
        return sdf.format (date);
    }

    /**
     * Inverse of formatIsoDate: parses yyyy-MM-dd as local midnight in the default time zone. On
     * any parse failure the exception is printed and the method returns the current time, taken
     * when startDate was created, rather than an error value.
     */
    public static long parseIsoDate (String isoTimestamp)
    {

        SimpleDateFormat df = new SimpleDateFormat ("yyyy-MM-dd", Locale.ENGLISH);
        Date startDate = new Date ();
        try
        {
            startDate = df.parse (isoTimestamp);
        }
        catch (Exception e)
        {
            e.printStackTrace ();
        }
        return startDate.getTime ();
    }

    /**
     * The month is zero-based as in Calendar, so (2024, 2, 5) gives local midnight of 5 March
     * 2024. The lenient Calendar rolls month 12 into January of the next year.
     */
    public static long buildDateMillis (int year, int zeroIndexedMonth, int dayOfMonth)
    {
        Calendar c = Calendar.getInstance ();
        c.set (year, zeroIndexedMonth, dayOfMonth);
        c.set (Calendar.HOUR_OF_DAY, 0);
        c.set (Calendar.MINUTE, 0);
        c.set (Calendar.SECOND, 0);
        c.set (Calendar.MILLISECOND, 0);
        return c.getTimeInMillis ();
    }

    /**
     * Returns the ISO date of the day that lies the given number of days after the local day of
     * time; 5 March 2024 with 30 gives 2024-04-04.
     */
    public static String formatDateAfterDays (long time, int days)
    {
        Calendar c = Calendar.getInstance ();
        c.setTimeInMillis (time);
        c.set (Calendar.HOUR_OF_DAY, 0);
        c.set (Calendar.MINUTE, 0);
        c.set (Calendar.SECOND, 0);
        c.set (Calendar.MILLISECOND, 0);
        c.add (Calendar.DAY_OF_MONTH, days);
        return formatIsoDate (c.getTimeInMillis ());
    }

    /**
     * Counts whole local days from the date of olderTime to the date of newerTime, ignoring the
     * time of day. Each time is reduced to local midnight by an ISO format-then-parse round trip.
     * The difference between the getZoneOffsetBefore values is then added, so a daylight-saving
     * change between the two dates leaves no hour over or short.
     */
    public static int daysBetween (long olderTime, long newerTime)
    {
        try
        {
            long i1 = parseIsoDate (formatIsoDate (olderTime));
            long i2 = parseIsoDate (formatIsoDate (newerTime));
            // Example: 1 March to 5 March across a spring-forward change spans 4 days minus
            // 3600000 ms. With offsets of 0 before and 3600000 after, i3 - i1 becomes exactly 4 ×
            // 86400000, and the division gives 4.
            long i3 = i2 + (getZoneOffsetBefore (i2) - getZoneOffsetBefore (i1));
            // BigInteger division truncates toward zero, so a newer time that falls before the
            // older one gives a negative count. Any exception in the block returns 0.
            return new BigInteger ("" + (i3 - i1)).divide (new BigInteger ("86400000")).intValue ();
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    /**
     * month is zero-based, from 0 for January to 11 for December. Index 1, February, is the only
     * month whose length depends on the year. A value outside 0–11 throws
     * ArrayIndexOutOfBoundsException from the array lookup.
     */
    public static int daysInMonth (int year, int month)
    {
        int days = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31} [month];
        if (month == 1)
        {
            // Gregorian leap rule: February has 28 days when the year is not divisible by 4 or is
            // a century year, unless it is divisible by 400. So 2023 and 1900 give 28, while 2024
            // and 2000 give 29.
            if ((year % 4 != 0 || year % 100 == 0) && year % 400 != 0)
            {
                return days;
            }
            return days + 1;
        }
        return days;
    }

    /**
     * Formats a wall-clock hour and minute according to the device's 24-hour setting. Hour 14 and
     * minute 5 give 14:05 in 24-hour mode and 02:05 PM otherwise. The Date starts as the current
     * instant, but the pattern prints only the replaced hour and minute.
     */
    public static String formatClockTime (Context context, int hourOfDay, int minute)
    {
        SimpleDateFormat format;
        if (DateFormat.is24HourFormat (context))
        {
            format = new SimpleDateFormat ("HH:mm");
        }
        else
        {
            format = new SimpleDateFormat ("hh:mm aa", Locale.ENGLISH);
        }
        Date date = new Date ();
        date.setHours (hourOfDay);
        date.setMinutes (minute);
        return format.format (date);
    }
}

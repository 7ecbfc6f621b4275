/*
 * Builds localized count-plus-unit strings and picks plural resource ids by branching on the
 * lowercase language code of the context's configuration locale. The count methods join
 * formatNumber output with a singular or plural string resource. The days-left and days-late texts
 * reuse getCountWithDayUnit for Ukrainian. The two choosePluralForm variants return one of three
 * caller-supplied ids instead of text. Nothing is cached, so every call rereads the current locale
 * and a configuration change takes effect on the next call.
 */
package app.backup;

import android.content.Context;

import java.util.Calendar;
import java.util.Locale;

import lanbevo.getpregnant.getbaby.flo.R;

/**
 * Помощник для формирования корректных локализованных строк времени
 * с учётом правил множественного числа (ru/en/zh/hi и др.).
 */
public class LocalizedTimeText {

  /**
   * Формирует строку количества дней с корректной локализованной единицей измерения.
   *
   * @param count   количество дней
   * @param context контекст
   * @return строка с количеством и склонённой единицей
   */
  public static String getCountWithDayUnit(Context context, int count) {
    // The language is lowercased before comparison, and each language group below applies its own
    // cutoffs for choosing between day, days and days_2.
    Locale locale = context.getResources().getConfiguration().locale;
    String language = locale.getLanguage().toLowerCase();
    String result;
    // For cs, uk and sk, any count below 2 (including 0 and negatives) takes day, 2 to 4 take
    // days, and 5 and up take days_2; for example, 3 uses days and 7 uses days_2.
    // Ukrainian counts above 20 whose tens digit is not 1 follow their last digit instead.
    if (language.equals("cs") || language.equals("uk") || language.equals("sk")) {
      int lastDigit = count % 10;
      boolean ukTail = language.equals("uk") && count > 20 && count % 100 / 10 != 1;
      if (count < 2 || (ukTail && lastDigit == 1)) {
        result = formatNumber(locale, count) + " " + context.getString(R.string.day);
      } else if (count <= 4 || (ukTail && lastDigit >= 2 && lastDigit <= 4)) {
        result = formatNumber(locale, count) + " " + context.getString(R.string.days);
      } else {
        result = formatNumber(locale, count) + " " + context.getString(R.string.days_2);
      }
    } else if (language.equals("zh") || language.equals("ko") || language.equals("ja") || language.equals("th")
        || language.equals("ar") || language.equals("tr") || language.equals("fa")
        || language.equals("hi") || language.equals("iw") || language.equals("ur")) {
      // The number and unit are concatenated with no space in this branch, unlike every other
      // branch.
      if (count < 2) {
        result = formatNumber(locale, count) + context.getString(R.string.day);
      } else {
        result = formatNumber(locale, count) + context.getString(R.string.days);
      }
    } else if (language.equals("ru")) {
      // The 11 to 20 range of the last two digits is checked first because those counts always
      // take days whatever their last digit; so 12 gives days, while 22 gives days_2 and 21 gives day.
      if (count % 100 >= 11 && count % 100 <= 20) {
        result = formatNumber(locale, count) + " " + context.getString(R.string.days);
      } else {
        // For a negative count the remainder is negative, so a last digit such as -3 matches none
        // of the cases below and the result becomes an empty string.
        int lastDigit = count % 10;
        if (lastDigit == 1) {
          result = formatNumber(locale, count) + " " + context.getString(R.string.day);
        } else if (lastDigit >= 2 && lastDigit <= 4) {
          result = formatNumber(locale, count) + " " + context.getString(R.string.days_2);
        } else if ((lastDigit >= 5 && lastDigit <= 9) || lastDigit == 0) {
          result = formatNumber(locale, count) + " " + context.getString(R.string.days);
        } else {
          result = "";
        }
      }
    } else {
      // English skips formatNumber and uses plain digits, and only exactly 1 is singular, so 0
      // reads as days; the remaining languages treat any count below 2 as singular.
      if (language.equals("en")) {
        if (count == 1) {
          result = count + " " + context.getString(R.string.day);
        } else {
          result = count + " " + context.getString(R.string.days);
        }
      } else if (count < 2) {
        result = formatNumber(locale, count) + " " + context.getString(R.string.day);
      } else {
        result = formatNumber(locale, count) + " " + context.getString(R.string.days);
      }
    }
    return result;
  }

  /**
   * Формирует строку количества недель с корректной локализованной единицей измерения.
   *
   * @param count   количество недель
   * @param context контекст
   * @return строка с количеством и склонённой единицей
   */
  public static String getCountWithWeekUnit(Context context, int count) {
    Locale locale = context.getResources().getConfiguration().locale;
    String language = locale.getLanguage().toLowerCase();
    String result;
    // Weeks special-case only cs, uk and the no-space languages; Czech and the default branch
    // switch to weeks at 2, while Ukrainian adds weeks_2 from 5, e.g. 4 gives weeks and 5 gives
    // weeks_2. Above 20, Ukrainian follows the last digit unless the tens digit is 1.
    if (language.equals("cs")) {
      if (count < 2) {
        result = formatNumber(locale, count) + " " + context.getString(R.string.week);
      } else {
        result = formatNumber(locale, count) + " " + context.getString(R.string.weeks);
      }
    } else if (language.equals("zh") || language.equals("ko") || language.equals("ja") || language.equals("th")
        || language.equals("ar") || language.equals("tr") || language.equals("fa")
        || language.equals("hi") || language.equals("iw") || language.equals("ur")) {
      // As with days, these languages get no space between the number and the unit.
      if (count < 2) {
        result = formatNumber(locale, count) + context.getString(R.string.week);
      } else {
        result = formatNumber(locale, count) + context.getString(R.string.weeks);
      }
    } else if (language.equals("uk")) {
      int lastDigit = count % 10;
      boolean ukTail = count > 20 && count % 100 / 10 != 1;
      if (count <= 1 || (ukTail && lastDigit == 1)) {
        result = formatNumber(locale, count) + " " + context.getString(R.string.week);
      } else if (count <= 4 || (ukTail && lastDigit >= 2 && lastDigit <= 4)) {
        result = formatNumber(locale, count) + " " + context.getString(R.string.weeks);
      } else {
        result = formatNumber(locale, count) + " " + context.getString(R.string.weeks_2);
      }
    } else {
      if (count < 2) {
        result = formatNumber(locale, count) + " " + context.getString(R.string.week);
      } else {
        result = formatNumber(locale, count) + " " + context.getString(R.string.weeks);
      }
    }
    return result;
  }

  /**
   * Формирует строку количества месяцев с корректной локализованной единицей измерения.
   *
   * @param count   количество месяцев
   * @param context контекст
   * @return строка с количеством и склонённой единицей
   */
  public static String getCountWithMonthUnit(Context context, int count) {
    Locale locale = context.getResources().getConfiguration().locale;
    String result;
    // Months use one rule for every language: counts below 2 take month and all others take
    // months.
    if (count < 2) {
      result = formatNumber(locale, count) + " " + context.getString(R.string.month);
    } else {
      result = formatNumber(locale, count) + " " + context.getString(R.string.months);
    }
    return result;
  }

  /**
   * Форматирует число для отображения с учётом локали.
   *
   * @param locale текущая локаль
   * @param count  число
   * @return строка с числом
   */
  public static String formatNumber(Locale locale, int count) {
    try {
      // The %d conversion is formatted with the given locale, which can substitute that locale's
      // digit characters; any exception falls back to plain digits from String.valueOf.
      return String.format(locale, "%d", count);
    } catch (Exception e) {
      return String.valueOf(count);
    }
  }

  /**
   * Возвращает название дня недели для даты.
   *
   * @param context       контекст
   * @param timeInMillis  дата в миллисекундах
   * @return строка с названием дня недели
   */
  public static String getWeekdayName(Context context, long timeInMillis) {
    String result;
    // Calendar.getInstance uses the default time zone, so the weekday is the one in the device's
    // zone at that instant.
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(timeInMillis);
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    // Each Calendar weekday constant maps to a fixed short-name resource; the default branch
    // yields an empty string.
    switch (calendar.get(Calendar.DAY_OF_WEEK)) {
      case Calendar.MONDAY:
        result = context.getString(R.string.mon);
        break;
      case Calendar.TUESDAY:
        result = context.getString(R.string.tues);
        break;
      case Calendar.WEDNESDAY:
        result = context.getString(R.string.wed);
        break;
      case Calendar.THURSDAY:
        result = context.getString(R.string.thu);
        break;
      case Calendar.FRIDAY:
        result = context.getString(R.string.fri);
        break;
      case Calendar.SATURDAY:
        result = context.getString(R.string.sat);
        break;
      case Calendar.SUNDAY:
        result = context.getString(R.string.sun);
        break;
      default:
        result = "";
        break;
    }
    return result;
  }

  public static String formatLongNumber(Locale locale, long number) {
    try {
      // Same locale-aware formatting and fallback as formatNumber, for long values that may exceed
      // the int range.
      return String.format(locale, "%d", number);
    } catch (Exception e) {
      return String.valueOf(number);
    }
  }

  /**
   * Возвращает правильную форму слова day/days для числа с учётом текущего языка.
   */
  public static String getDayUnit(int count, Context context) {
    Locale locale = context.getResources().getConfiguration().locale;
    String language = locale.getLanguage().toLowerCase();
    // The result starts as day, so a count that no branch assigns stays singular; negative Russian
    // counts with a nonzero remainder take this path.
    String result = context.getString(R.string.day);
    // Unlike getCountWithDayUnit, only exactly 1 is singular here for cs, uk and sk, so 0 and
    // negatives take days_2 rather than day.
    if (language.equals("cs") || language.equals("uk") || language.equals("sk")) {
      if (count == 1) {
        result = context.getString(R.string.day);
      } else if (count >= 2 && count <= 4) {
        result = context.getString(R.string.days);
      } else {
        result = context.getString(R.string.days_2);
      }
    } else if (language.equals("ru")) {
      if (count >= 11 && count <= 20) {
        result = context.getString(R.string.days);
      } else {
        int lastDigit = count % 10;
        if (lastDigit == 1) {
          result = context.getString(R.string.day);
        } else if (lastDigit >= 2 && lastDigit <= 4) {
          result = context.getString(R.string.days_2);
        } else if ((lastDigit >= 5 && lastDigit <= 9) || lastDigit == 0) {
          result = context.getString(R.string.days);
        }
      }
    } else {
      if (language.equals("en")) {
        if (count == 1) {
          result = context.getString(R.string.day);
        } else {
          result = context.getString(R.string.days);
        }
      } else if (count > 1) {
        result = context.getString(R.string.days);
      } else {
        result = context.getString(R.string.day);
      }
    }
    return result;
  }

  /**
   * Формирует текст о количестве оставшихся дней.
   */
  public static String getDaysLeftText(Context context, int days) {
    Locale locale = context.getResources().getConfiguration().locale;
    String language = locale.getLanguage().toLowerCase();
    // Ukrainian passes the full count-with-unit text from getCountWithDayUnit as the format
    // argument, while the other branches pass only the number; for example, 3 in uk selects
    // days_left with the uk text for 3 days as its argument.
    if (language.equals("uk")) {
      return context.getResources().getString(days > 1 ? R.string.days_left : R.string.day_left, getCountWithDayUnit(context, days));
    } else if (language.equals("en")) {
      // English treats only 1 as singular and uses unformatted digits; the final branch treats 0
      // and 1 as singular and formats the number for the locale.
      return context.getResources().getString(days == 1 ? R.string.day_left : R.string.days_left, String.valueOf(days));
    } else {
      return context.getResources().getString(days > 1 ? R.string.days_left : R.string.day_left, formatNumber(locale, days));
    }
  }

  /**
   * Формирует текст о количестве дней задержки.
   */
  public static String getDaysLateText(Context context, int days) {
    Locale locale = context.getResources().getConfiguration().locale;
    String language = locale.getLanguage().toLowerCase();
    // Mirrors getDaysLeftText with the late resources, so the same singular cutoffs apply for each
    // language.
    if (language.equals("uk")) {
      return context.getResources().getString(days > 1 ? R.string.days_late : R.string.day_late, getCountWithDayUnit(context, days));
    } else if (language.equals("en")) {
      return context.getResources().getString(days == 1 ? R.string.day_late : R.string.days_late, String.valueOf(days));
    } else {
      return context.getResources().getString(days > 1 ? R.string.days_late : R.string.day_late, formatNumber(locale, days));
    }
  }

  /**
   * Возвращает правильную форму "раз/ раза/ раз" в зависимости от языка и числа
   */
  public static String getTimesText(Context context, int count) {
    Locale locale = context.getResources().getConfiguration().locale;
    String language = locale.getLanguage().toLowerCase();

    String result;
    if (language.equals("uk")) {
      // The first test wins: a last digit of 0 or 5 to 9, or any count from 5 to 19, gives
      // times_2, so 12 gives times_2 even though its last digit is 2; 22 gives times_1, while 21
      // and 1 give times.
      if (count % 10 == 0 || count % 10 == 5 || count % 10 == 6 || count % 10 == 7 || count % 10 == 8 || count % 10 == 9 || (count >= 5 && count <= 19))
        result = context.getResources().getString(R.string.times_2);
      else if (count % 10 == 2 || count % 10 == 3 || count % 10 == 4)
        result = context.getResources().getString(R.string.times_1);
      else
        result = context.getResources().getString(R.string.times);
    } else {
      // Other languages use times for counts above 1 and times_1 for 1, 0 and negatives.
      result = context.getResources().getString(count > 1 ? R.string.times : R.string.times_1);
    }

    return result;
  }

  /**
   * Выбирает форму множественного числа для cs/pt/it/ru/en и других языков.
   */
  public static int choosePluralFormPtIt(Context context, int count, int one, int many, int few) {
    // The parameters here are ordered one, many, few, which differs from choosePluralForm, so
    // positional arguments must follow this order.
    String lang = context.getResources().getConfiguration().locale.getLanguage().toLowerCase();
    if (lang.equals("cs")) {
      // В cs для 2–4 возвращается many, для больших чисел — few
      if (count <= 1) return one;
      if (count <= 4) return many;
      return few;
    } else if (lang.equals("ru")) {
      // For ru the teens 11 to 20 return many first; otherwise a last digit of 1 returns one (21
      // gives one), 2 to 4 returns few (23 gives few), and everything else returns many.
      if (count >= 11 && count <= 20) return many;
      int lastDigit = count % 10;
      if (lastDigit == 1) return one;
      if (lastDigit >= 2 && lastDigit <= 4) return few;
      return many;
    } else if (lang.equals("pt") || lang.equals("it")) {
      // Португальский/итальянский: 0, 1 — one, остальное — many
      return count <= 1 ? one : many;
    } else if (lang.equals("en")) {
      // Only exactly 1 is singular in English; a language not listed always gets many, even for 1.
      return count == 1 ? one : many;
    } else {
      // По умолчанию — many
      return many;
    }
  }

  /**
   * Выбирает форму множественного числа для cs, ru, en и других языков.
   */
  public static int choosePluralForm(Context context, int count, int one, int few, int many) {
    // The parameters here are ordered one, few, many; for cs, 2 to 4 return few and 5 upward
    // return many, e.g. 4 gives few and 5 gives many.
    String lang = context.getResources().getConfiguration().locale.getLanguage().toLowerCase();
    if (lang.equals("cs")) {
      if (count <= 1) return one;
      if (count >= 2 && count <= 4) return few;
      return many;
    } else if (lang.equals("ru")) {
      // В ru для 2–4 возвращается many, для остальных чисел — few
      if (count >= 11 && count <= 20) return few;
      // Outside 11 to 20 the last digit decides: 21 gives one, 23 gives many and 25 gives few.
      int lastDigit = count % 10;
      if (lastDigit == 1) return one;
      if (lastDigit >= 2 && lastDigit <= 4) return many;
      return few;
    } else if (lang.equals("en")) {
      // English and the default branch differ only at 0: English returns few for 0, while the
      // default returns one for both 0 and 1.
      return count == 1 ? one : few;
    } else {
      // По умолчанию: 0, 1 — one, остальное — few
      return count <= 1 ? one : few;
    }
  }
}

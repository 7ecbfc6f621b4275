/*
 * Supplies per-week fetal size figures and week and day labels for a pregnancy timeline.
 * getFetalInfo reads the unit setting, then fills a MeasurementData through one switch on the week
 * number. Each case sets a description string, a length, a weight, a drawable and a weight unit
 * label, with each number picked from a pair by unit. The label helpers split a zero-based day
 * count into a one-based week and a one-based day of that week. They place each number before or
 * after its word depending on whether the activity's locale language is Chinese. All methods are
 * static and share no state.
 */
package app.backup;

import android.content.Context;

import java.util.Locale;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.BaseActivity;
import lanbevo.getpregnant.getbaby.flo.model.MeasurementData;

public class WeekInfo {

    /**
     * Returns a new MeasurementData on each call. Weeks 1 to 41 have their own cases; any other
     * week, such as 0, a negative number or 42, takes the default branch.
     */
    public static MeasurementData getFetalInfo(Context context, int week) {

        int i = SettingsUtils.getMetricUnit(context);
        int weight = SettingsUtils.getMetricUnit(context);
        // metric and lb both come from getMetricUnit, so both are true when it returns 0 and both
        // are false otherwise. When they are true, every case takes the first value of each pair.
        boolean metric = (i == 0);
        // When lb is true, each case below uses the kg or g label with its weight; when it is
        // false, each case uses the lb or oz label.
        boolean lb = (weight == 0);

        // Each case fills the object through its setters: setPrimaryLabel carries the weight unit
        // text and setType carries the drawable resource ID.
        MeasurementData info = new MeasurementData();
        switch (week) {
            // The default branch reuses week 40's description and drawable but has its own larger
            // numbers: a length of 52.6 or 20.7 and a weight of 3.7 kg or 8.1 lb.
            default:
                info.setSecondaryLabel(context.getString(R.string.baby_describe_40));
                info.setLength(metric ? 52.6f : 20.7f);
                info.setBodyWeight(lb ? 3.7f : 8.1f);
                info.setType(R.drawable.ic_baby_week_40);
                // From week 28 up, the weight is a kilogram value when lb is true, so 3.7 is
                // paired with the kg string.
                info.setPrimaryLabel(lb ? context.getString(R.string.kg) : context.getString(R.string.lb));
                break;
            // Week 41 reuses the week 40 description and drawable; only the numbers differ.
            case 41:
                info.setSecondaryLabel(context.getString(R.string.baby_describe_40));
                info.setLength(metric ? 51.7f : 20.4f);
                info.setBodyWeight(lb ? 3.6f : 7.9f);
                info.setType(R.drawable.ic_baby_week_40);
                info.setPrimaryLabel(lb ? context.getString(R.string.kg) : context.getString(R.string.lb));
                break;
            case 40:
                info.setSecondaryLabel(context.getString(R.string.baby_describe_40));
                info.setLength(metric ? 51.2f : 20.2f);
                info.setBodyWeight(lb ? 3.4f : 7.6f);
                info.setType(R.drawable.ic_baby_week_40);
                info.setPrimaryLabel(lb ? context.getString(R.string.kg) : context.getString(R.string.lb));
                break;
            // Weeks 39 down to 4 each use their own numbered description string and drawable. The
            // drawable names are zero-padded below week 10, for example ic_baby_week_09.
            case 39:
                info.setSecondaryLabel(context.getString(R.string.baby_describe_39));
                info.setLength(metric ? 50.7f : 19.9f);
                info.setBodyWeight(lb ? 3.2f : 7.3f);
                info.setType(R.drawable.ic_baby_week_39);
                info.setPrimaryLabel(lb ? context.getString(R.string.kg) : context.getString(R.string.lb));
                break;
            case 38:
                info.setSecondaryLabel(context.getString(R.string.baby_describe_38));
                info.setLength(metric ? 49.8f : 19.6f);
                info.setBodyWeight(lb ? 3.0f : 6.8f);
                info.setType(R.drawable.ic_baby_week_38);
                info.setPrimaryLabel(lb ? context.getString(R.string.kg) : context.getString(R.string.lb));
                break;
            case 37:
                info.setSecondaryLabel(context.getString(R.string.baby_describe_37));
                info.setLength(metric ? 48.5f : 19.1f);
                info.setBodyWeight(lb ? 2.8f : 6.3f);
                info.setType(R.drawable.ic_baby_week_37);
                info.setPrimaryLabel(lb ? context.getString(R.string.kg) : context.getString(R.string.lb));
                break;
            case 36:
                info.setSecondaryLabel(context.getString(R.string.baby_describe_36));
                info.setLength(metric ? 47.4f : 18.7f);
                info.setBodyWeight(lb ? 2.6f : 5.7f);
                info.setType(R.drawable.ic_baby_week_36);
                info.setPrimaryLabel(lb ? context.getString(R.string.kg) : context.getString(R.string.lb));
                break;
            case 35:
                info.setSecondaryLabel(context.getString(R.string.baby_describe_35));
                info.setLength(metric ? 46.3f : 18.2f);
                info.setBodyWeight(lb ? 2.3f : 5.3f);
                info.setType(R.drawable.ic_baby_week_35);
                info.setPrimaryLabel(lb ? context.getString(R.string.kg) : context.getString(R.string.lb));
                break;
            case 34:
                info.setSecondaryLabel(context.getString(R.string.baby_describe_34));
                info.setLength(metric ? 45.0f : 17.7f);
                info.setBodyWeight(lb ? 2.1f : 4.7f);
                info.setType(R.drawable.ic_baby_week_34);
                info.setPrimaryLabel(lb ? context.getString(R.string.kg) : context.getString(R.string.lb));
                break;
            case 33:
                info.setSecondaryLabel(context.getString(R.string.baby_describe_33));
                info.setLength(metric ? 43.7f : 17.2f);
                info.setBodyWeight(lb ? 1.9f : 4.2f);
                info.setType(R.drawable.ic_baby_week_33);
                info.setPrimaryLabel(lb ? context.getString(R.string.kg) : context.getString(R.string.lb));
                break;
            case 32:
                info.setSecondaryLabel(context.getString(R.string.baby_describe_32));
                info.setLength(metric ? 42.4f : 16.7f);
                info.setBodyWeight(lb ? 1.7f : 3.8f);
                info.setType(R.drawable.ic_baby_week_32);
                info.setPrimaryLabel(lb ? context.getString(R.string.kg) : context.getString(R.string.lb));
                break;
            case 31:
                info.setSecondaryLabel(context.getString(R.string.baby_describe_31));
                info.setLength(metric ? 41.1f : 16.2f);
                info.setBodyWeight(lb ? 1.5f : 3.3f);
                info.setType(R.drawable.ic_baby_week_31);
                info.setPrimaryLabel(lb ? context.getString(R.string.kg) : context.getString(R.string.lb));
                break;
            case 30:
                info.setSecondaryLabel(context.getString(R.string.baby_describe_30));
                info.setLength(metric ? 39.9f : 15.7f);
                info.setBodyWeight(lb ? 1.3f : 2.9f);
                info.setType(R.drawable.ic_baby_week_30);
                info.setPrimaryLabel(lb ? context.getString(R.string.kg) : context.getString(R.string.lb));
                break;
            case 29:
                info.setSecondaryLabel(context.getString(R.string.baby_describe_29));
                info.setLength(metric ? 38.6f : 15.2f);
                info.setBodyWeight(lb ? 1.1f : 2.5f);
                info.setType(R.drawable.ic_baby_week_29);
                info.setPrimaryLabel(lb ? context.getString(R.string.kg) : context.getString(R.string.lb));
                break;
            case 28:
                info.setSecondaryLabel(context.getString(R.string.baby_describe_28));
                info.setLength(metric ? 37.5f : 14.8f);
                info.setBodyWeight(lb ? 1.0f : 2.3f);
                info.setType(R.drawable.ic_baby_week_28);
                // Week 28 is the lowest week whose kg-side weight is given in kilograms, here 1.0.
                info.setPrimaryLabel(lb ? context.getString(R.string.kg) : context.getString(R.string.lb));
                break;
            // From week 27 down, the kg-side weight switches to grams, so 875.0 is paired with
            // unit_g. The other branch still shows 1.9 with the lb label.
            case 27:
                info.setSecondaryLabel(context.getString(R.string.baby_describe_27));
                info.setLength(metric ? 36.6f : 14.4f);
                info.setBodyWeight(lb ? 875.0f : 1.9f);
                info.setType(R.drawable.ic_baby_week_27);
                info.setPrimaryLabel(lb ? context.getString(R.string.unit_g) : context.getString(R.string.lb));
                break;
            case 26:
                info.setSecondaryLabel(context.getString(R.string.baby_describe_26));
                info.setLength(metric ? 35.6f : 14.0f);
                info.setBodyWeight(lb ? 760.0f : 1.7f);
                info.setType(R.drawable.ic_baby_week_26);
                info.setPrimaryLabel(lb ? context.getString(R.string.unit_g) : context.getString(R.string.lb));
                break;
            case 25:
                info.setSecondaryLabel(context.getString(R.string.baby_describe_25));
                info.setLength(metric ? 34.5f : 13.6f);
                info.setBodyWeight(lb ? 660.0f : 1.5f);
                info.setType(R.drawable.ic_baby_week_25);
                info.setPrimaryLabel(lb ? context.getString(R.string.unit_g) : context.getString(R.string.lb));
                break;
            case 24:
                info.setSecondaryLabel(context.getString(R.string.baby_describe_24));
                info.setLength(metric ? 30.0f : 11.8f);
                info.setBodyWeight(lb ? 600.0f : 1.3f);
                info.setType(R.drawable.ic_baby_week_24);
                info.setPrimaryLabel(lb ? context.getString(R.string.unit_g) : context.getString(R.string.lb));
                break;
            case 23:
                info.setSecondaryLabel(context.getString(R.string.baby_describe_23));
                info.setLength(metric ? 28.9f : 11.3f);
                info.setBodyWeight(lb ? 500.0f : 1.1f);
                info.setType(R.drawable.ic_baby_week_23);
                info.setPrimaryLabel(lb ? context.getString(R.string.unit_g) : context.getString(R.string.lb));
                break;
            // From week 22 down, the other branch switches from pounds to ounces, so 15.2 is
            // paired with unit_oz.
            case 22:
                info.setSecondaryLabel(context.getString(R.string.baby_describe_22));
                info.setLength(metric ? 27.8f : 10.9f);
                info.setBodyWeight(lb ? 430.0f : 15.2f);
                info.setType(R.drawable.ic_baby_week_22);
                info.setPrimaryLabel(lb ? context.getString(R.string.unit_g) : context.getString(R.string.unit_oz));
                break;
            case 21:
                info.setSecondaryLabel(context.getString(R.string.baby_describe_21));
                info.setLength(metric ? 26.7f : 10.5f);
                info.setBodyWeight(lb ? 360.0f : 12.7f);
                info.setType(R.drawable.ic_baby_week_21);
                info.setPrimaryLabel(lb ? context.getString(R.string.unit_g) : context.getString(R.string.unit_oz));
                break;
            case 20:
                info.setSecondaryLabel(context.getString(R.string.baby_describe_20));
                info.setLength(metric ? 16.5f : 6.5f);
                info.setBodyWeight(lb ? 300.0f : 10.2f);
                info.setType(R.drawable.ic_baby_week_20);
                info.setPrimaryLabel(lb ? context.getString(R.string.unit_g) : context.getString(R.string.unit_oz));
                break;
            case 19:
                info.setSecondaryLabel(context.getString(R.string.baby_describe_19));
                info.setLength(metric ? 15.3f : 6.0f);
                info.setBodyWeight(lb ? 240.0f : 8.5f);
                info.setType(R.drawable.ic_baby_week_19);
                info.setPrimaryLabel(lb ? context.getString(R.string.unit_g) : context.getString(R.string.unit_oz));
                break;
            case 18:
                info.setSecondaryLabel(context.getString(R.string.baby_describe_18));
                info.setLength(metric ? 14.2f : 5.6f);
                info.setBodyWeight(lb ? 190.0f : 6.7f);
                info.setType(R.drawable.ic_baby_week_18);
                info.setPrimaryLabel(lb ? context.getString(R.string.unit_g) : context.getString(R.string.unit_oz));
                break;
            case 17:
                info.setSecondaryLabel(context.getString(R.string.baby_describe_17));
                info.setLength(metric ? 13.0f : 5.1f);
                info.setBodyWeight(lb ? 140.0f : 4.9f);
                info.setType(R.drawable.ic_baby_week_17);
                info.setPrimaryLabel(lb ? context.getString(R.string.unit_g) : context.getString(R.string.unit_oz));
                break;
            case 16:
                info.setSecondaryLabel(context.getString(R.string.baby_describe_16));
                info.setLength(metric ? 11.7f : 4.6f);
                info.setBodyWeight(lb ? 100.0f : 3.5f);
                info.setType(R.drawable.ic_baby_week_16);
                info.setPrimaryLabel(lb ? context.getString(R.string.unit_g) : context.getString(R.string.unit_oz));
                break;
            case 15:
                info.setSecondaryLabel(context.getString(R.string.baby_describe_15));
                info.setLength(metric ? 10.1f : 4.0f);
                info.setBodyWeight(lb ? 70.0f : 2.5f);
                info.setType(R.drawable.ic_baby_week_15);
                info.setPrimaryLabel(lb ? context.getString(R.string.unit_g) : context.getString(R.string.unit_oz));
                break;
            case 14:
                info.setSecondaryLabel(context.getString(R.string.baby_describe_14));
                info.setLength(metric ? 8.7f : 3.4f);
                info.setBodyWeight(lb ? 42.0f : 1.5f);
                info.setType(R.drawable.ic_baby_week_14);
                info.setPrimaryLabel(lb ? context.getString(R.string.unit_g) : context.getString(R.string.unit_oz));
                break;
            case 13:
                info.setSecondaryLabel(context.getString(R.string.baby_describe_13));
                info.setLength(metric ? 7.4f : 2.9f);
                // Below one ounce, the ounce figures carry two decimals, such as 0.81 beside 23 g.
                info.setBodyWeight(lb ? 23.0f : 0.81f);
                info.setType(R.drawable.ic_baby_week_13);
                info.setPrimaryLabel(lb ? context.getString(R.string.unit_g) : context.getString(R.string.unit_oz));
                break;
            case 12:
                info.setSecondaryLabel(context.getString(R.string.baby_describe_12));
                info.setLength(metric ? 5.3f : 2.1f);
                info.setBodyWeight(lb ? 14.0f : 0.49f);
                info.setType(R.drawable.ic_baby_week_12);
                info.setPrimaryLabel(lb ? context.getString(R.string.unit_g) : context.getString(R.string.unit_oz));
                break;
            case 11:
                info.setSecondaryLabel(context.getString(R.string.baby_describe_11));
                info.setLength(metric ? 4.1f : 1.6f);
                info.setBodyWeight(lb ? 7.0f : 0.25f);
                info.setType(R.drawable.ic_baby_week_11);
                info.setPrimaryLabel(lb ? context.getString(R.string.unit_g) : context.getString(R.string.unit_oz));
                break;
            case 10:
                info.setSecondaryLabel(context.getString(R.string.baby_describe_10));
                info.setLength(metric ? 3.1f : 1.2f);
                info.setBodyWeight(lb ? 4.0f : 0.14f);
                info.setType(R.drawable.ic_baby_week_10);
                info.setPrimaryLabel(lb ? context.getString(R.string.unit_g) : context.getString(R.string.unit_oz));
                break;
            case 9:
                info.setSecondaryLabel(context.getString(R.string.baby_describe_9));
                info.setLength(metric ? 2.3f : 0.91f);
                info.setBodyWeight(lb ? 2.0f : 0.07f);
                info.setType(R.drawable.ic_baby_week_09);
                info.setPrimaryLabel(lb ? context.getString(R.string.unit_g) : context.getString(R.string.unit_oz));
                break;
            case 8:
                info.setSecondaryLabel(context.getString(R.string.baby_describe_8));
                info.setLength(metric ? 1.6f : 0.63f);
                info.setBodyWeight(lb ? 1.0f : 0.04f);
                info.setType(R.drawable.ic_baby_week_08);
                info.setPrimaryLabel(lb ? context.getString(R.string.unit_g) : context.getString(R.string.unit_oz));
                break;
            case 7:
                info.setSecondaryLabel(context.getString(R.string.baby_describe_7));
                info.setLength(metric ? 1.3f : 0.51f);
                // Weeks 7 down to 4 set the weight to 0.0 in both branches, while the length still
                // differs by unit.
                info.setBodyWeight(lb ? 0.0f : 0.0f);
                info.setType(R.drawable.ic_baby_week_07);
                info.setPrimaryLabel(lb ? context.getString(R.string.unit_g) : context.getString(R.string.unit_oz));
                break;
            case 6:
                info.setSecondaryLabel(context.getString(R.string.baby_describe_6));
                info.setLength(metric ? 0.6f : 0.25f);
                info.setBodyWeight(lb ? 0.0f : 0.0f);
                info.setType(R.drawable.ic_baby_week_06);
                info.setPrimaryLabel(lb ? context.getString(R.string.unit_g) : context.getString(R.string.unit_oz));
                break;
            case 5:
                info.setSecondaryLabel(context.getString(R.string.baby_describe_5));
                info.setLength(metric ? 0.3f : 0.13f);
                info.setBodyWeight(lb ? 0.0f : 0.0f);
                info.setType(R.drawable.ic_baby_week_05);
                info.setPrimaryLabel(lb ? context.getString(R.string.unit_g) : context.getString(R.string.unit_oz));
                break;
            case 4:
                info.setSecondaryLabel(context.getString(R.string.baby_describe_4));
                info.setLength(metric ? 0.1f : 0.04f);
                info.setBodyWeight(lb ? 0.0f : 0.0f);
                info.setType(R.drawable.ic_baby_week_04);
                info.setPrimaryLabel(lb ? context.getString(R.string.unit_g) : context.getString(R.string.unit_oz));
                break;
            // Weeks 1 to 3 share one case. It shows "--" as the description, a length and weight
            // of zero, and the congratulation drawable instead of a week image.
            case 1:
            case 2:
            case 3:
                info.setSecondaryLabel("--");
                info.setLength(0.0f);
                info.setBodyWeight(0.0f);
                info.setType(R.drawable.ic_congratulation_pregnancy);
                // The unit label is still chosen as g or oz here, so a caller showing the weight
                // sees 0.0 with that unit.
                info.setPrimaryLabel(lb ? context.getString(R.string.unit_g) : context.getString(R.string.unit_oz));
                break;
        }

        return info;
    }

    /**
     * Turns a zero-based day count into the week label, a space, and the day label. A negative
     * count returns an empty string, and day 0 reads as week 1, day 1.
     */
    public static String getWeekDayText(BaseActivity activity, int nbrOfDays) {
        if (nbrOfDays < 0) {
            return "";
        }
        // For example, 15 days gives week 15 / 7 + 1 = 3 and day 15 % 7 + 1 = 2, so the text is
        // the week label for 3 followed by the day label for 2.
        int nbrOfWeeks = getWeekNumber(nbrOfDays);
        int nbrOfDaysInWeeks = getDayOfWeek(nbrOfDays);

        String s = getWeekLabel(activity, nbrOfWeeks) + " "
                + getDayLabel(activity, nbrOfDaysInWeeks);

        return s;
    }

    /**
     * A Chinese locale gets the number followed directly by the week string, with no space. Every
     * other language gets the week string, a space, and the number formatted by LocalizedTimeText
     * for the activity's locale.
     */
    public static String getWeekLabel(BaseActivity activity, int nbrOfWeeks) {

        // Lowercasing with Locale.ENGLISH keeps the comparison independent of the device locale's
        // case rules, such as the Turkish dotted and dotless i.
        String lang = activity.locale.getLanguage().toLowerCase(Locale.ENGLISH);
        // Only the language part is compared, so a zh locale with any region or script takes the
        // first form.
        return  lang.equals("zh") ?
                nbrOfWeeks + activity.getString(R.string.week) :
                activity.getString(R.string.week) + " " + LocalizedTimeText.formatNumber(activity.locale, nbrOfWeeks);
    }

    public static int getWeekNumber(int nbrOfDays) {
        // Integer division drops the remainder, so days 0 to 6 give week 1 and days 7 to 13 give
        // week 2. Since Java division truncates toward zero, -1 also gives 1.
        return (int) (nbrOfDays / 7) + 1;

    }

    public static int getDayOfWeek(int nbrOfDays) {
        // Returns 1 to 7 for non-negative input: day 0 gives 1, day 6 gives 7, and day 7 wraps
        // back to 1. Java's remainder keeps the dividend's sign, so -1 gives 0.
        return (nbrOfDays % 7 ) + 1;
    }

    /**
     * Formats a day number the same way getWeekLabel formats weeks, with the day string in place
     * of the week string. A Chinese locale gives the number then the word; others give the word, a
     * space, and the localized number.
     */
    public static String getDayLabel(BaseActivity activity, int nbrOfDaysInWeeks) {

        String lang = activity.locale.getLanguage().toLowerCase(Locale.ENGLISH);
        return  lang.equals("zh") ?
                nbrOfDaysInWeeks + activity.getString(R.string.day) :
                activity.getString(R.string.day) + " " + LocalizedTimeText.formatNumber(activity.locale, nbrOfDaysInWeeks);
    }
}

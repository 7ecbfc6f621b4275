package tips.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /** The day of a time, as yyyyMMdd. */
    public static String formatDay(long timeMillis) {
        return new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date(timeMillis));
    }

    /** A duration in milliseconds, rounded to whole seconds. */
    public static long roundDuration(long durationMillis) {
        return Math.round(durationMillis / 1000.0);
    }
}

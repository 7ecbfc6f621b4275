package tips.util;

import android.content.Context;

/** Hands an event that a tip's page reports (category, action, label, value) on to the app's event outlet. */
public class TipsEventForwarder {

    public static void trackEventWithExtra(Context context, String category, String action, String label, String value) {
        TipsEvents.track(context, category, new String[]{"action", "label", "value"}, new Object[]{action, label, value});
    }
}

package tips.util;

import android.content.Context;

/** Hands the tips module's events on to the app's outlet, when one is set. */
public class TipsEvents {

    public static EventCallback listener;

    public static void track(Context context, String event, String[] keys, Object[] values) {
        if (listener != null) {
            listener.track(context, event, keys, values);
        }
    }

    public static void trackAction(Context context, String action, String label) {
        track(context, "tips", new String[]{"action", "label"}, new Object[]{action, label});
    }
}

package tips.util;

import android.content.Context;

/** The app's outlet for the events of the tips module (set on TipsEvents.listener). */
public interface EventCallback {
    void track(Context context, String event, String[] keys, Object[] values);
}

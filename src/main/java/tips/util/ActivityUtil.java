/*
 * Treats a null, finishing or destroyed activity alike.
 */
package tips.util;

import android.app.Activity;

public class ActivityUtil {

    public static boolean isActivityDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}

/*
 * Records the app's version code in preferences and logs install and update events. It returns
 * true only when it records a change from a stored code other than 31. The stored text is either a
 * single code or "previous#current".
 */
package app.backup;

import android.content.Context;

public class VersionChecker {

    public boolean checkAndRecordVersion(Context context) {
        try {
            String oldVersion = AppPrefs.getVersionCode(context);
            String newVersion = String.valueOf(31);

            // An empty stored value marks a first run: it logs "31-new", stores "31" and returns
            // false.
            if (oldVersion.equals("")) {
                EventTracker.logSelectContent(context, "App", newVersion + "-new");
                AppPrefs.setVersionCode(context, newVersion);
            } else {
                int i = oldVersion.indexOf("#");
                if (i == -1) {
                    int oldVersionCode = Integer.valueOf(oldVersion);
                    if (31 != oldVersionCode) {
                        EventTracker.logSelectContent(context, "App", newVersion + "-update");
                        EventTracker.logSelectContent(context, "更新", oldVersion + "-" + newVersion);
                        AppPrefs.setVersionCode(context, oldVersion + "#" + newVersion);
                        return true;
                    }
                } else {
                    // Only the code after the first '#' is compared. For example, "29#30" yields
                    // 30, which differs from 31, so "30#31" is stored.
                    String oldVersionCode = oldVersion.substring(i + 1);
                    int lastRecord = Integer.valueOf(oldVersionCode);
                    if (31 != lastRecord) {
                        EventTracker.logSelectContent(context, "App", newVersion +"-update");
                        EventTracker.logSelectContent(context, "更新", lastRecord + "-" + newVersion);
                        AppPrefs.setVersionCode(context, lastRecord + "#" + newVersion);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // A stored value that does not parse as a number, such as "30#31#x", throws here, and
            // the method returns false.
            e.printStackTrace();
        }

        return false;
    }
}

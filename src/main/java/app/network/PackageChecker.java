package app.network;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageChecker {

    /** Whether an app with this package name is installed. */
    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

// Stand-in for the house-ad library's request parameters: the app's package, version and language, as a query string.
package adparams;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.Locale;

public class AdBuilder {

    public static String build(Activity activity) {
        String version = "";
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "pkg=" + Uri.encode(activity.getPackageName())
                + "&ver=" + Uri.encode(version == null ? "" : version)
                + "&lang=" + Uri.encode(Locale.getDefault().getLanguage());
    }
}

/*
 * Decides once whether the ad SDK can be used and caches the answer in the shared static
 * initState, initializing the SDK when one of four listed packages is installed. It also publishes
 * four component class names as constants.
 */
package ads.audience.init;

import android.content.Context;
import android.os.Build;

import app.network.PackageChecker;
import com.facebook.ads.AudienceNetworkAds;

public class AudienceNetworkInit {

    public static final String intercourseChartDataClassName = IntercourseChartData.class.getName();
    public static final String serviceClassName = AudienceNetworkService.class.getName();
    public static final String activityClassName = AudienceNetworkActivity.class.getName();
    public static final String providerClassName = AudienceNetworkProvider.class.getName();

    // 0 = not checked yet, 1 = available, -1 = unavailable
    public static int initState = 0;

    /**
     * Only the first call runs the checks; later calls return the cached result, so a -1 stays
     * until initState is reset.
     */
    public static boolean ensureInitialized(Context context) {
        if (initState == 0) {
            // API level 16 or below is marked unavailable without further checks.
            if (Build.VERSION.SDK_INT > 16) {
                if (AudienceNetworkAds.isInitialized(context)) {
                    initState = 1;
                } else if (PackageChecker.isInstalled(context, "com.facebook.katana") || PackageChecker.isInstalled(context, "com.facebook.lite") || PackageChecker.isInstalled(context, "com.facebook.orca") || PackageChecker.isInstalled(context, "com.instagram.android")) {
                    initState = 1;
                    // The state is set to 1 before initialize is called.
                    AudienceNetworkAds.initialize(context.getApplicationContext());
                } else {
                    initState = -1;
                }
            } else {
                initState = -1;
            }
        }
        return (initState == 1);
    }

}

// Stand-in for the in-house ad SDK's start-up hook (sdk.common.init.SdkInit); no ad SDK runs here.
package sdk.common.init;

import android.app.Application;

public class SdkInit {
    public static void init(Application application) {
    }
}

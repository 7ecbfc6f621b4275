// Stand-in for Facebook Audience Network (com.facebook.ads): an ad SDK that is not rebuilt; it only remembers that it was initialized.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    private static boolean initialized;

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static void initialize(Context context) {
        initialized = true;
    }
}

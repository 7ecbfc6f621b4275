/*
 * Static shortcuts that pass the COPPA and GDPR flags and SDK initialisation on to the shared
 * SomaSdk instance.
 */
package net.galdelio.ad.api;

import android.content.Context;

import net.galdelio.ad.api.listener.InitResultListener;

public class Soma {
    public static void enableCOPPA(boolean enabled) {
        SomaSdk.instance().enableCOPPA(enabled);
    }

    public static void enableGDPR(boolean enabled) {
        SomaSdk.instance().enableGDPR(enabled);
    }

    public static void initSomaSdk(Context context, String pubID, InitResultListener initResultListener) {
        SomaSdk.instance().initSdk(context, pubID, initResultListener);
    }
}

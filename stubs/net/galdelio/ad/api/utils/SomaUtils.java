// Stand-in for a part of the Soma ad SDK that the tree lacks: device facts for ad requests. The advertising id needs Google Play services, which are not here, so it is empty.
package net.galdelio.ad.api.utils;

import android.content.Context;
import android.provider.Settings;
import android.webkit.WebSettings;

import net.galdelio.ad.api.SomaSdk;

public class SomaUtils {

    public static String getAndroidID() {
        Context context = SomaSdk.context();
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getPackageName() {
        Context context = SomaSdk.context();
        return context == null ? "" : context.getPackageName();
    }

    public static void getGoogleADId(Context context, SomaCallbackOne<String> callback) {
        callback.run("");
    }

    public static String getUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            return System.getProperty("http.agent", "");
        }
    }

    public static int dip2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}

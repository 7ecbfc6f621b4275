/*
 * Collects one RateSettings when constructed: the locale direction, the app's RTL-support flag,
 * the theme, a Play Store URL built from the package name, and the default message. setCancelable
 * changes those settings later. Each show() call passes the same settings to a new
 * DefaultRateDialog. openMarket opens the store page on its own, outside the dialog.
 */
package app.rate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.text.TextUtils;

import app.rate.callback.RateCallback;
import app.rate.model.RateSettings;

public class RateManager {
    /**
     * This value is read when a RateSettings is created and copied again in the constructor.
     * Changing it later does not affect settings that already exist.
     */
    public static String marketPackage = "com.android.vending";
    RateSettings settings = null;

    public RateManager(Context context, boolean showOnTop, boolean isDarkTheme) {
        settings = new RateSettings();
        settings.rtl = isRtlLocale(context);
        settings.hasFlag = hasFlagSet(context);
        settings.showOnTop = showOnTop;
        settings.darkTheme = isDarkTheme;
        settings.marketUrl = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        settings.marketPackage = marketPackage;
        settings.message = context.getResources().getString(StringRes.lib_rate_dialog_tip);
    }

    private boolean hasFlagSet(Context context) {
        // True only when the app's manifest flags include supportsRtl.
        return ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_RTL) == ApplicationInfo.FLAG_SUPPORTS_RTL);
    }

    public void setCancelable(boolean enable) {
        settings.cancelable = enable;
    }

    public void show(Context context, RateCallback callback) {
        DefaultRateDialog defaultRateDialog = new DefaultRateDialog();
        defaultRateDialog.show(context, settings, callback);

    }

    /**
     * Only Arabic, Hebrew, Persian and Urdu language codes count as right-to-left. Any exception
     * while reading the locale leaves the result false.
     */
    private boolean isRtlLocale(Context context) {
        boolean rtl = false;
        try {
            String lang = context.getResources().getConfiguration().locale.getLanguage().toLowerCase();
            rtl = lang.equals("ar") //Arabic
                    || lang.equals("iw") //Hebrew
                    || lang.equals("fa") //Persian
                    || lang.equals("ur"); //Urdu
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return rtl;
    }

    /**
     * The first attempt pins the intent to the store package, if one is set. If that start throws,
     * for example because the store is missing or the context cannot start an activity without a
     * new task, the second attempt drops the package, so any handler of the https URL can open it,
     * and adds FLAG_ACTIVITY_NEW_TASK. A second failure is only logged.
     */
    public static void openMarket(Context context, RateSettings settings) {
        try {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(settings.marketUrl));
            if (!TextUtils.isEmpty(settings.marketPackage)) {
                rateIntent.setPackage(settings.marketPackage);
            }
            context.startActivity(rateIntent);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(settings.marketUrl));
                rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(rateIntent);
            } catch (Exception anotherException) {
                anotherException.printStackTrace();
            }
        }
    }
}

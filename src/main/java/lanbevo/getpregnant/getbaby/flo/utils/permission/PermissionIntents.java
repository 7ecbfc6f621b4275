/*
 * Maps the running device's manufacturer to a provider object that builds Intents opening that
 * maker's own settings screens for auto-start and for the protected or hidden app list.
 * getProvider picks one IntentProvider implementation from Build.MANUFACTURER. A caller then asks
 * it for either Intent. isIntentResolvable lets a caller test a result before starting it, since a
 * provider method may return null or name a component the device lacks. Some providers read system
 * properties through SystemPropertyReader to choose between screens. Every non-null Intent built
 * here carries FLAG_ACTIVITY_NEW_TASK, so it can be started from a non-Activity Context.
 */
package lanbevo.getpregnant.getbaby.flo.utils.permission;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.List;

import lanbevo.getpregnant.getbaby.flo.R;

public class PermissionIntents {

    /**
     * Each method returns an Intent for one settings screen, or null when the provider has no such
     * screen.
     */
    public interface IntentProvider {
        Intent getAutoStartIntent(Context context);
        Intent getAppListIntent(Context context);
    }

    /**
     * Compares Build.MANUFACTURER case-insensitively against five literals in a fixed order, and
     * the first match wins, so an upper-case manufacturer string still matches its lower-case
     * literal. Any other value gets the anonymous provider below.
     */
    public static IntentProvider getProvider() {
        if (Build.MANUFACTURER.equalsIgnoreCase("Huawei")) {
            return new HuaweiIntentProvider();
        } else if (Build.MANUFACTURER.equalsIgnoreCase("Lenovo")) {
            return  new LenovoIntentProvider();
        } else if (Build.MANUFACTURER.equalsIgnoreCase("meizu")) {
            return  new MeizuIntentProvider();
        } else if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
            return  new MiuiIntentProvider();
        } else if (Build.MANUFACTURER.equalsIgnoreCase("zte")) {
            return  new NubiaIntentProvider();
        }
        // Fallback provider whose two methods both return null, so isIntentResolvable reports
        // false for either screen on unlisted devices.
        return new IntentProvider() {
            @Override
            public Intent getAutoStartIntent(Context context) {
                return null;
            }

            @Override
            public Intent getAppListIntent(Context context) {
                return null;
            }
        }; //null provider
    }

    /**
     * Asks the PackageManager, with no extra query flags, for activities matching the Intent, and
     * returns true only when at least one matches. A null Intent short-circuits to false, which
     * covers providers that have no screen. Starting an Intent that resolves to nothing would
     * throw ActivityNotFoundException.
     */
    public static boolean isIntentResolvable(Context context, Intent intent){
        if(intent==null) return false;
        List<ResolveInfo> list =  context
                .getPackageManager()
                .queryIntentActivities(intent,
                        0);
        return list != null && list.size() > 0;
    }


    /**
     * Auto-start opens a fixed security-app component by explicit package and class name. This
     * provider has no app-list screen, so that method returns null.
     */
    public static class NubiaIntentProvider implements IntentProvider {
        @Override
        public Intent getAutoStartIntent(Context context) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName componentName = new ComponentName("cn.nubia.security", "cn.nubia.security.NubiaSecurity");
            intent.setComponent(componentName);

            return intent;
        }

        @Override
        public Intent getAppListIntent(Context context) {
            return null;
        }
    }

    public static class MiuiIntentProvider implements IntentProvider {

        private static Intent autoStartIntent(){
            Intent intent = new Intent();

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
            return intent;
        }

        @Override
        public Intent getAutoStartIntent(Context context) {
            // Reads the UI version property. The switch returns the same explicit component Intent
            // for "V8" and for every other value.
            String miui = SystemPropertyReader.getSystemProperty("ro.miui.ui.version.name");
            switch (miui){
                case "V8":
                default:
                return autoStartIntent();
            }
        }

        @Override
        public Intent getAppListIntent(Context context) {
            // Uses an implicit action rather than a component. It passes this app's package name
            // and its label, loaded through the PackageManager, as extras.
            Intent intent = new Intent("miui.intent.action.HIDDEN_APPS_CONFIG_ACTIVITY");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("packageName", context.getPackageName());
            intent.putExtra("package_label", context.getApplicationInfo().loadLabel(context.getPackageManager()));
            return intent;
        }
    }

    public static class MeizuIntentProvider implements IntentProvider {
        @Override
        public Intent getAutoStartIntent(Context context) {
            return buildIntent(context);
        }

        @Override
        public Intent getAppListIntent(Context context) {
            return buildIntent(context);
        }

        /**
         * Both interface methods return this same Intent. It is built from an action plus
         * CATEGORY_DEFAULT, which an activity must declare to receive implicit starts, and carries
         * this app's package name as an extra.
         */
        public Intent buildIntent(Context context) {
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(0);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", context.getPackageName());
            return intent;
        }
    }

    public static class HuaweiIntentProvider implements IntentProvider {

        @Override
        public Intent getAppListIntent(Context context) {
            // "e3" gets the protect screen carrying a layout extra, while "e5" and every other
            // version string get the plain protect screen.
            switch (getEmuiVersion()){
                case "e3":
                    return getProtectIntentWithLayout();
                case "e5":
                    return getProtectIntent();
                default:
                    return getProtectIntent();
            }
        }

        @Override
        public Intent getAutoStartIntent(Context context) {
            // "e3" opens the boot-start activity and "e5" the startup list. Any other version
            // falls back to the system manager's launcher entry, which may be null.
            switch (getEmuiVersion()){
                case "e3":
                    return getBootStartIntent();
                case "e5":
                    return getStartupListIntent();
                default:
                    return getLaunchIntent(context);
            }
        }

        /**
         * getLaunchIntentForPackage returns null when the package is absent or has no launcher
         * activity, and that null is passed straight back.
         */
        private static Intent getLaunchIntent(Context context) {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.huawei.systemmanager");
            if(launchIntent ==null)return null;
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return launchIntent;
        }

        private static Intent getProtectIntent(){
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
            return intent;
        }

        public static Intent getStartupListIntent(){
            Intent intent = new Intent();

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.huawei.systemmanager");
            intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
            return intent;
        }

        private static Intent getBootStartIntent(){
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity");
            return intent;
        }
        private static Intent getProtectIntentWithLayout(){
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Adds this app's own layout resource id under "layout_id"; otherwise it matches
            // getProtectIntent.
            intent.putExtra("layout_id", R.layout.dialog_setting_autostart);
            intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
            return intent;
        }

        /**
         * Collapses the build property to "e3" or "e5" by prefix, e.g. "EmotionUI_3.1" becomes
         * "e3". Any other value, such as "EmotionUI_4.0", is returned unchanged and reaches the
         * default branches above.
         */
        public static String getEmuiVersion() {
            String emui = SystemPropertyReader.getSystemProperty("ro.build.version.emui");
            if(emui.startsWith("EmotionUI_3"))return "e3";
            else if(emui.startsWith("EmotionUI_5"))return "e5";
            return emui;
        }
    }


    /**
     * Both screens are explicit components in two different system packages, with no version
     * checks.
     */
    public static class LenovoIntentProvider implements IntentProvider {
        @Override
        public Intent getAppListIntent(Context context) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName("com.lenovo.powersetting", "com.lenovo.powersetting.ui.Settings$HighPowerApplicationsActivity");
            return intent;
        }

        @Override
        public Intent getAutoStartIntent(Context context) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName("com.lenovo.security", "com.lenovo.security.purebackground.PureBackgroundActivity");
            return intent;
        }
    }




}

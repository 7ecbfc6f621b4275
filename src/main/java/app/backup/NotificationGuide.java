/*
 * Decides whether the app should walk the user through a phone maker's own settings screen, and
 * opens that screen. Each supported vendor has a canOpen…Settings check and a matching
 * open…Settings launcher. A check first matches the vendor by the home launcher package or
 * Build.MANUFACTURER, then asks AppUtils.canHandleIntent whether a known component resolves. The
 * launcher tries the same components in the same order, falling back to the general Settings
 * screen. buildEnableDialog shows either the PermissionGuide flow or a themed dialog whose buttons
 * open the vendor page, a tutorial video or feedback, then record the outcome in AutoCheckStore
 * and report it through the stored ResultCallback.
 */
package app.backup;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.util.Locale;

import app.dialog.FeedbackDialog;
import app.period.config.RemoteConfig;
import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.autocheck.AutoCheckStore;
import lanbevo.getpregnant.getbaby.flo.base.ThemedAlertDialog;
import lanbevo.getpregnant.getbaby.flo.utils.permission.PermissionGuide;

import org.json.JSONObject;

/**
 * Used as a process-wide singleton through getInstance, so listener and dialogSource are shared by
 * every caller and hold whatever the last dialog set.
 */
public class NotificationGuide {
    /**
     * Created lazily by getInstance and never cleared.
     */
    private static NotificationGuide instance;
    /**
     * Set by showEnableDialog and read later when a button is clicked, so a newer showEnableDialog
     * call redirects results from an older dialog that is still open.
     */
    private ResultCallback listener;
    /**
     * Vendor label added to every analytics event of the enable dialog; it is only assigned when a
     * vendor matches, so otherwise it keeps the label from an earlier dialog, or stays empty.
     */
    private String dialogSource = "";

    /**
     * Static check that a Huawei startup-management screen exists, trying the same three
     * components, in the same order, that openHuaweiSettings launches.
     */
    public static boolean isHuaweiStartupAvailable(Context context) {
        try {
            String device_launcher = AppUtils.getHomePackageName(context);
            // Cheap vendor gate before any package-manager query: a non-Huawei launcher on a
            // non-Huawei maker returns false at once.
            if (!device_launcher.equals("com.huawei.android.launcher") && !device_launcher.equals("com.huawei.android.internal.app") &&
                    !Build.MANUFACTURER.equalsIgnoreCase("Huawei")) {
                return false;
            }
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity"));
            // The first candidate has no action set, unlike the two MAIN-action fallbacks that
            // follow, and findSettingsPageIndex builds it the same way.
            boolean exist = AppUtils.canHandleIntent(context, intent);
            if (!exist) {
                intent = new Intent("android.intent.action.MAIN");
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));
                exist = AppUtils.canHandleIntent(context, intent);
            }
            if (!exist) {
                intent = new Intent("android.intent.action.MAIN");
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.SystemManagerMainActivity"));
                exist = AppUtils.canHandleIntent(context, intent);
            }
            return exist;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Launches the first Samsung screen that starts, each catch trying the next candidate, in the
     * same order canOpenSamsungSettings checks them. It ends at the general Settings screen, and a
     * failure there is only logged.
     */
    public void openSamsungSettings(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.samsung.android.sm", "com.samsung.android.sm.ui.dashboard.SmartManagerDashBoardActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                e.printStackTrace();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName("com.samsung.android.sm", "com.samsung.android.sm.ui.scoreboard.ScoreBoardActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e1) {
                try {
                    e1.printStackTrace();
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setClassName("com.samsung.android.lool", "com.samsung.android.sm.ui.scoreboard.ScoreBoardActivity");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e2) {
                    try {
                        e2.printStackTrace();
                        // Last resort; unlike the attempts above, this intent carries no
                        // FLAG_ACTIVITY_NEW_TASK.
                        context.startActivity(new Intent(Settings.ACTION_SETTINGS));
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Receives true when the user picks enable or feedback in the dialog; the later action does
     * not call it.
     */
    public interface ResultCallback {
        void onResult(boolean success);
    }

    /**
     * Single vendor candidate, then general Settings; neither intent sets FLAG_ACTIVITY_NEW_TASK,
     * unlike the other vendor launchers.
     */
    public void openAsusSettings(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity");
            context.startActivity(intent);
        } catch (Exception e1) {
            try {
                e1.printStackTrace();
                context.startActivity(new Intent(Settings.ACTION_SETTINGS));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Walks the three Huawei components in the order isHuaweiStartupAvailable and
     * findSettingsPageIndex use (indexes 0, 1, 2), falling through on each exception.
     */
    public void openHuaweiSettings(Context context) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e1) {
            e1.printStackTrace();
            try {
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e2) {
                e2.printStackTrace();
                try {
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.SystemManagerMainActivity"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e3) {
                    e3.printStackTrace();
                    // This final attempt is not inside a try, so if the Settings screen cannot
                    // start either, the exception reaches the caller.
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Two Lenovo candidates in the order canOpenLenovoSettings uses, then general Settings.
     */
    public void openLenovoSettings(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.lenovo.safecenter", "com.lenovo.performancecenter.performance.BootSpeedActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                e.printStackTrace();
                try {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setClassName("com.lenovo.security", "com.lenovo.security.homepage.HomePageActivity");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    // If this fallback throws, the outer catch below logs it, so the method itself
                    // never throws.
                    context.startActivity(new Intent(Settings.ACTION_SETTINGS));
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Four MIUI candidates in the order canOpenXiaomiSettings and findSettingsPageIndex use
     * (indexes 0 to 3). The general Settings start at the end is not wrapped, so its failure
     * reaches the caller.
     */
    public void openXiaomiSettings(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName("com.android.settings", "com.miui.securitycenter.permission.PermMainActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
                try {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.MainAcitivty");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e2) {
                    e2.printStackTrace();
                    try {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.setClassName("com.miui.securitycenter", "com.miui.securitycenter.MainAcitivty");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (Exception e3) {
                        e3.printStackTrace();
                        context.startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }
                }
            }
        }
    }

    /**
     * One Vivo candidate, then general Settings; a failure of the fallback is logged.
     */
    public void openVivoSettings(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e1) {
            try {
                e1.printStackTrace();
                context.startActivity(new Intent(Settings.ACTION_SETTINGS));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * True only when the launcher or maker is Asus and the single Asus component resolves; any
     * exception yields false.
     */
    public boolean canOpenAsusSettings(Context context) {
        boolean exist = false;
        try {
            String device_launcher = AppUtils.getHomePackageName(context);
            if (device_launcher.equals("com.asus.launcher") || Build.MANUFACTURER.equalsIgnoreCase("Asus")) {
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.setClassName("com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity");
                exist = AppUtils.canHandleIntent(context, intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exist;
    }

    /**
     * Tries the second Lenovo component only when the first does not resolve, so true means at
     * least one of the two can be launched.
     */
    public boolean canOpenLenovoSettings(Context context) {
        boolean exist = false;
        try {
            String device_launcher = AppUtils.getHomePackageName(context);
            if (device_launcher.equals("com.lenovo.launcher") || device_launcher.equals("com.lenovo.security") ||
                    Build.MANUFACTURER.equalsIgnoreCase("Lenovo")) {
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.setClassName("com.lenovo.safecenter", "com.lenovo.performancecenter.performance.BootSpeedActivity");
                exist = AppUtils.canHandleIntent(context, intent);
                if (!exist) {
                    intent = new Intent("android.intent.action.MAIN");
                    intent.setClassName("com.lenovo.security", "com.lenovo.security.homepage.HomePageActivity");
                    exist = AppUtils.canHandleIntent(context, intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exist;
    }

    /**
     * One intent object is reused and only its class name is changed, so the MAIN action carries
     * over to every check.
     */
    public boolean canOpenSamsungSettings(Context context) {
        boolean exist = false;
        try {
            String device_launcher = AppUtils.getHomePackageName(context);
            if (Build.MANUFACTURER.equalsIgnoreCase("samsung") || device_launcher.equals("com.sec.android.app.launcher")) {
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.setClassName("com.samsung.android.sm", "com.samsung.android.sm.ui.dashboard.SmartManagerDashBoardActivity");
                exist = AppUtils.canHandleIntent(context, intent);
                intent.setClassName("com.samsung.android.sm", "com.samsung.android.sm.ui.scoreboard.ScoreBoardActivity");
                // The || short-circuits, so once a component resolves the later queries are
                // skipped.
                exist = exist || AppUtils.canHandleIntent(context, intent);
                intent.setClassName("com.samsung.android.lool", "com.samsung.android.sm.ui.scoreboard.ScoreBoardActivity");
                exist = exist || AppUtils.canHandleIntent(context, intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exist;
    }

    /**
     * Decides whether PermissionGuide may be offered for the device language; a null locale
     * returns false.
     */
    public boolean isLocaleSupported(Context context) {
        Locale current = context.getResources().getConfiguration().locale;
        if (current != null) {
            String language = current.getLanguage();
            // English and Chinese are always accepted without consulting remote config.
            if (language.equals("en") || language.equals("zh")) {
                return true;
            }
            // Other languages are looked up only when the remote permission text is non-empty;
            // null or empty text returns false.
            String strPermissionText = RemoteConfig.getPermissionText(context);
            if (strPermissionText != null && !strPermissionText.equals("")) {
                try {
                    JSONObject jsonPermissionText = new JSONObject(strPermissionText);
                    return jsonPermissionText.has(language);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Gate for showing the guide at all: true when a vendor page resolves, or when PermissionGuide
     * applies in a supported language.
     */
    public boolean needsNotificationGuide(Context context) {
        // Checked first, so an install on external storage never gets the guide, whatever the
        // vendor.
        if (AppUtils.isOnExternalStorage(context)) {
            return false;
        }
        // Any index 0 or above means a known vendor page is present; -1 means none was found.
        if (findSettingsPageIndex(context) != -1) {
            return true;
        }
        if (isLocaleSupported(context) && PermissionGuide.getInstance().isGuideNeeded(context)) {
            return true;
        }
        return false;
    }

    /**
     * One Vivo component behind the launcher or maker gate; any exception yields false.
     */
    public boolean canOpenVivoSettings(Context context) {
        boolean exist = false;
        try {
            String device_launcher = AppUtils.getHomePackageName(context);
            if (device_launcher.equals("com.bbk.launcher2") || Build.MANUFACTURER.equalsIgnoreCase("Vivo")) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager");
                exist = AppUtils.canHandleIntent(context, intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exist;
    }

    /**
     * Checks the four MIUI components in order and stops at the first that resolves; the same
     * order is used by openXiaomiSettings and findSettingsPageIndex.
     */
    public boolean canOpenXiaomiSettings(Context context) {
        boolean exist = false;
        try {
            String device_launcher = AppUtils.getHomePackageName(context);
            if (device_launcher.equals("com.miui.home") || Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
                exist = AppUtils.canHandleIntent(context, intent);
                if (!exist) {
                    intent = new Intent("android.intent.action.MAIN");
                    intent.setClassName("com.android.settings", "com.miui.securitycenter.permission.PermMainActivity");
                    exist = AppUtils.canHandleIntent(context, intent);
                }
                if (!exist) {
                    intent = new Intent("android.intent.action.MAIN");
                    intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.MainAcitivty");
                    exist = AppUtils.canHandleIntent(context, intent);
                }
                if (!exist) {
                    intent = new Intent("android.intent.action.MAIN");
                    intent.setClassName("com.miui.securitycenter", "com.miui.securitycenter.MainAcitivty");
                    exist = AppUtils.canHandleIntent(context, intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exist;
    }

    /**
     * synchronized makes the lazy creation happen once even when several threads call it first at
     * the same time.
     */
    public static synchronized NotificationGuide getInstance() {
        if (instance == null) {
            instance = new NotificationGuide();
        }
        return instance;
    }

    /**
     * The listener must be stored before building, because both the PermissionGuide path and the
     * dialog buttons read the field.
     */
    public void showEnableDialog(final Activity context, ResultCallback listener) {
        this.listener = listener;
        buildEnableDialog(context);
    }

    /**
     * Shows either the PermissionGuide flow or the themed vendor dialog, never both, and marks the
     * first showing in AutoCheckStore.
     */
    public void buildEnableDialog(final Activity context) {
        // Same condition as the last branch of needsNotificationGuide; this path returns before
        // any analytics event or AutoCheckStore change.
        if (isLocaleSupported(context) && PermissionGuide.getInstance().isGuideNeeded(context)) {
            PermissionGuide.getInstance().showGuide(context, true, true, listener);
            return;
        }

        ThemedAlertDialog.ThemedBuilder builder = new ThemedAlertDialog.ThemedBuilder(context);
        // The vendor order here (Huawei, Asus, Xiaomi, Vivo, Lenovo, Samsung) matches
        // enableNotification, so the title names the vendor whose page enable opens. When no
        // vendor matches, no title is set.
        if (NotificationGuide.isHuaweiStartupAvailable(context)) {
            builder.setTitle(context.getString(R.string.notification_enable_tip_title, "HUAWEI"));
            dialogSource = "华为";
        } else if (canOpenAsusSettings(context)) {
            builder.setTitle(context.getString(R.string.notification_enable_tip_title, "ASUS"));
            dialogSource = "华硕";
        } else if (canOpenXiaomiSettings(context)) {
            builder.setTitle(context.getString(R.string.notification_enable_tip_title, "XIAOMI"));
            dialogSource = "小米";
        } else if (canOpenVivoSettings(context)) {
            builder.setTitle(context.getString(R.string.notification_enable_tip_title, "VIVO"));
            dialogSource = "Vivo";
        } else if (canOpenLenovoSettings(context)) {
            builder.setTitle(context.getString(R.string.notification_enable_tip_title, "LENOVO"));
            dialogSource = "联想";
        } else if (canOpenSamsungSettings(context)) {
            builder.setTitle(context.getString(R.string.notification_enable_tip_title, "SAMSUNG"));
            dialogSource = "三星";
        }

        // Logged each time the dialog is built, with the same label enableNotification later logs
        // on a click.
        EventTracker.logSelectContent(context, "通知问题", "enable dialog-" + dialogSource + "-点击 enable");

        boolean isFirstShow = false;
        // Presence of the key, not its value, marks a first showing; writing it here means only
        // the very first build counts as first, even if the dialog is then dismissed.
        if (!AutoCheckStore.getInstance().getPrefs(context).contains("show_huawei_dialog")) {
            isFirstShow = true;
            AutoCheckStore.getInstance().setShowHuaweiDialog(context, true);
        }

        Locale locale = context.getResources().getConfiguration().locale;
        final Dialog dialog;

        View content_view = LayoutInflater.from(context).inflate(R.layout.dialog_enable_notification, null);
        final ImageView animation_layout = content_view.findViewById(R.id.anim_layout);

        animation_layout.setBackgroundResource(R.drawable.animation_enable_notification);
        // The cast depends on animation_enable_notification being an animation-list drawable; the
        // animation starts before the dialog is shown.
        AnimationDrawable animationDrawable = (AnimationDrawable) animation_layout.getBackground();
        animationDrawable.start();

        final Button enableButton = (Button) content_view.findViewById(R.id.btn_enable);
        final Button laterButton = (Button) content_view.findViewById(R.id.btn_later);
        final Button feedbackButton = (Button) content_view.findViewById(R.id.btn_feedback);

        builder.setView(content_view);
        dialog = builder.create();

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Computed once and captured by the click handlers below, so a remote-config change while
        // the dialog is open has no effect on it.
        final String tutorialUrl = getTutorialVideoUrl(context);

        // With no video the two secondary buttons swap roles: laterButton becomes feedback and
        // feedbackButton becomes later. With a video, laterButton opens it and no later action
        // remains.
        if (tutorialUrl.equals("")) {
            laterButton.setText(context.getString(R.string.feedback));
            feedbackButton.setText(context.getString(R.string.later));
        } else {
            laterButton.setText(context.getString(R.string.tutorial_video));
            feedbackButton.setText(context.getString(R.string.feedback));
        }

        // On a repeat showing the buttons are enabled and wired here; on the first showing this
        // block is skipped and the wiring is left to the countdown below.
        if (!isFirstShow) {
            enableButton.setEnabled(true);
            enableButton.setBackgroundResource(R.drawable.shape_reminder_off_dialog_btn_bg_theme_color);
            enableButton.setText(context.getString(R.string.enable_notification));
            laterButton.setEnabled(true);
            feedbackButton.setEnabled(true);

            enableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enableNotification(context, dialog);
                }
            });

            // The action follows the label chosen above: feedback when there is no URL, the video
            // otherwise.
            laterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tutorialUrl.equals("")) {
                        onFeedbackClicked(context, dialog);
                    } else {
                        openTutorialVideo(context, tutorialUrl);
                    }
                }
            });

            // Likewise mirrors the label: later when there is no URL, feedback when a video
            // exists.
            feedbackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tutorialUrl.equals("")) {
                        onLaterClicked(context, dialog);
                    } else {
                        onFeedbackClicked(context, dialog);
                    }
                }
            });

            // Back press: dismisses and logs only, so no AutoCheckStore value changes and the
            // listener is not called.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    EventTracker.logSelectContent(context, "通知问题", "enable dialog-" + dialogSource + "-点击 back");
                }
            });
        }

        if (isFirstShow) {
            // Only on the first showing: the timer gets this guide, the buttons, the dialog and
            // the URL, and counts 5000 ms in 1000 ms ticks.
            new ReminderCountdownTimer(this, 5000L, 1000L, enableButton, context, dialog, laterButton, tutorialUrl, feedbackButton).start();
        }
    }

    /**
     * Resolves a tutorial URL from the remote reminder-video JSON, keyed by locale; otherwise
     * falls back to fixed vendor videos, and returns "" when nothing applies.
     */
    public String getTutorialVideoUrl(Context context) {
        JSONObject jsonVideoTutorial = null;
        Locale locale_key = context.getResources().getConfiguration().locale;
        String language = "" + locale_key.getLanguage();
        String country = "" + locale_key.getCountry();
        try {
            String strVideoTutorial = RemoteConfig.getReminderVideos(context);
            if (!strVideoTutorial.equals("")) {
                jsonVideoTutorial = new JSONObject(strVideoTutorial);
                // Tries the full tag first and drops to the bare language when it is missing.
                // Example: fr_CA with JSON {"fr": "x"} has no "fr_CA" key, so "fr" is used and "x"
                // is returned.
                String language_code = language + "_" + country;
                if(!jsonVideoTutorial.has(language_code)){
                    language_code = language;
                }

                // A language key that is present with an empty value does not fall back to "en";
                // it skips to the vendor defaults below.
                if (jsonVideoTutorial.has(language_code)) {
                    String url_ret = jsonVideoTutorial.optString(language_code, "");
                    if (!url_ret.equals("")) {
                        return url_ret;
                    }
                } else if (jsonVideoTutorial.has("en")) {
                    String url_ret = jsonVideoTutorial.optString("en", "");
                    if (!url_ret.equals("")) {
                        return url_ret;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Huawei gets one fixed video for every language.
        if (isHuaweiStartupAvailable(context)) {
            return language.equals("en") ? "https://youtu.be/zlCftjRgI7w" : "https://youtu.be/zlCftjRgI7w";
        } else if (canOpenSamsungSettings(context)) {
            // Samsung picks its video by the index of the page that resolves: index 1 (either
            // ScoreBoardActivity) gets one video, index 0 gets the other.
            if (findSettingsPageIndex(context) == 1)
                return language.equals("en") ? "https://youtu.be/jXIMTrUX1H8" : "https://youtu.be/jXIMTrUX1H8";
            else
                return language.equals("en") ? "https://youtu.be/l5vj1tPhc3o" : "https://youtu.be/l5vj1tPhc3o";

        }
        // Any other vendor has no video, which makes buildEnableDialog swap the secondary buttons
        // to feedback and later.
        return "";
    }

    /**
     * Opens the first matching vendor page, in the dialog's title order, then records the choice
     * and reports success; no vendor match opens nothing but still records and reports.
     */
    void enableNotification(Context context, Dialog dialog) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (NotificationGuide.isHuaweiStartupAvailable(context)) {
            openHuaweiSettings(context);
        } else if (canOpenAsusSettings(context)) {
            openAsusSettings(context);
        } else if (canOpenXiaomiSettings(context)) {
            openXiaomiSettings(context);
        } else if (canOpenVivoSettings(context)) {
            openVivoSettings(context);
        } else if (canOpenLenovoSettings(context)) {
            openLenovoSettings(context);
        } else if (canOpenSamsungSettings(context)) {
            openSamsungSettings(context);
        }

        // Clearing the flag and marking the tutorial viewed happen whether or not a settings
        // screen actually opened.
        AutoCheckStore.getInstance().setShowHuaweiDialog(context, false);
        AutoCheckStore.getInstance().setReminderVideoTutorialViewed(context, true);

        // Same value the feedback action writes, so both paths leave the same permission state.
        AutoCheckStore.getInstance().setGrandPermission(context, 2);

        // Reads the shared field, so the result goes to whoever called showEnableDialog last.
        if (listener != null) {
            listener.onResult(true);
        }
        EventTracker.logSelectContent(context, "通知问题", "enable dialog-" + dialogSource + "-点击 enable");
    }

    /**
     * Tries the YouTube app first and falls back to any handler for the URL.
     */
    void openTutorialVideo(Activity context, String url) {

        Intent intent = new Intent(
                Intent.ACTION_VIEW);
        try {
            // Setting the package limits resolution to that app; if it cannot take the intent,
            // startActivity throws and the catch below runs.
            intent.setPackage("com.google.android.youtube");
            intent.setData(Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // Generic VIEW intent without a package, so the system picks any app that handles the
            // URL; a failure here is only logged.
            try {
                intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        EventTracker.logSelectContent(context, "通知问题", "enable dialog-" + dialogSource + "-观看视频");

    }

    /**
     * Treated as a positive outcome: the dialog closes, the same state as enable is stored, the
     * listener gets true, and then the feedback form opens.
     */
    final void onFeedbackClicked(final Activity context, final Dialog dialog) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlike enableNotification, the tutorial-viewed flag is left unchanged here.
        AutoCheckStore.getInstance().setShowHuaweiDialog(context, false);
        AutoCheckStore.getInstance().setGrandPermission(context, 2);

        if (listener != null) {
            listener.onResult(true);
        }
        EventTracker.logSelectContent(context, "通知问题", "enable dialog-" + dialogSource + "-点击 feedback");

        // On submit an email is sent with the fixed subject; dismissing the form does nothing.
        FeedbackDialog.FeedbackListener feedbackListener = new FeedbackDialog.FeedbackListener() {
            @Override
            public void onFeedbackSubmit(String feedback) {
                FeedbackMailer.sendFeedbackEmail(context, "Reminder Feedback", feedback);
            }

            @Override
            public void onDismissed() {
            }
        };
        FeedbackDialog feedbackDialog = new FeedbackDialog(feedbackListener);
        feedbackDialog.showFeedbackDialog(context);
        EventTracker.logSelectContent(context, "feedback", "enable notification");

    }

    /**
     * Only closes the dialog, keeps the show flag true and logs; the listener is not called.
     */
    void onLaterClicked(final Activity context, final Dialog dialog) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Keeping the flag true also keeps the key in prefs, so later builds are not treated as a
        // first showing.
        AutoCheckStore.getInstance().setShowHuaweiDialog(context, true);

        EventTracker.logSelectContent(context, "通知问题", "enable dialog-" + dialogSource + "-点击 later");
    }

    // Index of the first vendor settings page that resolves on this device, or -1 if none does.
    public int findSettingsPageIndex(Context context) {
        // The vendor branches are tested in their own order (Xiaomi, Samsung, Huawei, Asus,
        // Lenovo, Vivo), and the first maker or launcher that matches decides the result even if
        // none of its pages resolve.
        int index = -1;
        String device_launcher = AppUtils.getHomePackageName(context);
        // Checked before any vendor test, so a null or empty launcher name returns -1 even when
        // Build.MANUFACTURER matches.
        if (device_launcher == null || device_launcher.equals("")) {
            return -1;
        }
        Intent intent;
        // Returned indexes follow the candidate order used by openXiaomiSettings, so index 0 means
        // its first attempt will start.
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi") || device_launcher.equals("com.miui.home")) {
            intent = new Intent("android.intent.action.MAIN");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
            if (AppUtils.canHandleIntent(context, intent))
                return 0;

            intent = new Intent("android.intent.action.MAIN");
            intent.setClassName("com.android.settings", "com.miui.securitycenter.permission.PermMainActivity");
            if (AppUtils.canHandleIntent(context, intent))
                return 1;

            intent = new Intent("android.intent.action.MAIN");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.MainAcitivty");
            if (AppUtils.canHandleIntent(context, intent))
                return 2;

            intent = new Intent("android.intent.action.MAIN");
            intent.setClassName("com.miui.securitycenter", "com.miui.securitycenter.MainAcitivty");
            if (AppUtils.canHandleIntent(context, intent))
                return 3;
        } else if (Build.MANUFACTURER.equalsIgnoreCase("samsung") || device_launcher.equals("com.sec.android.app.launcher")) {
            intent = new Intent("android.intent.action.MAIN");
            intent.setClassName("com.samsung.android.sm", "com.samsung.android.sm.ui.dashboard.SmartManagerDashBoardActivity");
            if (AppUtils.canHandleIntent(context, intent))
                return 0;

            intent = new Intent("android.intent.action.MAIN");
            intent.setClassName("com.samsung.android.sm", "com.samsung.android.sm.ui.scoreboard.ScoreBoardActivity");
            if (AppUtils.canHandleIntent(context, intent))
                return 1;

            // Reuses the previous intent with only the class name changed, and both
            // ScoreBoardActivity variants return 1, which getTutorialVideoUrl relies on.
            intent.setClassName("com.samsung.android.lool", "com.samsung.android.sm.ui.scoreboard.ScoreBoardActivity");
            if (AppUtils.canHandleIntent(context, intent))
                return 1;
        } else if (Build.MANUFACTURER.equalsIgnoreCase("Huawei") || device_launcher.equals("com.huawei.android.launcher") ||
                device_launcher.equals("com.huawei.android.internal.app")) {
            intent = new Intent();
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity"));
            if (AppUtils.canHandleIntent(context, intent))
                return 0;

            intent = new Intent("android.intent.action.MAIN");
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));
            if (AppUtils.canHandleIntent(context, intent))
                return 1;

            intent = new Intent("android.intent.action.MAIN");
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.SystemManagerMainActivity"));
            if (AppUtils.canHandleIntent(context, intent))
                return 2;
        } else if (Build.MANUFACTURER.equalsIgnoreCase("Asus") || device_launcher.equals("com.asus.launcher")) {
            intent = new Intent("android.intent.action.MAIN");
            intent.setClassName("com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity");
            if (AppUtils.canHandleIntent(context, intent))
                return 0;
        } else if (Build.MANUFACTURER.equalsIgnoreCase("Lenovo") || device_launcher.equals("com.lenovo.launcher") ||
                device_launcher.equals("com.lenovo.security")) {
            intent = new Intent("android.intent.action.MAIN");
            intent.setClassName("com.lenovo.safecenter", "com.lenovo.performancecenter.performance.BootSpeedActivity");
            if (AppUtils.canHandleIntent(context, intent))
                return 0;

            intent = new Intent("android.intent.action.MAIN");
            intent.setClassName("com.lenovo.security", "com.lenovo.security.homepage.HomePageActivity");
            if (AppUtils.canHandleIntent(context, intent))
                return 1;
        } else if (Build.MANUFACTURER.equalsIgnoreCase("Vivo") || device_launcher.equals("com.bbk.launcher2")) {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager");
            if (AppUtils.canHandleIntent(context, intent))
                return 0;
        }
        // Reached when no branch matched or none of the matched vendor's pages resolved; index is
        // never changed from -1.
        return index;
    }
}

/*
 * Wraps Android 8.0+ notification channel handling: looking up a channel, creating one with a
 * custom sound only when it is absent, opening the system settings screen for a channel, and
 * resolving a sound URI and its display title from a stored file path or URI string. createChannel
 * goes through channelExists, which goes through getChannel, so each id is created once and a
 * later sound passed for that id is not applied here. Below API 26 the channel methods do nothing
 * and getChannel returns null. Failures are printed and swallowed, and callers get null or the
 * "silent" title instead.
 */
package app.alarm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import app.backup.EventTracker;
import app.period.config.PeriodSettings;

import java.io.File;

import lanbevo.getpregnant.getbaby.flo.R;

public class ChannelUtils {
    /**
     * Returns null in three cases that callers cannot tell apart: below API 26, channel not
     * registered, or the lookup threw.
     */
    public static NotificationChannel getChannel(Context context, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(NotificationManager.class);
                NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
                if (channel != null) return channel;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    ////检查渠道是否存在，Android8.0
    public static boolean channelExists(Context context, String channelId) {
        return getChannel(context, channelId) != null;
    }

    ////自定义提示音
    public static void createChannel(Context context, String channelId, String channelName, Uri soundUri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Once the id exists this is a no-op, so a different soundUri for the same id is
            // ignored; Android also keeps a channel's sound fixed after creation.
            if (!channelExists(context, channelId)) {
                try {
                    EventTracker.logSelectContent(context, "Channel", "createChannel");

                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(NotificationManager.class);
                    // IMPORTANCE_DEFAULT is the level at which the channel's sound plays.
                    NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                    notificationChannel.enableLights(true);
                    //设置提示音
                    notificationChannel.setSound(soundUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                    notificationManager.createNotificationChannel(notificationChannel);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //系统声音设置，Android8.0
    public static void openChannelSettings(Activity activity, String channelId) {
        EventTracker.logSelectContent(activity, "Channel", "toSetting");

        // Side effect on shared settings state: showCalendarGrid is cleared whenever the user is
        // sent to the channel settings screen.
        PeriodSettings.getInstance().showCalendarGrid = false;
        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
        // No version guard here, since ACTION_CHANNEL_NOTIFICATION_SETTINGS exists only from API
        // 26; callers must check first. The caller's onActivityResult sees request code 9999 when
        // the user returns.
        activity.startActivityForResult(intent, 9999);
    }

    ////获取系统默认提醒
    public static Uri getSoundUri(String soundPath, String soundUriString) {
        try {
            Uri soundUri = null;
            if (soundPath != null && !soundPath.equals("")) {
                File sound = new File(soundPath);
                if (sound.exists()) {
                    soundUri = Uri.fromFile(sound);
                } else {
                    soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                }
            } else if (soundUriString != null && !soundUriString.equals("")) {
                soundUri = Uri.parse(soundUriString);
            }
            return soundUri;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        // Reached only when the lookup above threw. It uses the system default notification sound,
        // or null if even that fails.
        try {
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (Error e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the ringtone title when uri resolves to a Ringtone. Otherwise it uses the file name at
     * path, and if that also fails, the localized "silent" string. An empty uri always means
     * silent, even when path is set. A null path in the fallback branch throws and is caught, so
     * it also ends as silent.
     */
    public static String getSoundTitle(Context context, String uri, String path) {
        String title;
        try {
            if (uri != null && !uri.equals("")) {
                Ringtone newSound = RingtoneManager.getRingtone(context, Uri.parse(uri));
                if (newSound != null) {
                    title = newSound.getTitle(context);
                } else {
                    File sound = new File(path);
                    if (sound.exists()) {
                        title = sound.getName();
                    } else {
                        title = context.getString(R.string.silent);
                    }
                }
            } else {
                title = context.getString(R.string.silent);
            }
        } catch (Exception e) {
            title = context.getString(R.string.silent);
            e.printStackTrace();
        } catch (Error e) {
            title = context.getString(R.string.silent);
            e.printStackTrace();
        }
        return title;
    }
}

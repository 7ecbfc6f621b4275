/*
 * Turns an alarm id into a posted notification. notifyReminder picks the reminder type, checks
 * whether it is enabled in settings or by debug mode, builds the text and sound from that type's
 * JSON settings, and passes them to showNotification. showNotification creates a channel per type
 * id, posts a notification with a custom layout that opens TabActivity, and records the display in
 * ReminderCache so a repeat within five minutes is suppressed. Skipped, failed and shown
 * notifications are all counted through EventTracker.
 */
package app.alarm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.backup.AppPrefs;
import app.backup.DateHelper;
import app.backup.EventTracker;
import app.backup.LocalizedTimeText;
import app.backup.SettingsUtils;
import app.language.LocaleManager;

import java.util.Calendar;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.activity.TabActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ReminderNotifier {

    /**
     * Returns false only when ReminderCache reports this alarm id shown in the last five minutes;
     * in every other case, including a disabled type, a settings error or an id outside 1, 2, 4,
     * 64 and 65, it returns true. Being synchronized, calls on one notifier instance run one at a
     * time.
     */
    public synchronized boolean notifyReminder(Context context, int alarmId, int daysLeft) {
        Context localizedContext = LocaleManager.wrapContext(context);
        if (ReminderCache.getInstance().isRecentlyShown(localizedContext, alarmId)) {
            return false;
        }

        // Negative alarm ids are handled as their positive counterpart, and showNotification
        // always receives the positive type id.
        switch (Math.abs(alarmId)) {
            case 1: {
                // Bit 1 of the reminder flags enables this type, and debug mode shows it even when
                // the bit is clear. When skipped, the total counter and a closed-type event are
                // logged and nothing is shown.
                if ((SettingsUtils.getReminderFlags(localizedContext) & 1) != 1 // 检查开启状态
                        && !AppPrefs.isDebugMode(localizedContext)) {
                    EventTracker.logSelectContent(localizedContext, "通知", "弹出-总计");
                    EventTracker.logSelectContent(localizedContext, "通知", "弹出-经期开始-已关闭");
                    break;
                }

                String notificationListJson = SettingsUtils.getPeriodReminderJson(localizedContext);
                // With no saved settings a fixed two-day text is shown without a custom sound, and
                // daysLeft is not used.
                if (notificationListJson.equals("")) {
                    try {
                        String text = localizedContext.getString(LocalizedTimeText.choosePluralForm(localizedContext, 2, R.string.period_is_coming_in_day, R.string.period_is_coming_in_days,
                                R.string.period_is_coming_in_days_2),
                                2);
                        showNotification(localizedContext, 1, text, null);
                    } catch (Exception e) {
                        EventTracker.logSelectContent(localizedContext, "通知", "弹出-总计");
                        EventTracker.logSelectContent(localizedContext, "通知", "弹出-经期开始-exception1");
                        e.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject content = new JSONObject(notificationListJson);
                        // Saved settings may hold the day count, a custom text and a ring path or
                        // URL; a missing day defaults to 1 here but to 0 for the fertility and
                        // ovulation types.
                        int remainDays = content.optInt("day", 1);
                        String ringUrl = content.optString("ringUrl", "");
                        String ringPath = content.optString("ringPath", "");

                        String describe = content.optString("describe", "");
                        if (describe.equals("")) {
                            describe = localizedContext.getString(LocalizedTimeText.choosePluralForm(localizedContext, remainDays, R.string.period_is_coming_in_day, R.string.period_is_coming_in_days,
                                    R.string.period_is_coming_in_days_2),
                                    remainDays);
                        }
                        // Every occurrence of the saved day count in the text is replaced by
                        // daysLeft: with day 2, daysLeft 3 and the text "Period is coming in 2
                        // days", the shown text reads "in 3 days".
                        describe = describe.replace(String.valueOf(remainDays),String.valueOf(daysLeft));

                        // The resulting uri is used for the channel and, when non-null, as the
                        // notification sound in showNotification.
                        Uri uri = ChannelUtils.getSoundUri(ringPath, ringUrl);
                        showNotification(localizedContext, 1, describe, uri);
                    } catch (JSONException e) {
                        EventTracker.logSelectContent(localizedContext, "通知", "弹出-总计");
                        EventTracker.logSelectContent(localizedContext, "通知", "弹出-经期开始-exception2");
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 2:
                // Unlike types 1 and 64, this type checks the bit first, and debug mode matters
                // only when the bit is clear.
                if ((SettingsUtils.getReminderFlags(localizedContext)
                        & 2) == 2) {

                    try {
                        // An empty settings string is not valid JSON, so it throws JSONException
                        // and is logged as an exception rather than shown.
                        JSONObject content = new JSONObject(SettingsUtils.getFertilityReminderJson(localizedContext));
                        int remainDays = content.optInt("day", 0);
                        String ringUrl = content.optString("ringUrl", "");
                        String ringPath = content.optString("ringPath", "");
                        String describe = content.optString("describe", "");
                        if (describe.equals("")) {
                            describe = localizedContext.getString(LocalizedTimeText.choosePluralForm(localizedContext, remainDays, R.string.fertility_is_coming_in_day, R.string.fertility_is_coming_in_days,
                                    R.string.fertility_is_coming_in_days_2),
                                    remainDays);
                        }

                        describe = describe.replace(String.valueOf(remainDays),String.valueOf(daysLeft));

                        Uri uri = ChannelUtils.getSoundUri(ringPath, ringUrl);
                        showNotification(localizedContext, 2, describe, uri);
                    } catch (JSONException e) {
                        EventTracker.logSelectContent(localizedContext, "通知", "弹出-总计");
                        EventTracker.logSelectContent(localizedContext, "通知", "弹出-受孕期-exception");
                        e.printStackTrace();
                    }
                } else if (AppPrefs.isDebugMode(localizedContext)) {
                    String text = localizedContext.getString(LocalizedTimeText.choosePluralForm(localizedContext, 2, R.string.fertility_is_coming_in_day, R.string.fertility_is_coming_in_days,
                            R.string.fertility_is_coming_in_days_2),
                            2);
                    showNotification(localizedContext, 2,text,null);
                } else {
                    EventTracker.logSelectContent(localizedContext, "通知", "弹出-总计");
                    EventTracker.logSelectContent(localizedContext, "通知", "弹出-受孕期-已关闭");
                }
                break;
            case 4:
                if ((SettingsUtils.getReminderFlags(localizedContext)
                        & 4) == 4) {
                    try {
                        JSONObject content = new JSONObject(SettingsUtils.getOvulationReminderJson(localizedContext));
                        int remainDays = content.optInt("day", 0);
                        String ringUrl = content.optString("ringUrl", "");
                        String ringPath = content.optString("ringPath", "");
                        String describe = content.optString("describe", "");
                        if (describe.equals("")) {
                            // A day count of 0 selects the ovulation-day text instead of a
                            // countdown.
                            if (remainDays == 0) {
                                describe = localizedContext.getString(R.string.ovulation_day_tip);
                            } else {
                                describe = localizedContext.getString(LocalizedTimeText.choosePluralForm(localizedContext, remainDays, R.string.one_day_left_to_ovulation_day, R.string.x_days_left_to_ovulation_day,
                                        R.string.x_days_left_to_ovulation_day),
                                        remainDays);
                            }
                        }
                        // The same digit replacement as for type 1 swaps the saved count for
                        // daysLeft.
                        describe = describe.replace(String.valueOf(remainDays),String.valueOf(daysLeft));

                        Uri uri = ChannelUtils.getSoundUri(ringPath, ringUrl);
                        showNotification(localizedContext, 4, describe, uri);
                    } catch (JSONException e) {
                        EventTracker.logSelectContent(localizedContext, "通知", "弹出-总计");
                        EventTracker.logSelectContent(localizedContext, "通知", "弹出-排卵日-exception");
                        e.printStackTrace();
                    }
                } else if (AppPrefs.isDebugMode(localizedContext)) {
                    String text = localizedContext.getString(LocalizedTimeText.choosePluralForm(localizedContext, 2, R.string.one_day_left_to_ovulation_day, R.string.x_days_left_to_ovulation_day,
                            R.string.x_days_left_to_ovulation_day),
                        2);
                    showNotification(localizedContext, 4,text,null);
                } else {
                    EventTracker.logSelectContent(localizedContext, "通知", "弹出-总计");
                    EventTracker.logSelectContent(localizedContext, "通知", "弹出-排卵日-已关闭");
                }
                break;
            case 64: // 经期未记录
                // Period-input reminders use bit 64 and never substitute a day count, so daysLeft
                // is ignored.
                if ((SettingsUtils.getReminderFlags(localizedContext)
                        & 64) != 64 // 检查开启状态
                        && !AppPrefs.isDebugMode(localizedContext)) {
                    EventTracker.logSelectContent(localizedContext, "通知", "弹出-总计");
                    EventTracker.logSelectContent(localizedContext, "通知", "弹出-经期未输入-已关闭");
                    break;
                }
                // Empty settings mean the default text with no custom sound; saved settings
                // override only text and sound.
                String settings = SettingsUtils.getPeriodInputReminderJson(localizedContext);
                if (settings.equals("")) {
                    try {
                        String text = localizedContext.getString(R.string.period_input_default_notificaiton_text);
                        showNotification(localizedContext, 64, text, null);
                    } catch (Exception e) {
                        EventTracker.logSelectContent(localizedContext, "通知", "弹出-总计");
                        EventTracker.logSelectContent(localizedContext, "通知", "弹出-经期未输入-exception1");
                        e.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject content = new JSONObject(settings);
                        String ringUrl = content.optString("ringUrl", "");
                        String ringPath = content.optString("ringPath", "");
                        String describe = content.optString("describe", "");
                        if (describe.equals("")) {
                            describe = localizedContext.getString(R.string.period_input_default_notificaiton_text);
                        }

                        Uri uri = ChannelUtils.getSoundUri(ringPath, ringUrl);
                        showNotification(localizedContext, 64, describe, uri);
                    } catch (JSONException e) {
                        EventTracker.logSelectContent(localizedContext, "通知", "弹出-总计");
                        EventTracker.logSelectContent(localizedContext, "通知", "弹出-经期未输入-exception2");
                        e.printStackTrace();
                    }
                }

                break;
            case 65: // 叶酸提醒
                try {
                    String notificationListJson = SettingsUtils.getFolicReminderJson(localizedContext);
                    // Folic acid reminders have no flag bit: debug mode always shows the default
                    // text, otherwise the saved JSON must exist and have "enable" set to true.
                    if (AppPrefs.isDebugMode(localizedContext)) {
                        String text = localizedContext.getString(R.string.folic_remind_text);
                        showNotification(localizedContext, 65, text, null);
                    } else if (notificationListJson.equals("")) {
                        EventTracker.logSelectContent(localizedContext, "通知", "弹出-总计");
                        EventTracker.logSelectContent(localizedContext, "通知", "弹出-叶酸-已关闭");
                    } else {
                        JSONObject content = new JSONObject(notificationListJson);

                        if (content.optBoolean("enable")) {
                            String ringUrl = content.optString("ringUrl", "");
                            String ringPath = content.optString("ringPath", "");
                            String describe = content.optString("describe", "");
                            if (describe.equals("")) {
                                describe = localizedContext.getString(R.string.folic_remind_text);
                            }

                            Uri uri = ChannelUtils.getSoundUri(ringPath, ringUrl);
                            showNotification(localizedContext, 65, describe, uri);
                        } else {
                            EventTracker.logSelectContent(localizedContext, "通知", "弹出-总计");
                            EventTracker.logSelectContent(localizedContext, "通知", "弹出-叶酸-已关闭");
                        }
                    }
                } catch (JSONException e) {
                    EventTracker.logSelectContent(localizedContext, "通知", "弹出-总计");
                    EventTracker.logSelectContent(localizedContext, "通知", "弹出-叶酸-exception");
                    e.printStackTrace();
                }
                break;

        }
        return true;
    }

    /**
     * Builds and posts the notification for one type id, then marks it shown. Any Exception or
     * Error is caught and printed, so a failure never reaches notifyReminder.
     */
    private void showNotification(Context context, int id, String text, Uri uri) {
        try {
            String time = "";

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());

            int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
            int minuteOfHour = calendar.get(Calendar.MINUTE);

            // The current clock time is shown inside the custom layout next to the text.
            time = DateHelper.formatClockTime(context, hourOfDay, minuteOfHour);
            RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_notification);
            remoteView.setTextViewText(R.id.notification_text, text);
            remoteView.setTextViewText(R.id.notification_time, time);

            // Each type id serves as both channel id and notification id, so a newer notification
            // of the same type replaces the older one.
            String channelId = String.valueOf(id);

            String channelName = "";

            // The total event is logged here for every attempt that reaches this method, alongside
            // the skip paths in notifyReminder that also log it.
            EventTracker.logSelectContent(context, "通知", "弹出-总计");
            // Channel names come from string resources with empty format arguments; an id outside
            // these five leaves the name empty.
            switch (id) {
                case 1:
                    channelName = context.getString(R.string.period_alert, "", "");
                    EventTracker.logSelectContent(context, "通知", "弹出-经期开始");
                    break;

                case 2:
                    channelName = context.getString(R.string.fertility_alert,"","");
                    EventTracker.logSelectContent(context, "通知", "弹出-受孕期");
                    break;

                case 4:
                    channelName = context.getString(R.string.ovulation_alert, "", "");
                    EventTracker.logSelectContent(context, "通知", "弹出-排卵日");
                    break;

                case 64:
                    channelName = context.getString(R.string.period_input_reminder_title, "", "");
                    EventTracker.logSelectContent(context, "通知", "弹出-经期未输入");
                    break;

                case 65:
                    channelName = context.getString(R.string.folic);
                    EventTracker.logSelectContent(context, "通知", "弹出-叶酸");
                    break;
            }

            // The channel and its sound must exist before the builder posts to it on Android
            // versions that use notification channels.
            ChannelUtils.createChannel(context, channelId, channelName, uri);

            NotificationCompat.Builder nb =  new NotificationCompat.Builder(context, channelId);
            nb.setAutoCancel(true);
            nb.setSmallIcon(R.drawable.ic_notification);
            nb.setContentTitle(context.getString(R.string.app_name));
            // The plain text is set as well as the custom view; setContent supplies the layout
            // that shows both the text and the time.
            nb.setContentText((CharSequence) text);
            nb.setColor(0xff6699);
            nb.setContent(remoteView);
            nb.setContentIntent(buildContentIntent(context, id));
            nb.setLights(0xff00ff00, 1000, 1000);

            // A null uri leaves the builder's sound unset.
            if (uri != null) {
                nb.setSound(uri);
            }
            // Posting has its own catch, so markShown still runs when the system call fails.
            try {
                // Show the notification.
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, nb.build());
            }catch (Exception e){
                e.printStackTrace();
            }
            // Recording the display is what makes isRecentlyShown suppress the same id for the
            // next five minutes.
            app.alarm.ReminderCache.getInstance().markShown(context, id);
        } catch (Exception e) {
            e.printStackTrace();
        }catch (Error e){
            e.printStackTrace();
        }
    }

    /**
     * Opens TabActivity flagged as coming from a notification, with the type id passed as
     * notification_type.
     */
    private PendingIntent buildContentIntent(Context context, int id) {
        Intent contentIntent = new Intent(context, TabActivity.class);
        contentIntent.putExtra("notification", true);
        contentIntent.putExtra("notification_type",id);
        // NEW_TASK lets the activity start from a non-activity context. The type id is also the
        // request code, so each type keeps its own PendingIntent, and FLAG_UPDATE_CURRENT
        // refreshes its extras.
        contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Creates a PendingIntent to start TabActivity
        return PendingIntent.getActivity(context, id, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


}

/*
 * Handles incoming push messages whose data carries a "postdata" JSON array, and turns each entry
 * into a reminder notification. Each entry with an "id" supplies the reminder type from "id", an
 * optional advance from "days" and an optional scheduled time from "pushtime". Entries too far
 * from their schedule are dropped, and ReminderNotifier is asked to show a reminder only when
 * PeriodSettings has notifications enabled. After the whole array is processed, a background
 * thread resets CacheReset and refreshes PeriodCache. Timing and notification outcomes are
 * reported through EventTracker.
 */
package com.google.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.period.config.PeriodSettings;
import app.alarm.ReminderNotifier;
import app.alarm.PeriodCache;
import app.backup.EventTracker;
import app.backup.DebugLog;
import app.backup.CacheReset;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        DebugLog.log("fcm","onMessageReceived");
        // Messages with an empty data map are only logged, and nothing is parsed, notified or
        // refreshed.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> map = remoteMessage.getData();
            String postData = null;
            if (map.containsKey("postdata")){
                postData = map.get("postdata");
            }
            DebugLog.log("fcm","Data:" + map.get("postdata"));
            try {
                // An unparseable postdata value makes this constructor throw and jumps to the
                // outer catch, so no entry is handled and the refresh thread is never started.
                JSONArray localData = new JSONArray(postData);
                for (int i = 0; i < localData.length(); i++) {
                    JSONObject localObject = localData.getJSONObject(i);
                    if (localObject.has("id")){
                        // advance stays -1 when "days" is absent or not an int, and is passed
                        // unchanged to notifyReminder.
                        int advance = -1;
                        try{
                            if (localObject.has("days")) {
                                advance = localObject.optInt("days",-1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        int type = -1;
                        long pushtime = -1;
                        try{
                            type = localObject.optInt("id",-1);
                            pushtime = localObject.optLong("pushtime",-1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // An "id" that optInt cannot read as an int falls back to -1, and the loop
                        // moves on to the next entry.
                        if (type == -1) {
                            continue;
                        }
                        long now = System.currentTimeMillis();
                        // Skip pushes that arrive more than 30 minutes away from their scheduled time
                        if (pushtime != -1) {
                            // A pushtime of -1 turns the timing check off. For example, with now =
                            // 10,000,000 and pushtime = 8,000,000 the gap is 2,000,000 ms, which
                            // is above 1,800,000, so the entry is logged as late and skipped. A
                            // gap of exactly 1,800,000 is still accepted.
                            if (pushtime < now && now - pushtime > 1800000) {
                                EventTracker.logSelectContent(this, "FCM","通知偏移-推迟");
                                continue;
                            }
                            // In the mirror case, a pushtime more than 1,800,000 ms ahead of now
                            // is logged as early and skipped.
                            if (pushtime > now && pushtime - now > 1800000) {
                                EventTracker.logSelectContent(this, "FCM","通知偏移-提前");
                                continue;
                            }
                        }
                        // With notifications disabled, the entry is dropped without any event
                        // being logged.
                        if (PeriodSettings.getInstance().notificationEnabled) {
                            // Both EventTracker events are logged only when notifyReminder returns
                            // true.
                            if (new ReminderNotifier().notifyReminder(this, type, advance)) {
                                EventTracker.logSelectContent(this, "通知","弹出方式-总计");
                                EventTracker.logSelectContent(this, "通知","弹出方式-FCM");
                            };
                        }

                    }
                }

                // Runs once per parsed message, even when every entry was skipped. The work
                // happens off the messaging callback thread after a one-second pause, and
                // CacheReset is always reset before PeriodCache is refreshed.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        CacheReset.getInstance().reset(MyFirebaseMessagingService.this);
                        PeriodCache.getInstance().refreshCache(MyFirebaseMessagingService.this,false);
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}

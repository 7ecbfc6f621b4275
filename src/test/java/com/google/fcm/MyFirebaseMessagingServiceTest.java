/*
 * Tests that the messaging service turns a push whose postdata JSON lists reminders into a
 * notification, read back through the shadowed NotificationManager under id 1. setUp sets the
 * reminder flags to 1 before each test, and push builds a new service for each message carrying
 * one entry with the given pushtime in milliseconds.
 */
package com.google.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import app.backup.SettingsUtils;
import lanbevo.getpregnant.getbaby.flo.activity.TabActivity;

/** A push message from the server shows the reminder it names, as the phone's own alarm would. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private Application context;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // Every test starts with the reminder flags at 1; the last test sets them to 0 to check
        // that a push then shows nothing.
        SettingsUtils.setReminderFlags(context, 1);
    }

    private void push(long pushTime) {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The postdata value is a JSON array; the single entry here has id 1, days 2 and the
        // pushtime passed in.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("postdata", "[{\"id\":1,\"days\":2,\"pushtime\":" + pushTime + "}]").build());
    }

    @Test
    public void periodReminderPushPostsANotificationThatOpensTheApp() throws Exception {
        push(System.currentTimeMillis());

        // The lookup uses id 1, the same number as the pushed entry's id.
        Notification notification = notifications.getNotification(1);
        assertNotNull(notification);
        assertEquals(TabActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void anEntryWithoutAUsableIdDoesNotDropTheRemindersAfterIt() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The first entry has an empty id and no pushtime, and the second is a complete one; a
        // notification under 1 shows that the service went on past the first entry.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("postdata", "[{\"id\":\"\",\"days\":2},{\"id\":1,\"days\":2,\"pushtime\":"
                        + System.currentTimeMillis() + "}]").build());

        assertNotNull(notifications.getNotification(1));
    }

    @Test
    public void aLatePushOrASwitchedOffReminderShowsNothing() {
        // The pushtime is 31 * 60 * 1000 = 1,860,000 ms before now, and the assertion expects
        // nothing to be shown for a push that late.
        push(System.currentTimeMillis() - 31 * 60 * 1000L);
        assertNull(notifications.getNotification(1));

        // With the flags at 0, even a push stamped now must leave getNotification(1) null.
        SettingsUtils.setReminderFlags(context, 0);
        push(System.currentTimeMillis());
        assertNull(notifications.getNotification(1));
    }
}

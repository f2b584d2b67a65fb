/*
 * Tests local notifications scheduled through AlarmManager, the tap path through
 * NotificationActivity, GCM registration with the game server, and pushed messages turned into
 * notifications. Robolectric shadows replace the device services: alarms are fired by hand instead
 * of waited for, posted notifications are read from the NotificationManager shadow, and pushes
 * arrive as ordered broadcasts. GoogleCloudMessaging.reset clears its static registrations list,
 * so counts start at zero in each test.
 */
package com.pelterio.notification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.service.notification.StatusBarNotification;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pelterio.android.R;
import com.pelterio.example.AirHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotificationAndPushTest {
    /**
     * The event gcm_init sends when its work ends, whether or not the id reached the game server.
     */
    private static final String[] GCM_END = {"gcm_ans", "end"};
    private AirHost host;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        GoogleCloudMessaging.reset();
        host = new AirHost(null);
        notifications = (NotificationManager) host.application.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private List<Notification> posted() {
        return shadowOf(notifications).getAllNotifications();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) host.application.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void notificationShowsAfterItsDelayAndTapBringsTheAppForward() {
        long before = System.currentTimeMillis();
        host.call("notification", "Stamina low", "Rest a while", 90); // replaced by the next one
        host.call("notification", "Stamina full", "Come back and run!", 90);
        // Nothing is posted until the alarm fires.
        assertTrue(posted().isEmpty());
        // System.currentTimeMillis() is the real clock here: the alarm is fired, not waited for
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The trigger is the call time plus 90 s, that is 90 * 1000 = 90000 ms, so it must lie
        // between the time taken before the calls and now, each plus 90000.
        assertTrue(alarm.getTriggerAtMs() >= before + 90000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 90000);
        // fireAlarm sends the alarm's intent, and settle runs the resulting work, so exactly one
        // notification is posted: the second one scheduled.
        alarms().fireAlarm(alarm);
        host.settle();

        assertEquals(1, posted().size());
        Notification shown = posted().get(0);
        assertEquals("Stamina full", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back and run!", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.mary, shown.getSmallIcon().getResId());

        // the game's activity is the package's launcher, as on the device
        ComponentName game = new ComponentName(host.application, Activity.class);
        ShadowPackageManager pm = shadowOf(host.application.getPackageManager());
        pm.addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(game, launcher);

        // Tapping sends the content intent; NotificationActivity must finish at once after
        // starting the launcher activity registered above.
        Activity opened = host.tap(shown.contentIntent);
        assertTrue(opened instanceof NotificationActivity);
        assertTrue(opened.isFinishing());
        assertEquals(game, shadowOf(host.application).getNextStartedActivity().getComponent());
    }

    @Test
    public void negativeDelayShowsAtOnce() {
        // A negative delay posts the notification immediately, with no alarm to fire.
        host.call("notification", "Now", "Right now", -5);
        assertEquals(1, posted().size());
    }

    @Test
    public void notiCancelRemovesThePendingAlarm() {
        host.call("notification", "Later", "Much later", 60);
        // noti_cancel must remove the alarm scheduled by the call above.
        host.call("noti_cancel");
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void gcmInitRegistersOnceUntilTheAppVersionChanges() throws Exception {
        host.call("server_info", "@server", "@server", "google", "42", 3, false, "@key", "@iv", "@server");
        // The first gcm_init registers once and sends uid and the new registration id to
        // gcm/register.php; the second, with the same app version, neither registers nor sends
        // again.
        host.call("gcm_init");
        assertArrayEquals(GCM_END, host.event(10000));
        assertEquals(1, GoogleCloudMessaging.registrations.size());
        List<Map<String, String>> sent = host.gameServer.received("gcm/register.php");
        assertEquals(1, sent.size());
        assertEquals("42", sent.get(0).get("uid"));
        assertEquals(GoogleCloudMessaging.registrations.get(0), sent.get(0).get("reg_id"));

        host.call("gcm_init");
        assertArrayEquals(GCM_END, host.event(10000));
        assertEquals(1, GoogleCloudMessaging.registrations.size());
        assertEquals(1, host.gameServer.received("gcm/register.php").size());

        // an app update makes the stored id stale
        shadowOf(host.application.getPackageManager())
                .getInternalMutablePackageInfo(host.application.getPackageName()).versionCode = 2;
        // With versionCode 2 a second registration is made, and its id is sent as the second
        // request.
        host.call("gcm_init");
        assertArrayEquals(GCM_END, host.event(10000));
        assertEquals(2, GoogleCloudMessaging.registrations.size());
        assertEquals(GoogleCloudMessaging.registrations.get(1),
                host.gameServer.received("gcm/register.php").get(1).get("reg_id"));
    }

    @Test
    public void gcmInitKeepsNoIdTheGameServerDidNotGet() throws Exception {
        host.call("server_info", "@server", "@server", "google", "42", 3, false, "@key", "@iv", "@server");
        // With the game server stopped the id is never delivered, so it is not kept and the next
        // gcm_init registers again, giving two registrations in all.
        host.gameServer.stop();
        host.call("gcm_init");
        assertArrayEquals(GCM_END, host.event(10000));
        host.call("gcm_init");
        assertArrayEquals(GCM_END, host.event(10000));
        assertEquals(2, GoogleCloudMessaging.registrations.size());
    }

    private void push(String... extras) {
        // Builds a GCM receive intent addressed to the app's package; extras must come as name,
        // value pairs, since each pair is read as extras[i] and extras[i + 1].
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(host.application.getPackageName());
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        host.application.sendOrderedBroadcast(intent, null);
        host.settle();
    }

    /** Each message notification is posted after GcmIntentService's 25 s of work; the pushes run side by side. */
    @Test
    public void pushedMessagesShowDecodedUnderTheirIdAndOtherTypesShowNothing() {
        // Send-error and deleted message types post nothing. Of the two plain messages, the one
        // with id 777 is posted under that id, and the one without gets a random id from 1 to 100.
        push("message_type", GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR, "title", "x", "msg", "x");
        push("message_type", GoogleCloudMessaging.MESSAGE_TYPE_DELETED, "title", "x", "msg", "x");
        // Title and message are form-encoded: '+' becomes a space, and %25 and %21 become '%' and
        // '!'.
        push("title", "%C0%CC%BA%A5%C6%AE+today", "msg", "50%25+off%21", "id", "777");
        push("title", "No+id", "msg", "Random");
        // Settles up to 150 times until two notifications appear, because each is posted only
        // after the service's work; one more settle runs before counting.
        for (int i = 0; i < 150 && posted().size() < 2; i++) {
            host.settle();
        }
        host.settle();

        StatusBarNotification[] shown = notifications.getActiveNotifications();
        assertEquals(2, shown.length);
        Notification withId = shadowOf(notifications).getNotification(777);
        assertEquals("\uC774\uBCA4\uD2B8 today", withId.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("50% off!", withId.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Whichever active notification is not 777 is the one sent without an id; its id must fall
        // in 1..100 inclusive.
        int randomId = shown[0].getId() == 777 ? shown[1].getId() : shown[0].getId();
        assertTrue(randomId >= 1 && randomId <= 100);
        assertEquals("No id", shadowOf(notifications).getNotification(randomId).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}

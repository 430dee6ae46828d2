/*
 * Exercises the app's broadcast receivers under Robolectric and checks what each broadcast causes:
 * a start of GlucoseMonitorService with the force-check action, a new alarm delay, or a stored
 * snooze time with one notification removed. The helper broadcast() sends a bare intent and drains
 * the main looper so receivers have run before any assertion. monitoring() writes the API key and
 * the monitoring switch, which together gate every service start. Started services are read from
 * the shadow application's queue, so each assertServiceStarted() consumes exactly one recorded
 * start.
 */
package com.example.dialightmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    /**
     * Both fields refer to the same Robolectric application, so broadcasts sent through app are
     * recorded on shadowApp.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Receivers run on the main looper; idling it runs all queued work now, but work posted
        // with a delay stays queued until time is advanced.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void monitoring(boolean on) {
        // Writes the key and the switch in one edit, so a test never sees the switch on without a
        // key.
        TestServer.prefs().edit().putString("api_key", TestServer.SECRET).putBoolean("background_monitoring_enabled", on).apply();
    }

    private void assertServiceStarted() {
        // Removes and returns the oldest recorded start; if none was recorded this is null and the
        // next line throws.
        Intent started = shadowApp.getNextStartedService();
        assertEquals(GlucoseMonitorService.class.getName(), started.getComponent().getClassName());
        assertEquals(GlucoseMonitorService.ACTION_FORCE_CHECK, started.getAction());
    }

    private long nextAlarmInMs() {
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Remaining delay of the earliest alarm, slightly below the requested delay because some
        // milliseconds pass between scheduling and this read.
        return shadowOf(alarmManager).getNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
    }

    @Test
    public void bootStartsTheServiceOnlyWithMonitoringOnAndAKey() {
        monitoring(false);
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        // With monitoring off, boot records no start.
        assertNull(shadowApp.getNextStartedService());

        monitoring(true);
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertServiceStarted();
    }

    @Test
    public void deviceStateBroadcastsStartOrRescheduleTheService() {
        monitoring(true);
        broadcast(Intent.ACTION_SCREEN_OFF);
        // Screen-off does not start the service at once; the start only appears after the looper
        // is advanced by one second, so it is posted with a delay of at most a second.
        assertNull(shadowApp.getNextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertServiceStarted();
        broadcast(Intent.ACTION_USER_PRESENT);
        assertServiceStarted();
        broadcast(Intent.ACTION_POWER_CONNECTED);
        assertServiceStarted();

        broadcast(Intent.ACTION_BATTERY_LOW);
        // Battery-low reschedules to about 300 000 ms (5 minutes); the lower bound leaves 5 s of
        // slack for time spent in the test.
        long inMs = nextAlarmInMs();
        assertTrue(inMs > 295_000 && inMs <= 300_000);
        broadcast(Intent.ACTION_BATTERY_OKAY);
        // Battery-okay brings the next alarm back to about 60 000 ms.
        inMs = nextAlarmInMs();
        assertTrue(inMs > 55_000 && inMs <= 60_000);

        monitoring(false);
        broadcast(Intent.ACTION_POWER_CONNECTED);
        // Once the switch is off, even power-connected starts nothing.
        assertNull(shadowApp.getNextStartedService());
    }

    @Test
    public void lowSnoozeStoresItsUntilTimeAndClearsOnlyTheLowAlert() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification any = new Notification();
        manager.notify(GlucoseMonitorService.LOW_GLUCOSE_NOTIFICATION_ID, any);
        manager.notify(GlucoseMonitorService.HIGH_GLUCOSE_NOTIFICATION_ID, any);

        // Explicit intent to SnoozeReceiver asking for a 10-minute snooze of the low alert only.
        app.sendBroadcast(new Intent(app, SnoozeReceiver.class).setAction("com.example.dialightmonitor.SNOOZE_GLUCOSE_ALERT")
                .putExtra("alert_type", "low").putExtra("snooze_minutes", 10));
        shadowOf(Looper.getMainLooper()).idle();
        // Remaining snooze time: 10 minutes is 600 000 ms, so the stored until-time must lie
        // between 540 000 and 600 000 ms ahead.
        long until = TestServer.prefs().getLong("snooze_low_until", 0) - System.currentTimeMillis();
        assertTrue(until > 9 * 60_000L && until <= 10 * 60_000L);
        // The default 0 comes back, so no high-alert snooze time was stored.
        assertEquals(0, TestServer.prefs().getLong("snooze_high_until", 0));
        // Only the low notification is cancelled; the high one is still the same object that was
        // posted.
        assertNull(shadowOf(manager).getNotification(GlucoseMonitorService.LOW_GLUCOSE_NOTIFICATION_ID));
        assertEquals(any, shadowOf(manager).getNotification(GlucoseMonitorService.HIGH_GLUCOSE_NOTIFICATION_ID));
    }
}

/*
 * Runs GlucoseMonitorService inside Robolectric against TestServer readings. Each test checks what
 * a background check leaves behind: stored preferences and history, the foreground, alert and
 * error notifications, widget text and the next alarm. start() stores the key, enables background
 * monitoring and starts the service with ACTION_FORCE_CHECK. Later checks come from the service's
 * own timer, reached by advancing the main looper in nextCheckAfter. runCheck treats a newly
 * scheduled alarm as the end of a check, so each helper returns only after that check has
 * finished.
 */
package com.example.dialightmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GlucoseMonitorServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadows let the tests read back posted notifications and scheduled alarms.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    /**
     * Set by start() or directly by a test; stays null when a test never builds the service, and
     * then nothing is destroyed.
     */
    private ServiceController<GlucoseMonitorService> controller;

    @After
    public void destroyService() {
        if (controller != null) {
            controller.destroy();
            // Runs the main-looper work still queued after destroy within this test.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the service as the app does (FORCE_CHECK) and waits for its first check to end. */
    private GlucoseMonitorService start(String apiKey) throws Exception {
        // Both preferences are written before the service is created, so its first command already
        // sees the key and the enabled flag.
        TestServer.prefs().edit().putString("api_key", apiKey).putBoolean("background_monitoring_enabled", true).apply();
        Intent intent = new Intent(app, GlucoseMonitorService.class).setAction(GlucoseMonitorService.ACTION_FORCE_CHECK);
        controller = Robolectric.buildService(GlucoseMonitorService.class, intent).create();
        // startCommand runs inside runCheck so the alarm snapshot is taken before the check can
        // schedule anything.
        runCheck(() -> controller.startCommand(0, 1));
        return controller.get();
    }

    /** Lets the coroutine's scheduled check run after the given time and waits for it to end. */
    private void nextCheckAfter(Duration duration) throws Exception {
        runCheck(() -> shadowOf(Looper.getMainLooper()).idleFor(duration));
    }

    /** A check ends by scheduling the next alarm; the 100 ms pause before it is stepped over. */
    private void runCheck(Runnable trigger) throws Exception {
        // Snapshot of the pending alarm. It is compared by reference below, so any newly scheduled
        // alarm object counts as the end of the check; null works when nothing was scheduled yet.
        ShadowAlarmManager.ScheduledAlarm before = alarms.peekNextScheduledAlarm();
        trigger.run();
        BooleanSupplier scheduled = () -> alarms.peekNextScheduledAlarm() != before;
        TestServer.waitFor(() -> {
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            // Milliseconds until the next queued main-looper task. Only waits of 1 to 100 ms are
            // stepped: a task due in 100 ms runs, while the next timed check, due in 60 000 ms,
            // stays queued, so one call finishes one check.
            long wait = looper.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
            if (!scheduled.getAsBoolean() && wait > 0 && wait <= 100) {
                looper.idleFor(Duration.ofMillis(wait));
            }
            // Re-read after the step, so a check that finished during it ends the wait at once.
            return scheduled.getAsBoolean();
        });
    }

    private long nextAlarmInMs() {
        // Compared with wall-clock time, giving how far in the future the pending alarm fires.
        return alarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
    }

    private static String title(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void newReadingIsStoredNotifiedAlertedAndShownOnBothWidgets() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widget = widgets.createWidget(GlucoseWidgetProvider.class, R.layout.widget_glucose);
        int stats = widgets.createWidget(GlucoseStatsWidgetProvider.class, R.layout.widget_glucose_stats_transparent);
        // Both flags start true so the assertions below show that a fresh reading clears them.
        TestServer.prefs().edit().putBoolean("data_is_old", true).putBoolean("old_data_acknowledged", true).apply();
        // Posted values are shown divided by 18: 60/18 ≈ 3.3 and −9/18 = −0.5.
        long mills = TestServer.postReading(60, -9.0, "SingleDown", System.currentTimeMillis());

        GlucoseMonitorService service = start(TestServer.SECRET);

        // The check runs as a foreground service under NOTIFICATION_ID.
        assertEquals(GlucoseMonitorService.NOTIFICATION_ID, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(mills, TestServer.prefs().getLong("last_timestamp", 0));
        assertEquals(3.3f, TestServer.prefs().getFloat("last_glucose", 0), 0.001);
        assertEquals(-0.5f, TestServer.prefs().getFloat("last_delta", 0), 0.001);
        assertFalse(TestServer.prefs().getBoolean("data_is_old", true));
        assertFalse(TestServer.prefs().getBoolean("old_data_acknowledged", true));
        assertEquals(1, new GlucoseHistoryManager(app).getAllEntries().size());
        // For a low reading the persistent title gets a bracketed level tag, plus the arrow for
        // SingleDown.
        assertEquals("[Низкий] 3.3 ммоль/л ↓", title(notifications.getNotification(GlucoseMonitorService.NOTIFICATION_ID)));
        Notification low = notifications.getNotification(GlucoseMonitorService.LOW_GLUCOSE_NOTIFICATION_ID);
        assertEquals("Текущий уровень: 3.3 ммоль/л", text(low));
        // With snooze_duration unset, the low alert's first action offers a 15-minute snooze.
        assertEquals("Отложить (15 мин)", low.actions[0].title.toString());
        assertEquals("3.3", ((TextView) widgets.getViewFor(widget).findViewById(R.id.widgetGlucoseValue)).getText().toString());
        assertEquals("-0.5", ((TextView) widgets.getViewFor(widget).findViewById(R.id.widgetTrend)).getText().toString());
        assertEquals("3.3", ((TextView) widgets.getViewFor(stats).findViewById(R.id.widgetCurrentValue)).getText().toString());
        long inMs = nextAlarmInMs();
        // The next alarm lies between 55 and 60 seconds ahead, which allows for the time the check
        // itself took.
        assertTrue(inMs > 55_000 && inMs <= 60_000);
        Intent alarm = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        // The alarm's PendingIntent carries ACTION_SCHEDULE_NEXT_CHECK.
        assertEquals(GlucoseMonitorService.ACTION_SCHEDULE_NEXT_CHECK, alarm.getAction());

        // The same reading again is not stored; a new one, through the coroutine's check a minute later, is.
        nextCheckAfter(Duration.ofSeconds(60));
        // No new reading was posted, so repeating the latest reading leaves the history at one
        // entry.
        assertEquals(1, new GlucoseHistoryManager(app).getAllEntries().size());
        // 110/18 ≈ 6.1 is no longer low. The title loses its tag and shows ↗ for FortyFiveUp, and
        // the low alert is cancelled.
        TestServer.postReading(110, 18.0, "FortyFiveUp", System.currentTimeMillis());
        nextCheckAfter(Duration.ofSeconds(60));
        assertEquals(2, new GlucoseHistoryManager(app).getAllEntries().size());
        assertEquals("6.1 ммоль/л ↗", title(notifications.getNotification(GlucoseMonitorService.NOTIFICATION_ID)));
        assertNull(notifications.getNotification(GlucoseMonitorService.LOW_GLUCOSE_NOTIFICATION_ID));
    }

    @Test
    public void withoutAKeyItStopsItself() {
        // No api_key is stored for this service.
        controller = Robolectric.buildService(GlucoseMonitorService.class).create().startCommand(0, 1);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // 0 means startForeground was never called before the service stopped itself.
        assertEquals(0, shadowOf(controller.get()).getLastForegroundNotificationId());
    }

    @Test
    public void scheduledCheckNeedsBackgroundMonitoringOn() throws Exception {
        start(TestServer.SECRET);
        TestServer.prefs().edit().putBoolean("background_monitoring_enabled", false).apply();
        // The wake lock taken by the first check. If a timed check ran after monitoring was
        // switched off, a newer wake lock would replace it as the latest.
        PowerManager.WakeLock lastCheck = ShadowPowerManager.getLatestWakeLock();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertSame(lastCheck, ShadowPowerManager.getLatestWakeLock());
    }

    @Test
    public void threeFailuresEnterErrorModeAndANewReadingLeavesIt() throws Exception {
        // The last reading is 30 minutes old with the old-data check on, double the 15-minute
        // threshold that the notification text reports.
        TestServer.prefs().edit().putBoolean("old_data_check_enabled", true)
                .putLong("last_timestamp", System.currentTimeMillis() - 30 * 60_000L).apply();

        // "wrong-key" is rejected with HTTP 401, so every check fails until the key is replaced.
        start("wrong-key");
        // The first failure puts the attempt count and the status code in the foreground text and
        // also posts the network-error notification.
        assertEquals("Попытка: 1. Response not successful: 401", text(notifications.getNotification(GlucoseMonitorService.NOTIFICATION_ID)));
        assertNotNull(notifications.getNotification(GlucoseMonitorService.NETWORK_ERROR_NOTIFICATION_ID));
        Notification old = notifications.getNotification(GlucoseMonitorService.OLD_DATA_NOTIFICATION_ID);
        assertEquals("Нет новых данных уже 30 мин (порог: 15 мин)", text(old));
        old.actions[0].actionIntent.send();
        // Idling delivers the action's broadcast, which marks the data acknowledged and cancels
        // the old-data notification.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestServer.prefs().getBoolean("old_data_acknowledged", false));
        assertNull(notifications.getNotification(GlucoseMonitorService.OLD_DATA_NOTIFICATION_ID));

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // After cancelAll, the second failure brings the counter to 2 but posts no network-error
        // notification and leaves error mode off.
        nextCheckAfter(Duration.ofSeconds(60));
        assertEquals(2, TestServer.prefs().getInt("consecutive_error_count", 0));
        assertNull(notifications.getNotification(GlucoseMonitorService.NETWORK_ERROR_NOTIFICATION_ID));
        assertFalse(TestServer.prefs().getBoolean("error_mode_enabled", false));
        nextCheckAfter(Duration.ofSeconds(60));
        // The third consecutive failure switches on error mode, shown in the network-error
        // notification's title. It also moves the next alarm beyond 295 seconds, about five
        // minutes instead of one.
        assertTrue(TestServer.prefs().getBoolean("error_mode_enabled", false));
        assertEquals("🔧 Режим ожидания", title(notifications.getNotification(GlucoseMonitorService.NETWORK_ERROR_NOTIFICATION_ID)));
        assertTrue(nextAlarmInMs() > 295_000);

        TestServer.prefs().edit().putString("api_key", TestServer.SECRET).apply();
        TestServer.postReading(100, 0.0, "Flat", System.currentTimeMillis());
        // In error mode the timed check is five minutes away, so the looper is advanced that far.
        // The valid key and a fresh reading then clear error mode, reset the counter, remove the
        // notification and bring the alarm back within a minute.
        nextCheckAfter(Duration.ofMinutes(5));
        assertFalse(TestServer.prefs().getBoolean("error_mode_enabled", true));
        assertEquals(0, TestServer.prefs().getInt("consecutive_error_count", -1));
        assertNull(notifications.getNotification(GlucoseMonitorService.NETWORK_ERROR_NOTIFICATION_ID));
        assertTrue(nextAlarmInMs() <= 60_000);
    }

    @Test
    public void staleDataWhileAcknowledgedShowsNoOldDataNotification() throws Exception {
        TestServer.prefs().edit().putBoolean("old_data_check_enabled", true).putBoolean("old_data_acknowledged", true)
                .putLong("last_timestamp", System.currentTimeMillis() - 30 * 60_000L).apply();
        start("wrong-key");
        // The data still counts as old, yet the earlier acknowledgement suppresses the old-data
        // notification.
        assertTrue(TestServer.prefs().getBoolean("data_is_old", false));
        assertNull(notifications.getNotification(GlucoseMonitorService.OLD_DATA_NOTIFICATION_ID));
    }

    @Test
    public void snoozeActionOfTheAlertSilencesThatAlertUntilItFallsBack() throws Exception {
        // The snooze action uses this 30-minute duration; the 29-to-30-minute window below allows
        // for time spent since the tap.
        TestServer.prefs().edit().putInt("snooze_duration", 30).apply();
        // 216/18 = 12.0 raises the high alert.
        TestServer.postReading(216, 0.0, "Flat", System.currentTimeMillis());
        start(TestServer.SECRET);
        Notification high = notifications.getNotification(GlucoseMonitorService.HIGH_GLUCOSE_NOTIFICATION_ID);
        assertEquals("Текущий уровень: 12.0 ммоль/л", text(high));
        high.actions[0].actionIntent.send();
        // Idling delivers the snooze action, which records snooze_high_until and cancels the
        // alert.
        shadowOf(Looper.getMainLooper()).idle();
        long until = TestServer.prefs().getLong("snooze_high_until", 0) - System.currentTimeMillis();
        assertTrue(until > 29 * 60_000L && until <= 30 * 60_000L);
        assertNull(notifications.getNotification(GlucoseMonitorService.HIGH_GLUCOSE_NOTIFICATION_ID));

        TestServer.postReading(225, 9.0, "SingleUp", System.currentTimeMillis());
        // 225/18 = 12.5 is stored and becomes the episode maximum, but no high alert is posted
        // while snoozed.
        nextCheckAfter(Duration.ofSeconds(60));
        assertEquals(12.5f, TestServer.prefs().getFloat("last_glucose", 0), 0.001);
        assertNull(notifications.getNotification(GlucoseMonitorService.HIGH_GLUCOSE_NOTIFICATION_ID));

        // More than 0.5 below the episode's maximum (its first reading too) ends the snooze; the
        // next high reading alerts again.
        TestServer.postReading(205, -20.0, "SingleDown", System.currentTimeMillis());
        // 205/18 ≈ 11.4 is 1.1 below the 12.5 maximum, so this check clears snooze_high_until.
        nextCheckAfter(Duration.ofSeconds(60));
        assertEquals(0, TestServer.prefs().getLong("snooze_high_until", 0));
        TestServer.postReading(200, -5.0, "Flat", System.currentTimeMillis());
        // 200/18 ≈ 11.1 is still high and, with the snooze gone, alerts again.
        nextCheckAfter(Duration.ofSeconds(60));
        high = notifications.getNotification(GlucoseMonitorService.HIGH_GLUCOSE_NOTIFICATION_ID);
        assertEquals("Текущий уровень: 11.1 ммоль/л", text(high));
    }

    @Test
    public void rapidRiseNotifiesAtMostOncePer40Minutes() throws Exception {
        long now = System.currentTimeMillis();
        TestServer.prefs().edit().putBoolean("rapid_change_monitoring_enabled", true).apply();
        // Saved directly, so the history holds a 5.0 reading from 25 minutes ago before the first
        // check.
        new GlucoseHistoryManager(app).saveEntry(new GlucoseHistoryManager.HistoryEntry(now - 25 * 60_000L, 5.0f, 0f, "Flat"));
        // 160/18 ≈ 8.9 with DoubleUp, so the first check finds +3.9 (8.9 − 5.0) over 25 minutes.
        TestServer.postReading(160, 18.0, "DoubleUp", now);

        start(TestServer.SECRET);
        // Notification 100 carries the rapid-change text: arrows, change, duration and start→end
        // values.
        assertEquals("↑↑ +3.9 ммоль/л за 25 мин (5.0→8.9)", text(notifications.getNotification(100)));

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(100);
        TestServer.postReading(175, 18.0, "DoubleUp", System.currentTimeMillis());
        // 175/18 ≈ 9.7 is stored a minute later, again with DoubleUp, yet notification 100 is not
        // posted a second time.
        nextCheckAfter(Duration.ofSeconds(60));
        assertEquals(9.7f, TestServer.prefs().getFloat("last_glucose", 0), 0.001);
        assertNull(notifications.getNotification(100));
    }

    @Test
    public void aCheckCancelledWhenTheTaskIsRemovedLeavesLaterChecksRunning() throws Exception {
        TestServer.postReading(110, 0.0, "Flat", System.currentTimeMillis());
        GlucoseMonitorService service = start(TestServer.SECRET);
        // Advancing 60 s starts the next timed check without waiting for it to end, so it is still
        // in progress and holds the latest wake lock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        PowerManager.WakeLock inFlight = ShadowPowerManager.getLatestWakeLock();
        // The wait below needs that in-flight check's wake lock to be released after
        // onTaskRemoved.
        service.onTaskRemoved(null);
        TestServer.waitFor(() -> !inFlight.isHeld());
        // The test passes only if a later check still runs and schedules a new alarm once the
        // looper moves five more seconds.
        nextCheckAfter(Duration.ofSeconds(5));
    }
}

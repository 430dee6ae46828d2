/*
 * Drives MainActivity through Robolectric, with preferences and TestServer readings set up first.
 * Tests then read back screen text and colours, toasts, started activities and services, widget
 * views, and stored preferences and history. Loading finishes off the test's own flow, so tests
 * wait on counted log lines (loads) or on the shown value. The main looper is advanced by hand for
 * the 50-second auto refresh and the snooze countdown, which refreshWith and tickAMinute wrap.
 * Posted values appear divided by 18, so 126 shows as 7.0.
 */
package com.example.dialightmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Takes any view root, including the views Robolectric inflates for app widgets.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The text colour, compared against resource colours such as R.color.critical.
     */
    private static int color(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    /**
     * A fresh manager on each call, so it reads whatever is stored at that moment.
     */
    private static List<GlucoseHistoryManager.HistoryEntry> history() {
        return new GlucoseHistoryManager(RuntimeEnvironment.getApplication()).getAllEntries();
    }

    /** How many readings the main screen has shown so far (each load logs one line). */
    private static int loads() {
        // Re-reads the whole log on each call, so the count is cumulative for the test and only
        // grows.
        return (int) ShadowLog.getLogsForTag("MainActivity").stream()
                .filter(log -> log.msg.startsWith("UI updated with glucose value")).count();
    }

    /** Serves a new newest reading, taps refresh and waits for it on screen. */
    private static void refreshWith(MainActivity activity, int sgv, String shown) throws Exception {
        // Using the current time makes this the newest reading the server returns.
        TestServer.postReading(sgv, 0.0, "Flat", System.currentTimeMillis());
        activity.findViewById(R.id.refreshIcon).performClick();
        // Waiting on the displayed value lets callers pass the expected text directly instead of
        // counting loads.
        TestServer.waitFor(() -> shown.equals(text(activity, R.id.glucoseValue)));
    }

    /** One minute of the snooze countdown; the auto refresh (every 50 s) lands before its tick. */
    private static void tickAMinute() throws Exception {
        // Counts before stepping. The 59 seconds pass the auto refresh, whose load is awaited so
        // the reading is applied before the final second lets the countdown tick; a 20-minute
        // snooze then shows 19.
        int loads = loads();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        TestServer.waitFor(() -> loads() > loads);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void loadsTheLatestReadingFromTheServer() throws Exception {
        SharedPreferences prefs = TestServer.prefs();
        // A high threshold of 6.5 makes the 7.0 reading count as high.
        prefs.edit().putString("api_key", TestServer.SECRET).putFloat("high_threshold", 6.5f).apply();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int glucoseWidget = widgets.createWidget(GlucoseWidgetProvider.class, R.layout.widget_glucose);
        int statsWidget = widgets.createWidget(GlucoseStatsWidgetProvider.class, R.layout.widget_glucose_stats_transparent);
        // 126/18 = 7.0 and 9/18 = +0.5, with ↑ for SingleUp.
        long mills = TestServer.postReading(126, 9.0, "SingleUp", System.currentTimeMillis());
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            // Waiting for the second load keeps a late load from changing what is asserted.
            TestServer.waitFor(() -> loads() == 2);
            assertEquals("7.0", text(activity, R.id.glucoseValue));
            assertEquals("+0.5", text(activity, R.id.glucoseDelta));
            assertEquals("↑", text(activity, R.id.glucoseDirection));
            // 7.0 is above the stored high threshold of 6.5
            assertEquals("Высокий уровень", text(activity, R.id.statusValue));
            int critical = ContextCompat.getColor(activity, R.color.critical);
            // A high reading gives both the value and the status the critical colour.
            assertEquals(critical, color(activity, R.id.glucoseValue));
            assertEquals(critical, color(activity, R.id.statusValue));
            assertEquals("Только что", text(activity, R.id.dataFreshness));
            // The last-update field shows the reading's own timestamp, formatted HH:mm:ss in the
            // default locale, not the time of loading.
            assertEquals(new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(mills)),
                    text(activity, R.id.lastUpdateTime));

            // The loaded reading is also saved as the last reading in preferences, with the raw
            // direction string.
            assertEquals(7.0f, prefs.getFloat("last_glucose", 0), 0);
            assertEquals(mills, prefs.getLong("last_timestamp", 0));
            assertEquals("SingleUp", prefs.getString("last_direction", null));
            assertEquals(0.5f, prefs.getFloat("last_delta", 0), 0);
            // It is also added to history with the server's timestamp.
            GlucoseHistoryManager.HistoryEntry stored = history().get(0);
            assertEquals(mills, stored.getTimestamp());
            assertEquals(7.0f, stored.getGlucose(), 0);

            // With one stored reading, the 24-hour average is 7.0 and the range collapses to
            // 7.0-7.0; both widgets show the same value.
            assertEquals("7.0", text(activity, R.id.average24hValue));
            assertEquals("7.0-7.0", text(activity, R.id.range24hValue));
            assertEquals("7.0", text(widgets.getViewFor(glucoseWidget), R.id.widgetGlucoseValue));
            assertEquals("7.0", text(widgets.getViewFor(statsWidget), R.id.widgetCurrentValue));
            assertEquals("7.0", text(widgets.getViewFor(statsWidget), R.id.widgetAvgValue));
        }
    }

    @Test
    public void refreshIconAndAutoRefreshLoadAgainAndRedrawTheChart() throws Exception {
        TestServer.prefs().edit().putString("api_key", TestServer.SECRET).apply();
        TestServer.postReading(126, 0.0, "Flat", System.currentTimeMillis());
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            // both loads of the start (auto refresh and resume) have landed
            TestServer.waitFor(() -> loads() == 2);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.refreshIcon).getVisibility());
            View chart = activity.findViewById(R.id.glucoseChart);
            // Resetting the flag means wasInvalidated below reports only the redraw caused by the
            // refresh.
            shadowOf(chart).clearWasInvalidated();

            // 144/18 = 8.0.
            refreshWith(activity, 144, "8.0");
            assertTrue(shadowOf(chart).wasInvalidated());
            // a reading loaded again (refresh, resume) is stored once
            activity.findViewById(R.id.refreshIcon).performClick();
            controller.pause().resume();
            // Five loads in all: two at start, the refresh to 8.0, this click and the resume. The
            // readings 7.0 and 8.0 give an average of (7.0 + 8.0) / 2 = 7.5 and the range 7.0-8.0.
            TestServer.waitFor(() -> loads() == 5);
            assertEquals(2, history().size());
            assertEquals("7.5", text(activity, R.id.average24hValue));
            assertEquals("7.0-8.0", text(activity, R.id.range24hValue));

            TestServer.postReading(162, 0.0, "Flat", System.currentTimeMillis());
            // 162/18 = 9.0 is waiting on the server. After 49 seconds of looper time the screen
            // still shows 8.0; one more second brings the auto refresh that loads 9.0.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(49));
            assertEquals("8.0", text(activity, R.id.glucoseValue));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            TestServer.waitFor(() -> "9.0".equals(text(activity, R.id.glucoseValue)));
        }
    }

    @Test
    public void aRejectedKeyShowsTheErrorText() throws Exception {
        TestServer.prefs().edit().putString("api_key", "wrong-key").apply();
        TestServer.postReading(126, 0.0, "Flat", System.currentTimeMillis());
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            // Both start loads fail with 401, and each shows a toast.
            TestServer.waitFor(() -> ShadowToast.shownToastCount() == 2);
            // The status shows the error state, no value is shown and nothing is saved as
            // last_glucose.
            assertEquals("Ошибка", text(activity, R.id.statusValue));
            assertEquals("Ошибка загрузки: 401", ShadowToast.getTextOfLatestToast());
            assertEquals("--", text(activity, R.id.glucoseValue));
            assertEquals(0f, TestServer.prefs().getFloat("last_glucose", 0), 0);
        }
    }

    @Test
    public void withoutAKeyShowsTheNoKeyState() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            // 50 seconds also covers an auto refresh, and the no-key state still stands
            // afterwards.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
            // The no-key state means "--" as the value, a no-key status, a setup-needed freshness
            // text and a toast asking for the key.
            assertEquals("--", text(activity, R.id.glucoseValue));
            assertEquals("Нет API ключа", text(activity, R.id.statusValue));
            assertEquals("Требуется настройка", text(activity, R.id.dataFreshness));
            assertEquals("Введите API ключ в настройках для получения данных", ShadowToast.getTextOfLatestToast());
            // With no reading there is no snooze banner and nothing is stored in history.
            assertEquals(View.GONE, activity.findViewById(R.id.snoozeLayout).getVisibility());
            assertTrue(history().isEmpty());
        }
    }

    @Test
    public void lowReadingOffersSnoozeWhichCountsDownAndEndsOnARise() throws Exception {
        // snooze_duration 20 sets both the banner text and the snooze length.
        TestServer.prefs().edit().putString("api_key", TestServer.SECRET).putInt("snooze_duration", 20).apply();
        // 54/18 = 3.0, −18/18 = −1.0, and ↓↓ for DoubleDown; a low reading shows the snooze
        // banner.
        TestServer.postReading(54, -18.0, "DoubleDown", System.currentTimeMillis());
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            View banner = activity.findViewById(R.id.snoozeLayout);
            TestServer.waitFor(() -> loads() == 2);
            assertEquals("3.0", text(activity, R.id.glucoseValue));
            assertEquals("-1.0", text(activity, R.id.glucoseDelta));
            assertEquals("↓↓", text(activity, R.id.glucoseDirection));
            assertEquals(View.VISIBLE, banner.getVisibility());
            assertEquals("⏰ Отложить уведомления на 20 мин", text(activity, R.id.snoozeText));

            long tapped = System.currentTimeMillis();
            banner.performClick();
            long until = TestServer.prefs().getLong("snooze_low_until", 0);
            // The stored end must lie 20 minutes after some moment between the tap and now.
            assertTrue(until >= tapped + 20 * 60_000L && until <= System.currentTimeMillis() + 20 * 60_000L);
            // Idling runs the countdown update queued by the tap.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("20 мин без уведомления", text(activity, R.id.snoozeCountdownText));

            // exactly 0.5 above the episode minimum keeps the snooze
            refreshWith(activity, 63, "3.5");
            tickAMinute();
            assertEquals(View.VISIBLE, banner.getVisibility());
            assertEquals("19 мин без уведомления", text(activity, R.id.snoozeCountdownText));
            // a new low lowers the minimum, so 3.4 is now a rise of more than 0.5
            refreshWith(activity, 50, "2.8");
            tickAMinute();
            assertEquals(View.VISIBLE, banner.getVisibility());
            // 61/18 ≈ 3.4, and 3.4 − 2.8 = 0.6. After the next tick a toast reports the reset,
            // snooze_low_until is removed from preferences and the banner hides.
            refreshWith(activity, 61, "3.4");
            tickAMinute();
            assertEquals("Уровень глюкозы повысился - отложка сброшена", ShadowToast.getTextOfLatestToast());
            assertFalse(TestServer.prefs().contains("snooze_low_until"));
            assertEquals(View.GONE, banner.getVisibility());
        }
    }

    @Test
    public void highSnoozeEndsOnAFallAndTheBannerGoesBackInRange() throws Exception {
        TestServer.prefs().edit().putString("api_key", TestServer.SECRET).apply();
        // 216/18 = 12.0, with ↗ for FortyFiveUp.
        TestServer.postReading(216, 0.0, "FortyFiveUp", System.currentTimeMillis());
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            View banner = activity.findViewById(R.id.snoozeLayout);
            TestServer.waitFor(() -> loads() == 2);
            assertEquals("↗", text(activity, R.id.glucoseDirection));
            // With snooze_duration unset, the tap snoozes high alerts for 15 minutes, as the toast
            // says.
            banner.performClick();
            assertTrue(TestServer.prefs().getLong("snooze_high_until", 0) > System.currentTimeMillis());
            assertEquals("Уведомления отложены на 15 минут", ShadowToast.getTextOfLatestToast());

            // 207/18 = 11.5 is 0.5 below the 12.0 maximum, which keeps the snooze.
            refreshWith(activity, 207, "11.5");
            tickAMinute();
            assertEquals(View.VISIBLE, banner.getVisibility());
            // 205/18 ≈ 11.4 is 0.6 below 12.0. After the tick a toast reports the reset and
            // snooze_high_until is removed.
            refreshWith(activity, 205, "11.4");
            tickAMinute();
            assertEquals("Уровень глюкозы снизился - отложка сброшена", ShadowToast.getTextOfLatestToast());
            assertFalse(TestServer.prefs().contains("snooze_high_until"));
            assertEquals(View.GONE, banner.getVisibility());

            // 225/18 = 12.5 shows the banner again; 126/18 = 7.0 then hides it and removes
            // high_episode_max, ending the episode.
            refreshWith(activity, 225, "12.5");
            assertEquals(View.VISIBLE, banner.getVisibility());
            refreshWith(activity, 126, "7.0");
            assertEquals(View.GONE, banner.getVisibility());
            assertFalse(TestServer.prefs().contains("high_episode_max"));
        }
    }

    @Test
    public void aStoredSnoozeIsRestoredOnStart() {
        // The banner comes from the stored snooze alone, without any reading or key.
        TestServer.prefs().edit().putLong("snooze_high_until", System.currentTimeMillis() + 630_000L).apply();
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.snoozeLayout).getVisibility());
            // While a snooze runs, the offer text is hidden and the countdown is shown instead.
            assertEquals(View.GONE, activity.findViewById(R.id.snoozeText).getVisibility());
            // 10.5 min left, counted in whole minutes (the looper clock moves a few ms on start)
            String left = text(activity, R.id.snoozeCountdownText);
            assertTrue(left, left.matches("(9|10) мин без уведомления"));
        }
    }

    @Test
    public void oldDataBannerShowsAndItsButtonsWork() {
        // The last reading is 40 minutes old and data_is_old is already set. No key is stored, so
        // the banner comes from these preferences alone.
        TestServer.prefs().edit().putBoolean("old_data_check_enabled", true).putBoolean("data_is_old", true)
                .putLong("last_timestamp", System.currentTimeMillis() - 40 * 60_000L).apply();
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            View ok = activity.findViewById(R.id.oldDataOkButton);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.oldDataLayout).getVisibility());
            assertEquals(View.VISIBLE, ok.getVisibility());

            ok.performClick();
            // OK hides only its own button: the banner stays and the acknowledgement is stored.
            assertEquals(View.GONE, ok.getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.oldDataLayout).getVisibility());
            assertTrue(TestServer.prefs().getBoolean("old_data_acknowledged", false));

            activity.findViewById(R.id.oldDataTelegramButton).performClick();
            // The second button opens an ACTION_VIEW intent with a fixed link.
            Intent link = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals("https://t.me/example_channel", link.getDataString());
        }
        // once acknowledged, the banner comes back without its OK button
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            assertEquals(View.VISIBLE, controller.get().findViewById(R.id.oldDataLayout).getVisibility());
            assertEquals(View.GONE, controller.get().findViewById(R.id.oldDataOkButton).getVisibility());
        }
        // with the check off, the flag alone shows nothing
        TestServer.prefs().edit().putBoolean("old_data_check_enabled", false).apply();
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            assertEquals(View.GONE, controller.get().findViewById(R.id.oldDataLayout).getVisibility());
        }
    }

    @Test
    public void resumeRecoversTheLastReadingAndStartsMonitoring() throws Exception {
        // A last reading saved one minute ago, with no history stored yet.
        long mills = System.currentTimeMillis() - 60_000L;
        TestServer.prefs().edit().putFloat("last_glucose", 6.5f).putLong("last_timestamp", mills)
                .putString("last_direction", "FortyFiveUp").putFloat("last_delta", 0.2f).apply();
        TestServer.postReading(126, 0.0, "Flat", System.currentTimeMillis());
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            // On start, the last reading from preferences is copied into history with its time,
            // value and direction. Without a key the server's reading is not loaded, so this is
            // the only entry.
            GlucoseHistoryManager.HistoryEntry recovered = history().get(0);
            assertEquals(mills, recovered.getTimestamp());
            assertEquals(6.5f, recovered.getGlucose(), 0);
            assertEquals("FortyFiveUp", recovered.getDirection());
            assertEquals(1, history().size());
            // no key: no service
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

            // A key alone is not enough: resume still starts no service while
            // background_monitoring_enabled is off.
            TestServer.prefs().edit().putString("api_key", TestServer.SECRET).apply();
            controller.pause().resume();
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

            TestServer.prefs().edit().putBoolean("background_monitoring_enabled", true).apply();
            controller.pause().resume();
            // With both set, resume starts GlucoseMonitorService with ACTION_FORCE_CHECK, the
            // action the service tests also use.
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(GlucoseMonitorService.class.getName(), service.getComponent().getClassName());
            assertEquals(GlucoseMonitorService.ACTION_FORCE_CHECK, service.getAction());
            // Waits until two loads made with the key have reached the screen.
            TestServer.waitFor(() -> loads() == 2);
        }
    }

    @Test
    public void iconAndCardsOpenSettingsAnalysisAndRecomputeStats() {
        GlucoseHistoryManager manager = new GlucoseHistoryManager(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        // Entries from 25 h, 10 min and 5 min ago, with values 12.0, 6.0 and 8.0.
        manager.saveEntry(new GlucoseHistoryManager.HistoryEntry(now - 25 * 3_600_000L, 12.0f, 0f, "Flat"));
        manager.saveEntry(new GlucoseHistoryManager.HistoryEntry(now - 600_000L, 6.0f, 0f, "Flat"));
        manager.saveEntry(new GlucoseHistoryManager.HistoryEntry(now - 300_000L, 8.0f, 0f, "Flat"));
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            activity.findViewById(R.id.settingsIcon).performClick();
            assertEquals(SettingsMenuActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.detailedAnalysisCard).getVisibility());
            activity.findViewById(R.id.detailedAnalysisCard).performClick();
            assertEquals(DetailedAnalysisActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

            assertEquals(View.VISIBLE, activity.findViewById(R.id.statsCard).getVisibility());
            ((TextView) activity.findViewById(R.id.average24hValue)).setText("");
            activity.findViewById(R.id.statsCard).performClick();
            assertEquals("Статистика обновлена", ShadowToast.getTextOfLatestToast());
            // the reading older than 24 h is left out
            assertEquals("7.0", text(activity, R.id.average24hValue));
            // From 6.0 and 8.0 the average is (6.0 + 8.0) / 2 = 7.0 and the range 6.0-8.0; the
            // average is also saved as stats_avg_24h.
            assertEquals("6.0-8.0", text(activity, R.id.range24hValue));
            assertEquals(7.0f, TestServer.prefs().getFloat("stats_avg_24h", 0), 0);
        }
    }
}

/*
 * Covers the smaller settings screens for notifications, old-data checks, rapid changes, data
 * storage and app info. Each test opens a screen through Robolectric, checks what it loaded from
 * shared preferences, clicks controls, then checks what was stored and whether the screen
 * finished. The data-storage tests also seed GlucoseHistoryManager entries and count what survives
 * retention and clearing. Dialog actions run only after confirm(), which presses the latest
 * dialog's positive button and drains the main looper. Several cases show back press storing the
 * current selection just as the save button does.
 */
package com.example.dialightmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SmallSettingsScreensTest {
    /**
     * One day in ms: 86 400 000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preference store the screens read and write, as the stored values checked below
     * show.
     */
    private final SharedPreferences prefs = TestServer.prefs();

    /**
     * setup() runs create, start and resume, so views and loaded values are ready.
     */
    private static <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    private static boolean checked(Activity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Takes the most recently shown dialog; a dialog of another type would make this cast throw.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued by the button so its effects are visible to the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notificationsLoadAndSave() {
        NotificationsSettingsActivity activity = open(NotificationsSettingsActivity.class);
        // Empty prefs load defaults: sound and vibration on, 15-minute snooze.
        assertTrue(checked(activity, R.id.soundSwitch) && checked(activity, R.id.vibrationSwitch));
        assertTrue(checked(activity, R.id.snooze15));

        click(activity, R.id.soundSwitch);
        click(activity, R.id.snooze60);
        click(activity, R.id.saveButton);
        assertTrue(activity.isFinishing());
        // Sound was toggled off; vibration was untouched and is still saved as true, since the
        // read default here is false.
        assertFalse(prefs.getBoolean("notification_sound_enabled", true));
        assertTrue(prefs.getBoolean("notification_vibration_enabled", false));
        assertEquals(60, prefs.getInt("snooze_duration", 0));

        // Values written outside the screen must be what the reopened screen shows.
        prefs.edit().putInt("snooze_duration", 30).putBoolean("notification_vibration_enabled", false).apply();
        activity = open(NotificationsSettingsActivity.class);
        assertTrue(checked(activity, R.id.snooze30));
        assertFalse(checked(activity, R.id.soundSwitch) || checked(activity, R.id.vibrationSwitch));
        activity.onBackPressed();
        // Leaving with back keeps the stored 30.
        assertEquals(30, prefs.getInt("snooze_duration", 0));
    }

    @Test
    public void oldDataSwitchShowsThresholdsWhichLoadAndSave() {
        prefs.edit().putInt("old_data_threshold_minutes", 120).putBoolean("old_data_acknowledged", true).apply();
        OldDataSettingsActivity activity = open(OldDataSettingsActivity.class);
        View group = activity.findViewById(R.id.oldDataThresholdGroup);
        // The check switch loads as off, so the threshold group is hidden, while the stored 120 is
        // already selected.
        assertEquals(View.GONE, group.getVisibility());
        assertTrue(checked(activity, R.id.oldData120));
        click(activity, R.id.oldDataCheckSwitch);
        assertEquals(View.VISIBLE, group.getVisibility());

        click(activity, R.id.resetConfirmationButton);
        // Reset clears the acknowledged flag at once, before save.
        assertFalse(prefs.getBoolean("old_data_acknowledged", true));

        click(activity, R.id.oldData30);
        click(activity, R.id.saveButton);
        assertTrue(prefs.getBoolean("old_data_check_enabled", false));
        assertEquals(30, prefs.getInt("old_data_threshold_minutes", 0));
        // A reopened screen shows the group again because the enabled switch was saved.
        activity = open(OldDataSettingsActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.oldDataThresholdGroup).getVisibility());
        assertTrue(checked(activity, R.id.oldData30));
    }

    @Test
    public void rapidChangeLoadsStepsAndSavesThroughTheDetector() {
        // Arguments map to the switches checked below: monitoring on, rise off, fall on, 40
        // minutes, 4.5 mmol/L.
        new GlucoseChangeDetector(app).saveSettings(true, false, true, 40, 4.5f);
        RapidChangeSettingsActivity activity = open(RapidChangeSettingsActivity.class);
        assertTrue(checked(activity, R.id.rapidChangeSwitch) && checked(activity, R.id.rapidFallSwitch));
        assertFalse(checked(activity, R.id.rapidRiseSwitch));
        assertTrue(checked(activity, R.id.duration40));
        assertEquals("4.5", text(activity, R.id.thresholdValue));

        for (int i = 0; i < 3; i++) {
            click(activity, R.id.thresholdPlus);
        }
        // Steps are 0.5 and the value stops at 5.0: one click reaches 5.0, the other two do
        // nothing.
        assertEquals("5.0", text(activity, R.id.thresholdValue));
        for (int i = 0; i < 8; i++) {
            click(activity, R.id.thresholdMinus);
        }
        // Eight steps down from 5.0 would reach 1.0, but the value stops at 1.5.
        assertEquals("1.5", text(activity, R.id.thresholdValue));
        click(activity, R.id.thresholdPlus);
        click(activity, R.id.duration20);
        click(activity, R.id.rapidRiseSwitch);
        click(activity, R.id.rapidChangeSwitch);
        // The master switch hides the group, yet the rise, duration and threshold choices are
        // still saved below.
        assertEquals(View.GONE, activity.findViewById(R.id.rapidChangeSettingsGroup).getVisibility());
        click(activity, R.id.saveButton);
        assertTrue(activity.isFinishing());

        GlucoseChangeDetector detector = new GlucoseChangeDetector(app);
        assertFalse(detector.isRapidChangeMonitoringEnabled());
        assertTrue(detector.isRiseMonitoringEnabled() && detector.isFallMonitoringEnabled());
        assertEquals(20, detector.getCheckDurationMinutes());
        assertEquals(2.0f, detector.getThresholdMmol(), 0);
    }

    @Test
    public void retentionSavesAndCleansHistoryAndStatisticsCountEntries() {
        prefs.edit().putInt("data_retention_days", 30).apply();
        GlucoseHistoryManager history = new GlucoseHistoryManager(app);
        long now = System.currentTimeMillis();
        // Entries 20 days, 3 days and 1 minute old.
        long[] stamps = {now - 20 * DAY, now - 3 * DAY, now - 60_000};
        for (long t : stamps) {
            history.saveEntry(new GlucoseHistoryManager.HistoryEntry(t, 6.0f, 0f, "Flat"));
        }
        DataStorageSettingsActivity activity = open(DataStorageSettingsActivity.class);
        assertTrue(checked(activity, R.id.retention30d));
        SimpleDateFormat day = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        // Stats show the count and the oldest-to-newest date range in dd.MM.yyyy.
        assertEquals("Всего записей: 3\nДиапазон данных: " + day.format(new Date(stamps[0])) + " - "
                + day.format(new Date(stamps[2])), text(activity, R.id.statsText));

        click(activity, R.id.retention7d);
        click(activity, R.id.saveButton);
        assertTrue(activity.isFinishing());
        assertEquals(7, prefs.getInt("data_retention_days", 0));
        // Saving 7-day retention deletes the 20-day-old entry at once.
        assertEquals(2, history.getAllEntries().size());

        activity = open(DataStorageSettingsActivity.class);
        assertTrue(checked(activity, R.id.retention7d));
        click(activity, R.id.retention24h);
        activity.onBackPressed();
        // Back press with 24 h selected applies it as well, leaving only the minute-old entry.
        assertEquals(1, history.getAllEntries().size());
    }

    @Test
    public void clearOldAndClearAllAskFirstThenClear() {
        prefs.edit().putInt("data_retention_days", 30).putString("api_key", "k").putFloat("high_threshold", 12f)
                .putBoolean("background_monitoring_enabled", true).apply();
        GlucoseHistoryManager history = new GlucoseHistoryManager(app);
        long now = System.currentTimeMillis();
        history.saveEntry(new GlucoseHistoryManager.HistoryEntry(now - 15 * DAY, 6.0f, 0f, "Flat"));
        history.saveEntry(new GlucoseHistoryManager.HistoryEntry(now - 13 * DAY, 6.0f, 0f, "Flat"));
        DataStorageSettingsActivity activity = open(DataStorageSettingsActivity.class);

        // The click only opens a dialog; nothing is deleted until confirm().
        click(activity, R.id.clearOldDataButton);
        assertEquals(2, history.getAllEntries().size());
        confirm();
        // This button uses a fixed 14-day cutoff, not the 30-day retention: the 15-day entry goes,
        // the 13-day one stays.
        assertEquals("Удалено 1 записей старше 14 дней", ShadowToast.getTextOfLatestToast());
        assertTrue(text(activity, R.id.statsText).startsWith("Всего записей: 1"));
        click(activity, R.id.clearOldDataButton);
        confirm();
        // A second run finds nothing older than 14 days and says so.
        assertEquals("Нет данных старше 14 дней", ShadowToast.getTextOfLatestToast());

        click(activity, R.id.clearAllDataButton);
        assertEquals(1, history.getAllEntries().size());
        confirm();
        assertEquals("Все данные очищены", ShadowToast.getTextOfLatestToast());
        assertEquals("Нет данных", text(activity, R.id.statsText));
        assertEquals(0, history.getAllEntries().size());
        // After clearing all, exactly three prefs remain: the key, the high threshold kept at 12,
        // and the low threshold stored as 3.9; retention and monitoring are gone.
        assertEquals(3, prefs.getAll().size());
        assertEquals("k", prefs.getString("api_key", null));
        assertEquals(12f, prefs.getFloat("high_threshold", 0), 0);
        assertEquals(3.9f, prefs.getFloat("low_threshold", 0), 0);
    }

    @Test
    public void aboutShowsInfoAndOpensPages() {
        AboutAppActivity activity = open(AboutAppActivity.class);
        assertEquals("Версия: 1.0.2 (build 1)", text(activity, R.id.versionText));
        assertTrue(text(activity, R.id.buildDateText).matches("Сборка: \\d\\d\\.\\d\\d\\.\\d{4}"));
        // Device info ends with the key status; a screen opened after the key is stored reports it
        // as set.
        assertTrue(text(activity, R.id.deviceInfoText).endsWith("Разрешение API: ❌ Не настроен"));
        prefs.edit().putString("api_key", "k").apply();
        assertTrue(text(open(AboutAppActivity.class), R.id.deviceInfoText).endsWith("Разрешение API: ✅ Настроен"));

        // Each getNextStartedActivity consumes one launch, so guide and contact come in click
        // order.
        click(activity, R.id.instructionsButton);
        Intent guide = shadowOf(activity).getNextStartedActivity();
        click(activity, R.id.supportButton);
        Intent contact = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, guide.getAction());
        assertTrue(guide.getDataString().endsWith("/guide/"));
        assertTrue(contact.getDataString().endsWith("/contact.html"));

        click(activity, R.id.checkUpdatesButton);
        assertEquals("Проверка обновлений в разработке)", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.exportLogsButton);
        assertEquals("Экспорт логов в разработке)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restartAndResetRelaunchTheApp() {
        AboutAppActivity activity = open(AboutAppActivity.class);
        click(activity, R.id.restartAppButton);
        confirm();
        // Restart stops the monitoring service, relaunches StartupActivity in a new task and
        // finishes the current screen.
        assertEquals(GlucoseMonitorService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartupActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(activity.isFinishing());

        prefs.edit().putString("api_key", "k").putFloat("low_threshold", 4f).putInt("snooze_duration", 60).apply();
        activity = open(AboutAppActivity.class);
        click(activity, R.id.resetSettingsButton);
        confirm();
        // Reset removes every pref except the key, then relaunches StartupActivity and confirms
        // with a toast.
        assertEquals(1, prefs.getAll().size());
        assertEquals("k", prefs.getString("api_key", null));
        assertEquals(StartupActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Настройки сброшены", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Robolectric tests of the background-alerts settings screen. Turning its switch on must pass a
 * stored API key, the notification permission and the exact-alarm settings screen before the
 * monitor service starts with its force-check action, and each refusal turns the switch back off.
 * Other tests cover stopping and restarting, manufacturer-specific auto-start and
 * battery-optimisation prompts that appear once each, and storing the switch on save or back.
 * Build.MANUFACTURER is a shared static, so setUp overwrites it by reflection and the @After
 * method restores the value captured when the test instance was built.
 */
package com.example.dialightmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BackgroundAlertsSettingsActivityTest {
    /**
     * Gives access to system services and to the shadow queues of started and stopped services
     * that the checks consume.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final String manufacturer = Build.MANUFACTURER;

    @After
    public void restoreManufacturer() {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
    }

    @Before
    public void setUp() {
        TestServer.prefs().edit().putString("api_key", "k").apply();
        // With this manufacturer value no auto-start prompt shows up in the flows below, so only
        // permission and alarm steps remain.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "unknown");
        // Marking the app as already ignoring battery optimisation keeps the battery dialog out of
        // every test that does not switch it back.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    private static BackgroundAlertsSettingsActivity open() {
        return Robolectric.buildActivity(BackgroundAlertsSettingsActivity.class).setup().get();
    }

    private static SwitchCompat toggle(Activity activity) {
        return activity.findViewById(R.id.backgroundSwitch);
    }

    private static String status(Activity activity) {
        return ((TextView) activity.findViewById(R.id.serviceStatusText)).getText().toString();
    }

    /**
     * Clicks a button on the most recent dialog, then idles so whatever the click posts runs
     * before the next assertion.
     */
    private static void click(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Asserts that the last request was for POST_NOTIFICATIONS and answers it directly; 0 is
     * PERMISSION_GRANTED and -1 is PERMISSION_DENIED.
     */
    private static void answerPermission(Activity activity, boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {granted ? 0 : -1});
    }

    /**
     * Takes the next entry from the shadow's started-service queue, so repeated calls check
     * successive starts.
     */
    private void assertStarted() {
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GlucoseMonitorService.ACTION_FORCE_CHECK, service.getAction());
    }

    @Test
    public void switchingOnAsksBothPermissionsThenStartsTheService() {
        // Exact alarms start disallowed, so after the permission the flow stops at a dialog before
        // the system alarm screen.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        BackgroundAlertsSettingsActivity activity = open();
        toggle(activity).performClick();
        answerPermission(activity, true);

        // The positive button opens the system exact-alarm screen for a result instead of starting
        // the service.
        click(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", settings.intent.getAction());
        // The capability is granted before the result is delivered, as the screen would find it
        // after the user allowed it.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);

        assertStarted();
        assertTrue(toggle(activity).isChecked());
        assertEquals("🟢 Сервис активен", status(activity));
        assertTrue(TestServer.prefs().getBoolean("background_monitoring_enabled", false));
        assertEquals("Фоновый мониторинг запущен", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachRefusalTurnsTheSwitchBackOff() {
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        // An empty string is stored before the screen opens and is treated as no key.
        TestServer.prefs().edit().putString("api_key", "").apply();
        BackgroundAlertsSettingsActivity activity = open();
        toggle(activity).performClick();
        assertFalse(toggle(activity).isChecked());
        assertTrue(ShadowToast.showedToast("Введите API ключ для запуска фонового мониторинга"));

        TestServer.prefs().edit().putString("api_key", "k").apply();
        toggle(activity).performClick();
        answerPermission(activity, false);
        assertFalse(toggle(activity).isChecked());
        assertTrue(ShadowToast.showedToast("Для получения уведомлений нужно разрешение на отправку уведомлений"));

        // Granting the permission directly makes later clicks skip the request and go straight to
        // the alarm dialog.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        toggle(activity).performClick();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(toggle(activity).isChecked());

        toggle(activity).performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertFalse(toggle(activity).isChecked());
        assertFalse(TestServer.prefs().getBoolean("background_monitoring_enabled", true));
        // Null means no service start was recorded at any step of this test.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void switchingOffStopsAndRestartRestarts() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // With the permission and exact alarms both already granted, one click starts the service
        // with no dialogs.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        BackgroundAlertsSettingsActivity activity = open();
        toggle(activity).performClick();
        assertStarted();

        // Restart records a stop and then a fresh start, each consumed from its own shadow queue.
        activity.findViewById(R.id.restartServiceButton).performClick();
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertStarted();
        assertEquals("Сервис перезапущен", ShadowToast.getTextOfLatestToast());
        assertTrue(TestServer.prefs().getBoolean("background_monitoring_enabled", false));

        toggle(activity).performClick();
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertEquals("🔴 Сервис остановлен", status(activity));
        assertFalse(TestServer.prefs().getBoolean("background_monitoring_enabled", true));
    }

    @Test
    public void autoStartAndBatteryDialogsShowOnceEach() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        // A prompting manufacturer combined with optimisation not ignored makes both prompts
        // apply, with the battery dialog first.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), false);
        BackgroundAlertsSettingsActivity activity = open();
        toggle(activity).performClick();
        assertTrue(message().startsWith("Для работы мониторинга глюкозы ВАЖНО"));
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS",
                shadowOf(activity).getNextStartedActivity().getAction());

        // The auto-start prompt only appears after the looper clock is advanced, so one second is
        // enough for its delayed post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog autoStart = ShadowDialog.getLatestDialog();
        assertTrue(message().startsWith("Для Xiaomi:"));
        click(DialogInterface.BUTTON_POSITIVE);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
        assertEquals("package:" + app.getPackageName(), details.getDataString());

        // A new screen with the same manufacturer gets no second prompt: two seconds later the
        // latest dialog is still the earlier one, so the shown state outlives the activity.
        BackgroundAlertsSettingsActivity again = open();
        toggle(again).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(autoStart, ShadowDialog.getLatestDialog());

        // With a different manufacturer, save is pressed before the delay ends; no dialog appears,
        // yet the flag for that manufacturer is stored as shown.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "samsung");
        again = open();
        toggle(again).performClick();
        again.findViewById(R.id.saveButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(autoStart, ShadowDialog.getLatestDialog());
        // The key ends in the manufacturer string, so each manufacturer's prompt is tracked on its
        // own.
        assertTrue(TestServer.prefs().getBoolean("auto_start_dialog_shown_samsung", false));

        // The buttons on the first screen show the prompts on demand despite the stored flags and
        // follow the current manufacturer value.
        activity.findViewById(R.id.autoStartButton).performClick();
        assertTrue(message().startsWith("Для Samsung:"));
        activity.findViewById(R.id.batteryOptimizationButton).performClick();
        // Declining the battery dialog leaves only a warning toast.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Мониторинг может работать нестабильно", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoStartPromptOfAScreenRotatedInTheDelayComesAtTheNextStart() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        // The controller is kept so the same screen can be recreated while the prompt's delay is
        // still pending.
        ActivityController<BackgroundAlertsSettingsActivity> controller =
                Robolectric.buildActivity(BackgroundAlertsSettingsActivity.class).setup();
        toggle(controller.get()).performClick();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // No dialog at all appears after the recreation, so neither the old instance nor the new
        // one shows the delayed prompt.
        assertNull(ShadowDialog.getLatestDialog());

        // Because the interrupted prompt was not marked shown, the next service start on the new
        // instance brings it up.
        controller.get().findViewById(R.id.restartServiceButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(message().startsWith("Для Xiaomi:"));
    }

    @Test
    public void saveAndBackStoreTheSwitchWhileAPermissionIsPending() {
        // No notification permission is granted here, so the click leaves the permission request
        // unanswered when save is pressed.
        BackgroundAlertsSettingsActivity activity = open();
        toggle(activity).performClick();
        activity.findViewById(R.id.saveButton).performClick();
        assertEquals("Настройки сохранены", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertTrue(TestServer.prefs().getBoolean("background_monitoring_enabled", false));

        // Clearing the flag makes the back check below depend only on what back itself stores.
        TestServer.prefs().edit().putBoolean("background_monitoring_enabled", false).apply();
        activity = open();
        toggle(activity).performClick();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(TestServer.prefs().getBoolean("background_monitoring_enabled", false));
    }
}

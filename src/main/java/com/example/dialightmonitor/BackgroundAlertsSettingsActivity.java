/*
 * Runs a settings screen that switches background glucose monitoring on and off and keeps the
 * switch, the "background_monitoring_enabled" flag in the "dialight_prefs" preferences and the
 * status text in step. Turning the switch on walks a chain: API key check, then the notification
 * grant on API 33+, then the exact-alarm grant on API 31+, then startBackgroundMonitoring. The two
 * grant steps are asynchronous and resume through activity-result and dialog callbacks. Each
 * failure point turns the switch off and writes false to the flag. A successful start also offers
 * one-time prompts for vendor auto-start and the battery-optimization exemption, which buttons can
 * reopen later.
 */
package com.example.dialightmonitor;

import android.Manifest;
import android.app.AlarmManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.activity.result.contract.ActivityResultContracts;

import com.example.dialightmonitor.databinding.ActivityBackgroundAlertsSettingsBinding;

import java.util.Locale;

public final class BackgroundAlertsSettingsActivity extends AppCompatActivity {

    private ActivityBackgroundAlertsSettingsBinding binding;
    private SharedPreferences prefs;
    private final String TAG = "BackgroundAlertsSettings";

    /**
     * Launcher for the runtime POST_NOTIFICATIONS request; its grant result resumes the chain
     * through the callback passed to it in the constructor.
     */
    private final ActivityResultLauncher requestNotificationPermissionLauncher;
    /**
     * Launcher for the system exact-alarm settings screen; it is used instead of startActivity so
     * that returning from that screen delivers a callback.
     */
    private final ActivityResultLauncher requestExactAlarmLauncher;

    /**
     * Both launchers are registered here because the AndroidX result API only accepts registration
     * before the activity reaches STARTED. Registering later, for example inside a click handler,
     * throws. Each registration gets its own listener instance tagged with a distinct number.
     */
    public BackgroundAlertsSettingsActivity() {
        ActivityResultLauncher notificationLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                new BackgroundAlertsCheckedListener(this, 1)
        );
        requestNotificationPermissionLauncher = notificationLauncher;

        ActivityResultLauncher exactAlarmLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new BackgroundAlertsCheckedListener(this, 0)
        );
        requestExactAlarmLauncher = exactAlarmLauncher;
    }

    /**
     * First step of the enable chain, run when the switch is turned on. A missing or empty key
     * stops it before any permission prompt. Because the switch is already on at that point,
     * setChecked(false) changes its state and so also fires the switch listener installed in
     * setupUI.
     */
    private final void checkAndRequestPermissions() {
        String apiKey = prefs.getString("api_key", "");
        if (apiKey == null || apiKey.length() == 0) {
            Toast.makeText(this, "Введите API ключ для запуска фонового мониторинга", Toast.LENGTH_LONG).show();
            binding.backgroundSwitch.setChecked(false);
            prefs.edit().putBoolean("background_monitoring_enabled", false).apply();
            return;
        }
        // Notifications need a runtime grant only from API 33; older versions hold the permission
        // from install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // If the grant is still missing, the method returns and the chain continues only when
            // the permission result arrives asynchronously.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestNotificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                return;
            }
        }
        checkExactAlarmPermission();
    }

    /**
     * Second step of the chain. Below API 31 exact alarms need no user grant, so the check is
     * skipped and monitoring starts straight away.
     */
    private final void checkExactAlarmPermission() {
        AlarmManager alarmManager;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            alarmManager = getSystemService(AlarmManager.class);
            if (!alarmManager.canScheduleExactAlarms()) {
                // Returns here; the dialog's buttons decide whether the chain continues through
                // the settings screen or ends with the switch turned off.
                showExactAlarmPermissionDialog();
                return;
            }
        }
        // The success toast is shown only on true, because on false startBackgroundMonitoring has
        // already shown its own error toast and reset the switch.
        if (startBackgroundMonitoring()) {
            Toast.makeText(this, "Фоновый мониторинг запущен", Toast.LENGTH_SHORT).show();
        }
    }

    // Entry points invoked by the listener and callback classes of this screen.
    public static void onAutoStartDelayElapsed(BackgroundAlertsSettingsActivity backgroundAlertsSettingsActivity) {
        // Also called directly by the delayed lambda posted in setupAutoStart, one second after a
        // successful start.
        runAutoStartCheck(backgroundAlertsSettingsActivity);
    }

    /**
     * The public static entry points below each forward one UI event to a private handler with the
     * same arguments. Dialog and view arguments are passed along but never read.
     */
    public static void onBatteryOptimizationButtonClick(BackgroundAlertsSettingsActivity backgroundAlertsSettingsActivity, View view) {
        handleBatteryOptimizationClick(backgroundAlertsSettingsActivity, view);
    }

    public static void onExactAlarmDialogCancel(BackgroundAlertsSettingsActivity backgroundAlertsSettingsActivity, DialogInterface dialogInterface, int i) {
        disableBackgroundAfterExactAlarmDenied(backgroundAlertsSettingsActivity, dialogInterface, i);
    }

    public static void onBackgroundSwitchChanged(BackgroundAlertsSettingsActivity backgroundAlertsSettingsActivity, CompoundButton compoundButton, boolean isChecked) {
        handleBackgroundSwitchChanged(backgroundAlertsSettingsActivity, compoundButton, isChecked);
    }

    public static void onRestartServiceButtonClick(BackgroundAlertsSettingsActivity backgroundAlertsSettingsActivity, View view) {
        handleRestartServiceClick(backgroundAlertsSettingsActivity, view);
    }

    public static void onSaveButtonClick(BackgroundAlertsSettingsActivity backgroundAlertsSettingsActivity, View view) {
        handleSaveSettingsClick(backgroundAlertsSettingsActivity, view);
    }

    public static void onBatteryOptimizationDialogConfirm(BackgroundAlertsSettingsActivity backgroundAlertsSettingsActivity, DialogInterface dialogInterface, int i) {
        openBatteryOptimizationSettings(backgroundAlertsSettingsActivity, dialogInterface, i);
    }

    public static void onBatteryOptimizationDialogLater(BackgroundAlertsSettingsActivity backgroundAlertsSettingsActivity, DialogInterface dialogInterface, int i) {
        showBatteryOptimizationLaterToast(backgroundAlertsSettingsActivity, dialogInterface, i);
    }

    /**
     * Runs before setupUI, so restoring a saved "on" state does not fire the switch listener and
     * does not rerun the permission chain. The status text comes from the service's own isRunning
     * check and not from the flag, so the switch can show on while the status reads stopped.
     */
    private final void loadSettings() {
        boolean enabled = prefs.getBoolean("background_monitoring_enabled", false);
        binding.backgroundSwitch.setChecked(enabled);
        updateServiceStatus(GlucoseMonitorService.Companion.isRunning(this));
    }

    public static void onAutoStartDialogOpenSettings(BackgroundAlertsSettingsActivity backgroundAlertsSettingsActivity, DialogInterface dialogInterface, int i) {
        showAutoStartDialog_openSettings(backgroundAlertsSettingsActivity, dialogInterface, i);
    }

    public static void onAutoStartButtonClick(BackgroundAlertsSettingsActivity backgroundAlertsSettingsActivity, View view) {
        handleAutoStartButtonClick(backgroundAlertsSettingsActivity, view);
    }

    public static void onExactAlarmResult(BackgroundAlertsSettingsActivity backgroundAlertsSettingsActivity, ActivityResult result) {
        handleExactAlarmResult(backgroundAlertsSettingsActivity, result);
    }

    public static void onExactAlarmDialogConfirm(BackgroundAlertsSettingsActivity backgroundAlertsSettingsActivity, DialogInterface dialogInterface, int i) {
        openExactAlarmSettings(backgroundAlertsSettingsActivity, dialogInterface, i);
    }

    public static void onNotificationPermissionResult(BackgroundAlertsSettingsActivity backgroundAlertsSettingsActivity, boolean isGranted) {
        handleNotificationPermissionResult(backgroundAlertsSettingsActivity, isGranted);
    }

    /**
     * The ActivityResult is ignored because that settings screen returns no useful result code.
     * Instead, the grant is queried again from AlarmManager. Below API 31 nothing happens, which
     * is fine because the dialog that leads here is only shown from API 31.
     */
    private static final void handleExactAlarmResult(BackgroundAlertsSettingsActivity backgroundAlertsSettingsActivity, ActivityResult result) {
        boolean canScheduleExactAlarms;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlarmManager alarmManager = backgroundAlertsSettingsActivity.getSystemService(AlarmManager.class);
            canScheduleExactAlarms = alarmManager.canScheduleExactAlarms();
            if (!canScheduleExactAlarms) {
                Toast.makeText(backgroundAlertsSettingsActivity, "Для точного мониторинга нужно разрешение на точные алёрмы", Toast.LENGTH_LONG).show();
                backgroundAlertsSettingsActivity.binding.backgroundSwitch.setChecked(false);
                backgroundAlertsSettingsActivity.prefs.edit().putBoolean("background_monitoring_enabled", false).apply();
                return;
            }
            if (backgroundAlertsSettingsActivity.startBackgroundMonitoring()) {
                Toast.makeText(backgroundAlertsSettingsActivity, "Фоновый мониторинг запущен", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * isGranted is the grant result for POST_NOTIFICATIONS. On grant, the chain resumes at the
     * exact-alarm check.
     */
    private static final void handleNotificationPermissionResult(BackgroundAlertsSettingsActivity backgroundAlertsSettingsActivity, boolean isGranted) {
        if (isGranted) {
            backgroundAlertsSettingsActivity.checkExactAlarmPermission();
        } else {
            Toast.makeText(backgroundAlertsSettingsActivity, "Для получения уведомлений нужно разрешение на отправку уведомлений", Toast.LENGTH_LONG).show();
            backgroundAlertsSettingsActivity.binding.backgroundSwitch.setChecked(false);
            backgroundAlertsSettingsActivity.prefs.edit().putBoolean("background_monitoring_enabled", false).apply();
        }
    }

    /**
     * Stopping first writes false to the flag, and a successful start writes true again. If the
     * switch is off, the service stays stopped and the flag stays false. The permission chain is
     * not rerun on restart.
     */
    private final void restartService() {
        stopBackgroundMonitoring();
        if (binding.backgroundSwitch.isChecked() && startBackgroundMonitoring()) {
            Toast.makeText(this, "Сервис перезапущен", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Persists only the switch state, with an asynchronous apply. It always returns true, so the
     * Save handler always finishes the screen.
     */
    private final boolean saveSettings() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("background_monitoring_enabled", binding.backgroundSwitch.isChecked());
        editor.apply();
        return true;
    }

    /**
     * Offers the auto-start prompt only once per manufacturer, after a successful start on a
     * device whose lowercased manufacturer contains one of the listed names. For example, "Xiaomi"
     * becomes the key "auto_start_dialog_shown_xiaomi".
     */
    private final void setupAutoStart() {
        String manufacturer = Build.MANUFACTURER;
        Locale locale = Locale.getDefault();
        String lowerCase = manufacturer.toLowerCase(locale);
        if (lowerCase.contains("xiaomi") || lowerCase.contains("oppo") || lowerCase.contains("vivo") || lowerCase.contains("huawei") || lowerCase.contains("honor") || lowerCase.contains("samsung")) {
            String shownKey = "auto_start_dialog_shown_".concat(lowerCase);
            if (prefs.getBoolean(shownKey, false)) {
                return;
            }
            // The flag is written before the delayed post, so a second start within that second
            // finds it set and schedules no second dialog.
            prefs.edit().putBoolean(shownKey, true).apply();
            // Posts to the main looper because the dialog must be built on the UI thread. The
            // one-second delay lets the start toast and the battery dialog appear first.
            new Handler(Looper.getMainLooper()).postDelayed(() -> onAutoStartDelayElapsed(this), 1000L);
        }
    }

    /**
     * The delayed call can arrive after Save has already called finish(), so the dialog is skipped
     * in that case. A screen destroyed without finishing (e.g. rotated) has no window for it, so its
     * flag is cleared and the prompt comes at the next start.
     */
    private static final void runAutoStartCheck(BackgroundAlertsSettingsActivity backgroundAlertsSettingsActivity) {
        if (backgroundAlertsSettingsActivity.isFinishing()) {
            return;
        }
        if (backgroundAlertsSettingsActivity.isDestroyed()) {
            // The key is rebuilt exactly as in setupAutoStart; if the two ever differ, the clear
            // misses and the prompt never returns.
            backgroundAlertsSettingsActivity.prefs.edit().remove("auto_start_dialog_shown_".concat(Build.MANUFACTURER.toLowerCase(Locale.getDefault()))).apply();
            return;
        }
        backgroundAlertsSettingsActivity.showAutoStartDialog();
    }

    /**
     * Prompts only while the app is not exempt from battery optimization and the prompt has never
     * been shown. The battery button in setupUI reopens the dialog regardless of this flag.
     */
    private final void setupBatteryOptimization() {
        if (getSystemService(PowerManager.class).isIgnoringBatteryOptimizations(getPackageName()) || prefs.getBoolean("battery_dialog_shown", false)) {
            return;
        }
        showBatteryOptimizationDialog();
        prefs.edit().putBoolean("battery_dialog_shown", true).apply();
    }

    /**
     * Any later setChecked call that changes the switch state fires the listener installed here.
     * The four buttons share one listener class, told apart by the number passed with each
     * instance.
     */
    private final void setupUI() {
        binding.backgroundSwitch.setOnCheckedChangeListener(new CompoundCheckChangeDispatcher(this, 0));
        binding.saveButton.setOnClickListener(new BackgroundAlertsViewClickListener(this, 0));
        binding.autoStartButton.setOnClickListener(new BackgroundAlertsViewClickListener(this, 1));
        binding.batteryOptimizationButton.setOnClickListener(new BackgroundAlertsViewClickListener(this, 2));
        binding.restartServiceButton.setOnClickListener(new BackgroundAlertsViewClickListener(this, 3));
    }

    /**
     * Checking the switch starts the permission chain; it does not start the service directly.
     * Unchecking stops the service, writes false to the flag and shows the stopped status.
     */
    private static final void handleBackgroundSwitchChanged(BackgroundAlertsSettingsActivity backgroundAlertsSettingsActivity, CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            backgroundAlertsSettingsActivity.checkAndRequestPermissions();
        } else {
            backgroundAlertsSettingsActivity.stopBackgroundMonitoring();
            Toast.makeText(backgroundAlertsSettingsActivity, "Фоновый мониторинг остановлен", Toast.LENGTH_SHORT).show();
            backgroundAlertsSettingsActivity.updateServiceStatus(false);
        }
    }

    private static final void handleSaveSettingsClick(BackgroundAlertsSettingsActivity backgroundAlertsSettingsActivity, View view) {
        if (backgroundAlertsSettingsActivity.saveSettings()) {
            Toast.makeText(backgroundAlertsSettingsActivity, "Настройки сохранены", Toast.LENGTH_SHORT).show();
            // finish() can run before the delayed auto-start check fires; runAutoStartCheck sees
            // isFinishing() and skips the dialog.
            backgroundAlertsSettingsActivity.finish();
        }
    }

    private static final void handleAutoStartButtonClick(BackgroundAlertsSettingsActivity backgroundAlertsSettingsActivity, View view) {
        backgroundAlertsSettingsActivity.showAutoStartDialog();
    }

    private static final void handleBatteryOptimizationClick(BackgroundAlertsSettingsActivity backgroundAlertsSettingsActivity, View view) {
        backgroundAlertsSettingsActivity.showBatteryOptimizationDialog();
    }

    private static final void handleRestartServiceClick(BackgroundAlertsSettingsActivity backgroundAlertsSettingsActivity, View view) {
        backgroundAlertsSettingsActivity.restartService();
    }

    /**
     * The first matching manufacturer substring picks the instruction text, and any other maker
     * gets the generic text. For example, "HONOR" lowercases to "honor", fails the xiaomi,
     * oppo/realme and vivo checks, and gets the Huawei/Honor text.
     */
    private final void showAutoStartDialog() {
        String manufacturer = Build.MANUFACTURER;
        Locale locale = Locale.getDefault();
        String lowerCase = manufacturer.toLowerCase(locale);
        String instructions = "Для вашего устройства:\n1. Откройте Настройки\n2. Найдите раздел \"Приложения\" или \"Автозапуск\"\n3. Найдите \"DiaLight Monitor\" в списке\n4. Включите \"Автозапуск\" и \"Разрешить работу в фоне\"";
        if (lowerCase.contains("xiaomi")) {
            instructions = "Для Xiaomi:\n1. Откройте Настройки\n2. Перейдите в \"Приложения\"\n3. Выберите \"Автозапуск\"\n4. Найдите \"DiaLight Monitor\"\n5. Включите переключатель";
        } else if (lowerCase.contains("oppo") || lowerCase.contains("realme")) {
            instructions = "Для Oppo/Realme:\n1. Настройки → Батарея\n2. Выберите \"Запуск в фоновом режиме\"\n3. Найдите \"DiaLight Monitor\"\n4. Включите переключатель";
        } else if (lowerCase.contains("vivo")) {
            instructions = "Для Vivo:\n1. iManager → Контроль автозапуска\n2. Найдите \"DiaLight Monitor\"\n3. Включите автозапуск";
        } else if (lowerCase.contains("huawei") || lowerCase.contains("honor")) {
            instructions = "Для Huawei/Honor:\n1. Настройки → Приложения\n2. Выберите \"Автозапуск\"\n3. Найдите \"DiaLight Monitor\"\n4. Включите переключатель";
        } else if (lowerCase.contains("samsung")) {
            instructions = "Для Samsung:\n1. Настройки → Батарея и уход за устройством\n2. Выберите \"Батарея\"\n3. Нажмите \"Фоновая работа приложений\"\n4. Найдите \"DiaLight Monitor\"\n5. Выберите \"Нет ограничений\"";
        }
        // The positive button opens this app's generic details page, because no vendor-specific
        // auto-start screen is targeted. A null negative listener just dismisses the dialog.
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        dialogBuilder.setTitle("Настройка автозапуска");
        dialogBuilder.setMessage(instructions);
        dialogBuilder.setPositiveButton("Открыть настройки", new BackgroundAlertsDialogClickListener(this, 4));
        dialogBuilder.setNegativeButton("Понятно", null);
        dialogBuilder.show();
    }

    /**
     * Opens the system app-details page for this package. If no activity handles the intent,
     * startActivity throws and the user sees a toast instead of a crash.
     */
    private static final void showAutoStartDialog_openSettings(BackgroundAlertsSettingsActivity backgroundAlertsSettingsActivity, DialogInterface dialogInterface, int i) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + backgroundAlertsSettingsActivity.getPackageName()));
            backgroundAlertsSettingsActivity.startActivity(intent);
        } catch (Exception unused) {
            Toast.makeText(backgroundAlertsSettingsActivity, "Не удалось открыть настройки", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tapping outside or pressing back dismisses this cancelable dialog without calling either
     * button listener, so no "later" toast appears.
     */
    private final void showBatteryOptimizationDialog() {
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        dialogBuilder.setTitle("КРИТИЧНО: Отключение оптимизации батареи");
        dialogBuilder.setMessage("Для работы мониторинга глюкозы ВАЖНО отключить оптимизацию батареи. Иначе приложение не сможет получать данные ночью.");
        dialogBuilder.setPositiveButton("Отключить сейчас", new BackgroundAlertsDialogClickListener(this, 0));
        dialogBuilder.setNegativeButton("Позже", new BackgroundAlertsDialogClickListener(this, 3));
        dialogBuilder.setCancelable(true);
        dialogBuilder.show();
    }

    /**
     * Asks the system to exempt this package from battery optimization. The outcome is not
     * observed here; it is only checked again the next time setupBatteryOptimization runs.
     */
    private static final void openBatteryOptimizationSettings(BackgroundAlertsSettingsActivity backgroundAlertsSettingsActivity, DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + backgroundAlertsSettingsActivity.getPackageName()));
        try {
            backgroundAlertsSettingsActivity.startActivity(intent);
        } catch (Exception unused) {
            Toast.makeText(backgroundAlertsSettingsActivity, "Не удалось открыть настройки", Toast.LENGTH_SHORT).show();
        }
    }

    private static final void showBatteryOptimizationLaterToast(BackgroundAlertsSettingsActivity backgroundAlertsSettingsActivity, DialogInterface dialogInterface, int i) {
        Toast.makeText(backgroundAlertsSettingsActivity, "Мониторинг может работать нестабильно", Toast.LENGTH_LONG).show();
    }

    /**
     * Made non-cancelable so that back or an outside tap cannot close it while the switch is still
     * on and neither button handler has run to continue or reset the chain.
     */
    private final void showExactAlarmPermissionDialog() {
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        dialogBuilder.setTitle("Разрешение на точные алёрмы");
        dialogBuilder.setMessage("Для точного мониторинга глюкозы необходимо разрешение на установку точных алермов.");
        dialogBuilder.setPositiveButton("Открыть настройки", new BackgroundAlertsDialogClickListener(this, 1));
        dialogBuilder.setNegativeButton("Отмена", new BackgroundAlertsDialogClickListener(this, 2));
        dialogBuilder.setCancelable(false);
        dialogBuilder.show();
    }

    /**
     * Goes through the launcher registered in the constructor, so returning from settings triggers
     * the exact-alarm result callback. If the launch throws, the chain ends in the same off state
     * as a refusal.
     */
    private static final void openExactAlarmSettings(BackgroundAlertsSettingsActivity backgroundAlertsSettingsActivity, DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
        intent.setData(Uri.parse("package:" + backgroundAlertsSettingsActivity.getPackageName()));
        try {
            backgroundAlertsSettingsActivity.requestExactAlarmLauncher.launch(intent);
        } catch (Exception unused) {
            Toast.makeText(backgroundAlertsSettingsActivity, "Не удалось открыть настройки", Toast.LENGTH_SHORT).show();
            backgroundAlertsSettingsActivity.binding.backgroundSwitch.setChecked(false);
            backgroundAlertsSettingsActivity.prefs.edit().putBoolean("background_monitoring_enabled", false).apply();
        }
    }

    /**
     * The Cancel path of the exact-alarm dialog ends the chain with the switch and the flag turned
     * off.
     */
    private static final void disableBackgroundAfterExactAlarmDenied(BackgroundAlertsSettingsActivity backgroundAlertsSettingsActivity, DialogInterface dialogInterface, int i) {
        backgroundAlertsSettingsActivity.binding.backgroundSwitch.setChecked(false);
        backgroundAlertsSettingsActivity.prefs.edit().putBoolean("background_monitoring_enabled", false).apply();
        Toast.makeText(backgroundAlertsSettingsActivity, "Фоновый мониторинг требует разрешения на точные алёрмы", Toast.LENGTH_LONG).show();
    }

    /**
     * Repeats the API key check because restartService and the exact-alarm result reach this
     * method without passing through checkAndRequestPermissions. The flag is written true before
     * the service starts. Any exception from the start call or from the two one-time prompts
     * resets the switch and the flag and returns false.
     */
    private final boolean startBackgroundMonitoring() {
        try {
            String apiKey = prefs.getString("api_key", "");
            if (apiKey == null || apiKey.length() == 0) {
                Toast.makeText(this, "Введите API ключ для запуска фонового мониторинга", Toast.LENGTH_LONG).show();
                binding.backgroundSwitch.setChecked(false);
                prefs.edit().putBoolean("background_monitoring_enabled", false).apply();
                return false;
            }
            prefs.edit().putBoolean("background_monitoring_enabled", true).apply();
            GlucoseMonitorService.Companion.start(this);
            // The auto-start and battery prompts run only after the start call returned without
            // throwing.
            setupAutoStart();
            setupBatteryOptimization();
            updateServiceStatus(true);
            return true;
        } catch (Exception e) {
            Toast.makeText(this, "Ошибка запуска фонового мониторинга: " + e.getMessage(), Toast.LENGTH_LONG).show();
            binding.backgroundSwitch.setChecked(false);
            prefs.edit().putBoolean("background_monitoring_enabled", false).apply();
            return false;
        }
    }

    /**
     * If stop throws, the flag write and the status update are skipped, so the flag keeps its
     * previous value and only a toast reports the error.
     */
    private final void stopBackgroundMonitoring() {
        try {
            GlucoseMonitorService.Companion.stop(this);
            prefs.edit().putBoolean("background_monitoring_enabled", false).apply();
            updateServiceStatus(false);
        } catch (Exception e) {
            Toast.makeText(this, "Ошибка остановки сервиса: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only updates the label; it does not query the service, so it shows whatever this screen last
     * started or stopped.
     */
    private final void updateServiceStatus(boolean running) {
        binding.serviceStatusText.setText(running ? "🟢 Сервис активен" : "🔴 Сервис остановлен");
    }

    @Override
    public void onBackPressed() {
        // Saves the switch state on every back navigation. The failure paths already turned the
        // switch off, so a failed start is stored as false.
        saveSettings();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The binding must exist before setContentView, loadSettings and setupUI, which all reach
        // into its views.
        ActivityBackgroundAlertsSettingsBinding binding = ActivityBackgroundAlertsSettingsBinding.inflate(getLayoutInflater());
        this.binding = binding;
        setContentView(binding.getRoot());
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        ActionBar supportActionBar2 = getSupportActionBar();
        if (supportActionBar2 != null) {
            supportActionBar2.setDisplayShowHomeEnabled(true);
        }
        ActionBar supportActionBar3 = getSupportActionBar();
        if (supportActionBar3 != null) {
            supportActionBar3.setTitle("Фоновые оповещения");
        }
        // The same file holds the api_key read by the start checks.
        this.prefs = getSharedPreferences("dialight_prefs", MODE_PRIVATE);
        loadSettings();
        setupUI();
    }

    @Override
    public boolean onSupportNavigateUp() {
        saveSettings();
        onBackPressed();
        return true;
    }
}

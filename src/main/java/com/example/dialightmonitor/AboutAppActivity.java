/*
 * Shows an about screen with the app version, install or update date, device details and whether
 * an API key is stored, and offers buttons to open web pages, restart the app or reset settings.
 * onCreate inflates the view binding, configures the action bar and opens the preferences file,
 * then wires the buttons and fills the version text. Each button listener goes through a private
 * static helper that calls an instance method, and the public static on* methods reach those same
 * helpers. Restart and reset each ask for confirmation first. Reset clears every preference except
 * the API key and then restarts, which stops the monitoring service and relaunches the launcher
 * activity.
 */
package com.example.dialightmonitor;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.example.dialightmonitor.databinding.ActivityAboutAppBinding;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class AboutAppActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Assigned in onCreate before setupUI and setupVersionInfo run, and both dereference it.
     */
    private ActivityAboutAppBinding binding;
    /**
     * Read for the API key by setupVersionInfo and resetAllSettings, and wiped by
     * resetAllSettings.
     */
    private SharedPreferences prefs;

    /**
     * The View argument is passed down the chain but never used; only the activity is acted on.
     */
    public static void onRestartClick(AboutAppActivity activity, View view) {
        showRestartDialogOnClick(activity, view);
    }

    public static void onNightlightClick(AboutAppActivity activity, View view) {
        openNightlightSite(activity, view);
    }

    /**
     * Has the DialogInterface click-listener shape, but dialog and which are ignored.
     */
    public static void onRestartConfirmed(AboutAppActivity activity, DialogInterface dialog, int which) {
        confirmRestart(activity, dialog, which);
    }

    public static void onResetClick(AboutAppActivity activity, View view) {
        showResetSettingsDialogOnClick(activity, view);
    }

    public static void onResetConfirmed(AboutAppActivity activity, DialogInterface dialog, int which) {
        confirmResetSettings(activity, dialog, which);
    }

    public static void onContactClick(AboutAppActivity activity, View view) {
        openContactSite(activity, view);
    }

    public static void onExportLogsClick(AboutAppActivity activity, View view) {
        exportLogsOnClick(activity, view);
    }

    public static void onCheckUpdatesClick(AboutAppActivity activity, View view) {
        checkForUpdatesOnClick(activity, view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityAboutAppBinding inflated = ActivityAboutAppBinding.inflate(getLayoutInflater());
        this.binding = inflated;
        setContentView(inflated.getRoot());

        // getSupportActionBar returns null when the theme has no action bar, so each call is
        // checked and any setting is simply skipped in that case.
        androidx.appcompat.app.ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        androidx.appcompat.app.ActionBar supportActionBar2 = getSupportActionBar();
        if (supportActionBar2 != null) {
            supportActionBar2.setDisplayShowHomeEnabled(true);
        }
        androidx.appcompat.app.ActionBar supportActionBar3 = getSupportActionBar();
        if (supportActionBar3 != null) {
            supportActionBar3.setTitle("О приложении");
        }

        // The file name must match the one used by ApiSettingsActivity and
        // BootReceiver, or each sees different data.
        this.prefs = getSharedPreferences("dialight_prefs", MODE_PRIVATE);

        // setupVersionInfo reads prefs, so it must run after prefs is assigned above.
        setupUI();
        setupVersionInfo();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the Up arrow act like Back; returning true marks the navigation as handled.
        onBackPressed();
        return true;
    }

    private final void setupUI() {
        // Each lambda captures this activity and hands it to a static helper, so the same helpers
        // serve both these listeners and the public static entry points.
        binding.instructionsButton.setOnClickListener(view -> openNightlightSite(this, view));
        binding.supportButton.setOnClickListener(view -> openContactSite(this, view));
        binding.restartAppButton.setOnClickListener(view -> showRestartDialogOnClick(this, view));
        binding.resetSettingsButton.setOnClickListener(view -> showResetSettingsDialogOnClick(this, view));
        binding.checkUpdatesButton.setOnClickListener(view -> checkForUpdatesOnClick(this, view));
        binding.exportLogsButton.setOnClickListener(view -> exportLogsOnClick(this, view));
    }

    private static final void openNightlightSite(AboutAppActivity activity, View view) {
        activity.openWebsite("https://monitor-vendor.example/guide/");
    }

    private static final void openContactSite(AboutAppActivity activity, View view) {
        activity.openWebsite("https://monitor-vendor.example/contact.html");
    }

    private static final void showRestartDialogOnClick(AboutAppActivity activity, View view) {
        activity.showRestartDialog();
    }

    private static final void showResetSettingsDialogOnClick(AboutAppActivity activity, View view) {
        activity.showResetSettingsDialog();
    }

    private static final void checkForUpdatesOnClick(AboutAppActivity activity, View view) {
        activity.checkForUpdates();
    }

    private static final void exportLogsOnClick(AboutAppActivity activity, View view) {
        activity.exportLogs();
    }

    /**
     * Any exception in this block replaces only the version text with a fixed string, so the build
     * date and device info are left as the layout defines them.
     */
    private final void setupVersionInfo() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pInfo.versionName;
            long versionCode;
            // getLongVersionCode exists from API 28 on; older releases only have the int
            // versionCode, widened to long here. For versionName "1.0.2" and code 5 the text
            // becomes "Версия: 1.0.2 (build 5)".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = pInfo.getLongVersionCode();
            } else {
                versionCode = pInfo.versionCode;
            }

            // Версия приложения
            binding.versionText.setText("Версия: " + versionName + " (build " + versionCode + ")");

            // Дата сборки
            binding.buildDateText.setText("Сборка: " + getBuildDate());

            // Информация об устройстве
            String apiKey = prefs.getString("api_key", "");
            // trimIndent drops the blank first and last lines and the shared 16-space indent,
            // leaving three lines: maker and model, Android release with SDK level, and the key
            // status. The key counts as configured when it is non-empty, and its value is never
            // shown.
            String deviceInfo = kotlin.text.StringsKt.trimIndent(
                "\n                Устройство: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\n                Android: " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT
                + ")\n                Разрешение API: "
                + (apiKey != null && apiKey.length() > 0 ? "✅ Настроен" : "❌ Не настроен")
                + "\n            "
            );

            binding.deviceInfoText.setText(deviceInfo);

        } catch (Exception e) {
            // Fallback на статические значения
            binding.versionText.setText("Версия: 1.0.2");
        }
    }

    /**
     * A failure to start a viewer for the URL, such as no app handling ACTION_VIEW, is caught and
     * shown as a toast instead of crashing.
     */
    private final void openWebsite(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "Не удалось открыть сайт", Toast.LENGTH_SHORT).show();
        }
    }

    private final void showRestartDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle("Перезапуск приложения");
            builder.setMessage("Перезапустить приложение? Это может помочь решить некоторые проблемы.");
        // Only the positive button acts; the negative button's null listener just dismisses the
        // dialog.
        builder.setPositiveButton("Перезапустить", (dialog, which) -> restartApplication());
        builder.setNegativeButton("Отмена", null);
        builder.show();
    }

    private static final void confirmRestart(AboutAppActivity activity, DialogInterface dialog, int which) {
        activity.restartApplication();
    }

    private final void showResetSettingsDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle("Сброс всех настроек");
            builder.setMessage("Сбросить ВСЕ настройки приложения к значениям по умолчанию?");
        // Reset runs only after this confirmation, because it clears stored settings and then
        // restarts.
        builder.setPositiveButton("Сбросить", (dialog, which) -> resetAllSettings());
        builder.setNegativeButton("Отмена", null);
        builder.show();
    }

    private static final void confirmResetSettings(AboutAppActivity activity, DialogInterface dialog, int which) {
        activity.resetAllSettings();
    }

    private final void checkForUpdates() {
        // Заглушка
        Toast.makeText(this, "Проверка обновлений в разработке)", Toast.LENGTH_SHORT).show();
    }

    private final void exportLogs() {
        // Заглушка
        Toast.makeText(this, "Экспорт логов в разработке)", Toast.LENGTH_SHORT).show();
    }

    /**
     * Any exception during the reset is reported with an error toast.
     */
    private final void resetAllSettings() {
        // The key is read first because clear() removes it. The clear is applied before the key is
        // put back, so afterwards only api_key remains when it was non-empty, and every other
        // setting falls back to its reader's default, for example 3.9 and 10.0 for the thresholds.
        try {
            // Сохраняем API ключ перед полной очисткой
            String apiKey = prefs.getString("api_key", "");
            
            // Очищаем все настройки
            prefs.edit().clear().apply();
            
            // Восстанавливаем только API ключ
            if (apiKey != null && !apiKey.isEmpty()) {
                prefs.edit().putString("api_key", apiKey).apply();
            }
            
            // Перезапускаем приложение
            restartApplication();
            
            Toast.makeText(this, "Настройки сброшены", Toast.LENGTH_SHORT).show();
            
        } catch (Exception e) {
            Toast.makeText(this, "Ошибка сброса настроек", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stops the service through its companion, then starts this package's launch activity with
     * NEW_TASK and CLEAR_TOP. finishAffinity closes this activity and those below it in the task
     * that share its affinity, so the app comes back from its entry screen.
     */
    private final void restartApplication() {
        // Останавливаем сервис
        GlucoseMonitorService.Companion.stop(this);
        
        // Перезапускаем приложение
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
        finishAffinity();
    }

    /**
     * Uses the package's lastUpdateTime, the install or last update time rather than the compile
     * time, formatted as day.month.year in the default locale. If the package lookup fails, a
     * fixed date string is returned instead.
     */
    private final String getBuildDate() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            long lastUpdateTime = packageInfo.lastUpdateTime;
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            return sdf.format(new Date(lastUpdateTime));
        } catch (Exception e) {
            return "01.01.2024";
        }
    }
}

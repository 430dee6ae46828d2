/*
 * Settings screen for how long glucose history is kept, with a summary of the stored readings and
 * buttons that delete old data or all data. onCreate inflates the view binding, opens the
 * dialight_prefs preferences and a GlucoseHistoryManager, then shows the saved retention choice,
 * wires the buttons and fills in the statistics. That order is needed because the later steps use
 * binding, prefs and historyManager. Button and dialog listeners receive the activity and an
 * integer and reach the private handlers through the static forwarders. Saving writes
 * data_retention_days, asks the history manager to clean up and refreshes the statistics; it also
 * runs on back and up navigation.
 */
package com.example.dialightmonitor;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.dialightmonitor.databinding.ActivityDataStorageSettingsBinding;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.text.StringsKt;

public final class DataStorageSettingsActivity extends AppCompatActivity {
    private ActivityDataStorageSettingsBinding binding;
    private GlucoseHistoryManager historyManager;
    private SharedPreferences prefs;

    private final void clearAllData() {
        historyManager.clearAllData();
        // Keep the API key and thresholds across the reset.
        String apiKey = prefs.getString("api_key", "");
        // These are read before the clear below because the clear removes them; any that were
        // never set come back as their defaults (an empty key, 3.9 and 10.0) and are written as
        // real values.
        float lowThreshold = prefs.getFloat("low_threshold", 3.9f);
        float highThreshold = prefs.getFloat("high_threshold", 10.0f);
        // The clear and the restore are applied in this order, so afterwards the file holds only
        // these three keys.
        prefs.edit().clear().apply();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("api_key", apiKey);
        edit.putFloat("low_threshold", lowThreshold);
        edit.putFloat("high_threshold", highThreshold);
        edit.apply();
        updateStatistics();
        Toast.makeText(this, "Все данные очищены", Toast.LENGTH_SHORT).show();
    }

    private final void clearOldData() {
        // 14 days in milliseconds
        long cutoffTime = System.currentTimeMillis() - 1209600000L;
        // deleteOldData returns how many entries it removed, and that count picks the message
        // below.
        int deletedCount = historyManager.deleteOldData(cutoffTime);
        updateStatistics();
        if (deletedCount > 0) {
            Toast.makeText(this, "Удалено " + deletedCount + " записей старше 14 дней", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Нет данных старше 14 дней", Toast.LENGTH_SHORT).show();
        }
    }

    // Static forwarders to the click handlers below.
    public static void handleClearOldDataClick(DataStorageSettingsActivity dataStorageSettingsActivity, View view) {
        onClearOldDataClick(dataStorageSettingsActivity, view);
    }

    public static void handleClearAllDataClick(DataStorageSettingsActivity dataStorageSettingsActivity, View view) {
        onClearAllDataClick(dataStorageSettingsActivity, view);
    }

    public static void handleClearOldDataConfirmed(DataStorageSettingsActivity dataStorageSettingsActivity, DialogInterface dialogInterface, int which) {
        onClearOldDataConfirmed(dataStorageSettingsActivity, dialogInterface, which);
    }

    public static void handleRefreshStatsClick(DataStorageSettingsActivity dataStorageSettingsActivity, View view) {
        onRefreshStatsClick(dataStorageSettingsActivity, view);
    }

    public static void handleSaveClick(DataStorageSettingsActivity dataStorageSettingsActivity, View view) {
        onSaveClick(dataStorageSettingsActivity, view);
    }

    public static void handleClearAllDataConfirmed(DataStorageSettingsActivity dataStorageSettingsActivity, DialogInterface dialogInterface, int which) {
        onClearAllDataConfirmed(dataStorageSettingsActivity, dialogInterface, which);
    }

    private final void loadSettings() {
        // Defaults to 7 days when nothing is saved; a stored value other than 1, 7, 14 or 30
        // checks no button here.
        int retentionDays = prefs.getInt("data_retention_days", 7);
        if (retentionDays == 1) {
            binding.retention24h.setChecked(true);
            return;
        }
        if (retentionDays == 7) {
            binding.retention7d.setChecked(true);
            return;
        }
        if (retentionDays == 14) {
            binding.retention14d.setChecked(true);
            return;
        }
        if (retentionDays != 30) {
            return;
        }
        binding.retention30d.setChecked(true);
    }

    private final boolean saveSettings() {
        try {
            SharedPreferences.Editor edit = prefs.edit();
            // The first checked button wins, tested in the order 24h, 7d, 14d, 30d. If none is
            // checked, the value ends as 7, because 1 is replaced by 7 as soon as the 24h button
            // is found unchecked.
            int retentionDays = 1;
            if (!binding.retention24h.isChecked()) {
                retentionDays = 7;
                if (!binding.retention7d.isChecked()) {
                    if (binding.retention14d.isChecked()) {
                        retentionDays = 14;
                    } else {
                        if (binding.retention30d.isChecked()) {
                            retentionDays = 30;
                        }
                    }
                }
            }
            edit.putInt("data_retention_days", retentionDays);
            edit.apply();
            // Cleanup runs after the new value is queued with apply, and the statistics are then
            // refreshed to show what remains.
            historyManager.autoCleanOldData();
            updateStatistics();
            return true;
        } catch (Exception e) {
            Toast.makeText(this, "Ошибка сохранения: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private final void setupUI() {
        // The integer passed in is the only thing that tells the four listeners apart.
        binding.saveButton.setOnClickListener(new DataStorageViewClickListener(this, 0));
        binding.clearAllDataButton.setOnClickListener(new DataStorageViewClickListener(this, 1));
        binding.clearOldDataButton.setOnClickListener(new DataStorageViewClickListener(this, 2));
        binding.refreshStatsButton.setOnClickListener(new DataStorageViewClickListener(this, 3));
    }

    private static final void onSaveClick(DataStorageSettingsActivity dataStorageSettingsActivity, View view) {
        if (dataStorageSettingsActivity.saveSettings()) {
            Toast.makeText(dataStorageSettingsActivity, "Настройки хранения данных сохранены", Toast.LENGTH_SHORT).show();
            // The screen closes only after a successful save.
            dataStorageSettingsActivity.finish();
        }
    }

    private static final void onClearAllDataClick(DataStorageSettingsActivity dataStorageSettingsActivity, View view) {
        dataStorageSettingsActivity.showClearAllDataDialog();
    }

    private static final void onClearOldDataClick(DataStorageSettingsActivity dataStorageSettingsActivity, View view) {
        dataStorageSettingsActivity.showClearOldDataDialog();
    }

    private static final void onRefreshStatsClick(DataStorageSettingsActivity dataStorageSettingsActivity, View view) {
        dataStorageSettingsActivity.updateStatistics();
        Toast.makeText(dataStorageSettingsActivity, "Статистика обновлена", Toast.LENGTH_SHORT).show();
    }

    private final void showClearAllDataDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("Очистка всех данных");
        builder.setMessage("Вы уверены, что хотите удалить ВСЕ данные? Это действие нельзя отменить.");
        // Deletion happens only from the positive button, through the dialog listener built with
        // 1; the old-data dialog uses 0.
        builder.setPositiveButton("Удалить все", new DataStorageDialogClickListener(this, 1));
        // A null listener on the cancel button only dismisses the dialog and leaves the data
        // untouched.
        builder.setNegativeButton("Отмена", null);
        builder.show();
    }

    /**
     * The dialog and button index are not used; confirming is enough to trigger the deletion.
     */
    private static final void onClearAllDataConfirmed(DataStorageSettingsActivity dataStorageSettingsActivity, DialogInterface dialogInterface, int which) {
        dataStorageSettingsActivity.clearAllData();
    }

    private final void showClearOldDataDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("Очистка старых данных");
        builder.setMessage("Удалить все данные старше 14 дней?");
        builder.setPositiveButton("Удалить", new DataStorageDialogClickListener(this, 0));
        builder.setNegativeButton("Отмена", null);
        builder.show();
    }

    private static final void onClearOldDataConfirmed(DataStorageSettingsActivity dataStorageSettingsActivity, DialogInterface dialogInterface, int which) {
        dataStorageSettingsActivity.clearOldData();
    }

    private final void updateStatistics() {
        List<GlucoseHistoryManager.HistoryEntry> allEntries = historyManager.getAllEntries();
        int size = allEntries.size();
        // The early return matters because first and last below throw on an empty list.
        if (size <= 0) {
            binding.statsText.setText("Нет данных");
            return;
        }
        // Sorting by ascending timestamp puts the oldest entry first and the newest last;
        // sortedWith returns a new list and leaves the one from getAllEntries unchanged.
        List sortedEntries = CollectionsKt.sortedWith(allEntries, new Comparator<GlucoseHistoryManager.HistoryEntry>() {
            @Override
            public final int compare(GlucoseHistoryManager.HistoryEntry first, GlucoseHistoryManager.HistoryEntry second) {
                return ComparisonsKt.compareValues(Long.valueOf(first.getTimestamp()), Long.valueOf(second.getTimestamp()));
            }
        });
        String oldestDate = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date(((GlucoseHistoryManager.HistoryEntry) CollectionsKt.first(sortedEntries)).getTimestamp()));
        String newestDate = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date(((GlucoseHistoryManager.HistoryEntry) CollectionsKt.last(sortedEntries)).getTimestamp()));
        // trimIndent drops the blank first and last lines and the common 16-space indent, leaving
        // two lines: the entry count and the oldest-to-newest date range.
        binding.statsText.setText(StringsKt.trimIndent("\n                Всего записей: " + size + "\n                Диапазон данных: " + oldestDate + " - " + newestDate + "\n            "));
    }

    @Override
    public void onBackPressed() {
        // Saving here means that leaving with the back button also keeps the retention choice and
        // runs cleanup; the screen closes even if the save fails.
        saveSettings();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ActivityDataStorageSettingsBinding inflate = ActivityDataStorageSettingsBinding.inflate(getLayoutInflater());
        this.binding = inflate;
        setContentView(inflate.getRoot());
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
            supportActionBar3.setTitle("Хранение данных");
        }
        // The file name matches the one DeviceStateReceiver reads.
        this.prefs = getSharedPreferences("dialight_prefs", MODE_PRIVATE);
        this.historyManager = new GlucoseHistoryManager(this);
        loadSettings();
        setupUI();
        updateStatistics();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Saves, then goes through onBackPressed, which saves once more before finishing;
        // returning true marks the up navigation as handled.
        saveSettings();
        onBackPressed();
        return true;
    }
}

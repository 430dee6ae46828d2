/*
 * Lets the user view and change notification settings kept in the shared preferences file
 * "dialight_prefs": sound and vibration flags (both default true) and a snooze duration of 15, 30
 * or 60 minutes. onCreate inflates the view binding, sets up the action bar and opens the
 * preferences. loadSettings then copies the stored values into the switches and snooze options,
 * and setupUI wires the save button. saveSettings writes the widgets back on the save button, on
 * system back and on up navigation, so leaving the screen by any of these keeps the current
 * choices.
 */
package com.example.dialightmonitor;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.example.dialightmonitor.databinding.ActivityNotificationsSettingsBinding;

public final class NotificationsSettingsActivity extends AppCompatActivity {
   private ActivityNotificationsSettingsBinding binding;
   private SharedPreferences prefs;

   private final void loadSettings() {
      SwitchCompat soundSwitch = this.binding.soundSwitch;
      soundSwitch.setChecked(this.prefs.getBoolean("notification_sound_enabled", true));
      this.binding.vibrationSwitch.setChecked(this.prefs.getBoolean("notification_vibration_enabled", true));
      // A stored value other than 15, 30 or 60, such as 45, checks no snooze option, and a later
      // save then writes 15.
      int snoozeDuration = this.prefs.getInt("snooze_duration", 15);
      if (snoozeDuration != 15) {
         if (snoozeDuration != 30) {
            if (snoozeDuration != 60) {
               return;
            } else {
               this.binding.snooze60.setChecked(true);
               return;
            }
         } else {
            this.binding.snooze30.setChecked(true);
            return;
         }
      } else {
         this.binding.snooze15.setChecked(true);
      }
   }

   private final boolean saveSettings() {
      try {
         SharedPreferences.Editor editor = this.prefs.edit();
         editor.putBoolean("notification_sound_enabled", this.binding.soundSwitch.isChecked());
         editor.putBoolean("notification_vibration_enabled", this.binding.vibrationSwitch.isChecked());
         // Falls back to 15 minutes when no option is selected
         int snoozeDuration = 15;
         // Options are tested in the order 15, 30, 60, so the first checked one decides the value.
         if (!this.binding.snooze15.isChecked()) {
            if (this.binding.snooze30.isChecked()) {
               snoozeDuration = 30;
            } else if (this.binding.snooze60.isChecked()) {
               snoozeDuration = 60;
            }
         }

         editor.putInt("snooze_duration", snoozeDuration);
         // apply writes asynchronously, so true only means the edit was queued; the catch below
         // covers exceptions thrown while building it.
         editor.apply();
         return true;
      } catch (Exception e) {
         Toast.makeText(this, "Ошибка сохранения: " + e.getMessage(), Toast.LENGTH_SHORT).show();
         return false;
      }
   }

   private final void setupUI() {
      this.binding.saveButton.setOnClickListener(view -> onSaveButtonClick(this, view));
   }

   private static final void onSaveButtonClick(NotificationsSettingsActivity activity, View view) {
      // The screen closes only after a successful save; on failure saveSettings has already shown
      // an error toast and the user stays here.
      if (activity.saveSettings()) {
         Toast.makeText(activity, "Настройки уведомлений сохранены", Toast.LENGTH_SHORT).show();
         activity.finish();
      }
   }

   @Override
   public void onBackPressed() {
      this.saveSettings();
      super.onBackPressed();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      ActivityNotificationsSettingsBinding binding = ActivityNotificationsSettingsBinding.inflate(this.getLayoutInflater());
      this.binding = binding;
      this.setContentView(binding.getRoot());
      ActionBar actionBar = this.getSupportActionBar();
      if (actionBar != null) {
         actionBar.setDisplayHomeAsUpEnabled(true);
      }

      actionBar = this.getSupportActionBar();
      if (actionBar != null) {
         actionBar.setDisplayShowHomeEnabled(true);
      }

      actionBar = this.getSupportActionBar();
      if (actionBar != null) {
         actionBar.setTitle("Настройки уведомлений");
      }

      // prefs must be set before loadSettings, which reads it. The same file backs
      // OldDataSettingsActivity.
      this.prefs = this.getSharedPreferences("dialight_prefs", MODE_PRIVATE);
      this.loadSettings();
      this.setupUI();
   }

   @Override
   public boolean onSupportNavigateUp() {
      // onBackPressed saves again with the same widget values before the activity closes.
      this.saveSettings();
      this.onBackPressed();
      return true;
   }
}

/*
 * Lets the user set up the old-data check kept in "dialight_prefs": whether it is enabled (default
 * false) and a threshold of 15, 30, 60 or 120 minutes (default 15). onCreate inflates the binding,
 * configures the action bar, opens the preferences, loads them into the widgets and then attaches
 * listeners in setupUI. The enable switch shows or hides the threshold group, and a reset button
 * writes false to the "old_data_acknowledged" key. saveSettings stores the switch and threshold on
 * the save button, on system back and on up navigation.
 */
package com.example.dialightmonitor;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.dialightmonitor.databinding.ActivityOldDataSettingsBinding;

public final class OldDataSettingsActivity extends AppCompatActivity {
   private ActivityOldDataSettingsBinding binding;
   private SharedPreferences prefs;

   private final void loadSettings() {
      boolean checkEnabled = this.prefs.getBoolean("old_data_check_enabled", false);
      this.binding.oldDataCheckSwitch.setChecked(checkEnabled);
      // Only 15, 30, 60 and 120 check an option; any other stored value leaves all four unchecked,
      // and saving then writes 15.
      int thresholdMinutes = this.prefs.getInt("old_data_threshold_minutes", 15);
      if (thresholdMinutes != 15) {
         if (thresholdMinutes != 30) {
            if (thresholdMinutes != 60) {
               if (thresholdMinutes == 120) {
                  this.binding.oldData120.setChecked(true);
               }
            } else {
               this.binding.oldData60.setChecked(true);
            }
         } else {
            this.binding.oldData30.setChecked(true);
         }
      } else {
         this.binding.oldData15.setChecked(true);
      }

      // Needed here because setChecked above ran before setupUI attached the switch listener, so
      // that listener did not update the group.
      this.updateThresholdGroupVisibility(checkEnabled);
   }

   private final void resetOldDataConfirmation() {
      SharedPreferences.Editor editor = this.prefs.edit();
      // Only this flag changes; the check settings shown on screen are not saved by the reset.
      editor.putBoolean("old_data_acknowledged", false);
      editor.apply();
      Toast.makeText(this, "Подтверждение уведомлений сброшено", Toast.LENGTH_SHORT).show();
   }

   private final boolean saveSettings() {
      try {
         SharedPreferences.Editor editor = this.prefs.edit();
         editor.putBoolean("old_data_check_enabled", this.binding.oldDataCheckSwitch.isChecked());
         // Falls back to 15 minutes when no option is selected
         int thresholdMinutes = 15;
         // The first checked option in the order 15, 30, 60, 120 decides the value.
         if (!this.binding.oldData15.isChecked()) {
            if (this.binding.oldData30.isChecked()) {
               thresholdMinutes = 30;
            } else if (this.binding.oldData60.isChecked()) {
               thresholdMinutes = 60;
            } else if (this.binding.oldData120.isChecked()) {
               thresholdMinutes = 120;
            }
         }

         editor.putInt("old_data_threshold_minutes", thresholdMinutes);
         // apply queues the write asynchronously, so returning true does not mean it has reached
         // storage.
         editor.apply();
         return true;
      } catch (Exception e) {
         Toast.makeText(this, "Ошибка сохранения: " + e.getMessage(), Toast.LENGTH_SHORT).show();
         return false;
      }
   }

   private final void setupUI() {
      // Each toggle shows the threshold group when the switch is on and hides it when it is off.
      this.binding.oldDataCheckSwitch.setOnCheckedChangeListener((button, isChecked) -> onOldDataCheckChanged(this, button, isChecked));
      this.binding.saveButton.setOnClickListener(view -> onSaveButtonClick(this, view));
      this.binding.resetConfirmationButton.setOnClickListener(view -> onResetConfirmationClick(this, view));
   }

   private static final void onOldDataCheckChanged(OldDataSettingsActivity activity, CompoundButton button, boolean isChecked) {
      activity.updateThresholdGroupVisibility(isChecked);
   }

   private static final void onSaveButtonClick(OldDataSettingsActivity activity, View view) {
      // The toast and finish happen only when saveSettings returns true; a failed save keeps the
      // screen open after its error toast.
      if (activity.saveSettings()) {
         Toast.makeText(activity, "Настройки контроля старых данных сохранены", Toast.LENGTH_SHORT).show();
         activity.finish();
      }
   }

   private static final void onResetConfirmationClick(OldDataSettingsActivity activity, View view) {
      activity.resetOldDataConfirmation();
   }

   /**
    * GONE rather than INVISIBLE, so the hidden group takes no layout space.
    */
   private final void updateThresholdGroupVisibility(boolean visible) {
      int visibility;
      if (visible) {
         visibility = View.VISIBLE;
      } else {
         visibility = View.GONE;
      }

      this.binding.oldDataThresholdGroup.setVisibility(visibility);
   }

   @Override
   public void onBackPressed() {
      this.saveSettings();
      super.onBackPressed();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      ActivityOldDataSettingsBinding binding = ActivityOldDataSettingsBinding.inflate(this.getLayoutInflater());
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
         actionBar.setTitle("Контроль старых данных");
      }

      this.prefs = this.getSharedPreferences("dialight_prefs", MODE_PRIVATE);
      // prefs must be assigned before loadSettings reads it, and loadSettings runs before setupUI
      // so restoring the switch state does not go through its listener.
      this.loadSettings();
      this.setupUI();
   }

   @Override
   public boolean onSupportNavigateUp() {
      this.saveSettings();
      // onBackPressed calls saveSettings again before the activity closes.
      this.onBackPressed();
      return true;
   }
}

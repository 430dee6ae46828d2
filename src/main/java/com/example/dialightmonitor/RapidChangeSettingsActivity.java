/*
 * Reads rapid glucose-change monitoring options from a GlucoseChangeDetector into switches, a
 * threshold text view and duration radio buttons, lets the user step the threshold, and writes all
 * of them back through the same detector. onCreate inflates the view binding, builds the detector,
 * fills the controls via loadSettings and only then attaches listeners. Saving happens from the
 * save button, the back press or Up navigation, and each save path closes the screen.
 */
package com.example.dialightmonitor;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.dialightmonitor.databinding.ActivityRapidChangeSettingsBinding;

import java.util.Locale;

import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class RapidChangeSettingsActivity extends AppCompatActivity {
    private ActivityRapidChangeSettingsBinding binding;
    private GlucoseChangeDetector changeDetector;
    private SharedPreferences prefs;

    // Shifts the shown threshold by delta, keeping it between 1.5 and 5.0
    private final void adjustThreshold(float delta) {
        // If the text can't be parsed, the step starts from 3.0; e.g. "4.8" plus 0.5 gives 5.3,
        // which is clamped to 5.0.
        Float current = StringsKt.toFloatOrNull(this.binding.thresholdValue.getText().toString());
        float newThreshold = RangesKt.coerceIn((current == null ? 3.0f : current.floatValue()) + delta, 1.5f, 5.0f);
        // Locale.US forces a dot as the decimal separator, so toFloatOrNull can parse the value
        // back on the next press or on save.
        this.binding.thresholdValue.setText(String.format(Locale.US, "%.1f", newThreshold));
    }

    private final void saveSettings() {
        int durationMinutes;
        // Duration falls back to 30 whenever neither 20 nor 40 is checked, including when no radio
        // button is checked at all.
        if (this.binding.duration20.isChecked()) {
            durationMinutes = 20;
        } else {
            durationMinutes = this.binding.duration40.isChecked() ? 40 : 30;
        }
        Float parsed = StringsKt.toFloatOrNull(this.binding.thresholdValue.getText().toString());
        // Uses the same 3.0 fallback as adjustThreshold when the shown text is not a number.
        float thresholdMmol = parsed == null ? 3.0f : parsed.floatValue();
        boolean enabled = this.binding.rapidChangeSwitch.isChecked();
        boolean monitorRise = this.binding.rapidRiseSwitch.isChecked();
        changeDetector.saveSettings(enabled, monitorRise, this.binding.rapidFallSwitch.isChecked(), durationMinutes, thresholdMmol);
        Toast.makeText(this, "Настройки сохранены", Toast.LENGTH_SHORT).show();
        // Closing here means a tap on the save button also leaves the screen.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Saving before the default back handling persists the current control values whenever the
        // user leaves by back or Up.
        saveSettings();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityRapidChangeSettingsBinding inflate = ActivityRapidChangeSettingsBinding.inflate(getLayoutInflater());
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
            supportActionBar3.setTitle("Контроль быстрых изменений");
        }
        this.prefs = getSharedPreferences("dialight_prefs", MODE_PRIVATE);
        this.changeDetector = new GlucoseChangeDetector(this);
        // Runs before the switch listener is attached, so loadSettings sets the group visibility
        // itself.
        loadSettings();
        // Hiding the group only changes visibility; the rise, fall, threshold and duration values
        // stay and are still saved.
        this.binding.rapidChangeSwitch.setOnCheckedChangeListener((compoundButton, isChecked) ->
                this.binding.rapidChangeSettingsGroup.setVisibility(isChecked ? View.VISIBLE : View.GONE));
        this.binding.thresholdMinus.setOnClickListener(view -> adjustThreshold(-0.5f));
        this.binding.thresholdPlus.setOnClickListener(view -> adjustThreshold(0.5f));
        this.binding.saveButton.setOnClickListener(view -> saveSettings());
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation goes through onBackPressed so that it saves the same way.
        onBackPressed();
        return true;
    }

    private final void loadSettings() {
        this.binding.rapidChangeSwitch.setChecked(this.changeDetector.isRapidChangeMonitoringEnabled());
        this.binding.rapidRiseSwitch.setChecked(this.changeDetector.isRiseMonitoringEnabled());
        this.binding.rapidFallSwitch.setChecked(this.changeDetector.isFallMonitoringEnabled());
        String format = String.format(Locale.US, "%.1f", this.changeDetector.getThresholdMmol());
        this.binding.thresholdValue.setText(format);
        // A stored duration other than 20, 30 or 40 leaves every radio button unchecked, and a
        // later save then writes 30.
        int checkDurationMinutes = this.changeDetector.getCheckDurationMinutes();
        if (checkDurationMinutes == 20) {
            this.binding.duration20.setChecked(true);
        } else if (checkDurationMinutes == 30) {
            this.binding.duration30.setChecked(true);
        } else if (checkDurationMinutes == 40) {
            this.binding.duration40.setChecked(true);
        }
        this.binding.rapidChangeSettingsGroup.setVisibility(this.binding.rapidChangeSwitch.isChecked() ? View.VISIBLE : View.GONE);
    }
}

/*
 * Lets the user edit the API key and the low and high thresholds stored in dialight_prefs.
 * onCreate loads the stored values into the inputs, and both the save button and back navigation
 * call saveSettings, which trims the key, validates all three fields and writes them through a
 * single editor. The save button closes the screen only when validation passes, while back always
 * leaves, saving only if the input is valid.
 */
package com.example.dialightmonitor;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dialightmonitor.databinding.ActivityApiSettingsBinding;

public final class ApiSettingsActivity extends androidx.appcompat.app.AppCompatActivity {

    private ActivityApiSettingsBinding binding;
    private SharedPreferences prefs;

    public static void onSaveClick(ApiSettingsActivity activity, View view) {
        handleSaveClick(activity, view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityApiSettingsBinding inflated = ActivityApiSettingsBinding.inflate(getLayoutInflater());
        this.binding = inflated;
        setContentView(inflated.getRoot());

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
            supportActionBar3.setTitle("API Настройки");
        }

        // The same file name is used by the other screens and the boot receiver, so all of them
        // share these values.
        this.prefs = getSharedPreferences("dialight_prefs", MODE_PRIVATE);

        loadSettings();
        setupSaveButton();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private final void loadSettings() {
        TextView apiKeyInput = binding.apiKeyInput;
        apiKeyInput.setText(prefs.getString("api_key", ""));
        TextView lowThresholdInput = binding.lowThresholdInput;
        // When nothing is stored the defaults 3.9 and 10.0 are used; String.valueOf renders them
        // as "3.9" and "10.0".
        lowThresholdInput.setText(String.valueOf(prefs.getFloat("low_threshold", 3.9F)));
        TextView highThresholdInput = binding.highThresholdInput;
        highThresholdInput.setText(String.valueOf(prefs.getFloat("high_threshold", 10.0F)));
    }

    private final void setupSaveButton() {
        binding.saveButton.setOnClickListener(view -> handleSaveClick(this, view));
    }

    /**
     * Finishes only on success so the user can correct the input; saveSettings has already shown
     * the reason for any failure.
     */
    private static final void handleSaveClick(ApiSettingsActivity activity, View view) {
        if (activity.saveSettings()) {
            Toast.makeText(activity, "Настройки API сохранены", Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }

    private final boolean saveSettings() {
        String text = binding.apiKeyInput.getText().toString();
        // Обрезаем пробельные символы (включая Unicode-пробелы) с обеих сторон
        int start = 0;
        // Two-phase scan: start moves right past blanks, and once a non-blank is found, end moves
        // left. For "  ab " start stops at 2 and end goes from 4 to 3, giving "ab". For all-blank
        // input start passes end and the result is empty.
        int end = text.length() - 1;
        boolean startFound = false;
        while (start <= end) {
            char c = text.charAt(startFound ? end : start);
            // isSpaceChar also catches Unicode space separators such as the no-break space, which
            // isWhitespace rejects.
            boolean blank = Character.isWhitespace(c) || Character.isSpaceChar(c);
            if (!startFound) {
                if (!blank) {
                    startFound = true;
                } else {
                    start++;
                }
            } else {
                if (!blank) {
                    break;
                }
                end--;
            }
        }
        String apiKey = text.subSequence(start, end + 1).toString();
        if (apiKey.length() == 0) {
            Toast.makeText(this, "Введите API ключ", Toast.LENGTH_SHORT).show();
            return false;
        }
        try {
            // parseFloat throws NumberFormatException on empty or non-numeric text; the catch
            // below shows its message.
            float lowThreshold = Float.parseFloat(binding.lowThresholdInput.getText().toString());
            float highThreshold = Float.parseFloat(binding.highThresholdInput.getText().toString());
            // Saves only when low is above 0 and high is above low: 3.9 and 10.0 pass, while 5 and
            // 5 are rejected.
            if (!(lowThreshold <= 0.0F) && !(highThreshold <= lowThreshold)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("api_key", apiKey);
                editor.putFloat("low_threshold", lowThreshold);
                editor.putFloat("high_threshold", highThreshold);
                editor.apply();
                return true;
            }
            Toast.makeText(this, "Некорректные значения порогов", Toast.LENGTH_SHORT).show();
            return false;
        } catch (Exception e) {
            Toast.makeText(this, "Ошибка сохранения: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Saves on back as well; a validation failure shows its toast but does not stop the screen
     * from closing.
     */
    @Override
    public void onBackPressed() {
        saveSettings();
        super.onBackPressed();
    }
}

/*
 * Builds the settings menu screen. onCreate inflates the view binding, sets up the action bar and
 * opens the shared preferences, then fills each of seven cards with an icon, title and description
 * and makes a tap open that card's settings screen. A separate support card opens a web page
 * through MultiTargetClickListener, and a text line shows the installed version name. Going back,
 * by the back key or the up arrow, reads the saved monitoring switch and API key and starts the
 * glucose monitoring service if both allow it and it is not already running.
 */
package com.example.dialightmonitor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.example.dialightmonitor.databinding.ActivitySettingsMenuBinding;

public final class SettingsMenuActivity extends AppCompatActivity {
    private final String TAG = "SettingsMenuActivity";
    /**
     * Assigned in onCreate and read in onBackPressed.
     */
    private SharedPreferences prefs;
    private ActivitySettingsMenuBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitySettingsMenuBinding inflate = ActivitySettingsMenuBinding.inflate(getLayoutInflater());
        // The binding is kept in a field because setupMenuCards and setupVersionInfo reach their
        // views through it, so it must be set before they run.
        this.binding = inflate;
        setContentView(inflate.getRoot());

        // getSupportActionBar returns null when the theme provides no action bar; each null check
        // keeps the setup from throwing in that case.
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
            supportActionBar3.setTitle("Настройки");
        }
        // onBackPressed reads background_monitoring_enabled and api_key from this file, so this
        // must be the file those keys are saved to.
        this.prefs = getSharedPreferences("dialight_prefs", MODE_PRIVATE);
        // Both setup calls read binding, so they must stay after its assignment above.
        setupMenuCards();
        setupVersionInfo();
    }

    private final void setupMenuCards() {
        setupCard(binding.apiSettingsCard, R.drawable.ic_api_settings, "API Настройки", "Ключ API, пороги глюкозы", ApiSettingsActivity.class, R.id.apiSettingsIcon, R.id.apiSettingsTitle, R.id.apiSettingsDescription);

        setupCard(binding.backgroundAlertsCard, R.drawable.ic_background_alerts, "Фоновые оповещения", "Уведомления в фоновом режиме", BackgroundAlertsSettingsActivity.class, R.id.backgroundAlertsIcon, R.id.backgroundAlertsTitle, R.id.backgroundAlertsDescription);

        setupCard(binding.notificationsCard, R.drawable.ic_notifications, "Уведомления", "Звук, вибрация, отложка", NotificationsSettingsActivity.class, R.id.notificationsIcon, R.id.notificationsTitle, R.id.notificationsDescription);

        setupCard(binding.oldDataCard, R.drawable.ic_old_data, "Контроль старых данных", "Предупреждения об устаревании", OldDataSettingsActivity.class, R.id.oldDataIcon, R.id.oldDataTitle, R.id.oldDataDescription);

        setupCard(binding.rapidChangeCard, R.drawable.ic_rapid_change, "Контроль быстрых изменений", "Быстрый рост/падение глюкозы", RapidChangeSettingsActivity.class, R.id.rapidChangeIcon, R.id.rapidChangeTitle, R.id.rapidChangeDescription);

        setupCard(binding.dataStorageCard, R.drawable.ic_data_storage, "Хранение данных", "Период хранения, очистка", DataStorageSettingsActivity.class, R.id.dataStorageIcon, R.id.dataStorageTitle, R.id.dataStorageDescription);

        setupCard(binding.aboutCard, R.drawable.ic_about, "О приложении", "Версия, поддержка, перезапуск", AboutAppActivity.class, R.id.aboutIcon, R.id.aboutTitle, R.id.aboutDescription);

        // Code 3 makes MultiTargetClickListener cast its target to SettingsMenuActivity and call
        // supportCardClick, so the code and the passed activity must match.
        binding.supportDeveloperCard.setOnClickListener(new MultiTargetClickListener(3, this));
    }

    /**
     * Static entry point for MultiTargetClickListener, which holds its target only as an Object;
     * it forwards to the private openSupportWebsite.
     */
    public static void supportCardClick(SettingsMenuActivity settingsMenuActivity, View view) {
        settingsMenuActivity.openSupportWebsite();
    }

    /**
     * iconRes is the icon drawable, title the title, description the description and cls the
     * screen to open. iconViewId, titleViewId and descriptionViewId are view ids looked up inside
     * this card, so they must exist in the card's own layout; findViewById returns null otherwise
     * and the setters below throw.
     */
    private final void setupCard(CardView cardView, int iconRes, String title, String description, Class<?> cls, int iconViewId, int titleViewId, int descriptionViewId) {
        ImageView iconView = cardView.findViewById(iconViewId);
        TextView titleView = cardView.findViewById(titleViewId);
        TextView descriptionView = cardView.findViewById(descriptionViewId);
        iconView.setImageResource(iconRes);
        titleView.setText(title);
        descriptionView.setText(description);
        // The lambda captures this activity and cls, so each card's tap opens its own screen
        // through onCardClick.
        SettingsMenuActivity activity = this;
        cardView.setOnClickListener(view -> onCardClick(activity, cls, view));
    }

    private static final void onCardClick(SettingsMenuActivity settingsMenuActivity, Class cls, View view) {
        // An explicit intent names the target class directly; startActivity throws
        // ActivityNotFoundException if that activity is not declared in the manifest.
        settingsMenuActivity.startActivity(new Intent(settingsMenuActivity, cls));
    }

    private final void setupVersionInfo() {
        String versionName;
        try {
            // Flags 0 request only basic package info; if the lookup throws, the fixed fallback
            // version string is shown instead.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            versionName = "1.0.2";
        }
        binding.versionText.setText("Версия v" + versionName);
    }

    // Leaving the settings restarts background monitoring if it is enabled and an API key is set.
    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first and normally finishes the screen, but the rest of this
        // method still runs afterwards.
        super.onBackPressed();
        // Missing keys read as false and an empty string, so nothing starts until both values have
        // been saved.
        boolean monitoringEnabled = prefs.getBoolean("background_monitoring_enabled", false);
        String apiKey = prefs.getString("api_key", "");
        // Guards against a null string so that length() below cannot throw.
        if (apiKey == null) {
            apiKey = "";
        }

        // For example, enabled true with a saved key gives true, while enabled true with no saved
        // key gives false and nothing starts.
        boolean shouldStart = monitoringEnabled && apiKey.length() > 0;
        // start is called only when isRunning reports the service is not already running.
        if (shouldStart && !GlucoseMonitorService.Companion.isRunning(this)) {
            GlucoseMonitorService.Companion.start(this);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow reuses the back path, so it also finishes the screen and may start the
        // service; returning true marks the navigation as handled.
        onBackPressed();
        return true;
    }

    private final void openSupportWebsite() {
        try {
            // If no app can handle ACTION_VIEW, startActivity throws. The catch turns that into a
            // short toast instead of a crash.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-support.example#coffee")));
        } catch (Exception e) {
            Toast.makeText(this, "Не удалось открыть сайт", Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Routes view clicks on the background-alerts settings screen to one of four static handlers on
 * BackgroundAlertsSettingsActivity, chosen by the which code set at construction.
 */
package com.example.dialightmonitor;

import android.view.View;

public final class BackgroundAlertsViewClickListener implements View.OnClickListener {
    public final BackgroundAlertsSettingsActivity activity;
    public final int which;

    public BackgroundAlertsViewClickListener(BackgroundAlertsSettingsActivity backgroundAlertsSettingsActivity, int which) {
        this.which = which;
        this.activity = backgroundAlertsSettingsActivity;
    }

    @Override
    public final void onClick(View view) {
        BackgroundAlertsSettingsActivity backgroundAlertsSettingsActivity = this.activity;
        // 0 saves, 1 runs the auto-start handler and 2 the battery-optimisation handler; every
        // other value, not only 3, runs the restart-service handler.
        switch (which) {
            case 0:
                BackgroundAlertsSettingsActivity.onSaveButtonClick(backgroundAlertsSettingsActivity, view);
                return;
            case 1:
                BackgroundAlertsSettingsActivity.onAutoStartButtonClick(backgroundAlertsSettingsActivity, view);
                return;
            case 2:
                BackgroundAlertsSettingsActivity.onBatteryOptimizationButtonClick(backgroundAlertsSettingsActivity, view);
                return;
            default:
                BackgroundAlertsSettingsActivity.onRestartServiceButtonClick(backgroundAlertsSettingsActivity, view);
        }
    }
}

/*
 * Forwards dialog button presses to five static handlers on BackgroundAlertsSettingsActivity,
 * which cover the battery-optimisation, exact-alarm and auto-start dialogs, so one class stands in
 * for several separate listeners. The activity and which code are fixed at construction, and
 * onClick only selects the handler and hands on the dialog and button.
 */
package com.example.dialightmonitor;

import android.content.DialogInterface;

/**
 * which 0 confirms battery optimisation, 1 confirms exact alarms, 2 cancels the exact-alarm dialog
 * and 3 postpones battery optimisation. Any other value opens the auto-start settings. i is
 * the clicked button, passed through unchanged.
 */
public final class BackgroundAlertsDialogClickListener implements DialogInterface.OnClickListener {
    public final BackgroundAlertsSettingsActivity activity;
    public final int which;

    public BackgroundAlertsDialogClickListener(BackgroundAlertsSettingsActivity backgroundAlertsSettingsActivity, int which) {
        this.which = which;
        this.activity = backgroundAlertsSettingsActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        BackgroundAlertsSettingsActivity backgroundAlertsSettingsActivity = this.activity;
        switch (which) {
            case 0:
                BackgroundAlertsSettingsActivity.onBatteryOptimizationDialogConfirm(backgroundAlertsSettingsActivity, dialogInterface, i);
                return;
            case 1:
                BackgroundAlertsSettingsActivity.onExactAlarmDialogConfirm(backgroundAlertsSettingsActivity, dialogInterface, i);
                return;
            case 2:
                BackgroundAlertsSettingsActivity.onExactAlarmDialogCancel(backgroundAlertsSettingsActivity, dialogInterface, i);
                return;
            case 3:
                BackgroundAlertsSettingsActivity.onBatteryOptimizationDialogLater(backgroundAlertsSettingsActivity, dialogInterface, i);
                return;
            // The default arm catches every value outside 0 to 3, so a mistyped code opens the
            // auto-start settings rather than doing nothing.
            default:
                BackgroundAlertsSettingsActivity.onAutoStartDialogOpenSettings(backgroundAlertsSettingsActivity, dialogInterface, i);
        }
    }
}

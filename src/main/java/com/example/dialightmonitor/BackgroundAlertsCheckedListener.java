/*
 * Adapts an activity-result callback to one of two static handlers on
 * BackgroundAlertsSettingsActivity, so one class can be registered both for the exact-alarm
 * settings launch and for the notification permission request.
 */
package com.example.dialightmonitor;

/**
 * which 0 expects an ActivityResult. Any other value expects a Boolean permission result.
 */
public final class BackgroundAlertsCheckedListener implements androidx.activity.result.ActivityResultCallback {
    public final BackgroundAlertsSettingsActivity activity;
    public final int which;

    public BackgroundAlertsCheckedListener(BackgroundAlertsSettingsActivity backgroundAlertsSettingsActivity, int which) {
        this.which = which;
        this.activity = backgroundAlertsSettingsActivity;
    }

    @Override
    public final void onActivityResult(Object obj) {
        BackgroundAlertsSettingsActivity backgroundAlertsSettingsActivity = this.activity;
        switch (which) {
            case 0:
                BackgroundAlertsSettingsActivity.onExactAlarmResult(backgroundAlertsSettingsActivity, (androidx.activity.result.ActivityResult) obj);
                return;
            default:
                // The cast and unboxing throw if obj is null or not a Boolean, so a non-zero which
                // must only be registered with a launcher that delivers a Boolean.
                boolean isGranted = ((Boolean) obj).booleanValue();
                BackgroundAlertsSettingsActivity.onNotificationPermissionResult(backgroundAlertsSettingsActivity, isGranted);
                return;
        }
    }
}

package com.example.dialightmonitor;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Handles the action buttons of the service's notifications: "Отложить" on a low or high alert
 * snoozes that alert type for the given minutes, as the snooze banner on the main screen does, and
 * "Хорошо" on the old-data notification stores the acknowledgement. Each clears its notification.
 */
public final class SnoozeReceiver extends BroadcastReceiver {
    private static final String TAG = "SnoozeReceiver";
    private static final String ACTION_SNOOZE = "com.example.dialightmonitor.SNOOZE_GLUCOSE_ALERT";
    private static final String ACTION_DISMISS_OLD_DATA = "com.example.dialightmonitor.DISMISS_OLD_DATA";

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences("dialight_prefs", Context.MODE_PRIVATE);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String action = intent.getAction();
        if (ACTION_SNOOZE.equals(action)) {
            String alertType = intent.getStringExtra("alert_type");
            int snoozeMinutes = intent.getIntExtra("snooze_minutes", prefs.getInt("snooze_duration", 15));
            long snoozeUntil = System.currentTimeMillis() + snoozeMinutes * 60 * 1000L;
            if ("low".equals(alertType)) {
                prefs.edit().putLong("snooze_low_until", snoozeUntil).apply();
                notificationManager.cancel(GlucoseMonitorService.LOW_GLUCOSE_NOTIFICATION_ID);
            } else if ("high".equals(alertType)) {
                prefs.edit().putLong("snooze_high_until", snoozeUntil).apply();
                notificationManager.cancel(GlucoseMonitorService.HIGH_GLUCOSE_NOTIFICATION_ID);
            }
            Log.d(TAG, "Alert " + alertType + " snoozed for " + snoozeMinutes + " min");
        } else if (ACTION_DISMISS_OLD_DATA.equals(action)) {
            prefs.edit().putBoolean("old_data_acknowledged", true).apply();
            notificationManager.cancel(GlucoseMonitorService.OLD_DATA_NOTIFICATION_ID);
            Log.d(TAG, "Old data warning acknowledged");
        }
    }
}

/*
 * Restarts the monitoring service after boot-related broadcasts when background monitoring is
 * enabled and a non-empty API key is stored in dialight_prefs. It starts GlucoseMonitorService in
 * the foreground with the force-check action. If that start throws, it schedules an exact check 30
 * seconds later through the service's companion. Other actions and a null action are ignored.
 */
package com.example.dialightmonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public final class BootReceiver extends BroadcastReceiver {

    public static final Companion Companion = new Companion();
    private static final String TAG = "BootReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case Intent.ACTION_BOOT_COMPLETED:
                case Intent.ACTION_LOCKED_BOOT_COMPLETED:
                // Quick-boot actions have no platform constants, so they are matched as literal
                // strings.
                case "android.intent.action.QUICKBOOT_POWERON":
                case "com.htc.intent.action.QUICKBOOT_POWERON":
                case Intent.ACTION_REBOOT:
                    Log.d(TAG, "Device booted, checking if service should restart");
                    SharedPreferences sharedPreferences = context.getSharedPreferences("dialight_prefs", Context.MODE_PRIVATE);
                    boolean enabled = sharedPreferences.getBoolean("background_monitoring_enabled", false);
                    String apiKey = sharedPreferences.getString("api_key", "");
                    // Both conditions are required; a missing key reads as an empty string and
                    // blocks the start.
                    if (enabled && (apiKey != null ? apiKey : "").length() > 0) {
                        Log.d(TAG, "Restarting glucose monitoring service after boot");
                        Intent serviceIntent = new Intent(context, GlucoseMonitorService.class);
                        serviceIntent.setAction(GlucoseMonitorService.ACTION_FORCE_CHECK);
                        try {
                            // Any exception is caught so the receiver does not crash, and the
                            // fallback below takes over.
                            context.startForegroundService(serviceIntent);
                            Log.d(TAG, "Service started successfully after boot");
                            return;
                        } catch (Exception e) {
                            Log.e(TAG, "Failed to start service after boot: " + e.getMessage());
                            // 30000 milliseconds is 30 seconds.
                            GlucoseMonitorService.Companion.scheduleExactCheck(context, 30000L);
                            return;
                        }
                    }
                    Log.d(TAG, "Service not started: background monitoring disabled or no API key");
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Empty holder with a private constructor; its only instance is the static Companion field.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}

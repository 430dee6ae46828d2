/*
 * Reacts to device broadcasts by starting or rescheduling GlucoseMonitorService, but only when
 * dialight_prefs holds a non-empty API key and background monitoring is switched on. Screen-off
 * starts the service after a one-second delay, and unlocking or connecting power starts it at
 * once. The battery broadcasts change how far ahead the next exact check is scheduled. Other
 * actions are ignored.
 */
package com.example.dialightmonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DeviceStateReceiver extends BroadcastReceiver {
    public static final Companion Companion = new Companion(null);
    private static final String TAG = "DeviceStateReceiver";

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    // Static forwarder to startMonitorService.
    public static void runStartMonitorService(Context context) {
        startMonitorService(context);
    }

    private static final void startMonitorService(Context context) {
        GlucoseMonitorService.Companion.start(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("dialight_prefs", Context.MODE_PRIVATE);
        String apiKey = sharedPreferences.getString("api_key", "");
        // A null key is treated as empty, which stops the receiver just as a missing key does.
        if (apiKey == null) {
            apiKey = "";
        }
        boolean monitoringEnabled = sharedPreferences.getBoolean("background_monitoring_enabled", false);
        if (apiKey.length() == 0 || !monitoringEnabled) {
            return;
        }
        String action = intent.getAction();
        // An intent without an action does nothing.
        if (action != null) {
            switch (action) {
                case Intent.ACTION_SCREEN_OFF:
                    Log.d(TAG, "Screen turned off, ensuring service runs");
                    // Posting to a main-looper Handler runs the start one second after the
                    // broadcast, after onReceive has returned.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> runStartMonitorService(context), 1000L);
                    return;
                case Intent.ACTION_BATTERY_OKAY:
                    Log.d(TAG, "Battery okay, restoring normal frequency");
                    // Checks go back to 60,000 ms (one minute) ahead, compared with 300,000 ms
                    // (five minutes) while the battery is low.
                    GlucoseMonitorService.Companion.scheduleExactCheck(context, 60000L);
                    return;
                case Intent.ACTION_BATTERY_LOW:
                    Log.d(TAG, "Battery low, continuing service with reduced frequency");
                    GlucoseMonitorService.Companion.scheduleExactCheck(context, 300000L);
                    return;
                case Intent.ACTION_USER_PRESENT:
                    Log.d(TAG, "User unlocked device, forcing check");
                    GlucoseMonitorService.Companion.start(context);
                    return;
                case Intent.ACTION_POWER_CONNECTED:
                    Log.d(TAG, "Power connected, forcing check");
                    GlucoseMonitorService.Companion.start(context);
                    return;
                default:
                    return;
            }
        }
    }
}

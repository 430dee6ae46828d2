/*
 * Waits delayMs, then runs one glucose check only if an API key is stored and background
 * monitoring is enabled.
 */
package com.example.dialightmonitor

import kotlinx.coroutines.delay

internal suspend fun GlucoseMonitorService.scheduleNextCheckAfter(delayMs: Long) {
    delay(delayMs)

    val apiKey = prefs.getString("api_key", "") ?: ""

    if (apiKey.isNotEmpty() && prefs.getBoolean("background_monitoring_enabled", false)) {
        performGlucoseCheck(apiKey)
    }
}

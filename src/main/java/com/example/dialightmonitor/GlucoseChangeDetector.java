/*
 * Flags a rapid glucose rise or fall for a new reading and limits how often such an alert may be
 * shown, with all settings kept in the "dialight_prefs" preferences file. checkRapidChange reads
 * the enabled, window and threshold settings, collects the stored history entries inside the
 * window, and compares the oldest with the newest. It returns null unless the change is large
 * enough, spans at least MIN_DURATION_MINUTES and agrees with the reading's double-arrow
 * direction. canShowNotification and saveNotificationTime share one timestamp key, so a caller
 * checks the first before alerting and calls the second afterwards. saveSettings writes the same
 * keys the getters read.
 */
package com.example.dialightmonitor;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Детектор резких изменений глюкозы
 */
public final class GlucoseChangeDetector {

    private static final float DEFAULT_THRESHOLD_MMOL = 3.0f;
    private static final int MIN_DURATION_MINUTES = 20;
    /**
     * 40 minutes is 2,400,000 ms; with no saved time, the default of 0 lets the first check pass.
     */
    private static final long MIN_NOTIFICATION_INTERVAL_MS = 40 * 60 * 1000L;
    public static final Companion Companion = new Companion();
    
    private final Context context;
    private final SharedPreferences prefs;
    private final GlucoseHistoryManager historyManager;
    
    public GlucoseChangeDetector(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("dialight_prefs", Context.MODE_PRIVATE);
        this.historyManager = new GlucoseHistoryManager(context);
    }

    public RapidChangeEvent checkRapidChange(GlucoseData currentData) {
        // The preference defaults to false, so nothing is ever flagged until saveSettings has
        // enabled it.
        if (!isRapidChangeMonitoringEnabled()) {
            return null;
        }

        int durationMinutes = getCheckDurationMinutes();
        float thresholdMmol = getThresholdMmol();

        long readingTime = currentData.getMills();
        Iterable<GlucoseHistoryManager.HistoryEntry> history = historyManager.getAllEntries();
        // With the default of 30 minutes the window starts 1,800,000 ms before the reading's time;
        // only this lower bound is checked, so entries stamped after the reading also count.
        long cutoffTime = readingTime - (durationMinutes * 60L * 1000L);
        List<GlucoseHistoryManager.HistoryEntry> inWindow = new ArrayList<>();
        for (GlucoseHistoryManager.HistoryEntry entry : history) {
            if (entry.getTimestamp() >= cutoffTime) {
                inWindow.add(entry);
            }
        }
        // The history order is not relied on; after sorting by timestamp, the first and last
        // entries are the oldest and newest in the window.
        inWindow.sort((left, right) -> Long.compare(left.getTimestamp(), right.getTimestamp()));

        if (inWindow.size() < 2) {
            return null;
        }

        GlucoseHistoryManager.HistoryEntry oldEntry = inWindow.get(0);
        GlucoseHistoryManager.HistoryEntry newEntry = inWindow.get(inWindow.size() - 1);
        // Integer division truncates, so a span of 19 min 59 s counts as 19 and fails the minimum
        // below.
        int actualDuration = (int)((newEntry.getTimestamp() - oldEntry.getTimestamp()) / (60 * 1000));

        if (actualDuration < MIN_DURATION_MINUTES) {
            return null;
        }

        // Example: oldest 6.0 and newest 9.5, 25 minutes apart, give a delta of 3.5 and a rate of
        // 3.5 / 25 * 60 = 8.4 per hour; the 20-minute minimum above also keeps this division away
        // from zero.
        float glucoseDelta = newEntry.getGlucose() - oldEntry.getGlucose();
        float changeRatePerHour = (glucoseDelta / actualDuration) * 60;

        // The arrow comes from the current reading, not from the history, so a delta past the
        // threshold still yields null unless the reading itself says DoubleUp or DoubleDown.
        String direction = currentData.getDirection();

        // Резко вверх
        boolean isRapidRise = glucoseDelta >= thresholdMmol &&
                "DoubleUp".equals(direction) &&
                isRiseMonitoringEnabled();

        // Резко вниз
        boolean isRapidFall = glucoseDelta <= -thresholdMmol &&
                "DoubleDown".equals(direction) &&
                isFallMonitoringEnabled();

        if (!isRapidRise && !isRapidFall) {
            return null;
        }

        // The change is passed as an absolute value, and its sign is carried by the two flags; the
        // hourly rate keeps its sign.
        return new RapidChangeEvent(
                isRapidRise,
                isRapidFall,
                Math.abs(glucoseDelta),
                changeRatePerHour,
                actualDuration,
                oldEntry.getGlucose(),
                newEntry.getGlucose()
        );
    }

    public boolean isRapidChangeMonitoringEnabled() {
        return prefs.getBoolean("rapid_change_monitoring_enabled", false);
    }

    public boolean isRiseMonitoringEnabled() {
        return prefs.getBoolean("rapid_rise_enabled", true);
    }

    public boolean isFallMonitoringEnabled() {
        return prefs.getBoolean("rapid_fall_enabled", true);
    }

    public int getCheckDurationMinutes() {
        return prefs.getInt("rapid_change_duration_minutes", 30);
    }

    public float getThresholdMmol() {
        return prefs.getFloat("rapid_change_threshold_mmol", DEFAULT_THRESHOLD_MMOL);
    }

    /**
     * Returns true once at least 40 minutes have passed since the last saved alert time; it
     * records nothing itself.
     */
    public boolean canShowNotification() {
        long lastNotification = prefs.getLong("last_rapid_change_notification", 0L);
        long now = System.currentTimeMillis();
        return (now - lastNotification) >= MIN_NOTIFICATION_INTERVAL_MS;
    }

    public void saveNotificationTime() {
        prefs.edit().putLong("last_rapid_change_notification", System.currentTimeMillis()).apply();
    }
    
	/**
	 * Сохранить настройки
	 */
	public void saveSettings(boolean enabled, boolean monitorRise, boolean monitorFall, 
							 int durationMinutes, float thresholdMmol) {
		prefs.edit()
			 .putBoolean("rapid_change_monitoring_enabled", enabled)
			 .putBoolean("rapid_rise_enabled", monitorRise)
			 .putBoolean("rapid_fall_enabled", monitorFall)
			 .putInt("rapid_change_duration_minutes", durationMinutes)
			 .putFloat("rapid_change_threshold_mmol", thresholdMmol)
			 .apply();
	}
    
	public static final class Companion {
		private Companion() {
		}
	}
}

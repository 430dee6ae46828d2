package com.example.dialightmonitor;

/**
 * A rapid rise or fall found by GlucoseChangeDetector over its history window. absoluteChange is
 * a magnitude; the direction is carried by the rise and fall flags and the signed rate.
 */
public final class RapidChangeEvent {
    private final boolean rapidRise;
    private final boolean rapidFall;
    private final float absoluteChange;
    private final float ratePerHour;
    private final int durationMinutes;
    private final float startValue;
    private final float endValue;

    public RapidChangeEvent(boolean rapidRise, boolean rapidFall, float absoluteChange, float ratePerHour,
                            int durationMinutes, float startValue, float endValue) {
        this.rapidRise = rapidRise;
        this.rapidFall = rapidFall;
        this.absoluteChange = absoluteChange;
        this.ratePerHour = ratePerHour;
        this.durationMinutes = durationMinutes;
        this.startValue = startValue;
        this.endValue = endValue;
    }

    public boolean isRapidRise() {
        return rapidRise;
    }

    public float getAbsoluteChange() {
        return absoluteChange;
    }

    public int getDurationMinutes() {
        return durationMinutes;
    }

    public float getStartValue() {
        return startValue;
    }

    public float getEndValue() {
        return endValue;
    }
}

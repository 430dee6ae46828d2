/*
 * Five glucose alert levels, ordered from critically low through normal to critically high;
 * getEntries returns the list built once from values().
 */
package com.example.dialightmonitor;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum GlucoseAlertStatus {
    CRITICAL_LOW,
    LOW,
    NORMAL,
    HIGH,
    CRITICAL_HIGH;

    private static final EnumEntries<GlucoseAlertStatus> ENTRIES;

    public static EnumEntries<GlucoseAlertStatus> getEntries() {
        return ENTRIES;
    }

    static {
        ENTRIES = EnumEntriesKt.enumEntries(values());
    }
}

/*
 * Keeps a rolling history of glucose readings as one JSON array string in a private
 * SharedPreferences file and answers time-based queries over it. Every read goes through
 * getAllEntries, which parses the whole array, and every write rewrites the whole array. The
 * retention window comes from an integer day count in a second preferences file. saveEntry and
 * autoCleanOldData prune by that window, while clearOldData and deleteOldData take their own
 * cutoff.
 */
package com.example.dialightmonitor

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Calendar
import java.util.Date
import java.util.Locale

class GlucoseHistoryManager(context: Context) {

    /**
     * Holds the entries array under KEY_ENTRIES, so renaming this file name would orphan stored
     * history.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(
        "glucose_history_v2", Context.MODE_PRIVATE)
    /**
     * Read only for data_retention_days; nothing in this class writes to it.
     */
    private val settingsPrefs: SharedPreferences = context.getSharedPreferences(
        "dialight_prefs", Context.MODE_PRIVATE)
    private val gson = Gson()
    /**
     * Rounds to at most one decimal, and Locale.US forces a '.' separator so the formatted text
     * parses back with toFloat.
     */
    private val decimalFormat = DecimalFormat("#.#", DecimalFormatSymbols(Locale.US))

    companion object {
        private const val KEY_ENTRIES = "entries"
        private const val RETENTION_24H = 1
        private const val RETENTION_7D = 7
        private const val RETENTION_14D = 14
        private const val RETENTION_30D = 30
    }

    data class HistoryEntry(
        val timestamp: Long,
        val glucose: Float,
        val delta: Float,
        val direction: String
    )

    /**
     * Maps the stored day count to milliseconds; any value other than 1, 7, 14 or 30, say 3, falls
     * back to the 7-day window of 604,800,000 ms.
     */
    private fun getMaxAgeMs(): Long {
        val days = getRetentionDays()
        return when (days) {
            RETENTION_24H -> 24L * 60 * 60 * 1000
            RETENTION_7D -> 7L * 24 * 60 * 60 * 1000
            RETENTION_14D -> 14L * 24 * 60 * 60 * 1000
            RETENTION_30D -> 30L * 24 * 60 * 60 * 1000
            else -> 7L * 24 * 60 * 60 * 1000
        }
    }

    private fun getRetentionDays(): Int {
        return settingsPrefs.getInt("data_retention_days", RETENTION_7D)
    }

    /**
     * Writes back, with a synchronous commit, only when something was removed.
     */
    fun autoCleanOldData() {
        val cutoff = System.currentTimeMillis() - getMaxAgeMs()
        val allEntries = getAllEntries()
        val keptEntries = allEntries.filter { it.timestamp >= cutoff }
        val originalSize = allEntries.size
        if (originalSize != keptEntries.size) {
            prefs.edit().putString(KEY_ENTRIES, gson.toJson(keptEntries)).commit()
            System.gc()
            Log.d("GlucoseHistoryManager", "Cleaned old data: ${originalSize - keptEntries.size} entries removed")
        }
    }

    fun clear() {
        prefs.edit().remove(KEY_ENTRIES).apply()
    }

    fun clearAllData() {
        prefs.edit().remove(KEY_ENTRIES).apply()
    }

    /**
     * Always rewrites the list, even when nothing is dropped; daysToKeep 2 gives a cutoff
     * 172,800,000 ms before now.
     */
    fun clearOldData(daysToKeep: Int) {
        val cutoffTime = System.currentTimeMillis() - (daysToKeep * 24 * 60 * 60 * 1000L)
        val entries = getAllEntries().filter { it.timestamp >= cutoffTime }
        val json = gson.toJson(entries)
        prefs.edit().putString(KEY_ENTRIES, json).apply()
    }

    /**
     * Returns how many entries fell before cutoffTime; a result of zero skips the write.
     */
    fun deleteOldData(cutoffTime: Long): Int {
        val allEntries = getAllEntries()
        val originalSize = allEntries.size
        val filteredEntries = allEntries.filter { it.timestamp >= cutoffTime }
        val deletedCount = originalSize - filteredEntries.size
        if (deletedCount > 0) {
            val json = gson.toJson(filteredEntries)
            prefs.edit().putString(KEY_ENTRIES, json).apply()
        }
        return deletedCount
    }

    /**
     * Collapses each entry to local midnight in the default time zone, then dedupes and sorts,
     * giving one ascending value per day with readings.
     */
    fun getAllDatesWithData(): List<Long> {
        val entries = getAllEntries()
        val dates = entries.map { entry ->
            Calendar.getInstance().apply {
                timeInMillis = entry.timestamp
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }.timeInMillis
        }.distinct().sorted()
        return dates
    }

    fun getAllEntries(): List<HistoryEntry> {
        // A missing key reads as an empty array and a null Gson result becomes an empty list, so
        // callers never get null.
        val json = prefs.getString(KEY_ENTRIES, "[]") ?: "[]"
        val type = object : TypeToken<List<HistoryEntry>>() {}.type
        return gson.fromJson(json, type) ?: emptyList()
    }

    /**
     * The passed Calendar is changed in place to that day's midnight, so the caller's instance is
     * altered after the call.
     */
    fun getEntriesByDate(calendar: Calendar): List<HistoryEntry> {
        val startOfDay = calendar.apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        // getEntriesInRange includes both ends, so a reading stamped exactly at the next midnight
        // matches this day and the next.
        val endOfDay = startOfDay + 24L * 60L * 60L * 1000L
        return getEntriesInRange(startOfDay, endOfDay)
    }

    /**
     * Keeps in-range readings at least intervalMinutes after the last kept entry; with readings at
     * 0, 3 and 6 minutes and interval 5, the 3-minute one is dropped.
     */
    fun getEntriesByTimeInterval(intervalMinutes: Int = 5): List<HistoryEntry> {
        val allEntries = getAllEntries().sortedBy { it.timestamp }
        if (allEntries.isEmpty()) return emptyList()
        val filteredEntries = mutableListOf<HistoryEntry>()
        var lastAddedTimestamp = allEntries.first().timestamp
        filteredEntries.add(allEntries.first())
        for (i in 1 until allEntries.size) {
            val currentEntry = allEntries[i]
            // Integer division truncates, so a gap of 4 min 59 s counts as 4.
            val timeDiff = (currentEntry.timestamp - lastAddedTimestamp) / (1000 * 60)
            // Out-of-range readings are always kept, regardless of the interval
            if (timeDiff >= intervalMinutes ||
                currentEntry.glucose < 3.5f ||
                currentEntry.glucose > 10.0f) {
                filteredEntries.add(currentEntry)
                lastAddedTimestamp = currentEntry.timestamp
            }
        }
        return filteredEntries
    }

    fun getEntriesInRange(startTime: Long, endTime: Long): List<HistoryEntry> {
        return getAllEntries()
            .filter { it.timestamp in startTime..endTime }
            .sortedBy { it.timestamp }
    }

    fun getLast24Hours(): List<HistoryEntry> {
        val currentTime = System.currentTimeMillis()
        val dayAgo = currentTime - (24 * 60 * 60 * 1000)
        return getEntriesInRange(dayAgo, currentTime)
    }

    fun getTodayEntries(): List<HistoryEntry> {
        val todayStart = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        val todayEnd = todayStart + 24L * 60L * 60L * 1000L
        return getEntriesInRange(todayStart, todayEnd)
    }

    fun getYesterdayEntries(): List<HistoryEntry> {
        val yesterday = Calendar.getInstance().apply {
            // Subtracting through DAY_OF_YEAR lets Calendar roll back across month and year
            // boundaries, so 1 January yields 31 December.
            add(Calendar.DAY_OF_YEAR, -1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val startOfDay = yesterday.timeInMillis
        val endOfDay = startOfDay + 24L * 60L * 60L * 1000L
        return getEntriesInRange(startOfDay, endOfDay)
    }

    fun saveEntry(entry: HistoryEntry) {
        // Both values are rounded to one decimal before storing, so 6.67 is kept as 6.7.
        val formattedGlucose = decimalFormat.format(entry.glucose).toFloat()
        val formattedDelta = decimalFormat.format(entry.delta).toFloat()
        val formattedEntry = entry.copy(glucose = formattedGlucose, delta = formattedDelta)
        val entries = getAllEntries().toMutableList()
        entries.add(formattedEntry)
        val cutoffTime = System.currentTimeMillis() - getMaxAgeMs()
        // Each save also prunes entries older than the retention window before the synchronous
        // commit.
        entries.removeAll { it.timestamp < cutoffTime }
        val json = gson.toJson(entries)
        prefs.edit().putString(KEY_ENTRIES, json).commit()
        Log.d("GlucoseHistoryManager",
            "Entry saved: ${decimalFormat.format(formattedEntry.glucose)} at ${Date(formattedEntry.timestamp)}")
    }
}

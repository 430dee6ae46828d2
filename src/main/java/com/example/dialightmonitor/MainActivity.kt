/*
 * Shows the newest glucose reading on the main screen, keeps a history of readings in memory and
 * on disk, and manages the snooze and stale-data banners that sit above the glucose card. onCreate
 * wires up the views and starts a loop that fetches a reading about every 50 seconds. Each
 * successful fetch goes through updateUI into updateChart, which adds the reading to the history,
 * stores it under the last_* keys, refreshes the widgets and recomputes the 24-hour statistics.
 * The dialight_prefs SharedPreferences are the shared state: the status, snooze, episode and
 * recovery checks all read back values written here. Every change to banner visibility must be
 * followed by updateCardConstraints so the glucose card stays anchored below whichever banner is
 * showing.
 */
package com.example.dialightmonitor

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.example.dialightmonitor.databinding.ActivityMainBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Nearly every method reads prefs or binding, so nothing here may run before onCreate has assigned
 * them.
 */
class MainActivity : AppCompatActivity() {

    /**
     * The four lateinit fields are assigned at the start of onCreate. Reading any of them earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivityMainBinding
    private lateinit var historyManager: GlucoseHistoryManager
    private lateinit var prefs: SharedPreferences
    private lateinit var reportGenerator: GlucoseReportGenerator

    /**
     * Formats the reading's own timestamp, not the fetch time, as local wall-clock time, for
     * example 14:05:09.
     */
    private val dateFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
    /**
     * Holds the polling loop so onDestroy can cancel it explicitly.
     */
    private var refreshJob: Job? = null
    /**
     * At most one countdown exists at a time, because startSnoozeCountdown cancels the previous
     * timer before it creates a new one.
     */
    private var snoozeTimer: CountDownTimer? = null
    /**
     * Holds "low", "high" or null. It decides which snooze_*_until key snoozeCurrentAlert writes
     * and which episode extreme checkGlucoseChange compares against.
     */
    private var currentAlertType: String? = null
    /**
     * Reloaded from snooze_duration (default 15) each time the snooze button is shown or pressed,
     * so a new setting takes effect on the next alert.
     */
    private var snoozeMinutes = 15
    private var historyCounter = 0

    /**
     * The chart and the statistics read this in-memory list. loadInitialHistory fills it from
     * storage, and updateChart appends to it, with at most one entry per timestamp.
     */
    private val glucoseHistory = mutableListOf<GlucoseHistoryManager.HistoryEntry>()

    private val TAG = "MainActivity"

    /**
     * oldDataTimer is created by showOldDataWarning and cancelled by hideOldDataWarning and
     * onDestroy. oldDataStartTime is loaded from old_data_start_time when the banner is shown.
     */
    private var oldDataTimer: CountDownTimer? = null
    private var oldDataStartTime: Long = 0L

    // Единственный флаг для отслеживания видимости предупреждения
    private var isOldDataWarningVisible = false

    /**
     * Reads last_glucose from prefs, so it must run after updateChart has stored the current
     * reading. The comparisons are strict, so a value exactly equal to a threshold counts as
     * normal.
     */
    private fun checkAndShowNotificationStatus() {
        val lastGlucose = prefs.getFloat("last_glucose", 0f)
        val lowThreshold = getLowThreshold()
        val highThreshold = getHighThreshold()

        // runOnUiThread runs the block at once when already on the main thread and posts it
        // otherwise, so the view writes below always happen on the main thread.
        runOnUiThread {
            when {
                lastGlucose < lowThreshold -> {
                    binding.statusValue.text = "Низкий уровень"
                    binding.statusValue.setTextColor(ContextCompat.getColor(this, R.color.critical))
                }
                lastGlucose > highThreshold -> {
                    binding.statusValue.text = "Высокий уровень"
                    binding.statusValue.setTextColor(ContextCompat.getColor(this, R.color.critical))
                }
                else -> {
                    binding.statusValue.text = "Нормальный"
                    binding.statusValue.setTextColor(ContextCompat.getColor(this, R.color.normal))
                }
            }
        }
    }

    /**
     * Compares the last reading stored in prefs with the stored history. If no entry matches both
     * timestamp and value exactly, it rebuilds the entry from the last_* keys and saves it,
     * falling back to 0 delta and Flat direction. A zero value or timestamp means nothing has been
     * stored yet, so the check is skipped.
     */
    private fun checkForMissingData() {
        val lastGlucose = prefs.getFloat("last_glucose", 0f)
        val lastTimestamp = prefs.getLong("last_timestamp", 0L)

        if (lastGlucose > 0 && lastTimestamp > 0) {
            // The entry is saved through a separate manager instance and not added to
            // glucoseHistory, so the chart shows it only after the history is loaded again.
            val historyManager = GlucoseHistoryManager(this)
            val history = historyManager.getAllEntries()

            // Проверяем, есть ли последние данные в истории
            val lastInHistory = history.find { it.timestamp == lastTimestamp && it.glucose == lastGlucose }

            if (lastInHistory == null) {
                Log.w(TAG, "Last glucose reading not found in history! Recovering...")

                // Восстанавливаем данные
                val recoveredEntry = GlucoseHistoryManager.HistoryEntry(
                    timestamp = lastTimestamp,
                    glucose = lastGlucose,
                    delta = prefs.getFloat("last_delta", 0f),
                    direction = prefs.getString("last_direction", "Flat") ?: "Flat"
                )
                historyManager.saveEntry(recoveredEntry)

                Toast.makeText(this, "Восстановлены пропущенные данные", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Each call launches its own coroutine, so calls from the refresh button, onResume and the
     * polling loop can overlap. Every outcome ends in the finally block, which hides the loading
     * indicator.
     */
    private fun loadGlucoseData() {
        val apiKey = getApiKey()
        if (apiKey.isEmpty()) {
            showNoApiKeyMessage()
            return
        }

        // Launched in lifecycleScope, so the request is abandoned when the activity is destroyed.
        lifecycleScope.launch {
            try {
                binding.loadingIndicator.visibility = android.view.View.VISIBLE

                // The request runs on the IO dispatcher. The rest of the coroutine stays on the
                // main thread, where the views are touched.
                val response = withContext(Dispatchers.IO) {
                    performGlucoseCheckResponse(apiKey)
                }

                // An unsuccessful response or an empty list both lead to showError with the HTTP
                // code. A thrown exception, such as a network failure, takes the catch branch
                // instead.
                if (response.isSuccessful && response.body()?.isNotEmpty() == true) {
                    // The first element of the body is treated as the newest reading, and the rest
                    // are ignored.
                    val latest = response.body()!!.first()
                    val glucoseData = GlucoseData(
                        sgv = latest.sgv,
                        delta = latest.delta,
                        direction = latest.direction,
                        mills = latest.mills,
                        device = latest.device,
                        dateString = latest.dateString
                    )
                    updateUI(glucoseData)
                } else {
                    showError("Ошибка загрузки: ${response.code()}")
                }
            } catch (e: Exception) {
                showError("Ошибка сети: ${e.message}")
            } finally {
                binding.loadingIndicator.visibility = android.view.View.GONE
            }
        }
    }

    /**
     * Replaces the in-memory list only when storage has entries; otherwise the list stays as it
     * is. lifecycleScope dispatches on Main.immediate and this block never suspends, so it
     * finishes before onCreate continues. The updateStatistics call that follows therefore already
     * sees the loaded list.
     */
    private fun loadInitialHistory() {
        lifecycleScope.launch {
            val history = historyManager.getAllEntries()
            if (history.isNotEmpty()) {
                glucoseHistory.clear()
                glucoseHistory.addAll(history)

                val chartPoints = history.map {
                    SimpleGlucoseChartView.Point(it.timestamp, it.glucose)
                }
                binding.glucoseChart.setDataByTime(chartPoints)

                binding.statsCard.visibility = android.view.View.VISIBLE
                binding.refreshIcon.visibility = android.view.View.VISIBLE
                binding.chartCard.visibility = android.view.View.VISIBLE
            }
        }
    }

    /**
     * The thresholds are read once, here in onCreate, and drawn as the chart's limit lines.
     */
    private fun setupChart() {
        binding.glucoseChart.apply {
            setLowThreshold(getLowThreshold().toFloat())
            setHighThreshold(getHighThreshold().toFloat())
        }
    }

    /**
     * Click listeners are attached first. Then the cards are shown; when no key is set,
     * showNoApiKeyMessage also shows them and resets the values to placeholders.
     */
    private fun setupUI() {
        binding.settingsIcon.setOnClickListener {
            startActivity(Intent(this, SettingsMenuActivity::class.java))
        }
        binding.exportIcon.setOnClickListener {
            exportToPdf()
        }
        binding.refreshIcon.setOnClickListener {
            loadGlucoseData()
        }
        binding.detailedAnalysisCard.setOnClickListener {
            startActivity(Intent(this, DetailedAnalysisActivity::class.java))
        }
        binding.statsCard.setOnClickListener {
            updateStatistics()
            Toast.makeText(this, "Статистика обновлена", Toast.LENGTH_SHORT).show()
        }
        if (getApiKey().isEmpty()) {
            showNoApiKeyMessage()
        } else {
            binding.statsCard.visibility = android.view.View.VISIBLE
            binding.refreshIcon.visibility = android.view.View.VISIBLE
            binding.glucoseChart.visibility = android.view.View.VISIBLE
            binding.detailedAnalysisCard.visibility = android.view.View.VISIBLE
        }
    }

    /**
     * Puts placeholders in every value field and greys them out. The snooze banner and the
     * stale-data banner are both hidden.
     */
    private fun showNoApiKeyMessage() {
        binding.glucoseValue.text = "--"
        binding.glucoseDelta.text = "--"
        binding.glucoseDirection.text = "→"
        binding.statusValue.text = "Нет API ключа"
        binding.dataFreshness.text = "Требуется настройка"
        binding.lastUpdateTime.text = "--:--:--"
        binding.glucoseUnits.text = "ммоль/л"
        binding.average24hValue.text = "--"
        binding.range24hValue.text = "--"

        // Скрываем ВСЕ предупреждения
        binding.snoozeLayout.visibility = android.view.View.GONE
        // Does nothing unless isOldDataWarningVisible is set, so it only removes a banner that
        // showOldDataWarning put up.
        hideOldDataWarning()

        binding.statsCard.visibility = android.view.View.VISIBLE
        binding.refreshIcon.visibility = android.view.View.VISIBLE
        binding.glucoseChart.visibility = android.view.View.VISIBLE
        binding.detailedAnalysisCard.visibility = android.view.View.VISIBLE

        binding.glucoseValue.setTextColor(ContextCompat.getColor(this, R.color.text_secondary))
        binding.statusValue.setTextColor(ContextCompat.getColor(this, R.color.text_secondary))
        binding.dataFreshness.setTextColor(ContextCompat.getColor(this, R.color.text_secondary))
        binding.glucoseUnits.setTextColor(ContextCompat.getColor(this, R.color.text_secondary))

        Toast.makeText(
            this,
            "Введите API ключ в настройках для получения данных",
            Toast.LENGTH_LONG
        ).show()
    }

    /**
     * Only changes the status line and shows a toast. The last displayed value and the chart are
     * left as they were.
     */
    private fun showError(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        binding.statusValue.text = "Ошибка"
        binding.statusValue.setTextColor(ContextCompat.getColor(this, R.color.critical))
    }

    /**
     * Works on values rounded to one decimal, so the status comparison uses exactly the number the
     * user sees. This method writes the text fields itself and then hands the reading to
     * updateChart, the status check, the stale-data check and the snooze logic, in that order.
     */
    private fun updateUI(glucoseData: GlucoseData) {
        Log.d(TAG, "updateUI called with new data at ${glucoseData.mills}")

        val glucoseValue = String.format(Locale.US, "%.1f", glucoseData.toMmol()).toDouble()
        val deltaValue = String.format(Locale.US, "%.1f", glucoseData.deltaToMmol()).toDouble()

        val lowThreshold = getLowThreshold()
        val highThreshold = getHighThreshold()

        // Only three statuses can come out of this comparison. With the default high threshold of
        // 10.0, a raw 10.04 rounds to 10.0 and is NORMAL, while 10.06 rounds to 10.1 and is
        // CRITICAL_HIGH.
        val status = when {
            glucoseValue < lowThreshold -> GlucoseStatus.CRITICAL_LOW
            glucoseValue > highThreshold -> GlucoseStatus.CRITICAL_HIGH
            else -> GlucoseStatus.NORMAL
        }

        val (freshnessText, freshnessColor) = getDataFreshness(glucoseData.mills)

        binding.glucoseValue.text = String.format(Locale.US, "%.1f", glucoseValue)
        // The plus flag always prints a sign, so 0.3 shows as +0.3, -0.4 as -0.4, and zero as
        // +0.0.
        binding.glucoseDelta.text = String.format(Locale.US, "%+.1f", deltaValue)
        binding.glucoseDirection.text = getDirectionSymbol(glucoseData.direction)
        binding.glucoseUnits.text = "ммоль/л"

        val color = when (status) {
            GlucoseStatus.CRITICAL_LOW, GlucoseStatus.CRITICAL_HIGH -> R.color.critical
            GlucoseStatus.LOW, GlucoseStatus.HIGH -> R.color.warning
            GlucoseStatus.NORMAL -> R.color.normal
        }

        binding.glucoseValue.setTextColor(ContextCompat.getColor(this, color))
        binding.glucoseUnits.setTextColor(ContextCompat.getColor(this, R.color.text_secondary))
        binding.statusValue.text = getStatusText(status)
        binding.dataFreshness.text = freshnessText
        binding.dataFreshness.setTextColor(ContextCompat.getColor(this, freshnessColor))
        binding.lastUpdateTime.text = dateFormat.format(Date(glucoseData.mills))

        title = String.format(
            Locale.US,
            "%.1f ммоль/л - DiaLight",
            glucoseValue
        )

        // updateChart must run first, because it writes last_glucose and last_timestamp.
        // checkAndShowNotificationStatus and the stale-data check read those values back.
        updateChart(glucoseData)
        checkAndShowNotificationStatus()
        checkOldDataStatus()

        val currentTime = System.currentTimeMillis()
        val snoozeLowUntil = prefs.getLong("snooze_low_until", 0L)
        val snoozeHighUntil = prefs.getLong("snooze_high_until", 0L)

        // The snooze button is offered only when no snooze deadline for that direction is still in
        // the future. Each such critical reading overwrites the stored episode extreme with its
        // own value.
        when (status) {
            GlucoseStatus.CRITICAL_LOW -> {
                if (currentTime > snoozeLowUntil) {
                    showSnoozeButton("low")
                    prefs.edit().putFloat("low_episode_min", glucoseValue.toFloat()).apply()
                }
            }
            GlucoseStatus.CRITICAL_HIGH -> {
                if (currentTime > snoozeHighUntil) {
                    showSnoozeButton("high")
                    prefs.edit().putFloat("high_episode_max", glucoseValue.toFloat()).apply()
                }
            }
            else -> {
                // A normal reading ends the episode. It stops any countdown, hides the banner,
                // re-anchors the card and clears both episode extremes. The snooze_*_until
                // deadlines are left in prefs.
                snoozeTimer?.cancel()
                binding.snoozeLayout.visibility = android.view.View.GONE
                updateCardConstraints()
                currentAlertType = null
                prefs.edit().remove("low_episode_min").remove("high_episode_max").apply()
            }
        }

        Log.d(TAG, "UI updated with glucose value: $glucoseValue")
    }

    /**
     * Rounds the reading the same way as updateUI, so the stored values match the displayed ones.
     * A reading whose timestamp is already in glucoseHistory is not stored again. The chart,
     * prefs, widgets and statistics are still refreshed every time.
     */
    private fun updateChart(glucoseData: GlucoseData) {
        val mmolValue = String.format(Locale.US, "%.1f", glucoseData.toMmol()).toDouble()
        val deltaValue = String.format(Locale.US, "%.1f", glucoseData.deltaToMmol()).toDouble()

        val entry = GlucoseHistoryManager.HistoryEntry(
            timestamp = glucoseData.mills,
            glucose = mmolValue.toFloat(),
            delta = deltaValue.toFloat(),
            direction = glucoseData.direction
        )

        // A reading not yet in the list (by its timestamp) is appended both in memory and on disk
        // once, and the chart is rebuilt from the whole in-memory list.
        if (glucoseHistory.none { it.timestamp == entry.timestamp }) {
            glucoseHistory.add(entry)
            historyManager.saveEntry(entry)
        }
        // Runs on every reading. glucoseHistory is not re-read afterwards, so the chart keeps
        // drawing the in-memory list whatever this does to stored data.
        historyManager.autoCleanOldData()

        val chartPoints = glucoseHistory.map {
            SimpleGlucoseChartView.Point(it.timestamp, it.glucose)
        }
        binding.glucoseChart.setDataByTime(chartPoints)

        // These last_* keys are read by checkForMissingData, checkAndShowNotificationStatus,
        // checkGlucoseChange and the snooze timer's onFinish. apply updates the in-memory
        // preferences at once and writes to disk in the background.
        with(prefs.edit()) {
            putFloat("last_glucose", entry.glucose)
            putLong("last_timestamp", entry.timestamp)
            putString("last_direction", entry.direction)
            putFloat("last_delta", entry.delta)
            apply()
        }

        // Обновляем виджет сразу после сохранения новых данных
        GlucoseWidgetProvider.updateWidget(this)

        updateStatistics()
    }

    /**
     * With an empty history it stores zeros, so the widgets show no stale figures. Otherwise it
     * uses readings newer than now minus 86,400,000 ms. If none are that recent, it falls back to
     * the whole history so the card is never blank. For example, 5.0, 7.0 and 9.0 give an average
     * of 7.0 and the range "5.0-9.0".
     */
    private fun updateStatistics() {
        if (glucoseHistory.isEmpty()) {
            binding.average24hValue.text = "--"
            binding.range24hValue.text = "--"

            // Сохраняем нулевые статистики
            prefs.edit().apply {
                putFloat("stats_avg_24h", 0f)
                putFloat("stats_min_24h", 0f)
                putFloat("stats_max_24h", 0f)
                apply()
            }
            GlucoseWidgetProvider.updateWidget(this)
            GlucoseStatsWidgetProvider.updateWidget(this)
            return
        }

        val currentTime = System.currentTimeMillis()
        val periodData = glucoseHistory.filter { it.timestamp > currentTime - (24 * 60 * 60 * 1000) }
        val dataToUse = if (periodData.isNotEmpty()) periodData else glucoseHistory

        // average over a list of Float returns a Double, so avg is narrowed again for storage,
        // while min and max are already Float.
        val avg = dataToUse.map { it.glucose }.average()
        val min = dataToUse.minOf { it.glucose }
        val max = dataToUse.maxOf { it.glucose }

        binding.average24hValue.text = String.format(Locale.US, "%.1f", avg)
        binding.range24hValue.text = "${String.format(Locale.US, "%.1f", min)}-${String.format(Locale.US, "%.1f", max)}"

        // Сохраняем все статистики
        prefs.edit().apply {
            putFloat("stats_avg_24h", avg.toFloat())
            putFloat("stats_min_24h", min)
            putFloat("stats_max_24h", max)
            apply()
        }

        GlucoseWidgetProvider.updateWidget(this)
        GlucoseStatsWidgetProvider.updateWidget(this)
    }

    /**
     * The whole banner acts as the button. checkSnoozeStatus restores any countdown whose stored
     * deadline has not passed yet.
     */
    private fun setupSnoozeLayout() {
        binding.snoozeLayout.setOnClickListener {
            snoozeCurrentAlert()
        }
        checkSnoozeStatus()
    }

    /**
     * Both handlers are attached once. The second one starts an ACTION_VIEW intent, and the catch
     * shows a toast when no installed app can handle it.
     */
    private fun setupOldDataLayout() {
        binding.oldDataOkButton.setOnClickListener {
            dismissOldDataWarning()
        }
        binding.oldDataTelegramButton.setOnClickListener {
            val telegramUrl = "https://t.me/example_channel"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(telegramUrl))
            try {
                startActivity(intent)
            } catch (e: Exception) {
                Toast.makeText(this, "Не удалось открыть Telegram", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Off by default. This activity only reads data_is_old and never writes it. The banner is
     * shown only when that flag is set and a reading timestamp exists; otherwise it is hidden.
     */
    private fun checkOldDataStatus() {
        Log.d(TAG, "checkOldDataStatus called")

        // Проверяем, включена ли проверка старых данных
        val oldDataCheckEnabled = prefs.getBoolean("old_data_check_enabled", false)

        if (!oldDataCheckEnabled) {
            Log.d(TAG, "Old data check is disabled, hiding warning")
            hideOldDataWarning()
            return
        }

        val dataIsOld = prefs.getBoolean("data_is_old", false)
        val lastTimestamp = prefs.getLong("last_timestamp", 0L)

        Log.d(TAG, "data_is_old: $dataIsOld, lastTimestamp: $lastTimestamp")

        if (dataIsOld && lastTimestamp > 0) {
            Log.d(TAG, "Showing old data warning")
            showOldDataWarning(lastTimestamp)
        } else {
            Log.d(TAG, "Hiding old data warning")
            hideOldDataWarning()
        }

        debugLayoutVisibility()
    }

    /**
     * Guarded by the visibility flag, so repeated calls do nothing. The flag, the layout, the
     * timer and the card constraint change together.
     */
    private fun hideOldDataWarning() {
        if (!isOldDataWarningVisible) {
            Log.d(TAG, "Old data warning already hidden, skipping")
            return
        }

        Log.d(TAG, "hideOldDataWarning called")
        isOldDataWarningVisible = false

        binding.oldDataLayout.visibility = android.view.View.GONE

        oldDataTimer?.cancel()
        oldDataTimer = null

        updateCardConstraints()

        Log.d(TAG, "Old data warning is now hidden")
    }

    /**
     * Hides only the OK button; the banner itself stays visible. The persisted
     * old_data_acknowledged flag keeps the button hidden the next time the banner is shown.
     * Nothing in this activity clears that flag.
     */
    private fun dismissOldDataWarning() {
        Log.d(TAG, "dismissOldDataWarning called - user pressed OK button")

        // Скрываем кнопку ОК
        binding.oldDataOkButton.visibility = android.view.View.GONE

        // Запоминаем, что пользователь подтвердил просмотр
        prefs.edit().putBoolean("old_data_acknowledged", true).apply()

        Toast.makeText(this, "Предупреждение скрыто. Проверка продолжится.", Toast.LENGTH_SHORT).show()

        Log.d(TAG, "OK button hidden and old_data_acknowledged set to true")
    }

    /**
     * Guarded by the same flag as hideOldDataWarning, so a banner that is already showing is not
     * rebuilt and its timer is not restarted.
     */
    private fun showOldDataWarning(lastTimestamp: Long) {
        if (isOldDataWarningVisible) {
            Log.d(TAG, "Old data warning already visible, skipping")
            return
        }

        Log.d(TAG, "showOldDataWarning called with timestamp: $lastTimestamp")
        isOldDataWarningVisible = true

        binding.oldDataLayout.visibility = android.view.View.VISIBLE

        val thresholdMinutes = prefs.getInt("old_data_threshold_minutes", 15)
        // When old_data_start_time has never been stored, the current time is used as the start.
        val startTime = prefs.getLong("old_data_start_time", System.currentTimeMillis())
        oldDataStartTime = startTime

        // Проверяем, подтвердил ли пользователь ранее
        val acknowledged = prefs.getBoolean("old_data_acknowledged", false)
        Log.d(TAG, "old_data_acknowledged: $acknowledged")

        // Если подтвердил — скрываем кнопку, иначе показываем
        if (acknowledged) {
            binding.oldDataOkButton.visibility = android.view.View.GONE
            Log.d(TAG, "Hiding OK button (already acknowledged)")
        } else {
            binding.oldDataOkButton.visibility = android.view.View.VISIBLE
            Log.d(TAG, "Showing OK button (not acknowledged yet)")
        }

        // Запускаем таймер
        oldDataTimer?.cancel()
        // Long.MAX_VALUE as the duration means the timer never finishes on its own; it ticks once
        // a minute until it is cancelled. Each tick logs the data age, for example 17 minutes
        // against a threshold of 15.
        oldDataTimer = object : CountDownTimer(Long.MAX_VALUE, 60 * 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                val minutesOld = (System.currentTimeMillis() - lastTimestamp) / (60 * 1000)
                Log.d(TAG, "Data is $minutesOld min old, threshold: $thresholdMinutes min")
            }

            override fun onFinish() {
            }
        }.start()

        updateCardConstraints()

        Log.d(TAG, "Old data warning is now visible")
    }

    /**
     * A low snooze takes priority over a high one. Remaining minutes are truncated: a deadline 9.5
     * minutes away restarts a 9-minute countdown. When the deadline is less than a minute away,
     * the countdown is zero minutes, so it ends at once and onFinish re-checks the level.
     */
    private fun checkSnoozeStatus() {
        val currentTime = System.currentTimeMillis()
        val snoozeLowUntil = prefs.getLong("snooze_low_until", 0L)
        if (snoozeLowUntil > currentTime) {
            val remainingMinutes = ((snoozeLowUntil - currentTime) / (60 * 1000)).toInt()
            startSnoozeCountdown(remainingMinutes, "low")
            return
        }
        val snoozeHighUntil = prefs.getLong("snooze_high_until", 0L)
        if (snoozeHighUntil > currentTime) {
            val remainingMinutes = ((snoozeHighUntil - currentTime) / (60 * 1000)).toInt()
            startSnoozeCountdown(remainingMinutes, "high")
        }
    }

    /**
     * Shows the prompt text and hides the countdown text. Both share snoozeLayout, so exactly one
     * of them is visible.
     */
    private fun showSnoozeButton(alertType: String) {
        currentAlertType = alertType
        snoozeMinutes = prefs.getInt("snooze_duration", 15)

        binding.snoozeLayout.visibility = android.view.View.VISIBLE
        binding.snoozeText.visibility = android.view.View.VISIBLE
        binding.snoozeCountdownText.visibility = android.view.View.GONE
        binding.snoozeText.text = "⏰ Отложить уведомления на $snoozeMinutes мин"
        updateCardConstraints()
    }

    /**
     * Replaces any running countdown. It ticks once a minute and shows the remaining minutes
     * truncated. Every tick also calls checkGlucoseChange, which can end the snooze early.
     */
    private fun startSnoozeCountdown(minutes: Int, alertType: String?) {
        currentAlertType = alertType
        binding.snoozeLayout.visibility = android.view.View.VISIBLE
        binding.snoozeCountdownText.visibility = android.view.View.VISIBLE
        binding.snoozeText.visibility = android.view.View.GONE

        snoozeTimer?.cancel()

        snoozeTimer = object : CountDownTimer(minutes.toLong() * 60 * 1000, 60 * 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                val remainingMinutes = (millisUntilFinished / (60 * 1000)).toInt()
                binding.snoozeCountdownText.text = "$remainingMinutes мин без уведомления"
                checkGlucoseChange()
            }

            // When the snooze runs out, the stored last_glucose is checked again. A value still
            // out of range brings the prompt back with the same low or high type; otherwise the
            // banner stays hidden.
            override fun onFinish() {
                binding.snoozeLayout.visibility = android.view.View.GONE
                currentAlertType = null
                updateCardConstraints()

                // После окончания отложки проверяем уровень и при необходимости снова показываем кнопку
                val lastGlucose = prefs.getFloat("last_glucose", 0f)
                val lowThreshold = getLowThreshold()
                val highThreshold = getHighThreshold()

                when {
                    lastGlucose < lowThreshold -> showSnoozeButton("low")
                    lastGlucose > highThreshold -> showSnoozeButton("high")
                    else -> {
                        binding.snoozeLayout.visibility = android.view.View.GONE
                        updateCardConstraints()
                    }
                }
            }
        }.start()
        updateCardConstraints()
    }

    /**
     * The stale-data banner takes precedence over the snooze banner, and with neither visible the
     * card is anchored under the app icon. Assigning layoutParams back to the view triggers a new
     * layout pass.
     */
    private fun updateCardConstraints() {
        Log.d(TAG, "updateCardConstraints called")
        val params = binding.glucoseCard.layoutParams as ConstraintLayout.LayoutParams
        when {
            binding.oldDataLayout.visibility == android.view.View.VISIBLE -> {
                Log.d(TAG, "Setting glucoseCard constraint to oldDataLayout")
                params.topToBottom = R.id.oldDataLayout
            }
            binding.snoozeLayout.visibility == android.view.View.VISIBLE -> {
                Log.d(TAG, "Setting glucoseCard constraint to snoozeLayout")
                params.topToBottom = R.id.snoozeLayout
            }
            else -> {
                Log.d(TAG, "Setting glucoseCard constraint to appIcon")
                params.topToBottom = R.id.appIcon
            }
        }
        binding.glucoseCard.layoutParams = params
    }

    /**
     * Runs on each countdown tick and uses the one-decimal value stored by updateChart. During a
     * low snooze, a rise of more than 0.5 above the lowest value of the episode cancels the
     * snooze, and a new low is recorded instead. For example, a minimum of 3.2 with a current 3.8
     * is above 3.7, so the snooze is reset.
     */
    private fun checkGlucoseChange() {
        val currentGlucose = prefs.getFloat("last_glucose", 0f)

        if (currentAlertType == "low") {
            // A missing episode key defaults to the current value, so the first comparison can
            // neither reset nor lower anything.
            val lowEpisodeMin = prefs.getFloat("low_episode_min", currentGlucose)
            if (currentGlucose > lowEpisodeMin + 0.5f) {
                prefs.edit().remove("snooze_low_until").apply()
                snoozeTimer?.cancel()
                binding.snoozeLayout.visibility = android.view.View.GONE
                currentAlertType = null
                updateCardConstraints()
                Toast.makeText(this, "Уровень глюкозы повысился - отложка сброшена", Toast.LENGTH_SHORT).show()
            } else if (currentGlucose < lowEpisodeMin) {
                prefs.edit().putFloat("low_episode_min", currentGlucose).apply()
            }
        } else if (currentAlertType == "high") {
            val highEpisodeMax = prefs.getFloat("high_episode_max", currentGlucose)
            // Mirror of the low case: with a maximum of 14.0, a current 13.4 is below 13.5, so the
            // snooze is reset. A higher value becomes the new maximum.
            if (currentGlucose < highEpisodeMax - 0.5f) {
                prefs.edit().remove("snooze_high_until").apply()
                snoozeTimer?.cancel()
                binding.snoozeLayout.visibility = android.view.View.GONE
                currentAlertType = null
                updateCardConstraints()
                Toast.makeText(this, "Уровень глюкозы снизился - отложка сброшена", Toast.LENGTH_SHORT).show()
            } else if (currentGlucose > highEpisodeMax) {
                prefs.edit().putFloat("high_episode_max", currentGlucose).apply()
            }
        }
    }

    /**
     * Stored as Float and widened to Double. 10.0f widens to exactly 10.0.
     */
    private fun getHighThreshold(): Double = prefs.getFloat("high_threshold", 10.0f).toDouble()

    /**
     * 3.9f widens to 3.9000000953674316, so its exact value as a Double is slightly above 3.9.
     */
    private fun getLowThreshold(): Double = prefs.getFloat("low_threshold", 3.9f).toDouble()

    /**
     * Minutes are truncated. Under 2 minutes is shown as fresh, 2 to 4 minutes as a warning, and 5
     * minutes or more as critical, for example 7 minutes. A timestamp in the future gives a
     * negative age and counts as fresh.
     */
    private fun getDataFreshness(mills: Long): Pair<String, Int> {
        val minutesAgo = (System.currentTimeMillis() - mills) / (1000 * 60)
        return when {
            minutesAgo < 2 -> Pair("Только что", R.color.normal)
            minutesAgo < 5 -> Pair("$minutesAgo мин назад", R.color.warning)
            minutesAgo < 30 -> Pair("$minutesAgo мин назад", R.color.critical)
            else -> Pair("$minutesAgo мин назад", R.color.critical)
        }
    }

    /**
     * A null stored value becomes an empty string, so callers only need isEmpty.
     */
    private fun getApiKey(): String = prefs.getString("api_key", "") ?: ""

    private fun getStatusText(status: GlucoseStatus): String {
        return when (status) {
            GlucoseStatus.CRITICAL_LOW -> "Очень низкий"
            GlucoseStatus.CRITICAL_HIGH -> "Очень высокий"
            GlucoseStatus.LOW -> "Ниже нормы"
            GlucoseStatus.HIGH -> "Высокий"
            GlucoseStatus.NORMAL -> "Нормальный"
        }
    }

    /**
     * Flat and any unrecognised trend name fall through to the right arrow.
     */
    private fun getDirectionSymbol(direction: String): String {
        return when (direction) {
            "FortyFiveDown" -> "↘"
            "DoubleDown" -> "↓↓"
            "SingleDown" -> "↓"
            "SingleUp" -> "↑"
            "FortyFiveUp" -> "↗"
            "DoubleUp" -> "↑↑"
            else -> "→"
        }
    }

    /**
     * prefs and the two managers are assigned before any setup call, since almost all of them read
     * prefs. Listeners and the chart thresholds come before history and statistics, and
     * constraints are fixed before the stale-data check.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        supportActionBar?.hide()

        prefs = getSharedPreferences("dialight_prefs", MODE_PRIVATE)
        historyManager = GlucoseHistoryManager(this)
        reportGenerator = GlucoseReportGenerator(this)

        Log.d(TAG, "onCreate called")
        debugLayoutVisibility()

        setupUI()
        setupChart()
        loadInitialHistory()
        updateStatistics()
        startAutoRefresh()
        setupSnoozeLayout()
        setupOldDataLayout()

        updateCardConstraints()
        checkOldDataStatus()
    }

    /**
     * CountDownTimer is not tied to the lifecycle, so both timers are cancelled here to stop their
     * callbacks from touching views after the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy called")
        refreshJob?.cancel()
        snoozeTimer?.cancel()
        oldDataTimer?.cancel()
    }

    /**
     * Runs after onCreate and on every return to the screen. It recovers a missing history entry,
     * fetches a reading, restarts background monitoring when that is enabled and the service is
     * not running, and resyncs the snooze countdown from its stored deadline.
     */
    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume called")

        // Проверяем пропущенные данные
        checkForMissingData()

        if (getApiKey().isNotEmpty()) {
            loadGlucoseData()
            val monitoringEnabled = prefs.getBoolean("background_monitoring_enabled", false) // По умолчанию false
            val apiKey = prefs.getString("api_key", "") ?: ""

            if (monitoringEnabled && apiKey.isNotEmpty()) {
                if (!GlucoseMonitorService.isRunning(this)) {
                    Log.d(TAG, "Service not running, restarting...")
                    GlucoseMonitorService.start(this)
                }
            }
        }
        checkSnoozeStatus()
        checkOldDataStatus()
        debugLayoutVisibility()
    }

    /**
     * Only writes logs: the banner and card visibility codes and the stale-data preferences.
     */
    private fun debugLayoutVisibility() {
        Log.d(TAG, "=== LAYOUT VISIBILITY DEBUG ===")
        Log.d(TAG, "snoozeLayout visibility: ${binding.snoozeLayout.visibility}")
        Log.d(TAG, "oldDataLayout visibility: ${binding.oldDataLayout.visibility}")
        Log.d(TAG, "glucoseCard visibility: ${binding.glucoseCard.visibility}")
        Log.d(TAG, "data_is_old: ${prefs.getBoolean("data_is_old", false)}")
        Log.d(TAG, "old_data_acknowledged: ${prefs.getBoolean("old_data_acknowledged", false)}")
        Log.d(TAG, "old_data_check_enabled: ${prefs.getBoolean("old_data_check_enabled", false)}")
        Log.d(TAG, "old_data_threshold_minutes: ${prefs.getInt("old_data_threshold_minutes", 15)}")
        Log.d(TAG, "isOldDataWarningVisible: $isOldDataWarningVisible")
        Log.d(TAG, "=================================")
    }

    /**
     * The key is re-checked on every pass, so a key entered in settings starts polling without a
     * restart. lifecycleScope keeps the loop running while the activity is paused and cancels it
     * on destroy.
     */
    private fun startAutoRefresh() {
        refreshJob = lifecycleScope.launch {
            while (isActive) {
                if (getApiKey().isNotEmpty()) {
                    loadGlucoseData()
                }
                delay(50000)
            }
        }
    }

    /**
     * The deadline is the current time plus the duration in milliseconds. For example, 15 minutes
     * gives 900,000 ms. Only the key for the current alert type is written, but the countdown
     * starts either way.
     */
    private fun snoozeCurrentAlert() {
        snoozeMinutes = prefs.getInt("snooze_duration", 15)
        val currentTime = System.currentTimeMillis()
        val snoozeUntil = currentTime + (snoozeMinutes * 60 * 1000L)

        if (currentAlertType == "low") {
            prefs.edit().putLong("snooze_low_until", snoozeUntil).apply()
        } else if (currentAlertType == "high") {
            prefs.edit().putLong("snooze_high_until", snoozeUntil).apply()
        }

        startSnoozeCountdown(snoozeMinutes, currentAlertType)
        Toast.makeText(this, "Уведомления отложены на $snoozeMinutes минут", Toast.LENGTH_SHORT).show()
    }

    /**
     * The checks run in order: a key must be set, the history must not be empty, and at least one
     * sorted reading must fall within the last 24 hours. The thresholds go to the report as Float,
     * and the report is built in a coroutine on lifecycleScope.
     */
    private fun exportToPdf() {
        if (getApiKey().isEmpty()) {
            Toast.makeText(this, "Введите API ключ в настройках", Toast.LENGTH_SHORT).show()
            return
        }

        if (glucoseHistory.isEmpty()) {
            Toast.makeText(this, "Нет данных для экспорта", Toast.LENGTH_SHORT).show()
            return
        }

        val lowThreshold = prefs.getFloat("low_threshold", 3.9f)
        val highThreshold = prefs.getFloat("high_threshold", 10.0f)

        val sortedHistory = glucoseHistory.sortedBy { it.timestamp }

        val currentTime = System.currentTimeMillis()
        val last24hData = sortedHistory.filter { it.timestamp > currentTime - 24 * 60 * 60 * 1000 }

        if (last24hData.isEmpty()) {
            Toast.makeText(this, "Нет данных за последние 24 часа", Toast.LENGTH_SHORT).show()
            return
        }

        Toast.makeText(this, "Начинаем генерацию отчета...", Toast.LENGTH_SHORT).show()

        lifecycleScope.launch {
            reportGenerator.generateAndShareReport(last24hData, lowThreshold, highThreshold)
        }
    }
}

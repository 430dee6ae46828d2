/*
 * Runs as a foreground Android service that repeatedly fetches the latest glucose reading. It
 * raises threshold, rapid-change, stale-data and network-problem notifications, saves history, and
 * refreshes the widgets and the ongoing status notification. Control enters through
 * onStartCommand, which puts the service in the foreground and launches performGlucoseCheck; each
 * completed check ends in scheduleNextCheck, which sets an AlarmManager alarm that re-enters
 * onStartCommand and also starts a coroutine job, keeping the loop alive. A new reading flows
 * through processGlucoseData, while failed requests go to handleError, which after three
 * consecutive failures stretches the interval from one minute to five until new data arrives.
 * Dedup keys, error counters and notification flags are mirrored into the "dialight_prefs"
 * SharedPreferences and reloaded in onCreate, so they survive the service being killed and
 * recreated.
 */
package com.example.dialightmonitor

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ServiceInfo
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import android.os.PowerManager
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Extends LifecycleService so that the lifecycleScope used for every check is tied to the service
 * lifecycle.
 */
class GlucoseMonitorService : LifecycleService() {

    /**
     * Static helpers that other components call without holding a service instance; they reach the
     * service only through intents and alarms.
     */
    companion object {
        private const val TAG = "GlucoseMonitorService"
        /**
         * Used by startForeground with createBaseNotification, and by updateErrorNotification and
         * updateForegroundNotification, so each post replaces the previous ongoing content instead
         * of adding a new notification.
         */
        const val NOTIFICATION_ID = 1
        const val CHANNEL_ID = "glucose_monitor_channel"
        const val ALERT_CHANNEL_ID = "glucose_alert_channel"
        const val OLD_DATA_CHANNEL_ID = "old_data_channel"
        /**
         * Delivered by the alarm from scheduleExactCheck; onStartCommand treats it exactly like
         * ACTION_FORCE_CHECK and runs a check at once.
         */
        const val ACTION_SCHEDULE_NEXT_CHECK = "com.example.dialightmonitor.SCHEDULE_NEXT_CHECK"
        /**
         * Sent by start() and by the "Перезапустить" button of the error-mode notification.
         */
        const val ACTION_FORCE_CHECK = "com.example.dialightmonitor.FORCE_CHECK"
        /**
         * Default delay passed to scheduleNextCheck through currentCheckIntervalMs; exitErrorMode
         * and onCreate restore it when not in error mode.
         */
        private const val CHECK_INTERVAL_MS = 60_000L // 60 seconds - нормальный режим
        private const val ERROR_CHECK_INTERVAL_MS = 300_000L // 5 минут - режим ошибок
        /**
         * handleError switches to ERROR_CHECK_INTERVAL_MS when the consecutive failure count
         * reaches this value. Only a new reading sets the count back to zero, so a repeated old
         * reading neither counts as a failure nor ends the streak.
         */
        private const val MAX_CONSECUTIVE_ERRORS = 3
        /**
         * Low and high alerts use separate ids, so one can be cancelled on snooze or return to
         * normal without touching the other.
         */
        const val LOW_GLUCOSE_NOTIFICATION_ID = 10
        const val HIGH_GLUCOSE_NOTIFICATION_ID = 11
        const val OLD_DATA_NOTIFICATION_ID = 20
        /**
         * Shared by showNetworkErrorNotification and showErrorModeNotification, so whichever is
         * posted later replaces the other, and a single cancel of this id clears both.
         */
        const val NETWORK_ERROR_NOTIFICATION_ID = 21
        /**
         * Upper bound for the per-check wake lock; the system drops the lock by itself after this
         * time if releaseWakeLock is not reached.
         */
        private const val WAKELOCK_TIMEOUT_MS = 120_000L // 2 минуты

        /**
         * Compares the class names of running services reported by ActivityManager with this
         * class; on recent Android versions getRunningServices reports only the caller's own
         * services, which is all this comparison needs.
         */
        fun isRunning(context: Context): Boolean {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val services = manager.getRunningServices(Integer.MAX_VALUE)
            if (services.isEmpty()) return false
            return services.any { it.service.className == GlucoseMonitorService::class.java.name }
        }

        /**
         * The intent action and the request code are both fixed, so every call produces a matching
         * PendingIntent and AlarmManager replaces any earlier pending alarm instead of stacking a
         * second one. FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
         */
        fun scheduleExactCheck(context: Context, delayMs: Long = 60_000L) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = Intent(context, GlucoseMonitorService::class.java).apply {
                action = ACTION_SCHEDULE_NEXT_CHECK
            }

            val pendingIntent = PendingIntent.getService(
                context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // Wall-clock trigger to match RTC_WAKEUP; with the default delay of 60_000 ms and a
            // current time T, the alarm fires at T + 60_000 and wakes the device if it sleeps.
            val triggerTime = System.currentTimeMillis() + delayMs

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // From Android 12, exact alarms need the exact-alarm permission; without it
                    // the inexact setAndAllowWhileIdle is used, which may fire later than
                    // triggerTime but still runs in Doze.
                    if (alarmManager.canScheduleExactAlarms()) {
                        alarmManager.setExactAndAllowWhileIdle(
                            AlarmManager.RTC_WAKEUP,
                            triggerTime,
                            pendingIntent
                        )
                        Log.d(TAG, "Scheduled exact alarm for ${Date(triggerTime)}")
                    } else {
                        alarmManager.setAndAllowWhileIdle(
                            AlarmManager.RTC_WAKEUP,
                            triggerTime,
                            pendingIntent
                        )
                    }
                } else {
                    // Below Android 12, exact alarms need no permission check.
                    alarmManager.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP,
                        triggerTime,
                        pendingIntent
                    )
                }
            } catch (e: SecurityException) {
                // Reached when the platform refuses the idle-allowed call; the plain set fallback
                // may be deferred while the device is idle.
                Log.e(TAG, "Security exception scheduling alarm: ${e.message}")
                try {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent)
                } catch (fallbackError: Exception) {
                    Log.e(TAG, "Failed to schedule even basic alarm: ${fallbackError.message}")
                }
            }
        }

        /**
         * Starting with ACTION_FORCE_CHECK makes onStartCommand run a check immediately. If the
         * platform refuses the foreground start, for example under background start limits, a
         * zero-delay alarm is set so the service is started through the alarm's PendingIntent
         * instead.
         */
        fun start(context: Context) {
            val intent = Intent(context, GlucoseMonitorService::class.java).apply {
                action = ACTION_FORCE_CHECK
            }
            try {
                context.startForegroundService(intent)
                Log.d(TAG, "Service started successfully")
            } catch (e: Exception) {
                Log.e(TAG, "Failed to start service: ${e.message}")
                scheduleExactCheck(context, 0)
            }
        }

        /**
         * Stopping triggers onDestroy, which itself schedules a restart in 10 seconds when an API
         * key exists and background monitoring is enabled. Monitoring therefore stays off only if
         * one of those settings is cleared.
         */
        fun stop(context: Context) {
            val intent = Intent(context, GlucoseMonitorService::class.java)
            try {
                context.stopService(intent)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to stop service: ${e.message}")
            }
        }
    }

    private lateinit var notificationManager: NotificationManager
    private lateinit var alarmManager: AlarmManager

    /**
     * Internal rather than private, so code elsewhere in the module can reach the same
     * SharedPreferences instance opened in onCreate.
     */
    internal lateinit var prefs: SharedPreferences
    /**
     * Guards against overlapping checks. It is set at the start of performGlucoseCheck and cleared
     * in its finally block and in onDestroy; a call that finds it set returns without scheduling
     * anything.
     */
    private var isChecking = false
    /**
     * Holds only the job launched by scheduleNextCheck; checks launched directly from
     * onStartCommand are not stored here and are not cancelled through it.
     */
    private var checkJob: Job? = null
    /**
     * Set once startForeground succeeds; updateErrorNotification and updateForegroundNotification
     * return early while it is false, so they never post before the service is in the foreground.
     */
    private var isInForeground = false
    /**
     * Together with isInForeground, marks that onStartCommand already went through
     * startForeground, so later start commands skip that step and only run a check.
     */
    private var isServiceStarted = false

    private lateinit var historyManager: GlucoseHistoryManager
    /**
     * Counts processed new readings; loaded in onCreate and persisted as "history_counter" on
     * every increment.
     */
    private var historyCounter = 0
    /**
     * Wall-clock time of the last check that produced a new reading; shown in the ongoing
     * notification and persisted as "last_success_time".
     */
    private var lastSuccessTime: Long = 0
    private var wakeLock: PowerManager.WakeLock? = null
    private lateinit var changeDetector: GlucoseChangeDetector
    private var lastDataTime: Long = 0
    /**
     * Key of the last processed reading in the form "<mills>_<sgv>". While it is null,
     * checkIfDataIsNew treats any reading as new.
     */
    private var lastDataId: String? = null
    /**
     * Each flag lets its notification appear once per stale episode. They are persisted so a
     * recreated service does not repeat a notification already shown, and resetOldDataFlags clears
     * both when a new reading arrives.
     */
    private var oldDataNotificationShown = false
    private var networkErrorNotificationShown = false
    private var oldDataStartTime: Long = 0

    	// Переменные для системы ошибок
    private var consecutiveErrorCount = 0  // Счетчик последовательных ошибок
    /**
     * Restored from "error_mode_enabled" in onCreate, so a restarted service keeps the five-minute
     * interval.
     */
    private var errorMode = false  // Режим ожидания (после 3+ ошибок)
    /**
     * Only ever CHECK_INTERVAL_MS or ERROR_CHECK_INTERVAL_MS; read as the default argument of
     * scheduleNextCheck.
     */
    private var currentCheckIntervalMs = CHECK_INTERVAL_MS  // Текущий интервал проверки
    /**
     * Formats times for the ongoing notification as hours and minutes in the device locale.
     */
    private val dateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())


    /**
     * Creates a fresh lock on every call and overwrites the field. PARTIAL_WAKE_LOCK keeps the CPU
     * running while the request and processing finish, and the timeout bounds how long it is held.
     * A failure to create or acquire the lock is only logged, and the check runs on without it.
     */
    private fun acquireWakeLock() {
        try {
            val powerManager = getSystemService(POWER_SERVICE) as PowerManager
            wakeLock = powerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "DiaLightMonitor::GlucoseCheckWakeLock"
            )
            wakeLock?.acquire(WAKELOCK_TIMEOUT_MS)
            Log.d(TAG, "WakeLock acquired")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to acquire WakeLock: ${e.message}")
        }
    }

    /**
     * Called when the server returns the reading already processed, so that reading's own
     * timestamp shows how long no new data has arrived. With the default threshold of 15 minutes,
     * thresholdMillis is 900_000; a reading 20 minutes old gives ageMillis 1_200_000, which is
     * above it, so the data is marked old and the notification is raised once for this episode.
     * Does nothing unless "old_data_check_enabled" is set.
     */
    private fun checkForOldData(timestamp: Long, sgv: String) {
        if (!prefs.getBoolean("old_data_check_enabled", false)) {
            return
        }

        val thresholdMinutes = prefs.getInt("old_data_threshold_minutes", 15)
        val currentTime = System.currentTimeMillis()
        val ageMillis = currentTime - timestamp
        val thresholdMillis = thresholdMinutes * 60 * 1000L

        // An ageMillis exactly equal to the threshold still counts as fresh.
        if (ageMillis > thresholdMillis) {
            if (!oldDataNotificationShown) {
                showOldDataNotification(ageMillis, thresholdMinutes)
                oldDataNotificationShown = true
                oldDataStartTime = currentTime

                // Persisting the flag and start time lets onCreate restore them, so a recreated
                // service does not notify again for the same episode.
                prefs.edit().apply {
                    putBoolean("old_data_notification_shown", true)
                    putLong("old_data_start_time", currentTime)
                    apply()
                }
            }

            // Written on every stale check, not only the first, so the flag stays true for the
            // whole episode.
            prefs.edit().putBoolean("data_is_old", true).apply()
            Log.d(TAG, "Setting data_is_old = true, timeDiff: $ageMillis ms")
        } else {
            // Clearing the shown flag once the reading is young again lets the next stale episode
            // notify anew.
            if (oldDataNotificationShown) {
                oldDataNotificationShown = false
                prefs.edit().putBoolean("old_data_notification_shown", false).apply()
            }
            prefs.edit().putBoolean("data_is_old", false).apply()
        }
    }

    /**
     * Error-path variant, used when no reading could be fetched. The age comes from
     * "last_timestamp", which processGlucoseData writes for the last new reading; a stored 0 means
     * no reading was ever saved, so nothing is judged. Unlike checkForOldData, it never clears the
     * flags when the data is still young. Once the data is stale, it also posts the
     * network-problem notification, again at most once per episode.
     */
    private fun checkForOldDataOnError() {
        if (!prefs.getBoolean("old_data_check_enabled", false)) {
            return
        }

        val lastTimestamp = prefs.getLong("last_timestamp", 0L)
        if (lastTimestamp == 0L) return

        val thresholdMinutes = prefs.getInt("old_data_threshold_minutes", 15)
        val currentTime = System.currentTimeMillis()
        val ageMillis = currentTime - lastTimestamp
        val thresholdMillis = thresholdMinutes * 60 * 1000L

        if (ageMillis > thresholdMillis) {
            if (!oldDataNotificationShown) {
                showOldDataNotification(ageMillis, thresholdMinutes)
                oldDataNotificationShown = true
                oldDataStartTime = currentTime

                prefs.edit().apply {
                    putBoolean("old_data_notification_shown", true)
                    putLong("old_data_start_time", currentTime)
                    apply()
                }
            }

            prefs.edit().putBoolean("data_is_old", true).apply()

            // The network notification is raised only together with stale data; a failed request
            // while the last reading is still fresh only updates the ongoing notification through
            // handleError.
            if (!networkErrorNotificationShown) {
                showNetworkErrorNotification()
                networkErrorNotificationShown = true
                prefs.edit().putBoolean("network_error_notification_shown", true).apply()
            }
        }
    }

    /**
     * Returns true and records the reading when its key differs from the last one, and false when
     * the same reading comes back. For example, mills 5000 with sgv 120 gives "5000_120", and a
     * second call with the same response returns false. The key and time are persisted and
     * reloaded in onCreate, so a recreated service does not process the same reading twice.
     */
    private fun checkIfDataIsNew(response: GlucoseResponse): Boolean {
    // Создаем уникальный ID для отслеживания
            val currentDataId = "${response.mills}_${response.sgv}"
            val currentTime = response.mills

    // Если это первое получение данных или данные отличаются
            if (lastDataId == null || currentDataId != lastDataId) {
           // Обновляем время и ID последних данных
            lastDataId = currentDataId
            lastDataTime = currentTime

            prefs.edit()
            .putString("last_data_id", currentDataId)
            .putLong("last_data_time", currentTime)
            .apply()

        return true
    }

            return false
        }

    /**
     * Detection and rate limiting both live in changeDetector. A notification is shown only when
     * checkRapidChange reports a change and canShowNotification allows it, and
     * saveNotificationTime is called only after a notification was actually shown.
     */
    private fun checkRapidGlucoseChange(data: GlucoseData) {
        val rapidChange = changeDetector.checkRapidChange(data)

        if (rapidChange != null && changeDetector.canShowNotification()) {
            val title = if (rapidChange.isRapidRise()) {
                "⚡ БЫСТРЫЙ РОСТ ГЛЮКОЗЫ"
            } else {
                "⚡ БЫСТРОЕ ПАДЕНИЕ ГЛЮКОЗЫ"
            }

            val arrow = if (rapidChange.isRapidRise()) "↑↑" else "↓↓"
            val sign = if (rapidChange.isRapidRise()) "+" else "-"

            // A rise with absolute change 2.34 over 15 minutes from 5.1 to 7.4 becomes "↑↑ +2.3
            // ммоль/л за 15 мин (5.1→7.4)". Locale.US keeps a dot as the decimal separator, and
            // the sign comes from the direction rather than from the change value.
            val message = buildString {
                append(arrow)
                append(" ")
                append(sign)
                append(String.format(Locale.US, "%.1f", rapidChange.getAbsoluteChange()))
                append(" ммоль/л за ")
                append(rapidChange.getDurationMinutes())
                append(" мин")
                append(" (${String.format(Locale.US, "%.1f→%.1f", rapidChange.getStartValue(), rapidChange.getEndValue())}")
                append(")")
            }

            showRapidChangeNotification(title, message, rapidChange.isRapidRise())
            changeDetector.saveNotificationTime()
        }
    }

    /**
     * Placeholder content for startForeground before the first reading is processed; minimum
     * priority and secret visibility keep it unobtrusive, and a tap opens MainActivity.
     */
    private fun createBaseNotification(): Notification {
        val builder = NotificationCompat.Builder(this, CHANNEL_ID).apply {
            setContentTitle("DiaLight Monitor")
            setContentText("Мониторинг глюкозы активен")
            setSmallIcon(R.drawable.ic_glucose_notification)
            setOngoing(true)
            setPriority(NotificationCompat.PRIORITY_MIN)
            setCategory(NotificationCompat.CATEGORY_SERVICE)
            setVisibility(NotificationCompat.VISIBILITY_SECRET)
            val pendingIntent = PendingIntent.getActivity(
                this@GlucoseMonitorService,
                0,
                Intent(this@GlucoseMonitorService, MainActivity::class.java),
                PendingIntent.FLAG_IMMUTABLE
            )
            setContentIntent(pendingIntent)
        }
        return builder.build()
    }

    /**
     * Creates the three channels used by every notification in the service. Creating a channel
     * whose id already exists does not change its sound or vibration, so edits to those settings
     * here reach only installs where the channel does not exist yet.
     */
    private fun createNotificationChannel() {
        // Канал для постоянного уведомления
        val serviceChannel = NotificationChannel(
            CHANNEL_ID,
            "Мониторинг глюкозы",
            NotificationManager.IMPORTANCE_MIN
        ).apply {
            // Minimum importance with no sound, light or vibration, since this channel carries
            // only the ongoing service notification.
            description = "Постоянное уведомление мониторинга"
            enableLights(false)
            lightColor = Color.BLUE
            enableVibration(false)
            setShowBadge(false)
            lockscreenVisibility = Notification.VISIBILITY_SECRET
            setSound(null, null)
        }
        notificationManager.createNotificationChannel(serviceChannel)

        // Канал для уведомлений об уровнях глюкозы
        val alertChannel = NotificationChannel(
            ALERT_CHANNEL_ID,
            "Уведомления глюкозы",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            // Carries the low and high alerts, the stale-data alert and the rapid-change alerts.
            description = "Уведомления о низком/высоком уровне глюкозы"
            enableLights(true)
            lightColor = Color.RED
            enableVibration(true)
            vibrationPattern = longArrayOf(0, 500, 200, 500)
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null)
        }
        notificationManager.createNotificationChannel(alertChannel)

        // Канал для уведомлений о старых данных и ошибках сети
        val oldDataChannel = NotificationChannel(
            OLD_DATA_CHANNEL_ID,
            "Уведомления о проблемах",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            // Carries the network-problem and error-mode notifications, and uses the alarm sound
            // rather than the notification sound.
            description = "Уведомления о старых данных и проблемах с сетью"
            enableLights(true)
            lightColor = Color.YELLOW
            enableVibration(true)
            vibrationPattern = longArrayOf(0, 500, 200, 500)
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM), null)
        }
        notificationManager.createNotificationChannel(oldDataChannel)
    }

    	// ========== МЕТОДЫ ДЛЯ РЕЖИМА ОШИБОК ==========

    	private fun enterErrorMode() {
        // Changes state only; the five-minute interval takes effect through scheduleNextCheck's
        // default argument at the end of the current check. The flag and entry time are persisted
        // so onCreate restores error mode after a restart.
        errorMode = true
        currentCheckIntervalMs = ERROR_CHECK_INTERVAL_MS
        Log.w(TAG, "🔄 ENTERING ERROR MODE: checks every 5 minutes")

        val editor = prefs.edit()
        editor.putBoolean("error_mode_enabled", true)
        editor.putLong("error_mode_entered_time", System.currentTimeMillis())
        editor.apply()

        showErrorModeNotification()
    }

    	/**
    	 * Called only after a new reading. It also resets the failure count, and cancelling
    	 * NETWORK_ERROR_NOTIFICATION_ID removes the error-mode notification along with any
    	 * network-problem notification sharing that id.
    	 */
    	private fun exitErrorMode() {
        errorMode = false
        currentCheckIntervalMs = CHECK_INTERVAL_MS
        consecutiveErrorCount = 0
        Log.i(TAG, "✅ EXITING ERROR MODE: returning to normal checks every 1 minute")

        val editor = prefs.edit()
        editor.putBoolean("error_mode_enabled", false)
        editor.putInt("consecutive_error_count", 0)
        editor.remove("error_mode_entered_time")
        editor.apply()

        // Убираем уведомление о режиме ошибок
        notificationManager.cancel(NETWORK_ERROR_NOTIFICATION_ID)
    }

    	/**
    	 * Counts failures across checks. The third failure in a row raises the count to 3, which
    	 * reaches MAX_CONSECUTIVE_ERRORS and enters error mode; a fourth failure only updates the
    	 * count because errorMode is already true. The ongoing notification is updated before
    	 * error mode is entered, so at the third failure it already shows the waiting status.
    	 */
    	private fun handleError(errorMessage: String) {
        consecutiveErrorCount++
        prefs.edit().putInt("consecutive_error_count", consecutiveErrorCount).apply()

        Log.d(TAG, "Error ${consecutiveErrorCount}/${MAX_CONSECUTIVE_ERRORS}: $errorMessage")

        // Обновляем уведомление
        updateErrorNotification(consecutiveErrorCount, errorMessage)

        // Переходим в режим ошибки после 3 последовательных ошибок
        if (!errorMode && consecutiveErrorCount >= MAX_CONSECUTIVE_ERRORS) {
            enterErrorMode()
        }
    }

    	/**
    	 * Runs one check cycle: guard, wake lock, request on the IO dispatcher, then one of three
    	 * outcomes (new-reading processing, stale-data handling for a repeated reading, or error
    	 * handling). A completed or failed check ends by scheduling the next one.
    	 */
    	suspend fun performGlucoseCheck(apiKey: String) {
        // A skipped call returns before scheduleNextCheck and relies on the running check to
        // schedule the next one.
        if (isChecking) {
            Log.d(TAG, "Check already in progress, skipping...")
            return
        }

        isChecking = true
        // Acquired before the try, so the finally block always releases it.
        acquireWakeLock()

        try {
            Log.d(TAG, "Starting glucose check... Error mode: $errorMode, Interval: ${currentCheckIntervalMs/1000}sec")

            // Выполняем запрос
            val response: Response<List<GlucoseResponse>> = withContext(Dispatchers.IO) {
                performGlucoseCheckResponse(apiKey)
            }

            val responseBody = response.body()
            // Only the first element of the list is used; an unsuccessful code, a null body and an
            // empty list are all treated as failures.
            if (response.isSuccessful && !responseBody.isNullOrEmpty()) {
                val responseData = responseBody.first()

                    if (checkIfDataIsNew(responseData)) {
                        // Это новые данные
                        val glucoseData = GlucoseData(
                            sgv = responseData.sgv,
                            delta = responseData.delta,
                            direction = responseData.direction,
                            mills = responseData.mills,
                            device = responseData.device,
                            dateString = responseData.dateString
                        )

                        // Runs before lastSuccessTime is updated, so the ongoing notification
                        // built inside it shows the previous success time.
                        processGlucoseData(glucoseData)
                        lastSuccessTime = System.currentTimeMillis()

                        // Сохраняем время успешного обновления
                        prefs.edit().putLong("last_success_time", lastSuccessTime).apply()

                        // Сбрасываем флаги старых данных
                        resetOldDataFlags()

                        // Если был в режиме ошибки - выходим
                        if (errorMode) {
                            exitErrorMode()
                        }

                        // Сбрасываем счетчик ошибок при успехе
                        consecutiveErrorCount = 0
                        // Also runs outside error mode, so a streak of one or two failures starts
                        // over after any new reading.
                        prefs.edit().putInt("consecutive_error_count", 0).apply()

                        // Убираем все уведомления об ошибках
                        notificationManager.cancel(OLD_DATA_NOTIFICATION_ID)
                        notificationManager.cancel(NETWORK_ERROR_NOTIFICATION_ID)
                        networkErrorNotificationShown = false
                        prefs.edit().putBoolean("network_error_notification_shown", false).apply()

                        Log.d(TAG, "✅ SUCCESS: Glucose check and SAVE successful: ${String.format(Locale.US, "%.1f", glucoseData.toMmol())} ммоль/Л")

                    } else {
                        // A repeated reading is not a failure; only its age decides whether the
                        // stale-data notification appears.
                        Log.w(TAG, "Received old data (same as before)")
                        checkForOldData(responseData.mills, responseData.sgv.toString())
                    }
            } else {
                val errorMsg = "Response not successful: ${response.code()}"
                Log.w(TAG, errorMsg)
                // On the failure that enters error mode, the network-problem notification that
                // checkForOldDataOnError may post next replaces the error-mode notification, since
                // both use the same id.
                handleError(errorMsg)
                checkForOldDataOnError()
            }

        } catch (e: Exception) {
            // Проверяем, является ли ошибка преднамеренной отменой
            if (e is CancellationException) {
                // Cancellation, for example when the service is destroyed mid-request, is not
                // counted as a failure.
                Log.d(TAG, "Glucose check cancelled (normal behavior)")
            } else {
                Log.e(TAG, "❌ Error during glucose check: ${e.message}")
                handleError(e.message ?: "Unknown error")
                checkForOldDataOnError()
            }
        } finally {
            // Runs on every path, so neither the guard nor the wake lock outlives a check.
            isChecking = false
            releaseWakeLock()
            // Небольшая задержка
            delay(100)
        }

        // Планируем следующую проверку
        scheduleNextCheck()
    }

    /**
     * Rounds to one decimal before comparing with the thresholds (defaults 3.9 and 10.0); 3.86
     * rounds to 3.9, which is not below 3.9, so it counts as NORMAL. It then tracks the low or
     * high episode for snooze resets, posts or cancels alerts, and saves history and the last
     * values. Finally it refreshes the ongoing notification and both widgets, and checks for rapid
     * change.
     */
    private fun processGlucoseData(glucoseData: GlucoseData) {
        val glucoseMmol = glucoseData.toMmol()
        val lowThreshold = prefs.getFloat("low_threshold", 3.9f).toDouble()
        val highThreshold = prefs.getFloat("high_threshold", 10.0f).toDouble()

        val roundedGlucose = String.format(Locale.US, "%.1f", glucoseMmol).toDouble()
        val roundedDelta = String.format(Locale.US, "%.1f", glucoseData.deltaToMmol()).toDouble()

        // Low is tested first, so a value that meets both conditions counts as low.
        val alertStatus = when {
            roundedGlucose < lowThreshold -> GlucoseAlertStatus.CRITICAL_LOW
            roundedGlucose > highThreshold -> GlucoseAlertStatus.CRITICAL_HIGH
            else -> GlucoseAlertStatus.NORMAL
        }

        val currentTime = System.currentTimeMillis()
        // Read before the episode logic below, so a snooze removed there takes effect from the
        // next reading, not for this reading's alert decision.
        val lowSnoozeUntil = prefs.getLong("snooze_low_until", 0L)
        val highSnoozeUntil = prefs.getLong("snooze_high_until", 0L)
        //cброс сна уведомлений
        when {
            // Логика для НИЗКОГО уровня (проверяем СНАЧАЛА)
            roundedGlucose < lowThreshold -> {
                // On the first low reading of an episode the key is absent and the default makes
                // the current value the episode minimum, which the branch below then stores.
                val currentEpisodeMin = prefs.getFloat("low_episode_min", roundedGlucose.toFloat())

                // With an episode minimum of 3.0, a reading of 3.6 exceeds 3.5, so the snooze is
                // lifted and 3.6 becomes the new reference. A reading of 3.4 changes nothing, and
                // 2.9 becomes the new minimum while the snooze stays.
                if (roundedGlucose > currentEpisodeMin + 0.5) {
                    // Глюкоза выросла на > 0.5 ммоль/л - СБРАСЫВАЕМ таймер сна
                    prefs.edit()
                        .remove("snooze_low_until")
                        .apply()
                    prefs.edit()
                        .putFloat("low_episode_min", roundedGlucose.toFloat())
                        .apply()
                    Log.d(TAG, "Low alert snooze reset: glucose rose more than 0.5")
                } else if (roundedGlucose <= currentEpisodeMin) {
                    // Обновляем минимум, но БЕЗ сброса таймера
                    prefs.edit()
                        .putFloat("low_episode_min", roundedGlucose.toFloat())
                        .apply()
                }
            }

            // Логика для ВЫСОКОГО уровня (проверяем ПОСЛЕ низкого)
            roundedGlucose > highThreshold -> {
                val currentEpisodeMax = prefs.getFloat("high_episode_max", roundedGlucose.toFloat())

                // Mirrors the low case: with an episode maximum of 15.0, a reading of 14.4 is
                // below 14.5, so the high snooze is lifted and 14.4 becomes the reference. A
                // reading of 15.2 only raises the maximum.
                if (roundedGlucose < currentEpisodeMax - 0.5) {
                    // Глюкоза упала на > 0.5 ммоль/л - СБРАСЫВАЕМ таймер сна
                    prefs.edit()
                        .remove("snooze_high_until")
                        .apply()
                    prefs.edit()
                        .putFloat("high_episode_max", roundedGlucose.toFloat())
                        .apply()
                    Log.d(TAG, "High alert snooze reset: glucose dropped more than 0.5")
                } else if (roundedGlucose >= currentEpisodeMax) {
                    // Обновляем максимум, но БЕЗ сброса таймера
                    prefs.edit()
                        .putFloat("high_episode_max", roundedGlucose.toFloat())
                        .apply()
                }
            }

            // Логика для НОРМАЛЬНОГО уровня
            else -> {
                // A normal reading ends both episodes, so the next out-of-range reading starts a
                // new reference value.
                prefs.edit()
                    .remove("low_episode_min")
                    .remove("high_episode_max")
                    .apply()
            }
        }


        // A snooze time of 0, the default, means never snoozed, so the alert is posted on every
        // low or high reading and replaces the previous one under the same id. While snoozed, the
        // existing alert is removed instead.
        when (alertStatus) {
            GlucoseAlertStatus.CRITICAL_LOW -> {
                if (currentTime > lowSnoozeUntil) {
                    showGlucoseAlert(
                        title = "⚠️ Низкий уровень глюкозы",
                        message = "Текущий уровень: ${String.format(Locale.US, "%.1f", roundedGlucose)} ммоль/л",
                        notificationId = LOW_GLUCOSE_NOTIFICATION_ID,
                        color = Color.RED,
                        alertType = "low"
                    )
                } else {
                    notificationManager.cancel(LOW_GLUCOSE_NOTIFICATION_ID)
                }
            }

            GlucoseAlertStatus.CRITICAL_HIGH -> {
                if (currentTime > highSnoozeUntil) {
                    showGlucoseAlert(
                        title = "⚠️ Высокий уровень глюкозы",
                        message = "Текущий уровень: ${String.format(Locale.US, "%.1f", roundedGlucose)} ммоль/л",
                        notificationId = HIGH_GLUCOSE_NOTIFICATION_ID,
                        color = Color.RED,
                        alertType = "high"
                    )
                } else {
                    notificationManager.cancel(HIGH_GLUCOSE_NOTIFICATION_ID)
                }
            }

            GlucoseAlertStatus.NORMAL -> {
                notificationManager.cancel(LOW_GLUCOSE_NOTIFICATION_ID)
                notificationManager.cancel(HIGH_GLUCOSE_NOTIFICATION_ID)
                prefs.edit()
                    .remove("low_episode_min")
                    .remove("high_episode_max")
                    .apply()
            }
            else -> {}
        }

        // Сохраняем данные в историю
        val historyEntry = GlucoseHistoryManager.HistoryEntry(
            timestamp = glucoseData.mills,
            glucose = roundedGlucose.toFloat(),
            delta = roundedDelta.toFloat(),
            direction = glucoseData.direction
        )

        // History and the last values are written only if saveEntry does not throw. commit writes
        // to disk before returning, so the values are stored before the widget updates below run;
        // "last_timestamp" also feeds checkForOldDataOnError.
        try {
            historyManager.saveEntry(historyEntry)
            prefs.edit().apply {
                putFloat("last_glucose", roundedGlucose.toFloat())
                putLong("last_timestamp", glucoseData.mills)
                putString("last_direction", glucoseData.direction)
                putFloat("last_delta", roundedDelta.toFloat())
                commit()
            }
            Log.d(TAG, "Glucose data SAVED: $roundedGlucose mmol/L at ${Date(glucoseData.mills)}")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to save glucose data: ${e.message}")
        }

        // Автоматическая очистка старых данных
        historyManager.autoCleanOldData()
        // Incremented even when saving above failed, since it sits outside the try.
        historyCounter++
        prefs.edit().putInt("history_counter", historyCounter).apply()

        // Runs after the values are saved; the rapid-change check comes last and does not affect
        // the threshold alerts above.
        updateForegroundNotification(roundedGlucose, glucoseData.direction, alertStatus)
        GlucoseWidgetProvider.updateWidget(this)
        GlucoseStatsWidgetProvider.updateWidget(this)
        checkRapidGlucoseChange(glucoseData)
    }

    /**
     * The timed acquire may already have expired, and releasing a lock that is not held throws,
     * hence the isHeld check. Clearing the field lets the next check create a new lock.
     */
    private fun releaseWakeLock() {
        wakeLock?.let {
            if (it.isHeld) {
                it.release()
                Log.d(TAG, "WakeLock released")
            }
        }
        wakeLock = null
    }

    /**
     * Clearing "old_data_acknowledged" matters because showOldDataNotification returns early while
     * it is true; without the reset, a confirmed stale notification would stay suppressed in later
     * episodes.
     */
    private fun resetOldDataFlags() {
        oldDataNotificationShown = false
        networkErrorNotificationShown = false
        prefs.edit().apply {
            putBoolean("old_data_notification_shown", false)
            putBoolean("network_error_notification_shown", false)
            putBoolean("data_is_old", false)
            // Убираем флаг подтверждения
            putBoolean("old_data_acknowledged", false)
            apply()
        }
        notificationManager.cancel(OLD_DATA_NOTIFICATION_ID)
        notificationManager.cancel(NETWORK_ERROR_NOTIFICATION_ID)
    }
    /**
     * The default argument is evaluated at call time, so it follows the current mode. Two paths
     * are armed: an alarm that re-enters onStartCommand even while the device sleeps, and a
     * coroutine in lifecycleScope. The previous job is cancelled first, so only one scheduled
     * coroutine waits at a time.
     */
    private fun scheduleNextCheck(delayMs: Long = currentCheckIntervalMs) {
        Companion.scheduleExactCheck(this, delayMs)

        checkJob?.cancel()
        checkJob = lifecycleScope.launch {
            scheduleNextCheckAfter(delayMs)
        }
    }

    	/**
    	 * Ongoing, so it cannot be swiped away while error mode lasts. Its button sends
    	 * ACTION_FORCE_CHECK to this service for an immediate check, but only a new reading ends
    	 * error mode.
    	 */
    	private fun showErrorModeNotification() {
        val contentIntent = PendingIntent.getActivity(
            this,
            0,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val builder = NotificationCompat.Builder(this, OLD_DATA_CHANNEL_ID).apply {
            setContentTitle("🔧 Режим ожидания")
            setContentText("Сервер недоступен. Проверка каждые 5 минут.")
            setSmallIcon(R.drawable.ic_glucose_notification)
            setPriority(NotificationCompat.PRIORITY_LOW)
            setContentIntent(contentIntent)
            setColor(Color.YELLOW)
            setAutoCancel(false)
            setOngoing(true)

            // Добавляем кнопку для принудительной проверки
            val forceCheckIntent = Intent(this@GlucoseMonitorService, GlucoseMonitorService::class.java).apply {
                action = ACTION_FORCE_CHECK
            }
            // Request code 1 keeps this PendingIntent distinct from the alarm's, which uses 0.
            val forceCheckPending = PendingIntent.getService(
                this@GlucoseMonitorService,
                1,
                forceCheckIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            addAction(R.drawable.ic_refresh, "Перезапустить", forceCheckPending)
        }

        notificationManager.notify(NETWORK_ERROR_NOTIFICATION_ID, builder.build())
    }

    /**
     * Posts a low or high alert whose button broadcasts to SnoozeReceiver with the alert type and
     * the snooze length from "snooze_duration" (default 15 minutes).
     */
    private fun showGlucoseAlert(title: String, message: String, notificationId: Int, color: Int, alertType: String) {
        val contentIntent = PendingIntent.getActivity(
            this, 0, Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Кнопка "Отложить"
        val snoozeIntent = Intent(this, SnoozeReceiver::class.java).apply {
            action = "com.example.dialightmonitor.SNOOZE_GLUCOSE_ALERT"
            putExtra("alert_type", alertType)
            putExtra("snooze_minutes", prefs.getInt("snooze_duration", 15))
        }
        // Extras are not part of PendingIntent matching, so alertType.hashCode() as request code
        // keeps separate PendingIntents for "low" and "high". With a shared code,
        // FLAG_UPDATE_CURRENT would rewrite the extras of the other alert's button.
        val snoozePending = PendingIntent.getBroadcast(
            this,
            alertType.hashCode(),
            snoozeIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val builder = NotificationCompat.Builder(this, ALERT_CHANNEL_ID).apply {
            setContentTitle(title)
            setContentText(message)
            setSmallIcon(R.drawable.ic_glucose_notification)
            setPriority(NotificationCompat.PRIORITY_HIGH)
            setContentIntent(contentIntent)
            setColor(color)
            setAutoCancel(true)
            setOngoing(false)
            addAction(R.drawable.ic_snooze, "Отложить (${prefs.getInt("snooze_duration", 15)} мин)", snoozePending)
            // On Android 8 and later the channel's sound and vibration apply and these
            // per-notification settings are ignored; they take effect only on older versions.
            if (prefs.getBoolean("notification_sound_enabled", true)) setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            if (prefs.getBoolean("notification_vibration_enabled", true)) setVibrate(longArrayOf(0, 500, 200, 500))
        }

        builder.build().also { notificationManager.notify(notificationId, it) }
    }

    /**
     * Shares its id with the error-mode notification, so it replaces that notification if posted
     * later. The short text appears when collapsed, and the BigTextStyle text when expanded.
     */
    private fun showNetworkErrorNotification() {
        val contentIntent = PendingIntent.getActivity(
            this, 0, Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val builder = NotificationCompat.Builder(this, OLD_DATA_CHANNEL_ID).apply {
            setContentTitle("🔧 Проблемы с получением данных")
            setContentText("Возможные причины:\n• Нет интернета у ребенка\n• Разрядился телефон\n• Проблемы с датчиком\n• Ошибка сервера")
            setSmallIcon(R.drawable.ic_glucose_notification)
            setPriority(NotificationCompat.PRIORITY_HIGH)
            setContentIntent(contentIntent)
            setColor(Color.RED)
            setAutoCancel(true)
            setOngoing(false)
            setStyle(NotificationCompat.BigTextStyle().bigText("Возможные причины:\n• Нет интернета у ребенка\n• Разрядился телефон ребенка\n• Проблемы с датчиком глюкозы\n• Ошибка на сервере\n• Проверьте интернет соединение"))
            if (prefs.getBoolean("notification_sound_enabled", true)) setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))
            if (prefs.getBoolean("notification_vibration_enabled", true)) setVibrate(longArrayOf(0, 1000, 200, 1000, 200, 1000))
        }

        builder.build().also { notificationManager.notify(NETWORK_ERROR_NOTIFICATION_ID, it) }
    }

    	/**
    	 * Minutes are truncated, so 1_250_000 ms gives 20. If the user confirmed the stale-data
    	 * notification, it returns without posting, and the caller marks the notification as shown
    	 * for this episode either way.
    	 */
    	private fun showOldDataNotification(timeDiffMillis: Long, thresholdMinutes: Int) {
        val ageMinutes = timeDiffMillis / (60 * 1000)

        // Проверяем, подтверждал ли пользователь уведомление "Хорошо"
    	val acknowledged = prefs.getBoolean("old_data_acknowledged", false)

    	// Если пользователь уже подтвердил - не показываем уведомление
    	if (acknowledged) {
        	return
    	}

    	val contentIntent = PendingIntent.getActivity(
        	this,
        	0,
        	Intent(this, MainActivity::class.java),
        	PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    	)

    	// Кнопка "Хорошо"
    	val dismissIntent = Intent(this, SnoozeReceiver::class.java).apply {
        	action = "com.example.dialightmonitor.DISMISS_OLD_DATA"
    	}
    	// The confirm button targets SnoozeReceiver with its own action, so its PendingIntent
    	// stays distinct from the snooze buttons even with request code 0.
    	val dismissPendingIntent = PendingIntent.getBroadcast(
        	this,
        	0,
        	dismissIntent,
        	PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    	)

        // Posted on the alert channel, not on the problems channel used by the network-problem
        // notification.
        val builder = NotificationCompat.Builder(this, ALERT_CHANNEL_ID).apply {
            setContentTitle("⚠️ Данные устарели")
            setContentText("Нет новых данных уже $ageMinutes мин (порог: $thresholdMinutes мин)")
            setSmallIcon(R.drawable.ic_glucose_notification)
            setPriority(NotificationCompat.PRIORITY_HIGH)
            setContentIntent(contentIntent)
            setColor(Color.YELLOW)
            setAutoCancel(true)
            setOngoing(false)
            addAction(R.drawable.ic_check, "Хорошо", dismissPendingIntent)
            if (prefs.getBoolean("notification_sound_enabled", true)) setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            if (prefs.getBoolean("notification_vibration_enabled", true)) setVibrate(longArrayOf(0, 500, 200, 500))
        }

        builder.build().also { notificationManager.notify(OLD_DATA_NOTIFICATION_ID, it) }
    }

    /**
     * Rise and fall use fixed ids 100 and 101, so a new rapid rise replaces the previous rise
     * alert while a fall alert is kept separate; orange marks a rise and red a fall.
     */
    private fun showRapidChangeNotification(title: String, message: String, isRise: Boolean) {
        val contentIntent = PendingIntent.getActivity(
            this, 0, Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val builder = NotificationCompat.Builder(this, ALERT_CHANNEL_ID).apply {
            setContentTitle(title)
            setContentText(message)
            setSmallIcon(R.drawable.ic_rapid_change)
            setPriority(NotificationCompat.PRIORITY_HIGH)
            setContentIntent(contentIntent)
            setColor(if (isRise) Color.rgb(255, 165, 0) else Color.RED)
            setAutoCancel(true)
            setOngoing(false)
            setVibrate(longArrayOf(0, 500, 200, 500))
            if (prefs.getBoolean("notification_sound_enabled", true)) setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))
        }

        builder.build().also {
            val notificationId = if (isRise) 100 else 101
            notificationManager.notify(notificationId, it)
        }
    }

    /**
     * Cancels any scheduled job and runs one check right away; that check schedules the next one,
     * which starts the loop. The job launched here is not stored in checkJob.
     */
    private fun startMonitoring(apiKey: String) {
        checkJob?.cancel()
        lifecycleScope.launch {
            performGlucoseCheck(apiKey)
        }
    }

    // ========== ВСПОМОГАТЕЛЬНЫЙ МЕТОД ==========

    	private fun getDirectionSymbol(direction: String): String {
    	// Any value not listed, including an unknown direction, shows as "→".
    	return when (direction) {
        	"DoubleUp" -> "↑↑"
        	"DoubleDown" -> "↓↓"
        	"SingleUp" -> "↑"
        	"FortyFiveUp" -> "↗"
        	"FortyFiveDown" -> "↘"
        	"SingleDown" -> "↓"
        	else -> "→"
    	}
	}

    	/**
    	 * Rewrites the ongoing notification with the failure status. A count of 2 with "Response
    	 * not successful: 500" shows "Попытка: 2. Response not successful: 500" in green; from 3
    	 * on, it shows the waiting status in yellow.
    	 */
    	private fun updateErrorNotification(errorCount: Int, lastError: String? = null) {
        if (!isInForeground) return

        val statusText = when {
            errorCount == 0 -> "✅ Работает нормально"
            errorCount >= MAX_CONSECUTIVE_ERRORS -> "🔧 Режим ожидания"
            else -> "Попытка: $errorCount. ${lastError ?: "Проверка..."}"
        }

        val builder = NotificationCompat.Builder(this, CHANNEL_ID).apply {
            setContentTitle("DiaLight Monitor")
            setContentText(statusText)
            setSmallIcon(R.drawable.ic_glucose_notification)
            setOngoing(true)
            setPriority(NotificationCompat.PRIORITY_MIN)
            setCategory(NotificationCompat.CATEGORY_SERVICE)
            setVisibility(NotificationCompat.VISIBILITY_SECRET)
            val pendingIntent = PendingIntent.getActivity(
                this@GlucoseMonitorService,
                0,
                Intent(this@GlucoseMonitorService, MainActivity::class.java),
                PendingIntent.FLAG_IMMUTABLE
            )
            setContentIntent(pendingIntent)

            val color = when {
                errorCount >= MAX_CONSECUTIVE_ERRORS -> Color.YELLOW
                else -> Color.GREEN
            }
            setColor(color)
        }

        notificationManager.notify(NOTIFICATION_ID, builder.build())
    }

    /**
     * A low reading of 3.2 with direction "SingleDown" gives the title "[Низкий] 3.2 ммоль/л ↓" in
     * orange. The text shows the time of this update and the stored lastSuccessTime, or a
     * placeholder before the first success.
     */
    private fun updateForegroundNotification(glucoseMmol: Double, direction: String, alertStatus: GlucoseAlertStatus) {
        if (!isInForeground) return
        val glucoseFormatted = String.format(Locale.US, "%.1f", glucoseMmol)
        val (notificationColor, alertIndicator) = when (alertStatus) {
            GlucoseAlertStatus.CRITICAL_LOW, GlucoseAlertStatus.CRITICAL_HIGH -> {
                Color.parseColor("#FF9800") to when (alertStatus) {
                    GlucoseAlertStatus.CRITICAL_LOW -> "[Низкий] "
                    GlucoseAlertStatus.CRITICAL_HIGH -> "[Высокий] "
                    else -> ""
                }
            }
            else -> Color.GREEN to ""
        }
        val updateTime = dateFormat.format(Date())
        val lastSuccessText = if (lastSuccessTime > 0) "Успешно: ${dateFormat.format(Date(lastSuccessTime))}" else "Нет успешных обновлений"
        val builder = NotificationCompat.Builder(this, CHANNEL_ID).apply {
            setContentTitle("${alertIndicator}${glucoseFormatted} ммоль/л ${getDirectionSymbol(direction)}")
            setContentText("Обновлено: $updateTime | $lastSuccessText")
            setSmallIcon(R.drawable.ic_glucose_notification)
            setOngoing(true)
            setPriority(NotificationCompat.PRIORITY_MIN)
            setCategory(NotificationCompat.CATEGORY_SERVICE)
            setVisibility(NotificationCompat.VISIBILITY_SECRET)
            val pendingIntent = PendingIntent.getActivity(
                this@GlucoseMonitorService,
                0,
                Intent(this@GlucoseMonitorService, MainActivity::class.java),
                PendingIntent.FLAG_IMMUTABLE
            )
            setContentIntent(pendingIntent)
            setColor(notificationColor)
        }
        notificationManager.notify(NOTIFICATION_ID, builder.build())
    }

    /**
     * prefs must be assigned first, because everything below reads from it. The method then
     * restores the dedup key, notification flags and error-mode state, derives the interval from
     * the restored mode, and creates the channels, which must exist before onStartCommand calls
     * startForeground.
     */
    override fun onCreate() {
        super.onCreate()
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
        prefs = getSharedPreferences("dialight_prefs", MODE_PRIVATE)

        // Инициализация
        historyManager = GlucoseHistoryManager(this)
        historyCounter = prefs.getInt("history_counter", 0)
        lastSuccessTime = prefs.getLong("last_success_time", 0)
        changeDetector = GlucoseChangeDetector(this)
        lastDataTime = prefs.getLong("last_data_time", 0)
        lastDataId = prefs.getString("last_data_id", null)
        oldDataNotificationShown = prefs.getBoolean("old_data_notification_shown", false)
        oldDataStartTime = prefs.getLong("old_data_start_time", 0)
        networkErrorNotificationShown = prefs.getBoolean("network_error_notification_shown", false)

        // Восстанавливаем состояние режима ошибок
        errorMode = prefs.getBoolean("error_mode_enabled", false)
        consecutiveErrorCount = prefs.getInt("consecutive_error_count", 0)
        currentCheckIntervalMs = if (errorMode) ERROR_CHECK_INTERVAL_MS else CHECK_INTERVAL_MS

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Runtime.getRuntime().apply {
                    runFinalization()
                }
            }
        } catch (e: Exception) {
            // Игнорируем ошибки
        }
        // Marks the service as running; onDestroy writes false.
        prefs.edit().putBoolean("service_was_running", true).apply()
        createNotificationChannel()
        Log.d(TAG, "Service created. Error mode: $errorMode, Consecutive errors: $consecutiveErrorCount")
    }

    /**
     * Cancels the glucose alerts and removes the foreground notification. The restart relies on
     * scheduleNextCheck(10_000L), whose alarm can start the service again after it is gone; it is
     * armed only when an API key exists and background monitoring is enabled.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "Service destroying")
        checkJob?.cancel()
        releaseWakeLock()
        isChecking = false
        isServiceStarted = false
        notificationManager.cancel(LOW_GLUCOSE_NOTIFICATION_ID)
        notificationManager.cancel(HIGH_GLUCOSE_NOTIFICATION_ID)
        if (isInForeground) {
            stopForeground(STOP_FOREGROUND_REMOVE)
            isInForeground = false
        }
        prefs.edit().putBoolean("service_was_running", false).apply()
        val apiKey = prefs.getString("api_key", "") ?: ""
        if (apiKey.isNotEmpty()) {
            if (prefs.getBoolean("background_monitoring_enabled", false)) {
                Log.d(TAG, "Scheduling restart in 10 seconds")
                scheduleNextCheck(10_000L)
            }
        }
        prefs.edit().putBoolean("service_running", false).apply()
        Log.d(TAG, "Service destroyed")
    }

    /**
     * Every accepted start returns START_STICKY, so the system may recreate the service after
     * killing it and then call this with a null intent, which falls through to startMonitoring. An
     * empty API key stops the service without a check.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        val apiKey = prefs.getString("api_key", "") ?: ""
        if (apiKey.isEmpty()) {
            Log.w(TAG, "API key is empty, stopping service")
            stopSelf()
            return START_NOT_STICKY
        }
        // Only logs; a force check in error mode runs the same check as any other request.
        if (isServiceStarted && intent?.action == ACTION_FORCE_CHECK && errorMode) {
            Log.d(TAG, "Service already running in error mode, trying to recover...")
        }
        Log.d(TAG, "Starting service. Error mode: $errorMode, Action: ${intent?.action}")
        // Once in the foreground, every request, whatever its action, only runs a check;
        // performGlucoseCheck's guard drops it if one is already running.
        if (isInForeground && isServiceStarted) {
            Log.d(TAG, "Service already in foreground, just updating check")
            when (intent?.action) {
                ACTION_FORCE_CHECK -> {
                    Log.d(TAG, "Received force check request (already running)")
                    lifecycleScope.launch { performGlucoseCheck(apiKey) }
                    return START_STICKY
                }
                ACTION_SCHEDULE_NEXT_CHECK -> {
                    Log.d(TAG, "Received scheduled check request (already running)")
                    lifecycleScope.launch { performGlucoseCheck(apiKey) }
                    return START_STICKY
                }
            }
            lifecycleScope.launch { performGlucoseCheck(apiKey) }
            return START_STICKY
        }
        // After startForegroundService, the service must call startForeground promptly or the
        // system raises an error. The dataSync type is declared on Android 10 and later, with a
        // retry without a type if the platform rejects it.
        try {
            val notification = createBaseNotification()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
                    Log.d(TAG, "Started with dataSync type")
                    isInForeground = true
                    isServiceStarted = true
                } catch (e: SecurityException) {
                    Log.w(TAG, "Cannot start with dataSync type, trying without type")
                    startForeground(NOTIFICATION_ID, notification)
                    isInForeground = true
                    isServiceStarted = true
                }
            } else {
                startForeground(NOTIFICATION_ID, notification)
                Log.d(TAG, "Started without type (Android < 10)")
                isInForeground = true
                isServiceStarted = true
            }
        } catch (e: Exception) {
            // If the service cannot enter the foreground, it still arms the next check by alarm,
            // so monitoring retries later.
            Log.e(TAG, "Unexpected error: ${e.message}")
            isInForeground = false
            scheduleNextCheck()
            return START_STICKY
        }
        // On first start, a request with either action runs a check at once; any other start goes
        // through startMonitoring.
        when (intent?.action) {
            ACTION_FORCE_CHECK -> {
                Log.d(TAG, "Received force check request")
                lifecycleScope.launch { performGlucoseCheck(apiKey) }
                return START_STICKY
            }
            ACTION_SCHEDULE_NEXT_CHECK -> {
                Log.d(TAG, "Received scheduled check request")
                lifecycleScope.launch { performGlucoseCheck(apiKey) }
                return START_STICKY
            }
        }
        startMonitoring(apiKey)
        return START_STICKY
    }

    /**
     * Called when the user removes the app's task. A check alarm 5 seconds out brings the service
     * back when an API key exists and background monitoring is enabled.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        Log.d(TAG, "Task removed, scheduling restart")
        val apiKey = prefs.getString("api_key", "") ?: ""
        if (apiKey.isNotEmpty()) {

            	if (prefs.getBoolean("background_monitoring_enabled", false)) {
                scheduleNextCheck(5_000L)
            }
        }
    }
}

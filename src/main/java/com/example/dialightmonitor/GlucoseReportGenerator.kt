/*
 * Turns a list of glucose history readings into a two-page PDF report, saves it in the app's
 * external files directory and offers it through a share chooser. generateAndShareReport runs the
 * whole pipeline on the IO dispatcher. First groupByHour buckets readings by calendar date and
 * hour and scores each bucket with calculateTrend and calculateStatus. Page one is then drawn with
 * summary text, drawHourlyGraph and drawStatusLegend, and page two with the per-hour table that
 * uses assessHour. The four date formatters are instance state shared by the grouping step, the
 * page text and the share intent, and every toast and the chooser are switched onto the main
 * dispatcher.
 */
package com.example.dialightmonitor

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.widget.Toast
import androidx.core.content.FileProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The context supplies the toasts, the storage directory, the FileProvider URI and the activity
 * start for sharing.
 */
class GlucoseReportGenerator(private val context: Context) {

    /**
     * One date-and-hour bucket of readings. Its entries are in ascending timestamp order, and
     * timestamp is the first reading's time, which orders the buckets. change is endValue minus
     * startValue, so a bucket with a single reading shows zero change.
     */
    data class HourlyData(
        val hour: Int,
        val timestamp: Long,
        val minValue: Float,
        val maxValue: Float,
        val startValue: Float,
        val endValue: Float,
        val change: Float, // изменение от начала к концу часа
        val trend: TrendType,
        val status: HourStatus,
        val entriesCount: Int,
        val entries: List<GlucoseHistoryManager.HistoryEntry>
    )

    /**
     * Assigned by calculateStatus against a fixed 4.0–10.0 band, not against the user's report
     * thresholds.
     */
    enum class HourStatus {
        EXCELLENT,    // Отлично
        GOOD,         // Хорошо
        WARNING,      // Внимание
        CRITICAL      // Критично
    }

    /**
     * Assigned by calculateTrend, where a large spread yields VOLATILE before any rise or fall is
     * checked.
     */
    enum class TrendType {
        STABLE,       // Стабильно
        RISING,       // Рост
        FALLING,      // Падение
        VOLATILE      // Скачки
    }

    /**
     * These formatters use the device's default locale and time zone, so the hour buckets and the
     * printed times follow the device clock.
     */
    private val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    /**
     * Produces the two-digit hour that groupByHour later reads back with takeLast(2).
     */
    private val hourFormat = SimpleDateFormat("HH", Locale.getDefault())
    private val fullTimeFormat = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault())

    /**
     * Suspends and does nothing when given no readings beyond showing a toast. Both thresholds are
     * passed to page one as the graph's reference lines and time-in-range limits, and to page two
     * for the per-hour assessments.
     */
    suspend fun generateAndShareReport(
        entries: List<GlucoseHistoryManager.HistoryEntry>,
        lowThreshold: Float,
        highThreshold: Float
    ) {
        // PDF drawing and file output run off the main thread, and each toast or activity start is
        // wrapped in a switch back to Dispatchers.Main.
        withContext(Dispatchers.IO) {
            if (entries.isEmpty()) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(context, "Нет данных для экспорта", Toast.LENGTH_SHORT).show()
                }
                // Leaves only the withContext block, so nothing is drawn or written for empty
                // input.
                return@withContext
            }

            // ГРУППИРУЕМ ПО ЧАСАМ
            val hourlyData = groupByHour(entries)

            if (hourlyData.isEmpty()) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(context, "Недостаточно данных для анализа по часам", Toast.LENGTH_SHORT).show()
                }
                return@withContext
            }

            // PdfDocument needs each page finished before the next one starts, so the two
            // start/draw/finish sequences must keep this order. Pages are 595 × 842 points, and
            // the post-increment numbers them 1 and 2.
            val document = PdfDocument()
            var pageNumber = 1

            // СТРАНИЦА 1: Основной отчет с графиком
            val page1 = document.startPage(PdfDocument.PageInfo.Builder(595, 842, pageNumber++).create())
            drawReportPage1(page1.canvas, hourlyData, lowThreshold, highThreshold, entries)
            document.finishPage(page1)

            // СТРАНИЦА 2: Детальный анализ по часам
            val page2 = document.startPage(PdfDocument.PageInfo.Builder(595, 842, pageNumber++).create())
            drawHourlyAnalysisTable(page2.canvas, hourlyData, lowThreshold, highThreshold)
            document.finishPage(page2)

            // The millisecond timestamp in the name makes each export a new file rather than
            // overwriting the last one.
            val file = File(context.getExternalFilesDir(null), "glucose_report_${System.currentTimeMillis()}.pdf")

            // sharePdf sits inside the try, so a failure to build the content URI or start the
            // chooser is reported by the same error toast as a write failure.
            try {
                FileOutputStream(file).use { document.writeTo(it) }
                withContext(Dispatchers.Main) {
                    Toast.makeText(context, "PDF создан: ${file.name}", Toast.LENGTH_LONG).show()
                    sharePdf(file)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(context, "Ошибка: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            } finally {
                // Closes the document whether writing succeeded or threw, which frees its page
                // resources.
                document.close()
            }
        }
    }

    /**
     * Sorts the readings, then fills a map keyed by date plus hour. Because mutableMapOf keeps
     * insertion order and input is sorted, every bucket's list stays in time order. For example, a
     * reading at 14:37 gets a key ending in " 14", and the resulting HourlyData has hour 14.
     */
    fun groupByHour(entries: List<GlucoseHistoryManager.HistoryEntry>): List<HourlyData> {
        val sortedEntries = entries.sortedBy { it.timestamp }
        if (sortedEntries.isEmpty()) return emptyList()

        val hourlyGroups = mutableMapOf<String, MutableList<GlucoseHistoryManager.HistoryEntry>>()

        for (entry in sortedEntries) {
            // The key is the date and the two-digit hour of day in the device time zone, so
            // readings from different dates that share a clock hour stay apart.
            val hourKey = "${dateFormat.format(Date(entry.timestamp))} ${hourFormat.format(Date(entry.timestamp))}"
            // getOrPut creates the list the first time a key appears, so each bucket holds at
            // least one reading.
            hourlyGroups.getOrPut(hourKey) { mutableListOf() }.add(entry)
        }

        // The final sort by each bucket's first timestamp puts the buckets in chronological order
        // across dates.
        return hourlyGroups.map { (hourStr, hourEntries) ->
            val glucoseValues = hourEntries.map { it.glucose }
            val first = hourEntries.first()
            val last = hourEntries.last()

            HourlyData(
                hour = hourStr.takeLast(2).toInt(),
                timestamp = first.timestamp,
                minValue = glucoseValues.minOrNull() ?: 0f,
                maxValue = glucoseValues.maxOrNull() ?: 0f,
                startValue = first.glucose,
                endValue = last.glucose,
                change = last.glucose - first.glucose,
                trend = calculateTrend(hourEntries),
                status = calculateStatus(glucoseValues, hourEntries),
                entriesCount = hourEntries.size,
                entries = hourEntries
            )
        }.sortedBy { it.timestamp }
    }

    /**
     * A spread above 2.0 mmol/L wins outright. Otherwise the first-to-last difference decides,
     * with a ±0.5 dead band. Readings 6.0, 7.0, 6.7 have a spread of 1.0 and a change of +0.7,
     * giving RISING, while 5.0 and 7.5 have a spread of 2.5, giving VOLATILE.
     */
    private fun calculateTrend(entries: List<GlucoseHistoryManager.HistoryEntry>): TrendType {
        // A single reading has no direction or spread, so it is treated as stable.
        if (entries.size < 2) return TrendType.STABLE

        val values = entries.map { it.glucose }
        val min = values.minOrNull() ?: 0f
        val max = values.maxOrNull() ?: 0f

        if (max - min > 2.0f) return TrendType.VOLATILE

        val first = entries.first().glucose
        val last = entries.last().glucose

        return when {
            last - first > 0.5f -> TrendType.RISING
            first - last > 0.5f -> TrendType.FALLING
            else -> TrendType.STABLE
        }
    }

    /**
     * Counts readings against the fixed 4.0–10.0 band, whose bounds are inclusive. The when
     * branches are order-dependent: any hour with both lows and highs is CRITICAL. With 10
     * readings, 3 highs gives WARNING because 3 > 3.0 is false, while 4 highs gives CRITICAL.
     */
    private fun calculateStatus(values: List<Float>, entries: List<GlucoseHistoryManager.HistoryEntry>): HourStatus {
        if (entries.isEmpty()) return HourStatus.EXCELLENT

        val normalMin = 4.0f
        val normalMax = 10.0f

        val inRange = values.count { it in normalMin..normalMax }
        val below = values.count { it < normalMin }
        val above = values.count { it > normalMax }
        val total = values.size

        val sorted = entries.sortedBy { it.timestamp }
        var isStable = true
        if (sorted.size >= 2) {
            val sortedValues = sorted.map { it.glucose }
            val min = sortedValues.minOrNull() ?: 0f
            val max = sortedValues.maxOrNull() ?: 0f
            // Stability here means a spread under 1.5, which is tighter than the 2.0 spread that
            // calculateTrend calls volatile. A single reading keeps isStable true.
            isStable = (max - min) < 1.5f
        }

        return when {
            below > 0 && above > 0 -> HourStatus.CRITICAL
            below > total * 0.3 || above > total * 0.3 -> HourStatus.CRITICAL
            below > 0 || above > 0 -> HourStatus.WARNING
            // All readings in range still give only GOOD when the spread is 1.5 or more. For
            // example, 5.0 and 6.6 give GOOD, while 5.0 and 6.4 give EXCELLENT.
            inRange == total && isStable -> HourStatus.EXCELLENT
            else -> HourStatus.GOOD
        }
    }

    /**
     * minGlucose and maxGlucose receive the caller's low and high thresholds. The y variable is a
     * running baseline that moves down the page as each block is drawn.
     */
    private fun drawReportPage1(
        canvas: Canvas,
        hourlyData: List<HourlyData>,
        minGlucose: Float,
        maxGlucose: Float,
        allEntries: List<GlucoseHistoryManager.HistoryEntry>
    ) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        var y = 50f

        paint.color = Color.BLACK
        paint.textSize = 20f
        paint.textSize = 26f
        paint.typeface = Typeface.DEFAULT_BOLD
        canvas.drawText("Почасовой анализ глюкозы", 50f, y, paint)
        y += 30f

        paint.textSize = 16f
        paint.typeface = Typeface.DEFAULT

        if (allEntries.isNotEmpty()) {
            val sorted = allEntries.sortedBy { it.timestamp }
            val start = Date(sorted.first().timestamp)
            val end = Date(sorted.last().timestamp)
            canvas.drawText("Дата отчета: ${dateFormat.format(Date())}", 50f, y, paint)
            y += 20f
            canvas.drawText("Период: ${fullTimeFormat.format(start)} - ${fullTimeFormat.format(end)}", 50f, y, paint)
            y += 20f
            // The thresholds are printed with Kotlin's default Float formatting, while the
            // statistics below are rounded to one decimal.
            canvas.drawText("Пороги: MIN $minGlucose ммоль/л, MAX $maxGlucose ммоль/л", 50f, y, paint)
            y += 30f
        }

        // Общая статистика
        if (allEntries.isNotEmpty()) {
            val values = allEntries.map { it.glucose }
            val avg = values.average()
            // min() and max() throw on an empty list, which the surrounding isNotEmpty check
            // prevents.
            val min = values.min()
            val max = values.max()

            paint.textSize = 14f
            canvas.drawText("Средняя: ${String.format(Locale.US, "%.1f", avg)} ммоль/л", 50f, y, paint)
            y += 18f
            canvas.drawText("Минимум: ${String.format(Locale.US, "%.1f", min)} ммоль/л", 50f, y, paint)
            y += 18f
            canvas.drawText("Максимум: ${String.format(Locale.US, "%.1f", max)} ммоль/л", 50f, y, paint)

            // Процент времени в норме
            val sorted = allEntries.sortedBy { it.timestamp }
            // Each range time is a count fraction multiplied by the span, which is then divided by
            // the span again. The percentage therefore equals the share of readings, not elapsed
            // time: 8 of 10 readings in range print 80.0% whatever the gaps between them. The span
            // is clamped to at least 1 so a single reading cannot divide by zero.
            val totalDuration = maxOf(1L, if (sorted.size >= 2) sorted.last().timestamp - sorted.first().timestamp else 0L)
            // These limits are the user's thresholds and are inclusive, unlike the fixed band used
            // for hour status.
            val inRangeEntries = sorted.filter { it.glucose in minGlucose..maxGlucose }
            val inRangeTime = inRangeEntries.size.toFloat() / sorted.size * totalDuration.toFloat()
            val belowRangeTime = sorted.filter { it.glucose < minGlucose }.size.toFloat() / sorted.size * totalDuration.toFloat()
            val aboveRangeTime = sorted.filter { it.glucose > maxGlucose }.size.toFloat() / sorted.size * totalDuration.toFloat()

            val inRangePercentStr = String.format(Locale.US, "%.1f", inRangeTime / totalDuration * 100)
            val belowRangePercentStr = String.format(Locale.US, "%.1f", belowRangeTime / totalDuration * 100)
            val aboveRangePercentStr = String.format(Locale.US, "%.1f", aboveRangeTime / totalDuration * 100)

            // The right-hand column is aligned with the three left lines by offsetting back 36 and
            // 18 points, because y has already advanced twice by 18.
            canvas.drawText("В норме: $inRangePercentStr%", 300f, y - 36f, paint)
            canvas.drawText("Ниже нормы: $belowRangePercentStr%", 300f, y - 18f, paint)
            canvas.drawText("Выше нормы: $aboveRangePercentStr%", 300f, y, paint)
            y += 18f
        }
        y += 20f

        // Статистика по часам
        val totalHours = hourlyData.size
        val excellentHours = hourlyData.count { it.status == HourStatus.EXCELLENT }
        val goodHours = hourlyData.count { it.status == HourStatus.GOOD }
        val warningHours = hourlyData.count { it.status == HourStatus.WARNING }
        val criticalHours = hourlyData.count { it.status == HourStatus.CRITICAL }

        canvas.drawText("Часов с данными: $totalHours", 50f, y, paint)
        canvas.drawText("Отличных часов: $excellentHours", 50f, y + 18f, paint)
        canvas.drawText("Хороших часов: $goodHours", 50f, y + 36f, paint)
        canvas.drawText("Часов с предупреждениями: $warningHours", 300f, y, paint)
        canvas.drawText("Критических часов: $criticalHours", 300f, y + 18f, paint)
        // The 100-point step clears the two rows of hour counts and leaves room for the graph
        // title drawn 10 points above the frame.
        y += 100f

        // ГРАФИК ПО ЧАСАМ
        if (hourlyData.isNotEmpty()) {
            // The graph frame spans y to y+250, so the legend placed at y+270 sits 20 points below
            // it. The legend is drawn even when the graph is skipped.
            drawHourlyGraph(canvas, hourlyData, minGlucose, maxGlucose, 50f, y, 500f, 250f, "Динамика глюкозы по часам")
        }

        // Легенда статусов
        drawStatusLegend(canvas, 50f, y + 270f)
    }

    /**
     * The plot area is inset 40 points inside the frame on every side. A value v maps to y +
     * height − 40 − (v − allMin) / range × (height − 80). With thresholds 4 and 10 and data from
     * 3.5 to 12, allMin = 2 and allMax = 12, and in a 250-high frame the value 7 lands at y + 125.
     */
    private fun drawHourlyGraph(
        canvas: Canvas,
        hourlyData: List<HourlyData>,
        minGlucose: Float,
        maxGlucose: Float,
        x: Float,
        y: Float,
        width: Float,
        height: Float,
        title: String
    ) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        // Заголовок
        paint.textSize = 14f
        paint.typeface = Typeface.DEFAULT_BOLD
        paint.color = Color.BLACK
        canvas.drawText(title, x, y - 10f, paint)

        // Рамка
        paint.style = Paint.Style.STROKE
        paint.color = Color.GRAY
        paint.strokeWidth = 1f
        canvas.drawRect(x, y, x + width, y + height, paint)

        // Only the title and frame are drawn for empty data.
        if (hourlyData.isEmpty()) return

        // Находим min и max значения для масштабирования
        val allMin = minOf(hourlyData.minOf { it.minValue }, minGlucose - 2f)
        // Padding the axis 2 mmol/L beyond both thresholds keeps both reference lines inside the
        // plot and makes range at least the threshold gap plus 4.
        val allMax = maxOf(hourlyData.maxOf { it.maxValue }, maxGlucose + 2f)
        val range = allMax - allMin

        // Сетка
        paint.color = Color.LTGRAY
        paint.strokeWidth = 0.5f
        // Range 10 uses step 1 because the test is strictly greater than 10. Range 10.5 uses step
        // 2.
        val gridStep = if (range > 10) 2f else if (range > 5) 1f else 0.5f
        // Starts at the smallest multiple of gridStep that is not below allMin, then adds the step
        // until passing allMax.
        var currentVal = Math.ceil((allMin / gridStep).toDouble()).toFloat() * gridStep
        while (currentVal <= allMax) {
            val yLine = y + height - 40f - ((currentVal - allMin) / range * (height - 80f))
            canvas.drawLine(x + 40f, yLine, x + width - 40f, yLine, paint)
            currentVal += gridStep
        }

        // Вертикальная сетка (часы)
        val totalHours = hourlyData.size
        // Hours are spaced evenly by index, not by time, so gaps between hours that are far apart
        // do not widen the spacing. Dividing by (totalHours − 1) at least 1 avoids division by
        // zero and puts a single hour at the left edge. Five hours sit 105 points apart in a
        // 500-wide frame.
        hourlyData.forEachIndexed { index, _ ->
            val xLine = x + 40f + ((index.toFloat() / (totalHours - 1).coerceAtLeast(1)) * (width - 80f))
            canvas.drawLine(xLine, y + 40f, xLine, y + height - 40f, paint)
        }

        // Линии нормы
        paint.strokeWidth = 2f
        // The low threshold line is red and the high threshold line is orange. Both reuse the same
        // value-to-pixel mapping as the grid.
        val normalMinY = y + height - 40f - ((minGlucose - allMin) / range * (height - 80f))
        paint.color = Color.RED
        canvas.drawLine(x + 40f, normalMinY, x + width - 40f, normalMinY, paint)

        val normalMaxY = y + height - 40f - ((maxGlucose - allMin) / range * (height - 80f))
        paint.color = Color.rgb(255, 152, 0)
        canvas.drawLine(x + 40f, normalMaxY, x + width - 40f, normalMaxY, paint)

        // Точки данных
        paint.strokeWidth = 3f

        hourlyData.forEachIndexed { index, hour ->
            val xPos = x + 40f + ((index.toFloat() / (totalHours - 1).coerceAtLeast(1)) * (width - 80f))

            // Вертикальная линия диапазона для этого часа
            val yMin = y + height - 40f - ((hour.minValue - allMin) / range * (height - 80f))
            val yMax = y + height - 40f - ((hour.maxValue - allMin) / range * (height - 80f))

            // The status colors match the table swatches and the legend entries.
            paint.color = when (hour.status) {
                HourStatus.EXCELLENT -> Color.GREEN
                HourStatus.GOOD -> Color.BLUE
                HourStatus.WARNING -> Color.YELLOW
                HourStatus.CRITICAL -> Color.RED
            }

            // The stroke width of 3 set before the loop persists, and only the color changes per
            // hour.
            canvas.drawLine(xPos, yMin, xPos, yMax, paint)

            // Считаем центральное значение
            val centerVal = (hour.minValue + hour.maxValue) / 2f
            val yCenter = y + height - 40f - ((centerVal - allMin) / range * (height - 80f))

            // Рисуем маркер
            paint.style = Paint.Style.FILL
            canvas.drawCircle(xPos, yCenter, 4f, paint)
            // The style is set back to FILL just below for the label, which does not affect the
            // next drawLine.
            paint.style = Paint.Style.STROKE

            // Подпись часа (каждая 3-я или 6-я точка)
            paint.textSize = 8f
            paint.color = Color.BLACK
            paint.style = Paint.Style.FILL
            // Labels begin at index 0. Every third point is labelled, or every sixth when there
            // are more than 24 hours, to limit overlap at 8-point text.
            val showEvery = if (totalHours > 24) 6 else 3
            if (index % showEvery == 0) {
                canvas.drawText("${hour.hour}:00", xPos - 12f, y + height - 40f + 12f, paint)
            }
        }

        // Подписи осей
        paint.textSize = 10f
        paint.color = Color.BLACK
        canvas.drawText("ммоль/л", x + 20f, y + 40f - 5f, paint)
        canvas.drawText("Время (часы)", x + width / 2 - 25f, y + height - 40f + 25f, paint)
    }

    /**
     * Columns have fixed x positions, and rows advance 14 points from a first baseline at 128.
     */
    private fun drawHourlyAnalysisTable(
        canvas: Canvas,
        hourlyData: List<HourlyData>,
        minGlucose: Float,
        maxGlucose: Float
    ) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        var y = 50f

        paint.color = Color.BLACK
        paint.textSize = 20f
        paint.textSize = 26f
        paint.typeface = Typeface.DEFAULT_BOLD
        canvas.drawText("Детальный почасовой анализ", 50f, y, paint)
        y += 30f

        paint.textSize = 14f
        paint.typeface = Typeface.DEFAULT
        canvas.drawText("Все данные сгруппированы по часам", 50f, y, paint)
        y += 30f

        // Заголовок таблицы
        paint.textSize = 11f
        paint.typeface = Typeface.DEFAULT_BOLD

        val headers = listOf("Час", "Диапазон", "Нач.", "Кон.", "Измен.", "Тренд", "Статус", "Зап.", "Оценка")
        val headerX = listOf(50f, 90f, 150f, 190f, 230f, 280f, 330f, 400f, 440f)

        headers.forEachIndexed { index, text ->
            canvas.drawText(text, headerX[index], y, paint)
        }
        y += 5f

        paint.strokeWidth = 1f
        paint.style = Paint.Style.STROKE
        canvas.drawLine(50f, y, 570f, y, paint)
        y += 13f

        // Данные по часам
        paint.typeface = Typeface.DEFAULT
        paint.style = Paint.Style.FILL
        paint.textSize = 10f

        // The return is a non-local return from this function, so once a row would start past 780
        // the remaining hours and the footer are not drawn. That allows at most 47 rows.
        hourlyData.forEach { hour ->
            if (y > 780f) return

            // Час
            canvas.drawText("${hour.hour}:00", 50f, y, paint)

            // Диапазон
            val range = "${String.format(Locale.US, "%.1f", hour.minValue)}-${String.format(Locale.US, "%.1f", hour.maxValue)}"
            canvas.drawText(range, 90f, y, paint)

            // Начало
            canvas.drawText(String.format(Locale.US, "%.1f", hour.startValue), 150f, y, paint)

            // Конец
            canvas.drawText(String.format(Locale.US, "%.1f", hour.endValue), 190f, y, paint)

            // Изменение
            val changeText = String.format(Locale.US, "%+.1f", hour.change)
            // These ±0.5 limits match calculateTrend's dead band: red is used for a rise and blue
            // for a fall.
            paint.color = when {
                hour.change > 0.5f -> Color.RED
                hour.change < -0.5f -> Color.BLUE
                else -> Color.BLACK
            }
            canvas.drawText(changeText, 230f, y, paint)
            // The color is reset so later text in the row is black.
            paint.color = Color.BLACK

            // Тренд
            val trendText = when (hour.trend) {
                TrendType.STABLE -> "→"
                TrendType.RISING -> "↑"
                TrendType.FALLING -> "↓"
                TrendType.VOLATILE -> "↕"
            }
            canvas.drawText(trendText, 280f, y, paint)

            // Статус (цветной квадрат)
            val statusColor = when (hour.status) {
                HourStatus.EXCELLENT -> Color.GREEN
                HourStatus.GOOD -> Color.BLUE
                HourStatus.WARNING -> Color.YELLOW
                HourStatus.CRITICAL -> Color.RED
            }
            paint.color = statusColor
            paint.style = Paint.Style.FILL
            // The swatch is filled first and then outlined in black, so yellow stays visible on
            // white.
            canvas.drawRect(330f, y - 6f, 342f, y + 2f, paint)
            paint.style = Paint.Style.STROKE
            paint.color = Color.BLACK
            canvas.drawRect(330f, y - 6f, 342f, y + 2f, paint)
            paint.style = Paint.Style.FILL

            // Текст статуса
            val statusText = when (hour.status) {
                HourStatus.EXCELLENT -> "Отл."
                HourStatus.GOOD -> "Хор."
                HourStatus.WARNING -> "Вним."
                HourStatus.CRITICAL -> "Крит."
            }
            paint.color = Color.BLACK
            canvas.drawText(statusText, 350f, y, paint)

            // Количество записей
            canvas.drawText(hour.entriesCount.toString(), 400f, y, paint)

            // Оценка
            val assessment = assessHour(hour, minGlucose, maxGlucose)
            canvas.drawText(assessment, 440f, y, paint)

            y += 14f
        }

        // Подвал таблицы
        y += 20f
        paint.textSize = 9f
        paint.color = Color.GRAY
        // Only hours of day are printed, so a report crossing midnight can show a later start than
        // end. The value falls back to 0 when there are no hours.
        canvas.drawText("Всего часов: ${hourlyData.size} | Данные с ${hourlyData.firstOrNull()?.hour ?: 0}:00 до ${hourlyData.lastOrNull()?.hour ?: 0}:00", 50f, y, paint)
    }

    /**
     * The order of the checks matters. EXCELLENT and non-volatile GOOD hours are labelled from
     * status and trend alone, and all other hours are tested against the user's thresholds. With
     * thresholds 3.5 and 11, readings 3.8 then 5.0 give WARNING and RISING, yet pass both
     * threshold checks and are not volatile, so they read "Норма".
     */
    private fun assessHour(hour: HourlyData, minGlucose: Float, maxGlucose: Float): String {
        return when {
            hour.status == HourStatus.EXCELLENT -> "Стабильно"
            hour.status == HourStatus.GOOD && hour.trend == TrendType.STABLE -> "Хорошо"
            hour.status == HourStatus.GOOD && hour.trend == TrendType.RISING -> "Растёт"
            hour.status == HourStatus.GOOD && hour.trend == TrendType.FALLING -> "Падает"
            hour.minValue < minGlucose -> "Низкий"
            hour.maxValue > maxGlucose -> "Высокий"
            hour.trend == TrendType.VOLATILE -> "Скачки"
            else -> "Норма"
        }
    }

    /**
     * Draws four status swatches in the same colors as the graph and table, then four trend lines
     * whose numbers mirror calculateTrend's 0.5 and 2.0 limits. Rows are 12 points apart.
     */
    private fun drawStatusLegend(canvas: Canvas, x: Float, y: Float) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        var currentY = y

        paint.textSize = 10f
        paint.color = Color.BLACK
        paint.typeface = Typeface.DEFAULT_BOLD
        canvas.drawText("Обозначения статусов:", x, currentY, paint)
        currentY += 15f

        paint.typeface = Typeface.DEFAULT

        // Отлично
        paint.color = Color.GREEN
        paint.style = Paint.Style.FILL
        canvas.drawRect(x, currentY - 5, x + 8, currentY + 1, paint)
        paint.style = Paint.Style.STROKE
        paint.color = Color.BLACK
        canvas.drawRect(x, currentY - 5, x + 8, currentY + 1, paint)
        paint.style = Paint.Style.FILL
        paint.color = Color.BLACK
        // The text color is set back to black because the swatch outline left it black but the
        // next swatch fill changes it.
        canvas.drawText(" - Отлично (все значения в норме, стабильно)", x + 12, currentY, paint)
        currentY += 12f

        // Хорошо
        paint.color = Color.BLUE
        paint.style = Paint.Style.FILL
        canvas.drawRect(x, currentY - 5, x + 8, currentY + 1, paint)
        paint.style = Paint.Style.STROKE
        paint.color = Color.BLACK
        canvas.drawRect(x, currentY - 5, x + 8, currentY + 1, paint)
        paint.style = Paint.Style.FILL
        paint.color = Color.BLACK
        canvas.drawText(" - Хорошо (в основном в норме)", x + 12, currentY, paint)
        currentY += 12f

        // Внимание
        paint.color = Color.YELLOW
        paint.style = Paint.Style.FILL
        canvas.drawRect(x, currentY - 5, x + 8, currentY + 1, paint)
        paint.style = Paint.Style.STROKE
        paint.color = Color.BLACK
        canvas.drawRect(x, currentY - 5, x + 8, currentY + 1, paint)
        paint.style = Paint.Style.FILL
        paint.color = Color.BLACK
        canvas.drawText(" - Внимание (есть выходы за пороги)", x + 12, currentY, paint)
        currentY += 12f

        // Критично
        paint.color = Color.RED
        paint.style = Paint.Style.FILL
        canvas.drawRect(x, currentY - 5, x + 8, currentY + 1, paint)
        paint.style = Paint.Style.STROKE
        paint.color = Color.BLACK
        canvas.drawRect(x, currentY - 5, x + 8, currentY + 1, paint)
        paint.style = Paint.Style.FILL
        paint.color = Color.BLACK
        canvas.drawText(" - Критично (много выходов за пороги)", x + 12, currentY, paint)
        currentY += 12f

        // Тренды
        canvas.drawText("↑ - Рост уровня (>0.5 ммоль/л за час)", x, currentY, paint)
        currentY += 12f
        canvas.drawText("↓ - Падение уровня (>0.5 ммоль/л за час)", x, currentY, paint)
        currentY += 12f
        canvas.drawText("→ - Стабильный уровень (±0.5 ммоль/л)", x, currentY, paint)
        currentY += 12f
        canvas.drawText("↕ - Сильные колебания (>2.0 ммоль/л)", x, currentY, paint)
    }

    /**
     * FileProvider.getUriForFile throws IllegalArgumentException when the file is outside the
     * provider's configured paths. Such an exception is caught and shown by
     * generateAndShareReport's try block.
     */
    private fun sharePdf(file: File) {
        val authority = "${context.packageName}.fileprovider"
        val uri = FileProvider.getUriForFile(context, authority, file)
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, "Отчет по глюкозе (почасовой анализ)")
            putExtra(Intent.EXTRA_TEXT, "Почасовой анализ мониторинга глюкозы от ${dateFormat.format(Date())}")
            // The grant lets the chosen app read the content URI without any storage permission of
            // its own.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // The chooser lets the user pick a target each time rather than opening a default app.
        context.startActivity(Intent.createChooser(shareIntent, "Поделиться отчетом"))
    }
}

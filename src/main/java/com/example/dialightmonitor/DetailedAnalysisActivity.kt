/*
 * Shows a glucose analysis screen for one day, picked from a spinner (today, yesterday or a chosen
 * date). Readings are loaded off the main thread and fill summary statistics, two pie charts, an
 * hourly range graph and an hourly table. Spinner selection, the date picker callback and the
 * refresh button all end in loadData. loadData reads selectedDateType and selectedDateMillis,
 * fetches entries and their hourly groups on the IO dispatcher, then passes both to updateUI. The
 * two date fields are the state shared by the selector, the loader and the date caption, and the
 * thresholds read in onCreate feed every range check.
 */
package com.example.dialightmonitor

import android.app.DatePickerDialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.example.dialightmonitor.databinding.ActivityDetailedAnalysisBinding
import com.google.android.material.textview.MaterialTextView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DetailedAnalysisActivity : AppCompatActivity() {

    private lateinit var binding: ActivityDetailedAnalysisBinding
    private lateinit var historyManager: GlucoseHistoryManager
    private lateinit var reportGenerator: GlucoseReportGenerator
    /**
     * Placeholder defaults only; onCreate overwrites both thresholds from preferences before the
     * first load, falling back to these same values.
     */
    private var lowThreshold = 3.9f
    private var highThreshold = 8.0f
    /**
     * Drives both getEntriesForSelectedDate and updateDateInfo; any value other than the three
     * listed is loaded as today.
     */
    private var selectedDateType = "today" // "today", "yesterday", "custom"
    /**
     * Used for the history query only in the custom case; for today and yesterday it only feeds
     * the caption.
     */
    private var selectedDateMillis = System.currentTimeMillis()

    // Цвета для статусов
    private val colors = listOf(
        Color.parseColor("#4CAF50"),
        Color.parseColor("#2196F3"),
        Color.parseColor("#FF9800"),
        Color.parseColor("#F44336")
    )

    /**
     * Thresholds are read before setupDateSelector and loadData so the first load already compares
     * against the saved values.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDetailedAnalysisBinding.inflate(layoutInflater)
        setContentView(binding.root)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Детальный анализ"

        historyManager = GlucoseHistoryManager(this)
        reportGenerator = GlucoseReportGenerator(this)

        // Missing keys yield the defaults 3.9 and 8.0, the same values the fields start with.
        val prefs = getSharedPreferences("dialight_prefs", MODE_PRIVATE)
        lowThreshold = prefs.getFloat("low_threshold", 3.9f)
        highThreshold = prefs.getFloat("high_threshold", 8.0f)

        setupDateSelector()
        loadData()
        setupRefreshButton()
    }

    /**
     * The Up arrow just finishes this activity; returning true marks the navigation as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    private fun setupDateSelector() {
        // Positions 0, 1 and 2 of this array map to today, yesterday and custom in the listener
        // below, so reordering it means changing that when as well.
        val dateOptions = arrayOf("Сегодня", "Вчера", "Выбрать дату")
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, dateOptions)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.dateSpinner.adapter = adapter

        binding.dateSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                when (position) {
                    0 -> {
                        selectedDateType = "today"
                        // Re-reading the clock keeps the caption on the current date even if the
                        // screen stays open past midnight.
                        selectedDateMillis = System.currentTimeMillis()
                    }
                    1 -> {
                        selectedDateType = "yesterday"
                        val calendar = Calendar.getInstance()
                        // Calendar.add on DAY_OF_YEAR rolls over month and year, so the first of
                        // January becomes the last day of December of the year before.
                        calendar.add(Calendar.DAY_OF_YEAR, -1)
                        selectedDateMillis = calendar.timeInMillis
                    }
                    2 -> {
                        selectedDateType = "custom"
                        // The dialog returns at once, so the loadData below runs with the millis
                        // already stored; the picker callback loads again once a date is chosen.
                        showDatePicker()
                    }
                }
                loadData()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * Because loadData only launches a coroutine, the toast appears immediately, before the
     * refreshed data is drawn.
     */
    private fun setupRefreshButton() {

    binding.refreshButton.setOnClickListener {
        loadData()
        Toast.makeText(this, "Данные обновлены", Toast.LENGTH_SHORT).show()
    }
    }


    /**
     * The picker always opens on the current date, not on a previously chosen one; Calendar months
     * are zero-based, matching DatePickerDialog.
     */
    private fun showDatePicker() {
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        DatePickerDialog(this, { _, selectedYear, selectedMonth, selectedDay ->
            val selectedCalendar = Calendar.getInstance()
            // set(year, month, day) changes only the date fields, so the time of day from
            // getInstance carries over into selectedDateMillis.
            selectedCalendar.set(selectedYear, selectedMonth, selectedDay)
            selectedDateMillis = selectedCalendar.timeInMillis

            val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
            // The spinner is already at position 2 here, so selecting it again does not fire
            // onItemSelected and the picker does not reopen.
            binding.dateSpinner.setSelection(2)

            // Обновляем текст в спиннере
            val selectedTextView = binding.dateSpinner.selectedView as? TextView
            // Replaces the visible label of the selected spinner view with the chosen date in
            // day.month.year form; the adapter's items keep their original text.
            selectedTextView?.text = dateFormat.format(Date(selectedDateMillis))

            loadData()
        }, year, month, day).show()
    }


    /**
     * Progress is shown and content hidden until the load finishes. lifecycleScope cancels the
     * work when the activity is destroyed, and updateUI runs back on the main thread. Separate
     * calls are not serialized, so each overlapping load updates the views when it completes.
     */
    private fun loadData() {
        lifecycleScope.launch {
            binding.progressBar.visibility = View.VISIBLE  // 👈 ShowProgress
            binding.contentContainer.visibility = View.GONE // 👈 Hide content

            // Both the history read and the hourly grouping run inside the IO block and come back
            // together as a pair.
            val result = withContext(Dispatchers.IO) {
                val entries = getEntriesForSelectedDate()
                val hourlyData = reportGenerator.groupByHour(entries)
                Pair(entries, hourlyData)
            }

            updateUI(result.first, result.second)

            binding.progressBar.visibility = View.GONE      // 👈 Hide loader
            binding.contentContainer.visibility = View.VISIBLE // 👈 Show content
        }
    }

    /**
     * Runs on the IO dispatcher and reads the date fields that the main thread writes.
     */
    private fun getEntriesForSelectedDate(): List<GlucoseHistoryManager.HistoryEntry> {
        return when (selectedDateType) {
            "today" -> historyManager.getTodayEntries()
            "yesterday" -> historyManager.getYesterdayEntries()
            "custom" -> {
                // Rebuilds a Calendar from the stored millis so getEntriesByDate receives the
                // picked date together with its carried-over time of day.
                val calendar = Calendar.getInstance().apply {
                    timeInMillis = selectedDateMillis
                }
                historyManager.getEntriesByDate(calendar)
            }
            else -> historyManager.getTodayEntries()
        }
    }

    /**
     * Each section handles an empty list itself, so updateUI needs no guard of its own.
     */
    private fun updateUI(
        entries: List<GlucoseHistoryManager.HistoryEntry>,
        hourlyData: List<GlucoseReportGenerator.HourlyData>
    ) {
        updateGeneralStats(entries)
        updatePercentageChart(entries)
        updateHourlyCircleChart(hourlyData)
        updateHourlyRangeGraph(hourlyData)
        updateHourlyTable(hourlyData)
        updateDateInfo()
    }

    /**
     * Only today and yesterday get a suffix; a custom date shows the bare formatted date.
     */
    private fun updateDateInfo() {
        val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
        val dateStr = dateFormat.format(Date(selectedDateMillis))
        binding.dateInfo.text = "Анализ за $dateStr"

        if (selectedDateType == "today") {
            binding.dateInfo.append(" (Сегодня)")
        } else if (selectedDateType == "yesterday") {
            binding.dateInfo.append(" (Вчера)")
        }
    }

    /**
     * The early return is required: minOf and maxOf throw on an empty list, and average of nothing
     * would print NaN. Locale.US forces a dot as the decimal separator.
     */
    private fun updateGeneralStats(entries: List<GlucoseHistoryManager.HistoryEntry>) {
        if (entries.isEmpty()) {
            binding.avgValue.text = "--"
            binding.minValue.text = "--"
            binding.maxValue.text = "--"
            return
        }

        val avg = entries.map { it.glucose }.average()
        val min = entries.minOf { it.glucose }
        val max = entries.maxOf { it.glucose }

        binding.avgValue.text = String.format(Locale.US, "%.1f", avg)
        binding.minValue.text = String.format(Locale.US, "%.1f", min)
        binding.maxValue.text = String.format(Locale.US, "%.1f", max)
    }

    /**
     * Each HourlyData counts as one hour in these totals. Statuses with a count of zero get no
     * slice, so the chart receives only non-empty categories, and clear() handles a day with no
     * hours.
     */
    private fun updateHourlyCircleChart(hourlyData: List<GlucoseReportGenerator.HourlyData>) {
        if (hourlyData.isEmpty()) {
            binding.totalHoursValue.text = "--"
            binding.excellentHoursValue.text = "--"
            binding.goodHoursValue.text = "--"
            binding.warningHoursValue.text = "--"
            binding.criticalHoursValue.text = "--"
            binding.hourlyCircleChart.clear()
            return
        }

        val total = hourlyData.size
        val excellent = hourlyData.count { it.status == GlucoseReportGenerator.HourStatus.EXCELLENT }
        val good = hourlyData.count { it.status == GlucoseReportGenerator.HourStatus.GOOD }
        val warning = hourlyData.count { it.status == GlucoseReportGenerator.HourStatus.WARNING }
        val critical = hourlyData.count { it.status == GlucoseReportGenerator.HourStatus.CRITICAL }

        binding.totalHoursValue.text = total.toString()
        binding.excellentHoursValue.text = excellent.toString()
        binding.goodHoursValue.text = good.toString()
        binding.warningHoursValue.text = warning.toString()
        binding.criticalHoursValue.text = critical.toString()

        val slices = mutableListOf<PieChartView.PieSlice>()
        // Slice colors use the same index per status as the table's status column, keeping chart
        // and table consistent.
        if (excellent > 0) slices.add(PieChartView.PieSlice(excellent, colors[0], "Отлично"))
        if (good > 0) slices.add(PieChartView.PieSlice(good, colors[1], "Хорошо"))
        if (warning > 0) slices.add(PieChartView.PieSlice(warning, colors[2], "Внимание"))
        if (critical > 0) slices.add(PieChartView.PieSlice(critical, colors[3], "Критично"))

        binding.hourlyCircleChart.setData(slices)
    }

    /**
     * The graph is hidden on an empty day instead of being drawn without points; otherwise it
     * receives the current thresholds to mark the target band.
     */
    private fun updateHourlyRangeGraph(hourlyData: List<GlucoseReportGenerator.HourlyData>) {
        if (hourlyData.isEmpty()) {
            binding.hourlyGraph.visibility = View.GONE
            return
        }

        binding.hourlyGraph.visibility = View.VISIBLE
        binding.hourlyGraph.setData(hourlyData, lowThreshold, highThreshold)
    }

    private fun updateHourlyTable(hourlyData: List<GlucoseReportGenerator.HourlyData>) {
        // Оставляем только строку заголовка
        val childCount = binding.hourlyTableLayout.childCount
        // Every removal shifts the later rows down, so index 1 always holds the next old row. With
        // a header plus five rows, childCount is 6, the loop runs five times, and only the header
        // is left.
        for (i in 1 until childCount) {
            binding.hourlyTableLayout.removeViewAt(1)
        }

        if (hourlyData.isEmpty()) {
            // createTableRow shows only the first cell, so the message fills the hour column while
            // the other columns are hidden.
            val emptyRow = createTableRow(listOf("Нет данных за выбранный период"))
            // The ARGB value has alpha 0x1A, giving a faint white tint over the table background.
            emptyRow.setBackgroundColor(Color.parseColor("#1AFFFFFF"))
            binding.hourlyTableLayout.addView(emptyRow)
            return
        }

        for (data in hourlyData) {
            val rowView = createTableRowForHour(data)
            binding.hourlyTableLayout.addView(rowView)
        }
    }

    private fun createTableRowForHour(data: GlucoseReportGenerator.HourlyData): View {
        // Inflating with the table as parent but attachToRoot false gives correct layout params;
        // updateHourlyTable adds the row itself.
        val rowView = layoutInflater.inflate(R.layout.hourly_table_row, binding.hourlyTableLayout, false)

        // For example, hour 7 is shown as "07:00".
        rowView.findViewById<MaterialTextView>(R.id.hourText).text = String.format(Locale.US, "%02d:00", data.hour)
        rowView.findViewById<MaterialTextView>(R.id.rangeText).text = String.format(Locale.US, "%.1f-%.1f", data.minValue, data.maxValue)
        rowView.findViewById<MaterialTextView>(R.id.startText).text = String.format(Locale.US, "%.1f", data.startValue)
        rowView.findViewById<MaterialTextView>(R.id.endText).text = String.format(Locale.US, "%.1f", data.endValue)

        val changeText = rowView.findViewById<MaterialTextView>(R.id.changeText)
        // The plus flag always prints a sign, so 0.64 becomes "+0.6" and -1.24 becomes "-1.2".
        changeText.text = String.format(Locale.US, "%+.1f", data.change)
        when {
            // The limits are strict and compare the unrounded change: 0.52 prints "+0.5" yet is
            // colored high, while exactly 0.5 stays normal.
            data.change > 0.5f -> changeText.setTextColor(ContextCompat.getColor(this, R.color.high))
            data.change < -0.5f -> changeText.setTextColor(ContextCompat.getColor(this, R.color.low))
            else -> changeText.setTextColor(ContextCompat.getColor(this, R.color.normal))
        }

        val trendText = rowView.findViewById<MaterialTextView>(R.id.trendText)
        // Used as an expression with no else, this when must cover every TrendType, so adding a
        // trend value stops compilation until a symbol is added here.
        trendText.text = when (data.trend) {
            GlucoseReportGenerator.TrendType.STABLE -> "→"
            GlucoseReportGenerator.TrendType.RISING -> "↑"
            GlucoseReportGenerator.TrendType.FALLING -> "↓"
            GlucoseReportGenerator.TrendType.VOLATILE -> "↕"
        }

        val statusIndicator = rowView.findViewById<View>(R.id.statusIndicator)
        val statusText = rowView.findViewById<MaterialTextView>(R.id.statusText)

        // Status color indexes match the circle chart, so for example WARNING uses colors[2] in
        // both places.
        when (data.status) {
            GlucoseReportGenerator.HourStatus.EXCELLENT -> {
                statusIndicator.setBackgroundColor(colors[0])
                statusText.text = "Отл."
                statusText.setTextColor(colors[0])
            }
            GlucoseReportGenerator.HourStatus.GOOD -> {
                statusIndicator.setBackgroundColor(colors[1])
                statusText.text = "Хор."
                statusText.setTextColor(colors[1])
            }
            GlucoseReportGenerator.HourStatus.WARNING -> {
                statusIndicator.setBackgroundColor(colors[2])
                statusText.text = "Вним."
                statusText.setTextColor(colors[2])
            }
            GlucoseReportGenerator.HourStatus.CRITICAL -> {
                statusIndicator.setBackgroundColor(colors[3])
                statusText.text = "Крит."
                statusText.setTextColor(colors[3])
            }
            else -> {}
        }

        rowView.findViewById<MaterialTextView>(R.id.countText).text = data.entriesCount.toString()

        // The first matching branch wins. EXCELLENT is always "Стабильно", and GOOD with a
        // VOLATILE trend falls through to the threshold checks. The low check comes before the
        // high one, so with thresholds 3.9 and 8.0 an hour spanning 3.5 to 9.0 shows "Низкий".
        val assessment = when {
            data.status == GlucoseReportGenerator.HourStatus.EXCELLENT -> "Стабильно"
            data.status == GlucoseReportGenerator.HourStatus.GOOD && data.trend == GlucoseReportGenerator.TrendType.STABLE -> "Хорошо"
            data.status == GlucoseReportGenerator.HourStatus.GOOD && data.trend == GlucoseReportGenerator.TrendType.RISING -> "Растёт"
            data.status == GlucoseReportGenerator.HourStatus.GOOD && data.trend == GlucoseReportGenerator.TrendType.FALLING -> "Падает"
            data.minValue < lowThreshold -> "Низкий"
            data.maxValue > highThreshold -> "Высокий"
            data.trend == GlucoseReportGenerator.TrendType.VOLATILE -> "Скачки"
            else -> "Норма"
        }
        rowView.findViewById<MaterialTextView>(R.id.assessmentText).text = assessment

        return rowView
    }

    /**
     * Reuses the hour-row layout as a single-message row. It reads only cells[0], so the list must
     * contain at least one element, and every other column is hidden.
     */
    private fun createTableRow(cells: List<String>): View {
        val rowView = layoutInflater.inflate(R.layout.hourly_table_row, binding.hourlyTableLayout, false)

        rowView.findViewById<MaterialTextView>(R.id.hourText).apply {
            text = cells[0]
            setTextColor(Color.GRAY)
        }

        rowView.findViewById<MaterialTextView>(R.id.rangeText).visibility = View.GONE
        rowView.findViewById<MaterialTextView>(R.id.startText).visibility = View.GONE
        rowView.findViewById<MaterialTextView>(R.id.endText).visibility = View.GONE
        rowView.findViewById<MaterialTextView>(R.id.changeText).visibility = View.GONE
        rowView.findViewById<MaterialTextView>(R.id.trendText).visibility = View.GONE
        rowView.findViewById<View>(R.id.statusIndicator).visibility = View.GONE
        rowView.findViewById<MaterialTextView>(R.id.statusText).visibility = View.GONE
        rowView.findViewById<MaterialTextView>(R.id.countText).visibility = View.GONE
        rowView.findViewById<MaterialTextView>(R.id.assessmentText).visibility = View.GONE

        return rowView
    }

    /**
     * Percentages are truncated by toInt, so they can add up to less than 100. Three entries with
     * one per band give 33% each, and one low reading out of 200 is 0%, so it gets neither a slice
     * nor a nonzero label.
     */
    private fun updatePercentageChart(entries: List<GlucoseHistoryManager.HistoryEntry>) {
        if (entries.isEmpty()) {
            binding.normalPercentValue.text = "--%"
            binding.lowPercentValue.text = "--%"
            binding.highPercentValue.text = "--%"
            binding.percentageChart.clear()
            return
        }

        // The range includes both ends, so a reading exactly at the low or high threshold counts
        // as normal, not as below or above.
        val inRange = entries.count { it.glucose in lowThreshold..highThreshold }
        val below = entries.count { it.glucose < lowThreshold }
        val above = entries.count { it.glucose > highThreshold }
        val total = entries.size.toFloat()

        val inRangePercent = (inRange / total * 100).toInt()
        val belowPercent = (below / total * 100).toInt()
        val abovePercent = (above / total * 100).toInt()

        binding.normalPercentValue.text = "$inRangePercent%"
        binding.lowPercentValue.text = "$belowPercent%"
        binding.highPercentValue.text = "$abovePercent%"

        val slices = mutableListOf<PieChartView.PieSlice>()
        if (inRangePercent > 0) slices.add(PieChartView.PieSlice(inRangePercent, colors[0], "Норма"))
        if (belowPercent > 0) slices.add(PieChartView.PieSlice(belowPercent, colors[2], "Ниже"))
        if (abovePercent > 0) slices.add(PieChartView.PieSlice(abovePercent, colors[3], "Выше"))

        binding.percentageChart.setData(slices)
    }
}

/*
 * Shows a startup screen with the current time, date and app version, plus three cards. Two cards
 * open web pages in an external viewer, and the third saves the "don't show again" checkbox and
 * moves on to MainActivity. onCreate opens the "dialight_prefs" store first, because setupUI and
 * checkIfShouldSkip both read it. The screen is skipped only when a non-empty "api_key" is stored
 * and "skip_startup" is true.
 */
package com.example.dialightmonitor

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.example.dialightmonitor.databinding.ActivityStartupBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class StartupActivity : AppCompatActivity() {

    private lateinit var binding: ActivityStartupBinding
    private lateinit var prefs: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStartupBinding.inflate(layoutInflater)
        setContentView(binding.root)

        prefs = getSharedPreferences("dialight_prefs", Context.MODE_PRIVATE)

        setupUI()
        checkIfShouldSkip()

        // Показываем версию приложения
        setupVersionText()
        updateDateTime()
    }

    private fun setupUI() {
        binding.nightLightButton.setOnClickListener {
            openNightLightSite()
        }

        binding.orderButton.setOnClickListener {
            openDialightSite()
        }

        binding.dataButton.setOnClickListener {
            saveSkipAndStart()
        }

        // Настраиваем стили кнопок
        setupButtonStyles()

        // Загрузить состояние чекбокса
        val skipStartup = prefs.getBoolean("skip_startup", false)
        // Restores the stored flag into the checkbox, so unticking it and then pressing the data
        // card writes false back.
        binding.dontShowAgainCheckbox.isChecked = skipStartup
    }

    private fun setupButtonStyles() {
        // Убедимся что карточки имеют правильный фон
        binding.nightLightButton.setCardBackgroundColor(
            ContextCompat.getColor(this, R.color.card_background)
        )
        binding.nightLightButtonSubtitle.setTextColor(
            ContextCompat.getColor(this, R.color.text_secondary)
        )

        binding.orderButton.setCardBackgroundColor(
            ContextCompat.getColor(this, R.color.card_background)
        )
        binding.orderButtonSubtitle.setTextColor(
            ContextCompat.getColor(this, R.color.text_secondary)
        )

        binding.dataButton.setCardBackgroundColor(
            ContextCompat.getColor(this, R.color.card_background)
        )
        binding.dataButtonSubtitle.setTextColor(
            ContextCompat.getColor(this, R.color.text_secondary)
        )
    }

    private fun setupVersionText() {
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            val versionName = packageInfo.versionName
            binding.versionText.setText("Версия приложения v.$versionName")
        } catch (e: PackageManager.NameNotFoundException) {
            // Used when the package lookup throws; the version shown is then fixed text, not read
            // from the package.
            binding.versionText.setText("Версия приложения v.1.0.2")
        }
    }

    private fun checkIfShouldSkip() {
        // A missing key and an empty string both count as no key, and the elvis covers a null
        // return from getString.
        val hasApiKey = prefs.getString("api_key", "")?.isNotEmpty() ?: false
        val skipStartup = prefs.getBoolean("skip_startup", false)

        // Both conditions must hold. For example, with skip_startup true but api_key empty, the
        // startup screen stays open.
        if (hasApiKey && skipStartup) {
            startMainActivity()
            finish()
        }
    }

    private fun openNightLightSite() {
        openWebsite("https://vendor.example/nightlight/")
    }

    private fun openDialightSite() {
        openWebsite("https://vendor.example/dialight.html")
        // НЕ закрываем приложение - пользователь остается в StartupActivity
    }

    private fun openWebsite(url: String) {
        try {
            // Any exception here, such as no installed app handling ACTION_VIEW for the URI, is
            // caught and shown as a short toast instead of crashing.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(this, "Не удалось открыть сайт", Toast.LENGTH_SHORT).show()
        }
    }

    private fun saveSkipAndStart() {
        // Сохранить состояние чекбокса
        val skip = binding.dontShowAgainCheckbox.isChecked
        // apply() writes to disk in the background, but the in-memory value updates at once, so
        // checkIfShouldSkip sees it on the next launch.
        prefs.edit().putBoolean("skip_startup", skip).apply()

        // Перейти в MainActivity
        startMainActivity()
    }

    private fun startMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        // Removing this activity means Back from MainActivity does not return to the startup
        // screen.
        finish()
    }

    private fun updateDateTime() {
        val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        // Gives the full weekday and month names in the device locale; some locales write the
        // weekday in lowercase.
        val dateFormat = SimpleDateFormat("EEEE, d MMMM", Locale.getDefault())
        val currentDate = Date()

        binding.timeText.setText(timeFormat.format(currentDate))

        // Делаем первую букву даты заглавной
        val dateText = dateFormat.format(currentDate)
        val formattedDateText = if (dateText.isNotEmpty()) {
            // Only the first character changes: a lowercase letter is title-cased, any other
            // character is kept, and the rest of the text is appended unchanged.
            dateText[0].let { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() } + dateText.substring(1)
        } else {
            dateText
        }
        binding.dateText.setText(formattedDateText)
    }

    override fun onBackPressed() {
        // При нажатии кнопки "Назад" закрываем приложение
        finishAffinity()
    }
}

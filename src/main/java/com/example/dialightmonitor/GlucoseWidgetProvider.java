/*
 * Renders the compact glucose widget from the last reading stored in "dialight_prefs": its value,
 * arrow, age and delta. updateWidget, through Companion, broadcasts ACTION_UPDATE with the ids of
 * all placed instances to this provider. onReceive passes those ids to onUpdate, and
 * updateAppWidget redraws each one. A stored glucose of zero or less shows dashes instead. The
 * alarm icon is hidden in both branches, and tapping the widget opens MainActivity.
 */
package com.example.dialightmonitor;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class GlucoseWidgetProvider extends AppWidgetProvider {

    public static final Companion Companion = new Companion();
    private static final String ACTION_UPDATE = "com.example.dialightmonitor.ACTION_UPDATE";

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * Old data shows its age rather than a clock time: a difference of 0 minutes gives "Только
     * что", 3 gives "3 мин назад" and 12 gives "12 мин".
     */
    private String getDataFreshness(long timestamp) {
        long currentTime = System.currentTimeMillis();
        long timeDiffMinutes = (currentTime - timestamp) / (60 * 1000);

        if (timeDiffMinutes < 1) {
            return "Только что";
        } else if (timeDiffMinutes < 5) {
            return timeDiffMinutes + " мин назад";
        } else {
            return timeDiffMinutes + " мин";
        }
    }

    /**
     * Unknown direction names fall back to the "Flat" arrow, and a null argument would throw.
     */
    private String getDirectionSymbol(String direction) {
        switch (direction) {
            case "SingleUp":
                return "↑";
            case "SingleDown":
                return "↓";
            case "FortyFiveUp":
                return "↗";
            case "FortyFiveDown":
                return "↘";
            case "Flat":
                return "→";
            case "DoubleUp":
                return "↑↑";
            case "DoubleDown":
                return "↓↓";
            default:
                return "→";
        }
    }

    /**
     * Example: a stored delta of 0.5 shows "+0.5". An exact 0 shows nothing. Locale.US keeps the
     * decimal point as a dot.
     */
    private String getTrendText(float delta) {
        if (delta == 0) return "";
        return String.format(Locale.US, "%+.1f", delta);
    }

    private void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_glucose);

        // Получаем последние данные из SharedPreferences
        SharedPreferences prefs = context.getSharedPreferences("dialight_prefs", Context.MODE_PRIVATE);
        float lastGlucose = prefs.getFloat("last_glucose", 0f);
        long lastTimestamp = prefs.getLong("last_timestamp", 0);
        String lastDirection = prefs.getString("last_direction", "Flat");
        // Needed because switching on a null String in getDirectionSymbol would throw
        // NullPointerException.
        if (lastDirection == null) {
            lastDirection = "Flat";
        }
        float lastDelta = prefs.getFloat("last_delta", 0f);

        // Zero is the stored default, so only a positive value counts as a real reading.
        if (lastGlucose > 0) {
            // Основное значение
            views.setTextViewText(R.id.widgetGlucoseValue,
                String.format(Locale.US, "%.1f", lastGlucose));

            // Стрелка
            views.setTextViewText(R.id.widgetDirection, getDirectionSymbol(lastDirection));

            // Время
            views.setTextViewText(R.id.widgetTime, getDataFreshness(lastTimestamp));

            // Тренд
            views.setTextViewText(R.id.widgetTrend, getTrendText(lastDelta));

            // Скрываем иконку тревоги
            views.setViewVisibility(R.id.widgetAlarmIcon, android.view.View.GONE);

        } else {
            // Если данных нет, показываем заглушку
            views.setTextViewText(R.id.widgetGlucoseValue, "--");
            views.setTextViewText(R.id.widgetDirection, "→");
            views.setTextViewText(R.id.widgetTime, "--:--");
            // With no data the trend shows "--", whereas the statistics widget leaves it empty.
            views.setTextViewText(R.id.widgetTrend, "--");
            views.setViewVisibility(R.id.widgetAlarmIcon, android.view.View.GONE);
        }

        // При нажатии открывать приложение
        Intent intent = new Intent(context, MainActivity.class);
        // Android 12 and later require a mutability flag such as FLAG_IMMUTABLE; the tap target is
        // the layout's container view.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
            PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.widgetGlucoseContainer, pendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // Standard broadcasts have already been handled by super; only this custom action carries
        // the EXTRA_APPWIDGET_IDS to redraw.
        if (ACTION_UPDATE.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            if (appWidgetIds != null) {
                // An empty id array makes the loop in onUpdate run zero times.
                onUpdate(context, appWidgetManager, appWidgetIds);
            }
        }
    }

    /**
     * Static shortcut that delegates to Companion.updateWidget.
     */
    public static void updateWidget(Context context) {
        Companion.updateWidget(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

	public static final class Companion {
		private Companion() {
		}

		/**
		 * Обновить все экземпляры виджета
		 */
		public final void updateWidget(Context context) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			// Asking by component returns every placed instance of this provider, so one broadcast
			// refreshes them all.
			int[] widgetIds = appWidgetManager.getAppWidgetIds(
				new ComponentName(context, GlucoseWidgetProvider.class));

			// The explicit intent names this class, so only this provider receives the broadcast.
			Intent intent = new Intent(context, GlucoseWidgetProvider.class);
			intent.setAction(ACTION_UPDATE);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
			context.sendBroadcast(intent);
		}
	}
}

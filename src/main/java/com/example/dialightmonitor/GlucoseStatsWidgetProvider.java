/*
 * Renders the statistics widget from values stored in "dialight_prefs": the last reading, its
 * time, arrow and delta, the 24-hour average, minimum and maximum, and the low and high
 * thresholds. updateWidget, through Companion, collects the ids of every placed instance and sends
 * an explicit ACTION_UPDATE broadcast to this provider. onReceive turns that broadcast into
 * onUpdate, which redraws each id with updateAppWidget. A stored glucose of zero or less counts as
 * no data and fills every field with dashes. Tapping the widget opens MainActivity.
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
import java.util.Date;
import java.util.Locale;

/**
 * Простой виджет статистики
 */
public final class GlucoseStatsWidgetProvider extends AppWidgetProvider {

    public static final Companion Companion = new Companion();
    /**
     * Custom action matched in onReceive; the broadcast carries the widget ids as
     * EXTRA_APPWIDGET_IDS.
     */
    private static final String ACTION_UPDATE = "com.example.dialightmonitor.ACTION_UPDATE_STATS_WIDGET";
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * Under one minute gives "Только что", 1 to 4 minutes gives text such as "3 мин назад", and
     * from 5 minutes on it gives the reading's clock time, such as "14:05". A timestamp in the
     * future also gives "Только что", because the difference is negative.
     */
    private String getDataFreshness(long timestamp) {
        long currentTime = System.currentTimeMillis();
        long timeDiffMinutes = (currentTime - timestamp) / (60 * 1000);

        if (timeDiffMinutes < 1) {
            return "Только что";
        } else if (timeDiffMinutes < 5) {
            return timeDiffMinutes + " мин назад";
        } else {
            return timeFormat.format(new Date(timestamp));
        }
    }

    /**
     * Unknown direction names fall back to the same arrow as "Flat"; a null argument would throw,
     * so the caller replaces null first.
     */
    private String getDirectionSymbol(String direction) {
        switch (direction) {
            case "SingleUp": return "↑";
            case "SingleDown": return "↓";
            case "FortyFiveUp": return "↗";
            case "FortyFiveDown": return "↘";
            case "Flat": return "→";
            case "DoubleUp": return "↑↑";
            case "DoubleDown": return "↓↓";
            default: return "→";
        }
    }

    /**
     * Example: -1.24 prints as "-1.2" and 0.5 as "+0.5", while an exact 0 prints nothing;
     * Locale.US keeps a dot as the decimal separator.
     */
    private String getTrendText(float delta) {
        if (delta == 0) return "";
        return String.format(Locale.US, "%+.1f", delta);
    }

    private void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(),
            R.layout.widget_glucose_stats_transparent);

        SharedPreferences prefs = context.getSharedPreferences("dialight_prefs", Context.MODE_PRIVATE);
        float lastGlucose = prefs.getFloat("last_glucose", 0f);
        long lastTimestamp = prefs.getLong("last_timestamp", 0);
        String lastDirection = prefs.getString("last_direction", "Flat");
        // Needed because switching on a null String in getDirectionSymbol throws
        // NullPointerException.
        if (lastDirection == null) {
            lastDirection = "Flat";
        }
        float lastDelta = prefs.getFloat("last_delta", 0f);

        // 0 is the default when nothing was stored, so only a positive value counts as a reading.
        if (lastGlucose > 0) {
            views.setTextViewText(R.id.widgetCurrentValue,
                String.format(Locale.US, "%.1f", lastGlucose));

            views.setTextViewText(R.id.widgetDirection, getDirectionSymbol(lastDirection));
            views.setTextViewText(R.id.widgetCurrentTime, getDataFreshness(lastTimestamp));
            views.setTextViewText(R.id.widgetTrend, getTrendText(lastDelta));

            // Missing statistics default to 0 and show as "0.0" while the current value is
            // present.
            float avg = prefs.getFloat("stats_avg_24h", 0f);
            float min = prefs.getFloat("stats_min_24h", 0f);
            float max = prefs.getFloat("stats_max_24h", 0f);

            views.setTextViewText(R.id.widgetAvgValue, String.format(Locale.US, "%.1f", avg));
            views.setTextViewText(R.id.widgetMinValue, String.format(Locale.US, "%.1f", min));
            views.setTextViewText(R.id.widgetMaxValue, String.format(Locale.US, "%.1f", max));

            // Цвет значения
            float lowThreshold = prefs.getFloat("low_threshold", 3.9f);
            float highThreshold = prefs.getFloat("high_threshold", 10.0f);

            int color;
            // Both comparisons are strict, so with the default thresholds 3.9 and 10.0 show green,
            // 3.8 shows red and 10.1 shows orange.
            if (lastGlucose < lowThreshold) {
                color = android.graphics.Color.parseColor("#FF5252");
            } else if (lastGlucose > highThreshold) {
                color = android.graphics.Color.parseColor("#FF9800");
            } else {
                color = android.graphics.Color.parseColor("#4CAF50");
            }

            views.setTextColor(R.id.widgetCurrentValue, color);

        } else {
            // Нет данных
            views.setTextViewText(R.id.widgetCurrentValue, "--");
            views.setTextViewText(R.id.widgetDirection, "→");
            views.setTextViewText(R.id.widgetCurrentTime, "--:--");
            views.setTextViewText(R.id.widgetTrend, "");
            views.setTextViewText(R.id.widgetAvgValue, "--");
            views.setTextViewText(R.id.widgetMinValue, "--");
            views.setTextViewText(R.id.widgetMaxValue, "--");
        }

        // При нажатии открывать приложение
        Intent intent = new Intent(context, MainActivity.class);
        // Android 12 and later require a mutability flag such as FLAG_IMMUTABLE; the same request
        // code and intent give every instance an equivalent PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
            PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.widgetStatsContainer, pendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget broadcasts, such as system update requests, so they
        // still reach onUpdate.
        super.onReceive(context, intent);

        if (ACTION_UPDATE.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            // A missing extra is skipped, and an empty array makes onUpdate loop zero times.
            if (appWidgetIds != null) {
                onUpdate(context, appWidgetManager, appWidgetIds);
            }
        }
    }

    /**
     * Static entry point for callers; it delegates to the Companion instance.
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

		public final void updateWidget(Context context) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			// Asking by component returns the id of every placed instance of this provider, so one
			// call refreshes them all.
			int[] widgetIds = appWidgetManager.getAppWidgetIds(
				new ComponentName(context, GlucoseStatsWidgetProvider.class));

			// Naming the class makes the broadcast explicit, so it reaches only this receiver.
			Intent intent = new Intent(context, GlucoseStatsWidgetProvider.class);
			intent.setAction(ACTION_UPDATE);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
			context.sendBroadcast(intent);
		}
	}
}

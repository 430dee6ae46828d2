/*
 * Checks both home-screen widget providers under Robolectric through ShadowAppWidgetManager.
 * Readings and 24-hour statistics are stored in the app's preferences, and the static updateWidget
 * of each provider is called directly. The test then reads each widget's inflated view to check
 * the formatted values, or the placeholders shown when nothing is stored, and that a tap on either
 * widget's container starts MainActivity.
 */
package com.example.dialightmonitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetProvidersTest {
    /**
     * JUnit makes a new instance per test, so these fields are taken from the application of the
     * test being run.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /**
     * Idling the main looper runs anything the providers posted before the views are read; without
     * it the texts could still hold the layout's own values.
     */
    private void updateBoth() {
        GlucoseWidgetProvider.updateWidget(app);
        GlucoseStatsWidgetProvider.updateWidget(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void updateShowsTheLastReadingAndTheStatsOnEveryWidgetAndATapOpensTheMainScreen() {
        // Two glucose widgets are created so the test proves every instance is updated, not only
        // the first id.
        int[] glucose = widgets.createWidgets(GlucoseWidgetProvider.class, R.layout.widget_glucose, 2);
        int stats = widgets.createWidget(GlucoseStatsWidgetProvider.class, R.layout.widget_glucose_stats_transparent);
        // With these values, last_timestamp is 2 × 60 000 ms before now, so the widget must show
        // "2 мин назад". A last_delta of 0.5 must show with its sign as "+0.5", and "SingleUp"
        // must show as "↑". The stored floats must come out with one decimal, such as 7.0 and 4.0.
        TestServer.prefs().edit().putFloat("last_glucose", 7.0f).putFloat("last_delta", 0.5f)
                .putString("last_direction", "SingleUp").putLong("last_timestamp", System.currentTimeMillis() - 2 * 60_000L)
                .putFloat("stats_avg_24h", 6.5f).putFloat("stats_min_24h", 4.0f).putFloat("stats_max_24h", 9.1f).apply();

        updateBoth();

        for (int id : glucose) {
            View widget = widgets.getViewFor(id);
            assertEquals("7.0", text(widget, R.id.widgetGlucoseValue));
            assertEquals("↑", text(widget, R.id.widgetDirection));
            assertEquals("+0.5", text(widget, R.id.widgetTrend));
            assertEquals("2 мин назад", text(widget, R.id.widgetTime));
        }
        View widget = widgets.getViewFor(stats);
        assertEquals("7.0", text(widget, R.id.widgetCurrentValue));
        assertEquals("+0.5", text(widget, R.id.widgetTrend));
        assertEquals("6.5", text(widget, R.id.widgetAvgValue));
        assertEquals("4.0", text(widget, R.id.widgetMinValue));
        assertEquals("9.1", text(widget, R.id.widgetMaxValue));

        // The second instance is tapped so the test checks that the click intent is set on every
        // widget. The started activity is read from the application's shadow, since a widget has
        // no activity of its own.
        widgets.getViewFor(glucose[1]).findViewById(R.id.widgetGlucoseContainer).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // widget now holds the stats view, assigned above, so this taps the stats container.
        widget.findViewById(R.id.widgetStatsContainer).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAStoredReadingBothShowPlaceholders() {
        // Nothing is written to the preferences in this test, so each provider must fall back to
        // "--" for values and "--:--" for times.
        int glucose = widgets.createWidget(GlucoseWidgetProvider.class, R.layout.widget_glucose);
        int stats = widgets.createWidget(GlucoseStatsWidgetProvider.class, R.layout.widget_glucose_stats_transparent);
        updateBoth();
        assertEquals("--", text(widgets.getViewFor(glucose), R.id.widgetGlucoseValue));
        assertEquals("--:--", text(widgets.getViewFor(glucose), R.id.widgetTime));
        assertEquals("--", text(widgets.getViewFor(glucose), R.id.widgetTrend));
        assertEquals("--", text(widgets.getViewFor(stats), R.id.widgetCurrentValue));
        assertEquals("--:--", text(widgets.getViewFor(stats), R.id.widgetCurrentTime));
        assertEquals("--", text(widgets.getViewFor(stats), R.id.widgetAvgValue));
    }
}

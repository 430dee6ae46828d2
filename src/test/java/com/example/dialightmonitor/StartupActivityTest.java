/*
 * Drives StartupActivity under Robolectric and checks what it shows and where its controls lead.
 * It covers the clock, date and version text under a Russian default locale, and the two cards
 * that open web pages. It checks that the data card stores the "don't show again" choice and moves
 * on to MainActivity, that start-up skips ahead only when both the stored flag and an API key are
 * present, and that Back finishes the screen without starting anything. Each test builds a fresh
 * activity with setup() and reads what it started through its shadow.
 */
package com.example.dialightmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    /**
     * Casts the found view to TextView, so an id whose view is not a TextView throws
     * ClassCastException rather than failing an assertion.
     */
    private static String text(StartupActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTimeCapitalisedDateAndVersion() {
        // The default locale is process-wide, so it is saved here and restored in the finally
        // block; otherwise later tests would run with Russian formatting.
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("ru", "RU"));
        try (ActivityController<StartupActivity> controller = Robolectric.buildActivity(StartupActivity.class)) {
            // start and end bracket setup() so the clock check survives a minute boundary. If
            // setup begins at 12:59:59.9 and ends at 13:00:00.1, either "12:59" or "13:00" is
            // accepted.
            Date start = new Date();
            StartupActivity activity = controller.setup().get();
            Date end = new Date();
            SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.getDefault());
            String shown = text(activity, R.id.timeText);
            assertTrue(shown, shown.equals(time.format(start)) || shown.equals(time.format(end)));

            String date = text(activity, R.id.dateText);
            String plain = new SimpleDateFormat("EEEE, d MMMM", Locale.getDefault()).format(end);
            // The expected date is built with the same pattern and locale, so only the first
            // letter may differ; the activity must upper-case it, whatever case the locale's day
            // name has.
            assertTrue(date, Character.isUpperCase(date.charAt(0)));
            assertEquals(plain.substring(1), date.substring(1));
            assertEquals(Character.toUpperCase(plain.charAt(0)), date.charAt(0));

            assertEquals("Версия приложения v.1.0.2", text(activity, R.id.versionText));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void nightLightAndOrderCardsOpenTheirPages() {
        // The controller is closed when the try block ends, so the activity does not outlive the
        // test.
        try (ActivityController<StartupActivity> controller = Robolectric.buildActivity(StartupActivity.class).setup()) {
            StartupActivity activity = controller.get();
            activity.findViewById(R.id.nightLightButton).performClick();
            // getNextStartedActivity removes the intent it returns, so the second call below sees
            // only the order card's intent.
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals("https://vendor.example/nightlight/", page.getDataString());

            activity.findViewById(R.id.orderButton).performClick();
            page = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals("https://vendor.example/dialight.html", page.getDataString());
            // Unlike the data card, the web-page cards leave this screen open.
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void dataCardSavesDontShowAgainAndOpensMainScreen() {
        try (ActivityController<StartupActivity> controller = Robolectric.buildActivity(StartupActivity.class).setup()) {
            StartupActivity activity = controller.get();
            CheckBox dontShow = activity.findViewById(R.id.dontShowAgainCheckbox);
            assertFalse(dontShow.isChecked());
            // The box starts unticked, so this click ticks it before the data card reads it. The
            // test then expects "skip_startup" to be true in the "dialight_prefs" preferences that
            // TestServer.prefs() opens.
            dontShow.performClick();
            activity.findViewById(R.id.dataButton).performClick();

            assertTrue(TestServer.prefs().getBoolean("skip_startup", false));
            assertEquals(MainActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // Finishing after starting MainActivity means Back from the main screen does not
            // return here.
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void skipsToMainScreenOnlyWithKeyAndFlag() {
        // the flag alone: the screen stays, its checkbox ticked from the stored flag
        TestServer.prefs().edit().putBoolean("skip_startup", true).apply();
        try (ActivityController<StartupActivity> controller = Robolectric.buildActivity(StartupActivity.class).setup()) {
            // A null here means onCreate started nothing, so the flag alone does not skip the
            // screen.
            assertNull(shadowOf(controller.get()).getNextStartedActivity());
            assertFalse(controller.get().isFinishing());
            assertTrue(((CheckBox) controller.get().findViewById(R.id.dontShowAgainCheckbox)).isChecked());
        }
        // the key alone: the screen stays
        TestServer.prefs().edit().putBoolean("skip_startup", false).putString("api_key", TestServer.SECRET).apply();
        // The preferences persist across the three blocks of this test: the API key stored here is
        // still present when the flag is set to true again before the last block.
        try (ActivityController<StartupActivity> controller = Robolectric.buildActivity(StartupActivity.class).setup()) {
            assertNull(shadowOf(controller.get()).getNextStartedActivity());
        }
        // both: straight to the main screen
        TestServer.prefs().edit().putBoolean("skip_startup", true).apply();
        // Both conditions now hold, so the activity starts MainActivity during setup and finishes
        // itself.
        try (ActivityController<StartupActivity> controller = Robolectric.buildActivity(StartupActivity.class).setup()) {
            assertEquals(MainActivity.class.getName(),
                    shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
            assertTrue(controller.get().isFinishing());
        }
    }

    @Test
    public void backClosesTheApp() {
        try (ActivityController<StartupActivity> controller = Robolectric.buildActivity(StartupActivity.class).setup()) {
            // A full press is sent, key down then key up, because Android acts on Back when the
            // key is released.
            controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            // Back finishes this screen without starting MainActivity, so the app closes rather
            // than moving on.
            assertTrue(controller.get().isFinishing());
            assertNull(shadowOf(controller.get()).getNextStartedActivity());
        }
    }
}

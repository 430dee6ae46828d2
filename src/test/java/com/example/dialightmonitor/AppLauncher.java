/*
 * Runs the app's screens in order inside Robolectric and dumps each one for inspection. The
 * startup screen is always built and shown first, and without a key the run ends there. Otherwise
 * the settings screen is filled and saved before the startup screen's data card is clicked, so the
 * main screen opens against the stored key. show() idles the main looper before each dump, prints
 * visible texts by walking the decor view tree, and then tries to render a PNG.
 */
package com.example.dialightmonitor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app the way its host does, in Robolectric with native graphics (README: "Start").
 * Opens the launcher screen; given -Dapi.key it types the key and the thresholds (-Dlow.threshold,
 * -Dhigh.threshold) into the API settings screen and saves, then opens the main screen through the
 * startup screen's data card and lets it load from the server at -Ddialight.base_url. Prints each
 * screen's visible texts and saves a PNG of each under target/screenshots. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "ru-w411dp-h891dp-xhdpi")
public class AppLauncher {

    /**
     * Running as a JUnit test lets the Robolectric runner build the application environment and
     * the device qualifiers from the annotations.
     */
    @Test
    public void start() throws Exception {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        show(startup, "startup");

        // The empty default stands for "no key given", and the run stops after the startup screen.
        String apiKey = System.getProperty("api.key", "");
        if (apiKey.isEmpty()) {
            System.out.println("No -Dapi.key given: stopping at the startup screen.");
            return;
        }
        // The settings activity is built on its own rather than launched from the startup screen;
        // its fields are typed in and the save button clicked, so its own save logic writes the
        // values.
        ApiSettingsActivity settings = Robolectric.buildActivity(ApiSettingsActivity.class).setup().get();
        ((TextView) settings.findViewById(R.id.apiKeyInput)).setText(apiKey);
        ((TextView) settings.findViewById(R.id.lowThresholdInput)).setText(System.getProperty("low.threshold", "3.9"));
        ((TextView) settings.findViewById(R.id.highThresholdInput)).setText(System.getProperty("high.threshold", "10.0"));
        show(settings, "api_settings");
        settings.findViewById(R.id.saveButton).performClick();
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());

        // The click does not open a screen in Robolectric; it records the intent on the shadow,
        // and building MainActivity with that intent gives it whatever extras the card sent.
        startup.findViewById(R.id.dataButton).performClick();
        Intent intent = shadowOf(startup).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TextView status = main.findViewById(R.id.statusValue);
        // Polls for up to 15 seconds while the status still shows its "--" placeholder. Each pass
        // advances the main looper clock by 50 ms and also sleeps 50 ms of real time, so work on
        // other threads can post its result.
        long deadline = System.currentTimeMillis() + 15_000;
        while ("--".contentEquals(status.getText()) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // After the status changes or the deadline passes, half a second more plus an idle lets
        // later posted updates land. The toast printed may still be the one from saving if the
        // main screen showed none.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        show(main, "main");
    }

    private static void show(Activity activity, String name) throws Exception {
        // Idling first applies pending layout and posted work, so the texts and the rendering
        // reflect the screen's current state.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + activity.getClass().getSimpleName() + ": visible texts ===");
        printTexts(root);
        // The screenshot.dir property overrides the default folder, and mkdirs creates it if
        // needed.
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            // The bitmap takes the decor view's laid-out size; a zero width or height makes
            // createBitmap throw an IllegalArgumentException, which the catch below handles as a
            // RuntimeException.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("=== saved " + png.getAbsolutePath() + " ===");
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            System.out.println("=== no PNG on this machine (native graphics): " + e + " ===");
        }
    }

    private static void printTexts(View view) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextView subclasses, so their texts print as well; empty
        // texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

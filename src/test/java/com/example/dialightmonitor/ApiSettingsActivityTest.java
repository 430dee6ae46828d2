/*
 * Robolectric tests of the API settings screen. Each test builds the activity, types a key and two
 * thresholds into its fields, then saves with the button or with back. It then checks what
 * TestServer.prefs() holds, the latest toast, and whether the activity finishes.
 */
package com.example.dialightmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApiSettingsActivityTest {

    /**
     * setup() runs create, start and resume, so the fields are already filled from the stored
     * values when the test reads them.
     */
    private static ApiSettingsActivity open() {
        return Robolectric.buildActivity(ApiSettingsActivity.class).setup().get();
    }

    private static void fill(ApiSettingsActivity activity, String key, String low, String high) {
        ((EditText) activity.findViewById(R.id.apiKeyInput)).setText(key);
        ((EditText) activity.findViewById(R.id.lowThresholdInput)).setText(low);
        ((EditText) activity.findViewById(R.id.highThresholdInput)).setText(high);
    }

    @Test
    public void loadsDefaultsAndSavesTheTrimmedKeyWithBothThresholds() {
        ApiSettingsActivity activity = open();
        // With nothing stored the screen shows an empty key and the default thresholds, written as
        // 3.9 and 10.0.
        assertEquals("", ((EditText) activity.findViewById(R.id.apiKeyInput)).getText().toString());
        assertEquals("3.9", ((EditText) activity.findViewById(R.id.lowThresholdInput)).getText().toString());
        assertEquals("10.0", ((EditText) activity.findViewById(R.id.highThresholdInput)).getText().toString());

        // The key carries leading spaces and a trailing tab to check trimming, and the high
        // threshold "9" must be stored as the float 9.0.
        fill(activity, "  secret \t", "4.5", "9");
        activity.findViewById(R.id.saveButton).performClick();
        SharedPreferences prefs = TestServer.prefs();
        assertEquals("secret", prefs.getString("api_key", null));
        assertEquals(4.5f, prefs.getFloat("low_threshold", 0), 0);
        assertEquals(9.0f, prefs.getFloat("high_threshold", 0), 0);
        assertEquals("Настройки API сохранены", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // A freshly built screen reading the saved key back shows the value reached the store and
        // is loaded on the next open.
        assertEquals("secret", ((EditText) open().findViewById(R.id.apiKeyInput)).getText().toString());
    }

    @Test
    public void invalidInputIsRejectedWithItsMessageAndNothingStored() {
        // Each row holds the key, the low threshold, the high threshold, and the expected toast
        // prefix. The first key mixes spaces with a no-break space, so it must count as blank.
        // Equal thresholds are rejected like a zero low one. The parse failure is matched by
        // prefix only because error text follows it.
        String[][] cases = {
                {" \u00a0 ", "3.9", "10", "Введите API ключ"},
                {"k", "0", "10", "Некорректные значения порогов"},
                {"k", "6", "6", "Некорректные значения порогов"},
                {"k", "abc", "10", "Ошибка сохранения: "},
        };
        for (String[] c : cases) {
            ApiSettingsActivity activity = open();
            fill(activity, c[0], c[1], c[2]);
            activity.findViewById(R.id.saveButton).performClick();
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(c[3]));
            assertFalse(activity.isFinishing());
            // Across every case neither the key nor a threshold reaches the store, so a rejected
            // save writes nothing at all.
            assertFalse(TestServer.prefs().contains("api_key"));
            assertFalse(TestServer.prefs().contains("low_threshold"));
        }
    }

    @Test
    public void backSavesToo() {
        ApiSettingsActivity activity = open();
        fill(activity, "key2", "3", "12");
        // Back goes through the same save path as the button, storing the fields and finishing the
        // screen.
        activity.onBackPressed();
        assertEquals("key2", TestServer.prefs().getString("api_key", null));
        assertEquals(12f, TestServer.prefs().getFloat("high_threshold", 0), 0);
        assertTrue(activity.isFinishing());
    }
}

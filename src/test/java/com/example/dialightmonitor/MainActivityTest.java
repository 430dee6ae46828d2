package com.example.dialightmonitor;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void loadsTheLatestReadingFromTheServer() throws Exception {
        TestServer.prefs().edit().putString("api_key", TestServer.SECRET).apply();
        long mills = TestServer.postReading(126, 9.0, "SingleUp", System.currentTimeMillis());
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            TextView value = activity.findViewById(R.id.glucoseValue);
            TestServer.waitFor(() -> "7.0".contentEquals(value.getText()));
            assertEquals("+0.5", ((TextView) activity.findViewById(R.id.glucoseDelta)).getText().toString());
            assertEquals("↑", ((TextView) activity.findViewById(R.id.glucoseDirection)).getText().toString());
            assertEquals(mills, TestServer.prefs().getLong("last_timestamp", 0));
        }
    }
}

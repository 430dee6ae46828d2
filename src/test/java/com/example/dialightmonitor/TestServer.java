package com.example.dialightmonitor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import stubs.GlucoseServer;

/**
 * Test helpers: the glucose server stand-in at the app's base URL (the pom points dialight.base_url
 * at a reserved port), the app's preferences, and waiting for work that crosses threads.
 */
final class TestServer {
    static final String SECRET = "test-secret";
    private static GlucoseServer server;

    private TestServer() {
    }

    /** Starts the stand-in once; every test class shares it. */
    static synchronized GlucoseServer get() throws Exception {
        if (server == null) {
            server = new GlucoseServer(URI.create(System.getProperty("dialight.base_url")).getPort(), SECRET);
        }
        return server;
    }

    /** Stores one reading (mg/dL, as the server sends it) and returns its timestamp. */
    static long postReading(int sgv, double delta, String direction, long mills) throws Exception {
        String json = String.format(Locale.US,
                "[{\"sgv\":%d,\"delta\":%.1f,\"direction\":\"%s\",\"mills\":%d,\"device\":\"test\",\"dateString\":null}]",
                sgv, delta, direction, mills);
        get().add(json);
        return mills;
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("dialight_prefs", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds; real threads (network) get up to 10 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not reached in 10 s");
            }
            Thread.sleep(20);
        }
    }
}

/*
 * Checks the settings menu screen and its exit behaviour. The first test walks seven cards, each
 * checking icon resource and title and that a click opens the matching settings activity, then
 * checks one description, the support card's web intent and the version label. The second test
 * shows that leaving the menu with back starts GlucoseMonitorService only when monitoring is
 * switched on, a non-empty key is stored and the ActivityManager does not list the service as
 * running.
 */
package com.example.dialightmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SettingsMenuActivityTest {

    @Test
    public void cardsShowTheirContentAndOpenTheirScreens() {
        // Each row holds card, icon view, title view and expected drawable; titles and screens are
        // index-aligned with it, so a new card needs an entry in all three arrays.
        int[][] cards = {
                {R.id.apiSettingsCard, R.id.apiSettingsIcon, R.id.apiSettingsTitle, R.drawable.ic_api_settings},
                {R.id.backgroundAlertsCard, R.id.backgroundAlertsIcon, R.id.backgroundAlertsTitle, R.drawable.ic_background_alerts},
                {R.id.notificationsCard, R.id.notificationsIcon, R.id.notificationsTitle, R.drawable.ic_notifications},
                {R.id.oldDataCard, R.id.oldDataIcon, R.id.oldDataTitle, R.drawable.ic_old_data},
                {R.id.rapidChangeCard, R.id.rapidChangeIcon, R.id.rapidChangeTitle, R.drawable.ic_rapid_change},
                {R.id.dataStorageCard, R.id.dataStorageIcon, R.id.dataStorageTitle, R.drawable.ic_data_storage},
                {R.id.aboutCard, R.id.aboutIcon, R.id.aboutTitle, R.drawable.ic_about},
        };
        String[] titles = {"API Настройки", "Фоновые оповещения", "Уведомления", "Контроль старых данных",
                "Контроль быстрых изменений", "Хранение данных", "О приложении"};
        Class<?>[] screens = {ApiSettingsActivity.class, BackgroundAlertsSettingsActivity.class,
                NotificationsSettingsActivity.class, OldDataSettingsActivity.class,
                RapidChangeSettingsActivity.class, DataStorageSettingsActivity.class, AboutAppActivity.class};
        try (ActivityController<SettingsMenuActivity> controller = Robolectric.buildActivity(SettingsMenuActivity.class).setup()) {
            SettingsMenuActivity activity = controller.get();
            for (int i = 0; i < cards.length; i++) {
                ImageView icon = activity.findViewById(cards[i][1]);
                // The shadow records which resource id the drawable was loaded from, so this
                // checks the actual icon resource.
                assertEquals(cards[i][3], shadowOf(icon.getDrawable()).getCreatedFromResId());
                assertEquals(titles[i], ((TextView) activity.findViewById(cards[i][2])).getText().toString());
                activity.findViewById(cards[i][0]).performClick();
                // getNextStartedActivity consumes the launch, so each iteration sees only its own
                // card's activity.
                assertEquals(new ComponentName(activity, screens[i]),
                        shadowOf(activity).getNextStartedActivity().getComponent());
            }
            assertEquals("Ключ API, пороги глюкозы",
                    ((TextView) activity.findViewById(R.id.apiSettingsDescription)).getText().toString());
            activity.findViewById(R.id.supportDeveloperCard).performClick();
            Intent web = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, web.getAction());
            // Only the action and the https scheme are checked, not the full address.
            assertEquals("https", web.getData().getScheme());
            assertEquals("Версия v1.0.2", ((TextView) activity.findViewById(R.id.versionText)).getText().toString());
        }
    }

    @Test
    public void leavingStartsMonitoringOnlyWhenOnWithAKeyAndNotRunning() {
        Application app = RuntimeEnvironment.getApplication();
        // Any non-empty key passes the check; "k" is enough.
        TestServer.prefs().edit().putBoolean("background_monitoring_enabled", true).putString("api_key", "k").apply();
        // The start check runs when the user leaves with back.
        Robolectric.buildActivity(SettingsMenuActivity.class).setup().get().onBackPressed();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GlucoseMonitorService.class.getName(), started.getComponent().getClassName());

        // Fakes a running GlucoseMonitorService in the shadow ActivityManager, so the menu must
        // skip starting a second one.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, GlucoseMonitorService.class);
        ActivityManager am = app.getSystemService(ActivityManager.class);
        shadowOf(am).setServices(Collections.singletonList(running));
        Robolectric.buildActivity(SettingsMenuActivity.class).setup().get().onBackPressed();
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(am).setServices(Collections.emptyList());
        // Service no longer listed, but an empty key still blocks the start, so an empty string
        // counts as no key.
        TestServer.prefs().edit().putString("api_key", "").apply();
        Robolectric.buildActivity(SettingsMenuActivity.class).setup().get().onBackPressed();
        assertNull(shadowOf(app).getNextStartedService());
    }
}

package com.example.dialightmonitor;

import android.view.View;

public final class StartupClickListener implements View.OnClickListener {
    public final int selector;
    public final StartupActivity activity;

    public StartupClickListener(StartupActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (selector) {
            case 0:
                StartupActivity.onAutoStartClicked(activity, view);
                return;
            case 1:
                StartupActivity.onBatteryOptimizationClicked(activity, view);
                return;
            // Anything other than 0 or 1 restarts the service, so an unexpected selector triggers
            // a restart rather than doing nothing.
            default:
                StartupActivity.onRestartServiceClicked(activity, view);
        }
    }
}

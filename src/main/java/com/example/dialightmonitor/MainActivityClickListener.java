package com.example.dialightmonitor;

import android.view.View;

/**
 * One listener class serves several MainActivity controls. The selector fixed at construction
 * picks the handler, so each button needs its own instance.
 */
public final class MainActivityClickListener implements View.OnClickListener {
    public final int selector;
    public final MainActivity activity;

    public MainActivityClickListener(MainActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (selector) {
            case 0:
                MainActivity.onSettingsClicked(activity, view);
                return;
            case 1:
                MainActivity.onExportClicked(activity, view);
                return;
            case 2:
                MainActivity.onRefreshClicked(activity, view);
                return;
            case 3:
                MainActivity.onDetailedAnalysisClicked(activity, view);
                return;
            case 4:
                MainActivity.onStatsClicked(activity, view);
                return;
            case 5:
                MainActivity.onOldDataOkClicked(activity, view);
                return;
            case 6:
                MainActivity.onOldDataTelegramClicked(activity, view);
                return;
            // Every selector outside 0 to 6, including negatives, opens the snooze layout handler.
            default:
                MainActivity.onSnoozeLayoutClicked(activity, view);
        }
    }
}

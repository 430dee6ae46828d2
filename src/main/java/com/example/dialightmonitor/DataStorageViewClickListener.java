/*
 * Dispatches view clicks on the data-storage settings screen to one of four static handlers on
 * DataStorageSettingsActivity, picked by the which code fixed at construction.
 */
package com.example.dialightmonitor;

import android.view.View;

public final class DataStorageViewClickListener implements View.OnClickListener {
    public final DataStorageSettingsActivity activity;
    public final int which;

    public DataStorageViewClickListener(DataStorageSettingsActivity dataStorageSettingsActivity, int which) {
        this.which = which;
        this.activity = dataStorageSettingsActivity;
    }

    @Override
    public final void onClick(View view) {
        DataStorageSettingsActivity dataStorageSettingsActivity = this.activity;
        // 0 runs the save handler, 1 the clear-all handler and 2 the clear-old handler; every
        // other value runs the refresh-stats handler.
        switch (which) {
            case 0:
                DataStorageSettingsActivity.handleSaveClick(dataStorageSettingsActivity, view);
                return;
            case 1:
                DataStorageSettingsActivity.handleClearAllDataClick(dataStorageSettingsActivity, view);
                return;
            case 2:
                DataStorageSettingsActivity.handleClearOldDataClick(dataStorageSettingsActivity, view);
                return;
            default:
                DataStorageSettingsActivity.handleRefreshStatsClick(dataStorageSettingsActivity, view);
        }
    }
}

/*
 * Forwards a confirmation dialog's button press to DataStorageSettingsActivity, choosing the
 * clear-old-data handler for which 0 and the clear-all-data handler for any other value, with the
 * dialog and button index passed through.
 */
package com.example.dialightmonitor;

import android.content.DialogInterface;

public final class DataStorageDialogClickListener implements DialogInterface.OnClickListener {
    public final DataStorageSettingsActivity activity;
    public final int which;

    public DataStorageDialogClickListener(DataStorageSettingsActivity dataStorageSettingsActivity, int which) {
        this.which = which;
        this.activity = dataStorageSettingsActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        DataStorageSettingsActivity dataStorageSettingsActivity = this.activity;
        switch (which) {
            case 0:
                DataStorageSettingsActivity.handleClearOldDataConfirmed(dataStorageSettingsActivity, dialogInterface, i);
                return;
            // Any code other than 0, even a mistyped one, reaches the clear-all handler.
            default:
                DataStorageSettingsActivity.handleClearAllDataConfirmed(dataStorageSettingsActivity, dialogInterface, i);
        }
    }
}

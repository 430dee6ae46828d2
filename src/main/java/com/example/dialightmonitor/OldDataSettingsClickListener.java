package com.example.dialightmonitor;

import android.view.View;

public final class OldDataSettingsClickListener implements View.OnClickListener {
    public final int selector;
    public final OldDataSettingsActivity activity;

    public OldDataSettingsClickListener(OldDataSettingsActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Only selector 0 saves. Any other value, including negatives, resets the settings.
        if (selector != 0) {
            OldDataSettingsActivity.onResetClick(activity, view);
        } else {
            OldDataSettingsActivity.onSaveClick(activity, view);
        }
    }
}

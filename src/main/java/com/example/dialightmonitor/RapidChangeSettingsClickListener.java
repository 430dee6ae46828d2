package com.example.dialightmonitor;

import android.view.View;

public final class RapidChangeSettingsClickListener implements View.OnClickListener {
    public final int selector;
    public final RapidChangeSettingsActivity activity;

    public RapidChangeSettingsClickListener(RapidChangeSettingsActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (selector) {
            case 0:
                RapidChangeSettingsActivity.decreaseThreshold(activity, view);
                return;
            case 1:
                RapidChangeSettingsActivity.increaseThreshold(activity, view);
                return;
            // Selectors 0 and 1 step the threshold. Every other value saves, so an unexpected
            // selector causes a save instead of being ignored.
            default:
                RapidChangeSettingsActivity.onSaveClick(activity, view);
        }
    }
}

package com.example.dialightmonitor;

import android.view.KeyEvent;
import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

/**
 * The callback is typed as KeyEvent.Callback so that both activities and a Chip can be held. which
 * 0 to 2 pick an activity handler; any other value treats the callback as a Chip.
 */
public final class CompoundCheckChangeDispatcher implements CompoundButton.OnCheckedChangeListener {
    public final KeyEvent.Callback callback;
    public final int which;

    public CompoundCheckChangeDispatcher(KeyEvent.Callback callback, int i) {
        this.which = i;
        this.callback = callback;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int i = this.which;

        KeyEvent.Callback callback = this.callback;
        switch (i) {
            case 0:
                BackgroundAlertsSettingsActivity.onBackgroundSwitchChanged((BackgroundAlertsSettingsActivity) callback, buttonView, isChecked);
                return;
            case 1:
                OldDataSettingsActivity.onCheckedChanged((OldDataSettingsActivity) callback, buttonView, isChecked);
                return;
            case 2:
                RapidChangeSettingsActivity.onRapidChangeToggled((RapidChangeSettingsActivity) callback, buttonView, isChecked);
                return;
            default:
                // Forwards to the listener held in the chip's field i, if one is set.
                CompoundButton.OnCheckedChangeListener listener = ((Chip) callback).i;
                if (listener != null) {
                    listener.onCheckedChanged(buttonView, isChecked);
                }
        }
    }
}

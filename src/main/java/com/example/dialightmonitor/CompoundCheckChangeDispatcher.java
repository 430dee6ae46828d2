package com.example.dialightmonitor;

import android.view.KeyEvent;
import android.widget.CompoundButton;

/**
 * The callback is typed as KeyEvent.Callback so that an activity can be held. which 0 picks the
 * background-alerts switch handler; any other value does nothing.
 */
public final class CompoundCheckChangeDispatcher implements CompoundButton.OnCheckedChangeListener {
    public final KeyEvent.Callback callback;
    public final int which;

    public CompoundCheckChangeDispatcher(KeyEvent.Callback callback, int which) {
        this.which = which;
        this.callback = callback;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        KeyEvent.Callback callback = this.callback;
        switch (which) {
            case 0:
                BackgroundAlertsSettingsActivity.onBackgroundSwitchChanged((BackgroundAlertsSettingsActivity) callback, buttonView, isChecked);
                return;
        }
    }
}

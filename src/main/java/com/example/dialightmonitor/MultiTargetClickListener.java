/*
 * Sends a click to a handler on whichever activity target holds, chosen by which: 0 saves API
 * settings and 3 runs the settings-menu support action.
 */
package com.example.dialightmonitor;

import android.view.View;

public final class MultiTargetClickListener implements View.OnClickListener {
    public final int which;
    public final Object target;

    public MultiTargetClickListener(int which, Object target) {
        this.which = which;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Other codes do nothing, and a target whose type does not match its code throws
        // ClassCastException.
        switch (this.which) {
            case 0:
                ApiSettingsActivity.onSaveClick((ApiSettingsActivity) this.target, view);
                return;
            case 3:
                SettingsMenuActivity.supportCardClick((SettingsMenuActivity) this.target, view);
                return;
        }
    }
}

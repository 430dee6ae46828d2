/*
 * Dispatches a view click to one of six static handlers on AboutAppActivity, picked by the which
 * code given at construction, so one listener class can serve several buttons.
 */
package com.example.dialightmonitor;

import android.view.View;

public final class AboutAppViewClickListener implements View.OnClickListener {
    public final AboutAppActivity activity;
    public final int which;

    public AboutAppViewClickListener(AboutAppActivity aboutAppActivity, int which) {
        this.which = which;
        this.activity = aboutAppActivity;
    }

    @Override
    public final void onClick(View view) {
        AboutAppActivity aboutAppActivity = this.activity;
        // 0 is nightlight, 1 contact, 2 restart, 3 reset and 4 check updates; any other value,
        // negative ones included, falls through to export logs.
        switch (which) {
            case 0:
                AboutAppActivity.onNightlightClick(aboutAppActivity, view);
                return;
            case 1:
                AboutAppActivity.onContactClick(aboutAppActivity, view);
                return;
            case 2:
                AboutAppActivity.onRestartClick(aboutAppActivity, view);
                return;
            case 3:
                AboutAppActivity.onResetClick(aboutAppActivity, view);
                return;
            case 4:
                AboutAppActivity.onCheckUpdatesClick(aboutAppActivity, view);
                return;
            default:
                AboutAppActivity.onExportLogsClick(aboutAppActivity, view);
                return;
        }
    }
}

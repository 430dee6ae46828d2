/*
 * Routes a dialog button press to one of two static confirmation handlers on AboutAppActivity,
 * chosen by the which code fixed at construction. A which of 0 runs the reset handler and any
 * other value runs the restart handler, and the dialog and button index are passed through
 * unchanged.
 */
package com.example.dialightmonitor;

import android.content.DialogInterface;

public final class AboutAppDialogClickListener implements DialogInterface.OnClickListener {
    public final AboutAppActivity activity;
    public final int which;

    public AboutAppDialogClickListener(AboutAppActivity aboutAppActivity, int which) {
        this.which = which;
        this.activity = aboutAppActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        AboutAppActivity aboutAppActivity = this.activity;
        switch (which) {
            case 0:
                AboutAppActivity.onResetConfirmed(aboutAppActivity, dialogInterface, i);
                return;
            default:
                AboutAppActivity.onRestartConfirmed(aboutAppActivity, dialogInterface, i);
        }
    }
}

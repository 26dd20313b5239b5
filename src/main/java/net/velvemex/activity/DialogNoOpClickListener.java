/*
 * Dialog button handler with an empty body, so a click runs no code of the settings screen.
 */
package net.velvemex.activity;

import android.content.DialogInterface;

class DialogNoOpClickListener implements DialogInterface.OnClickListener {
    final SettingActivity activity;

    DialogNoOpClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}

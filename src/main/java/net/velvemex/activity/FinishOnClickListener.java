/*
 * Closes the login activity when any button of the dialog it is attached to is clicked.
 */
package net.velvemex.activity;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
    final LoginActivity activity;

    FinishOnClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}

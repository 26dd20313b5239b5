/*
 * Sets the login activity's server spinner to full opacity while the listened view has focus and
 * dims it to 0.65 alpha when focus leaves.
 */
package net.velvemex.activity;

import android.view.View;

class FieldAlphaFocusListener implements View.OnFocusChangeListener {

    final LoginActivity activity;

    FieldAlphaFocusListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if(hasFocus) {
            activity.serverSpinner.setAlpha(1f);
        } else {
            activity.serverSpinner.setAlpha(0.65f);
        }
    }
}

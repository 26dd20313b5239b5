/*
 * Sets the login activity's submit button to full opacity while the listened view has focus and
 * dims it to 0.65 alpha when focus leaves.
 */
package net.velvemex.activity;

import android.view.View;

class PanelAlphaFocusListener implements View.OnFocusChangeListener {

    final LoginActivity activity;

    PanelAlphaFocusListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if(hasFocus) {
            activity.submitButton.setAlpha(1f);
        } else {
            activity.submitButton.setAlpha(0.65f);
        }
    }
}

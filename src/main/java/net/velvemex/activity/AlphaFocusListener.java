/*
 * Dims the login screen's protocol spinner to 65% opacity whenever the watched view loses focus,
 * and restores full opacity when it gains focus.
 */
package net.velvemex.activity;

import android.view.View;

class AlphaFocusListener implements View.OnFocusChangeListener {
    final LoginActivity activity;

    AlphaFocusListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            activity.protocolSpinner.setAlpha(1);
        } else {
            activity.protocolSpinner.setAlpha(0.65f);
        }
    }
}

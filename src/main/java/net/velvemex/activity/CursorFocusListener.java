/*
 * Shows the login username field's text cursor while the watched view has focus and hides it
 * otherwise. It always acts on usernameField, whatever view it is attached to.
 */
package net.velvemex.activity;

import android.view.View;

class CursorFocusListener implements View.OnFocusChangeListener {
    final LoginActivity activity;

    CursorFocusListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            activity.usernameField.setCursorVisible(true);
        } else {
            activity.usernameField.setCursorVisible(false);
        }
    }
}

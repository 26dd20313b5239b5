/*
 * Ties the login activity's remember checkbox to the focus of the view this listener is attached
 * to: full opacity with focus, 0.65 alpha without.
 */
package net.velvemex.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

// Highlights the view on focus and hides the soft keyboard
class KeyboardHidingFocusListener implements View.OnFocusChangeListener {

    final LoginActivity activity;

    KeyboardHidingFocusListener(LoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        if(hasFocus) {
            activity.rememberCheckBox.setAlpha(1f);

            InputMethodManager imm = (InputMethodManager)activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // getSystemService can return null for this service, so the hide call is then skipped
            // instead of throwing. The keyboard is closed using the focused view's window token,
            // with flags 0.
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }

        } else {
            activity.rememberCheckBox.setAlpha(0.65f);
        }
    }
}

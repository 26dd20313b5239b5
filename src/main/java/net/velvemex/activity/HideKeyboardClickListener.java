/*
 * On click, hides the on-screen keyboard and takes focus away from whichever view holds it.
 * Nothing happens when no view has focus.
 */
package net.velvemex.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class HideKeyboardClickListener implements View.OnClickListener {
    final LoginActivity activity;

    HideKeyboardClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                // The focused view's window token tells the input manager which window's keyboard
                // to close.
                inputManager.hideSoftInputFromWindow(
                        currentFocus.getWindowToken(), 0);
                // Clearing focus afterwards makes the focused field lose focus, which fires its
                // focus listeners.
                activity.getWindow().getDecorView().clearFocus();
            }
        }
    }
}

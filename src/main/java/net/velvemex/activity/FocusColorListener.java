/*
 * Recolours an EditText's background and text with one colour while the watched view has focus,
 * and with another colour when it loses focus.
 */
package net.velvemex.activity;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.EditText;

class FocusColorListener implements View.OnFocusChangeListener {
    final LoginActivity activity;
    final EditText editText;
    final int focusColor;
    final int unfocusedColor;

    FocusColorListener(LoginActivity activity, EditText editText, int focusColor, int unfocusedColor) {
        this.activity = activity;
        this.editText = editText;
        this.focusColor = focusColor;
        this.unfocusedColor = unfocusedColor;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // SRC_ATOP paints the colour only where the background drawable already has pixels.
            // The drawable's shape, such as an underline, is kept and only tinted.
            editText.getBackground().setColorFilter(focusColor, PorterDuff.Mode.SRC_ATOP);
            editText.setTextColor(focusColor);
        } else {
            editText.getBackground().setColorFilter(unfocusedColor, PorterDuff.Mode.SRC_ATOP);
            editText.setTextColor(unfocusedColor);
        }
    }
}

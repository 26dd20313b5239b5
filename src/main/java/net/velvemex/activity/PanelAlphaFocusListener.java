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
            activity.a2_submit_btn.setAlpha(1f);
        } else {
            activity.a2_submit_btn.setAlpha(0.65f);
        }
    }
}

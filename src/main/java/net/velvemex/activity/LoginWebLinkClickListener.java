/*
 * Opens the login screen's website link, and does nothing while websiteUrl is null.
 */
package net.velvemex.activity;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;

class LoginWebLinkClickListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginWebLinkClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.websiteUrl != null) {
            // On a device in TV mode, the page opens in the in-app WebTvActivity, which receives
            // it through the WEB_CONTENT extra. Elsewhere, an ACTION_VIEW intent lets the system
            // choose an app to show it.
            if (((UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
                Intent intent = new Intent(activity, WebTvActivity.class);
                intent.putExtra("WEB_CONTENT", activity.websiteUrl);
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.websiteUrl));
                activity.startActivity(intent);
            }
        }
    }
}

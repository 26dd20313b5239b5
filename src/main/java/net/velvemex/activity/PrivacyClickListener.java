/*
 * Opens the privacy policy page, choosing the viewer by the device's UI mode. On a television it
 * starts WebTvActivity with the URL in the WEB_CONTENT extra. Otherwise it sends an ACTION_VIEW
 * intent so the system picks a browser for the link.
 */
package net.velvemex.activity;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;

class PrivacyClickListener implements View.OnClickListener {

    final LoginActivity activity;

    PrivacyClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        // TV devices show the privacy policy in an in-app web view
        UiModeManager uiModeManager = (UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE);

        // Every other mode type, such as a normal phone or tablet, takes the browser branch.
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {

            // Spawn Web TV activity
            Intent intent = new Intent(activity, WebTvActivity.class);
            String url = "https://provider.example/privacy";
            intent.putExtra("WEB_CONTENT", url);
            activity.startActivity(intent);
        } else {

            // Open in the default browser
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://provider.example/privacy"));
            activity.startActivity(i);
        }
    }
}

/*
 * Opens the website URL fixed at construction when the tunnel screen's logo is clicked.
 */
package net.velvemex.activity;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;

class TunnelUrlClickListener implements View.OnClickListener {
    final TunnelActivity activity;
    final String url;

    TunnelUrlClickListener(TunnelActivity tunnelActivity, String url) {
        this.activity = tunnelActivity;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        // Devices in TV mode get the in-app WebTvActivity with the URL in the WEB_CONTENT extra.
        // Other devices get an ACTION_VIEW intent, built by Uri.parse from the same string.
        if (((UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            Intent intent = new Intent(activity, WebTvActivity.class);
            intent.putExtra("WEB_CONTENT", url);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        }
    }
}

/*
 * Handles the positive button of DialogHelper dialogs. When the dialog carries a link, it opens
 * that URL; otherwise the click only lets the dialog close. openWeb is set from whether a link was
 * passed, so url is non-null whenever it is used.
 */
package net.velvemex.ui;

import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import net.velvemex.activity.WebTvActivity;

class DialogClickListener implements DialogInterface.OnClickListener {
    final String url;
    final boolean openWeb;
    final DialogHelper owner;


    DialogClickListener(DialogHelper dialogHelper, boolean openWeb, String url) {
        this.owner = dialogHelper;
        this.openWeb = openWeb;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (openWeb) {
            // The UI mode is read again on each click rather than cached.
            UiModeManager uiModeManager = (UiModeManager) owner.activity.getSystemService(Context.UI_MODE_SERVICE);
            // Television UI mode opens the URL inside WebTvActivity through the WEB_CONTENT extra.
            // Any other mode hands it to an ACTION_VIEW intent.
            if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
                Intent i = new Intent(owner.activity, WebTvActivity.class);
                i.putExtra("WEB_CONTENT", url);
                owner.activity.startActivity(i);
            } else {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                owner.activity.startActivity(i);
            }
        }

    }
}

/*
 * Shows progress and message dialogs for a BaseActivity, applying the font loaded once in the
 * constructor to each message text and button. showMessage and showDialog funnel into
 * showDialogWithLink, which does nothing once the activity reports it is stopped. showAuthFailure
 * closes any progress dialog and turns an auth failure response into a message, adding a link
 * button for type 2.
 */
package net.velvemex.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.TextView;

import net.velvemex.R;
import net.velvemex.activity.BaseActivity;
import net.velvemex.util.VelveMexUtils;
import net.velvemex.xml.AuthFailedReasonResponse;

public class DialogHelper {

    private final Typeface typeface;
    BaseActivity activity;
    /**
     * Holds only the latest progress dialog; a second showProgress replaces the reference, so
     * dismissProgress closes only the newer one.
     */
    private ProgressDialog progressDialog;


    public DialogHelper(BaseActivity activity) {
        typeface = VelveMexUtils.loadFont(activity);
        this.activity = activity;
    }

    public void showProgress(String message) {
        // ProgressDialog.show already displays the dialog, so the message view exists when
        // findViewById runs.
        progressDialog = ProgressDialog.show(activity, "", message, true);
        progressDialog.show();
        TextView textView = progressDialog.findViewById(android.R.id.message);
        textView.setTypeface(typeface);
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showMessage(String message) {
        showDialog(message, null, android.R.string.yes);
    }

    public void showDialog(String message, String title, int cancel) {
        showDialogWithLink(message, title, cancel, null);
    }

    public void showDialogWithLink(String message, String title, int cancel, final String link) {
        if (activity.isStopped()) {
            return;
        }
        // With a link, the positive button shows the link anchor text in place of cancel and opens
        // the link on click; without one, it shows cancel and only closes the dialog.
        final boolean containLink = link != null;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(Html.fromHtml(message))
                .setTitle(title)
                .setPositiveButton(containLink ? R.string.error_auth_link_anchor : cancel, new DialogClickListener(this, containLink, link));


        AlertDialog dialog = builder.show();
        TextView textView = dialog.findViewById(android.R.id.message);
        textView.setTypeface(typeface);


        // A link movement method lets anchors inside the HTML message be tapped.
        textView.setClickable(true);
        textView.setMovementMethod(LinkMovementMethod.getInstance());


        Button positiveButton = dialog.findViewById(android.R.id.button1);
        positiveButton.setTypeface(typeface);

    }

    public void showAuthFailure(AuthFailedReasonResponse authFailedReason) {
        dismissProgress();
        String message;
        String link = null;
        // A null reason falls back to the error_username_or_password_incorect string.
        if (authFailedReason == null) {
            message = activity.getString(R.string.error_username_or_password_incorect);
        } else {
            // Type 1 shows the server message alone, type 2 also passes its link, and any other
            // type uses the generic string; for example, type 2 with a link gives a dialog whose
            // button opens that link.
            switch (authFailedReason.type) {
                case 1:
                    message = authFailedReason.message;
                    break;
                case 2:
                    message = authFailedReason.message;
                    link = authFailedReason.link;
                    break;
                default:
                    message = activity.getString(R.string.error_username_or_password_incorect);
                    break;
            }
        }
        showDialogWithLink(message, null, android.R.string.yes, link);
    }


}

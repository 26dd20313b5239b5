/*
 * Turns a server reply about a failed login into a dialog that explains the reason. If the reply
 * cannot be read, it shows a generic error dialog instead.
 */
package net.velvemex.activity;

import net.velvemex.R;
import net.velvemex.registry.ServiceRegistry;
import net.velvemex.util.VelveMexUtils;
import net.velvemex.xml.ApiResponseMapper;
import net.velvemex.xml.AuthFailedReasonResponse;

class AuthFailureCallback implements ResultListener {
    final LoginActivity activity;

    AuthFailureCallback(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public void onResult(String response) {
        // Character mapping runs first and Base64 decoding second, so the XML mapper only ever
        // sees the decoded text.
        String data = VelveMexUtils.mapCharsForward(activity, response);
        String message;

        try {
            message = VelveMexUtils.decodeBase64(data);
            AuthFailedReasonResponse reason = ServiceRegistry.getService(ApiResponseMapper.class).mapAuthFailedReasonResponse(message);
            activity.getDialogManager().showAuthFailure(reason);
        } catch (Exception e) {
            activity.getDialogManager().showDialogWithLink(
                    activity.getString(R.string.error_bad_response_auth_fail_reason),
                    null,
                    android.R.string.yes,
                    null);
            e.printStackTrace();
        }
    }
}

/*
 * Handles the outcome of a Retrofit login request. On success it reads the body as a string and
 * passes it to the optional ResultListener. On failure it closes the progress dialog and, for
 * network errors only, shows a message chosen by whether the cause was a socket timeout.
 */
package net.velvemex.activity;

import java.net.SocketTimeoutException;

import net.velvemex.R;
import net.velvemex.util.VelveMexUtils;

import retrofit.ResponseCallback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class LoginResponseCallback extends ResponseCallback {

    final LoginActivity activity;
    private final ResultListener callback;

    LoginResponseCallback(LoginActivity activity, ResultListener callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void success(Response response) {

        String content = VelveMexUtils.readResponseBody(response);
        // When callback is null the body is still read but then dropped.
        if(callback != null) {
            callback.onResult(content);
        }
    }

    @Override
    public void failure(RetrofitError retrofitError) {

        activity.getDialogManager().dismissProgress();

        // Other error kinds, such as HTTP status or conversion errors, only dismiss the progress
        // dialog and show nothing.
        if(retrofitError.getKind() == RetrofitError.Kind.NETWORK) {

            String errorMessage;

            if (retrofitError.getCause() instanceof SocketTimeoutException) {
                // Timed out: treat as a server problem
                errorMessage = activity.getString(R.string.error_server_problem);

                // A timeout also turns on saving of user settings and clears the first-run flag
                // before the message appears.
                activity.prefs.setSaveUserSettings(true);
                activity.prefs.setFirstRun(false);
            } else {
                errorMessage = activity.getString(R.string.error_network);
            }

            activity.getDialogManager().showMessage(errorMessage);
        }
    }
}

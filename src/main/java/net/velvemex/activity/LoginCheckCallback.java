/*
 * Reads a login-check reply as an integer. Code 1 passes the reply on to the wrapped callback; any
 * other code starts the activity's auth-failure lookup for the stored user name and secret.
 */
package net.velvemex.activity;

class LoginCheckCallback implements ResultListener {
    final LoginActivity activity;
    final ResultListener callback;
    final String userName;
    final String secret;

    LoginCheckCallback(LoginActivity activity, ResultListener callback, String userName, String secret) {
        this.activity = activity;
        this.callback = callback;
        this.userName = userName;
        this.secret = secret;
    }

    @Override
    public void onResult(String message) {
        // A non-numeric reply throws NumberFormatException here, and neither path below runs.
        int code = Integer.parseInt(message);
        if (code == 1) {
            callback.onResult(message);
        } else {
            activity.checkAuthFailure(userName, secret);
        }
    }
}

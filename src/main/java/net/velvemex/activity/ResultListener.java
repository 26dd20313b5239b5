/*
 * Callback that receives one string result, such as a response body.
 */
package net.velvemex.activity;

public interface ResultListener {
    void onResult(String result);
}

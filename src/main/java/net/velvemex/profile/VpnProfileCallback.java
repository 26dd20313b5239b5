/*
 * Receives the finished VpnProfileResult, which holds either an error or a profile.
 */
package net.velvemex.profile;

public interface VpnProfileCallback {
    void onProfileResult(VpnProfileResult result);
}

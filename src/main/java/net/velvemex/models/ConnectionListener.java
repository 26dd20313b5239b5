/*
 * Reports that a session operation finished, or the exception that stopped it.
 */
package net.velvemex.models;

public interface ConnectionListener {
    void onSuccess();
    void onError(Exception e);
}

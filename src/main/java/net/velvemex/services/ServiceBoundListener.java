/*
 * Callback that ServiceBinding runs after it stores a newly connected service.
 */
package net.velvemex.services;

/**
 * Told when a service connection has bound its service.
 */
public interface ServiceBoundListener {
    void onConnected();
}

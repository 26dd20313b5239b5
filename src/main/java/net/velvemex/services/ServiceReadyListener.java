package net.velvemex.services;

/**
 * The name LoginActivity's callback uses for a {@link ServiceBoundListener}.
 */
public interface ServiceReadyListener extends ServiceBoundListener {
}

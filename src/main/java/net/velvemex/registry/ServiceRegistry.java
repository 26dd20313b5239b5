/*
 * Keeps one process-wide ServiceLocator in a static field, so services registered through
 * getLocator can be fetched anywhere with getService.
 */
package net.velvemex.registry;

public class ServiceRegistry {

    private static ServiceLocator locator = new ServiceLocator();

    public static ServiceLocator getLocator() {
        return locator;
    }

    public static <T> T getService(Class<T> type) {
        return locator.get(type);
    }
}

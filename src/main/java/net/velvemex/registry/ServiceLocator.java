/*
 * Maps each class to one instance. register replaces any earlier instance for the same class, and
 * get returns null for a class never registered.
 */
package net.velvemex.registry;

import java.util.HashMap;
import java.util.Map;

public class ServiceLocator {

    private Map<Class<?>, Object> services = new HashMap<>();

    public <T> void register(Class<T> type, T instance) {
        services.put(type, instance);
    }

    public <T> T get(Class<T> type) {
        // The cast is unchecked, but register's signature ties each stored instance to its key
        // type.
        return (T) services.get(type);
    }
}

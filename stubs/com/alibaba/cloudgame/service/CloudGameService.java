// Stand-in for the host app's SDK (only the members the plug-in calls).
package com.alibaba.cloudgame.service;

import java.util.HashMap;
import java.util.Map;

public class CloudGameService {

    private static final Map<Class<?>, Object> services = new HashMap<>();

    public static synchronized void registerService(Class<?> clazz, Object service) {
        services.put(clazz, service);
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> clazz) {
        return (T) services.get(clazz);
    }
}

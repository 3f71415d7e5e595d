/*
 * Looks up providers and components by type string in two concurrent maps. Each lookup returns
 * null for an unknown type, and a null type throws from ConcurrentHashMap.get.
 */
package app.routing;

import component.Component;

import java.util.concurrent.ConcurrentHashMap;

public class ComponentRegistry implements com.heytap.epona.e_2 {
    // 使用线程安全的 ConcurrentHashMap
    private final ConcurrentHashMap<String, com.heytap.epona.b_2> providers = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Component> components = new ConcurrentHashMap<>();

    @Override
    public com.heytap.epona.b_2 a(String type) {
        return providers.get(type);
    }

    @Override
    public Component b(String type) {
        return components.get(type);
    }
}

/*
 * Hands out one dynamic proxy per interface, created on first request and reused afterwards.
 */
package app.event;

import java.util.HashMap;
import java.util.Map;

/**
 * 类代理和缓存管理
 */
public final class ProxyCache {

    private final Map<Class<?>, Object> proxies = new HashMap<>();
    public <T> T getProxy(Class<T> intf) {
        if (!intf.isInterface()) {
            throw new IllegalArgumentException("Only accept interface: " + intf);
        }
        // Lookup and creation run under one lock, so concurrent callers get the same instance; a
        // null proxy is not cached.
        synchronized (proxies) {
            Object proxy = proxies.get(intf);
            if (proxy == null) {
                proxy = ProxyFactory.newProxy(intf);
                if (proxy != null) {
                    proxies.put(intf, proxy);
                }
            }
            return (T) proxy;
        }
    }
}

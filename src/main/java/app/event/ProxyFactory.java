/*
 * Builds a JDK dynamic proxy for one interface, using that interface's class loader and a new
 * ProxyInvocationHandler.
 */
package app.event;

import java.lang.reflect.Proxy;

public final class ProxyFactory {

    /**
    * 创建proxy代理的代理对象
    * @return 代理的代理对象
    */
    static Object newProxy(Class<?> intf) {
        Object obj = Proxy.newProxyInstance(intf.getClassLoader(),
                new Class[] { intf }, new ProxyInvocationHandler());
        return obj;
    }
}

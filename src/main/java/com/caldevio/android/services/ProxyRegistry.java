/*
 * One shared instance, returned by both getDefault and getInstance, holds one proxy, and get and
 * getProxy both forward a name to that proxy's getService.
 */
package com.caldevio.android.services;

/**
 * Process-wide registry of the services that the application's ServiceProxy creates.
 */
public class ProxyRegistry {

    private static final ProxyRegistry sDefault = new ProxyRegistry();

    private volatile ServiceProxy mProxy;

    public static ProxyRegistry getDefault() {
        return sDefault;
    }

    public static ProxyRegistry getInstance() {
        return sDefault;
    }

    public void register(ServiceProxy proxy) {
        mProxy = proxy;
    }

    public Object getProxy(String serviceName) {
        // register must run first, because mProxy is null until then.
        return mProxy.getService(serviceName);
    }

    public Object get(String serviceName) {
        return getProxy(serviceName);
    }
}

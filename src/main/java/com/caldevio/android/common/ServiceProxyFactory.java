package com.caldevio.android.common;

/**
 * Holds the application's service proxy. The application registers it first thing in onCreate.
 */
public class ServiceProxyFactory {

    private static volatile ServiceProxy sProxy;

    public static void registerProxy(ServiceProxy proxy) {
        sProxy = proxy;
    }

    public static ServiceProxy getProxy() {
        return sProxy;
    }
}

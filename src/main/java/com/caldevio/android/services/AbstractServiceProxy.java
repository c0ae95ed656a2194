package com.caldevio.android.services;

import android.content.Context;

import com.caldevio.android.common.ServiceProxyBase;

/**
 * Base of the proxies held by ProxyRegistry: each service is created once by createService and
 * kept, and unknown names go to the parent proxy.
 */
public abstract class AbstractServiceProxy extends ServiceProxyBase implements ServiceProxy {

    public AbstractServiceProxy(ServiceProxy parent, Context context) {
        super(parent, context);
    }

    protected Context getContext() {
        return getApplicationContext();
    }

    @Override
    protected final Object createServiceDelegate(String serviceName) {
        return createService(serviceName);
    }

    /**
     * Builds the service for a name, or returns null for a name this proxy does not know.
     */
    protected abstract Object createService(String serviceName);
}

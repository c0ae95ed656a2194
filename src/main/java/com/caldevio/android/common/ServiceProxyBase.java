package com.caldevio.android.common;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates each service on its first lookup and keeps it, so every later lookup of that name
 * returns the same object. A name this proxy cannot create is looked up in the parent proxy.
 */
public abstract class ServiceProxyBase implements ServiceProxy {

    private final ServiceProxy mParent;
    private final Context mApplicationContext;
    private final Map<String, Object> mServices = new HashMap<String, Object>();
    private final Map<String, Object> mCreateLocks = new HashMap<String, Object>();

    public ServiceProxyBase(ServiceProxy parent, Context applicationContext) {
        mParent = parent;
        mApplicationContext = applicationContext;
    }

    @Override
    public Context getApplicationContext() {
        return mApplicationContext;
    }

    @Override
    public Object getService(String serviceName) {
        Object service;
        Object createLock;
        synchronized (mServices) {
            service = mServices.get(serviceName);
            createLock = mCreateLocks.get(serviceName);
            if (createLock == null) {
                createLock = new Object();
                mCreateLocks.put(serviceName, createLock);
            }
        }
        // one name is created once; other names stay reachable meanwhile (a service's constructor may look them up)
        if (service == null) {
            synchronized (createLock) {
                synchronized (mServices) {
                    service = mServices.get(serviceName);
                }
                if (service == null) {
                    service = createServiceDelegate(serviceName);
                    if (service != null) {
                        synchronized (mServices) {
                            mServices.put(serviceName, service);
                        }
                    }
                }
            }
        }
        if (service == null && mParent != null) {
            service = mParent.getService(serviceName);
        }
        return service;
    }

    /**
     * Builds the service for a name, or returns null for a name this proxy does not know.
     */
    protected abstract Object createServiceDelegate(String serviceName);
}

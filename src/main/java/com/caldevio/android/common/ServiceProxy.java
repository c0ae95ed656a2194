package com.caldevio.android.common;

import android.content.Context;

/**
 * A set of named services. ServiceProxyFactory holds the one the application registers.
 */
public interface ServiceProxy {

    /**
     * The service registered under this name, or null when there is none.
     */
    Object getService(String serviceName);

    Context getApplicationContext();
}

package com.caldevio.android.services;

/**
 * A service proxy that ProxyRegistry can hold.
 */
public interface ServiceProxy extends com.caldevio.android.common.ServiceProxy {
}

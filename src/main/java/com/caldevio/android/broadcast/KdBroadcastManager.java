/*
 * Routes broadcasts through the application context of the registered service proxy, so callers
 * need no Context of their own. The local calls use LocalBroadcastManager's process-wide instance
 * and the others go to the system. A receiver must be unregistered through the same kind of call
 * that registered it, because the two registries are separate.
 */
package com.caldevio.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.caldevio.android.common.ServiceProxyFactory;

/**
 * Sends and receives broadcasts through the application context: the local ones stay inside
 * the process (LocalBroadcastManager), the others are system-wide.
 */
public class KdBroadcastManager {

    private static Context getContext() {
        // This is read on each call, so the proxy must be registered first; getProxy returns null
        // until then.
        return ServiceProxyFactory.getProxy().getApplicationContext();
    }

    public static void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    public static void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
    }

    public static void unregisterLocalReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        getContext().registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        getContext().unregisterReceiver(receiver);
    }
}

/*
 * Tracks whether any network and mobile data are connected, and tells one listener when either
 * changes. start records the current state from NetworkUtils and registers a receiver for the
 * connectivity-change broadcast. On each broadcast the receiver re-reads all three flags and
 * compares network and mobile against the stored values. It calls the listener only when one of
 * them differs; wifi is tracked but never triggers a callback. stop unregisters through the
 * context saved by start, so a second stop does nothing.
 */
package com.caldevio.kada.main.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.caldevio.logging.LogHelper;

public class NetworkMonitor {
	/**
	 * The app's monitor, registered as the "connectivity_util" service.
	 */
	public static NetworkMonitor getInstance() {
		return (NetworkMonitor) com.caldevio.android.common.ServiceProxyFactory.getProxy().getService("connectivity_util");
	}

	ConnectivityListener listener;
	ConnectivityReceiver receiver;
    Context context;
	boolean networkAvailable = false;
	boolean mobileAvailable = false;
	boolean wifiAvailable = false;

	public void start(Context c, ConnectivityListener l){
		listener = l;
        context = c;
		receiver = new ConnectivityReceiver();
		// Seeding the flags here means the first broadcast notifies only on a real change from
		// this snapshot.
		networkAvailable = NetworkUtils.isNetworkAvailable();
		mobileAvailable = NetworkUtils.isMobileConnected();
        wifiAvailable = NetworkUtils.isWifiConnected(c);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		c.registerReceiver(receiver, intentFilter);
	}

	public void stop(){
		if(context != null){
            context.unregisterReceiver(receiver);
            receiver = null;
            context = null;
		}
	}

	/**
	 * This also updates the cached flag, so a later broadcast compares against this value and will
	 * not report a change already seen here.
	 */
	public boolean refreshNetworkAvailable(){
        networkAvailable = NetworkUtils.isNetworkAvailable();
        return networkAvailable;
	}
	
	public boolean refreshMobileAvailable(){
        mobileAvailable = NetworkUtils.isMobileConnected();
        return mobileAvailable;
	}

	private class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    	if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
        	boolean newNetworkAvailable = NetworkUtils.isNetworkAvailable();
        	boolean newMobileAvailable = NetworkUtils.isMobileConnected();
        	boolean newWifiAvailable = NetworkUtils.isWifiConnected(context);
			LogHelper.debug("ConnectivityUtil", newNetworkAvailable + "");
			LogHelper.debug("ConnectivityUtil",newMobileAvailable + "");
			boolean networkChanged = networkAvailable != newNetworkAvailable;
        	boolean mobileChanged = mobileAvailable != newMobileAvailable;
			// The stored flags are updated before the callback, so they already hold the new state
			// while the listener runs.
			networkAvailable = newNetworkAvailable;
            mobileAvailable = newMobileAvailable;
            wifiAvailable = newWifiAvailable;
        	if((mobileChanged && listener != null) ||
        			(networkChanged && listener != null)
        			){
        		// Both current values are passed even when only one changed. For example, mobile
        		// going from off to on while the network stays up gives (true, true).
        		listener.onConnectivityChanged(newNetworkAvailable, newMobileAvailable);
        	}
        }
    }

};

public interface ConnectivityListener{
	
	public void onConnectivityChanged(boolean available, boolean mobileAvailable);
	
}

}

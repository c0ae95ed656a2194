package com.caldevio.kada.main.event;

/**
 * The network connectivity changed; subscribers of BusEvent get it as a connected or not.
 */
public class ConnectivityChangedEvent extends BusEvent {
    public final boolean isConnected;
    public final boolean isConnectedWifi;

    public ConnectivityChangedEvent(boolean isConnected, boolean isConnectedWifi) {
        super(isConnected);
        this.isConnected = isConnected;
        this.isConnectedWifi = isConnectedWifi;
    }

    public static void fireEvent(boolean isConnected, boolean isConnectedWifi) {
        EventCenter.fireEvent(new ConnectivityChangedEvent(isConnected, isConnectedWifi));
    }
}

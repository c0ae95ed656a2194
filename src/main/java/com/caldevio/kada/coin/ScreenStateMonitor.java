/*
 * Reports the screen's on or off state to one listener, both immediately and on later changes.
 * setListener stores the listener, registers a receiver for screen-on and screen-off broadcasts
 * through KdBroadcastManager, and then reports the current state. That state is read from
 * PowerManager.isScreenOn, which is looked up by reflection. stop unregisters the receiver.
 */
package com.caldevio.kada.coin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.caldevio.android.broadcast.KdBroadcastManager;

import java.lang.reflect.Method;

/**
 * Registers a broadcast receiver in order
 * to determine if the screen is on or off.
 */
public class ScreenStateMonitor {
    private Context context;
    private ScreenReceiver receiver;
    private ScreenStateListener listener;
    /**
     * Null when the reflective lookup fails, in which case isScreenOn reports false.
     */
    private Method isScreenOnMethod;

    public interface ScreenStateListener {
        void onScreenOn();
        void onScreenOff();
    }

    /**
     * Looks up PowerManager.isScreenOn by reflection.
     */
    public ScreenStateMonitor(Context context) {
        this.context = context;
        this.receiver = new ScreenReceiver();

        try {
            this.isScreenOnMethod = PowerManager.class.getMethod("isScreenOn");
        } catch(NoSuchMethodException nsme) {}
    }

    public void setListener(ScreenStateListener listener) {
        this.listener = listener;
        // The receiver is registered before the initial state report.
        this.register();
        this.notifyState();
    }

    public void notifyState() {
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);

        // Reads the current state rather than waiting for a broadcast; with a null listener
        // nothing is reported.
        if (isScreenOn(pm)) {
            if(this.listener != null)
                this.listener.onScreenOn();
        }
        else {
            if(this.listener != null)
                this.listener.onScreenOff();
        }
    }

    public void stop() {
        KdBroadcastManager.unregisterReceiver(receiver);
    }

    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        KdBroadcastManager.registerReceiver(receiver, filter);
    }

    public boolean isScreenOn(PowerManager pm) {
        boolean screenOn = false;
        try {
            // Any failure, including a method that was never found and so is null, is swallowed
            // and reported as screen off.
            screenOn = (Boolean) isScreenOnMethod.invoke(pm);
        } catch (Exception e) {
        }
        return screenOn;
    }

    private class ScreenReceiver extends BroadcastReceiver {
        private String lastAction = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            lastAction = action;

            // Only the two registered actions reach the listener; any other action just updates
            // lastAction.
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                listener.onScreenOn();
            }
            else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                listener.onScreenOff();
            }
        }
    }
}

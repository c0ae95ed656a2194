package com.caldevio.kada.coin;

import android.content.Context;

/**
 * Tells an activity when time may count for the coin tasks: while the screen is on. It watches the
 * screen through {@link ScreenStateMonitor} from setCallback until destroy.
 */
public class CoinTaskManager {

    public interface CoinCallback {
        void onCoinTaskStart();

        void onCoinTaskStop();
    }

    private ScreenStateMonitor monitor;
    private CoinCallback callback;

    public CoinTaskManager(Context context) {
        monitor = new ScreenStateMonitor(context);
    }

    /**
     * The callback hears the screen's state at once, then each change.
     */
    public void setCallback(CoinCallback coinCallback) {
        callback = coinCallback;
        if (monitor != null) {
            monitor.setListener(new ScreenStateMonitor.ScreenStateListener() {
                @Override
                public void onScreenOn() {
                    if (callback != null) {
                        callback.onCoinTaskStart();
                    }
                }

                @Override
                public void onScreenOff() {
                    if (callback != null) {
                        callback.onCoinTaskStop();
                    }
                }
            });
        }
    }

    public void destroy() {
        callback = null;
        if (monitor != null) {
            monitor.stop();
            monitor = null;
        }
    }
}

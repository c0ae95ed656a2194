package com.caldevio.kada.main.event;

/**
 * Asks the players to pause; isLockPause when the screen lock asks.
 */
public class PauseEvent {
    public final boolean isLockPause;

    public PauseEvent(boolean isLockPause) {
        this.isLockPause = isLockPause;
    }
}

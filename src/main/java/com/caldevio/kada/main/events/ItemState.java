package com.caldevio.kada.main.events;

/**
 * Holds an index, an enabled flag and a status, all fixed after construction because there are no
 * setters.
 */
public class ItemState {
    private int index;
    private boolean enabled;
    private int status;

    public ItemState(int index, boolean enabled) {
        this.index = index;
        this.enabled = enabled;
        // Status defaults to -1 when only the index and the flag are given.
        this.status = -1;
    }

    /**
     * This form fixes the index at 0.
     */
    public ItemState(boolean enabled, int status) {
        this.index = 0;
        this.enabled = enabled;
        this.status = status;
    }

    public ItemState(int index, boolean enabled, int status) {
        this.index = index;
        this.enabled = enabled;
        this.status = status;
    }

    public int getIndex() {
        return index;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getStatus() {
        return status;
    }
}

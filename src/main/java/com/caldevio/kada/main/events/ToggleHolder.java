/*
 * Box with a public, mutable boolean that is false unless the constructor sets it.
 */
package com.caldevio.kada.main.events;

public class ToggleHolder {

    public boolean enabled;

    public ToggleHolder() {

    }

    public ToggleHolder(boolean enabled) {
        this.enabled = enabled;
    }

}

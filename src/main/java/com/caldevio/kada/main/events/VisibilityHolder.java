/*
 * Mutable boolean box, false until setVisible is called, read back through getVisible.
 */
package com.caldevio.kada.main.events;

public class VisibilityHolder {
    private boolean visible;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean getVisible() {
        return this.visible;
    }

}

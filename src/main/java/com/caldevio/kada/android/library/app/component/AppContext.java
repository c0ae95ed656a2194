package com.caldevio.kada.android.library.app.component;

/**
 * An owner that components can be added to; they are released with it.
 */
public interface AppContext {
    void addComponent(Component component);
}

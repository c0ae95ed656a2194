package com.caldevio.kada.android.library.app.component;

import java.util.ArrayList;
import java.util.List;

/**
 * The components of one owner. release releases each of them and forgets them; clear only
 * forgets them.
 */
public class ComponentManager {

    private final List<Component> components = new ArrayList<Component>();

    public synchronized void addComponent(Component component) {
        if (component != null && !components.contains(component)) {
            components.add(component);
        }
    }

    public void release() {
        List<Component> all;
        synchronized (this) {
            all = new ArrayList<Component>(components);
            components.clear();
        }
        for (Component component : all) {
            component.release();
        }
    }

    public synchronized void clear() {
        components.clear();
    }
}

/*
 * Holds the lifecycle components of one owner, ignoring null and repeated ones, and forwards
 * visibility changes and destroy to each in the order added.
 */
package com.caldevio.kada.android.library.app.lifecycle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the components of one page or service and hands them its visibility changes and its
 * destroy; after onDestroy the list is empty.
 */
public class LifeCycleComponentManager implements IComponentContainer {

    private final List<LifeCycleComponent> components = new ArrayList<LifeCycleComponent>();

    @Override
    public synchronized void addComponent(LifeCycleComponent component) {
        if (component != null && !components.contains(component)) {
            components.add(component);
        }
    }

    /**
     * Callbacks walk a copy taken under the lock and run outside it, so a component may add others
     * during a callback without disturbing the loop.
     */
    private synchronized List<LifeCycleComponent> snapshot() {
        return new ArrayList<LifeCycleComponent>(components);
    }

    public void onBecomesVisibleFromTotallyInvisible() {
        for (LifeCycleComponent component : snapshot()) {
            component.onBecomesVisibleFromTotallyInvisible();
        }
    }

    public void onBecomesTotallyInvisible() {
        for (LifeCycleComponent component : snapshot()) {
            component.onBecomesTotallyInvisible();
        }
    }

    public void onDestroy() {
        List<LifeCycleComponent> all;
        synchronized (this) {
            all = new ArrayList<LifeCycleComponent>(components);
            // Cleared before the calls, so a component added from within onDestroy stays listed
            // but is not destroyed.
            components.clear();
        }
        for (LifeCycleComponent component : all) {
            component.onDestroy();
        }
    }
}

package com.caldevio.kada.main.event;

import com.caldevio.kada.android.library.app.lifecycle.LifeCycleComponent;

/**
 * Event subscriber that lives in a component container (see EventCenter.bindContainerAndHandler):
 * subclasses add public onEvent* methods and may override the visibility callbacks. It is
 * unregistered when the container is destroyed.
 */
public abstract class SimpleEventHandler implements LifeCycleComponent {

    private boolean registered = false;

    public synchronized SimpleEventHandler tryToRegisterIfNot() {
        if (!registered) {
            registered = true;
            EventCenter.register(this);
        }
        return this;
    }

    public synchronized SimpleEventHandler tryToUnregister() {
        if (registered) {
            registered = false;
            EventCenter.unregister(this);
        }
        return this;
    }

    @Override
    public void onBecomesVisible() {
    }

    @Override
    public void onBecomesPartiallyInvisible() {
    }

    @Override
    public void onBecomesTotallyInvisible() {
    }

    @Override
    public void onBecomesVisibleFromTotallyInvisible() {
    }

    @Override
    public void onDestroy() {
        tryToUnregister();
    }

    /**
     * EventBus refuses a subscriber without onEvent methods; this one lets a handler that only
     * follows the lifecycle register too. NoEvent is never posted.
     */
    public void onEvent(NoEvent event) {
    }

    private static final class NoEvent {
    }
}

package com.caldevio.kada.main.event;

import com.caldevio.kada.android.library.app.component.AppContext;
import com.caldevio.kada.android.library.app.lifecycle.IComponentContainer;

/**
 * The app's event bus: posts events to, and registers subscribers with, the default greenrobot
 * EventBus. Subscribers receive events in their public onEvent* methods.
 */
public class EventCenter {

    protected EventCenter() {
    }

    private static de.greenrobot.event.EventBus bus() {
        return de.greenrobot.event.EventBus.getDefault();
    }

    public static void fireEvent(Object event) {
        bus().post(event);
    }

    public static void post(Object event) {
        fireEvent(event);
    }

    /**
     * Registers the subscriber unless it already is, which EventBus would refuse.
     */
    public static synchronized void register(Object subscriber) {
        if (!bus().isRegistered(subscriber)) {
            bus().register(subscriber);
        }
    }

    public static synchronized void unregister(Object subscriber) {
        if (bus().isRegistered(subscriber)) {
            bus().unregister(subscriber);
        }
    }

    /**
     * Registers the handler and adds it to the container's lifecycle, which unregisters it when
     * the container is destroyed.
     */
    public static SimpleEventHandler bindContainerAndHandler(IComponentContainer container, SimpleEventHandler handler) {
        container.addComponent(handler);
        return handler.tryToRegisterIfNot();
    }

    /**
     * Registers the listener and, when the host is a component container, ties it to the host's
     * lifecycle: its onResume, onPause and onRestart follow the host, and it is unregistered when
     * the host is destroyed. A host that owns components (a dialog) unregisters it when released.
     */
    public static EventListener register(Object host, EventListener listener) {
        if (host instanceof IComponentContainer) {
            ((IComponentContainer) host).addComponent(listener);
        } else if (host instanceof AppContext) {
            ((AppContext) host).addComponent(listener);
        }
        return listener.register();
    }

    public static EventListener subscribe(Object host, EventListener listener) {
        return register(host, listener);
    }

    public static EventListener with(Object host, EventListener listener) {
        return register(host, listener);
    }

    public static EventListener bind(Object host, EventListener listener) {
        return register(host, listener);
    }

    public static EventListener create(Object host, EventListener listener) {
        return register(host, listener);
    }
}

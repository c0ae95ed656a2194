package com.caldevio.kada.main.events;

import android.os.Looper;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.android.library.app.lifecycle.LifecycleComponentManager;

import de.greenrobot.event.EventBus;

/**
 * Static access to the default EventBus; it cannot be instantiated.
 */
public class EventBusHelper {
    private EventBusHelper() {
    }

    /**
     * Adds the registrar to the container first, so the container's onDestroy unregisters it, then
     * registers it at once.
     */
    public static ReceiverRegistrar attachTo(Object container, ReceiverRegistrar registrar) {
        LifecycleComponentManager.addComponentToContainer(registrar, container);
        registrar.registerSelf();
        return registrar;
    }

    /**
     * The holder idiom makes the bus lookup happen on first use of getBus.
     */
    private static class BusHolder {
        private static final EventBus bus = EventBus.getDefault();
    }

    /**
     * 获取事件总线
     * @return
     */
    static final synchronized EventBus getBus() {
        return BusHolder.bus;
    }

    /**
     * 注册事件监听
     * @param obj
     */
    public static void register(Object obj) {
        // Locks on the bus so the isRegistered check and register act as one step for callers of
        // this helper; EventBus 2 rejects a second registration of the same subscriber.
        synchronized (getBus()) {
            if (!getBus().isRegistered(obj)) {
                getBus().register(obj);
            }
        }
    }

    /**
     * 注销事件监听
     * @param obj
     */
    public static void unregister(Object obj) {
        synchronized (getBus()) {
            // The check makes unregistering an object that is not registered a no-op.
            if (getBus().isRegistered(obj)) {
                getBus().unregister(obj);
            }
        }
    }

    /**
     * 提交事件
     * @param event
     */
    public static void post(final Object event) {
        // Compares thread ids to detect the main thread, where subscribers run synchronously
        // before post returns.
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            //主线程
            getBus().post(event);
        } else {
            // From other threads the post is queued on the application handler, so post returns
            // before subscribers run.
            KaDaApplication.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    getBus().post(event);
                }
            });
        }
    }
}

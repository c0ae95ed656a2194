/*
 * Ties an EventBus registration to a lifecycle container. EventBusHelper.attachTo adds it to a
 * container and registers it at once, onVisibleFromInvisible registers it again, and onDestroy
 * unregisters it. The registered flag makes repeated register or unregister calls reach the bus
 * only once per change of state.
 */
package com.caldevio.kada.main.events;

import com.caldevio.kada.android.library.app.lifecycle.LifecycleComponent;

public class ReceiverRegistrar implements LifecycleComponent {

    /**
     * Set before each bus call, so a second register or unregister call returns early.
     */
    private boolean registered = false;

    public ReceiverRegistrar() {
    }

    public ReceiverRegistrar register() {
        if(!registered) {
            registered = true;
            EventBusHelper.register(this);
        }
        return this;
    }

    public synchronized ReceiverRegistrar unregister() {
        if(registered) {
            registered = false;
            EventBusHelper.unregister(this);
        }
        return this;
    }

    public synchronized ReceiverRegistrar registerSelf() {
        register();
        return this;
    }

    /**
     * 生命周期方法，用于容器托管使用
     *
     */
    @Override
    public void onPartiallyInvisible() {
    }

    /**
     * 生命周期方法，用于容器托管使用
     *
     */
    @Override
    public void onVisible() {
    }

    /**
     * 生命周期方法，用于容器托管使用
     *
     */
    @Override
    public void onVisibleFromInvisible() {
        register();
    }

    /**
     * 生命周期方法，用于容器托管使用
     *
     */
    @Override
    public void onInvisible() {
    }

    /**
     * 生命周期方法，用于容器托管使用
     *
     */
    @Override
    public void onDestroy() {
        unregister();
    }

    /**
     * Handlers for CategoryItem posts, one for each EventBus delivery mode named by its method.
     * All are empty here, so subclasses override the ones they need.
     */
    public void onEvent(CategoryItem event) {}

    public void onEventMainThread(CategoryItem event) {}

    public void onEventBackgroundThread(CategoryItem event) {}

    public void onEventAsync(CategoryItem event) {}

}

package com.caldevio.kada.main.event;

import com.caldevio.kada.android.library.app.component.Component;

/**
 * Event subscriber bound to a screen through EventCenter.subscribe/with/bind/create/register:
 * subclasses add public onEvent* methods and may override onResume, onPause and onRestart, which
 * follow the host's visibility.
 */
public abstract class EventListener extends SimpleEventHandler implements Component {

    public EventListener register() {
        tryToRegisterIfNot();
        return this;
    }

    public EventListener start() {
        return register();
    }

    public EventListener subscribe() {
        return register();
    }

    public EventListener bindLifecycle() {
        return register();
    }

    public EventListener unregister() {
        tryToUnregister();
        return this;
    }

    @Override
    public void release() {
        unregister();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onRestart() {
    }

    @Override
    public void onBecomesVisible() {
        onResume();
    }

    @Override
    public void onBecomesTotallyInvisible() {
        onPause();
    }

    @Override
    public void onBecomesVisibleFromTotallyInvisible() {
        onRestart();
    }
}

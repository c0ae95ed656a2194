package com.caldevio.kada.android.library.app.lifecycle;

/**
 * Lifecycle callbacks of a component that LifecycleComponentManager adds to an
 * IComponentContainer.
 */
public interface LifecycleComponent {

    void onVisible();

    void onPartiallyInvisible();

    void onInvisible();

    void onVisibleFromInvisible();

    void onDestroy();
}

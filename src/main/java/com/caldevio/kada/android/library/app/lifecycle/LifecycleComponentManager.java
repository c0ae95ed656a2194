package com.caldevio.kada.android.library.app.lifecycle;

/**
 * Puts a LifecycleComponent into a page's IComponentContainer, so the page's visibility changes
 * and destroy reach it.
 */
public class LifecycleComponentManager {

    /**
     * A container that is no IComponentContainer takes no components.
     */
    public static void addComponentToContainer(final LifecycleComponent component, Object container) {
        if (!(container instanceof IComponentContainer)) {
            return;
        }
        ((IComponentContainer) container).addComponent(new LifeCycleComponent() {
            @Override
            public void onBecomesVisible() {
                component.onVisible();
            }

            @Override
            public void onBecomesPartiallyInvisible() {
                component.onPartiallyInvisible();
            }

            @Override
            public void onBecomesTotallyInvisible() {
                component.onInvisible();
            }

            @Override
            public void onBecomesVisibleFromTotallyInvisible() {
                component.onVisibleFromInvisible();
            }

            @Override
            public void onDestroy() {
                component.onDestroy();
            }
        });
    }
}

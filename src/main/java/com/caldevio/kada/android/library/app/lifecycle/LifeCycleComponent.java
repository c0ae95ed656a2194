/*
 * Callbacks a component receives as its host's visibility changes and when it is destroyed.
 */
package com.caldevio.kada.android.library.app.lifecycle;

public interface LifeCycleComponent {

    void onBecomesVisible();

    void onBecomesPartiallyInvisible();

    void onBecomesTotallyInvisible();

    void onBecomesVisibleFromTotallyInvisible();

    void onDestroy();
}

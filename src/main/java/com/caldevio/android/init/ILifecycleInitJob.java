/*
 * An init job that also has a teardown step for lifecycle flows.
 */
package com.caldevio.android.init;

public interface ILifecycleInitJob extends IInitJob {
    /**
     * 销毁
     */
    void onDestroy();
}

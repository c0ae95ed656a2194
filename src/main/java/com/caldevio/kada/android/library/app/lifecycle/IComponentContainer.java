/*
 * Contract for a holder to which lifecycle components are added.
 */
package com.caldevio.kada.android.library.app.lifecycle;

public interface IComponentContainer {

    /**
     * 添加一个生命周期组件
     * @param component
     */
    void addComponent(LifeCycleComponent component);
}

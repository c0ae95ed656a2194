/*
 * Hooks that supply a layout id and set up views, data and listeners; nothing here fixes their
 * calling order.
 */
package com.caldevio.kada.main.listener;

public interface OnInitListener {
    /**
     * 获取布局id
     */
    int getLayoutId();
    /**
     * 初始化view
     */
    void doInitView();
    /**
     * 初始化数据
     */
    void doInitData();
    /**
     * 初始化监听事件
     */
    void doInitListener();
}

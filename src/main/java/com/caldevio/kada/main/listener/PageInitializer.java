/*
 * Hooks a page supplies: its layout id, plus view, data and listener setup.
 */
package com.caldevio.kada.main.listener;

public interface PageInitializer {
    int getLayoutId();
    void doInitView();
    void doInitData();
    void doInitListener();
}

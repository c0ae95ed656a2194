/*
 * A single unit of start-up work run by a flow.
 */
package com.caldevio.android.init;

public interface IInitJob {
    /**
     * 执行
     */
    void execute();
}

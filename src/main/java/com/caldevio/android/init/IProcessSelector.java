/*
 * Decides by process name whether a job runs in that process.
 */
package com.caldevio.android.init;

public interface IProcessSelector {
    /**
     * 进程是否为已选择
     */
    boolean isSelectedProcess(String processName);
}

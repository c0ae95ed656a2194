/*
 * Callback the service gives each InternalWork to learn when its run ends.
 */
package com.caldevio.download;

public interface InternalFinishListener
{
    void onWorkFinish(InternalWork work);
}

/*
 * Wraps one IDownloadTask as a Runnable for the service's thread pools. run skips onStart and
 * onExecute if cancel was set beforehand, and passes any Throwable to onError. A finally block
 * then calls onFinish and the finish listener, which lets the service drop the work from its map.
 */
package com.caldevio.download;

public class InternalWork implements Runnable
{
    private final IDownloadTask task;
    private final InternalFinishListener listener;
    private volatile boolean cancel = false;

    InternalWork(IDownloadTask task, InternalFinishListener listener)
    {
        if(null == task || null == listener)
        {
            throw new IllegalArgumentException("arg can not be null");
        }

        this.task = task;
        this.listener = listener;
    }

    @Override
    public void run()
    {
        try
        {
            if(!cancel)
            {
                task.onStart();
                task.onExecute();
            }
        }
        catch(Throwable e)
        {
            task.onError(e);
        }
        finally
        {
            task.onFinish();
            listener.onWorkFinish(this);
        }
    }

    public void cancel()
    {
        cancel = true;
    }

    public IDownloadTask getTask()
    {
        return task;
    }
}

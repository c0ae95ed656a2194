package com.caldevio.android.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.caldevio.android.services.ProxyRegistry;
import com.caldevio.logging.LogHelper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One-shot task: doInBackground runs on the daemon pool of ThreadService, while the result and
 * progress reach the main thread through one shared handler.
 */
public abstract class KdAsyncTask<Params, Progress, Result> {
	
    private static final int MSG_POST_RESULT = 1;
    private static final int MSG_PROGRESS = 2;

    /**
     * Static and bound to the main looper, so every task posts here and each message carries its
     * own task.
     */
    private static final MainHandler sHandler = new MainHandler();

    private volatile Status status = Status.PENDING;
    
    /**
     * Set unconditionally by cancel; finish reads it on the main thread to pick onCancelled over
     * onPostExecute.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * True once the worker body has started. From then on the worker posts the result itself, and
     * done() must not post a second one.
     */
    private final AtomicBoolean taskInvoked = new AtomicBoolean();

    private final WorkerCallable<Params, Result> worker =
            new WorkerCallable<Params, Result>() {
                public Result call() throws Exception {
                    // Set before any work, so a cancel that arrives during doInBackground still
                    // leaves the posting to the worker.
                    taskInvoked.set(true);
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    // The result is posted from the pool thread before the future completes, so
                    // done() runs after the message is already queued.
                    return postResult(doInBackground(params));
                }
            };

    private final FutureTask<Result> future = new FutureTask<Result>(worker) {
        @Override
        protected void done() {
            try {
                finishIfNotCancelled(get());
            } catch (InterruptedException e) {
                LogHelper.logException(e);
            } catch (ExecutionException e) {
                // An exception from doInBackground skips postResult, so no finish callback is
                // posted; done() rethrows the cause on the pool thread.
                throw new RuntimeException("An error occured while executing doInBackground()",
                        e.getCause());
            } catch (CancellationException e) {
                // Cancelled before call() began: null is posted so onCancelled(null) still runs on
                // the main thread. If call() had already started, nothing is posted here.
                finishIfNotCancelled(null);
            }
        }
    };

    /**
     * Posts only when the worker never ran; otherwise the worker's own post is the single result
     * message.
     */
    private void finishIfNotCancelled(Result result) {
        if (!taskInvoked.get()) postResult(result);
    }

    /**
     * Returns its argument so call() can post and return the result in one expression.
     */
    private Result postResult(Result result) {
        sHandler.obtainMessage(MSG_POST_RESULT,
                new TaskMessage<Result>(this, result)).sendToTarget();
        return result;
    }
    
    /**
     * 异步线程执行状态
     */
    public enum Status {
    	
        /**
         * 未执行
         */
        PENDING,
        
        /**
         * 正在执行线程
         */
        RUNNING,
        
        /**
         * 执行完毕
         */
        FINISHED,
        
    }

    /**
     * 获取异步线程当前状态
     * 
     * @return 当前状态值
     */
    public final Status getStatus() {
        return status;
    }

    protected abstract Result doInBackground(Params... params);

    /**
     * 在{@link #doInBackground}之前, 在调用{@link #execute}的线程中被调用.
     * 
     */
    protected void onPreExecute() {
    	
    }

    /**
     * 执行结束后在UI线程中被调用. 
     * 
     * @param result The result returned from {@link #doInBackground}
     */
    @SuppressWarnings("UnusedDeclaration")
    protected void onPostExecute(Result result) {
    	
    }

    /**
     * 在{@link #publishProgress}时被调用. 在UI线程中被执行. 
     * 
     * @param values The values indicating progress.
     */
    @SuppressWarnings("UnusedDeclaration")
    protected void onProgressUpdate(Progress... values) {
    	
    }

    /**
     * <p>
     * Runs on the UI thread after {@link #cancel(boolean)} is invoked and
     * {@link #doInBackground(Object[])} has finished.
     * </p>
     * 调用{@link #cancel(boolean)}方法结束{@link #doInBackground} 执行后调用
     * 
     * @see #cancel(boolean)
     * @see #isCancelled()
     */
    protected void onCancelled(Result result) {
        onCancelled();
    }    
    
    /**
     * 取消异步任务回调
     */
    @SuppressWarnings({"UnusedDeclaration", "JavadocReference"})
    protected void onCancelled() {
    
    }
    
    /**
     * 当前异步任务是否已被取消
     * 
     * @return 任务是否已被取消
     * 
     * @see #cancel(boolean)
     */
    public final boolean isCancelled() {
        return cancelled.get();
    }
    
    /**
     * 试着取消线程. 
     * 如果任务已执行完毕或已被取消, 无法再取消, 会返回false. 
     * 这个方法结束后，{@link #isCancelled}方法会返回true. 
     * 
     * @param mayInterruptIfRunning <tt>true</tt> if the thread executing this
     *        task should be interrupted; otherwise, in-progress tasks are allowed
     *        to complete.
     * 
     * @return <tt>false</tt> if the task could not be cancelled,
     *         typically because it has already completed execution; <tt>true</tt>
     *         otherwise. If two or more threads cause a task to be cancelled, then
     *         at least one of them will return <tt>true</tt>. Implementations
     *         may provide stronger guarantees.
     *
     * @see #isCancelled()
     * @see #onCancelled(Object)
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is set even when future.cancel returns false, so a result still waiting in the
        // handler is delivered to onCancelled.
        cancelled.set(true);
        return future.cancel(mayInterruptIfRunning);
    }

    /**
     * 等待异步计算完成.
     * 
     * @return The computed result.
     * @throws CancellationException 如果计算被取消，抛出异常
     */
    public final Result awaitResult() throws InterruptedException, ExecutionException {
        // Blocks the caller and throws CancellationException after a cancel.
        return future.get();
    }

    /**
     *  等待异步计算完成.
     *  
     * @param timeout 超时时间
     * @param unit 超时单元
     * @return 计算结果
     * 
     * @throws CancellationException 如果计算被取消，抛出异常
     */
    public final Result getWithTimeout(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        return future.get(timeout, unit);
    }

    /**
     * 启动异步任务: 先调用{@link #onPreExecute()}, 再把任务交给守护线程池执行.
     * 同一任务只能执行一次.
     * 
     * @param params 传参数组
     * @return 同一个对象, 用链式调用
     * @see #onPreExecute()
     * @see #onPostExecute
     * @see #doInBackground
     */
    public final KdAsyncTask<Params, Progress, Result> execute(Params... params) {
    	// Only a PENDING task may start; any second execute throws.
    	if (status != Status.PENDING) {
    		switch (status) {
            	case RUNNING:
    				throw new IllegalStateException("Cannot execute task:"
    						+ " the task is already running.");
            	case FINISHED:
            		throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
    		}
    	}
    	
        // Set before onPreExecute, so an execute issued again from inside onPreExecute also
        // throws.
        status = Status.RUNNING;

        onPreExecute();

        // Stored before the future is handed to the pool, which makes the params visible to the
        // worker thread.
        worker.params = params;
        
        ((ThreadService) ProxyRegistry.getDefault().getProxy("thread_service"))
        		.executeDaemon(future, "KdAsyncTask");
        
        return this;
    }

    /**
     * 在异步线程(doInBackground)中被调用, 该方法用来反映进度
     * 
     * @param values The progress values to update the UI with.
     * 要更新的进度值
     * 
     * @see #onProgressUpdate
     */
    protected final void publishProgress(Progress... values) {
        // The check runs on the worker thread, so an update queued just before cancel can still
        // reach onProgressUpdate.
        if (!isCancelled()) {
            sHandler.obtainMessage(MSG_PROGRESS, new TaskMessage<Progress>(this, values))
                    .sendToTarget();
        }
    }

    private void finish(Result result) {
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
        // FINISHED is set on the main thread, after the callback has returned.
        status = Status.FINISHED;
    }

    /**
     * The varargs constructor wraps a single result into a one-element array and takes a progress
     * array as it is.
     */
    private static class TaskMessage<Data> {
        final KdAsyncTask task;
        final Data[] data;

        TaskMessage(KdAsyncTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    private static class MainHandler extends Handler {
        public MainHandler() {
            super(Looper.getMainLooper());
        }

        @SuppressWarnings({"unchecked"})
        @Override
        public void handleMessage(Message msg) {
            @SuppressWarnings({"RawUseOfParameterizedType"})
            TaskMessage message = (TaskMessage) msg.obj;
            switch (msg.what) {
                case MSG_POST_RESULT:
                    // There is only one result
                    message.task.finish(message.data[0]);
                    break;
                    
                case MSG_PROGRESS:
                    message.task.onProgressUpdate(message.data);
                    break;
            }
        }
    }

    /**
     * params is filled by execute before submission; call() reads it.
     */
    private static abstract class WorkerCallable<Params, Result>
            implements Callable<Result> {
        Params[] params;
    }
    
}

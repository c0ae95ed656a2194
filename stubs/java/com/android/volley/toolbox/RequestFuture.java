// Stand-in for the Volley fork's com.android.volley.toolbox.RequestFuture (not served): a Listener
// that a background thread blocks on. get() wraps a failure in ExecutionException; the fork's get2()
// throws the VolleyError itself.
package com.android.volley.toolbox;

import com.android.volley.Listener;
import com.android.volley.Request;
import com.android.volley.error.VolleyError;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class RequestFuture<T> extends Listener<T> implements Future<T> {
    private Request<?> mRequest;
    private boolean mResultReceived;
    private T mResult;
    private VolleyError mException;

    public static <E> RequestFuture<E> newFuture() {
        return new RequestFuture<E>();
    }

    private RequestFuture() {
    }

    public void setRequest(Request<?> request) {
        mRequest = request;
    }

    @Override
    public synchronized boolean cancel(boolean mayInterruptIfRunning) {
        if (mRequest == null || isDone()) {
            return false;
        }
        mRequest.cancel();
        notifyAll();
        return true;
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        try {
            return doGet(null);
        } catch (TimeoutException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return doGet(TimeUnit.MILLISECONDS.convert(timeout, unit));
    }

    public T get2() throws InterruptedException, ExecutionException, VolleyError {
        try {
            return get();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof VolleyError) {
                throw (VolleyError) e.getCause();
            }
            throw e;
        }
    }

    private synchronized T doGet(Long timeoutMs) throws InterruptedException, ExecutionException, TimeoutException {
        if (timeoutMs == null) {
            while (!isDone()) {
                wait(0);
            }
        } else {
            long end = System.currentTimeMillis() + timeoutMs;
            while (!isDone()) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new TimeoutException();
                }
                wait(left);
            }
        }
        if (mException != null) {
            throw new ExecutionException(mException);
        }
        // A request cancelled before any answer ends in InterruptedException here; Volley's
        // RequestFuture throws TimeoutException instead, which its untimed get() wraps in
        // AssertionError.
        if (!mResultReceived) {
            throw new InterruptedException("request cancelled");
        }
        return mResult;
    }

    @Override
    public boolean isCancelled() {
        return mRequest != null && mRequest.isCanceled();
    }

    @Override
    public synchronized boolean isDone() {
        return mResultReceived || mException != null || isCancelled();
    }

    @Override
    public synchronized void onResponse(T response) {
        mResultReceived = true;
        mResult = response;
        notifyAll();
    }

    @Override
    public synchronized void onErrorResponse(VolleyError error) {
        mException = error;
        notifyAll();
    }
}

// Stand-in for the Volley fork's com.android.volley.RequestQueue (not served): runs requests on a
// small thread pool, answers cacheable ones from the Cache while fresh, and delivers results and
// errors on the main thread.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.VolleyError;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {
    private static final int THREAD_POOL_SIZE = 4;

    private final Cache mCache;
    private final Network mNetwork;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Set<Request<?>> mCurrentRequests = new HashSet<Request<?>>();
    private final List<Request<?>> mWaiting = new ArrayList<Request<?>>();
    private ExecutorService mExecutor;

    public RequestQueue(Cache cache, Network network) {
        mCache = cache;
        mNetwork = network;
    }

    public Cache getCache() {
        return mCache;
    }

    /** Starts the worker threads; requests added before start wait until then. */
    public synchronized void start() {
        stop();
        mExecutor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
        if (mCache != null) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    mCache.initialize();
                }
            });
        }
        for (Request<?> request : mWaiting) {
            submit(request);
        }
        mWaiting.clear();
    }

    /** Stops the workers; requests still running are interrupted and deliver nothing. */
    public synchronized void stop() {
        if (mExecutor != null) {
            mExecutor.shutdownNow();
            mExecutor = null;
        }
    }

    public <T> Request<T> add(Request<T> request) {
        request.setRequestQueue(this);
        synchronized (mCurrentRequests) {
            // Unlike Volley, which holds back a second cacheable request with the same cache key
            // until the first one finishes, this stub queues and runs both.
            mCurrentRequests.add(request);
        }
        synchronized (this) {
            if (mExecutor == null) {
                mWaiting.add(request);
            } else {
                submit(request);
            }
        }
        return request;
    }

    public void cancelAll(Object tag) {
        synchronized (mCurrentRequests) {
            for (Request<?> request : mCurrentRequests) {
                // In this stub a null tag matches nothing, so nothing is cancelled; Volley throws
                // IllegalArgumentException for a null tag.
                if (tag != null && tag.equals(request.getTag())) {
                    request.cancel();
                }
            }
        }
    }

    void finish(Request<?> request) {
        synchronized (mCurrentRequests) {
            mCurrentRequests.remove(request);
        }
    }

    private <T> void submit(final Request<T> request) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                dispatch(request);
            }
        });
    }

    private <T> void dispatch(Request<T> request) {
        if (request.isCanceled()) {
            request.finish();
            return;
        }
        Response<T> response;
        try {
            Cache.Entry entry = request.shouldCache() && mCache != null ? mCache.get(request.getCacheKey()) : null;
            // Here an expired entry is skipped and the request goes to the network with no cached
            // entry attached. Volley instead passes the expired entry along, so the network can
            // send a conditional request and reuse the cached body on a 304.
            if (entry != null && !entry.isExpired()) {
                response = request.parseNetworkResponse(new NetworkResponse(200, entry.data, entry.responseHeaders, null));
            } else {
                NetworkResponse networkResponse = mNetwork.performRequest(request);
                response = request.parseNetworkResponse(networkResponse);
                if (request.shouldCache() && mCache != null && response.cacheEntry != null) {
                    mCache.put(request.getCacheKey(), response.cacheEntry);
                }
            }
        } catch (VolleyError e) {
            response = Response.error(e);
        } catch (RuntimeException e) {
            response = Response.error(new VolleyError(e));
        }
        deliver(request, response);
    }

    private <T> void deliver(final Request<T> request, final Response<T> response) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                request.finish();
                if (request.isCanceled()) {
                    return;
                }
                if (response.isSuccess()) {
                    request.deliverResponse(response.result);
                } else {
                    request.deliverError(response.error);
                }
            }
        });
    }
}

/*
 * Connection manager that KdAsyncHttpClient installs for its pooled connections; it acts as
 * ThreadSafeClientConnManager except when the object is finalized.
 */
package com.caldevio.kada.main.utils.http.tsccm;

import com.caldevio.logger.LogHelper;

import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public class KdThreadSafeClientConnManager extends ThreadSafeClientConnManager {
    public KdThreadSafeClientConnManager(HttpParams params, SchemeRegistry schreg) {
        super(params, schreg);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            super.finalize();
        } catch (Throwable e) {
            LogHelper.printStackTrace(e);
        }
    }
}

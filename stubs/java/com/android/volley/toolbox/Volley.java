// Stand-in for the Volley fork's com.android.volley.toolbox.Volley (not served): a started request
// queue with a disk cache in the app's cache dir.
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.cache.DiskLruBasedCache;

import java.io.File;

public class Volley {
    public static RequestQueue newRequestQueue(Context context) {
        File cacheDir = new File(context.getCacheDir(), "volley");
        RequestQueue queue = new RequestQueue(new DiskLruBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
        queue.start();
        return queue;
    }
}

package com.caldevio.core.service;

import com.caldevio.kada.FileCachePaths;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.utils.FileUtils;

import java.io.File;

/**
 * The parents' page the app carries with it: initialize unpacks the bundled archive into the
 * resource folder off the main thread, and tells with ResourceChangedEvent when it is ready.
 */
public class ResourceManager {

    /** The parents' page is ready (again) at getIndexPath. */
    public static class ResourceChangedEvent {
    }

    private static ResourceManager sInstance;

    private volatile boolean resourceReady;
    private Thread preparing;

    public static synchronized ResourceManager getInstance() {
        if (sInstance == null) {
            sInstance = new ResourceManager();
        }
        return sInstance;
    }

    public static String getResourceDir() {
        return FileCachePaths.getMomDir();
    }

    public static String getIndexPath() {
        return getResourceDir() + File.separator + "index.html";
    }

    public boolean isResourceReady() {
        return resourceReady;
    }

    /**
     * Unpacks the page unless it is there already; runs once until recycle.
     */
    public synchronized void initialize() {
        if (resourceReady || preparing != null) {
            return;
        }
        preparing = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ready = FileUtils.fileExists(getIndexPath())
                        || FileUtils.unzip(KaDaApplication.getInstance().getResources().openRawResource(R.raw.mom), getResourceDir())
                        && FileUtils.fileExists(getIndexPath());
                synchronized (ResourceManager.this) {
                    preparing = null;
                    resourceReady = ready;
                }
                if (ready) {
                    KaDaApplication.mainLooperHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            EventCenter.fireEvent(new ResourceChangedEvent());
                        }
                    });
                }
            }
        }, "ResourceManager");
        preparing.start();
    }

    public void recycle() {
        synchronized (ResourceManager.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }
}

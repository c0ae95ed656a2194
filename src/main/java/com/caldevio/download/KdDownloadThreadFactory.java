package com.caldevio.download;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Threads of the download pools: numbered names, not daemon, below normal priority so downloads
 * yield to the UI.
 */
public class KdDownloadThreadFactory implements ThreadFactory {
    private final AtomicInteger threadNumber = new AtomicInteger(0);

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, "KdDownload-" + threadNumber.incrementAndGet());
        if (t.isDaemon()) {
            t.setDaemon(false);
        }
        t.setPriority(Thread.NORM_PRIORITY - 1);
        return t;
    }
}

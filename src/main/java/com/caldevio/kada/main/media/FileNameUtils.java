package com.caldevio.kada.main.media;

import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.logging.LogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the chapter sounds a player streams: while a sound plays from the network a copy is
 * saved in the play cache, and the next time the player is given the saved file.
 */
public class FileNameUtils {

    private static final String TAG = LogHelper.makeClassTag(FileNameUtils.class);

    private static FileNameUtils sInstance;

    private final Map<String, CacheTask> mTasks = new HashMap<>();

    public static synchronized FileNameUtils getInstance() {
        if (sInstance == null) {
            sInstance = new FileNameUtils();
        }
        return sInstance;
    }

    /**
     * The address to play a chapter from: its saved file when there is one, else the network
     * address, while a copy is saved for the next time.
     */
    public static String buildPlayUrl(String url, int bookId, int chapterId, Object book, String chapterName) {
        String dir = com.caldevio.kada.main.storage.FileNameUtils.getCacheDir();
        if (dir.length() == 0) {
            return url;
        }
        File file = new File(dir, "play_" + bookId + "_" + chapterId
                + com.caldevio.kada.main.storage.FileNameUtils.extension(url));
        if (file.isFile() && file.length() > 0) {
            return file.getAbsolutePath();
        }
        getInstance().save(url, file);
        return url;
    }

    private synchronized void save(String url, File file) {
        if (mTasks.containsKey(url)) {
            return;
        }
        CacheTask task = new CacheTask(url, file);
        mTasks.put(url, task);
        new Thread(task, "PlayCache").start();
    }

    /**
     * Stops saving the sound of that address; a part saved so far is dropped.
     */
    public synchronized void cancel(String url) {
        CacheTask task = mTasks.remove(url);
        if (task != null) {
            task.cancelled = true;
        }
    }

    /**
     * Stops every save still running, as the app closes.
     */
    public synchronized void shutdown() {
        for (CacheTask task : mTasks.values()) {
            task.cancelled = true;
        }
        mTasks.clear();
    }

    private synchronized void finished(String url, CacheTask task) {
        if (mTasks.get(url) == task) {
            mTasks.remove(url);
        }
    }

    private class CacheTask implements Runnable {
        final String url;
        final File target;
        volatile boolean cancelled;

        CacheTask(String url, File target) {
            this.url = url;
            this.target = target;
        }

        @Override
        public void run() {
            File part = new File(target.getPath() + "." + Thread.currentThread().getId() + ".part");
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(part);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while (!cancelled && (count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                    in.close();
                }
                if (!cancelled) {
                    part.renameTo(target);
                }
            } catch (IOException e) {
                LogHelper.error(TAG, "cache failed: " + url, e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                FileUtils.delete(part.getPath());
                finished(url, this);
            }
        }
    }
}

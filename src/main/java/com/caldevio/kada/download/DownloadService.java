/*
 * An Android service, started but never bound, that turns command intents into calls on a
 * DownloadDispatcher it creates in onCreate and on the shared DownloadManager. Each intent with
 * the service action carries an int type taken from the DownloadState codes, and usually a
 * download id. Depending on the type, the service cancels, pauses or resumes that item, loads one
 * record or all records and hands them to the dispatcher, or calls resumeAll. The running instance
 * is kept in a static field so stopInstance can stop it from elsewhere.
 */
package com.caldevio.kada.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.caldevio.kada.db.download.entity.DownloadRecord;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DownloadService extends Service {

    /**
     * Set in onCreate and cleared only by stopInstance.
     */
    private static DownloadService instance;
    public final static String SERVICE_ACTION = "com.caldevio.download.services";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_DOWNLOAD_ID = "downloadId";
    DownloadDispatcher dispatcher;

    /**
     * Does nothing when no instance is recorded; after stopping, it clears the field so a second
     * call has no effect.
     */
    public static void stopInstance() {
        if (instance != null) {
            instance.stopSelf();
            instance = null;
        }
    }

    public static class LongList extends ArrayList<Long> implements Serializable {

    }

    public class DownloadState {
        public static final int STATE_NONE = 0;
        public static final int STATE_WAITING = 1;
        public static final int STATE_PAUSED = 2;
        public static final int STATE_STARTED = 3;
        public static final int STATE_DOWNLOADING = 4;
        public static final int STATE_FINISHED = 5;
        public static final int STATE_DELETED = 6;
        public static final int STATE_FAILED = 7;
        public static final int STATE_ALL = 8;
        public static final int STATE_COMPLETE = 9;
        /**
         * STATE_CANCELLED has the same value 9 as STATE_COMPLETE, so a type of 9 always takes the
         * resumeAll branch below.
         */
        public static final int STATE_CANCELLED = 9;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding always fails, so clients must drive the service through start intents.
        throw new UnsupportedOperationException(
                "Cannot bind to Download Manager Service");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        dispatcher = new DownloadDispatcher(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every path returns Service's default result, so no command changes the restart mode. A
        // null intent, as after a sticky restart, or one with no action is ignored.
        int ret = super.onStartCommand(intent, flags, startId);
        if (intent == null || intent.getAction() == null) {
            return ret;
        }
        if (intent.getAction().equals(SERVICE_ACTION)) {
            // The "type" extra selects the command; its codes share DownloadState's numbers.
            switch (intent.getIntExtra(EXTRA_TYPE, -1)) {
                case DownloadState.STATE_STARTED: {
                    long itemId = intent.getLongExtra(EXTRA_DOWNLOAD_ID, -1);
                    // Cancelling removes the item from both the dispatcher and the manager's
                    // downloader.
                    dispatcher.cancel(itemId);
                    DownloadManager.getInstance().getDownloader().cancel(itemId);
                }
                break;
                case DownloadState.STATE_DOWNLOADING: {
                    long itemId = intent.getLongExtra(EXTRA_DOWNLOAD_ID, -1);
                    dispatcher.pause(itemId);
                }
                break;
                case DownloadState.STATE_FINISHED: {
                    long itemId = intent.getLongExtra(EXTRA_DOWNLOAD_ID, -1);
                    dispatcher.resume(itemId);
                }
                break;
                case DownloadState.STATE_DELETED:{
                    long itemId = intent.getLongExtra(EXTRA_DOWNLOAD_ID, -1);
                    // A missing id reads as -1 and fails this check, so no record is loaded. The
                    // record arrives through a callback, and a null result is dropped.
                    if (itemId > 0) {
                        DownloadManager.getInstance().loadRecord(itemId, new DownloadCallbacks.ItemCallback() {
                            @Override
                            public void onItem(DownloadRecord record) {
                                if (record != null) {
                                    dispatcher.handle(record);
                                }
                            }
                        });
                    }
                }
                    break;
                case DownloadState.STATE_ALL:
                    DownloadManager.getInstance().loadRecords(new DownloadCallbacks.ListCallback() {
                        @Override
                        public void onList(List<DownloadRecord> list) {
                            dispatcher.handle(list);
                        }
                    });
                    break;
                case DownloadState.STATE_COMPLETE:
                    dispatcher.resumeAll();
                    break;
            }
        }
        return ret;
    }

}

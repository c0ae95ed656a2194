/*
 * Counts named events for the current user, keeps the counts in the user's cache file and sends
 * them in batches to the medal commit endpoint, whose reply may list newly granted medals. track()
 * reaches the service registered as "user_track" and adds to trackData, loading saved counts from
 * file on first use. triggerCommit moves the counts into dataCommit, clears trackData and posts
 * them; success drops the batch, deletes the file and passes granted ids to MedalManager, failure
 * merges the batch back. Login and authorization start fresh counts from file, and token expiry
 * writes them out and drops them.
 */
package com.caldevio.kada.medal;

import com.google.gson.reflect.TypeToken;
import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.core.service.AuthService;
import com.caldevio.kada.Dirs;
import com.caldevio.kada.api.API;
import com.caldevio.kada.main.event.ConnectivityChangedEvent;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.LoginEvent;
import com.caldevio.kada.main.event.TokenExpiredEvent;
import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.kada.main.utils.NetworkUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UserTrack {

    /**
     * Counter names for track(); each value is the same text as its field name.
     */
    public static final String fmh = "fmh";
    public static final String fmi = "fmi";
    public static final String brl = "brl";
    public static final String brc = "brc";
    public static final String brfc = "brfc";
    public static final String fbm = "fbm";
    public static final String fcm = "fcm";
    public static final String fcv = "fcv";
    public static final String fcb = "fcb";
    public static final String fcs = "fcs";
    public static final String fub = "fub";
    public static final String fubh = "fubh";
    public static final String fus = "fus";
    public static final String fush = "fush";
    public static final String fut = "fut";
    public static final String vrc = "vrc";
    public static final String vrfc = "vrfc";
    public static final String vrl = "vrl";
    public static final String fbg = "fbg";
    public static final String fds = "fds";
    public static final String fdv = "fdv";
    public static final String fdb = "fdb";
    public static final String ffb = "ffb";
    public static final String src = "src";
    public static final String srfc = "srfc";
    public static final String oac = "oac";
    public static final String srl = "srl";
    public static final String oal = "oal";


    /**
     * Counts per name plus the time the last commit started; the whole object is written to and
     * read back from the user's file through FileUtils.
     */
    static class TrackData {
        long lastCommitTimestamp;

        public long getLastCommitTimestamp() {
            return lastCommitTimestamp;
        }

        public void updateLastCommitTimestamp() {
            this.lastCommitTimestamp = System.currentTimeMillis();
        }

        public void clearData() {
            data.clear();
        }

        /**
         * Wrapped with Collections.synchronizedMap, so each single get, put or clear locks the
         * map.
         */
        Map<String, Long> data = Collections
                .synchronizedMap(new HashMap<String, Long>());

        public Map<String, Long> getData() {
            return data;
        }

        /**
         * Adds to an existing count or starts one, e.g. brl at 2 plus 3 gives 5, and a new name
         * starts at addVal.
         */
        public void save(String name, long addVal) {
            if (data.get(name) != null) {
                data.put(name, data.get(name).longValue() + addVal);
            } else {
                data.put(name, addVal);
            }
        }

        /**
         * Each entry goes through save, so counts add up rather than overwrite; a null value in
         * newData throws when unboxed.
         */
        public void save(Map<String, Long> newData) {
            for (Map.Entry<String, Long> item : newData.entrySet()) {
                save(item.getKey(), item.getValue().longValue());
            }
        }

        public void saveToFile(String filePath) {
            saveToFile(this, filePath);
        }

        public void saveToFile(TrackData trackData, String filePath) {
            FileUtils.saveToFile(trackData, filePath);
        }

        /**
         * Counts found in the file are added to this object's counts, not swapped in; a null
         * result or null map changes nothing.
         */
        public void loadFromFile(String filePath) {
            TrackData trackData = FileUtils.loadFromFileT(filePath,
                    new TypeToken<UserTrack.TrackData>() {
                    });
            if (trackData != null && trackData.getData() != null) {
                save(trackData.getData());
            }
        }
    }


    public void initialize() {
        EventCenter.register(this);
    }

    /**
     * saveToFileInMainThread reads trackData from the service registered as "user_track", not from
     * this instance directly.
     */
    public void cleanup() {
        EventCenter.unregister(this);
        saveToFileInMainThread();
    }

    public void onEvent(ConnectivityChangedEvent evt) {
    }

    public void onEvent(AuthService.AuthorizedSuccessEvent evt) {
        // Counts held in memory before are replaced without being written; the new set starts from
        // the now-current user's file.
        trackData = new TrackData();
        // 获取文件信息
        trackData.loadFromFile(curUserTrackPersistFilePath());
    }

    public void onEvent(LoginEvent evt) {
        // Same as for authorization: unsaved in-memory counts are dropped and the current user's
        // file is loaded.
        trackData = new TrackData();
        // 获取文件信息
        trackData.loadFromFile(curUserTrackPersistFilePath());
    }

    public void onEvent(TokenExpiredEvent evt) {
        saveTrackDataToFileInThread();
    }

    /**
     * A batch in flight stays in dataCommit, so its reply decides it: success drops it, failure
     * puts it back. The counts are written before the field is nulled, so the next track() reloads
     * them from the current user's file.
     */
    synchronized void saveTrackDataToFileInThread() {
        // The path is taken before writing, so the counts go to the file of the user current at
        // this call; the write runs on the calling thread.
        String filePath = curUserTrackPersistFilePath();
        if (trackData != null) {
            new SaveTrackDataRunnable(trackData, filePath).run();
        }
        synchronized (this) {
            trackData = null;
        }
    }


    /**
     * Holds the counts and target path so the write can run as a Runnable; here it is run
     * directly.
     */
    private static class SaveTrackDataRunnable implements Runnable {

        private TrackData trackData;
        private String filePath;

        public SaveTrackDataRunnable(TrackData trackData, String filePath) {
            this.trackData = trackData;
            this.filePath = filePath;
        }

        @Override
        public void run() {
            trackData.saveToFile(trackData, filePath);
        }
    }

    // 埋点
    public static void track(String name) {
        track(name, 1L);
    }

    /**
     * Goes through the registered service rather than a static field, so counts land in whichever
     * instance is registered as "user_track".
     */
    public static void track(String name, long addVal) {
        ((UserTrack) ServiceProxyFactory
                .getProxy().getService("user_track")).trackImpl(name, addVal);
    }

    // 当前跟踪数据
    TrackData trackData;
    // 当前已经提交数据
    Map<String, Long> dataCommit = Collections
            .synchronizedMap(new HashMap<String, Long>());

    // 主动状态保存
    public static void saveToFileInMainThread() {
        // Nothing is written when no counts are held; the service is looked up once for the check
        // and again for the write.
        if (((UserTrack) ServiceProxyFactory
                .getProxy().getService("user_track")).trackData != null) {
            ((UserTrack) ServiceProxyFactory
                    .getProxy().getService("user_track")).trackData
                    .saveToFile(curUserTrackPersistFilePath());
        }
    }

    // 生成文件路径
    static String curUserTrackPersistFilePath() {
        return Dirs.getCurrentUserCachePath() + File.separator
                + "usertrack.data";
    }

    void trackImpl(String name) {
        track(name, 1L);
    }

    /**
     * The lock makes the lazy load and the add one step, so two first calls cannot both load the
     * file and count it twice.
     */
    void trackImpl(String name, long addVal) {
        synchronized (this) {
            if (trackData == null) {
                trackData = new TrackData();
                // 获取文件信息
                trackData.loadFromFile(curUserTrackPersistFilePath());
            }
            trackData.save(name, addVal);
        }
    }

    /**
     * True only when counts are waiting and no batch is in flight; unlike triggerCommit it does
     * not check the network.
     */
    public boolean isNeedCommit() {
        return trackData != null && trackData.getData().size() > 0
                && dataCommit != null && dataCommit.size() == 0;
    }

    public synchronized void triggerCommit() {
        // 没有网络或者不需要提交日志
        if (NetworkUtils.isReachable() == false || trackData == null
                || trackData.getData().size() <= 0 || dataCommit == null
                || dataCommit.size() > 0)
            return;

        // The batch is a copy taken under the lock; while it stays in dataCommit, later
        // triggerCommit calls return early.
        Map<String, Long> commitData = new HashMap<String, Long>();
        commitData.putAll(trackData.getData());
        // 记录正在提交的数据，失败时放回跟踪数据
        dataCommit.putAll(commitData);
        trackData.clearData();
        trackData.updateLastCommitTimestamp();
        // Captured now so the failure reply can tell whether the current user changed while the
        // request was out.
        final String commitFilePath = curUserTrackPersistFilePath();
        MedalAPI.commitUserTrack(commitData,
                new API.ResponseHandler<List<Integer>>() {
                    @Override
                    public void onSuccess(List<Integer> data) {
                        dataCommit.clear();
                        // The file's counts were merged into trackData when it was loaded and have
                        // now been committed. Loading the file again would count them twice. After
                        // a token-expiry save (trackData null) the file holds only counts not sent.
                        synchronized (UserTrack.this) {
                            if (trackData != null)
                                FileUtils.removeFile(curUserTrackPersistFilePath());
                        }

                        // Null ids are removed before the list is handed on; MedalManager merges
                        // the rest into its queue and fires MedalGrantedEvent.
                        if (data != null && data.size() > 0) {
                            Iterator<Integer> iterator = data.iterator();
                            while (iterator.hasNext()) {
                                if (iterator.next() == null) iterator.remove();
                            }
                            // 检查新的奖章列表，更新这些信息，并做出提示
                            MedalManager medalManager = (MedalManager) ServiceProxyFactory
                                    .getProxy().getService(
                                            "medal_manager");
                            medalManager.saveNewMedalsGranted(data);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        // Puts the batch back into the counts, for example fmh 3 in flight plus 1
                        // tracked meanwhile gives 4. When trackData is null, the token-expiry save
                        // left the counts in the file, so they are loaded as track() does. A batch
                        // sent for another user is not merged.
                        synchronized (UserTrack.this) {
                            if (trackData == null) {
                                trackData = new TrackData();
                                trackData.loadFromFile(curUserTrackPersistFilePath());
                            }
                            if (commitFilePath.equals(curUserTrackPersistFilePath()))
                                trackData.save(dataCommit);
                            dataCommit.clear();
                        }
                    }
                });

    }
}

/*
 * Picks a cached splash entry to show, spreading displays across entries by a per-entry show
 * count, and refreshes the cache from a server in the background. pullSplash posts performPull to
 * a daemon thread. performPull reads the serialized list, drops expired entries, picks an active
 * entry, makes sure its image file exists, delivers it to the listener on the main thread at most
 * once, and saves the updated counts. It then calls loadFromServer, which a static AtomicBoolean
 * limits to one sync at a time. The sync carries counts over by id, rewrites the cache file,
 * downloads images and deletes image files no longer referenced.
 */
package com.caldevio.kada.module.splash;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.android.thread.IThread;
import com.caldevio.kada.Dirs;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.api.API;
import com.caldevio.kada.download.SimpleFileDownloader;
import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.logger.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SplashManager {

    public final static String TAG = "SplashManager";

    private final static boolean WAIT_FOR_FETCH_IMG_WHEN_PULL = true;
    /**
     * Name of the serialized list inside the splash directory. removeExpiredCache skips names
     * ending in "dtolist", so cleanup keeps this file. Being a constant, this string is the
     * interned literal, so serializeToLocal's lock on it is shared by every instance.
     */
    private final        String  SPLASH_DTO_FILE              = "splash.dtolist";

    /**
     * True while a server sync is in flight. It is created lazily in loadFromServer, and each
     * completion branch sets it back to false.
     */
    private static AtomicBoolean syncingFromServer;
    /**
     * Set to true in this class only after a server response has been processed, including one
     * left empty once expired entries are removed.
     */
    public static  boolean       isSplashSynced;

    //================================================================
    // <editor-fold desc="public interface">
    //================================================================

    public static void pullSplash(@NonNull Listener listener) {
        //listener用弱引用，后台线程的灰色地带
        final ListenerWrapper listenerWrapper = new ListenerWrapper(new WeakReference<>(listener));
        ((IThread) ServiceProxyFactory.getProxy().getService("thread_service")).postDaemonTask(new Runnable() {
            @Override
            public void run() {
                // Each pull uses a fresh instance; the only state shared between pulls is the
                // static fields and the cache file on disk.
                new SplashManager().performPull(listenerWrapper);
            }
        }, "pullSplash");
    }

    /**
     * No listener and a null local list: loadFromServer reads the cache itself to carry counts
     * over, and nothing is posted.
     */
    public void syncSplashDataFromServer() {
        loadFromServer(null, false, null);
    }

    //================================================================
    // </editor-fold>
    //================================================================

    //================================================================
    // <editor-fold desc="pull">
    //================================================================

    private void performPull(@NonNull ListenerWrapper listenerWrapper) {
        // Null when the file is missing or cannot be deserialized; slimExpired and the size check
        // below both accept null.
        List<SplashDTO> localSplashList = loadFromLocal();
        // Only entries already past endTime are removed; entries whose start time is still ahead
        // stay in the list, so later selection filters with checkExpired(...) == 0.
        slimExpired(localSplashList);
        boolean hasPulledFromLocal = false;
        SplashDTO chosenSplash = null;
        if (localSplashList != null && localSplashList.size() > 0) {
            LogHelper.d(TAG, "splash load from local:" + localSplashList.size());
            long now = System.currentTimeMillis();

            // Highest showTimes among active entries. It is 0 when none is active or all are
            // unshown, so it is raised to 1 to let zero-count entries qualify. Example: counts
            // [2,1,2] give maxTimes 2, and the first entry below 2 is the second one.
            int maxTimes = findMaxTimes(localSplashList, now);
            maxTimes = (maxTimes == 0) ? 1 : maxTimes;

            LogHelper.d(TAG, "maxTimes:" + maxTimes);

            chosenSplash = findFirstSplashLessThan(localSplashList, maxTimes, now);
            // Happens when every active entry has reached maxTimes, e.g. [2,2]: the limit rises to
            // 3 and the first active entry wins. At Integer.MAX_VALUE, all counts are reset to 0
            // and the limit becomes 1, so the +1 cannot overflow.
            if (chosenSplash == null) {
                LogHelper.d(TAG, "cannot find splash for maxTimes:" + maxTimes + ",increase");
                if (maxTimes == Integer.MAX_VALUE) {
                    zeroTimes(localSplashList);
                    maxTimes = 1;
                } else {
                    maxTimes += 1;
                }
                chosenSplash = findFirstSplashLessThan(localSplashList, maxTimes, now);
            }

            // Fallback when an active entry exists but neither search found one. It takes the
            // list's first element and clears the local cache.
            if (chosenSplash == null && findFirstValid(localSplashList) != null) {
                LogHelper.e(TAG, "unknown state,cannot find splash,then use default one");
                if (localSplashList.size() > 0) {
                    chosenSplash = localSplashList.get(0);
                }
                //异常情况，删除本地缓存
                clearLocalCache();
            }

            if (chosenSplash != null) {
                LogHelper.d(TAG, "splash find : " + chosenSplash.toString());

                LogHelper.d(TAG, "check splash img file need download or not..");

                // The download happens before the existence check below, so a missing image gets
                // one download attempt on this background thread.
                downloadSplashImgIfNeed(chosenSplash);

                // The chosen entry's count becomes maxTimes. With [2,1,2], choosing the second
                // gives [2,2,2], so the next pull raises the limit to 3 and starts again from the
                // first entry.
                if (checkAndSetImgFilePath(chosenSplash)) {
                    //写入这次获取到的showTimes
                    chosenSplash.showTimes = maxTimes;
                    postPulled(listenerWrapper, chosenSplash);
                    //序列化showTimes修改后的回去
                    serializeToLocal(localSplashList);
                } else {
                    // Null is posted so the listener still gets an answer. hasPulledFromLocal
                    // still becomes true, so the server sync will not post for this pull.
                    postPulled(listenerWrapper, null);
                    LogHelper.e(TAG, "图片下载失败了！请检查！");
                }
                hasPulledFromLocal = true;
            } else if (findFirstValid(localSplashList) != null) {
                clearLocalCache();
            }
        }

        // The server result is posted only if local data delivered nothing. If another sync is
        // already running, loadFromServer returns at once and posts nothing for this listener.
        loadFromServer(listenerWrapper, !hasPulledFromLocal, localSplashList);
    }

    private void zeroTimes(List<SplashDTO> localSplashList) {
        if (localSplashList != null) {
            for (SplashDTO l : localSplashList) {
                if (l != null) {
                    l.showTimes = 0;
                }
            }
        }
    }

    //移除过期数据
    private void slimExpired(List<SplashDTO> localSplashList) {
        if (localSplashList == null || localSplashList.size() == 0) {
            return;
        }
        Iterator<SplashDTO> iterator = localSplashList.iterator();
        while (iterator.hasNext()) {
            SplashDTO next = iterator.next();
            int result = checkExpired(next);
            if (result == 1) {
                LogHelper.e(TAG, "splash过期删除：" + next.toString());
                iterator.remove();
            }
        }
    }

    /**
     * Uses the current time, so separate calls during one pass may see slightly different
     * instants.
     */
    private int checkExpired(SplashDTO dto) {
        return checkExpired(dto, System.currentTimeMillis());
    }

    //return 0: 正确
    //return -1: 生效时间没到
    //return 1: 过期
    private int checkExpired(SplashDTO dto, long now) {
        if (dto == null) {
            return 1;
        }
        long start = TimeUtil.date2TimeStamp(dto.startTime);
        long end = TimeUtil.date2TimeStamp(dto.endTime);
        if (now < start) {
            return -1;
        } else if (now > end) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Returns true only when the resolved local file exists. As a side effect it fills
     * imgLocalFilePath and, through chooseImgByScreenType, chosenImgUrl.
     */
    private boolean checkAndSetImgFilePath(SplashDTO chosenSplash) {
        if (TextUtils.isEmpty(chosenSplash.imgLocalFilePath)) {
            chosenSplash.imgLocalFilePath = getAndSetImgFilePath(chosenSplash);
        }
        if (TextUtils.isEmpty(chosenSplash.imgLocalFilePath)) {
            return false;
        }
        File imgFile = new File(chosenSplash.imgLocalFilePath);
        return imgFile.exists();
    }

    private void loadFromServer(final ListenerWrapper listenerWrapper, final boolean postFistPulled, final List<SplashDTO> localSplashList) {
        if (syncingFromServer == null) {
            syncingFromServer = new AtomicBoolean(false);
        }
        // Only the caller that moves the flag from false to true starts a sync; concurrent callers
        // return without work.
        if (!syncingFromServer.compareAndSet(false, true)) {
            return;
        }
        ((IThread) ServiceProxyFactory.getProxy().getService("thread_service")).postDaemonTask(new Runnable() {
            @Override
            public void run() {
                LogHelper.d(TAG, "start load splash from server:");
                // The request runs synchronously on this daemon thread, so the downloads in
                // onSuccess also block only this thread.
                SplashAPI.loadSplashListSync(new API.ResponseHandler<List<SplashDTO>>() {
                    @Override
                    public void onSuccess(List<SplashDTO> splashes) {
                        // A null list clears the cache and frees the flag. isSplashSynced stays
                        // unchanged, and no listener is answered.
                        if (splashes == null) {
                            LogHelper.d(TAG, "splash load from server: null,清空本地所有缓存");
                            clearLocalCache();
                            syncingFromServer.set(false);
                            return;
                        } else {
                            slimExpired(splashes);
                            // Every server entry had already ended. The cache is cleared, and the
                            // flow falls through to mark the sync done without posting to the
                            // listener.
                            if (splashes.size() == 0) {
                                LogHelper.d(TAG, "splash load from server: 移除过期元素后为空，清空本地所有缓存");
                                clearLocalCache();
                            } else {
                                LogHelper.d(TAG, "splash load from server:" + splashes.size());
                                // Counts are copied from the previous list by id, so the rotation
                                // survives a refresh. The fresh list is then written to disk.
                                List<SplashDTO> localList = localSplashList;
                                if (localList == null) {
                                    localList = loadFromLocal();
                                }
                                if (localList != null && localList.size() > 0) {
                                    copyShowTimeForEachSplash(splashes, localList);
                                }
                                serializeToLocal(splashes);
                                List<String> splashImgPathList = new ArrayList<String>(splashes.size());
                                // The first active entry is downloaded before the rest so a
                                // waiting listener can be answered as early as possible.
                                SplashDTO splashDTO = findFirstValid(splashes);
                                if (splashDTO != null) {
                                    splashImgPathList.add(downloadSplashImgIfNeed(splashDTO));
                                    // Set only when the local pass delivered nothing; postPulled's
                                    // once-flag also guards against a second delivery.
                                    if (postFistPulled && listenerWrapper != null) {
                                        if (checkAndSetImgFilePath(splashDTO)) {
                                            // The count is bumped only when the image really
                                            // exists; otherwise null is posted.
                                            splashDTO.showTimes = splashDTO.showTimes + 1;
                                            postPulled(listenerWrapper, splashDTO);
                                        } else {
                                            postPulled(listenerWrapper, null);
                                        }
                                    }
                                } else if (listenerWrapper != null) {
                                    // No active entry exists, so the waiting listener is answered
                                    // with null.
                                    postPulled(listenerWrapper, null);
                                }
                                // Every entry is visited, including the first again;
                                // downloadSplashImgIfNeed returns early when the file already
                                // exists. Failed downloads add null, and removeExpiredCache skips
                                // nulls.
                                for (int i = 0; i < splashes.size(); i++) {
                                    SplashDTO it = splashes.get(i);
                                    splashImgPathList.add(downloadSplashImgIfNeed(it));
                                }
                                // Any file in the splash directory whose name does not appear in
                                // these paths is deleted.
                                removeExpiredCache(splashImgPathList);

                            }
                        }
                        isSplashSynced = true;
                        syncingFromServer.set(false);
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        LogHelper.d(TAG, "failure on load splash from server:" + statusCode + "," + error_msg);
                        syncingFromServer.set(false);
                    }
                });
            }
        }, "splashLoadFromServer");
    }

    /**
     * Expects a non-null list; each caller passes one that has already been checked or built.
     * Order decides which active entry wins.
     */
    private SplashDTO findFirstValid(List<SplashDTO> splashes) {
        for (SplashDTO dto : splashes) {
            if (dto != null && checkExpired(dto) == 0) {
                return dto;
            }
        }
        return null;
    }

    /**
     * Nested scan matching entries by equal id; entries in "to" with no match keep their own
     * showTimes.
     */
    private void copyShowTimeForEachSplash(List<SplashDTO> to, List<SplashDTO> from) {
        LogHelper.d(TAG, "copy show times..");
        for (SplashDTO iTo : to) {
            if (iTo == null) {
                continue;
            }
            for (SplashDTO iFrom : from) {
                if (iTo.id == iFrom.id) {
                    iTo.showTimes = iFrom.showTimes;
                    break;
                }
            }
        }
    }

    /**
     * The wrapper's flag lets only the first call through, whether it comes from the local or the
     * server path. Delivery runs on the main looper, and a listener already collected by the GC is
     * skipped.
     */
    private void postPulled(@NonNull final ListenerWrapper listener, final SplashDTO splash) {
        if (!listener.hasBennPulled.compareAndSet(false, true)) {
            //只让pull一次
            return;
        }
        LogHelper.d(TAG, "start post splash : " + (splash == null ? null : splash.toString()));
        KaDaApplication.mainLooperHandler().post(new Runnable() {
            @Override
            public void run() {
                Listener l = listener.listenerRef.get();
                if (l != null) {
                    LogHelper.d(TAG, "splash posted: " + (splash == null ? null : splash.toString()));
                    l.onSplashPulled(splash);
                } else {
                    LogHelper.d(TAG, "Listener has been destroyed when post pulled");
                }
            }
        });
    }

    /**
     * A file is kept when any collected path contains its name as a substring. For example,
     * "a.png" survives if some path ends in "/a.png".
     */
    private void removeExpiredCache(List<String> validFileList) {
        File file = new File(Dirs.getSplashFilesPath());
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    String fName = f.getName();
                    // Skips empty names and the serialized list file.
                    if (fName.length() < 1 || fName.endsWith("dtolist")) {
                        continue;
                    }
                    boolean contains = false;
                    for (String path : validFileList) {
                        if (TextUtils.isEmpty(path)) {
                            continue;
                        }
                        if (path.contains(fName)) {
                            contains = true;
                            break;
                        }
                    }
                    if (!contains) {
                        f.delete();
                    }
                }
            }
        }
    }

    private void clearLocalCache() {
        FileUtils.deleteFolderFile(Dirs.getSplashFilesPath(), false);
    }

    /**
     * Returns the existing path when the file is already present. Otherwise it downloads to the
     * path that checkAndSetImgFilePath just resolved, and returns null when the download throws.
     */
    private String downloadSplashImgIfNeed(@NonNull SplashDTO splashDTO) {
        if (checkAndSetImgFilePath(splashDTO)) {
            LogHelper.d(TAG, "splash img already prepared : " + splashDTO.imgLocalFilePath);
            return splashDTO.imgLocalFilePath;
        }
        String imgUrl = chooseImgByScreenType(splashDTO);
        SimpleFileDownloader downloader = new SimpleFileDownloader(imgUrl, splashDTO.imgLocalFilePath, false, null);
        try {
            LogHelper.d(TAG, "start download " + imgUrl + " to " + splashDTO.imgLocalFilePath);
            downloader.download();
            LogHelper.d(TAG, "download success " + imgUrl + " to " + splashDTO.imgLocalFilePath);
        } catch (Throwable throwable) {
            LogHelper.e(TAG, "download err : " + imgUrl + " to " + splashDTO.imgLocalFilePath);
            LogHelper.printStackTrace(throwable);
            return null;
        }
        return splashDTO.imgLocalFilePath;
    }

    /**
     * The local name is the URL's last path segment: ".../img/a.png" becomes splash dir +
     * "/a.png". Entries whose URLs end in the same name share one file.
     */
    private String getAndSetImgFilePath(SplashDTO splashDTO) {
        String imgUrl = chooseImgByScreenType(splashDTO);
        if (!TextUtils.isEmpty(imgUrl)) {
            try {
                int lastSlash = imgUrl.lastIndexOf("/");
                String fileName = lastSlash == -1 ? imgUrl : imgUrl.substring(lastSlash + 1);
                String localFilePath = Dirs.getSplashFilesPath() + File.separator + fileName;
                LogHelper.d(TAG, "getSetImgFilePath for " + imgUrl + " : " + localFilePath);
                splashDTO.imgLocalFilePath = localFilePath;
                return localFilePath;
            } catch (Throwable throwable) {
                return null;
            }
        }
        return null;
    }

    /**
     * Screen type 1 selects the high image and 2 the wide one. Any other value selects the normal
     * image. The choice is also stored in chosenImgUrl.
     */
    private String chooseImgByScreenType(SplashDTO splashDTO) {
        int screenType = LocalDisplay.getScreenType();
        switch (screenType) {
            case 1:
                LogHelper.d(TAG, "chooseImgByScreenType for LocalDisplay.SCREEN_TYPE_HIGH : " + splashDTO.imgHighScreen);
                splashDTO.chosenImgUrl = splashDTO.imgHighScreen;
                return splashDTO.imgHighScreen;
            case 2:
                LogHelper.d(TAG, "chooseImgByScreenType for LocalDisplay.SCREEN_TYPE_WIDE : " + splashDTO.imgWideScreen);
                splashDTO.chosenImgUrl = splashDTO.imgWideScreen;
                return splashDTO.imgWideScreen;
            default:
                LogHelper.d(TAG, "chooseImgByScreenType for LocalDisplay.SCREEN_TYPE_NORMAL : " + splashDTO.imgNormalScreen);
                splashDTO.chosenImgUrl = splashDTO.imgNormalScreen;
                return splashDTO.imgNormalScreen;
        }
    }

    //show time must less than maxTimes and not expired
    private SplashDTO findFirstSplashLessThan(List<SplashDTO> localSplashList, int maxTimes, long now) {
        if (localSplashList != null && localSplashList.size() > 0) {
            for (SplashDTO i : localSplashList) {
                if (i == null) {
                    continue;
                }
                if (checkExpired(i, now) == 0 && i.showTimes < maxTimes) {
                    return i;
                }
            }
        }
        return null;
    }

    /**
     * Entries that are not yet started or already ended are ignored, so their counts never raise
     * the limit.
     */
    private int findMaxTimes(List<SplashDTO> localSplashList, long now) {
        int maxTimes = 0;
        if (localSplashList != null && localSplashList.size() > 0) {
            for (SplashDTO i : localSplashList) {
                if (i == null) {
                    continue;
                }
                if (checkExpired(i, now) == 0 && i.showTimes > maxTimes) {
                    maxTimes = i.showTimes;
                }
            }
        }
        return maxTimes;
    }


    /**
     * The cast is unchecked: only the List type is verified, not its elements. Closing the object
     * stream also closes the file stream, which is why only one is closed.
     */
    private List<SplashDTO> loadFromLocal() {
        File file = new File(Dirs.getSplashFilesPath(), SPLASH_DTO_FILE);
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            Object o = ois.readObject();
            if (o instanceof List) {
                List<SplashDTO> list = (List<SplashDTO>) o;
                return list;
            } else {
                return null;
            }
        } catch (FileNotFoundException e) {
            LogHelper.d(TAG, "反序列化失败,没找到文件");
        } catch (Throwable throwable) {
            LogHelper.e(TAG, "反序列化失败！" + throwable);
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                }
            } else if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    /**
     * The method lock covers only posting the task; the write itself runs later on a daemon
     * thread. Since the task holds a reference to the list, any count changes made before it runs
     * are included.
     */
    private synchronized void serializeToLocal(final List<SplashDTO> splashList) {
        if (splashList == null || splashList.size() == 0) {
            return;
        }
        LogHelper.d(TAG, "start serialize to local");
        ((IThread) ServiceProxyFactory.getProxy().getService("thread_service")).postDaemonTask(new Runnable() {
            @Override
            public void run() {
                // The old file is deleted first. A failed write therefore leaves no cache, and the
                // next loadFromLocal returns null.
                File file = new File(Dirs.getSplashFilesPath(), SPLASH_DTO_FILE);
                if (file.exists()) {
                    file.delete();
                }
                FileOutputStream fos = null;
                ObjectOutputStream oos = null;
                try {
                    fos = new FileOutputStream(file);
                    oos = new ObjectOutputStream(fos);
                    // Locks the interned constant, so writes from different SplashManager
                    // instances do not run writeObject at the same time.
                    synchronized (SPLASH_DTO_FILE) {
                        oos.writeObject(splashList);
                        LogHelper.d(TAG, "序列化到本地：" + splashList.toString());
                    }
                } catch (Throwable throwable) {
                    LogHelper.e(TAG, "序列化到本地失败！" + throwable);
                } finally {
                    // The object stream is flushed before closing, and closing it closes the file
                    // stream too. The file stream is closed directly only when the object stream
                    // was never created.
                    if (oos != null) {
                        try {
                            oos.flush();
                        } catch (IOException e) {
                        }
                        try {
                            oos.close();
                        } catch (IOException e) {
                        }
                    } else {
                        try {
                            if (fos != null) {
                                fos.close();
                            }
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }, "splashSerializeToLocal");
    }

    //================================================================
    // </editor-fold>
    //================================================================

    public interface Listener {
        /**
         * Called on the main thread with the chosen entry, or with null when no image could be
         * provided.
         */
        void onSplashPulled(SplashDTO splash);
    }


    /**
     * Pairs the weakly held listener with a once-flag. The local and server paths share it, so a
     * pull is answered at most once.
     */
    public static class ListenerWrapper {
        final WeakReference<Listener> listenerRef;
        AtomicBoolean hasBennPulled;

        ListenerWrapper(WeakReference<Listener> listenerRef) {
            this.listenerRef = listenerRef;
            this.hasBennPulled = new AtomicBoolean(false);
        }

    }

}

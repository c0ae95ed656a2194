/*
 * Downloads one story: obtains its AES key, prefetches the cover image, then fetches the story
 * file into the media server's cache path with SimpleFileDownloader unless that file already
 * exists. onExecute() runs these steps in order and stops at the first failure with publishError;
 * progress from the file download is forwarded, and 100 is published only when every step
 * succeeded. Listeners are kept through weak references.
 */
package com.caldevio.kada.download;

import android.util.Log;

import com.caldevio.core.mediaplayer.server.MediaServer;
import com.caldevio.cryptokada.CryptKeyHelper;
import com.caldevio.kada.CdnUtils;
import com.caldevio.kada.main.model.StoryInfo;
import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.kada.main.utils.FrescoUtils;
import com.caldevio.kada.main.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class StoryDownloadTask extends DownloadTask {

    private static final String TAG = "StoryDownloadTask";

    private StoryInfo mStoryInfo;
    /**
     * Listeners are held weakly so registering with the task does not keep them alive; an entry's
     * get() may therefore return null later.
     */
    private List<WeakReference<IDownloadTaskListener>> mListeners;

    public StoryDownloadTask(StoryInfo storyInfo, IDownloadTaskListener listener) {
        if (storyInfo == null) {
            throw new IllegalArgumentException("storyInfo in invalidate");
        }
        mStoryInfo = storyInfo;
        mListeners = new ArrayList<WeakReference<IDownloadTaskListener>>(2);
        addListener(listener);
    }

    @Override
    public List<WeakReference<IDownloadTaskListener>> getListener() {
        return mListeners;
    }

    @Override
    public long getItemId() {
        return mStoryInfo.getStoryId();
    }

    @Override
    public String getDownloadName() {
        return mStoryInfo.getName();
    }

    @Override
    public void addListener(IDownloadTaskListener listener) {
        if (listener != null) {
            mListeners.add(new WeakReference<IDownloadTaskListener>(listener));
        }
    }

    @Override
    public void onExecute() {
        if (isCancel()) {
            return ;
        }
        // A version of 0 is sent as 1 for the key request, while the cache path below uses the raw
        // version.
        int version = mStoryInfo.getVersion() == 0 ? 1: mStoryInfo.getVersion();
        // A one-element array lets the anonymous callback hand the key back; the key is read as
        // soon as getAESST returns, so only a key delivered by then counts, and an empty or null
        // value ends the task with an error.
        final String[] array = new String[]{""};
        CryptKeyHelper.getInstance().getAESST(mStoryInfo.getStoryId(), 2, version, mStoryInfo.getCollectId(), new CryptKeyHelper.Listener() {
            @Override
            public void onSuccess(String cryptKey) {
                array[0] = cryptKey;
            }

            @Override
            public void onError(int code, String err) {
            }
        });
        String cryptKey = array[0];
        if (cryptKey == null || cryptKey.length() <= 0) {
            Log.e(TAG, "下载AESST失败！");
            publishError(new Exception("can not get sst key"));
            return;
        }

        complete = true;

        String coverUrl = mStoryInfo.getCoverUrl();
        if (!StringUtil.isEmpty(coverUrl)) {
            // 封面下载
            complete = FrescoUtils.prefetchToDisk(CdnUtils.getImgCdnUrl(coverUrl, CdnUtils.getStoryCoverSize()));
        }

        if (!complete) {
            publishError(new Exception("can not download cover"));
            return ;
        }

        if ((mStoryInfo.getDownloadUrl() != null) && mStoryInfo.getDownloadUrl().length() > 0) {
            String cachedPath = MediaServer.cachedFilePathForStory(mStoryInfo.getDownloadUrl(), mStoryInfo.getStoryId(), mStoryInfo.getVersion());
            // An existing cached file skips the download entirely and leaves complete true from
            // the cover step.
            if (!FileUtils.fileExist(cachedPath)){
                complete = false;
                try {

                    // The three-argument constructor passes true for saving the MD5 file, so a
                    // verified header digest is also written next to the cached file.
                    fileDownloader = new SimpleFileDownloader(mStoryInfo.getDownloadUrl(),
                            cachedPath,
                            new SimpleFileDownloader.Listener() {
                                @Override
                                public void updateProcess(SimpleFileDownloader fileDownloader, long progress) {
                                    // Cancelling the task is passed to the downloader from inside
                                    // its progress callbacks, so the copy loop stops before its
                                    // next read.
                                    if (isCancel()) {
                                        fileDownloader.cancel();
                                    }
                                    publishProgress((int) progress);
                                }
                            });
                    if (isCancel()) {
                        return ;
                    }
                    // download() returns -1 when cancelled, which leaves complete false so neither
                    // an error nor 100 is published.
                    if (fileDownloader.download() == 0) {
                        complete = true;
                    }
                }
                catch (Throwable e) {
                    // Any failure, including a size mismatch, lack of storage or MD5 mismatch
                    // thrown by the downloader, is reported through publishError and leaves
                    // complete false.
                    Log.e(TAG, "下载失败：" + e.toString());
                    publishError(e);
                }
            }
        }

        if (complete) {
            this.publishProgress(100);
        }
    }

    private SimpleFileDownloader fileDownloader;
    public StoryInfo getStoryInfo() {
        return mStoryInfo;
    }

    @Override
    public int getDownloadType() {
        return 1;
    }
}

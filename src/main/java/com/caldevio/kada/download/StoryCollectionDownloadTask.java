/*
 * Downloads a story collection by prefetching its banner and cover images to disk, then queuing a
 * story download for each item through DownloadManager. onAddSubTasks() stops at each cancel check
 * and only moves to the next stage while complete stays true. Stories already finished are counted
 * at once with finishCountUp; the others become sub tasks reporting to mInternalSubTaskListener
 * and are recorded with commitSubTask under the sub task lock.
 */
package com.caldevio.kada.download;

import com.caldevio.kada.CdnUtils;
import com.caldevio.kada.main.model.StoryCollectionDetail;
import com.caldevio.kada.main.model.StoryInfo;
import com.caldevio.kada.main.utils.FrescoUtils;
import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.logger.LogHelper;

import java.util.List;

public class StoryCollectionDownloadTask extends CollectionDownloadTask {

    private static final String TAG = "SCDownloadTask";

    private final StoryCollectionDetail mStoryCollectionDetail;

    /**
     * The detail must not be null because every getter below reads from it; the listener is
     * registered through the superclass.
     */
    StoryCollectionDownloadTask(StoryCollectionDetail storyCollectionDetail, ICollectionDownloadTaskListener listener) {
        if (storyCollectionDetail == null) {
            throw new IllegalArgumentException("storyCollectionDetail can not be null");
        }
        mStoryCollectionDetail = storyCollectionDetail;
        addListener(listener);
    }

    @Override
    public long getItemId() {
        return mStoryCollectionDetail.getCollectId();
    }

    @Override
    protected void onAddSubTasks() {
        String bannerUrl = mStoryCollectionDetail.getBannerUrl();
        if (!StringUtil.isEmpty(bannerUrl)) {
            // complete keeps its previous value when the banner URL is empty; a failed banner
            // prefetch skips the cover and all stories.
            complete = FrescoUtils.prefetchToDisk(CdnUtils.getImgCdnUrl(bannerUrl, CdnUtils.getGoodCoverSize()));
        }
        if (isCancel()) {
            return ;
        }
        if (complete) {
            String coverUrl = mStoryCollectionDetail.getCoverUrl();
            if (!StringUtil.isEmpty(coverUrl)) {
                complete = FrescoUtils.prefetchToDisk(CdnUtils.getImgCdnUrl(coverUrl, CdnUtils.getStoryCoverSize()));
            }
        }
        if (isCancel()) {
            return ;
        }
        if (complete) {
            List<StoryInfo> items = mStoryCollectionDetail.getItems();
            if (items != null && items.size() > 0) {
                // The total counts every item, including already finished ones, which is why
                // finished stories are still reported through finishCountUp rather than skipped
                // silently.
                setTotalTasks(items.size());
                for (final StoryInfo storyInfo : items) {
                    if (isCancel()) {
                        return ;
                    }
                    if (DownloadManager.getInstance().isStoryDownloadFinished(storyInfo.getStoryId())) {
                        LogHelper.d(TAG, "story have been downloaded : " + storyInfo.getStoryId());
                        finishCountUp(storyInfo.getStoryId());
                        continue;
                    }
                    synchronized (getSubTaskOpLock()) {
                        // Checked again after taking the lock, so no story is queued once
                        // cancellation is seen at this point.
                        if (isCancel()) {
                            return ;
                        }
                        LogHelper.d(TAG, "add sub story task : " + storyInfo.getStoryId());
                        if (DownloadManager.getInstance().download(false,
                                storyInfo,
                                mInternalSubTaskListener) != null) {
                            // Only a non-null task from DownloadManager is committed; a null
                            // result leaves that story neither committed nor counted as finished.
                            commitSubTask(storyInfo.getStoryId());
                        }
                    }
                }
            }
        }
    }

    StoryCollectionDetail getStoryCollectionDetail() {
        return mStoryCollectionDetail;
    }

    @Override
    public String getDownloadName() {
        return mStoryCollectionDetail.getName();
    }

    @Override
    protected int getSubTaskItemType() {
        return 1;
    }

    @Override
    public int getDownloadType() {
        return 2;
    }

}

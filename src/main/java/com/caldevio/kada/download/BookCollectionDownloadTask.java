/*
 * Downloads a whole book collection: it fetches the collection detail, writes it to a local file,
 * prefetches the banner and cover images to disk, then hands each book in the collection to
 * DownloadManager as a separate sub-task. All of this happens in onAddSubTasks. Each stage runs
 * only while the inherited complete flag is still true and the task has not been cancelled. Books
 * that DownloadManager already reports as finished are counted as done at once instead of being
 * downloaded again.
 */
package com.caldevio.kada.download;

import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.service.BookService;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.kada.CdnUtils;
import com.caldevio.kada.api.BookAPI;
import com.caldevio.kada.main.model.BookCollectionDetailInfo;
import com.caldevio.kada.main.model.BookInfo;
import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.kada.main.utils.FrescoUtils;
import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.logger.LogHelper;

import java.util.List;

/**
 * 说明: 按课课集下载任务
 */
public class BookCollectionDownloadTask extends CollectionDownloadTask {

    private static final String TAG = "BCDownloadTask";
    private final long mBookCollectionId;
    private BookCollectionDetailInfo mBookCollectionInfo;

    /**
     * Ids of zero or below are rejected before anything is stored, so getItemId always returns a
     * positive id.
     */
    BookCollectionDownloadTask(long bookCollectionId, ICollectionDownloadTaskListener listener) {
        if (bookCollectionId <= 0) {
            throw new IllegalArgumentException("collection id can not be null");
        }
        mBookCollectionId = bookCollectionId;
        addListener(listener);
    }

    @Override
    protected void onAddSubTasks() {
        // Cache and network results are handled the same way: the detail is kept in
        // mBookCollectionInfo, its string form is written to the collection file path from
        // BookService, and complete is set. A null result leaves complete unchanged.
        DefaultCallback<BookCollectionDetailInfo> defaultCallback = new DefaultCallback<BookCollectionDetailInfo>() {
            @Override
            public void onException(String msg) {
                super.onException(msg);
                publishError(new Exception(msg));
            }

            @Override
            public void onLoadFromCache(BookCollectionDetailInfo bookCollectionDetailInfo) {
                if (bookCollectionDetailInfo != null) {
                    mBookCollectionInfo = bookCollectionDetailInfo;
                    FileUtils.saveStringToFile(bookCollectionDetailInfo.toString(), BookService.cateCollectionItemFilePath(bookCollectionDetailInfo.getCollectId()));
                    complete = true;
                }
            }

            @Override
            public void onDataReceived(BookCollectionDetailInfo bookCollectionDetailInfo) {
                if (bookCollectionDetailInfo != null) {
                    mBookCollectionInfo = bookCollectionDetailInfo;
                    FileUtils.saveStringToFile(bookCollectionDetailInfo.toString(), BookService.cateCollectionItemFilePath(bookCollectionDetailInfo.getCollectId()));
                    complete = true;
                }
            }
        };
        StrongReference sr = new StrongReference();
        sr.set(defaultCallback);
        BookAPI.getBookCollectionItem(mBookCollectionId, true, sr);
        // This check relies on the callback having run before getBookCollectionItem returns. If
        // neither data callback delivered a detail, nothing else is downloaded.
        if (!complete) return;

        if (isCancel()) return;

        String bannerUrl = mBookCollectionInfo.getBannerUrl();
        if (!StringUtil.isEmpty(bannerUrl)) {
            // The banner is prefetched at the good-cover size. A failed prefetch leaves complete
            // false, which skips the cover and all books.
            complete = FrescoUtils.prefetchToDisk(CdnUtils.getImgCdnUrl(bannerUrl, CdnUtils.getGoodCoverSize()));
        }
        if (isCancel()) return;

        if (complete) {
            String coverUrl = mBookCollectionInfo.getCoverUrl();
            if (!StringUtil.isEmpty(coverUrl)) {
                complete = FrescoUtils.prefetchToDisk(CdnUtils.getImgCdnUrl(coverUrl, CdnUtils.getBookCoverSize()));
            }
        }

        if (isCancel()) return;

        List<BookInfo> items = mBookCollectionInfo.getItems();
        int size = items != null ? items.size() : 0;
        if (complete && size > 0) {
            // The total is the full item count, including books already downloaded, which are
            // reported through finishCountUp rather than started.
            setTotalTasks(size);

            for (BookInfo item : items) {
                if (isCancel()) return;
                if (DownloadManager.getInstance().isBookDownloadFinished(item.getBookId())) {
                    LogHelper.d(TAG, "book have been downloaded : " + item.getBookId());
                    finishCountUp(item.getBookId());
                } else {
                    // Cancellation is checked again while holding the sub-task lock, just before
                    // the book is started. A book is committed as a sub-task only when
                    // DownloadManager returned a task for it.
                    synchronized (getSubTaskOpLock()) {
                        if (isCancel()) return;
                        LogHelper.d(TAG, "add sub book task : " + item.getBookId());
                        DownloadTask downloadTask = DownloadManager.getInstance().download(false, item, mInternalSubTaskListener);
                        if (downloadTask != null) {
                            commitSubTask(item.getBookId());
                        }
                    }
                }
            }
        }
    }

    @Override
    public long getItemId() {
        return mBookCollectionId;
    }

    @Override
    public String getDownloadName() {
        // mBookCollectionInfo is set only once onAddSubTasks has received the collection detail.
        return mBookCollectionInfo.getName();
    }

    @Override
    public int getDownloadType() {
        return 4;
    }

    @Override
    protected int getSubTaskItemType() {
        // This is the same value BookDownloadTask.getDownloadType returns, the type of the
        // per-book sub-tasks started above.
        return 3;
    }
}

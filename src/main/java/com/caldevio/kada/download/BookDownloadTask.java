/*
 * Downloads one book for offline use in a fixed order inside onExecute: book info, book detail,
 * cover image, question files for QA books, the audio track, then every page image. The inherited
 * complete flag carries success from one stage to the next, and each stage runs only if the
 * previous one left it true. The checks right after each API call rely on its callback having run
 * before the call returns. Progress is built up in mProgress as 5 + 5 + 40 + 45 points, and 100 is
 * published only when every stage succeeded. Listeners are held weakly, and cancellation is polled
 * between stages and inside every file download.
 */
package com.caldevio.kada.download;

import android.accounts.NetworkErrorException;
import android.text.TextUtils;

import com.caldevio.core.mediaplayer.server.MediaServer;
import com.caldevio.core.model.BookDetailInfo;
import com.caldevio.core.model.BookDetailInfoRaw;
import com.caldevio.core.model.QuestionDetailInfo;
import com.caldevio.core.service.BookService;
import com.caldevio.cryptokada.CryptKeyHelper;
import com.caldevio.kada.CdnUtils;
import com.caldevio.kada.Dirs;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.BookAPI;
import com.caldevio.kada.main.model.BookInfo;
import com.caldevio.kada.main.model.BookListItem;
import com.caldevio.kada.main.utils.Extflag;
import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.kada.main.utils.FrescoUtils;
import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.logger.LogHelper;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 说明: 下载一本课课的任务,依次为:
 *
 *        ===> 加载课课到内存并保存到本地
 *        |
 *        ===> 加载课课详情到内存并保存到本地
 *        |
 *        ===> 下载封面图片
 *        |
 *        ===> [可选]下载考题所有信息(音频+图片)
 *        |
 *        ===> 下载音频文件
 *        |
 *        ===> 下载所有页面图片
 */
public class BookDownloadTask extends DownloadTask {

    private final long mBookId;
    private BookInfo mBookInfo;
    private int mProgress = 0;
    /**
     * Key for the book detail, taken from the local key store or, failing that, from the detail
     * response. It is passed when the detail is loaded back from disk.
     */
    private String AESST;
    /**
     * Version from the book info. It keys the saved detail, the stored key and the cached audio
     * file name.
     */
    private int version;
    /**
     * Holds whichever file download is currently running; it is replaced for each audio or image
     * file.
     */
    private SimpleFileDownloader simpleFileDownloader;
    /**
     * Listeners are held through weak references, so this task alone does not keep a listener
     * reachable.
     */
    private List<WeakReference<IDownloadTaskListener>> mListeners;

    BookDownloadTask(long bookId, IDownloadTaskListener downloadTaskListener) {
        if (bookId <= 0) {
            throw new IllegalArgumentException("bookId is invalidate");
        }

        mBookId = bookId;
        mListeners = new ArrayList<>(2);
        addListener(downloadTaskListener);
    }

    @Override
    public String getDownloadName() {
        // mBookInfo is only set after onExecute has received the book info.
        return mBookInfo.getName();
    }

    @Override
    public void addListener(IDownloadTaskListener listener) {
        if (listener != null) {
            mListeners.add(new WeakReference<>(listener));
        }
    }

    @Override
    public void onExecute() {

        if (isCancel()) return;

        // Step one fetches the book info. On success it is saved locally and complete becomes
        // true. On failure the error is published, and the method stops at the check below.
        BookAPI.getBookInfo(mBookId, true).get(new API.ResponseHandler<List<BookListItem>>() {
            @Override
            public void onSuccess(List<BookListItem> items) {
                {
                    // api returns List<BookListItem>, but only BookListItem.getData() of the first item is needed
                    if (items != null && items.size() > 0 && (items.get(0)).getData() != null && (items.get(0)).getData() instanceof BookInfo) {
                        mBookInfo = (BookInfo)(items.get(0)).getData();

                        version = mBookInfo.getVersion();
                        if (mBookInfo != null) {
                            BookService.saveBookInfoToLocal(mBookInfo);
                            complete = true;
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                complete = false;
                publishError(new Exception(msg));
            }
        });

        if (isCancel()) return;

        if (!complete) return;

        // A one-element array lets the anonymous callback hand the loaded detail back, since
        // locals captured by it must be effectively final.
        final BookDetailInfo[] bookDetailInfos = {null};
        AESST = CryptKeyHelper.getInstance().getSavedSecurityKeyFromDB(mBookId, 1, version);
        // complete is reset so the detail step is judged only on its own result.
        complete = false;

        BookAPI.getBookDetailInfo(mBookId, 0, new API.ResponseHandler<BookDetailInfoRaw>() {
            @Override
            public void onSuccess(BookDetailInfoRaw bookDetailInfoRaw) {
                if (bookDetailInfoRaw != null) {
                    if (!TextUtils.isEmpty(bookDetailInfoRaw.bookDetail)) {

                        // A key from the response is used and saved only when none was stored
                        // before, so this code never overwrites an existing key.
                        if (TextUtils.isEmpty(AESST) && !TextUtils.isEmpty(bookDetailInfoRaw.key)) {
                            AESST = bookDetailInfoRaw.key;
                            CryptKeyHelper.getInstance().saveSecurityKey(mBookId, 1, version, bookDetailInfoRaw.key);
                        }
                        LogHelper.d("BUG", "saveBookDetailToLocal mBookId:" + mBookId);
                        BookService.saveBookDetailToLocal(mBookId, bookDetailInfoRaw.bookDetail, version);
                        // The detail is read back from the file just saved. Success therefore
                        // means the stored copy loads with AESST, not just that the response
                        // arrived.
                        bookDetailInfos[0] = BookService.loadBookDetailFromLocal(mBookId, version, AESST);

                        if (bookDetailInfos[0] != null) {
                            complete = true;
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                publishError(new Exception(msg));
            }
        }, true);

        // The 5 points are added even on failure but published only on success; a failed step ends
        // the run because every later stage tests complete.
        mProgress += 5;
        if (complete) publishProgress(mProgress);

        if (isCancel()) return;

        if (complete) {
            // download cover
            String coverUrl = mBookInfo.getCoverUrl();
            if (!StringUtil.isEmpty(coverUrl)) {
                // The cover is prefetched at book-cover size. A failed prefetch publishes an error
                // and skips all later stages.
                complete = FrescoUtils.prefetchToDisk(CdnUtils.getImgCdnUrl(coverUrl, CdnUtils.getBookCoverSize()));
                if (!complete) {
                    publishError(new Throwable("can not download cover image"));
                }
            }
        }

        if (isCancel()) return;

        if (complete) {
            // download question
            if (Extflag.isQaBook(mBookInfo.getExtFlag())) {
                // A locally stored question detail is reused. Otherwise it is fetched, saved, and
                // its files are then downloaded.
                QuestionDetailInfo questionDetailInfo = BookService.loadQuestionDetailFromLocal(mBookId);
                if (questionDetailInfo != null) {
                    complete = downloadQuestionFiles(questionDetailInfo, mBookId) == 0;
                } else {
                    complete = false;
                    BookAPI.getQuestionDetail(mBookId, new API.ResponseHandler<QuestionDetailInfo>() {
                        @Override
                        public void onSuccess(QuestionDetailInfo questionDetailInfo) {
                            if (questionDetailInfo != null) {
                                BookService.saveQuestionDetailToLocal(questionDetailInfo);
                                if (downloadQuestionFiles(questionDetailInfo, mBookId) == 0) {
                                    complete = true;
                                }
                            } else {
                                complete = true;
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            complete = true;
                        }
                    }, true);
                }
            }

            // These 5 points are added whenever the cover step succeeded, whether or not the book
            // has questions.
            mProgress += 5;
            if (complete) publishProgress(mProgress);
        }

        if (isCancel()) return;

        String cacheDir = BookService.getBookCachePath(mBookId);
        // soundProcess freezes the progress before the audio so the listener can scale the
        // download percent into the next 40 points. Starting from 10, a 50 percent download
        // publishes 10 + 40*50/100 = 30.
        int soundProcess = mProgress;
        if (complete) {
            if (bookDetailInfos[0] != null) {
                // download sound
                if (bookDetailInfos[0].getSoundUrl() != null && bookDetailInfos[0].getSoundUrl().length() > 0) {
                    String audioFilePath = cacheDir + File.separator + MediaServer.cachedFileName(bookDetailInfos[0].getSoundUrl(), mBookId, version);
                    // The audio is skipped when its cache file, named by MediaServer from the URL,
                    // book id and version, already exists; complete then stays true.
                    if (!FileUtils.fileExist(audioFilePath)) {
                        complete = false;
                        simpleFileDownloader = new SimpleFileDownloader(bookDetailInfos[0].getSoundUrl(), audioFilePath, new SimpleFileDownloader.Listener() {
                            @Override
                            public void updateProcess(SimpleFileDownloader downloader, long process) {
                                if (isCancel()) {
                                    downloader.cancel();
                                }
                                publishProgress((int) (soundProcess + 40 * process / 100));
                            }
                        });
                        try {
                            // Cancellation returns before the download starts. An exception is
                            // published and leaves complete false.
                            if (isCancel()) return;
                            if (simpleFileDownloader.download() == 0) {
                                complete = true;
                            }
                        } catch (IOException e) {
                            publishError(e);
                        } catch (NetworkErrorException e) {
                            publishError(e);
                        } catch (NoMemoryException e) {
                            publishError(e);
                        }
                    }
                    // The 40 points are added only when the book has a sound URL. Without one,
                    // progress goes from 10 to 55 after the pages.
                    mProgress += 40;
                    if (complete) publishProgress(mProgress);
                }
            }
        }

        if (isCancel()) return;

        if (complete) {
            // download pages
            if (bookDetailInfos[0] != null && bookDetailInfos[0].getPages() != null && bookDetailInfos[0].getPages().size() > 0) {
                final int pagesSize = bookDetailInfos[0].getPages().size();
                int pagesProgress = mProgress;

                // Each page file is named by the MD5 generator from the URL actually requested,
                // which depends on KaDaApplication.USE_BIG_IMAGE.
                Md5FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();

                for (BookDetailInfo.PageInfo pageInfo : bookDetailInfos[0].getPages()) {
                    // Pages whose image URL is empty are skipped without moving pagesProgress.
                    if (pageInfo.getImgUrl() != null && pageInfo.getImgUrl().length() > 0) {
                        String pageImgUrl = pageInfo.getImgUrl(KaDaApplication.USE_BIG_IMAGE);
                        String pageImgPath = cacheDir + File.separator + fileNameGenerator.generate(pageImgUrl);
                        if (!FileUtils.fileExist(pageImgPath)) {
                            complete = false;
                            // pagesProcess copies the start of this page's share because
                            // pagesProgress keeps changing and the listener needs a fixed value.
                            final int pagesProcess = pagesProgress;
                            simpleFileDownloader = new SimpleFileDownloader(pageImgUrl, pageImgPath, new SimpleFileDownloader.Listener() {
                                @Override
                                public void updateProcess(SimpleFileDownloader downloader, long process) {
                                    if (isCancel()) {
                                        downloader.cancel();
                                    }
                                    // Each page gets an equal share of 45 points. With 3 pages and
                                    // one page at 50 percent, 45*50/300 = 7 is added to that
                                    // page's start.
                                    publishProgress((int) (pagesProcess + 45 * process / (pagesSize * 100)));
                                }
                            });
                            try {
                                if (simpleFileDownloader.download() == 0) {
                                    complete = true;
                                }
                            } catch (IOException e) {
                                publishError(e);
                            } catch (NetworkErrorException e) {
                                publishError(e);
                            } catch (NoMemoryException e) {
                                publishError(e);
                            }
                            // The first failed page stops the loop with complete false, so neither
                            // the page points nor 100 are published.
                            if (!complete) break;
                        }
                        // This is integer division: with 7 pages each page adds 45/7 = 6, so the
                        // shares can total less than 45. The += 45 after the loop sets the final
                        // value.
                        pagesProgress += 45 / pagesSize;
                    }
                }
            }

            // A cancel during the pages returns before any further progress is published.
            if (isCancel()) return;

            mProgress += 45;
            if (complete) {
                // keep 99 here, 100 is published once at the end
                if (mProgress == 100) mProgress = 99;
                publishProgress(mProgress);
            }
        }

        if (complete) {
            // The progress reaches 100 only here, after every stage left complete true.
            publishProgress(100);
        }
    }

    /**
     * 下载考题音频和图片
     * @return 0 成功, -1 失败或已取消
     */
    private long downloadQuestionFiles(QuestionDetailInfo detailInfo, long bookId) {
        if (isCancel()) return -1;
        // A null detail or a null question list gives 0 without downloading anything.
        long ret = 0;
        if (detailInfo != null && detailInfo.getQuestions() != null) {
            boolean result = true;
            String bookCacheDir = Dirs.getBookCacheDir(bookId);
            // Questions are handled in order, and the first failure stops the loop. For each
            // question, a missing sound file is downloaded into the book cache dir, then the
            // question image and each non-empty option image are prefetched.
            for (QuestionDetailInfo.QuestionInfo questionInfo : detailInfo.getQuestions()) {
                // download sound
                String soundUrl = questionInfo.getSoundUrl();
                if (soundUrl != null && soundUrl.length() > 0) {
                    String audioFilePath = bookCacheDir + File.separator + MediaServer.cachedFileNameForBookQuestionSound(soundUrl, questionInfo.getQuestionId());
                    if (!FileUtils.fileExist(audioFilePath)) {
                        // result goes false before the download and back to true only if download
                        // returns 0, so an exception marks the question as failed.
                        result = false;
                        simpleFileDownloader = new SimpleFileDownloader(soundUrl, audioFilePath, new SimpleFileDownloader.Listener() {
                            @Override
                            public void updateProcess(SimpleFileDownloader downloader, long process) {
                                if (isCancel()) {
                                    downloader.cancel();
                                }
                                // NO UI progress here
                            }
                        });
                        try {
                            if (isCancel()) return -1;
                            if (simpleFileDownloader.download() == 0) {
                                result = true;
                            }
                        } catch (IOException e) {
                            publishError(e);
                        } catch (NetworkErrorException e) {
                            publishError(e);
                        } catch (NoMemoryException e) {
                            publishError(e);
                        }
                    }
                }
                if (!result) break;

                // chk image
                String imgUrl = questionInfo.getImageUrl();
                if (imgUrl != null && imgUrl.length() > 0) {
                    // The question and option images are prefetched from their URLs as given,
                    // without the CDN sizing used for the cover.
                    result = FrescoUtils.prefetchToDisk(imgUrl);
                }
                if (!result) {
                    publishError(new Throwable("can not download image of question"));
                    break;
                }

                if (questionInfo.getOptionImages() != null) {
                    for (String optionImgUrl : questionInfo.getOptionImages()) {
                        // An empty option URL is skipped and keeps the previous result.
                        if (optionImgUrl.length() > 0) {
                            result = FrescoUtils.prefetchToDisk(optionImgUrl);
                        }
                        if (!result) {
                            break;
                        }
                    }
                }

                if (!result) {
                    publishError(new Throwable("can not download image of question"));
                    break;
                }
            }

            // Any failure maps to -1; onExecute treats only 0 as success.
            if (!result) ret = -1;

        }
        return ret;
    }


    @Override
    public List<WeakReference<IDownloadTaskListener>> getListener() {
        // Returns the live list rather than a copy, so changes made through it affect this task.
        return mListeners;
    }

    @Override
    public long getItemId() {
        return mBookId;
    }

    @Override
    public int getDownloadType() {
        // BookCollectionDownloadTask.getSubTaskItemType returns this same value.
        return 3;
    }
}

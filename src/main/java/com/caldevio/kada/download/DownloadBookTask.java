/*
 * Downloads a single book, or every book in a collection, into local storage for offline use,
 * reporting percent progress through onResult and returning a status code. doInBackground reads
 * the item type and JSON data from the inherited record and holds a partial wake lock while it
 * works. For a single book it calls downloadBook directly; for a collection it first fetches the
 * collection detail, saves it and its images, and then calls downloadBook once per distinct book.
 * downloadBook runs fixed stages in order (book info, detail, cover, questions, sound, page
 * images), each gated by a shared ok flag, with step budgets of 5, 5, 5, 40 and 45 percent that
 * add up to 100. The inherited cancelled flag is checked between books and at the start of each
 * downloadBook call.
 */
package com.caldevio.kada.download;

import android.accounts.NetworkErrorException;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.caldevio.android.holder.ValueHolder;
import com.caldevio.core.database.DbManager;
import com.caldevio.core.model.BookDetailInfo;
import com.caldevio.core.model.BookDetailInfoRaw;
import com.caldevio.core.model.QuestionDetailInfo;
import com.caldevio.core.service.AbstractResultCallback;
import com.caldevio.core.service.BookService;
import com.caldevio.cryptokada.CryptoKadaLib;
import com.caldevio.kada.CdnUtils;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.BookApi;
import com.caldevio.kada.db.download.entity.DownloadInfo;
import com.caldevio.kada.db.main.entity.ProgressRecord;
import com.caldevio.kada.main.model.BookCollectionDetailInfo;
import com.caldevio.kada.main.model.BookCollectionInfo;
import com.caldevio.kada.main.model.BookInfo;
import com.caldevio.kada.main.model.BookListItem;
import com.caldevio.kada.main.storage.FileNameUtils;
import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.kada.main.utils.ImageUtils;
import com.caldevio.kada.main.utils.StringUtils;
import com.caldevio.logging.LogHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * doInBackground returns -100 when the record or its data is missing, 0 on success and -1 on
 * failure. For collections, 2 means cancelled and takes precedence over the other codes.
 */
public class DownloadBookTask extends DownloadTask {
    public static final String TAG = "Download-DownloadBookTask";
    /**
     * Used to get the power service for the wake lock, and passed to each SimpleFileDownloader.
     */
    Context context;
    /**
     * Holds the callback for the collection fetch. The callback empties it after a success or a
     * message, and cancel empties it and drops it.
     */
    private ValueHolder<AbstractResultCallback> collectionLoader;
    /**
     * Keeps the most recent book list request started by downloadBook.
     */
    private API.ApiRequest request;
    /**
     * Holds the most recently created downloader; it is replaced for each sound, page or question
     * file.
     */
    private SimpleFileDownloader downloader;
    /**
     * Set only by the collection fetch callback. It stays null if no detail arrived, which leaves
     * bookNum at 0.
     */
    private BookCollectionDetailInfo collectionDetail;
    /**
     * Fetched again by every downloadBook call, so it holds the key of the current book, not one
     * for the whole task.
     */
    private String cryptoKey;

    public DownloadBookTask(Context context, DownloadInfo downloadInfo) {
        super(downloadInfo);
        this.context = context;
    }

    /**
     * Besides the inherited cancel, empties and drops the collection callback holder so this task
     * no longer refers to that callback.
     */
    @Override
    public void cancel() {
        super.cancel();
        if (this.collectionLoader != null) {
            this.collectionLoader.clear();
            this.collectionLoader = null;
        }
    }

    /**
     * Picks a path by the record's item type: 3 for a single book, 4 for a collection. Any other
     * type downloads nothing and returns 0.
     */
    @Override
    protected Long doInBackground(Void... params) {
        long result = 0;
        // A record without data returns -100 at once; nothing is parsed and no wake lock is taken.
        if (this.record == null || this.record.getData() == null) {
            result = -100;
        } else {
            final Gson gson = new Gson();
            PowerManager pm = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the download proceeds; it is
            // released after the type branches finish.
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "kada");
            wl.acquire();

            final int type = record.getItemType();
            // single book
            if (type == 3) {
                BookInfo bookInfo = gson.fromJson(this.record.getData(), BookInfo.class);

                // A single book passes downloadBook's progress straight to onResult, and the task
                // returns downloadBook's 0 or -1.
                result = this.downloadBook(bookInfo.getBookId(), bookInfo.getVersion(), new ProgressListener() {
                    @Override
                    public void onProgress(int percent) {

                        onResult(percent);
                    }
                });
            } else if(type == 4) {
                // book collection
                final BookCollectionInfo collectionInfo = gson.fromJson(this.record.getData(), BookCollectionInfo.class);
                // A one-element array lets the anonymous callback set the flag. It starts false,
                // so every later step is skipped unless onSuccess received a non-null detail
                // before fetchCollectItems returned.
                final boolean[] ok = new boolean[]{false};
                if (this.collectionLoader == null) {
                    this.collectionLoader = new ValueHolder<AbstractResultCallback>();
                }
                AbstractResultCallback callback = new AbstractResultCallback<BookCollectionDetailInfo>() {
                    @Override
                    public void onSuccess(BookCollectionDetailInfo t) {
                        if (t != null) {
                            DownloadBookTask.this.collectionDetail = t;
                            // Writes the detail's string form to the collection file path for this
                            // collect id.
                            FileUtils.saveToFile(DownloadBookTask.this.collectionDetail.toString(), BookService.getCollectionFilePath(t.getCollectId()));
                            ok[0] = true;
                            DownloadBookTask.this.collectionLoader.clear();
                        }
                    }

                    @Override
                    public void onMessage(String message) {
                        super.onMessage(message);
                        DownloadBookTask.this.collectionLoader.clear();
                    }
                };
                // The callback goes into the holder instead of being passed directly, so that
                // cancel can clear it.
                this.collectionLoader.replace(callback);
                BookApi.fetchCollectItems(collectionInfo.getCollectId(), true, false, this.collectionLoader);

                if (ok[0]) {
                    String coverUrl = this.collectionDetail.getBannerUrl();
                    if (!StringUtils.isEmpty(coverUrl)) {
                        // The banner is fetched at the 700x435 size variant. A failed download
                        // clears ok, which skips the cover and all the books.
                        ok[0] = ImageUtils.downloadImage(CdnUtils.withSizeOrWebp(coverUrl, CdnUtils.IMG_SIZE.SIZE_700x435, true));
                    }
                }
                if (ok[0]) {
                    String coverUrl = this.collectionDetail.getCoverUrl();
                    if (!StringUtils.isEmpty(coverUrl)) {
                        ok[0] = ImageUtils.downloadImage(CdnUtils.withWebp(coverUrl, true));
                    }
                }


                // books and bookNum fall back to null and 0 when no collection detail arrived.
                // bookNum is final because the progress listener divides by it.
                List<BookInfo> books = null;
                if (this.collectionDetail != null) {
                    books = this.collectionDetail.getItems();
                }
                final int bookNum;
                if (books != null) {
                    bookNum = books.size();
                } else {
                    bookNum = 0;
                }

                // Stores the latest percent for each book id and is shared by every per-book
                // listener; its sum divided by bookNum gives the collection percent.
                final Map<Integer, Integer> progressMap = new HashMap<Integer, Integer>();

                if (ok[0] && bookNum > 0) {
                    // Keyed by book id so a book listed twice is downloaded once. The
                    // LinkedHashMap keeps first-seen order, and a later duplicate replaces the
                    // stored BookInfo.
                    Map<Integer, BookInfo> bookInfoMap = new LinkedHashMap<Integer, BookInfo>();
                    for (BookInfo bookInfo : this.collectionDetail.getItems()) {
                        bookInfoMap.put(bookInfo.getBookId(), bookInfo);
                    }
                    for (BookInfo bookInfo : bookInfoMap.values()) {
                        // Cancellation is checked before each book. Stopping here sets ok false,
                        // so the result becomes -1 and then 2 below.
                        if (this.cancelled) {
                            ok[0] = false;
                            break;
                        }
                        final int bookId = bookInfo.getBookId();
                        ProgressRecord record = DbManager.getInstance().getBookCollectionStore().getRecord(bookId, this.collectionDetail.getCollectId());
                        // A book whose progress record is already active counts as complete at 100
                        // and is not downloaded again.
                        if (record != null && record.getActive() != null && record.getActive() == true) {
                            progressMap.put(bookId, 100);
                            continue;
                        }

                        long tempResult = this.downloadBook(bookInfo.getBookId(), bookInfo.getVersion(), new ProgressListener() {
                            @Override
                            public void onProgress(int percent) {
                                // Progress reports that arrive after cancellation are ignored.
                                if (!DownloadBookTask.this.cancelled) {
                                    onProgressUpdate(bookId, percent);
                                    // At 100 percent the book is marked active in the collection
                                    // store, and a record is created with the book and collect ids
                                    // if none exists. This is what lets a later run skip the book.
                                    if (percent == 100) {
                                        ProgressRecord record = DbManager.getInstance().getBookCollectionStore().getRecord(bookId, DownloadBookTask.this.collectionDetail.getCollectId());
                                        if (record == null) {
                                            record = new ProgressRecord();
                                            record.setBookId(bookId);
                                            record.setCollectId(Integer.valueOf(DownloadBookTask.this.collectionDetail.getCollectId()));
                                        }
                                        record.setActive(true);
                                        DbManager.getInstance().getBookCollectionStore().save(record);
                                    }
                                    if (progressMap.get(bookId) != null && progressMap.get(bookId) > percent) {
                                        // the latest value is stored even when it is lower
                                    }
                                    // For example, with 3 books, one already active at 100 and one
                                    // reporting 50, the collection percent is (100 + 50) / 3 = 50
                                    // by integer division.
                                    progressMap.put(bookId, percent);
                                    int totalPercent = 0;
                                    for (Integer item : progressMap.values()) {
                                        totalPercent += item;
                                    }
                                    onResult(totalPercent / bookNum);
                                }
                            }
                        });
                        // Any non-zero result from downloadBook stops the loop and fails the
                        // collection.
                        if (tempResult == 0) {
                            continue;
                        }
                        ok[0] = false;
                        break;
                    }
                }
                if (ok[0]) {
                    result = 0;
                } else {
                    result = -1;
                }
                // Checked last, so a cancelled task reports 2 whatever ok holds.
                if (this.cancelled) {
                    result = 2;
                }
                // The final 100 is sent only while ok is still set. That includes a fetched
                // collection whose item list was empty.
                if (ok[0]) {
                    onResult(100);
                }
            }

            if (wl != null) {
                wl.release();
            }

        }
        return result;
    }

    /**
     * Downloads one book's info, detail, cover, question assets, sound and page images, and
     * returns 0 on success or -1 on failure or when already cancelled. The detail stage and the
     * remote question path clear ok before their fetch and read it right after the call returns,
     * so only a result handled by then counts. The fixed progress steps are reported only while ok
     * stays set, and the final 100 comes only when every stage succeeded.
     */
    @SuppressLint("LongLogTag")
    long downloadBook(final int bookId, final int type, final ProgressListener listener) {
        long result = 0;
        // Starts true, so the first stage passes even if the book list fetch fails and bookInfo
        // stays null. Later stages that use bookInfo check it separately.
        final boolean ok[] = new boolean[] { true };
        if (this.cancelled) {
            result = -1;
        } else {
            // One-element arrays let the callbacks return their results. The book info here is the
            // core model type, not the main model BookInfo imported above.
            final com.caldevio.core.model.BookInfo bookInfo[] = { null };
            final BookDetailInfo bookDetailInfo[] = { null };

            // Running percent, advanced by each stage's budget whether or not that stage had any
            // work to do.
            int perent = 0;
            if (ok[0]) {
                // The local book info is used when present, and the book list is fetched for this
                // id only when it is not.
                bookInfo[0] = BookService.loadLocalBookInfo(bookId, type);
                if (bookInfo[0] == null) {
                    this.request = BookApi.fetchBookListItems(bookId, true);
                    this.request.execute(new API.ResponseCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            handleBookList((List<BookListItem>) data);
                        }

                        public void handleBookList(List<BookListItem> collects) {
                            // Only the first list item is used, and only when its data is a main
                            // model BookInfo; that item is converted to the core model and saved
                            // locally.
                            if (collects != null && collects.size() > 0 && collects.get(0).getData() != null
                                    && collects.get(0).getData() instanceof BookInfo) {
                                bookInfo[0] = com.caldevio.core.model.BookInfo.fromKadaBookInfo((BookInfo) collects.get(0).getData());
                                if (bookInfo[0] != null) {
                                    BookService.saveBookInfo(bookInfo[0]);
                                    ok[0] = true;
                                }
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String reason) {
                            LogHelper.debug(TAG, "9" + "======================>" + reason);
                        }
                    });
                }
                perent += 5;
                if (ok[0] && listener != null) {
                    listener.onProgress(perent);
                }

            }
            if (bookInfo[0] != null) {
                bookInfo[0].setVersion(1);
            }
            if (ok[0]) {
                // Starts from the key the library has stored. A key from the detail response is
                // used only when this one is empty.
                this.cryptoKey = CryptoKadaLib.getInstance().getKey(bookId, type);
                LogHelper.debug("MediaServer-CryptoKadaLib", "-CryptoKadaLib, ======================>" + "bookDetailInfo-begin");
                // Cleared so that this stage fails unless the detail callback succeeds.
                ok[0] = false;
                BookApi.fetchBookDetail(bookId, 0L, new API.ResponseCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        handleBookDetail((BookDetailInfoRaw) data);
                    }

                    public void handleBookDetail(BookDetailInfoRaw result) {
                        if (result != null && !TextUtils.isEmpty(result.bookDetail)) {
                            // A key from the response is taken and stored in the library only when
                            // no key was known, so a stored key is never replaced here.
                            if (TextUtils.isEmpty(DownloadBookTask.this.cryptoKey) && !TextUtils.isEmpty(result.key)) {
                                DownloadBookTask.this.cryptoKey = result.key;
                                CryptoKadaLib.getInstance().setKey(bookId, type, result.key);
                            }
                            // The raw detail is saved first and then read back through
                            // loadBookDetailFromLocal with the key. A null read leaves ok false.
                            BookService.saveBookDetail(bookId, result.bookDetail, type);
                            bookDetailInfo[0] = BookService.loadBookDetailFromLocal(bookId, type, DownloadBookTask.this.cryptoKey);
                            if (bookDetailInfo[0] != null) {
                                LogHelper.debug("MediaServer-CryptoKadaLib", "-CryptoKadaLib, ======================>" + "end->book-done");

                                ok[0] = true;
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String reason) {
                        LogHelper.debug(TAG, "12" + "======================>" + reason);
                    }
                }, true);
                perent += 5;
                if (ok[0] && listener != null) {
                    listener.onProgress(perent);
                }
                LogHelper.debug("MediaServer-CryptoKadaLib", "-CryptoKadaLib, ======================>" + "bookDetailInfo-end");

            }
            if (ok[0] && bookInfo[0] != null) {
                LogHelper.debug("MediaServer-CryptoKadaLib", "-CryptoKadaLib, ======================>" + "getCoverUrl-begin");
                String coverUrl = bookInfo[0].getCoverUrl();
                if (!StringUtils.isEmpty(coverUrl)) {
                    ok[0] = ImageUtils.downloadImage(CdnUtils.withWebp(coverUrl, true));
                }
                LogHelper.debug("MediaServer-CryptoKadaLib", "-CryptoKadaLib, ======================>" + "getCoverUrl-end");

            }

            if (ok[0] && bookInfo[0] != null) {

                // books with questions
                if ((bookInfo[0].getExtFlag() & 0x10L) == 16L) {
                    QuestionDetailInfo questionDetailInfo = BookService.loadLocalQuestionDetail(bookId);
                    if (questionDetailInfo != null) {
                        // When questions are stored locally, the result of downloading their
                        // assets is not checked, so ok stays set.
                        downloadQuestions(questionDetailInfo, bookId, type);
                    } else {
                        // Otherwise ok is cleared, and the callback sets it back when the fetched
                        // detail is null, when the fetch fails, or when the assets download with
                        // status 0.
                        ok[0] = false;

                        BookApi.fetchQuestionsDetail(bookId, new API.ResponseCallback() {
                            @Override
                            public void onSuccess(Object data) {
                                handleQuestions((QuestionDetailInfo) data);
                            }

                            public void handleQuestions(QuestionDetailInfo result) {
                                if (result != null) {
                                    BookService.saveQuestionDetail(result);
                                    long status = downloadQuestions(result, bookId, type);
                                    if (status == 0) {
                                        ok[0] = true;
                                    }
                                } else {
                                    ok[0] = true;
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, String reason) {
                                LogHelper.debug(TAG, "16" + "======================>" + reason);
                                ok[0] = true;
                            }
                        }, true);
                    }
                }
                perent += 5;
                if (ok[0] && listener != null) {
                    listener.onProgress(perent);
                }
            }
            // Sound and page files are written under this book directory.
            String dir = BookService.getBookDir(bookId);
            if (ok[0] && bookDetailInfo[0] != null && bookDetailInfo[0].getSoundUrl() != null && bookDetailInfo[0].getSoundUrl().length() > 0) {
                String url = bookDetailInfo[0].getSoundUrl();
                String filePath = FileNameUtils.getBookSoundName(url, bookId, type);
                filePath = dir + File.separator + filePath;
                // An existing sound file is not fetched again, but its 40 percent is still added.
                if (!FileUtils.isFileExists(filePath)) {
                    ok[0] = false;
                    final int base = perent;
                    downloader = new SimpleFileDownloader(this.context, url, filePath, new SimpleFileDownloader.ProgressListener() {
                        @Override
                        public void onProgress(long progress) {
                            if (listener != null) {
                                // Maps the file's 0 to 100 progress into the 40 percent budget.
                                // From base 15 at 50 percent: 15 + 40 * 50 / 100 = 35.
                                listener.onProgress((int) (base + (long) (40) * progress / 100));
                            }
                        }
                    });
                    // ok is set again only when download returns without throwing one of the three
                    // caught exceptions.
                    try {
                        downloader.download();
                        ok[0] = true;
                    } catch (IOException e) {
                        LogHelper.debug(TAG, "18" + "======================>" + e.toString());
                        LogHelper.logException(e);
                    } catch (NetworkErrorException e) {
                        LogHelper.debug(TAG, "19" + "======================>" + e.toString());
                        LogHelper.logException(e);
                    } catch (NoMemoryException e) {
                        LogHelper.debug(TAG, "20" + "======================>" + e.toString());
                        LogHelper.logException(e);
                    }
                }
                perent += 40;
                if (ok[0] && listener != null) {
                    listener.onProgress(perent);
                }
            }
            if (ok[0]) {
                if (bookDetailInfo[0] != null && bookDetailInfo[0].getPages() != null && bookDetailInfo[0].getPages().size() > 0) {
                    final int size = bookDetailInfo[0].getPages().size();
                    // Page files are named by the MD5 name generator from the sized URL, so the
                    // existence check finds files saved by earlier runs.
                    com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator nameGen = new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator();
                    int pageBase = perent;
                    for (BookDetailInfo.PageInfo pageInfo : bookDetailInfo[0].getPages()) {
                        if (pageInfo.getImgUrl() != null && pageInfo.getImgUrl().length() > 0) {
                            // KaDaApplication.USE_BIG_IMAGE chooses which sized image URL is
                            // fetched.
                            String url = pageInfo.getSizedImgUrl(KaDaApplication.USE_BIG_IMAGE);
                            String filePath = nameGen.generate(url);
                            filePath = dir + File.separator + filePath;
                            if (!FileUtils.isFileExists(filePath)) {
                                ok[0] = false;
                                final int base = pageBase;
                                downloader = new SimpleFileDownloader(this.context, url, filePath, new SimpleFileDownloader.ProgressListener() {
                                    @Override
                                    public void onProgress(long progress) {
                                        if (listener != null) {
                                            // Each page gets 45 / size of the budget. With 4
                                            // pages, base 55 and a page at 50 percent: 55 + 45 *
                                            // 50 / 400 = 60.
                                            listener.onProgress((int) (base + (long) (45) * progress / (size * 100)));
                                        }
                                    }
                                });
                                try {
                                    downloader.download();
                                    ok[0] = true;
                                } catch (IOException e) {
                                    LogHelper.debug(TAG, "21" + "======================>" + e.toString());
                                    LogHelper.logException(e);
                                    // Any download error ends the page loop with ok false.
                                    break;
                                } catch (NetworkErrorException e) {
                                    LogHelper.debug(TAG, "22" + "======================>" + e.toString());
                                    LogHelper.logException(e);
                                    break;
                                } catch (NoMemoryException e) {
                                    LogHelper.debug(TAG, "23" + "======================>" + e.toString());
                                    LogHelper.logException(e);
                                    break;
                                }
                            }
                            if (!ok[0]) {
                                break;
                            }
                            // This is an integer step: with 4 pages each adds 11, so the pages
                            // together advance 44. Pages without an image URL do not advance it.
                            pageBase += (45 / size);
                        }
                    }
                }
                // The full 45 is added after the loop, which makes up any remainder lost to the
                // integer steps.
                perent += 45;
                if (ok[0] && listener != null) {
                    listener.onProgress(perent);
                }
            }
            // The final 100 is reported only when every stage kept ok set.
            if (ok[0] && listener != null) {
                listener.onProgress(100);
            }
            LogHelper.debug("MediaServer-CryptoKadaLib", "-CryptoKadaLib, ======================>" + "done-done-end");

            if (ok[0]) {
                result = 0;
            } else {
                result = -1;
            }
        }
        return result;
    }

    /**
     * Downloads each question's sound file, main image and option images, stopping at the first
     * failure. Returns 0 on success, including when the detail or its question list is null, and
     * -1 otherwise.
     */
    private long downloadQuestions(QuestionDetailInfo questionDetailInfo, int bookId, int type) {
        boolean ok = true;
        if (questionDetailInfo != null && questionDetailInfo.getQuestions() != null) {
            com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator nameGen = new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator();
            String dir = FileUtils.getQuestionDir(bookId);
            for (QuestionDetailInfo.QuestionInfo info : questionDetailInfo.getQuestions()) {
                String url = info.getSoundUrl();
                if (url != null && url.length() > 0) {
                    // Sound files go to the book's question directory, named from the URL and the
                    // question id, and are skipped when already present.
                    String filePath = FileNameUtils.getQuestionSoundName(url, info.getQuestionId());
                    filePath = dir + File.separator + filePath;
                    if (!FileUtils.isFileExists(filePath)) {
                        // No progress listener is passed, so question assets add nothing to the
                        // percent.
                        downloader = new SimpleFileDownloader(this.context, url, filePath, null);
                        try {
                            downloader.download();
                            ok = true;
                        } catch (IOException e) {
                            LogHelper.debug(TAG, "24" + "======================>" + e.toString());
                            LogHelper.logException(e);
                            ok = false;
                        } catch (NetworkErrorException e) {
                            LogHelper.debug(TAG, "25" + "======================>" + e.toString());
                            LogHelper.logException(e);
                            ok = false;
                        } catch (NoMemoryException e) {
                            LogHelper.debug(TAG, "26" + "======================>" + e.toString());
                            LogHelper.logException(e);
                            ok = false;
                        }
                    }
                }
                if (!ok) {
                    break;
                }
                // Question images go through ImageUtils.downloadImage instead of to a path under
                // the question directory.
                url = info.getImageUrl();
                if (url != null && url.length() > 0) {
                    ok = ImageUtils.downloadImage(url);
                }
                if (!ok) {
                    break;
                }
                List<String> list = info.getOptionImages();
                if (list != null) {
                    for (String option : list) {
                        // An empty option string is skipped, and ok keeps the value from the
                        // previous download.
                        if (option.length() > 0) {
                            ok = ImageUtils.downloadImage(option);
                        }
                        if (!ok) {
                            break;
                        }
                    }
                }
                if (!ok) {
                    break;
                }
            }
        }

        return ok ? 0 : -1;
    }

    /**
     * Receives a book's overall percent. downloadBook calls it with its stage steps and per-file
     * progress, and with 100 only on success.
     */
    interface ProgressListener {
        void onProgress(int percent);
    }
}

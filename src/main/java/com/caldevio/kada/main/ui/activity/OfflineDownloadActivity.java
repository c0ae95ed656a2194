/*
 * Lets the user pick how many picture books and stories to save for offline use, shows a size
 * estimate, and then either resumes unfinished downloads or starts a new batch through
 * DownloadManager. A click on the progress bar chooses the path. A running download closes the
 * page, unfinished tasks are resumed, and otherwise a ContentFetchThread pages through book and
 * story lists off the main thread and posts the outcome to the handler. Success switches the bar
 * to its downloading state and calls KaDaApplication.onBatchDownloadReady. The downloading flag,
 * the fetch thread and callback fields, and the listener registered in onCreate and removed in
 * onDestroy carry the state across these steps. Static helpers at the end report free storage
 * space.
 */
package com.caldevio.kada.main.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.caldevio.core.request.BookListRequest;
import com.caldevio.core.request.StoryListRequest;
import com.caldevio.core.model.BookInfo;
import com.caldevio.core.model.StoryInfo;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.cryptokada.CryptoKadaLib;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.db.download.entity.DownloadRecord;
import com.caldevio.kada.download.DownloadListener;
import com.caldevio.kada.download.DownloadManager;
import com.caldevio.kada.download.DownloadTask2;
import com.caldevio.kada.main.utils.NetworkUtils;
import com.caldevio.kada.main.utils.SessionUtils;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.main.utils.PreferenceStore;
import com.caldevio.kada.main.views.DownloadProgressBar;
import com.caldevio.kada.main.views.RangeSeekBar;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * 批量下载
 */
public class OfflineDownloadActivity extends BaseActivity {
    /**
     * Preference keys for the last chosen book and story counts. They are written when a new batch
     * starts and read back in initViews while a download is running, so the bars show the same
     * selection.
     */
    public static final String BOOKS_KEY = "com.caldevio.download.books";
    public static final String STORIES_KEY = "com.caldevio.download.stories";
    ImageView backButton;
    DownloadProgressBar downloadProgressBar;
    RangeSeekBar bookSeekBar;
    RangeSeekBar storySeekBar;
    List<BookInfo> books;
    List<StoryInfo> stories;
    TextView neededSizeText;
    /**
     * The fetch in flight, if any. startDownload cancels and replaces it, onDestroy cancels it,
     * and the fetch callback clears it.
     */
    ContentFetchThread fetchThread;
    /**
     * Built lazily in startDownload and set back to null by either callback outcome, so the next
     * start creates a fresh one.
     */
    FetchCallback fetchCallback;

    /**
     * Starts the screen with a plain intent carrying no extras.
     */
    public static final void launch(Context activity) {
        Intent intent = new Intent(activity, OfflineDownloadActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_download);
        // Views must be bound here because the lines below call methods on downloadProgressBar
        // directly.
        initViews();

        // Registers for progress, error and completion events. onDestroy removes the same instance
        // so callbacks stop reaching a destroyed screen.
        DownloadManager.getInstance().addListener(downloadListener);

        // An active download takes priority. Only when none is running does a positive count of
        // unfinished tasks go to the bar, cast to int.
        long stat = DownloadManager.getInstance().getUncompletedCount();

        // Reopening the page during a download restores the flag and the current percentage, so a
        // click closes the page instead of starting another batch.
        if (DownloadManager.getInstance().isDownloading()) {
            downloading = true;
            downloadProgressBar.showDownloading();
            downloadProgressBar.setProcess(DownloadManager.getInstance().getProgress());
        } else if (stat > 0) {
            // 未下载完任务
            downloadProgressBar.setUncompleteDownloading((int) stat);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadManager.getInstance().removeListener(downloadListener);
        // Cancelling stops both request queues and interrupts the thread, so a blocked page
        // request ends instead of outliving the activity.
        if (fetchThread != null) {
            fetchThread.cancel();
            fetchThread = null;
        }
        if (mHandler != null) {
            mHandler.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Binds the views, wires the click and seek-bar listeners, and sets the starting selection,
     * which depends on whether a download is already running.
     */
    void initViews() {
        DownloadManager.getInstance();
        backButton = (ImageView) findViewById(R.id.back);
        bookSeekBar = (RangeSeekBar) findViewById(R.id.book_seekbar);
        storySeekBar = (RangeSeekBar) findViewById(R.id.story_seekbar);
        neededSizeText = (TextView) findViewById(R.id.need_size);

        Toast notice = Toast.makeText(getApplicationContext(), "超过限制本数啦", Toast.LENGTH_SHORT);
        notice.setGravity(Gravity.CENTER, 0, 0);

        downloadProgressBar = (DownloadProgressBar) findViewById(R.id.download_progress);
        downloadProgressBar.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                // The bars return their values as Object, so each one is converted through its
                // string form into an int.
                int books = Integer.parseInt(String.valueOf(bookSeekBar.getSelectedMaxValue()));
                int stories = Integer.parseInt(String.valueOf(storySeekBar.getSelectedMaxValue()));
                //用户习惯跟踪：点击立即下载
                UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "clickimmediatelydown", SessionUtils.currentSession()));
                // Both bars are locked before branching. In this method only the empty-selection
                // case unlocks them, and otherwise onComplete does.
                storySeekBar.setEnabled(false);
                bookSeekBar.setEnabled(false);
                // While downloading, the progress bar acts as a close button.
                if (downloading) {
                    // 下载中，关闭页面
                    finish();
                } else {
                    // Unfinished tasks win over the current selection. They are resumed and the
                    // seek bar values are ignored.
                    if (DownloadManager.getInstance().getUncompletedCount() > 0) {
                        // 开始下载
                        if (NetworkUtils.isNetworkAvailable(OfflineDownloadActivity.this)) {
                            DownloadManager.getInstance().resumeDownloads();
                            downloading = true;
                            downloadProgressBar.showDownloading();
                            downloadProgressBar.setProcess(DownloadManager.getInstance().getProgress());
                        } else {
                            Toast.makeText(OfflineDownloadActivity.this, "请检查网路连接", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // Nothing is fetched when both counts are zero, and the bars are unlocked
                        // so the user can choose again.
                        if (books == 0 && stories == 0) {
                            Toast.makeText(OfflineDownloadActivity.this, "请选择要下载绘本或听书的数量", Toast.LENGTH_SHORT).show();
                            storySeekBar.setEnabled(true);
                            bookSeekBar.setEnabled(true);
                        } else {
                            if (NetworkUtils.isNetworkAvailable(OfflineDownloadActivity.this)) {
                                books = Integer.parseInt(String.valueOf(bookSeekBar.getSelectedMaxValue()));
                                stories = Integer.parseInt(String.valueOf(storySeekBar.getSelectedMaxValue()));
                                startDownload(books, stories);
                                // The counts are stored after the fetch starts, so reopening the
                                // page mid-download shows them again.
                                PreferenceStore.getInstance().putInt(BOOKS_KEY, books);
                                PreferenceStore.getInstance().putInt(STORIES_KEY, stories);

                            } else {
                                Toast.makeText(OfflineDownloadActivity.this, "请检查网路连接", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        });

        downloadProgressBar.setProgressFinishedListener(new DownloadProgressBar.ProgressFinishedListener() {
            @Override
            public void onProgressFinished() {
            }
        });
        // The back button only closes the screen. A download or fetch already started is left to
        // DownloadManager and onDestroy.
        backButton.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                finish();
            }
        });

        // With notify-while-dragging on, the size text follows the thumb continuously rather than
        // only on release.
        bookSeekBar.setNotifyWhileDragging(true);
        bookSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeChangeListener() {
            @Override
            public void onRangeChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
                // The estimate counts 5 MB per book and 3 MB per story, for example 10 books and
                // 10 stories give 80. The result is read from both bars, so either listener gives
                // the same text.
                int needSize = 5 * Integer.parseInt(String.valueOf(bookSeekBar.getSelectedMaxValue())) + 3 * Integer.parseInt(String.valueOf(storySeekBar.getSelectedMaxValue()));
                if (neededSizeText != null) {
                    // At 1024 or more the value is shown in G, truncated to two decimals. 150
                    // books and 100 stories give 1050, and 1050/1024*100 = 102.5, cut to 102 and
                    // then divided by 100 to give 1.02G.
                    if (needSize >= 1024)
                        neededSizeText.setText("大约需要" + (float) ((int) ((float) needSize / 1024 * 100))/ 100 + "G");
                    else
                        neededSizeText.setText("大约需要" + needSize + "M");
                }
            }
        });

        storySeekBar.setNotifyWhileDragging(true);
        storySeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeChangeListener() {
            @Override
            public void onRangeChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
                // Same formula as the book listener, so moving the story bar also refreshes the
                // total.
                int needSize = 5 * Integer.parseInt(String.valueOf(bookSeekBar.getSelectedMaxValue())) + 3 * Integer.parseInt(String.valueOf(storySeekBar.getSelectedMaxValue()));
                if (neededSizeText != null) {
                    if (needSize >= 1024)
                        neededSizeText.setText("大约需要" + (float) ((int) ((float) needSize / 1024 * 100))/ 100 + "G");
                    else
                        neededSizeText.setText("大约需要" + needSize + "M");
                }
            }
        });

        // During a download the stored counts are shown, with 10 when nothing was stored, and the
        // bars are locked. Otherwise each bar starts at 10.
        if (DownloadManager.getInstance().isDownloading()) {
            int books = PreferenceStore.getInstance().getInt(BOOKS_KEY, 10);
            int stories = PreferenceStore.getInstance().getInt(STORIES_KEY, 10);
            bookSeekBar.setSelectedMaxValue(books);
            storySeekBar.setSelectedMaxValue(stories);
            bookSeekBar.setEnabled(false);
            storySeekBar.setEnabled(false);
        } else {
            bookSeekBar.setSelectedMaxValue(10);
            storySeekBar.setSelectedMaxValue(10);
        }

        // getCurrentFocus may return null, which hideKeyboard tolerates.
        hideKeyboard(getCurrentFocus());

    }

    void hideKeyboard(View v) {
        // Without a focused view that has a window token there is nothing to hide, and the call is
        // skipped.
        InputMethodManager imm = (InputMethodManager) KaDaApplication.getAppContext().getSystemService(KaDaApplication.getAppContext().INPUT_METHOD_SERVICE);
        if (v != null && v.getWindowToken() != null)
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Receives DownloadManager events. Each handler checks its views for null because events can
     * arrive while the screen is being torn down.
     */
    DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onStart(DownloadTask2 task) {

        }

        @Override
        public void onProgress(long progress) {
            // Clamps the value to 0..100 before it reaches the bar, so 105 is shown as 100 and -3
            // as 0.
            if (progress < 0)
                progress = 0;
            if (progress > 100) {
                progress = 100;
            }
            if (downloadProgressBar != null) {
                downloadProgressBar.setProcess(progress);
            }
        }

        @Override
        public void onError(DownloadTask2 task, Throwable e) {
            // Failures are announced only while this screen is visible and the app is in the
            // foreground, and only for items with a non-empty name.
            if (isVisible() && KaDaApplication.isAppForeground()) {
                if (task.getItem() != null && task.getItem().getName() != null && task.getItem().getName().length() > 0) {
                    Toast.makeText(OfflineDownloadActivity.this, task.getItem().getName() + "下载失败", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onComplete() {
            // The bars are unlocked at once so a new selection can be made for the next batch.
            if (storySeekBar != null && bookSeekBar != null) {
                storySeekBar.setEnabled(true);
                bookSeekBar.setEnabled(true);
            }
            // When visible, the toast shows first and the finished state follows 1200 ms later. In
            // that window downloading is still true, so a click closes the page. A hidden screen
            // switches immediately.
            if (isVisible()) {
                Toast.makeText(OfflineDownloadActivity.this, "批量下载完成", Toast.LENGTH_SHORT).show();
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        downloading = false;
                        if (downloadProgressBar != null) {
                            downloadProgressBar.showFinished();
                        }
                    }
                }, 1200);
            } else {
                downloading = false;
                if (downloadProgressBar != null) {
                    downloadProgressBar.showFinished();
                }
            }
        }
    };

    /**
     * Set when a fetch or resume begins and cleared on fetch error or completion. It blocks a
     * second startDownload and turns the progress bar into a close button.
     */
    boolean downloading = false;

    /**
     * Shows a loading state and launches a background fetch for the given counts. Repeat calls are
     * ignored while downloading is true.
     */
    void startDownload(int books, int stories) {
        if (!downloading) {
            downloading = true;
            downloadProgressBar.showLoading();
            if (fetchCallback == null) {
                fetchCallback = new FetchCallback() {
                    @Override
                    public void onSuccess(List<BookInfo> books, List<StoryInfo> stories) {
                        // The references are dropped so the next batch builds new ones.
                        // downloading stays true until DownloadManager reports completion.
                        fetchThread = null;
                        fetchCallback = null;
                        downloadProgressBar.showDownloading();
                        KaDaApplication.onBatchDownloadReady();
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Resetting the flag and the bar lets the user press the button again
                        // after a failed fetch.
                        downloading = false;
                        fetchThread = null;
                        fetchCallback = null;
                        downloadProgressBar.showIdle();
                        ToastUtils.showToast("获取数据发生错误");
                    }
                };
            }
            // A Thread can run only once, so any previous thread is cancelled and a new instance
            // is created for every start.
            if (fetchThread != null) {
                fetchThread.cancel();
                fetchThread = null;
            }
            if (fetchThread == null) {
                fetchThread = new ContentFetchThread(getHandler(), fetchCallback, books, stories);
            }
            fetchThread.start();
        }
    }

    /**
     * Fetches both lists with blocking Volley futures on its own thread, then hands the outcome to
     * the UI thread through the handler.
     */
    class ContentFetchThread extends Thread {

        RequestFuture<List<BookInfo>> bookFuture = RequestFuture.newFuture();
        RequestFuture<List<StoryInfo>> storyFuture = RequestFuture.newFuture();
        /**
         * Each thread owns two queues. They are stopped when run finishes or when cancel is
         * called.
         */
        RequestQueue bookQueue = Volley.newRequestQueue(getApplicationContext());
        RequestQueue storyQueue = Volley.newRequestQueue(getApplicationContext());
        /**
         * Volatile so a cancel issued from the main thread is seen by the paging loops.
         */
        volatile boolean cancelled = false;
        /**
         * Weak references keep the thread from holding the handler or callback alive. If either
         * has been collected, the result is dropped.
         */
        final WeakReference<Handler> handlerRef;
        WeakReference<FetchCallback> callbackRef;
        int bookCount;
        int storyCount;

        ContentFetchThread(Handler handler, FetchCallback callback, int books, int stories) {
            handlerRef = new WeakReference<Handler>(handler);
            callbackRef = new WeakReference<FetchCallback>(callback);
            bookCount = books;
            storyCount = stories;
        }

        @Override
        public void run() {
            // Books are fetched first, then stories. Each call blocks until its paging ends, and
            // the queues are stopped only after both finish.
            super.run();
            final List<BookInfo> bookList = fetchBooks(bookQueue);
            final List<StoryInfo> storyList = fetchStories(storyQueue);
            bookQueue.stop();
            storyQueue.stop();
            // Success needs both lists, and either failing reports an error with a null throwable.
            // The callback is posted to the handler's thread. Nothing is reported if the callback
            // or handler has already been collected.
            final FetchCallback callback = null != callbackRef ? callbackRef.get() : null;
            Handler handler = handlerRef.get();
            if (null != callback && null != handler) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != bookList && null != storyList)
                            callback.onSuccess(bookList, storyList);
                        else
                            callback.onError(null);
                    }
                });
            }
        }

        /**
         * Sets the flag, cancels whichever page future is in flight (each is null once its fetch
         * has ended), stops both queues and interrupts the thread so a blocked get() throws and
         * the fetch returns null.
         */
        public void cancel() {
            cancelled = true;
            if (bookFuture != null)
                bookFuture.cancel(true);
            if (storyFuture != null)
                storyFuture.cancel(true);
            storyQueue.stop();
            bookQueue.stop();
            interrupt();
        }

        /**
         * Requests pages until enough new, supported books are gathered, a page comes back empty,
         * or the fetch is cancelled. It returns null after an interrupt or a failed request,
         * otherwise the list, which can be shorter than asked or empty when the count is zero.
         */
        List<BookInfo> fetchBooks(RequestQueue queue) {
            // This stays true unless the loop finishes without an exception, and it decides
            // between null and the gathered list.
            boolean faulted = true;
            List<BookInfo> bookInfos = new ArrayList<BookInfo>();
            try {
                boolean meetEnought = false;
                int page = 1;
                while (!meetEnought && bookCount > 0 && !isInterrupted() && !cancelled) {
                    // Each page asks for three times the wanted count because items already
                    // recorded for download, or with an unsupported version, are dropped. For 10
                    // books a page holds 30. A fresh future is made for every page.
                    bookFuture = RequestFuture.newFuture();
                    queue.add(new BookListRequest(bookFuture, page, bookCount * 3));
                    List<BookInfo> bookInfoList = bookFuture.get();
                    // An empty page means the server has nothing more, and the loop ends with what
                    // was gathered so far.
                    if (bookInfoList == null || bookInfoList.size() == 0)
                        break;
                    List<Long> bookIds = new ArrayList<>();
                    // Keyed by id, so repeated ids on one page collapse to a single entry. HashMap
                    // iteration means items are taken in no particular order.
                    Map<Long, BookInfo> bookMap = new HashMap<Long, BookInfo>();
                    for (BookInfo bookInfo : bookInfoList) {
                        bookMap.put((long) bookInfo.getId(), bookInfo);
                        bookIds.add((long) bookInfo.getId());
                    }
                    // 去掉已在下载记录中的绘本
                    List<DownloadRecord> downloadInfoList = DownloadManager.getInstance().queryBookRecords(bookIds);
                    for (DownloadRecord downloadInfo : downloadInfoList) {
                        bookMap.remove(downloadInfo.getItemId());
                    }
                    for (BookInfo bookInfo : bookMap.values()) {
                        // Only items whose version CryptoKadaLib supports are kept. The size check
                        // runs after every item, so the loop stops as soon as the count is reached
                        // and leaves the rest of the page.
                        if (CryptoKadaLib.getInstance().isVersionSupported(bookInfo.getVersion())) {
                            bookInfos.add(bookInfo);
                        }
                        if (bookInfos.size() >= bookCount) {
                            meetEnought = true;
                            break;
                        }
                    }
                    // If the count is still short, the next page is requested with the same page
                    // size.
                    page++;
                }
                faulted = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } finally {
                // Clearing the field keeps cancel from touching a future that has already
                // finished.
                bookFuture = null;
            }
            return faulted ? null : bookInfos;
        }

        /**
         * Mirrors fetchBooks for stories, with the same three-times page size, record filtering,
         * version check, null on failure and stop on cancel.
         */
        List<StoryInfo> fetchStories(RequestQueue queue) {
            boolean faulted = true;
            List<StoryInfo> storyInfos = new ArrayList<StoryInfo>();
            try {
                boolean meetEnought = false;
                int page = 1;
                while (!meetEnought && storyCount > 0 && !isInterrupted() && !cancelled) {
                    storyFuture = RequestFuture.newFuture();
                    queue.add(new StoryListRequest(storyFuture, page, storyCount * 3));
                    List<StoryInfo> storyInfoList = storyFuture.get();
                    // 返回空的情况下结束获取
                    if (storyInfoList == null || storyInfoList.size() == 0)
                        break;
                    List<Long> storyIds = new ArrayList<>();
                    Map<Long, StoryInfo> storyMap = new HashMap<Long, StoryInfo>();
                    for (StoryInfo storyInfo : storyInfoList) {
                        // Story ids are already long and are used without the cast needed for
                        // books.
                        storyMap.put(storyInfo.getId(), storyInfo);
                        storyIds.add(storyInfo.getId());
                    }
                    // Stories that already have a download record are removed before the version
                    // check.
                    List<DownloadRecord> downloadInfoList = DownloadManager.getInstance().queryStoryRecords(storyIds);
                    for (DownloadRecord downloadInfo : downloadInfoList) {
                        storyMap.remove(downloadInfo.getItemId());
                    }
                    for (StoryInfo storyInfo : storyMap.values()) {
                        if (CryptoKadaLib.getInstance().isVersionSupported(storyInfo.getVersion())) {
                            storyInfos.add(storyInfo);
                        }
                        if (storyInfos.size() >= storyCount) {
                            meetEnought = true;
                            break;
                        }
                    }
                    page++;
                }
                faulted = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } finally {
                storyFuture = null;
            }
            return faulted ? null : storyInfos;
        }
    }

    /**
     * The callback runs on the handler's thread. onError receives null when either list failed.
     */
    interface FetchCallback {

        static RequestFuture<List<StoryInfo>> sharedStoryFuture = RequestFuture.newFuture();

        void onSuccess(List<BookInfo> bookInfos, List<StoryInfo> storyInfos);

        void onError(Throwable error);
    }


    boolean isCancelable() {
        return true;
    }

    boolean isRetryable() { return false; }

    /**
     * 获取机身内存剩余空间大小
     *
     * @return MB
     */
    long getAvailableDataSpaceMb() {
        // Queries the data partition and converts total and available space to MB with integer
        // division, logs both, and returns the available figure. For example, 1,000,000 available
        // blocks of 4096 bytes give 4,096,000,000 bytes, which is 3906 MB.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long availableBlocks = stat.getAvailableBlocks();
        // Multiplying in long before dividing keeps large partitions from overflowing an int and
        // avoids losing precision to early rounding.
        long blockTotalSize = blockSize * totalBlocks / 1024 / 1024; // 机身内存总大小
        long blockAvailableSize = availableBlocks * blockSize / 1024 / 1024; // 机身可用内存
        Log.d("", "block大小:" + blockSize + ",block数目:" + totalBlocks + ",总大小:"
                + blockTotalSize + "MB");
        Log.d("", "可用的block数目：:" + availableBlocks + ",可用大小:"
                + blockAvailableSize + "MB");
        return blockAvailableSize;

    }

    long bytesToMb(long bytes) {
        // The first division by 1024 is integer division and the second is floating-point.
        // longValue then truncates: 5,500,000 bytes gives 5371 KB, then about 5.25, then 5.
        BigDecimal bigMb = new BigDecimal(Double.toString((bytes / 1024 / 1024.0)));
        return bigMb.longValue();
    }

    public static boolean isExternalStorageMounted() {
        // Only the exact MEDIA_MOUNTED state counts. Read-only or absent storage falls back to
        // internal space.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static long getAvailableStorageBytes() {
        // External storage is preferred when mounted, otherwise the data partition is measured.
        if (isExternalStorageMounted())
            return getAvailableExternalBytes();
        return getAvailableDataBytes();
    }

    /**
     * 获取机身可用存储空间
     */
    public static long getAvailableDataBytes() {
        // Multiplies the free blocks available to apps by the block size in long, giving bytes.
        StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = fs.getBlockSize();
        long blocks = fs.getAvailableBlocks();
        return blocks * blockSize;
    }

    /**
     * 获取SDcard可用存储空间
     */
    public static long getAvailableExternalBytes() {
        // Same calculation on the external storage directory.
        StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = fs.getBlockSize();
        long blocks = fs.getAvailableBlocks();
        return blocks * blockSize;
    }
}

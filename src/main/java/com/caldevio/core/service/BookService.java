/*
 * Keeps a child's reading session in step with the server and loads book data, using local cache
 * files before the network. EventBus handlers drive both parts. Login, and Wi-Fi connectivity
 * while a sync is incomplete, start doSyncWithServer, which snapshots pending tracking records and
 * hands them to SyncBookRunnable on a network thread to upload and to refetch reading history.
 * Start, resume, pause and stop events run on one single-task executor and share the session
 * fields startReadingTime, readingDuration, readingBooksInfo and bookDetailInfo; stop turns these
 * into a capped reading time, stores it and starts another sync. The static loaders check files
 * under each book's cache directory, decrypting book detail with its key, and give results to a
 * callback taken from a StrongReference with getAndClear.
 */
package com.caldevio.core.service;

import android.annotation.SuppressLint;
import android.os.Process;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.android.ref.StrongReference;
import com.caldevio.android.thread.IThread;
import com.caldevio.android.thread.ThreadService;
import com.caldevio.core.db.DatabaseManager;
import com.caldevio.core.model.BookCollectionVO;
import com.caldevio.core.model.BookDetailInfo;
import com.caldevio.core.model.BookDetailInfoRaw;
import com.caldevio.core.model.QuestionDetailInfo;
import com.caldevio.core.model.ReadingHistoryInfo;
import com.caldevio.core.tracking.TrackingHelper;
import com.caldevio.cryptokada.CryptKeyHelper;
import com.caldevio.cryptokada.CryptoKadaLib;
import com.caldevio.kada.Dirs;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.BookAPI;
import com.caldevio.kada.db.main.entities.ReadingHistory;
import com.caldevio.kada.db.main.entities.Tracking;
import com.caldevio.kada.main.event.ConnectivityChangedEvent;
import com.caldevio.kada.main.event.LoginEvent;
import com.caldevio.kada.main.model.BookInfo;
import com.caldevio.kada.main.model.BookListItem;
import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.kada.main.utils.HHTimeUtil;
import com.caldevio.kada.main.utils.NetworkUtils;
import com.caldevio.kada.main.utils.PatternUtil;
import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.medal.MedalManager;
import com.caldevio.kada.medal.UserTrack;
import com.caldevio.kada.module.talentplan.playback.model.TalentPlanExplainUnscrambleInfo;
import com.caldevio.logger.LogHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookService extends BaseService {

    public static final String TAG = "BookService";
    /**
     * Set on the caller's thread in doSyncWithServer and cleared on the network thread at the end
     * of SyncBookRunnable.run, so a new sync request is ignored while one is running; volatile
     * makes the cleared value visible across those threads.
     */
    private volatile boolean isSyncingWithServer = false;

    /**
     * Registering here is what makes the onEvent methods receive posted events; greenrobot
     * EventBus calls them on the posting thread.
     */
    public BookService() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void recycle() {
        super.recycle();
        // Pairs with the registration in the constructor; without it the bus keeps a reference to
        // this service and keeps delivering events to it.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    /**
     * Retries a sync only when the new connection is Wi-Fi, the last sync did not finish fully,
     * and the auth service reports an authorised user, so mobile data is not used for the retry.
     */
    public void onEvent(ConnectivityChangedEvent e) {
        if (e.isConnectedWifi) {
            if (!isSyncedWithServerDone()) {
                if (((AuthService) ServiceProxyFactory.getProxy().getService(
                        "auth_service")).isAuthorized()) {
                    doSyncWithServer();
                }
            }
        }
    }

    /**
     * Opens a reading session; the page index may be rewritten to 0 by the handler.
     */
    public static class StartReadingEvent extends BaseReadingEvent {
        /**
         * When true, starting a new session writes an initial reading-history row for the book.
         */
        public boolean showHistory = true;
        public StartReadingEvent(BookDetailInfo detailInfo, int pageIndex, String sessionId){
            super(detailInfo, pageIndex, sessionId);
        }
    }

    public static class ResumeReadingEvent extends BaseReadingEvent {
        public ResumeReadingEvent(BookDetailInfo detailInfo, int pageIndex, String sessionId){
            super(detailInfo, pageIndex, sessionId);
        }
    }

    /**
     * Carries the number of pages read so far, which the pause handler copies into readingPages
     * and reports with the pause action.
     */
    public static class PauseReadingEvent extends BaseReadingEvent {
        private int readPage = 0;
        public PauseReadingEvent(BookDetailInfo detailInfo, int pageIndex, int readPage, String sessionId){
            super(detailInfo, pageIndex, sessionId);
            this.readPage = readPage;
        }

        public int getReadPage() {
            return readPage;
        }
    }

    /**
     * Closes a session and carries what the stop handler needs to cap the reading time, record
     * completion and write history.
     */
    public static class StopReadingEvent extends BaseReadingEvent {
        public boolean showHistory = true;
        private boolean finished = false;
        /**
         * Milliseconds spent on the last page, subtracted from the running interval when the
         * session stops.
         */
        private long stayInLastPageTime = 0;
        private int readPage = 0;
        private String coverUrl;
        private int version;//绘本版本
        private int type;
        /**
         * When true, the stop handler tracks a book_85percentfinish habit; finished separately
         * drives completion tracking and doCompleteBook.
         */
        private boolean finished85 = false;

        public StopReadingEvent(BookDetailInfo detailInfo, boolean finished85, boolean finished, int pageIndex, long stayInLastPageTime, int readPage, String coverUrl, int version, String sessionId, int type) {
            super(detailInfo, pageIndex, sessionId);
            this.finished = finished;
            this.stayInLastPageTime = stayInLastPageTime;
            this.readPage = readPage;
            this.coverUrl = coverUrl;
            this.version = version;
            this.type = type;
            this.finished85 = finished85;
        }

        public boolean isFinished() {
            return finished;
        }

        public long getStayInLastPageTime() {
            return stayInLastPageTime;
        }

        public int getReadPage() {
            return readPage;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public int getVersion() {
            return version;
        }

        public int getType() {
            return type;
        }

        public boolean isFinished85() {
            return finished85;
        }
    }

    public void onEvent(AuthService.AuthorizedSuccessEvent e) {
        onLogin();
    }

    public void onEvent(LoginEvent e) {
        onLogin();
    }

    /**
     * Both login events end here; the work runs as a daemon task so the event thread is not held
     * by the sync setup.
     */
    private void onLogin() {
        ((IThread) ServiceProxyFactory.getProxy().getService("thread_service")).postDaemonTask(new Runnable() {
            @Override
            public void run() {
                // Clearing the done flag first means a later Wi-Fi event retries if this sync does
                // not complete fully.
                setSyncedWithServerDone(false);
                doSyncWithServer();
            }
        }, "bookServiceLoadData");
    }

    public static final String BOOK_CACHE_FILE_NAME_SYNC_HISTORY = "syncHistory.dat";
    public static final String BOOK_CACHE_FILE_NAME_SOUND = "sound.mp3";

    private void doSyncWithServer() {
        doSyncWithServer(true);
    }

    /**
     * Keys the sync marker file by login name, so each user gets their own marker, for example
     * <cache>/syncHistory.dat_<loginName>; without a login the plain name is used, and an empty
     * cache path yields an empty string.
     */
    public static String getSyncHistoryFilePath() {
        String historyFilePath = "";
        String cacheDir = Dirs.getMainCachePath();
        if (cacheDir.length() > 0) {
            if (UserService.getInstance().isLogining()) {
                historyFilePath = cacheDir + File.separator + BOOK_CACHE_FILE_NAME_SYNC_HISTORY + "_" + UserService.getInstance().getUserLoginName();
            } else {
                historyFilePath = cacheDir + File.separator + BOOK_CACHE_FILE_NAME_SYNC_HISTORY;
            }
        }
        return historyFilePath;
    }

    /**
     * force requests that reading history is refetched even when the marker file exists;
     * doSyncWithServer() passes true and the stop handler passes false.
     */
    protected void doSyncWithServer(boolean force) {
        if (!NetworkUtils.isReachable()) {
            return;
        }
        // This check and the assignment below are separate steps, so the flag is what stops a
        // second request from posting another SyncBookRunnable while one is in progress.
        if (isSyncingWithServer) {
            return;
        }
        isSyncingWithServer = true;
        // The pending records are read on the calling thread and handed to the runnable as a
        // snapshot; anything saved after this point waits for the next sync.
        final List<Tracking> newIds = TrackingHelper.loadReadingComplete(-1);
        final List<TrackingHelper.ReadingBooksInfo> readingBookInfoList = TrackingHelper.loadReadingBooksInfo(-1);
        final long historyCount = DatabaseManager.getInstance().historyDB().count();
        // History is refetched when the marker file for the current user is missing or the caller
        // forces it; SyncBookRunnable also refetches when the local history table is empty.
        final boolean syncReadingHistoryByForce = !FileUtils.fileExist(getSyncHistoryFilePath()) || force;
        ((IThread) ServiceProxyFactory.getProxy().getService("thread_service")).postNetworkTask(new SyncBookRunnable(syncReadingHistoryByForce,newIds, readingBookInfoList, historyCount), "SyncBookJob");
    }

    /**
     * Runs one sync pass in three stages: upload reading-complete records, commit reading-book
     * records in batches, then refetch reading history. Each stage has its own done flag, and
     * records whose upload was not confirmed are saved back through TrackingHelper so a later pass
     * can send them again.
     */
    class SyncBookRunnable implements Runnable {
        private boolean syncReadingHistoryByForceTmp;
        private List<Tracking> newIds;
        private List<TrackingHelper.ReadingBooksInfo> readingBookInfoList;
        private long historyCount;

        public SyncBookRunnable(boolean syncReadingHistoryByForceTmp, List<Tracking> newIds, List<TrackingHelper.ReadingBooksInfo> readingBookInfoList, long historyCount){
            this.syncReadingHistoryByForceTmp = syncReadingHistoryByForceTmp;
            this.newIds = newIds;
            this.readingBookInfoList = readingBookInfoList;
            this.historyCount = historyCount;
        }

        @Override
        public void run() {
            // Background priority keeps this network and database work from competing with the UI
            // thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            // A one-element array so the anonymous callbacks can change the flag; it starts true
            // and any onException clears it.
            final boolean postCompleteDone[] = {true};
            final List<Tracking> postedIds = new ArrayList<Tracking>();
            if (newIds != null && newIds.size() > 0) {
                for (final Tracking id : newIds) {
                    final String data = id.getData();
                    final Long collectId = id.getCollectId();
                    // Records whose data is not an integer or that have no collect id cannot be
                    // sent and are skipped here.
                    if (!PatternUtil.isInteger(data) || collectId == null) {
                        continue;
                    }
                    BookAPI.readingComplete(Integer.parseInt(data), collectId,
                            new DefaultCallback() {
                                @Override
                                public void onDataReceived(Object o) {
                                    // The same Tracking objects from newIds are collected, so the
                                    // later contains check matches them by reference.
                                    postedIds.add(id);
                                }

                                @Override
                                public void onException(String errMsg) {
                                    postCompleteDone[0] = false;
                                }
                            });
                }
            }
            // Only when some upload failed are the unconfirmed records written back; when every
            // upload succeeded nothing is re-saved.
            if (!postCompleteDone[0]) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        for (Tracking data : newIds) {
                            // Entries that fail the integer and collect-id check are also skipped
                            // on re-save, so only sendable records are stored again.
                            if (!postedIds.contains(data)) {
                                String dataStr = data.getData();
                                Long collectId = data.getCollectId();
                                if (PatternUtil.isInteger(dataStr) && collectId != null) {
                                    TrackingHelper.save(Integer.parseInt(dataStr), collectId);
                                }
                            }
                        }
                    }
                });
            }

            // Tracks whether every batch commit succeeded; postedReadingBooks collects the records
            // of each confirmed batch.
            final boolean[] postReadingBooksDone = {true};
            final List<TrackingHelper.ReadingBooksInfo> postedReadingBooks = new ArrayList<TrackingHelper.ReadingBooksInfo>();
            if (readingBookInfoList != null && readingBookInfoList.size() > 0) {
                // commit in batches of 100
                for (int i = 0; i < readingBookInfoList.size(); ) {
                    final List<TrackingHelper.ReadingBooksInfo> tmpList = new ArrayList<TrackingHelper.ReadingBooksInfo>();
                    // Takes up to 100 records starting at i; with 250 records the batches are
                    // 0–99, 100–199 and 200–249, the last one shorter.
                    if (readingBookInfoList.size() < i + 100) {
                        for (int j = i; j < readingBookInfoList.size(); j++) {
                            tmpList.add(readingBookInfoList.get(j));
                        }
                    } else {
                        for (int j = i; j < i + 100; j++) {
                            tmpList.add(readingBookInfoList.get(j));
                        }
                    }
                    BookAPI.commitReadBooks(tmpList).post(new API.ResponseHandler() {
                        @Override
                        public void onSuccess(Object o) {
                            postedReadingBooks.addAll(tmpList);
                        }

                        @Override
                        public void onFailure(int errCode, String errMsg) {
                            postReadingBooksDone[0] = false;
                        }
                    });
                    // After a failed batch no further batches are sent; the failed batch and all
                    // later ones are left out of postedReadingBooks and saved back below.
                    if (!postReadingBooksDone[0]) {
                        break;
                    }
                    i = i + 100;
                }
            }

            // Re-saves every record that was not in a confirmed batch, so nothing in the snapshot
            // is lost when a commit fails part way.
            if (!postReadingBooksDone[0]) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        for (TrackingHelper.ReadingBooksInfo data : readingBookInfoList) {
                            if (!postedReadingBooks.contains(data)) {
                                TrackingHelper.save(data);
                            }
                        }
                    }
                });
            }

            final boolean[] fetchReadingHistoryDone = {true};
            // With force false and a marker file present, history is still refetched if the local
            // table had no rows when the sync was requested.
            if(historyCount == 0 || syncReadingHistoryByForceTmp) {
                BookAPI.getRecentlyReadingList(1000,1).get(new API.ResponseHandler<List<ReadingHistoryInfo>>() {
                    @Override
                    public void onSuccess(List<ReadingHistoryInfo> o) {
                        // Server history replaces the local table completely: all rows are
                        // deleted, each returned item is stored, and SyncReadingHistoryDoneEvent
                        // is posted even when the list is empty.
                        DatabaseManager.getInstance().historyDB().deleteAll();
                        if (o != null && o.size() > 0) {
                            for (ReadingHistoryInfo historyInfo : o) {
                                DatabaseManager.getInstance().historyDB().refresh(historyInfo.toReadingHistory());
                            }
                        }
                        postEvent(new SyncReadingHistoryDoneEvent());
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        fetchReadingHistoryDone[0] = false;
                    }
                });
            }

            // The flag also stays true when the fetch was skipped, so the marker file is written
            // in that case too; only a failed fetch leaves it unwritten.
            if(fetchReadingHistoryDone[0]){
                FileUtils.saveStringToFile("done", BookService.getSyncHistoryFilePath());
            }

            boolean allDone = true;
            if (!postCompleteDone[0] || !postReadingBooksDone[0] || !fetchReadingHistoryDone[0]) {
                allDone = false;
            }

            // The service counts as synced only if all three stages kept their flags true; a false
            // result lets a later Wi-Fi event start another sync.
            setSyncedWithServerDone(allDone);
            // Cleared last so no new sync can start until this pass has recorded its result.
            isSyncingWithServer = false;
        }
    }

    public static class SyncReadingHistoryDoneEvent {
    }
    public static class ReadingHistoryUpdatedEvent {
    }

    /**
     * Millisecond timestamp of the start of the current running interval; 0 means the session is
     * paused or stopped.
     */
    private long startReadingTime = 0;
    /**
     * Pages read, taken from the latest pause or stop event and reported to the play action
     * service.
     */
    private int readingPages = 0;
    /**
     * Non-null only while a session is open; start creates it and stop stores it through
     * TrackingHelper and sets it back to null.
     */
    private TrackingHelper.ReadingBooksInfo readingBooksInfo = null;
    /**
     * The book of the open session, set by start and used by resume; stop sets it to null.
     */
    private BookDetailInfo bookDetailInfo = null;
    /**
     * Accumulated reading time of the open session in milliseconds, added up over running
     * intervals by pause and stop.
     */
    private long readingDuration = 0;
    /**
     * Runs on one thread, in order with the resume, pause and stop events. A negative page index
     * is reset to 0 on the event itself.
     */
    public void onEvent(final StartReadingEvent startReadingEvent){
        ((ThreadService) ServiceProxyFactory.getProxy().getService("thread_service")).executeSingle(new Runnable() {
            @Override
            public void run() {
                // Every start, including one inside an open session, begins a new running interval
                // from now.
                startReadingTime = HHTimeUtil.currentMilliTime();
                if(startReadingEvent.getPageIndex() < 0){
                    startReadingEvent.setPageIndex(0);
                }
                // A start while a session is already open keeps the existing record, book, begin
                // time and duration and only reports the start action again.
                if (readingBooksInfo == null) {
                    readingBooksInfo = new TrackingHelper.ReadingBooksInfo();
                    bookDetailInfo = startReadingEvent.getDetailInfo();
                    readingBooksInfo.setBookId(startReadingEvent.getDetailInfo().getBookId());
                    readingBooksInfo.setBeginTime(HHTimeUtil.currentDateSecond());
                    readingPages = startReadingEvent.getPageIndex();
                    readingDuration = 0;
                    // The initial history row is written only for a new session; the matching
                    // update with time and pages comes from the stop handler.
                    if (startReadingEvent.showHistory) {
                        ReadingHistory bookHistory = ReadingHistoryInfo.createHistoryWithBookDetail(bookDetailInfo, bookDetailInfo.getCollectionId(), bookDetailInfo.getCoverUrl(), 0, 1, false,bookDetailInfo.getVersion());
                        DatabaseManager.getInstance().historyDB().refresh(bookHistory);
                    }
                }
                ((PlayActionService) ServiceProxyFactory.getProxy().getService("play_action_service")).doStartBook(bookDetailInfo.getCollectionId(),bookDetailInfo.getBookId(),startReadingEvent.getPageIndex(),startReadingEvent.getSessionId());

            }
        }, "BookService.Reading");
    }

    public void onEvent(final ResumeReadingEvent resumeReadingEvent) {
        ((ThreadService) ServiceProxyFactory.getProxy().getService("thread_service")).executeSingle(new Runnable() {
            @Override
            public void run() {
                // Resuming opens a new running interval; the time between pause and resume is
                // never added to readingDuration.
                startReadingTime = HHTimeUtil.currentMilliTime();
                // The resume action is reported only while a session's book is known, so a resume
                // with no open session is ignored.
                if(bookDetailInfo != null) {
                    ((PlayActionService) ServiceProxyFactory.getProxy().getService("play_action_service")).doResumeBook(bookDetailInfo.getCollectionId(), bookDetailInfo.getBookId(), resumeReadingEvent.getPageIndex(), resumeReadingEvent.getSessionId());
                }
            }
        }, "BookService.Reading");
    }

    public void onEvent(final PauseReadingEvent pauseReadingEvent) {
        ((ThreadService) ServiceProxyFactory.getProxy().getService("thread_service")).executeSingle(new Runnable() {
            @Override
            public void run() {
                // Pause while already paused finds startReadingTime 0; setting it to now makes the
                // added interval 0 instead of the whole clock value.
                if (startReadingTime <= 0) {
                    startReadingTime = HHTimeUtil.currentMilliTime();
                }
                // Adds the running interval; for example a start at 10,000 ms and a pause at
                // 40,000 ms adds 30,000 ms.
                readingDuration = readingDuration + HHTimeUtil.currentMilliTime() - startReadingTime;
                // Zero marks the session as paused, so a later stop adds no further time until a
                // resume sets a new start.
                startReadingTime = 0;
                readingPages = pauseReadingEvent.getReadPage();

                BookDetailInfo detailInfo = pauseReadingEvent.getDetailInfo();
                if (detailInfo != null) {
                    ((PlayActionService) ServiceProxyFactory.getProxy().getService("play_action_service")).doPauseBook(detailInfo.getCollectionId(), detailInfo.getBookId(), readingPages,pauseReadingEvent.getPageIndex(), readingDuration,pauseReadingEvent.getSessionId());
                }
            }
        }, "BookService.Reading");
    }

    public void onEvent(final StopReadingEvent stopReadingEvent) {
        ((ThreadService) ServiceProxyFactory.getProxy().getService("thread_service")).executeSingle(new Runnable() {
            @Override
            public void run() {
                // Stop events without a book are ignored apart from the field resets at the end of
                // the run.
                if (stopReadingEvent != null && stopReadingEvent.getDetailInfo() != null) {
                    // Only a running interval adds time; the last-page stay is subtracted, so a
                    // start at 10,000 ms, a stop at 70,000 ms and a stay of 5,000 ms add 55,000
                    // ms.
                    if (startReadingTime != 0) {
                        readingDuration = readingDuration + (HHTimeUtil.currentMilliTime() - startReadingTime - stopReadingEvent.getStayInLastPageTime());
                    }
                    // A last-page stay longer than the interval would make the total negative, so
                    // it is floored at 0.
                    if (readingDuration < 0) {
                        readingDuration = 0;
                    }
                    long collectionId = stopReadingEvent.getDetailInfo().getCollectionId();
                    long bookId = stopReadingEvent.getDetailInfo().getBookId();
                    int pageIndex = stopReadingEvent.getPageIndex();
                    // The page index is capped at the page count; with 12 pages an index of 15
                    // becomes 12.
                    if (stopReadingEvent.getDetailInfo().getPages() != null && pageIndex > stopReadingEvent.getDetailInfo().getPages().size()) {
                        pageIndex = stopReadingEvent.getDetailInfo().getPages().size();
                    }

                    readingPages = stopReadingEvent.getReadPage();

                    if (readingBooksInfo != null) {

                        // Milliseconds are truncated to whole seconds for tracking and history.
                        int readingTime = (int) (readingDuration / 1000);
                        // Less than one second of reading, such as 800 ms, drops the session: the
                        // record is discarded without tracking, history or sync, and the run ends
                        // here.
                        if (readingTime <= 0) {
                            readingBooksInfo = null;
                            return;
                        }
                        // The upper bound on reading time is the audio end of the last page in
                        // seconds when the page list is present, otherwise 60 seconds per page.
                        int maxReadingTime = 0;
                        if (stopReadingEvent.getDetailInfo().getPages() != null && stopReadingEvent.getDetailInfo().getPages().size() > 0) {
                            BookDetailInfo.PageInfo lastPage = stopReadingEvent.getDetailInfo().getPages().get(stopReadingEvent.getDetailInfo().getPages().size() - 1);/******真实音频时长**********/
                            String soundEnd = lastPage.getSoundEnd();
                            // TimeUtil.audioMilliTime gives the last page's soundEnd in
                            // milliseconds; dividing by 1000 gives seconds, so 95,000 gives a cap
                            // of 95.
                            maxReadingTime = TimeUtil.audioMilliTime(soundEnd) / 1000;
                        } else {
                            maxReadingTime = stopReadingEvent.getDetailInfo().getPageCount() * 60;
                        }

                        // A bound of 0, for example when the audio end yields 0, falls back to 2
                        // seconds per page: a 12-page book caps at 24 seconds.
                        if (maxReadingTime == 0) {
                            if(readingTime > stopReadingEvent.getDetailInfo().getPageCount() * 2){
                                readingTime = stopReadingEvent.getDetailInfo().getPageCount() * 2;
                            }
                        } else {
                            if (readingTime > maxReadingTime) {
                                readingTime = maxReadingTime;
                            }
                        }
                        // Keeps the capped seconds for the track, coin and medal calls that
                        // follow.
                        long realReadTime = readingTime;
                        UserService.getInstance().addUserReadTimes(readingTime);
                        if (stopReadingEvent.isFinished85()) {
                            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(bookId + "," + stopReadingEvent.getType(), "book_85percentfinish", TimeUtil.currentTime()));
                        }
                        if (stopReadingEvent.isFinished()) {
                            UserHabitService.getInstance().track(UserHabitService.newUserHabit(bookId + "," + stopReadingEvent.getType(), "finishreading", TimeUtil.currentTime()));
                            TrackingHelper.save(bookId, collectionId);
                            // The user's read count goes up only when the reading-stat table does
                            // not already record this book as finished.
                            if (!DatabaseManager.getInstance().readingStatDB().hasReadingFinished(bookId)) {
                                UserService.getInstance().addUserReadNumber(1);
                            }
                        }
                        // The playtime habit carries the uncapped duration in milliseconds, unlike
                        // the capped seconds stored in readingBooksInfo.
                        UserHabitService.getInstance().track(UserHabitService.newUserHabit(bookId + "," + readingDuration + "," + stopReadingEvent.getType(), "book_playtime", TimeUtil.currentTime()));
                        readingBooksInfo.setReadingTime(readingTime);
                        readingBooksInfo.setReadCurrentPage(pageIndex);
                        readingBooksInfo.setReadingPages(stopReadingEvent.getReadPage());
                        readingBooksInfo.setEndTime(HHTimeUtil.currentDateSecond());
                        // Type 1 marks a book read outside a collection, a collection id of 0; any
                        // other id gives type 2.
                        if (collectionId == 0) {
                            readingBooksInfo.setType(1);
                        } else {
                            readingBooksInfo.setType(2);
                        }
                        readingBooksInfo.setCollectId(collectionId);
                        // The finished record is queued locally and later sent by SyncBookRunnable
                        // in its batch commit; setting the field to null closes the session.
                        TrackingHelper.save(readingBooksInfo);
                        readingBooksInfo = null;

                        // History is written with the capped time and clamped page, and the update
                        // event is posted through the handler so listeners get it from there.
                        if (stopReadingEvent.showHistory) {
                            ReadingHistory history = ReadingHistoryInfo.createHistoryWithBookDetail(stopReadingEvent.getDetailInfo(), collectionId, stopReadingEvent.getCoverUrl(), pageIndex, readingTime, stopReadingEvent.isFinished(),stopReadingEvent.getVersion());
                            DatabaseManager.getInstance().historyDB().refresh(history);
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new ReadingHistoryUpdatedEvent());
                                }
                            });
                        }
                        // Marks sync as not done and starts one without forcing, so the record
                        // just saved is sent now or on the next Wi-Fi event.
                        setSyncedWithServerDone(false);
                        doSyncWithServer(false);
                        UserTrack.track("brl", realReadTime);
                        ((CoinService) ServiceProxyFactory.getProxy().getService("coin_service")).stopTask(bookId, realReadTime, 1);
                        ((UserTrack) ServiceProxyFactory.getProxy().getService("user_track")).triggerCommit();
                        ((MedalManager) ServiceProxyFactory.getProxy().getService("medal_manager")).triggerNewGrantedMedals();
                    }
                    // Finished sessions report a completion action and others a stop action; both
                    // use the uncapped duration and the event's own page index rather than the
                    // clamped one.
                    if (stopReadingEvent.isFinished()) {
                        ((PlayActionService) ServiceProxyFactory.getProxy().getService("play_action_service")).doCompleteBook(collectionId, bookId, readingPages, stopReadingEvent.getPageIndex(),readingDuration, stopReadingEvent.getSessionId());
                    }else {
                        ((PlayActionService) ServiceProxyFactory.getProxy().getService("play_action_service")).doStopBook(collectionId, bookId, readingPages, stopReadingEvent.getPageIndex(),readingDuration, stopReadingEvent.getSessionId());
                    }
                }

                // Resetting these means the next start begins from zero with no book;
                // readingBooksInfo was already cleared above when a session was stored.
                startReadingTime = 0;
                readingDuration = 0;
                bookDetailInfo = null;
            }
        }, "BookService.Reading");
    }

    /**
     * Returns the per-book directory, creating it if needed; a non-positive id or an empty cache
     * directory yields an empty string.
     */
    public static String getBookCachePath(long bookId) {
        String path = "";
        if (bookId > 0) {
            String cacheDir = Dirs.getBooksCachePath();
            if (!TextUtils.isEmpty(cacheDir)) {
                path = FileUtils.makeDirIfNoExist(cacheDir + File.separator + bookId);
            }
        }
        return path;
    }

    /**
     * Builds <books cache>/<collectionId>.dat, the file loadCollectionFromCache reads.
     */
    public static String cateCollectionItemFilePath(long collectionId) {
        return Dirs.getBooksCachePath() + File.separator + collectionId+".dat";
    }

    /**
     * Returns null when the books cache path is empty or the collection file is missing or empty;
     * a Gson parse error is not caught here.
     */
    public static BookCollectionVO loadCollectionFromCache(long collectionId){
        BookCollectionVO bookCollectionVO = null;
        if(Dirs.getBooksCachePath().length() > 0){
            String json = FileUtils.readStringFromFile(cateCollectionItemFilePath(collectionId));
            if(json == null || json.length() <= 0){
                return null;
            }
            Gson gson = new Gson();
            bookCollectionVO = gson.fromJson(json, new TypeToken<BookCollectionVO>() {}.getType());
        }
        return bookCollectionVO;
    }

    /**
     * Result paths differ by thread: a usable cached copy is delivered on the caller's thread, a
     * network result on the main looper, and a network failure on the response handler's thread. A
     * 403 failure delivers nothing, though the callback has already been taken from the reference.
     */
    public static void getBookDetail(final StrongReference<DefaultCallback<BookDetailInfo>> callbackReference, final long topicId,final long collectionId, final int version, final String key) {
        if (callbackReference == null) {
            return;
        }

        BookDetailInfo bookDetailInfo = null;
        // The cached file is encrypted, so it is only tried when a key is supplied.
        if (!TextUtils.isEmpty(key)) {
            LogHelper.d("BookService", "loadBookDetailFromLocal");
            bookDetailInfo = loadBookDetailFromLocal(topicId, version, key);
        }

        // A cached detail without a sound URL counts as unusable and the server is asked instead.
        if (bookDetailInfo != null && !StringUtil.isEmpty(bookDetailInfo.getSoundUrl())) {
            DefaultCallback<BookDetailInfo> callback = callbackReference.getAndClear();
            if (callback == null) {
                return;
            }
            callback.onDataReceived(bookDetailInfo);
            return;
        }
        BookAPI.getBookDetailInfo(topicId,collectionId, new API.ResponseHandler<BookDetailInfoRaw>() {
            @Override
            public void onSuccess(BookDetailInfoRaw data) {
                LogHelper.d("BookService","book2/getDetail3.json onSuccess original data: "+data);
                BookDetailInfo handledData = null;
                // All three parts are required: the encrypted detail, its key and a successful
                // decrypt; anything missing ends in the load_book_info_failed message.
                if (data != null && !TextUtils.isEmpty(data.bookDetail) && !TextUtils.isEmpty(data.key)) {
                    // The key is stored through CryptKeyHelper before decrypting so the same key
                    // can be supplied for later reads of the cached file.
                    CryptKeyHelper.getInstance().saveSecurityKey(topicId, 1, version, data.key);
                    String decrypt = decrypt(data.bookDetail, version, data.key);
                    if (!StringUtil.isEmpty(decrypt)) {
                        try{
                            Gson gson = new Gson();
                            handledData = gson.fromJson(decrypt, new TypeToken<BookDetailInfo>() {}.getType());
                            handledData.setBookId(topicId);
                            handledData.setAsset(data.key);
                            // The encrypted text, not the decrypted JSON, is cached, so
                            // loadBookDetailFromLocal must decrypt it again with the key.
                            saveBookDetailToLocal(topicId, data.bookDetail, version);
                        }catch (Throwable e){
                            LogHelper.printStackTrace(e);
                        }
                    }
                }

                final BookDetailInfo finalHandledData = handledData;
                // A Gson result of null makes setBookId throw, which the catch turns into
                // handledData staying null and the failure message being delivered.
                if(finalHandledData == null){
                    KaDaApplication.mainLooperHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            DefaultCallback<BookDetailInfo> callback = callbackReference.getAndClear();
                            if (callback == null) {
                                return;
                            }
                            callback.onException(KaDaApplication.applicationContext().getString(R.string.load_book_info_failed));
                        }
                    });
                }else{
                    KaDaApplication.mainLooperHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            DefaultCallback<BookDetailInfo> callback = callbackReference.getAndClear();
                            if (callback == null) {
                                return;
                            }
                            callback.onDataReceived(finalHandledData);
                        }
                    });
                }
            }

            @Override
            public void onFailure(int code, String error) {
                LogHelper.d("BookService","book2/getDetail3.json onFailure: "+error);
                DefaultCallback<BookDetailInfo> callback = callbackReference.getAndClear();
                if (callback == null) {
                    return;
                }
                // 403 is left without a callback; every other failure code reports a generic
                // load-failed message.
                if (code != 403) {
                    callback.onException("加载失败");
                }
            }
        },false);
    }

    /**
     * Online it fetches the first item of the server list and caches it; offline it rebuilds the
     * result from the cached file for the given version.
     */
    public static void getBookInfo(final StrongReference<DefaultCallback<BookInfo>> callbackReference, final long topicId, final int version) {
        if (callbackReference == null) {
            return;
        }

        if (NetworkUtils.isReachable()) {
            BookAPI.getBookInfo(topicId, false).get(new API.ResponseHandler<List<BookListItem>>() {
                @Override
                public void onSuccess(List<BookListItem> data) {
                    // An empty list, or a first item that is missing or not a BookInfo, is
                    // reported as success with null data rather than as an error.
                    if (data == null || data.isEmpty()) {
                        KaDaApplication.mainLooperHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                DefaultCallback<BookInfo> callback = callbackReference.getAndClear();
                                if (callback == null) {
                                    return;
                                }
                                callback.onDataReceived(null);
                            }
                        });
                        return;
                    }
                    BookListItem bookListItem = data.get(0);
                    if (bookListItem == null || bookListItem.getData() == null || !(bookListItem.getData() instanceof BookInfo)) {
                        KaDaApplication.mainLooperHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                DefaultCallback<BookInfo> callback = callbackReference.getAndClear();
                                if (callback == null) {
                                    return;
                                }
                                callback.onDataReceived(null);
                            }
                        });
                        return;
                    }
                    final BookInfo data0 = (BookInfo) data.get(0).getData();
                    // The response is converted to the core BookInfo model before caching, because
                    // loadBookInfoFromLocal reads that model back.
                    saveBookInfoToLocal(com.caldevio.core.model.BookInfo.createByNewBookInfo(data0));
                    KaDaApplication.mainLooperHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            DefaultCallback<BookInfo> callback = callbackReference.getAndClear();
                            if (callback == null) {
                                return;
                            }
                            callback.onDataReceived(data0);
                        }
                    });
                }

                @Override
                public void onFailure(int code, String error) {
                    DefaultCallback<BookInfo> callback = callbackReference.getAndClear();
                    if (callback == null) {
                        return;
                    }
                    callback.onException(error);
                }
            });
        } else {
            // The offline path runs on the caller's thread and never touches the network.
            com.caldevio.core.model.BookInfo info = loadBookInfoFromLocal(topicId, version);
            DefaultCallback<BookInfo> callback = callbackReference.getAndClear();
            if (callback == null) {
                return;
            }
            if (info != null) {
                // The cached book id is narrowed to int for this constructor.
                BookInfo bookInfo = new BookInfo((int) info.getBookId(), info.getCoverUrl(), info.getCategoryId(), info.getName(), info.getDirection(), info.getPageCount(), info.getType(), info.getExtFlag(), info.getUploadUser(), info.getAuthor(),info.getMinAge(),info.getMaxAge(),info.getItemName(),info.getVersion(),info.getClickCount(),info.getHhcurrency(),info.isUnLock(),info.getStatus());
                callback.onDataReceived(bookInfo);
            } else {
                // A missing cache file offline is reported as an exception with the message -1.
                callback.onException("-1");
            }
        }
    }

    /**
     * Returns a cached question first, then null when offline, and otherwise fetches it from the
     * server, caching a non-null answer.
     */
    public static void getQuestionDetail(final StrongReference<DefaultCallback<QuestionDetailInfo>> callbackReference, final long questionId) {
        if (callbackReference == null) {
            return;
        }

        QuestionDetailInfo questionDetailInfo = loadQuestionDetailFromLocal(questionId);
        if (questionDetailInfo != null) {
            DefaultCallback<QuestionDetailInfo> callback = callbackReference.getAndClear();
            if (callback == null) {
                return;
            }
            callback.onDataReceived(questionDetailInfo);
            return;
        }

        // Offline with no cached copy is a success with null data, not an error.
        if (!NetworkUtils.isReachable()) {
            DefaultCallback<QuestionDetailInfo> callback = callbackReference.getAndClear();
            if (callback == null) {
                return;
            }
            callback.onDataReceived(null);
            return;
        }

        BookAPI.getQuestionDetail(questionId, new API.ResponseHandler<QuestionDetailInfo>() {
            @Override
            public void onSuccess(final QuestionDetailInfo data) {
                // A null response is delivered as null data on the main looper, like a cache miss.
                if(data != null) {
                    saveQuestionDetailToLocal(data);
                    KaDaApplication.mainLooperHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            DefaultCallback<QuestionDetailInfo> callback = callbackReference.getAndClear();
                            if (callback == null) {
                                return;
                            }
                            callback.onDataReceived(data);
                        }
                    });
                }else{
                    KaDaApplication.mainLooperHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            DefaultCallback<QuestionDetailInfo> callback = callbackReference.getAndClear();
                            if (callback == null) {
                                return;
                            }
                            callback.onDataReceived(null);
                        }
                    });
                }
            }

            @Override
            public void onFailure(int code, String error) {
                DefaultCallback<QuestionDetailInfo> callback = callbackReference.getAndClear();
                if (callback == null) {
                    return;
                }
                // 404 is treated as no question (success with null data); other failure codes
                // reach onException with the server's message.
                if(code == 404) {
                    callback.onDataReceived(null);
                }else{
                    callback.onException(error);
                }
            }
        },false);
    }

    /**
     * No cache is involved: the server result is delivered on the main looper and a failure on the
     * response handler's thread.
     */
    public static void requestShowPlanAuxiliary(final StrongReference<DefaultCallback<TalentPlanExplainUnscrambleInfo>> callbackReference, final long planId){
        if (callbackReference == null) {
            return;
        }
        BookAPI.requestShowPlanAuxiliary(new API.ResponseHandler<TalentPlanExplainUnscrambleInfo>() {
            @Override
            public void onSuccess(final TalentPlanExplainUnscrambleInfo data) {
                KaDaApplication.mainLooperHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        DefaultCallback<TalentPlanExplainUnscrambleInfo> callback = callbackReference.getAndClear();
                        if (callback == null) {
                            return;
                        }
                        callback.onDataReceived(data);
                    }
                });

            }

            @Override
            public void onFailure(int code, String error) {
                DefaultCallback<TalentPlanExplainUnscrambleInfo> callback = callbackReference.getAndClear();
                if (callback == null) {
                    return;
                }
                callback.onException(error);
            }
        }, planId);
    }

    /**
     * Writes the encrypted detail under the book's cache directory; every error is logged and
     * nothing is thrown to the caller.
     */
    public static void saveBookDetailToLocal(long topicId, String bookDetail, int version) {
        boolean isSuccess = false;
        try {
            if (bookDetail != null && bookDetail.length() > 0) {
                String bookCacheDir = Dirs.getBookCacheDir(topicId);
                if (bookCacheDir.length() > 0) {
                    FileUtils.makeDirIfNoExist(bookCacheDir);
                    String cacheFilePath = bookCacheDir + File.separator + "book.dat";
                    // The version picks the file: 3 writes book_3.dat, while 0 or a negative value
                    // writes book.dat, the same rule getBookDetailCacheFilePath uses for reading
                    // and clearing.
                    if (version > 0) {
                        cacheFilePath = bookCacheDir + File.separator + "book_" + version + ".dat";
                    }
                    isSuccess = FileUtils.saveStringToFile(bookDetail, cacheFilePath);
                }
            }
        } catch (Throwable throwable) {
            isSuccess = false;
            LogHelper.e("BUG", "saveBookDetailToLocal failed", throwable);
        }
        // An empty detail or an empty cache directory also lands here and is logged as a failure.
        if (!isSuccess) {
            LogHelper.e("BUG", "saveBookDetailToLocal failed");
        }
    }

    /**
     * Writes the question as JSON to question.dat in the directory of the question's book id.
     */
    public static void saveQuestionDetailToLocal(QuestionDetailInfo questionDetail) {
        Gson gson = new Gson();
        String json = gson.toJson(questionDetail, new TypeToken<QuestionDetailInfo>() {
        }.getType());
        // The question is serialised before the null check, so this check is what keeps a null
        // question from being written.
        if (json.length() > 0 && questionDetail != null) {
            String bookCacheDir = Dirs.getBookCacheDir(questionDetail.getBookId());
            if (bookCacheDir.length() > 0) {
                FileUtils.makeDirIfNoExist(bookCacheDir);
                String cacheFilePath = bookCacheDir + File.separator + "question.dat";
                FileUtils.saveStringToFile(json, cacheFilePath);
            }
        }
    }

    /**
     * Caches the core BookInfo model as bookInfo_<version>.dat, the file loadBookInfoFromLocal
     * reads.
     */
    public static void saveBookInfoToLocal(com.caldevio.core.model.BookInfo handledData) {
        Gson gson = new Gson();
        String json = gson.toJson(handledData, new TypeToken<com.caldevio.core.model.BookInfo>() {
        }.getType());
        if (json.length() > 0 && handledData != null) {
            String bookCacheDir = Dirs.getBookCacheDir(handledData.getBookId());
            if (bookCacheDir.length() > 0) {
                FileUtils.makeDirIfNoExist(bookCacheDir);
                String cacheFilePath = bookCacheDir + File.separator + "bookInfo_"+handledData.getVersion()+".dat";
                FileUtils.saveStringToFile(json, cacheFilePath);
            }
        }

    }

    /**
     * Writes the same bookInfo_<version>.dat name from the other BookInfo type, so for the same
     * book and version the two overloads overwrite each other's file.
     */
    public static void saveBookInfoToLocal(BookInfo bookInfo) {
        Gson gson = new Gson();
        String json = gson.toJson(bookInfo, new TypeToken<BookInfo>() {
        }.getType());
        if (json.length() > 0 && bookInfo != null) {
            String bookCacheDir = Dirs.getBookCacheDir(bookInfo.getBookId());
            if (bookCacheDir.length() > 0) {
                FileUtils.makeDirIfNoExist(bookCacheDir);
                String cacheFilePath = bookCacheDir + File.separator + "bookInfo_"+bookInfo.getVersion()+".dat";
                FileUtils.saveStringToFile(json, cacheFilePath);
            }
        }

    }

    /**
     * Returns null when the book's cache directory is empty; otherwise book_<version>.dat for a
     * positive version or book.dat.
     */
    private static String getBookDetailCacheFilePath(long topicId, int version) {
        String filePath = null;
        String bookCacheDir = Dirs.getBookCacheDir(topicId);
        if (StringUtil.isEmpty(bookCacheDir)) {
            return filePath;
        }

        if (version > 0) {
            filePath = bookCacheDir + File.separator + "book_" + version + ".dat";
        } else {
            filePath = bookCacheDir + File.separator + "book.dat";
        }
        return filePath;
    }

    /**
     * The delete runs on a daemon thread, so the file may still exist when this method returns.
     */
    public static void clearBookDetailFromLocal(final long topicId, final int version) {
        ((IThread) ServiceProxyFactory.getProxy().getService("thread_service")).postDaemonTask(new Runnable() {
            @Override
            public void run() {
                String filePath = getBookDetailCacheFilePath(topicId, version);
                if (StringUtil.isEmpty(filePath)) {
                    return;
                }
                try {
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Throwable e) {
                    LogHelper.printStackTrace(e);
                }
            }
        }, "clearBookDetailFromLocal");
    }

    /**
     * Returns null for an empty input, a negative version, an empty key, a version CryptoKadaLib
     * reports as incompatible, or any exception thrown while decrypting.
     */
    private static String decrypt(String encodedStr, int version, String key) {
        if (StringUtil.isEmpty(encodedStr)) return null;
        // Version 0 is accepted here and passed on to the compatibility check.
        if (version < 0) return null;
        if (StringUtil.isEmpty(key)) return null;

        // Any exception from the compatibility check leaves compatible false, so decryption is not
        // attempted.
        boolean compatible = false;
        try {
            compatible = CryptoKadaLib.getInstance().isCompatV(version);
        } catch (Throwable e) {
            LogHelper.printStackTrace(e);
        }
        if (!compatible) {
            return null;
        }

        String decryptResult = null;
        try {
            decryptResult = CryptoKadaLib.getInstance().doDecryptString(version, key, encodedStr);
        } catch (Throwable e) {
            LogHelper.printStackTrace(e);
        }

        return decryptResult;
    }

    /**
     * Reads the cached encrypted detail for the version, decrypts it with the key and parses it;
     * any missing file, failed decrypt or parse error gives null.
     */
    @SuppressLint("LongLogTag")
    public static BookDetailInfo loadBookDetailFromLocal(long topicId, int version,String key) {
        String bookDetailCacheFilePath = getBookDetailCacheFilePath(topicId, version);
        if (StringUtil.isEmpty(bookDetailCacheFilePath)) return null;

        String rawStr = FileUtils.readStringFromFile(bookDetailCacheFilePath);
        if (StringUtil.isEmpty(rawStr)) return null;

        String decryptResult = decrypt(rawStr, version, key);
        if (StringUtil.isEmpty(decryptResult)) return null;

        BookDetailInfo bookDetailInfo = null;
        try {
            Gson gson = new Gson();
            bookDetailInfo = gson.fromJson(decryptResult, new TypeToken<BookDetailInfo>() {}.getType());
            // The id is set from the argument; a null parse result throws here and is caught
            // below, returning null.
            bookDetailInfo.setBookId(topicId);
        } catch (Exception e) {
            LogHelper.printStackTrace(e);
            return null;
        }

        return bookDetailInfo;
    }

    /**
     * Reads question.dat from the cache directory of the given id; an empty directory path, a
     * missing file or a parse error gives null.
     */
    public static QuestionDetailInfo loadQuestionDetailFromLocal(long topicId) {
        QuestionDetailInfo questionDetailInfo = null;
        String bookCacheFilePath = Dirs.getBookCacheDir(topicId);
        if (bookCacheFilePath.length() > 0) {
            String json = FileUtils.readStringFromFile(bookCacheFilePath + File.separator + "question.dat");
            if (json == null || json.length() <= 0) {
                return null;
            }
            Gson gson = new Gson();
            try {
                questionDetailInfo = gson.fromJson(json, new TypeToken<QuestionDetailInfo>() {
                }.getType());
            } catch (Throwable e) {
                questionDetailInfo = null;
            }
        }
        return questionDetailInfo;
    }

    /**
     * Reads bookInfo_<version>.dat for the book; an empty file gives null, but a Gson parse error
     * is not caught.
     */
    public static com.caldevio.core.model.BookInfo loadBookInfoFromLocal(long topicId, int version) {
        com.caldevio.core.model.BookInfo bookInfo = null;
        String bookCacheFilePath = Dirs.getBookCacheDir(topicId);
        if (bookCacheFilePath.length() > 0) {
            String json = FileUtils.readStringFromFile(bookCacheFilePath + File.separator + "bookInfo_" +version+"" +
                    ".dat");
            if (json == null || json.length() <= 0) {
                return null;
            }
            Gson gson = new Gson();
            bookInfo = gson.fromJson(json, new TypeToken<com.caldevio.core.model.BookInfo>() {
            }.getType());
            // The other overload's file keeps the id under "bookId", which this type does not read.
            bookInfo.setBookId(topicId);
        }
        return bookInfo;
    }



    /**
     * Common payload of the reading events: the book being read, the current page index and the
     * play session id passed to the play action service.
     */
    public static class BaseReadingEvent{

        BookDetailInfo detailInfo;
        private int pageIndex;
        String sessionId;

        public String getSessionId() {
            return sessionId;
        }
        /**
         * Leaves pageIndex at 0 and sessionId null.
         */
        public BaseReadingEvent(BookDetailInfo detailInfo){
            this.detailInfo = detailInfo;
        }

        public BaseReadingEvent(BookDetailInfo detailInfo, int pageIndex, String sessionId){
            this.detailInfo = detailInfo;
            this.pageIndex = pageIndex;
            this.sessionId = sessionId;
        }
        public BookDetailInfo getDetailInfo() {
            return detailInfo;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        /**
         * Mutable so the start handler can replace a negative index before the event is used
         * further.
         */
        public void setPageIndex(int pageIndex){
            this.pageIndex = pageIndex;
        }
    }
}

/*
 * Robolectric tests that write through DatabaseManager, DownloadManager and TrackingHelper, then
 * act out a new process with restart and check what the database files give back. restart reaches
 * private singletons by reflection, closes each open database it finds and clears both sInstance
 * fields; it also runs before every test. Two tests write a version-15 file by hand with raw
 * SQLite before the first db() call, so the managers first meet an older schema. The read and
 * listen helpers build history rows that differ only in the ids passed.
 */
package com.caldevio.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteDatabase;
import com.caldevio.core.model.BookDetailInfo;
import com.caldevio.core.model.ReadingHistoryInfo;
import com.caldevio.core.model.StoryInfo;
import com.caldevio.core.tracking.TrackingHelper;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.coin.model.CommitTaskInfo;
import com.caldevio.kada.db.main.dao.CollectionItemStatusDao;
import com.caldevio.kada.db.main.dao.DaoSession;
import com.caldevio.kada.db.main.entities.CollectionCountInfo;
import com.caldevio.kada.db.main.entities.ListenHistory;
import com.caldevio.kada.db.main.entities.ReadingHistory;
import com.caldevio.kada.db.main.entities.Task;
import com.caldevio.kada.db.main.entities.Tracking;
import com.caldevio.kada.download.DownloadManager;
import com.caldevio.kada.main.model.BookCollectionDetailInfo;
import com.caldevio.kada.main.model.BookInfo;
import com.caldevio.kada.main.model.StoryCollectionDetail;
import com.caldevio.kada.main.model.StoryHistoryInfo;
import com.google.gson.Gson;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's databases as its services and screens use them, read back after the app starts again. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Used only to build download models from JSON literals.
     */
    private final Gson gson = new Gson();

    /** A new process: the open files are closed and the managers built again, so reads go to the files
     * through a new DaoSession. */
    private static void restart() throws Exception {
        // Null when no manager has been built in this process yet; then there is nothing to close.
        Object old = field(DatabaseManager.class, "sInstance").get(null);
        if (old != null) {
            DaoSession session = (DaoSession) field(DatabaseManager.class, "mDaoSession").get(old);
            // Every session held in this map has its database closed too, so no open handle
            // carries into the next manager.
            Map<?, ?> cached = (Map<?, ?>) field(DatabaseManager.class, "mConnectedSessions").get(old);
            if (cached != null) {
                for (Object s : cached.values()) {
                    ((DaoSession) s).getDatabase().close();
                }
            }
            if (session != null) {
                session.getDatabase().close();
            }
            // Checked through the field so downloadDB() is called only when a download database
            // object is already held.
            if (field(DatabaseManager.class, "mDownloadDBManager").get(old) != null) {
                ((DatabaseManager) old).downloadDB().close();
            }
        }
        // Both singletons are cleared so state kept in either object does not carry past the
        // restart.
        for (Class<?> c : new Class<?>[]{DatabaseManager.class, DownloadManager.class}) {
            field(c, "sInstance").set(null, null);
        }
    }

    /**
     * getDeclaredField finds only fields declared on that exact class, so a renamed or moved field
     * fails the test with NoSuchFieldException.
     */
    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @Before
    public void freshProcess() throws Exception {
        // Only the manager objects are dropped here; files on disk are not removed.
        restart();
    }

    private static DatabaseManager db() {
        return DatabaseManager.getInstance();
    }

    private ReadingHistory read(long bookId, long collectId, int page) {
        BookDetailInfo book = new BookDetailInfo();
        book.setBookId(bookId);
        // Each row gets the cover "cover" plus its id and the given page; the other arguments are
        // the same for every row.
        return ReadingHistoryInfo.createHistoryWithBookDetail(book, collectId, "cover" + bookId, page, 30, false, 1);
    }

    private ListenHistory listen(long storyId, long collectId) {
        StoryInfo story = new StoryInfo();
        story.setId(storyId);
        story.setCollectionId(collectId);
        return StoryHistoryInfo.createHistoryByStoryInfo(story, 0, 0, 1);
    }

    @Test
    public void collectionCountsReadBackFromTheFileAfterTheAppStartsAgain() throws Exception {
        // The count stored under key 8 is expected back from query(8) after restart.
        db().collectionDB().refresh(new CollectionCountInfo(8, 12));
        restart();
        // The tourist database is the file named "kada", and it must exist on disk, not only in
        // memory.
        assertTrue(KaDaApplication.getInstance().getDatabasePath("kada").exists());
        assertEquals(12, db().collectionDB().query(8).getCount());
    }

    @Test
    public void historyKeepsOneRowPerItemAndListsTheNewestOfEachCollection() throws Exception {
        // Each entry is {bookId, collectId, time}; the page is time / 100, so book 1 is first
        // stored at page 1, time 100, then again at page 5, time 500.
        long[][] reads = {{1, 0, 100}, {2, 5, 200}, {3, 5, 300}, {4, 0, 400}, {1, 0, 500}};
        for (long[] r : reads) {
            ReadingHistory h = read(r[0], r[1], (int) r[2] / 100);
            h.setLastReadTime(r[2]);
            db().historyDB().refresh(h);
        }
        ReadingHistory latest = read(9, 0, 1);
        latest.setLastReadTime(600L);
        db().historyDB().refresh(latest);
        ReadingHistory noCollection = read(8, 0, 1);
        // A null collection id; the assertions below expect this book not to be among the rows
        // afterwards.
        noCollection.setCollectId(null);
        db().historyDB().refresh(noCollection);
        db().listenHistoryDB().refresh(listen(21, 8));
        // The same story listened to twice must leave one row holding the later position, 40.
        ListenHistory again = listen(21, 8);
        again.setReadCurrentTime(40);
        db().listenHistoryDB().refresh(again);
        restart();

        // Five rows: books 1, 2, 3, 4 and 9, book 1's second write replacing its first.
        assertEquals(5, db().historyDB().count());
        // Newest first, with collection 5 reduced to its newest book while books of collection 0
        // stand alone: 9 (600), 1 (500, page 5), 4 (400), 3 (300).
        List<ReadingHistory> newest = db().historyDB().query(-1);
        assertEquals(9, newest.get(0).getBookId());
        assertEquals(1, newest.get(1).getBookId());
        assertEquals(5, (int) newest.get(1).getReadCurrentPage());
        assertEquals(4, newest.get(2).getBookId());
        assertEquals(3, newest.get(3).getBookId());
        assertEquals(4, newest.size());
        // With 2 the list stops at two rows.
        assertEquals(2, db().historyDB().query(2).size());
        // Book 3 at time 300 is newer than book 2 at 200.
        assertEquals(3, db().historyDB().queryCollectHistory(5).getBookId());
        List<ListenHistory> listens = db().listenHistoryDB().query(-1);
        assertEquals(1, listens.size());
        assertEquals(40, listens.get(0).getReadCurrentTime());

        // deleteAll must reach the file: after another restart the count is 0.
        db().historyDB().deleteAll();
        restart();
        assertEquals(0, db().historyDB().count());
    }

    @Test
    public void downloadRecordsAreOnePerItemListedByTypeAndResetWhenTheAppStarts() throws Exception {
        DownloadManager manager = DownloadManager.getInstance();
        DatabaseManager.DownloadDB downloads = db().downloadDB();
        // Built from JSON, each model has only its id and name set.
        downloads.initialDownloadInfo(gson.fromJson("{\"bookId\":31,\"name\":\"Moon\"}", BookInfo.class));
        downloads.initialDownloadInfo(gson.fromJson("{\"collectId\":7,\"name\":\"Stars\"}", BookCollectionDetailInfo.class));
        downloads.initialDownloadInfo(gson.fromJson("{\"collectId\":6,\"name\":\"Songs\"}", StoryCollectionDetail.class));
        downloads.setItemStatus(3, 31L, 3);
        downloads.setItemStatus(4, 7L, 3);
        downloads.setItemStatus(2, 6L, 2);
        assertEquals(7, manager.listBooks(true).get(0).getItemId());
        assertEquals(31, manager.listBooks(true).get(1).getItemId());
        assertTrue(manager.isStoryCollectDownloading(6));
        try {
            // A status of 9 must throw; any RuntimeException passes.
            downloads.setItemStatus(3, 31L, 9);
            fail("an unknown status is refused");
        } catch (RuntimeException expected) {
        }

        // Initialising book 31 again is expected to reset its record, so after restart it counts
        // as unfinished.
        downloads.initialDownloadInfo(gson.fromJson("{\"bookId\":31,\"name\":\"Moon\"}", BookInfo.class));
        restart();
        // The new DownloadManager no longer sees story collection 6 as downloading, and its record
        // now holds status 0.
        assertFalse(DownloadManager.getInstance().isStoryCollectDownloading(6));
        assertTrue(db().downloadDB().haveRecorderEqualToStatus(2, 6, 0));
        assertFalse(DownloadManager.getInstance().isBookDownloadFinished(31));
        assertEquals(2, DownloadManager.getInstance().unCompeteItemsCount());
        assertEquals(1, DownloadManager.getInstance().listBooks(true).size());

        DownloadManager.getInstance().removeBookCollection(7);
        // Expected to drop book 31 while story collection 6 stays listed.
        db().downloadDB().removeAllUnCompleteItems(false);
        restart();
        assertEquals(0, DownloadManager.getInstance().listBooks(true).size());
        assertEquals(0, DownloadManager.getInstance().listBooks(false).size());
        assertEquals(1, DownloadManager.getInstance().listStoryCollections(false).size());
    }

    @Test
    public void loginOpensTheUsersOwnDatabaseTakingOverTheFileOfItsLoginName() throws Exception {
        db().historyDB().refresh(read(1, 0, 1));
        // Book 1 was written as the tourist; book 2 goes to the database of the login name
        // switched to here.
        db().switchLoggedInUserDatabase("alice", "none");
        db().historyDB().refresh(read(2, 0, 1));
        restart();

        // Logging in as 1001 with the earlier login name takes over that name's file: its rows now
        // live in kada_1001 and the old file is gone.
        db().switchLoggedInUserDatabase("1001", "alice");
        assertEquals(2, db().historyDB().query(-1).get(0).getBookId());
        assertTrue(KaDaApplication.getInstance().getDatabasePath("kada_1001").exists());
        assertFalse(KaDaApplication.getInstance().getDatabasePath("kada_alice").exists());
        // The tourist file still holds only book 1; switching back to 1001 finds book 2 again.
        db().switchTouristDatabase();
        assertEquals(1, db().historyDB().count());
        assertEquals(1, db().historyDB().query(-1).get(0).getBookId());
        db().switchLoggedInUserDatabase("1001", "alice");
        assertEquals(2, db().historyDB().query(-1).get(0).getBookId());
    }

    @Test
    public void upgradeFromSchema15MovesTheItemStatusTablesIntoDownloadRecords() throws Exception {
        // In a fresh test environment the databases folder may not exist, and SQLite does not
        // create parent folders.
        KaDaApplication.getInstance().getDatabasePath("kada").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(KaDaApplication.getInstance().getDatabasePath("kada"), null);
        CollectionItemStatusDao.createTable(old, false);
        old.execSQL("CREATE TABLE BOOK_COLLECTION_ITEM_STATUS (BOOK_ID INTEGER PRIMARY KEY, COLLECT_ID INTEGER, DOWNLOADFINISHED INTEGER)");
        old.execSQL("INSERT INTO COLLECTION_ITEM_STATUS (STORY_ID, COLLECT_ID, DOWNLOADFINISHED) VALUES (?, ?, ?)", new Object[]{51, 9, 1});
        old.execSQL("INSERT INTO COLLECTION_ITEM_STATUS (STORY_ID, COLLECT_ID, DOWNLOADFINISHED) VALUES (?, ?, ?)", new Object[]{52, 9, 0});
        old.execSQL("INSERT INTO BOOK_COLLECTION_ITEM_STATUS (BOOK_ID, COLLECT_ID, DOWNLOADFINISHED) VALUES (?, ?, ?)", new Object[]{61, 0, 1});
        // Version 15 is stamped last and the file closed, so the first db() call below opens it as
        // an older file.
        old.setVersion(15);
        old.close();

        // A count of 0 with no error shows reading history is readable even though the old file
        // had no such table.
        assertEquals(0, db().historyDB().count());
        // Story 51, stored finished, and book 61 come over as finished; story 52, stored
        // unfinished, does not.
        assertTrue(DownloadManager.getInstance().isStoryDownloadFinished(51));
        assertFalse(DownloadManager.getInstance().isStoryDownloadFinished(52));
        assertTrue(db().downloadDB().haveRecorderEqualToStatus(1, 52, 1));
        assertTrue(DownloadManager.getInstance().isBookDownloadFinished(61));
        assertEquals(9, db().downloadDB().listStories(3, true).get(0).getParentId());
    }

    @Test
    public void readingHistoryOfAnOlderSchemaWithoutThePageColumnsIsKeptOnUpgrade() throws Exception {
        KaDaApplication.getInstance().getDatabasePath("kada").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(KaDaApplication.getInstance().getDatabasePath("kada"), null);
        // The table has only these columns, and the row sets only BOOK_ID, COLLECT_ID and
        // LAST_READ_TIME.
        old.execSQL("CREATE TABLE READING_HISTORY (_id INTEGER PRIMARY KEY AUTOINCREMENT, BOOK_ID INTEGER NOT NULL, COLLECT_ID INTEGER, "
                + "COVER_URL TEXT, LAST_READ_TIME INTEGER NOT NULL, READ_TIME INTEGER, STATUS INTEGER, VERSION INTEGER)");
        old.execSQL("INSERT INTO READING_HISTORY (BOOK_ID, COLLECT_ID, LAST_READ_TIME) VALUES (?, ?, ?)", new Object[]{71, 0, 100});
        old.setVersion(15);
        old.close();

        assertEquals(1, db().historyDB().count());
        assertEquals(71, db().historyDB().query(-1).get(0).getBookId());
    }

    @Test
    public void taskValuesAddUpPerKeyAndAreHandedOutOnce() throws Exception {
        // Each row is {taskId, 10, key, value}; task 1 key a sums 3 + 2 = 5, task 1 key b gives 1
        // and task 2 key a gives 1, so two tasks come back.
        Object[][] rows = {{1L, 10L, "a", 3L}, {1L, 10L, "a", 2L}, {1L, 10L, "b", 1L}, {2L, 10L, "a", 1L}};
        for (Object[] r : rows) {
            db().taskDB().refresh(new Task(null, (Long) r[0], (Long) r[1], 1, (String) r[2], (Long) r[3], 0L));
        }
        restart();

        List<CommitTaskInfo> commits = db().taskDB().loadTaskList();
        assertEquals(2, commits.size());
        assertEquals(Long.valueOf(1), commits.get(0).getTaskId());
        assertEquals("a", commits.get(0).getReadVar().get(0).getKey());
        assertEquals(Long.valueOf(5), commits.get(0).getReadVar().get(0).getValue());
        assertEquals(Long.valueOf(1), commits.get(0).getReadVar().get(1).getValue());
        assertEquals(Long.valueOf(1), commits.get(1).getReadVar().get(0).getValue());
        // After being handed out once, the list is gone: another load returns null rather than an
        // empty list.
        restart();
        assertNull(db().taskDB().loadTaskList());
    }

    @Test
    public void finishedBooksWaitForTheSyncAndAreHandedOutOnce() throws Exception {
        // Books 11 and 12 are saved as finished with collect ids 0 and 5; a separate
        // ReadingBooksInfo row holds book 13.
        TrackingHelper.save(11, 0);
        TrackingHelper.save(12, 5);
        TrackingHelper.ReadingBooksInfo session = new TrackingHelper.ReadingBooksInfo();
        session.setBookId(13L);
        TrackingHelper.save(session);
        restart();

        // the reading stats of a type count the tracked rows of that type
        assertEquals(2, db().readingStatDB().count(TrackingHelper.TRACKING_TYPE_ReadingComplete));
        List<Tracking> finished = TrackingHelper.loadReadingComplete(-1);
        assertEquals(2, finished.size());
        // The order of the two rows is not fixed, so the row whose data is "12" is found by value.
        assertEquals(Long.valueOf(5), finished.get("12".equals(finished.get(0).getData()) ? 0 : 1).getCollectId());
        restart();
        // Loading the finished books took them out, while the ReadingBooksInfo row for book 13 is
        // still there.
        assertEquals(0, TrackingHelper.loadReadingComplete(-1).size());
        assertEquals(Long.valueOf(13), TrackingHelper.loadReadingBooksInfo(-1).get(0).getBookId());
    }
}

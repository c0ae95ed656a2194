/*
 * Stores downloadable story, book and collection records in a SQLite table through greenDAO and
 * answers queries about them. Writes and callback-based reads run on daemon threads from the
 * thread service, and their results are posted to callbacks on the main looper. The count and list
 * methods instead run on the caller's thread and return directly. All database access goes through
 * one shared DaoSession and holds one shared monitor, so a synchronous query waits for any
 * background write already in progress. Each record keeps the model's JSON, its item id and type,
 * display name, cover URL, a status code and a last-modified time set on insert, which the list
 * queries sort by.
 */
package com.caldevio.kada.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.android.services.ProxyRegistry;
import com.caldevio.android.thread.ThreadService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.db.download.dao.DaoMaster;
import com.caldevio.kada.db.download.dao.DaoSession;
import com.caldevio.kada.db.download.dao.DownloadInfoDao;
import com.caldevio.kada.db.download.entity.DownloadInfo;
import com.caldevio.kada.main.model.BookCollectionDetailInfo;
import com.caldevio.kada.main.model.BookInfo;
import com.caldevio.kada.main.model.StoryCollectionDetail;
import com.caldevio.kada.main.model.StoryInfo;
import com.caldevio.kada.main.utils.SafeHandler;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

// Item types: 1 story, 2 story collection, 3 book, 4 book collection
public class DownloadStore {

    /**
     * Database file name passed to the open helper; changing it opens a new, empty database.
     */
    public static final String DB_NAME = "downloads";

    /**
     * Single session created in the constructor and shared by every method; all access to it
     * happens while holding lock.
     */
    private DaoSession daoSession;
    /**
     * Kept alongside the session it produced; the session is the object the methods actually use.
     */
    private DaoMaster daoMaster;

    /**
     * Looked up from ProxyRegistry under the key "thread_service"; every asynchronous method hands
     * its Runnable to executeDaemon with a task name.
     */
    private ThreadService threadService;

    /**
     * Bound to the main looper, so every callback posted through it runs on the main thread no
     * matter which worker finished the query.
     */
    SafeHandler mainHandler;

    /**
     * Zero-length array used only as a monitor. Java monitors are reentrant, so insertItem can
     * take it again while a save task already holds it.
     */
    private byte[] lock = new byte[0];

    /**
     * The database is opened with getWritableDatabase on the constructing thread, so disk I/O and
     * any table creation or upgrade happen here. The constructor also requires
     * KaDaApplication.getInstance() to return a usable context at that point.
     */
    public DownloadStore() {
        threadService = (ThreadService) ProxyRegistry.getDefault().getProxy("thread_service");
        mainHandler = new SafeHandler(Looper.getMainLooper());

        DownloadOpenHelper helper = new DownloadOpenHelper(KaDaApplication.getInstance(), DB_NAME, null);
        SQLiteDatabase db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newDaoSession();
    }

    private DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * Creates the schema on first open and rebuilds it from scratch whenever the schema version
     * changes.
     */
    private static class DownloadOpenHelper extends DaoMaster.OpenHelper {
        public DownloadOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The true flag makes creation skip tables that already exist.
            DaoMaster.createAllTables(db, true);
        }

        /**
         * No migration is done: dropping and recreating every table discards all stored download
         * records whenever the schema version changes.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            DaoMaster.dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Removes every row of every item type on a background thread. No callback is given, so
     * callers cannot tell when the delete has finished.
     */
    public void clearAll() {
        threadService.executeDaemon(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    DownloadInfoDao downloadInfoDao = getDaoSession().getDownloadInfoDao();
                    QueryBuilder<DownloadInfo> builder = downloadInfoDao.queryBuilder();
                    // The builder above is not used; deleteAll removes rows regardless of type or
                    // status.
                    downloadInfoDao.deleteAll();
                }
            }
        }, "deleteAll");
    }

    /**
     * Deletes all book (type 3) and book collection (type 4) rows on a background thread, whatever
     * their status.
     */
    public void deleteBookItems() {
        threadService.executeDaemon(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    DownloadInfoDao downloadInfoDao = getDaoSession().getDownloadInfoDao();
                    QueryBuilder<DownloadInfo> builder = downloadInfoDao.queryBuilder();
                    builder.whereOr(DownloadInfoDao.Properties.itemType.eq(3), DownloadInfoDao.Properties.itemType.eq(4));
                    // Runs a single SQL DELETE; entities the session has already loaded stay
                    // attached, so objects held elsewhere are not cleared from the identity scope.
                    builder.buildDelete().executeDeleteWithoutDetachingEntities();
                }
            }
        }, "deleteAllBook");
    }

    /**
     * Deletes all story (type 1) and story collection (type 2) rows on a background thread,
     * whatever their status.
     */
    public void deleteStoryItems() {
        threadService.executeDaemon(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    DownloadInfoDao downloadInfoDao = getDaoSession().getDownloadInfoDao();
                    QueryBuilder<DownloadInfo> builder = downloadInfoDao.queryBuilder();
                    builder.whereOr(DownloadInfoDao.Properties.itemType.eq(1), DownloadInfoDao.Properties.itemType.eq(2));
                    builder.buildDelete().executeDeleteWithoutDetachingEntities();
                }
            }
        }, "deleteAllStory");
    }

    /**
     * Looks up a row by the pair (item id, item type) and reports the result through
     * InsertCallback.onInserted on the main thread. When nothing is found it reports id 0 and
     * status -1. Otherwise it reports the first matching row's primary key and status. For
     * example, a stored story with itemId 42 at primary key 7 and status 2 yields onInserted(7,
     * 2).
     */
    public void checkItemExist(final long id, final int itemType, final InsertCallback callback) {
        threadService.executeDaemon(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    DownloadInfoDao downloadInfoDao = getDaoSession().getDownloadInfoDao();
                    // Both conditions passed to one where call are combined with AND, so the same
                    // item id under a different type does not match.
                    QueryBuilder<DownloadInfo> builder = downloadInfoDao.queryBuilder().where(DownloadInfoDao.Properties.itemId.eq(id),DownloadInfoDao.Properties.itemType.eq(itemType));
                    final List<DownloadInfo> list = builder.build().list();
                    // The list is captured and handed to the main thread; the main-thread runnable
                    // reads only the values it already holds.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (list == null || list.size()<=0) {
                                if (callback != null) {
                                    // Zero and -1 are the values this method uses to mean "not
                                    // stored".
                                    callback.onInserted(0, -1);
                                }
                            }else{
                                if(callback != null){
                                    callback.onInserted(list.get(0).getId(), list.get(0).getStatus());
                                }
                            }
                        }
                    });
                }
            }

        }, "checkItemExist");
    }

    /**
     * Shortcut that saves a story with status 0.
     */
    public void saveStory(StoryInfo storyInfo, InsertCallback callback) {
        saveStory(storyInfo, 0, callback);
    }

    /**
     * Shortcut that saves a story collection with status 0.
     */
    public void saveStory(StoryCollectionDetail storyCollectionInfo, InsertCallback callback) {
        saveStory(storyCollectionInfo, 0, callback);
    }

    /**
     * Serializes the story to JSON and stores it as an item of type 1 keyed by its story id, then
     * reports the new row through the callback on the main thread.
     */
    public void saveStory(final StoryInfo storyInfo, final int status, final InsertCallback callback) {
        threadService.executeDaemon(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    long contentId = storyInfo.getStoryId();
                    Gson gson = new Gson();
                    // The TypeToken passes StoryInfo as the declared type, so Gson writes the
                    // fields of that class into the data column.
                    String gsonStr = gson.toJson(storyInfo, new TypeToken<StoryInfo>() {}.getType());
                    DownloadInfo percentInfo = new DownloadInfo();
                    percentInfo.setData(gsonStr);
                    percentInfo.setItemId(contentId);
                    percentInfo.setItemType(1);
                    percentInfo.setItemName(storyInfo.getName());
                    percentInfo.setCoverUrl(storyInfo.getCoverUrl());
                    // The status is stored exactly as given; the two-argument overload passes 0.
                    percentInfo.setStatus(status);
                    // Called while already holding lock; insertItem takes the same monitor again,
                    // which the reentrant lock allows.
                    insertItem(percentInfo, callback);
                }
            }
        }, "saveStory");
    }

    /**
     * Same sequence as the story overload, but keyed by the collection id and stored with item
     * type 2.
     */
    public void saveStory(final StoryCollectionDetail storyCollectionInfo, final int status, final InsertCallback callback) {
        threadService.executeDaemon(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    long contentId = storyCollectionInfo.getCollectId();
                    Gson gson = new Gson();
                    String gsonStr = gson.toJson(storyCollectionInfo, new TypeToken<StoryCollectionDetail>() {}.getType());
                    DownloadInfo percentInfo = new DownloadInfo();
                    percentInfo.setData(gsonStr);
                    percentInfo.setItemId(contentId);
                    percentInfo.setItemType(2);
                    percentInfo.setItemName(storyCollectionInfo.getName());
                    percentInfo.setCoverUrl(storyCollectionInfo.getCoverUrl());
                    percentInfo.setStatus(status);
                    insertItem(percentInfo, callback);
                }
            }
        }, "saveStoryCollectInfo");
    }

    /**
     * Serializes a book to JSON and stores it as item type 3 keyed by its book id, then reports
     * the row id and status through the callback on the main thread.
     */
    public void saveBook(final BookInfo bookInfo, final int status, final InsertCallback callback){
        threadService.executeDaemon(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    long contentId = bookInfo.getBookId();
                    Gson gson = new Gson();
                    String gsonStr = gson.toJson(bookInfo, new TypeToken<BookInfo>(){}.getType());
                    DownloadInfo percentInfo = new DownloadInfo();
                    percentInfo.setData(gsonStr);
                    percentInfo.setItemId(contentId);
                    percentInfo.setItemType(3);
                    percentInfo.setItemName(bookInfo.getName());
                    percentInfo.setCoverUrl(bookInfo.getCoverUrl());
                    percentInfo.setStatus(status);
                    insertItem(percentInfo, callback);
                }
            }
        }, "saveBookInfo");
    }

    /**
     * Shortcut that saves a book with status 0.
     */
    public void saveBook(BookInfo bookInfo, InsertCallback callback){
        saveBook(bookInfo, 0, callback);
    }

    /**
     * Serializes a book collection to JSON and stores it as item type 4 keyed by its collection
     * id; the callback works the same way as in the other save methods.
     */
    public void saveBookCollection(final BookCollectionDetailInfo bookCollectionInfo, final int status, InsertCallback callback){
        threadService.executeDaemon(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    long contentId = bookCollectionInfo.getCollectId();
                    Gson gson = new Gson();
                    String gsonStr = gson.toJson(bookCollectionInfo, new TypeToken<BookCollectionDetailInfo>(){}.getType());
                    DownloadInfo percentInfo = new DownloadInfo();
                    percentInfo.setData(gsonStr);
                    percentInfo.setItemId(contentId);
                    percentInfo.setItemType(4);
                    percentInfo.setItemName(bookCollectionInfo.getName());
                    percentInfo.setCoverUrl(bookCollectionInfo.getCoverUrl());
                    percentInfo.setStatus(status);
                    insertItem(percentInfo, callback);
                }
            }
        }, "saveBookCollectDetailInfo");
    }

    /**
     * Shortcut that saves a book collection with status 0.
     */
    public void saveBookCollection(BookCollectionDetailInfo bookCollectionInfo, InsertCallback callback){
        saveBookCollection(bookCollectionInfo, 0, callback);
    }

    /**
     * Shared final step of every save method: it stamps the time, writes the row, and posts the
     * row id and status to the callback on the main thread. It must be given a fully populated
     * DownloadInfo.
     */
    private void insertItem(DownloadInfo downloadInfo, InsertCallback callback) {
        synchronized (lock) {
            DownloadInfoDao downloadInfoDao = getDaoSession().getDownloadInfoDao();
            // lastMod is set only here, so the list methods that sort by lastMod reflect when a
            // row was last inserted, not when its status last changed.
            downloadInfo.setLastMod(System.currentTimeMillis());
            // insertOrReplace replaces a row that has the same primary key and returns that row's
            // id, which is what the callback receives.
            final long id = downloadInfoDao.insertOrReplace(downloadInfo);
            // The callback fires only after the write has returned, so a caller that reads the row
            // from inside the callback sees it.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(callback != null){
                        callback.onInserted(id, downloadInfo.getStatus());
                    }
                }
            });
        }
    }

    /**
     * Sets one status on every story or story collection whose item id is in contentIds, on a
     * background thread with no callback. Book rows with the same item ids are left alone.
     */
    public void saveItemsStatus(final List<Long> contentIds, final int status) {
        threadService.executeDaemon(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    DownloadInfoDao downloadInfoDao = getDaoSession().getDownloadInfoDao();
                    QueryBuilder<DownloadInfo> builder = downloadInfoDao.queryBuilder();
                    // Matches on the item id column, not the primary key; one content id can match
                    // both a type 1 and a type 2 row.
                    builder.where(DownloadInfoDao.Properties.itemId.in(contentIds));
                    // The OR group is ANDed with the IN condition above. For ids [5, 9] with rows
                    // (5, type 1) and (5, type 3), only the type 1 row is selected.
                    builder.whereOr(DownloadInfoDao.Properties.itemType.eq(1), DownloadInfoDao.Properties.itemType.eq(2));
                    final List<DownloadInfo> list = builder.build().list();
                    if (list != null) {
                        for (DownloadInfo downloadInfo : list) {
                            downloadInfo.setStatus(status);
                        }
                        // All modified rows are written back in one transaction. lastMod is not
                        // changed, so sort order stays the same.
                        downloadInfoDao.insertOrReplaceInTx(list);
                    }
                }

            }
        }, "saveItemsStatus");
    }

    /**
     * Despite the parameter name, the match is on the primary key id, the value that save methods
     * pass to InsertCallback. If no row has that key, nothing happens.
     */
    public void saveStatus(final long contentId, final int status) {
        threadService.executeDaemon(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    DownloadInfoDao downloadInfoDao = getDaoSession().getDownloadInfoDao();

                    QueryBuilder<DownloadInfo> builder = downloadInfoDao.queryBuilder().where(DownloadInfoDao.Properties.id.eq(contentId));

                    // This builder is the one executed; the query returns at most one row because
                    // id is the key.
                    QueryBuilder<DownloadInfo> where = downloadInfoDao.queryBuilder().where(DownloadInfoDao.Properties.id.eq(contentId));
                    List<DownloadInfo> list = where.build().list();
                    if (list != null && list.size() > 0) {
                        DownloadInfo downloadInfo = list.get(0);
                        downloadInfo.setStatus(status);
                        // Rewrites the whole row with the new status; every other column keeps the
                        // value it was loaded with.
                        downloadInfoDao.insertOrReplaceInTx(downloadInfo);
                    }
                }
            }
        }, "saveStatus");
    }

    /**
     * Moves every row with status 2, of any item type, back to status 0 on a background thread.
     */
    public void resetUnCompleteItems() {
        threadService.executeDaemon(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    DownloadInfoDao downloadInfoDao = getDaoSession().getDownloadInfoDao();
                    QueryBuilder<DownloadInfo> builder = downloadInfoDao.queryBuilder();
                    // Only status 2 is reset; rows in any other status keep it.
                    builder.where(DownloadInfoDao.Properties.status.eq(2));
                    builder.orderDesc(DownloadInfoDao.Properties.lastMod).build();
                    final List<DownloadInfo> list = builder.build().list();
                    if (list != null && list.size() > 0) {
                        for (DownloadInfo downloadInfo : list) {
                            // Status changes are made on the loaded entities and take effect only
                            // when the list is written below.
                            downloadInfo.setStatus(0);
                        }
                    }
                    DownloadInfoDao downloadInfoDao1 = getDaoSession().getDownloadInfoDao();
                    // Writes the whole list back in one transaction using the same session's DAO.
                    downloadInfoDao1.insertOrReplaceInTx(list);
                }
            }
        }, "resetUnCompleteItems");
    }

    /**
     * Deletes by primary key id, the value reported to InsertCallback, not by item id.
     */
    public void delete(final long contentId) {
        threadService.executeDaemon(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    getDaoSession().getDownloadInfoDao().deleteByKey(contentId);
                }
            }
        }, "delete");
    }

    /**
     * Loads a row by primary key on a background thread and delivers it, or null when absent, to
     * the callback on the main thread. No query result is posted when the callback is null.
     */
    public void query(final long contentId, final ItemCallback callback) {
        threadService.executeDaemon(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    DownloadInfo performanceInfo = null;

                    DownloadInfoDao downloadInfoDao = getDaoSession().getDownloadInfoDao();
                    QueryBuilder<DownloadInfo> builder = downloadInfoDao.queryBuilder();
                    // Primary key match, so the list holds zero or one element.
                    builder.where(DownloadInfoDao.Properties.id.eq(contentId));
                    List<DownloadInfo> list = builder.build().list();
                    if (list != null && list.size() > 0) {
                        performanceInfo = list.get(0);
                    }
                    if (callback != null) {
                        final DownloadInfo result = performanceInfo;
                        // The result is captured in a final local so the main-thread runnable can
                        // read it after the lock is released.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onItemLoaded(result);
                            }
                        });

                    }
                }
            }
        }, "query");
    }

    /**
     * Delivers, on the main thread, every row whose status is not 3 and whose item id and item
     * type are both non-zero, across all four types.
     */
    public void listAllUnCompleteItems(final ItemListCallback callback) {
        threadService.executeDaemon(new Runnable() {
            @Override
            public void run() {
                // Declared outside the lock so the lock can be released before the result is
                // posted.
                List<DownloadInfo> items = null;
                synchronized (lock) {
                    DownloadInfoDao downloadInfoDao = getDaoSession().getDownloadInfoDao();
                    QueryBuilder<DownloadInfo> builder = downloadInfoDao.queryBuilder();
                    builder.where(DownloadInfoDao.Properties.status.notEq(3),
                            DownloadInfoDao.Properties.itemId.notEq(0),
                            DownloadInfoDao.Properties.itemType.notEq(0));
                    items = builder.build().list();
                }
                // The query runs even when the callback is null; only the posting is skipped.
                if (callback != null) {
                    final List<DownloadInfo> finalPerformanceInfoList = items;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onItemsLoaded(finalPerformanceInfoList);
                        }
                    });

                }
            }
        }, "listAllUnCompleteItems");
    }

    /**
     * Deletes rows whose status is not 3. When includeCollection is true every item type is
     * affected; when false only stories (1) and books (3) are removed and collection rows survive.
     */
    public void removeAllUnCompleteItems(final boolean includeCollection) {
        threadService.executeDaemon(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    DownloadInfoDao downloadInfoDao = getDaoSession().getDownloadInfoDao();
                    QueryBuilder<DownloadInfo> builder = downloadInfoDao.queryBuilder();
                    // Any status other than 3 qualifies, including 0 and 2.
                    builder.where(DownloadInfoDao.Properties.status.notEq(3));
                    if (!includeCollection) {
                        // The OR group is ANDed with the status condition, producing status != 3
                        // AND (type 1 OR type 2... ) restricted here to types 1 and 3.
                        builder.whereOr(DownloadInfoDao.Properties.itemType.eq(1), DownloadInfoDao.Properties.itemType.eq(3));
                    }
                    builder.buildDelete().executeDeleteWithoutDetachingEntities();
                }
            }
        }, "removeAllUnCompleteItems");
    }

    /**
     * Changes story and book collections (types 2 and 4) that have status 2 to status 4, on a
     * background thread.
     */
    public void initialAllUnCompleteCollection() {
        threadService.executeDaemon(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {

                    DownloadInfoDao downloadInfoDao = getDaoSession().getDownloadInfoDao();
                    QueryBuilder<DownloadInfo> builder = downloadInfoDao.queryBuilder();
                    builder.where(DownloadInfoDao.Properties.status.eq(2));
                    // The where and whereOr conditions combine with AND: status = 2 AND (type 2 OR
                    // type 4).
                    builder.whereOr(DownloadInfoDao.Properties.itemType.eq(2), DownloadInfoDao.Properties.itemType.eq(4));
                    List<DownloadInfo> list = builder.list();
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setStatus(4);
                        // Each row is updated separately rather than in one transaction, so a
                        // failure partway leaves earlier rows already changed.
                        downloadInfoDao.update(list.get(i));
                    }
                }
            }
        }, "initialAllUnCompleteCollection");
    }

    /**
     * Runs on the calling thread and blocks while any background task holds lock. It counts rows
     * using the same filter as listAllUnCompleteItems.
     */
    public long countUnCompleteItems() {
        synchronized (lock) {
            DownloadInfoDao downloadInfoDao = getDaoSession().getDownloadInfoDao();
            QueryBuilder<DownloadInfo> builder = downloadInfoDao.queryBuilder();
            // Rows with item id 0 or item type 0 are excluded from the count.
            builder.where(DownloadInfoDao.Properties.status.notEq(3),
                    DownloadInfoDao.Properties.itemId.notEq(0),
                    DownloadInfoDao.Properties.itemType.notEq(0));
            return builder.count();
        }
    }

    /**
     * Runs on the calling thread. It counts only collection rows (type 2 or 4) with status 2 and a
     * non-zero item id; single stories and books are not counted.
     */
    public long countFinishedItems() {
        synchronized (lock) {
            DownloadInfoDao downloadInfoDao = getDaoSession().getDownloadInfoDao();
            QueryBuilder<DownloadInfo> builder = downloadInfoDao.queryBuilder();
            // builder.or builds the type condition as one clause inside where, so the result is
            // status = 2 AND itemId != 0 AND (type 4 OR type 2).
            builder.where(DownloadInfoDao.Properties.status.eq(2),
                    DownloadInfoDao.Properties.itemId.notEq(0),
                    builder.or(DownloadInfoDao.Properties.itemType.eq(4),
                    DownloadInfoDao.Properties.itemType.eq(2)));
            return builder.count();
        }
    }

    /**
     * Returns, on the calling thread, story and story collection rows whose item id appears in
     * contentIds; book types are excluded.
     */
    public List<DownloadInfo> listItemsByIds(List<Long> contentIds) {
        synchronized (lock) {
            DownloadInfoDao downloadInfoDao = getDaoSession().getDownloadInfoDao();
            QueryBuilder<DownloadInfo> builder = downloadInfoDao.queryBuilder();
            builder.where(DownloadInfoDao.Properties.itemId.in(contentIds));
            // The type OR group is ANDed with the IN condition above.
            builder.whereOr(DownloadInfoDao.Properties.itemType.eq(1), DownloadInfoDao.Properties.itemType.eq(2));
            return builder.build().list();
        }
    }

    /**
     * Lists stories and story collections on the calling thread. When isFinished is true it
     * selects rows whose status equals the argument; otherwise it selects rows whose status
     * differs from it.
     */
    public List<DownloadInfo> listItemsByStatus(int status, boolean isFinished) {
        synchronized (lock) {
            List<DownloadInfo> list;
            DownloadInfoDao downloadInfoDao = getDaoSession().getDownloadInfoDao();
            if (isFinished) {
                QueryBuilder<DownloadInfo> builder2 = downloadInfoDao.queryBuilder();
                builder2.where(DownloadInfoDao.Properties.status.eq(status));
                builder2.whereOr(DownloadInfoDao.Properties.itemType.eq(1), DownloadInfoDao.Properties.itemType.eq(2));
                // Sorting by itemType descending puts collections (2) before single stories (1),
                // and each group is newest lastMod first. The build() result on this line is
                // discarded; the list comes from the next build.
                builder2.orderDesc(DownloadInfoDao.Properties.itemType).orderDesc(DownloadInfoDao.Properties.lastMod).build();
                list = builder2.build().list();
            } else {
                QueryBuilder<DownloadInfo> builder2 = downloadInfoDao.queryBuilder();
                // The not-equal branch; with status 3, for example, it returns every story row
                // whose status is anything but 3.
                builder2.where(DownloadInfoDao.Properties.status.notEq(status));
                builder2.whereOr(DownloadInfoDao.Properties.itemType.eq(1), DownloadInfoDao.Properties.itemType.eq(2));
                builder2.orderDesc(DownloadInfoDao.Properties.itemType).orderDesc(DownloadInfoDao.Properties.lastMod).build();
                list = builder2.build().list();
            }
            return list;
        }
    }

    /**
     * Same as listItemsByStatus but limited to story collections (type 2), sorted by lastMod
     * descending only.
     */
    public List<DownloadInfo> listStoryCollectionsByStatus(int status, boolean isFinished){
        synchronized (lock) {
            List<DownloadInfo> list;
            DownloadInfoDao downloadInfoDao = getDaoSession().getDownloadInfoDao();
            if (isFinished) {
                QueryBuilder<DownloadInfo> builder2 = downloadInfoDao.queryBuilder();
                // Both conditions in one where call are ANDed.
                builder2.where(DownloadInfoDao.Properties.status.eq(status), DownloadInfoDao.Properties.itemType.eq(2));
                builder2.orderDesc(DownloadInfoDao.Properties.lastMod).build();
                list = builder2.build().list();
            } else {
                QueryBuilder<DownloadInfo> builder2 = downloadInfoDao.queryBuilder();
                builder2.where(DownloadInfoDao.Properties.status.notEq(status), DownloadInfoDao.Properties.itemType.eq(2));
                builder2.orderDesc(DownloadInfoDao.Properties.lastMod).build();
                list = builder2.build().list();
            }
            return list;
        }
    }

    /**
     * Book counterpart of listItemsByIds: rows of type 3 or 4 whose item id is in bookIds, loaded
     * on the calling thread.
     */
    public List<DownloadInfo> listBookItemsByIds(List<Long> bookIds){
        synchronized (lock) {
            DownloadInfoDao downloadInfoDao = getDaoSession().getDownloadInfoDao();
            QueryBuilder<DownloadInfo> builder = downloadInfoDao.queryBuilder();
            builder.where(DownloadInfoDao.Properties.itemId.in(bookIds));
            // ANDed with the IN condition, so story rows sharing an id are excluded.
            builder.whereOr(DownloadInfoDao.Properties.itemType.eq(3), DownloadInfoDao.Properties.itemType.eq(4));
            return builder.build().list();
        }
    }

    /*
        返回图书和图书集列表，按类型和时间降序
     */
    public List<DownloadInfo> listBookItemsByStatus(int status, boolean isFinished){
        // isFinished works as in listItemsByStatus: true matches status == argument, false matches
        // status != argument.
        synchronized (lock) {
            List<DownloadInfo> list;
            DownloadInfoDao downloadInfoDao = getDaoSession().getDownloadInfoDao();
            if (isFinished){
                QueryBuilder<DownloadInfo> builder2 = downloadInfoDao.queryBuilder();
                builder2.where(DownloadInfoDao.Properties.status.eq(status));
                builder2.whereOr(DownloadInfoDao.Properties.itemType.eq(3), DownloadInfoDao.Properties.itemType.eq(4));
                // Descending itemType puts book collections (4) before books (3), each ordered
                // newest lastMod first.
                builder2.orderDesc(DownloadInfoDao.Properties.itemType).orderDesc(DownloadInfoDao.Properties.lastMod).build();
                list = builder2.build().list();
            }else {
                QueryBuilder<DownloadInfo> builder2 = downloadInfoDao.queryBuilder();
                builder2.where(DownloadInfoDao.Properties.status.notEq(status));
                builder2.whereOr(DownloadInfoDao.Properties.itemType.eq(3), DownloadInfoDao.Properties.itemType.eq(4));
                builder2.orderDesc(DownloadInfoDao.Properties.itemType).orderDesc(DownloadInfoDao.Properties.lastMod).build();
                list = builder2.build().list();
            }
            return list;
        }
    }

    /**
     * Lists only book collections (type 4) filtered by status on the calling thread, newest
     * lastMod first.
     */
    public List<DownloadInfo> listBookCollectionsByStatus(int status, boolean isFinished){
        synchronized (lock) {
            List<DownloadInfo> list;
            DownloadInfoDao downloadInfoDao = getDaoSession().getDownloadInfoDao();
            if (isFinished) {
                QueryBuilder<DownloadInfo> builder2 = downloadInfoDao.queryBuilder();
                // Both conditions in one where call are ANDed.
                builder2.where(DownloadInfoDao.Properties.status.eq(status), DownloadInfoDao.Properties.itemType.eq(4));
                builder2.orderDesc(DownloadInfoDao.Properties.lastMod).build();
                list = builder2.build().list();
            } else {
                QueryBuilder<DownloadInfo> builder2 = downloadInfoDao.queryBuilder();
                builder2.where(DownloadInfoDao.Properties.status.notEq(status), DownloadInfoDao.Properties.itemType.eq(4));
                builder2.orderDesc(DownloadInfoDao.Properties.lastMod).build();
                list = builder2.build().list();
            }
            return list;
        }
    }

    /**
     * Receives a single row, or null, on the main thread from query.
     */
    public interface ItemCallback {
        public void onItemLoaded(DownloadInfo info);
    }

    /**
     * Receives the list from listAllUnCompleteItems on the main thread.
     */
    public interface ItemListCallback {
        public void onItemsLoaded(List<DownloadInfo> itemList);
    }

    /**
     * Abstract class with an empty default so callers override only what they need. checkItemExist
     * reuses it, reporting id 0 and status -1 when nothing is stored.
     */
    public static abstract class InsertCallback {
        public void onInserted(long id, int status){

        }
    }
}

/*
 * Keeps the app's local SQLite storage through greenDAO. There is one main database per account,
 * switched when the login changes, and one shared downloads database. Callers get a table-specific
 * manager from an accessor such as historyDB() or taskDB(); the accessor first runs
 * ensureOpened(), which works out the file name from the stored login state and opens that file if
 * nothing is open. Each of the six user-database managers fetches the current DaoSession through
 * the singleton on every call, so its work lands in whichever database is open at that moment.
 * Opening is serialized on the DatabaseManager class monitor, and sessions of databases switched
 * away from are cached by name for reuse. The downloads database is created lazily, is not
 * switched per user, and stamps each row with the current user id instead.
 */
package com.caldevio.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.core.service.UserService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.coin.model.CommitTaskInfo;
import com.caldevio.kada.db.download.dao.DownloadInfoDao;
import com.caldevio.kada.db.download.entities.DownloadInfo;
import com.caldevio.kada.db.main.dao.CollectionCountInfoDao;
import com.caldevio.kada.db.main.dao.DaoMaster;
import com.caldevio.kada.db.main.dao.DaoSession;
import com.caldevio.kada.db.main.dao.ListenHistoryDao;
import com.caldevio.kada.db.main.dao.MedalDao;
import com.caldevio.kada.db.main.dao.ReadingHistoryDao;
import com.caldevio.kada.db.main.dao.ReadingStatDao;
import com.caldevio.kada.db.main.dao.TaskDao;
import com.caldevio.kada.db.main.dao.TrackingDao;
import com.caldevio.kada.db.main.entities.CollectionCountInfo;
import com.caldevio.kada.db.main.entities.ListenHistory;
import com.caldevio.kada.db.main.entities.ReadingHistory;
import com.caldevio.kada.db.main.entities.ReadingStat;
import com.caldevio.kada.db.main.entities.Task;
import com.caldevio.kada.db.main.entities.Tracking;
import com.caldevio.kada.download.DownloadStatus;
import com.caldevio.kada.main.model.BookCollectionDetailInfo;
import com.caldevio.kada.main.model.BookInfo;
import com.caldevio.kada.main.model.StoryCollectionDetail;
import com.caldevio.kada.main.model.StoryInfo;
import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.kada.main.utils.PrefsManager;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.logger.LogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 1) 维护内存中的数据库对象
 * 2) 切换用户时切换数据库，登录用户和游客分别维护自己的数据库，已打开的会话会被缓存复用
 * 3) 分发数据库的管理器到外部使用
 */
public class DatabaseManager {

    private static final String TAG = "DatabaseManager";
    /**
     * Event tags passed with the failure reports that the open helpers send through
     * UserHabitService when an upgrade or downgrade throws.
     */
    public static final String UMENG_TAG_DATABASEMANAGER = "DatabaseManager";
    public static final String UMENG_TAG_DATABASE_DOWNGRADE_ERROR = "DatabaseDowngradeError";
    /**
     * Created on the first getInstance() call and never replaced; the nested managers reach the
     * open database only through it.
     */
    private static DatabaseManager sInstance;

    /**
     * Base file name. The tourist database uses it as is, and a signed-in account's database
     * appends an underscore plus the user id or login name, e.g. kada_42.
     */
    private static final String DATABASE_NAME = "kada";

    /**
     * Volatile because the nested managers read it through isOpened() without taking any lock. It
     * is true only after a session has been created or taken from the cache.
     */
    private volatile boolean isOpened = false;
    /**
     * Written only while the DatabaseManager class monitor is held. Other threads that see it set
     * enter that monitor, which makes them wait for the open in progress to finish.
     */
    private boolean isOpeningDb = false;

    /**
     * Double-checked creation under the class monitor, so concurrent first calls build a single
     * instance.
     */
    public static DatabaseManager getInstance() {
        if (sInstance == null) {
            synchronized (DatabaseManager.class) {
                if (sInstance == null) {
                    sInstance = new DatabaseManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Built lazily by downloadDB(); its database file stays the same when the user switches.
     */
    private DownloadDB mDownloadDBManager;
    /**
     * Session of the current user database; every user-database manager fetches it on each call
     * through getDaoSession().
     */
    private DaoSession mDaoSession;
    /**
     * Full file name of the open database, e.g. kada_42. openDatabase() compares requests against
     * it to ignore repeats, and uses it as the cache key when switching away.
     */
    private String mCurrentDbName;

    /**
     * Sessions of databases opened earlier in this process, keyed by file name, so switching back
     * to an account skips reopening its file. The map is created on the first switch away from an
     * open session, with an initial capacity of three.
     */
    private Map<String, DaoSession> mConnectedSessions;
    /**
     * Serializes ensureOpened(), so only one thread works out the name and triggers the implicit
     * open.
     */
    private static final Object mEnsureLock = new Object();

    private DatabaseManager() {

    }

    /**
     * 登录用户切换了，打开对应的数据库
     *
     * @param newDbName 新数据库名的后缀
     * @param oldDbName 可能存在的老数据库名的后缀
     */
    public void switchLoggedInUserDatabase(String newDbName, String oldDbName) {
        // Both suffixes get the kada_ prefix. With newDbName 42 and oldDbName u1, the target is
        // kada_42 and kada_u1 is the file that may be renamed into it. A null oldDbName becomes
        // the text kada_null, so the rename check still runs for that name.
        LogHelper.d(TAG, "switchLoggedInUserDatabase");
        openDatabase("kada_"+oldDbName, "kada_"+newDbName);
    }

    /**
     * 未登录用户,不会有旧数据库存在.
     */
    public void switchTouristDatabase() {
        LogHelper.d(TAG, "switchTouristDatabase");
        // Passing no old name skips the rename step; the tourist database always uses the bare
        // base name.
        openDatabase(null, DATABASE_NAME);
    }

    /**
     * Makes dbName the current database. The whole sequence runs under the class monitor, the same
     * one that getDaoSession() and ensureOpened() enter to wait, so no manager picks up a
     * half-switched session. The steps run in this order: reject repeats, park the outgoing
     * session in the cache, reuse a cached session for dbName if there is one, and only otherwise
     * open the file.
     */
    private void openDatabase(String oldDbName, String dbName) {
        synchronized (DatabaseManager.class) {
            // A request for the database that is already current returns at once and leaves the
            // session and flags untouched.
            if (TextUtils.equals(dbName, mCurrentDbName)) {
                LogHelper.e(TAG, "重复打开数据库,不做响应：" + dbName);
                return;
            }

            // The flag is cleared before the monitor is released, and the monitor is re-entrant.
            // So it can only be seen set here by a nested call on the same thread, which is turned
            // away without switching.
            if (isOpeningDb) {
                LogHelper.e(TAG, "正在打开数据库的过程中，返回");
                return;
            }

            // From here to the end of the block isOpened is false. Managers that check it
            // therefore skip their work or return empty results instead of using the outgoing
            // session.
            isOpeningDb = true;
            isOpened = false;

            LogHelper.d(TAG, "openDatabase start：dbName=" + dbName + ",oldDbName=" + oldDbName);

            // The outgoing session is kept rather than closed. On the very first open, mDaoSession
            // and mCurrentDbName are both null, so nothing is cached.
            if (mDaoSession != null) {
                // 缓存之前的mDaoSession，以备后续直接使用
                if (mConnectedSessions == null) {
                    mConnectedSessions = new HashMap<String, DaoSession>(3);
                }

                // An existing entry for the name is left in place, so a database reached from the
                // cache is never stored twice.
                if (!mConnectedSessions.containsKey(mCurrentDbName)) {
                    mConnectedSessions.put(mCurrentDbName, mDaoSession);
                }
            }

            if (mConnectedSessions != null) {
                // 判断切换过的账号有没有记录,可以直接复用
                DaoSession connectedSession = mConnectedSessions.get(dbName);
                if (connectedSession != null) {
                    mDaoSession = connectedSession;
                    // On a cache hit the flags and name are updated and the method returns before
                    // touching any file, so the rename step below never runs for a database
                    // already opened in this process.
                    isOpened = true;
                    LogHelper.d(TAG, "open database done from cache : " + dbName);
                    mCurrentDbName = dbName;
                    isOpeningDb = false;
                    return;
                }
            }

            try {
                // Only logged-in switches pass an old name. renameDbIfNeed() may return the old
                // name when the rename fails; that file is then opened and becomes mCurrentDbName.
                if (!TextUtils.isEmpty(oldDbName)) {
                    dbName = renameDbIfNeed(oldDbName, dbName);
                }

                // getWritableDatabase() creates the file, or runs onCreate, onUpgrade or
                // onDowngrade on the helper below as the stored schema version requires. Only then
                // are a DaoMaster and a fresh DaoSession built on it.
                DatabaseOpenHelper helper = new DatabaseOpenHelper(KaDaApplication.getInstance(), dbName, null);
                SQLiteDatabase db = helper.getWritableDatabase();
                LogHelper.d(TAG, "db version == " + db.getVersion());
                DaoMaster daoMaster = new DaoMaster(db);
                mDaoSession = daoMaster.newSession();

                isOpened = true;
                LogHelper.d(TAG, "open database done for the first : " + dbName);

                // Recorded only after success. On failure the catch leaves isOpened false and
                // mCurrentDbName at its previous value, so the next manager accessor's
                // ensureOpened() tries to open again.
                mCurrentDbName = dbName;
            } catch (Throwable e) {
                LogHelper.e(TAG, "数据库打开异常：" + dbName);
                LogHelper.e(TAG, e);
            }
            // Cleared on both the success and the failure path, since the catch handles every
            // Throwable.
            isOpeningDb = false;
        }
    }

    /**
     * Returns the name to open. Take dbName kada_42 and oldDbName kada_u1. If kada_42 exists, it
     * is used. Otherwise, if kada_u1 exists, it is renamed to kada_42 in the same folder and
     * kada_42 is returned, or kada_u1 is returned if the rename fails. If neither file exists,
     * kada_42 is returned and the helper creates it. An existing new file always wins, so an old
     * file lying next to it is ignored.
     */
    private String renameDbIfNeed(String oldDbName, String dbName) {
        File newDbFile = KaDaApplication.getInstance().getDatabasePath(dbName);
        File oldDbFile = KaDaApplication.getInstance().getDatabasePath(oldDbName);
        if (newDbFile != null && newDbFile.exists()) {
            //新的数据库已经存在
             return dbName;
        } else if (oldDbFile != null && oldDbFile.exists()) {
            //旧的数据库存在
            LogHelper.d(TAG, "发现老数据库，进行改名");
            if (FileUtils.renameFileTo(oldDbFile.getPath(), oldDbFile.getParent() + File.separator + dbName)) {
                LogHelper.d(TAG, "改名成功");
                return dbName;
            } else {
                LogHelper.d(TAG, "改名失败");
                return oldDbName;
            }
        } else {
            //都不存在，应该后续就创建新的数据库啦
            LogHelper.d(TAG, "老数据库不存在");
            return dbName;
        }
    }

    /**
     * 数据库还没有open时，按当前登录状态自行打开对应的数据库
     */
    private void ensureOpened() {
        // Entering and at once leaving the class monitor blocks this thread until an open running
        // on another thread has finished, so the isOpened check below sees its result.
        if(isOpeningDb) {
            synchronized (DatabaseManager.class) {
                //仅同步一下
            }
        }
        // Fast path: once a database is open, no lock is taken.
        if (!isOpened) {
            synchronized (mEnsureLock) {
                // Rechecked under mEnsureLock because another thread may have opened the database
                // while this one waited for the lock.
                if (isOpened || isOpeningDb) {
                    return;
                }
                String dbName = DATABASE_NAME;
                String oldDbName = null;

                // The stored login flag chooses between the tourist file and the per-account file.
                // It defaults to false, which selects the plain kada database.
                boolean isLoggedIn = ((PrefsManager) ServiceProxyFactory.getProxy().getService("pres_manager")).getBoolean("login_state", false);

                if (isLoggedIn) {
                    String userId = UserService.getInstance().getCurrentUserId();
                    LogHelper.d(TAG, "currentUserId=" + userId);
                    // With user id 42 and login name u1, this opens kada_42 and offers kada_u1 for
                    // renaming. Data kept under the login-name file is thus carried over to the
                    // id-named one.
                    if (!TextUtils.isEmpty(userId)) {
                        dbName += "_" + userId;
                        oldDbName = DATABASE_NAME + "_" + UserService.getInstance().getUserLoginName();
                    } else {
                        // 没有userId时用loginName
                        LogHelper.d(TAG, "已登录却没有拿到userId, 应该是刚刚升级完成,先用老版本方式使用数据库");
                        // Without a user id, the login-name file (e.g. kada_u1) is opened directly
                        // with no rename. If the login name is empty too, the plain kada file is
                        // used even though the flag says logged in.
                        String loginName = UserService.getInstance().getUserLoginName();
                        if (!TextUtils.isEmpty(loginName)) {
                            dbName += "_" + loginName;
                        }
                    }
                }
                LogHelper.d(TAG, "数据库自行加载,dbName=" + dbName + ",oldDbName=" + oldDbName);
                // openDatabase() re-enters the class monitor itself and still ignores the request
                // if this name is already current.
                openDatabase(oldDbName, dbName);
            }
        }
    }

    /**
     * Nested managers call this before touching the session; unlike the public accessors, it never
     * triggers an open.
     */
    private boolean isOpened() {
        return isOpened;
    }

    /**
     * Double-checked on the class monitor, so the downloads file is opened once, on first use.
     * This is independent of ensureOpened() and of which user is signed in.
     */
    public DownloadDB downloadDB() {
        if (mDownloadDBManager == null) {
            synchronized (DatabaseManager.class) {
                if (mDownloadDBManager == null) {
                    mDownloadDBManager = new DownloadDB();
                }
            }
        }
        return mDownloadDBManager;
    }

    /**
     * Like the accessors further down, opens the current account's database on demand before
     * handing out the shared manager instance.
     */
    public ReadingHistoryDBManager historyDB() {
        ensureOpened();
        return mReadingHistoryDBManager;
    }

    /**
     * If an open is running, entering the class monitor waits for it to finish, so the caller gets
     * the new session rather than the outgoing one. Otherwise mDaoSession is read without locking,
     * and it is null if no open has succeeded yet.
     */
    private DaoSession getDaoSession() {
        if (isOpeningDb) {
            LogHelper.d(TAG, "打开数据库的过程中getDaoSession()");
            // 等待正在进行的打开过程结束
            synchronized (DatabaseManager.class) {
                LogHelper.d(TAG, "打开数据库完成，返回DaoSession()");
                return mDaoSession;
            }
        }
        return mDaoSession;
    }

    private void checkThread(String methodName) {
    }

    public void close() {
    }

    /**
     * Open helper for every per-user main database file; the file name is kept only for log and
     * report text.
     */
    public static class DatabaseOpenHelper extends DaoMaster.OpenHelper {

        private DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
            mDbName = name;
        }

        private final String mDbName;

        @Override
        public void onCreate(Database db) {
            LogHelper.i(TAG, "创建主数据库 [" + mDbName  + "]");
            // The true argument makes greenDAO use CREATE TABLE IF NOT EXISTS, so tables that
            // already exist are left alone.
            DaoMaster.createAllTables(db, true);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            try {
                LogHelper.i(TAG, "主数据库升级 [" + mDbName  + "] from version " + oldVersion + " to " + newVersion);
                // The four history indexes are dropped first, each in its own try so a missing
                // index does not stop the rest. The table creation step below can then rebuild
                // indexes from the current schema.
                dropIndex(db);
                try
                {
                    // The medal table is dropped, and it is not among the tables handed to the
                    // migration below, so its rows are not carried over.
                    MedalDao.dropTable(db, true);
                }
                catch (Throwable th) {
                    LogHelper.printStackTrace(th);
                }
                // Only these six tables are handed to VersionMigrationHelper, by DAO class; tables
                // absent from this list get no migration step.
                VersionMigrationHelper.migrate(db,
                        ReadingHistoryDao.class,
                        TrackingDao.class,
                        ReadingStatDao.class,
                        ListenHistoryDao.class,
                TaskDao.class,
                        CollectionCountInfoDao.class
                );
                // Runs after migration, so any table the new schema has and the old file lacked
                // gets created, while existing tables are skipped by IF NOT EXISTS.
                DaoMaster.createAllTables(db, true);
                // Receives the old version number and runs last, after all main tables exist.
                DataMigrationHelper.migrateDownloadData(db, oldVersion);
            } catch (Throwable th) {
                // Upgrade failures are logged and reported but not rethrown. The open therefore
                // continues, and the caller still gets a session on the partly upgraded database.
                LogHelper.e(TAG, mDbName + " onUpgrade err:" +  th.toString());
                UserHabitService.getInstance().trackHabit2Umeng(UserHabitService.newUserHabit(mDbName + " mainDb onUpgrade err:" +  th.toString(), UMENG_TAG_DATABASEMANAGER, TimeUtil.currentTime()));
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            LogHelper.i(TAG, "主数据库降级 [" + mDbName  + "] from version " + oldVersion + " to " + newVersion);
            // A downgrade drops and recreates every table, so all data in that user's file is
            // lost. A failure is only logged and reported, as with upgrades.
            try {
                Database db = new DaoMaster(sqLiteDatabase).getDatabase();
                DaoMaster.dropAllTables(db, true);
                DaoMaster.createAllTables(db, true);
            }catch (Throwable th){
                LogHelper.e(TAG, mDbName + "onDowngrade from version " + oldVersion + " to " + newVersion + " err: " + th.toString());
                UserHabitService.getInstance().trackHabit2Umeng(UserHabitService.newUserHabit(mDbName + " mainDb onUpgrade err:" +  th.toString(), UMENG_TAG_DATABASE_DOWNGRADE_ERROR, TimeUtil.currentTime()));
            }
        }

        /**
         * Each DROP INDEX has no IF EXISTS, so a missing index throws. Catching each statement
         * separately lets the remaining drops still run.
         */
        private void dropIndex(Database db) {
            try {
                LogHelper.d("greenDAO", "drop index IDX_READING_HISTORY_BOOK_ID. ");
                db.execSQL("DROP INDEX IDX_READING_HISTORY_BOOK_ID;");
            } catch (Throwable throwable) {
                LogHelper.e("greenDAO", "drop index failed. ", throwable);
            }

            try{
                LogHelper.d("greenDAO", "drop index IDX_READING_HISTORY_COLLECT_ID. ");
                db.execSQL("DROP INDEX IDX_READING_HISTORY_COLLECT_ID;");
            } catch (Throwable throwable) {
                LogHelper.e("greenDAO", "drop index failed. ", throwable);
            }

            try{
                LogHelper.d("greenDAO", "drop index IDX_LISTEN_HISTORY_COLLECT_ID. ");
                db.execSQL("DROP INDEX IDX_LISTEN_HISTORY_COLLECT_ID;");
            } catch (Throwable throwable) {
                LogHelper.e("greenDAO", "drop index failed. ", throwable);
            }

            try{
                LogHelper.d("greenDAO", "drop index IDX_LISTEN_HISTORY_STORY_ID. ");
                db.execSQL("DROP INDEX IDX_LISTEN_HISTORY_STORY_ID;");
            } catch (Throwable throwable) {
                LogHelper.e("greenDAO", "drop index failed. ", throwable);
            }
        }
    }


    /**
     * Access to the shared downloads database, kept in its own file with the download DaoMaster
     * schema and not switched per user; each row records the user id current at write time. A
     * DownloadInfo row stands for one item, identified by itemType 1 to 4 plus itemId.
     * setItemStatus, save and resetUnCompleteItems hold mDbLock; the other queries and deletes run
     * without it.
     */
    public static class DownloadDB {
        private static final String DOWNLOAD_DB_NAME = "downloads";
        /**
         * Static, so it also covers the constructor; it serializes the read-then-write sequences
         * that must not interleave.
         */
        private static final Object mDbLock = new Object();
        private com.caldevio.kada.db.download.dao.DaoSession mDownloadDaoSession;
        private final com.caldevio.kada.db.download.dao.DaoMaster mDownloadDaoMaster;
        private final DownloadInfoDao mDownloadInfoDao;
        private DownloadDB() {
            synchronized (mDbLock) {
                // DatabaseOpenHelper here resolves to the nested class declared at the end of
                // DownloadDB, which shadows the outer helper. The file therefore gets the download
                // schema and upgrade path.
                DatabaseOpenHelper helper = new DatabaseOpenHelper(KaDaApplication.getInstance(), DOWNLOAD_DB_NAME, null);
                SQLiteDatabase db = helper.getWritableDatabase();
                mDownloadDaoMaster = new com.caldevio.kada.db.download.dao.DaoMaster(db);
                mDownloadDaoSession = mDownloadDaoMaster.newSession();
                mDownloadInfoDao = mDownloadDaoSession.getDownloadInfoDao();
            }
        }
        com.caldevio.kada.db.download.dao.DaoSession getDaoSession() {
            return mDownloadDaoSession;
        }
        com.caldevio.kada.db.download.dao.DaoMaster getDaoMaster() {
            return mDownloadDaoMaster;
        }

        /**
         * 设置一项的下载状态
         * @param itemType：1:story,2:storyCollection,3:book,4:bookCollection
         * @param itemId：collectionId or storyId/bookId
         * @param status 下载状态，须为有效的下载状态
         */
        public void setItemStatus(Integer itemType, Long itemId, int status) {
            synchronized (mDbLock) {
                // Bad fields are logged, but only a null itemType stops the call; an itemType of 7
                // or an itemId of 0 still proceeds and is written. The null test comes first in
                // the condition, so itemType < 1 is never unboxed from null.
                if(itemType == null || itemType < 1 || itemType > 4 || itemId == null || itemId == 0) {
                    LogHelper.e(TAG, "may be with err field : itemType==" + itemType + ",itemId==" + itemId);
                    if(itemType == null) {
                        throw new IllegalArgumentException("itemType can not be null");
                    }
                }
                // Throws a RuntimeException for any status that DownloadStatus rejects, before
                // anything is read or written.
                checkStatusValidate(status);

                QueryBuilder queryBuilder = mDownloadInfoDao.queryBuilder();
                queryBuilder.where(
                        DownloadInfoDao.Properties.ItemType.eq(itemType),
                        DownloadInfoDao.Properties.ItemId.eq(itemId)
                );
                List<DownloadInfo> downloadInfoList = queryBuilder.build().list();
                DownloadInfo downloadInfo = null;
                // One row per (itemType, itemId) is kept. If the query finds two or more, all are
                // deleted and a fresh row is built below: two rows for (3, 1001) become one new
                // row holding only type, id, status, time and user. When exactly one row exists it
                // is reused, so its other columns survive.
                if (downloadInfoList != null && downloadInfoList.size() > 0) {
                    if(downloadInfoList.size() > 1) {
                        // 一条记录仅代表唯一的itemId和itemType
                        mDownloadInfoDao.deleteInTx(downloadInfoList);
                    }else {
                        downloadInfo = downloadInfoList.get(0);
                    }
                }
                if (downloadInfo == null) {
                    downloadInfo = new DownloadInfo();
                    downloadInfo.setItemType(itemType);
                    downloadInfo.setItemId(itemId);
                }
                downloadInfo.setStatus(status);
                downloadInfo.setLastMod(System.currentTimeMillis());
                downloadInfo.setUserId(UserService.getInstance().getCurrentUserId());
                // Every status change stamps the write time and the current user id.
                mDownloadInfoDao.insertOrReplace(downloadInfo);
            }
        }

        /**
         * Shared by setItemStatus(), which lets the exception reach its caller, and
         * haveRecorderEqualToStatus(), which turns it into false.
         */
        private void checkStatusValidate(int status) {
            if(!DownloadStatus.checkStatusValidate(status)) {
                throw new RuntimeException("download status is not correct!");
            }
        }

        /**
         * Removes every download record of every user, without taking mDbLock.
         */
        public void deleteAll() {
            mDownloadInfoDao.deleteAll();
        }
        /**
         * Deletes types 3 and 4, which the setItemStatus doc lists as book and book collection.
         * Deleted rows are not detached from the session cache.
         */
        public void deleteAllBook() {
            QueryBuilder queryBuilder = mDownloadInfoDao.queryBuilder();
            queryBuilder.whereOr(
                    DownloadInfoDao.Properties.ItemType.eq(3),
                    DownloadInfoDao.Properties.ItemType.eq(4)
            );
            queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
        }
        /**
         * Same as deleteAllBook() for types 1 and 2, story and story collection.
         */
        public void deleteAllStory() {
            QueryBuilder queryBuilder = mDownloadInfoDao.queryBuilder();
            queryBuilder.whereOr(
                    DownloadInfoDao.Properties.ItemType.eq(1),
                    DownloadInfoDao.Properties.ItemType.eq(2)
            );
            queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
        }

        /**
         * Returns the primary key of the first row matching the pair, or -1 when there is none;
         * save() treats any value above 0 as an existing row.
         */
        public long exist(int itemType, long itemId) {
            QueryBuilder queryBuilder = mDownloadInfoDao.queryBuilder();
            queryBuilder.where(
                    DownloadInfoDao.Properties.ItemType.eq(itemType),
                    DownloadInfoDao.Properties.ItemId.eq(itemId)
            );
            List<DownloadInfo> downloadInfos = queryBuilder.build().list();
            if (downloadInfos != null && downloadInfos.size() > 0) {
                return downloadInfos.get(0).getId();
            }
            return -1;
        }

        /**
         * 该条件参数下，是否有状态等于status的记录
         * 这个方法一般在判断某项内容下有没有未完成的记录
         * @param itemType
         * @param itemId
         * @param status
         * @return
         */
        public boolean haveRecorderEqualToStatus(int itemType, long itemId, int status) {
            try {
                // An invalid status throws inside the try and, like any query failure, ends up as
                // false.
                checkStatusValidate(status);
                QueryBuilder queryBuilder = mDownloadInfoDao.queryBuilder();
                queryBuilder.where(
                        DownloadInfoDao.Properties.ItemType.eq(itemType),
                        DownloadInfoDao.Properties.ItemId.eq(itemId)
                );
                List<DownloadInfo> downloadInfos = queryBuilder.build().list();
                if (downloadInfos != null && downloadInfos.size() > 0) {
                        // Any one of possibly several matching rows having the status is enough
                        // for true.
                        for (DownloadInfo downloadInfo : downloadInfos) {
                            int downStatus = downloadInfo.getStatus();
                            if (downStatus == status) {
                                return true;
                            }
                        }
                }
            } catch(Throwable th) {
                //check status
            }
            return false;
        }

        /**
         * Stores the whole model as JSON in the data column, next to type 1, the story id, its
         * collection id as parent, the name, the cover and status 0. save() then overwrites any
         * existing row for the same story.
         */
        public void initialDownloadInfo(StoryInfo storyInfo) {
            String json = new Gson().toJson(storyInfo, new TypeToken<StoryInfo>(){}.getType());

            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.setData(json);
            downloadInfo.setItemId(storyInfo.getStoryId());
            downloadInfo.setParentId(storyInfo.getCollectId());
            downloadInfo.setItemType(1);
            downloadInfo.setItemName(storyInfo.getName());
            downloadInfo.setCoverUrl(storyInfo.getCoverUrl());
            downloadInfo.setStatus(0);

            save(downloadInfo);
        }
        /**
         * Collection rows, type 2 here and type 4 for book collections, set no parent id.
         */
        public void initialDownloadInfo(StoryCollectionDetail storyCollectionDetailInfo){
            String json = new Gson().toJson(storyCollectionDetailInfo, new TypeToken<StoryCollectionDetail>(){}.getType());
            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.setData(json);
            downloadInfo.setItemId(storyCollectionDetailInfo.getCollectId());
            downloadInfo.setItemType(2);
            downloadInfo.setItemName(storyCollectionDetailInfo.getName());
            downloadInfo.setCoverUrl(storyCollectionDetailInfo.getCoverUrl());
            downloadInfo.setStatus(0);

            save(downloadInfo);
        }

        /**
         * Type 3, with the book's collection id as parent.
         */
        public void initialDownloadInfo(BookInfo bookInfo) {
            String json = new Gson().toJson(bookInfo, new TypeToken<BookInfo>() {
            }.getType());

            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.setData(json);
            downloadInfo.setItemId(bookInfo.getBookId());
            downloadInfo.setParentId(bookInfo.getCollectId());
            downloadInfo.setItemType(3);
            downloadInfo.setItemName(bookInfo.getName());
            downloadInfo.setCoverUrl(bookInfo.getCoverUrl());
            downloadInfo.setStatus(0);

            save(downloadInfo);
        }

        /**
         * Type 4; the collection id read once serves as the item id.
         */
        public void initialDownloadInfo(BookCollectionDetailInfo bookCollectionDetailInfo) {
            long bookCollectionDetailId = bookCollectionDetailInfo.getCollectId();

            String json = new Gson().toJson(bookCollectionDetailInfo, new TypeToken<BookCollectionDetailInfo>() {
            }.getType());

            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.setData(json);
            downloadInfo.setItemId(bookCollectionDetailId);
            downloadInfo.setItemType(4);
            downloadInfo.setItemName(bookCollectionDetailInfo.getName());
            downloadInfo.setCoverUrl(bookCollectionDetailInfo.getCoverUrl());
            downloadInfo.setStatus(0);

            save(downloadInfo);
        }

        /**
         * Upsert keyed by (itemType, itemId). Under mDbLock it looks up an existing row and, if
         * one is found, gives the new entity that row's primary key, so insertOrReplace overwrites
         * the whole row, including data, name and status. Otherwise the entity keeps whatever id
         * it carries and a new row is inserted. Returns the row id from insertOrReplace.
         */
        private long save(DownloadInfo downloadInfo) {
            synchronized (mDbLock) {
                long id = exist(downloadInfo.getItemType(), downloadInfo.getItemId());

                if(id > 0) {
                    downloadInfo.setId(id);
                }

                downloadInfo.setLastMod(System.currentTimeMillis());
                downloadInfo.setUserId(UserService.getInstance().getCurrentUserId());

                return mDownloadInfoDao.insertOrReplace(downloadInfo);
            }
        }
        /**
         * Every row with status 2 is set back to 0, restamped with the current user and time, and
         * all are rewritten in one transaction.
         */
        public void resetUnCompleteItems() {
            synchronized (mDbLock) {
                QueryBuilder queryBuilder = mDownloadInfoDao.queryBuilder();
                queryBuilder.where(
                        DownloadInfoDao.Properties.Status.eq(2)
                );
                List<DownloadInfo> downloadInfos = queryBuilder.build().list();
                if (downloadInfos != null && downloadInfos.size() > 0) {
                    for (DownloadInfo downloadInfo : downloadInfos) {
                        downloadInfo.setStatus(0);
                        downloadInfo.setUserId(UserService.getInstance().getCurrentUserId());
                        downloadInfo.setLastMod(System.currentTimeMillis());
                    }
                }
                mDownloadInfoDao.insertOrReplaceInTx(downloadInfos);
            }
        }

        /**
         * Deletes by primary key, the value that exist() returns.
         */
        public void delete(long id) {
            mDownloadInfoDao.deleteByKey(id);
        }

        /**
         * Clears the session's entity cache, then closes the underlying database.
         */
        public void close() {
            mDownloadDaoSession.clear();
            mDownloadDaoMaster.getDatabase().close();
        }

        /**
         * Null when no row has this primary key.
         */
        public DownloadInfo get(long id) {
            QueryBuilder queryBuilder = mDownloadInfoDao.queryBuilder();
            queryBuilder.where(
                    DownloadInfoDao.Properties.Id.eq(id)
            );
            List<DownloadInfo> downloadInfos = queryBuilder.build().list();
            if (downloadInfos != null && downloadInfos.size() > 0) {
                return downloadInfos.get(0);
            }
            return null;
        }

        /**
         * Rows whose status is not 3 and whose item id and type are both nonzero.
         */
        public List<DownloadInfo> listAllUnCompleteItems() {
            QueryBuilder queryBuilder = mDownloadInfoDao.queryBuilder();
            queryBuilder.where(
                    DownloadInfoDao.Properties.Status.notEq(3)
                    , DownloadInfoDao.Properties.ItemId.notEq(0)
                    , DownloadInfoDao.Properties.ItemType.notEq(0)
            );
            List<DownloadInfo> downloadInfos = queryBuilder.build().list();

            return downloadInfos;
        }

        public void removeAllUnCompleteItems(boolean removeBooks) {
            QueryBuilder queryBuilder = mDownloadInfoDao.queryBuilder();
            queryBuilder.where(
                    DownloadInfoDao.Properties.Status.notEq(3)
            );
            // With removeBooks true, every row whose status is not 3 is deleted. Otherwise the OR
            // group is ANDed onto that condition, which limits the delete to types 1 and 3 and
            // keeps collection rows of types 2 and 4.
            if(!removeBooks) {
                queryBuilder.whereOr(
                        DownloadInfoDao.Properties.ItemType.eq(1), // story
                        DownloadInfoDao.Properties.ItemType.eq(3) // book
                );
            }
            queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
        }

        /**
         * Counts rows whose status is not 3 and whose itemId is nonzero; unlike
         * listAllUnCompleteItems(), it has no itemType filter.
         */
        public long unCompeteItemsCount() {
            QueryBuilder queryBuilder = mDownloadInfoDao.queryBuilder();
            queryBuilder.where(
                    DownloadInfoDao.Properties.Status.notEq(3)
                    , DownloadInfoDao.Properties.ItemId.notEq(0)
            );
            long count = queryBuilder.count();

            return count;
        }

        /**
         * equals selects rows whose status matches the argument; false selects rows whose status
         * differs from it. That condition is ANDed with the OR group on types 3 and 4. Rows are
         * sorted by type descending, so book collections (4) come before single books (3), each
         * group newest lastMod first.
         */
        public List<DownloadInfo> listBooks(int status, boolean equals) {
            if (equals) {

                QueryBuilder queryBuilder = mDownloadInfoDao.queryBuilder();
                queryBuilder.where(
                        DownloadInfoDao.Properties.Status.eq(status)
                );
                queryBuilder.whereOr(
                        DownloadInfoDao.Properties.ItemType.eq(3), // bookItem
                        DownloadInfoDao.Properties.ItemType.eq(4) // bookCollection
                );
                queryBuilder.orderDesc(DownloadInfoDao.Properties.ItemType)
                        .orderDesc(DownloadInfoDao.Properties.LastMod).build();

                List<DownloadInfo> downloadInfos = queryBuilder.build().list();

                return downloadInfos;
            } else {
                QueryBuilder queryBuilder = mDownloadInfoDao.queryBuilder();
                queryBuilder.where(
                        DownloadInfoDao.Properties.Status.notEq(status)
                );
                queryBuilder.whereOr(
                        DownloadInfoDao.Properties.ItemType.eq(3), // bookItem
                        DownloadInfoDao.Properties.ItemType.eq(4) // bookCollection
                );
                queryBuilder.orderDesc(DownloadInfoDao.Properties.ItemType)
                        .orderDesc(DownloadInfoDao.Properties.LastMod).build();

                List<DownloadInfo> downloadInfos = queryBuilder.build().list();

                return downloadInfos;
            }
        }

        /**
         * Type 4 only, newest lastMod first; equals switches between matching and excluding the
         * given status.
         */
        public List<DownloadInfo> listBookCollections(int status, boolean equals) {
            if (equals) {

                QueryBuilder queryBuilder = mDownloadInfoDao.queryBuilder();
                queryBuilder.where(
                        DownloadInfoDao.Properties.Status.eq(status),
                        DownloadInfoDao.Properties.ItemType.eq(4) // bookCollection
                );
                queryBuilder.orderDesc(DownloadInfoDao.Properties.LastMod).build();

                List<DownloadInfo> downloadInfos = queryBuilder.build().list();

                return downloadInfos;
            } else {
                QueryBuilder queryBuilder = mDownloadInfoDao.queryBuilder();
                queryBuilder.where(
                        DownloadInfoDao.Properties.Status.notEq(status),
                        DownloadInfoDao.Properties.ItemType.eq(4) // bookCollection
                );
                queryBuilder.orderDesc(DownloadInfoDao.Properties.LastMod).build();

                List<DownloadInfo> downloadInfos = queryBuilder.build().list();

                return downloadInfos;
            }
        }

        /**
         * Story counterpart of listBooks(): types 1 and 2, collections (2) first, then newest
         * lastMod.
         */
        public List<DownloadInfo> listStories(int status, boolean equals) {

            if (equals) {

                QueryBuilder queryBuilder = mDownloadInfoDao.queryBuilder();
                queryBuilder.where(
                        DownloadInfoDao.Properties.Status.eq(status)
                );
                queryBuilder.whereOr(
                        DownloadInfoDao.Properties.ItemType.eq(1), // story
                        DownloadInfoDao.Properties.ItemType.eq(2) // collection
                );
                queryBuilder.orderDesc(DownloadInfoDao.Properties.ItemType)
                        .orderDesc(DownloadInfoDao.Properties.LastMod).build();

                List<DownloadInfo> downloadInfos = queryBuilder.build().list();

                return downloadInfos;
            } else {
                QueryBuilder queryBuilder = mDownloadInfoDao.queryBuilder();
                queryBuilder.where(
                        DownloadInfoDao.Properties.Status.notEq(status)
                );
                queryBuilder.whereOr(
                        DownloadInfoDao.Properties.ItemType.eq(1), // story
                        DownloadInfoDao.Properties.ItemType.eq(2) // collection
                );
                queryBuilder.orderDesc(DownloadInfoDao.Properties.ItemType)
                        .orderDesc(DownloadInfoDao.Properties.LastMod).build();

                List<DownloadInfo> downloadInfos = queryBuilder.build().list();

                return downloadInfos;
            }
        }
        /**
         * Type 2 only, newest lastMod first.
         */
        public List<DownloadInfo> listStoryCollections(int status, boolean equals) {
            if (equals) {

                QueryBuilder queryBuilder = mDownloadInfoDao.queryBuilder();
                queryBuilder.where(
                        DownloadInfoDao.Properties.Status.eq(status),
                        DownloadInfoDao.Properties.ItemType.eq(2) // storyCollection
                );
                queryBuilder.orderDesc(DownloadInfoDao.Properties.LastMod).build();

                List<DownloadInfo> downloadInfos = queryBuilder.build().list();

                return downloadInfos;
            } else {
                QueryBuilder queryBuilder = mDownloadInfoDao.queryBuilder();
                queryBuilder.where(
                        DownloadInfoDao.Properties.Status.notEq(status),
                        DownloadInfoDao.Properties.ItemType.eq(2) // storyCollection
                );
                queryBuilder.orderDesc(DownloadInfoDao.Properties.LastMod).build();

                List<DownloadInfo> downloadInfos = queryBuilder.build().list();

                return downloadInfos;
            }
        }

        /**
         * Deletes every row of the pair, duplicates included.
         */
        public void deleteItem(int itemType, long itemId) {
            QueryBuilder queryBuilder = mDownloadInfoDao.queryBuilder();
            queryBuilder.where(
                    DownloadInfoDao.Properties.ItemType.eq(itemType),
                    DownloadInfoDao.Properties.ItemId.eq(itemId)
            );
            queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
        }

        /**
         * Batch form for a single type, using an IN clause on itemId.
         */
        public void deleteItem(int itemType, List<Long> itemIds) {
            QueryBuilder queryBuilder = mDownloadInfoDao.queryBuilder();
            queryBuilder.where(
                    DownloadInfoDao.Properties.ItemType.eq(itemType),
                    DownloadInfoDao.Properties.ItemId.in(itemIds)
            );
            queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
        }

        /**
         * Open helper for the downloads file, built on the download DaoMaster; it declares no
         * downgrade handler of its own.
         */
        private static class DatabaseOpenHelper extends com.caldevio.kada.db.download.dao.DaoMaster.OpenHelper {

            private DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
                super(context, name, factory);
                mDbName = name;
            }

            private final String mDbName;

            @Override
            public void onCreate(Database db) {
                LogHelper.d(TAG, "Download DB创建");
                com.caldevio.kada.db.download.dao.DaoMaster.createAllTables(db, true);
            }

            @Override
            public void onUpgrade(Database db, int oldVersion, int newVersion) {
                try {
                    LogHelper.d(TAG, "Download DB升级，[" + mDbName  + "] from version " + oldVersion + " to " + newVersion);
                    // The download table is migrated before createAllTables() adds anything new in
                    // the schema. Errors are logged and reported instead of thrown, as in the main
                    // helper.
                    VersionMigrationHelper.migrate(db,
                            DownloadInfoDao.class
                    );
                    com.caldevio.kada.db.download.dao.DaoMaster.createAllTables(db, true);
                } catch (Throwable th) {
                    LogHelper.e(TAG, mDbName + " onUpgrade err:" +  th.toString());
                    UserHabitService.getInstance().trackHabit2Umeng(UserHabitService.newUserHabit(mDbName + " downloadDb onUpgrade err:" +  th.toString(), UMENG_TAG_DATABASEMANAGER, TimeUtil.currentTime()));
                }
            }
        }
    }

    /**
     * Created together with the DatabaseManager instance and shared for its lifetime. They hold no
     * session themselves, so they follow database switches without being rebuilt.
     */
    private TrackingDBManager mTrackingDBManager = new TrackingDBManager();
    private  ListenHistoryDBManager mListenHistoryDBManager = new ListenHistoryDBManager();
    private  TaskDBManager mTaskDBManager = new TaskDBManager();
    private  CollectionCountDBManager mCollectionCountDBManager = new CollectionCountDBManager();
    private ReadingHistoryDBManager mReadingHistoryDBManager = new ReadingHistoryDBManager();
    private ReadingStatDBManager mReadingStatDBManager = new ReadingStatDBManager();

    /**
     * Each accessor calls ensureOpened() first, so reaching for a manager triggers the open for
     * the current login state.
     */
    public TrackingDBManager trackingDB()
    {
        ensureOpened();
        return mTrackingDBManager;
    }

    public ReadingStatDBManager readingStatDB()
    {
        ensureOpened();
        return mReadingStatDBManager;
    }

    public  ListenHistoryDBManager listenHistoryDB()
    {
        ensureOpened();
        return mListenHistoryDBManager;
    }

    public  TaskDBManager taskDB()
    {
        ensureOpened();
        return mTaskDBManager;
    }

    public  CollectionCountDBManager collectionDB()
    {
        ensureOpened();
        return mCollectionCountDBManager;
    }



    /**
     * Reading history in the current user database. Rows are identified by (bookId, collectId);
     * refresh() keeps one row per pair, and query() collapses rows to one per collection.
     */
    public static class ReadingHistoryDBManager {

        /**
         * Static, so refresh() calls from every instance and thread are serialized; this keeps the
         * exist-then-insert check from creating two rows for one pair.
         */
        private static final Object mModifyLock = new Object();

        public void refresh(ReadingHistory readingHistory)
        {
            // Writes are dropped silently while no database is open or while a switch is under
            // way.
            if (!DatabaseManager.getInstance().isOpened())
            {
                return;
            }
            Long collectId = readingHistory.getCollectId();
            // A history without a collection id is never stored; query() would skip such rows
            // anyway.
            if(collectId == null)
            {
                return;
            }
            long bookId = readingHistory.getBookId();
            try
            {

                synchronized (mModifyLock) {
                    boolean ret = exist(bookId, collectId);
                    if (!ret) {
                        DatabaseManager.getInstance().getDaoSession().getReadingHistoryDao().insertOrReplace(readingHistory);
                    } else {
                        // Only these six fields are copied onto the stored row; its other columns
                        // keep their earlier values.
                        ReadingHistory existReadingHistory = queryByBookIdAndCollectId(bookId, collectId);
                        if (existReadingHistory != null) {
                            existReadingHistory.setCoverUrl(readingHistory.getCoverUrl());
                            existReadingHistory.setLastReadTime(readingHistory.getLastReadTime());
                            existReadingHistory.setReadTime(readingHistory.getReadTime());
                            existReadingHistory.setStatus(readingHistory.getStatus());
                            existReadingHistory.setReadCurrentPage(readingHistory.getReadCurrentPage());
                            existReadingHistory.setPageCount(readingHistory.getPageCount());
                            DatabaseManager.getInstance().getDaoSession().getReadingHistoryDao().update(existReadingHistory);
                        }
                    }
                }
            }
            catch(Throwable th)
            {
                LogHelper.printStackTrace(th);
            }
        }

        /**
         * True when any row matches both ids. Returns false while closed or when the DAO is null.
         */
        public boolean exist(long bookId, long collectId)
        {
            try
            {
                if (!DatabaseManager.getInstance().isOpened())
                {
                    return false;
                }
                ReadingHistoryDao readingHistoryDao = DatabaseManager.getInstance().getDaoSession().getReadingHistoryDao();
                if (readingHistoryDao != null) {
                    Query<ReadingHistory> query = readingHistoryDao.queryBuilder().where(ReadingHistoryDao.Properties.BookId.eq(bookId), ReadingHistoryDao.Properties.CollectId.eq(collectId)).build();
                    return query.list() != null && query.list().size() > 0;
                }
            }
            catch(Throwable th)
            {
                // On an exception the check is repeated by calling itself, and that retry's result
                // is returned; several readers below follow the same pattern.
                return exist(bookId, collectId);
            }
            return false;
        }

        private ReadingHistory queryByBookIdAndCollectId(long bookId, long collectId)
        {
            try
            {
                if (DatabaseManager.getInstance().isOpened())
                {
                    Query<ReadingHistory> query = DatabaseManager.getInstance().getDaoSession().getReadingHistoryDao().queryBuilder().where(ReadingHistoryDao.Properties.BookId.eq(bookId), ReadingHistoryDao.Properties.CollectId.eq(collectId)).build();
                    if(query.list() != null && query.list().size() > 0)
                    {
                        return query.list().get(0);
                    }
                }
            }
            catch(Throwable th)
            {
                return queryByBookIdAndCollectId(bookId, collectId);
            }
            return null;
        }

        /**
         * Latest row of a collection by last read time, or null; this reader uses the session
         * without checking isOpened().
         */
        public ReadingHistory queryCollectHistory(long collectId)
        {
            try
            {
                List<ReadingHistory> readingHistoryList = DatabaseManager.getInstance().getDaoSession().getReadingHistoryDao().queryBuilder().where(ReadingHistoryDao.Properties.CollectId.eq(collectId)).orderDesc(ReadingHistoryDao.Properties.LastReadTime).build().list();
                if(readingHistoryList != null && readingHistoryList.size() > 0)
                {
                    return readingHistoryList.get(0);
                }
            }
            catch(Throwable th)
            {
                return queryCollectHistory(collectId);
            }
            return null;
        }

        /**
         * -1 disables the limit in query(int).
         */
        public List<ReadingHistory> query()
        {
            return query(-1);
        }

        public List<ReadingHistory> query(int limit)
        {
            // Returns null, not an empty list, while closed.
            if(!DatabaseManager.getInstance().isOpened())
            {
                return null;
            }
            List<ReadingHistory> readingHistoryList;
            try {

                readingHistoryList = DatabaseManager.getInstance().getDaoSession().getReadingHistoryDao().queryBuilder().orderDesc(ReadingHistoryDao.Properties.LastReadTime).
                        build().list();
            }
            catch(Throwable th)
            {
                // A failed read is retried by calling query(limit) again, and isOpened() is
                // checked anew on each pass.
                return query(limit);
            }
            if(readingHistoryList == null)
            {
                return null;
            }
            // Walks rows newest first and keeps every row with collectId 0, the first (newest) row
            // of each other collection, and no row with a null collectId. A positive limit stops
            // the walk once that many rows are kept. Example: rows [c5/b1, c0/b2, c5/b3, c7/b4]
            // give [c5/b1, c0/b2, c7/b4], or [c5/b1, c0/b2] with limit 2.
            List<ReadingHistory> result = new ArrayList<>();
            Set<Long> collectIds = new HashSet<>();
            for(ReadingHistory readingHistory : readingHistoryList)
            {
                Long tempCollectId = readingHistory.getCollectId();
                if(tempCollectId != null)
                {
                    if(tempCollectId == 0)
                    {
                        result.add(readingHistory);
                    }
                    else if(!collectIds.contains(tempCollectId))
                    {
                        collectIds.add(tempCollectId);
                        result.add(readingHistory);
                    }
                }
                if(limit > 0 && result.size() >= limit)
                {
                    return result;
                }
            }
            return result;
        }

        /**
         * Counts every row before any per-collection collapsing, or returns 0 while closed.
         */
        public long count()
        {
            try
            {
                if(DatabaseManager.getInstance().isOpened())
                {
                    return DatabaseManager.getInstance().getDaoSession().getReadingHistoryDao().queryBuilder().count();
                }
            }
            catch(Throwable th)
            {
                return count();
            }
            return 0;
        }

        public void deleteAll()
        {
            // Errors are swallowed, so callers cannot tell whether the rows were removed.
            if(DatabaseManager.getInstance().isOpened())
            {
                try
                {
                    DatabaseManager.getInstance().getDaoSession().getReadingHistoryDao().deleteAll();
                }
                catch(Throwable th)
                {

                }
            }
        }
    }
    /**
     * Listening history in the current user database, the audio counterpart of
     * ReadingHistoryDBManager; rows are identified by (storyId, collectId).
     */
    public static class ListenHistoryDBManager {

        private static final Object mModifyLock = new Object();

        public void refresh(ListenHistory listenHistory)
        {
            if (!DatabaseManager.getInstance().isOpened())
            {
                return;
            }
            Long collectId = listenHistory.getCollectId();
            int storyId = listenHistory.getStoryId();
            try
            {

                // Same static-lock pattern as reading history: the exist check and the following
                // insert or update must not interleave.
                synchronized (mModifyLock) {
                    boolean ret = exist(storyId, collectId);
                    if (!ret) {
                        DatabaseManager.getInstance().getDaoSession().getListenHistoryDao().insertOrReplace(listenHistory);
                    } else {
                        // Copies last read time, current position, status, read time and type onto
                        // the stored row; its other columns are kept.
                        ListenHistory existListenHistory = queryByStoryIdAndCollectId(storyId, collectId);
                        if (existListenHistory != null) {
                            existListenHistory.setLastReadTime(listenHistory.getLastReadTime());
                            existListenHistory.setReadCurrentTime(listenHistory.getReadCurrentTime());
                            existListenHistory.setStatus(listenHistory.getStatus());
                            existListenHistory.setReadTime(listenHistory.getReadTime());
                            existListenHistory.setType(listenHistory.getType());
                            DatabaseManager.getInstance().getDaoSession().getListenHistoryDao().update(existListenHistory);
                        }
                    }
                }
            }
            catch(Throwable th)
            {
                LogHelper.printStackTrace(th);
            }
        }

        /**
         * Each entry goes through refresh() on its own and takes the lock per item. A failure on
         * one entry is logged and the rest still run; there is no shared transaction.
         */
        public void refresh(List<ListenHistory> listenHistoryList)
        {
            for(ListenHistory listenHistory : listenHistoryList)
            {
                refresh(listenHistory);
            }
        }

        public List<ListenHistory> query(int limit)
        {
            if(!DatabaseManager.getInstance().isOpened())
            {
                return null;
            }
            List<ListenHistory> listenHistoryList;
            try {

                listenHistoryList = DatabaseManager.getInstance().getDaoSession().getListenHistoryDao().queryBuilder().orderDesc(ListenHistoryDao.Properties.LastReadTime).
                        build().list();
            }
            catch(Throwable th)
            {
                return query(limit);
            }
            if(listenHistoryList == null)
            {
                return null;
            }
            // Same collapsing as ReadingHistoryDBManager.query(int): all collectId 0 rows plus the
            // newest row of each other collection, stopping at limit when it is positive. Here
            // collectId is unboxed to long, with no null branch.
            List<ListenHistory> result = new ArrayList<>();
            Set<Long> collectIds = new HashSet<>();
            for(ListenHistory listenHistory : listenHistoryList)
            {
                long tempCollectId = listenHistory.getCollectId();

                if(tempCollectId == 0)
                {
                    result.add(listenHistory);
                }
                else if(!collectIds.contains(tempCollectId))
                {
                    collectIds.add(tempCollectId);
                    result.add(listenHistory);
                }

                if(limit > 0 && result.size() >= limit)
                {
                    return result;
                }
            }
            return result;
        }

        private ListenHistory queryByStoryIdAndCollectId(int storyId, long collectId)
        {
            try
            {
                if (DatabaseManager.getInstance().isOpened())
                {
                    Query<ListenHistory> query = DatabaseManager.getInstance().getDaoSession().getListenHistoryDao().queryBuilder().where(ListenHistoryDao.Properties.StoryId.eq(storyId), ListenHistoryDao.Properties.CollectId.eq(collectId)).build();
                    if(query.list() != null && query.list().size() > 0)
                    {
                        return query.list().get(0);
                    }
                }
            }
            catch(Throwable th)
            {
                return queryByStoryIdAndCollectId(storyId, collectId);
            }

            return null;
        }

        /**
         * Uses a count query. It has no try of its own, so a failure propagates to the caller;
         * refresh() catches and logs it.
         */
        public boolean exist(long storyId, long collectId)
        {
            if (DatabaseManager.getInstance().isOpened())
            {
                return DatabaseManager.getInstance().getDaoSession().getListenHistoryDao().queryBuilder().where(ListenHistoryDao.Properties.StoryId.eq(storyId), ListenHistoryDao.Properties.CollectId.eq(collectId)).
                        buildCount().count() > 0;
            }
            return false;
        }

        /**
         * Errors give null here, with no retry.
         */
        public ListenHistory queryCollectHistory(long collectId)
        {
            try {
                if (DatabaseManager.getInstance().isOpened()) {
                    List<ListenHistory> listenHistoryList = DatabaseManager.getInstance().getDaoSession().getListenHistoryDao().queryBuilder().where(ListenHistoryDao.Properties.CollectId.eq(collectId)).orderDesc(ListenHistoryDao.Properties.LastReadTime).build().list();
                    if (listenHistoryList != null && listenHistoryList.size() > 0) {
                        return listenHistoryList.get(0);
                    }
                }
            }
            catch (Throwable th)
            {

            }
            return null;
        }

        public void deleteAll()
        {
            try
            {
                if (DatabaseManager.getInstance().isOpened())
                {
                    DatabaseManager.getInstance().getDaoSession().getListenHistoryDao().deleteAll();
                }
            }
            catch (Throwable th)
            {

            }
        }
    }

    /**
     * Pending task counters in the current user database. Each row holds an accumulated value for
     * one (taskId, sourceId, key). refresh() adds to it, and loadTaskList() takes all rows out in
     * grouped form and deletes them; both run under the same lock.
     */
    public static class TaskDBManager {

        /**
         * Static lock shared by refresh() and loadTaskList().
         */
        private static final Object mModifyLock = new Object();

        public void refresh(Task task)
        {
            if (!DatabaseManager.getInstance().isOpened())
            {
                return;
            }
            try {
                synchronized (mModifyLock) {
                    Task oldTask = queryOne(task.getTaskId(), task.getSourceId(), task.getKey());
                    TaskDao taskDao = DatabaseManager.getInstance().getDaoSession().getTaskDao();
                    if (oldTask == null) {
                        taskDao.insertOrReplace(task);
                    } else {

                        // Accumulates: if the stored row has value 3 and the incoming task has 2,
                        // the stored row is rewritten with 5. The incoming entity itself is
                        // inserted only when no row matches.
                        oldTask.setValue(task.getValue() + oldTask.getValue());
                        taskDao.insertOrReplace(oldTask);
                    }
                }
            } catch (Throwable th) {

                LogHelper.printStackTrace(th);
            }
        }

        /**
         * Calls refresh() per item, each taking the lock separately.
         */
        public void refresh(List<Task> readingStatList) {
            for (Task readingStat : readingStatList) {
                refresh(readingStat);
            }
        }

        public List<CommitTaskInfo> loadTaskList() {
            if (!DatabaseManager.getInstance().isOpened()) {
                return null;
            }
            // Holding the lock from read to delete means no refresh() can add to a row after it
            // was read and before it is deleted, so no increment is lost.
            synchronized (mModifyLock) {
                List<Task> tasks = query();
                if (tasks != null && tasks.size() > 0) {
                    List<CommitTaskInfo> commitTaskInfoList = new ArrayList<>();

                    for (int i = 0; i < tasks.size(); i++) {
                        boolean isInCommitTaskInfoList = false;
                        Task task = tasks.get(i);

                        // Linear search for an existing group with the same taskId and sourceId; a
                        // match gets this row's key/value appended. Example: rows (1,9,a,2),
                        // (1,9,b,5) and (2,9,a,1) give two entries, (1,9)[a=2,b=5] and (2,9)[a=1].
                        for (int j = 0; j < commitTaskInfoList.size(); j++) {
                            if (task.getTaskId().equals(commitTaskInfoList.get(j).getTaskId()) && task.getSourceId().equals(commitTaskInfoList.get(j).getSourceId())) {

                                CommitTaskInfo.KeyValue keyValue = new CommitTaskInfo.KeyValue(task.getKey(), task.getValue());
                                commitTaskInfoList.get(j).getReadVar().add(keyValue);
                                isInCommitTaskInfoList = true;
                                break;
                            }
                        }

                        if (isInCommitTaskInfoList) {
                            continue;
                        }

                        List<CommitTaskInfo.KeyValue> keyValueList = new ArrayList<>();
                        keyValueList.add(new CommitTaskInfo.KeyValue(task.getKey(), task.getValue()));
                        // A new group takes its type from the first row seen for that pair.
                        CommitTaskInfo commitTaskInfo = new CommitTaskInfo(task.getTaskId(), task.getSourceId(), task.getType(), keyValueList);
                        commitTaskInfoList.add(commitTaskInfo);
                    }

                    try {
                        // The rows just read are deleted in one transaction. If that fails, null
                        // is returned and the rows stay, so a later call groups and returns them
                        // again.
                        DatabaseManager.getInstance().getDaoSession().getTaskDao().deleteInTx(tasks);
                    } catch (Throwable th) {
                        LogHelper.printStackTrace(th);
                        return null;
                    }

                    return commitTaskInfoList;
                }
            }
            // Null, not an empty list, when there are no rows or the database is closed.
            return null;
        }

        private Task queryOne(long taskId, long sourceId, String key) {
            if (!DatabaseManager.getInstance().isOpened()) {
                return null;
            }
            try {
                // The three where() calls are ANDed, and only the first match is used.
                List<Task> readingStatList = DatabaseManager.getInstance().getDaoSession().getTaskDao().queryBuilder()
                        .where(TaskDao.Properties.TaskId.eq(taskId))
                        .where(TaskDao.Properties.SourceId.eq(sourceId))
                        .where(TaskDao.Properties.Key.eq(key))
                        .build().list();
                if (readingStatList != null && readingStatList.size() > 0) {
                    return readingStatList.get(0);
                }
            } catch (Throwable th) {
                return queryOne(taskId, sourceId, key);
            }
            return null;
        }

        public List<Task> query()
        {
            if (!DatabaseManager.getInstance().isOpened())
            {
                return null;
            }
            try
            {
                return DatabaseManager.getInstance().getDaoSession().getTaskDao().queryBuilder().build().list();
            }
            catch(Throwable th)
            {
                return query();
            }
        }

        public long count()
        {
            if (!DatabaseManager.getInstance().isOpened())
            {
                return 0;
            }
            try
            {
                return DatabaseManager.getInstance().getDaoSession().getTaskDao().queryBuilder().count();
            }
            catch(Throwable th)
            {
                return count();
            }
        }

        /**
         * Deletes in one transaction; errors are swallowed.
         */
        public void delete(List<Task> taskList)
        {
            if (!DatabaseManager.getInstance().isOpened())
            {
                return;
            }
            try
            {
                DatabaseManager.getInstance().getDaoSession().getTaskDao().deleteInTx(taskList);
            }
            catch(Throwable th)
            {

            }
        }
    }

    /**
     * Reading statistics in the current user database; writes are plain insertOrReplace with no
     * merging.
     */
    public static class ReadingStatDBManager {

        public void refresh(ReadingStat readingStat)
        {
            if (!DatabaseManager.getInstance().isOpened())
            {
                return;
            }
            DatabaseManager dbm = DatabaseManager.getInstance();
            if(dbm == null)
            {
                return;
            }
            try
            {
                // insertOrReplace overwrites any row with the same primary key, so a stat is
                // replaced whole rather than added to.
                dbm.getDaoSession().getReadingStatDao().insertOrReplace(readingStat);
            }
            catch(Throwable th)
            {
                LogHelper.printStackTrace(th);
            }
        }

        /**
         * Counts Tracking rows of the given type, the same query as TrackingDBManager.count(int).
         */
        public long count(int type)
        {
            try
            {
                if (DatabaseManager.getInstance().isOpened())
                {
                    return DatabaseManager.getInstance().getDaoSession().getTrackingDao().queryBuilder().where(TrackingDao.Properties.Type.eq(type)).count();
                }
            }
            catch(Throwable th)
            {
                return count(type);
            }
            return 0;
        }

        public boolean hasReadingFinished(long bookId)
        {
            try
            {
                if (DatabaseManager.getInstance().isOpened())
                {
                    // True only for a finished reading (Listen false, Finished true) of this book;
                    // rows with Listen true do not count.
                    return DatabaseManager.getInstance().getDaoSession().getReadingStatDao().queryBuilder().where(ReadingStatDao.Properties.Listen.eq(false), ReadingStatDao.Properties.Finished.eq(true), ReadingStatDao.Properties.BookId.eq(bookId)).count() > 0;
                }
            }
            catch(Throwable th)
            {
                return hasReadingFinished(bookId);
            }
            return false;
        }

        public List<ReadingStat> query()
        {
            if (!DatabaseManager.getInstance().isOpened())
            {
                return null;
            }
            try
            {
                return DatabaseManager.getInstance().getDaoSession().getReadingStatDao().queryBuilder().build().list();
            }
            catch(Throwable th)
            {
                return query();
            }
        }

        /**
         * Rows picked by a "WHERE ..." clause (it may end with GROUP BY), its values given as
         * parameters; null while the database is closed or when the clause fails.
         */
        public List<ReadingStat> queryRaw(String where, String... selectionArgs)
        {
            if (!DatabaseManager.getInstance().isOpened())
            {
                return null;
            }
            try
            {
                // greenDAO appends this text to its own SELECT of all ReadingStat columns. The
                // text must therefore be a clause valid at that point, with each ? bound to
                // selectionArgs in order.
                return DatabaseManager.getInstance().getDaoSession().getReadingStatDao().queryRaw(where, selectionArgs);
            }
            catch(Throwable th)
            {
                LogHelper.printStackTrace(th);
                return null;
            }
        }

        public ReadingStat query(long date)
        {
            if (!DatabaseManager.getInstance().isOpened())
            {
                return null;
            }
            try
            {
                // limit(1) fetches at most one row for the date. With several rows for the same
                // date, the one returned depends on row order, since no ordering is given.
                List<ReadingStat> list = DatabaseManager.getInstance().getDaoSession().getReadingStatDao().queryBuilder().where(ReadingStatDao.Properties.Date.eq(date)).limit(1).build().list();
                if(list != null && list.size() > 0)
                {
                    return list.get(0);
                }
            }
            catch(Throwable th)
            {
                return query(date);
            }
            return null;
        }
    }
    /**
     * Tracking records in the current user database. Writes and deletes do nothing while closed
     * and swallow errors; readers return rows newest first by createTime.
     */
    public static class TrackingDBManager {

        public void save(Tracking info) {
            try {
                if (DatabaseManager.getInstance().isOpened()) {
                    DatabaseManager.getInstance().getDaoSession().getTrackingDao().insertOrReplace(info);
                }
            }
            catch(Throwable th)
            {

            }
        }

        /**
         * Writes the whole list in one transaction.
         */
        public void save(List<Tracking> infoList)
        {
            try {
                if (DatabaseManager.getInstance().isOpened()) {
                    DatabaseManager.getInstance().getDaoSession().getTrackingDao().insertOrReplaceInTx(infoList);
                }
            }
            catch(Throwable th)
            {

            }
        }

        public long count(int type)
        {
            try
            {
                if (DatabaseManager.getInstance().isOpened())
                {
                    return DatabaseManager.getInstance().getDaoSession().getTrackingDao().queryBuilder().where(TrackingDao.Properties.Type.eq(type)).count();
                }
            }
            catch(Throwable th)
            {
                return count(type);
            }
            return 0;
        }

        @Nullable
        public List<Tracking> query(int limit)
        {
            try
            {
                if (DatabaseManager.getInstance().isOpened())
                {
                    TrackingDao trackingDao = DatabaseManager.getInstance().getDaoSession().getTrackingDao();
                    // A negative limit reads all rows, while zero or more becomes a LIMIT on the
                    // query. Rows come newest createTime first, and null is returned while closed.
                    QueryBuilder<Tracking> queryBuilder = limit >= 0 ? trackingDao.queryBuilder().limit(limit) : trackingDao.queryBuilder();
                    return queryBuilder.orderDesc(TrackingDao.Properties.CreateTime).build().list();
                }
            }
            catch(Throwable th)
            {
                return query(limit);
            }
            return null;
        }

        public List<Tracking> query(int type, int limit)
        {
            try
            {
                if (DatabaseManager.getInstance().isOpened())
                {
                    TrackingDao trackingDao = DatabaseManager.getInstance().getDaoSession().getTrackingDao();
                    // Same limit rule, restricted to one type.
                    QueryBuilder<Tracking> queryBuilder = limit >= 0 ? trackingDao.queryBuilder().where(TrackingDao.Properties.Type.eq(type)).limit(limit) : trackingDao.queryBuilder().where(TrackingDao.Properties.Type.eq(type));
                    return queryBuilder.orderDesc(TrackingDao.Properties.CreateTime).build().list();
                }
            }
            catch(Throwable th)
            {
                return query(type, limit);
            }
            return null;
        }

        /**
         * Deletes the given rows in one transaction; errors are swallowed.
         */
        public void delete(List<Tracking> toSyncList)
        {
            try
            {
                if (DatabaseManager.getInstance().isOpened())
                {
                    DatabaseManager.getInstance().getDaoSession().getTrackingDao().deleteInTx(toSyncList);
                }
            }
            catch(Throwable th)
            {

            }
        }
    }

    /**
     * Per-collection counts in the current user database, written by insertOrReplace and read back
     * by collectId.
     */
    public static class CollectionCountDBManager {

        public void refresh(CollectionCountInfo collectionCountInfo)
        {
            if (!DatabaseManager.getInstance().isOpened())
            {
                return;
            }
            try
            {
                DatabaseManager.getInstance().getDaoSession().getCollectionCountInfoDao().insertOrReplace(collectionCountInfo);
            }
            catch(Throwable th)
            {

                LogHelper.printStackTrace(th);
            }
        }

        /**
         * Each item is written separately, with no transaction.
         */
        public void refresh(List<CollectionCountInfo> collectionCountInfoList)
        {
            for(CollectionCountInfo collectionCountInfo : collectionCountInfoList)
            {
                refresh(collectionCountInfo);
            }
        }

        public CollectionCountInfo query(long collectId)
        {
            if (!DatabaseManager.getInstance().isOpened())
            {
                return null;
            }
            // The query is built outside the try, so a failure while building it propagates; only
            // failures while listing are retried by calling query(collectId) again.
            Query<CollectionCountInfo> query = DatabaseManager.getInstance().getDaoSession().getCollectionCountInfoDao().queryBuilder().where(CollectionCountInfoDao.Properties.CollectId.eq(collectId)).build();
            try
            {
                List<CollectionCountInfo> collectionCountInfoList = query.list();
                if(collectionCountInfoList != null && collectionCountInfoList.size() > 0)
                {
                    return collectionCountInfoList.get(0);
                }
            }
            catch (Throwable th)
            {

                return query(collectId);
            }
            return null;
        }
    }
}

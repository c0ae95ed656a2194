/*
 * Central access to the app's greenDAO database: a lazily created singleton opens either a
 * per-user SQLite file (DB_NAME, "_" and the login name) or the shared guest file, keeps one
 * DaoMaster plus one DaoSession over it, and hands out one store object per table group. Store
 * reads run synchronously on the caller's thread through getEntityCache(), while most writes are
 * posted as Runnables to a single background HandlerThread, so they run one at a time in posting
 * order. Each store holds the db-thread Handler, which every store getter passes in again; writes
 * guarded by a null handler are skipped. Switching accounts drains the db thread, swaps the
 * session and rebuilds every store, carrying reading-stat listeners across, and release() stops
 * the thread, closes the database and clears the singleton.
 */
package com.caldevio.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.caldevio.android.services.ProxyRegistry;
import com.caldevio.core.service.UserManager;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.coin.model.CommitTaskInfo;
import com.caldevio.kada.db.main.dao.BookCollectionItemStatusDao;
import com.caldevio.kada.db.main.dao.CollectionCountInfoDao;
import com.caldevio.kada.db.main.dao.CollectionItemStatusDao;
import com.caldevio.kada.db.main.dao.DaoMaster;
import com.caldevio.kada.db.main.dao.DaoSession;
import com.caldevio.kada.db.main.dao.ListenHistoryDao;
import com.caldevio.kada.db.main.dao.MedalDao;
import com.caldevio.kada.db.main.dao.ReadingHistoryDao;
import com.caldevio.kada.db.main.dao.ReadingStatDao;
import com.caldevio.kada.db.main.dao.TaskDao;
import com.caldevio.kada.db.main.dao.TrackingDao;
import com.caldevio.kada.db.main.entity.AlbumRecord;
import com.caldevio.kada.db.main.entity.BookRecord;
import com.caldevio.kada.db.main.entity.ChapterRecord;
import com.caldevio.kada.db.main.entity.CountInfo;
import com.caldevio.kada.db.main.entity.LessonRecord;
import com.caldevio.kada.db.main.entity.ProgressRecord;
import com.caldevio.kada.db.main.entity.SeriesRecord;
import com.caldevio.kada.db.main.entity.TrackRecord;
import com.caldevio.kada.db.main.entity.TrackingRecord;
import com.caldevio.kada.main.utils.PrefsCache;
import com.caldevio.kada.main.utils.SafeHandler;
import com.caldevio.logging.LogHelper;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * 数据库管理
 */
public class DbManager {
	/**
	 * Guest file name as is; a logged-in user's file appends "_" and the login name, so login name
	 * u1 gives "kada_u1".
	 */
	public static final String DB_NAME = "kada";
	/**
	 * Created by the first getInstance() and set back to null by release(), after which the next
	 * getInstance() builds a new manager with a new db thread.
	 */
	private static DbManager instance;
	/**
	 * The DaoMaster over the currently open database file; null until getDaoSession(),
	 * openUserDb() or openGuestDb() opens one.
	 */
	private DaoMaster daoSession;
	/**
	 * Session built from daoSession; every store reads and writes through it via getEntityCache(),
	 * so replacing it points all stores at the new file.
	 */
	private DaoSession entityCache;
	private HandlerThread dbThread;
	/**
	 * Assigned on the db thread in onLooperPrepared, so it can still be null right after
	 * ensureThread() returns; the store getters hand over its current value on each call.
	 */
	private SafeHandler dbHandler;
	private ReadingHistoryStore readingHistoryStore;
	private TrackingStore trackingStore;
	private ReadingStatStore readingStatStore;
	private MedalStore medalStore;
	private ListenHistoryStore listenHistoryStore;
	private CollectionItemStore collectionItemStore;
	private BookCollectionStore bookCollectionStore;
	private TaskStore taskStore;
	private CollectionCountStore collectionCountStore;
	
	/**
	 * Not synchronized; the constructor starts the db thread through init().
	 */
	public static DbManager getInstance(){
		if(instance == null){
			instance = new DbManager();
		}
		return instance;
	}
	
	private DbManager() {
		init();
	}
	
	void init() {
		ensureThread();
	}

	/**
	 * 打开用户数据库
	 */
	public void openUserDb(String userName) {
		// The new file is opened before anything is torn down, so if opening throws, the current
		// session and stores stay as they were.
		SQLiteDatabase db = new DbOpenHelper(KaDaApplication.getInstance(), DB_NAME + "_" + userName, null)
				.getWritableDatabase();
		// Queued writes look up getEntityCache() when they run, so they must finish against the
		// old session before it is cleared and its database closed.
		drainDbThread();
		if (entityCache != null) {
			// Clearing drops the session's cached entities so none of them outlive the file they
			// were loaded from.
			entityCache.clear();
			entityCache = null;
		}
		if (daoSession != null) {
			daoSession.getDatabase().close();
			daoSession = null;
		}
		daoSession = new DaoMaster(db);
		entityCache = daoSession.newSession();

		// 重建存储
		List<ReadingStatListener> activeListeners = getReadingStatStore().getActiveListeners();
		// Nulling and rebuilding gives CollectionItemStore and BookCollectionStore empty in-memory
		// caches for the new file and hands every store the current dbHandler.
		trackingStore = null;
		readingStatStore = null;
		medalStore = null;
		listenHistoryStore = null;
		readingHistoryStore = null;
		collectionItemStore = null;
		taskStore = null;
		collectionCountStore = null;
		bookCollectionStore = null;
		getTrackingStore();
		getReadingStatStore();
		getMedalStore();
		getListenHistoryStore();
		getReadingHistoryStore();
		getCollectionItemStore();
		getTaskStore();
		getCollectionCountStore();
		getBookCollectionStore();
		// Re-registering on the new ReadingStatStore keeps the carried-over listeners notified
		// after the switch.
		for (ReadingStatListener l : activeListeners) {
			getReadingStatStore().addListener(l);
		}
	}

	/**
	 * 打开游客数据库
	 */
	public void openGuestDb() {
		// Same sequence as openUserDb, but on the shared file named DB_NAME alone.
		SQLiteDatabase db = new DbOpenHelper(KaDaApplication.getInstance(), DB_NAME, null)
				.getWritableDatabase();
		drainDbThread();
		if (entityCache != null) {
			entityCache.clear();
			entityCache = null;
		}
		if (daoSession != null) {
			daoSession.getDatabase().close();
			daoSession = null;
		}
		daoSession = new DaoMaster(db);
		entityCache = daoSession.newSession();

		// 重建存储
		List<ReadingStatListener> activeListeners = getReadingStatStore().getActiveListeners();
		trackingStore = null;
		readingStatStore = null;
		medalStore = null;
		listenHistoryStore = null;
		readingHistoryStore = null;
		collectionItemStore = null;
		taskStore = null;
		collectionCountStore = null;
		bookCollectionStore = null;
		getTrackingStore();
		getReadingStatStore();
		getMedalStore();
		getReadingStatStore();
		getListenHistoryStore();
		getReadingHistoryStore();
		getCollectionItemStore();
		getTaskStore();
		getCollectionCountStore();
		getBookCollectionStore();
		for (ReadingStatListener l : activeListeners) {
			getReadingStatStore().addListener(l);
		}
	}
	
	/**
	 * Waits until every write already posted to the db thread has run.
	 */
	private void drainDbThread() {
		SafeHandler h = dbHandler;
		// With no handler nothing can have been posted through it; on the db thread itself the
		// marker below could never run while this call blocks, so waiting would hang.
		if (h == null || Looper.myLooper() == h.getLooper()) {
			return;
		}
		// The queue runs in order, so when the marker counts down, every runnable posted before it
		// has finished.
		final CountDownLatch latch = new CountDownLatch(1);
		// post() returns false once the looper is quitting; then no marker will run and the wait
		// is skipped.
		if (h.post(new Runnable() {
			@Override
			public void run() {
				latch.countDown();
			}
		})) {
			try {
				latch.await();
			} catch (InterruptedException e) {
				// Restores the interrupt flag and returns without waiting further, so writes
				// queued earlier may still be running.
				Thread.currentThread().interrupt();
			}
		}
	}

	private void ensureThread(){
		// Creates and starts the thread only once; dbHandler is set later, on the new thread, once
		// its looper is ready.
		if(dbThread == null){
			dbThread = new HandlerThread("db-thread"){
				@Override
				protected void onLooperPrepared() {
					super.onLooperPrepared();
					dbHandler = new SafeHandler(dbThread.getLooper());
				}
			};
			dbThread.start();
		}
	}
	
	/**
	 * 获取数据库操作对象
	 */
	public DaoMaster getDaoSession(){
		// Lazy open for when no account switch has happened yet: the stored login flag chooses the
		// per-user file or the guest file, named the same way as in openUserDb and openGuestDb.
		if(daoSession == null){
			SQLiteDatabase db;
			// Reads login_state, false when unset, from the preferences proxy registered under
			// "pres_manager".
			boolean loggedIn = ((PrefsCache) ProxyRegistry.getDefault().getProxy("pres_manager")).getBoolean("login_state", false);
			if(loggedIn){
				String userName = UserManager.getInstance().getLoginNameFromStorage();
				db = new DbOpenHelper(KaDaApplication.getInstance(), DB_NAME + "_" + userName, null)
				.getWritableDatabase();
			}else{
				db = new DbOpenHelper(KaDaApplication.getInstance(), DB_NAME, null)
				.getWritableDatabase();
			}
			daoSession = new DaoMaster(db);
		}
		
		return daoSession;
	}
	
	public DaoSession getEntityCache(){
		// Every store call comes through here, so the first read can open the database file on the
		// caller's thread.
		if(entityCache == null){
			if(daoSession == null){
				daoSession = getDaoSession();
			}
			entityCache = daoSession.newSession();
		}
		return entityCache;
	}
	
	/**
	 * Every store getter follows this pattern: ensure the thread, build the store once, then hand
	 * it the current dbHandler, which may have been null when the store was built.
	 */
	public ReadingHistoryStore getReadingHistoryStore(){
		ensureThread();
		if(readingHistoryStore == null){
			readingHistoryStore = new ReadingHistoryStore(dbHandler);
		}
		// Refreshing on each call lets a store built before the looper was ready pick up the
		// handler later.
		readingHistoryStore.setHandler(dbHandler);
		return readingHistoryStore;
	}

	public TrackingStore getTrackingStore(){
		ensureThread();
		if(trackingStore == null){
			trackingStore = new TrackingStore(dbHandler);
		}
		trackingStore.setHandler(dbHandler);
		return trackingStore;
	}
	
	public ReadingStatStore getReadingStatStore(){
		ensureThread();
		if(readingStatStore == null){
			readingStatStore = new ReadingStatStore(dbHandler);
		}
		readingStatStore.setHandler(dbHandler);
		return readingStatStore;
	}

	public MedalStore getMedalStore(){
		ensureThread();
		if(medalStore == null){
			medalStore = new MedalStore(dbHandler);
		}
		medalStore.setHandler(dbHandler);
		return medalStore;
	}

	public ListenHistoryStore getListenHistoryStore(){
		ensureThread();
		if(listenHistoryStore == null){
			listenHistoryStore = new ListenHistoryStore(dbHandler);
		}
		listenHistoryStore.setHandler(dbHandler);
		return listenHistoryStore;
	}
	
	public CollectionItemStore getCollectionItemStore(){
		ensureThread();
		if(collectionItemStore == null){
			collectionItemStore = new CollectionItemStore(dbHandler);
		}
		collectionItemStore.setHandler(dbHandler);
		return collectionItemStore;
	}

	public BookCollectionStore getBookCollectionStore() {
		ensureThread();
		if (bookCollectionStore == null) {
			bookCollectionStore = new BookCollectionStore(dbHandler);
		}
		bookCollectionStore.setHandler(dbHandler);
		return bookCollectionStore;
	}
	
	public TaskStore getTaskStore(){
		ensureThread();
		if(taskStore == null){
			taskStore = new TaskStore(dbHandler);
		}
		taskStore.setHandler(dbHandler);
		return taskStore;
	}
	
	public CollectionCountStore getCollectionCountStore(){
		ensureThread();
		if(collectionCountStore == null){
			collectionCountStore = new CollectionCountStore(dbHandler);
		}
		collectionCountStore.setHandler(dbHandler);
		return collectionCountStore;
	}
	
	/**
	 * 释放数据库资源
	 */
	public void release(){
		if(dbThread !=null){
			try{
				// HandlerThread.quit() ends the looper without running queued messages, so writes
				// posted but not yet run are not performed.
				dbThread.quit();
			}catch(Exception e){
				LogHelper.logException(e);
			}catch(Throwable e){
				LogHelper.logException(e);
			}
			dbHandler.release();
			dbHandler = null;
			dbThread = null;
		}
		if(entityCache !=null){
			entityCache.clear();
			entityCache = null;
		}
		if(daoSession != null){
			daoSession.getDatabase().close();
			daoSession = null;
		}
		// Only the reading-stat store holds a main-thread handler and listeners to release; the
		// other stores are left on this discarded instance.
		if (readingStatStore != null) {
			readingStatStore.release();
			readingStatStore = null;
		}
		// Clearing the singleton makes the next getInstance() start over with a new thread and
		// open the database lazily again.
		instance = null;
	}
	
	public static class DbOpenHelper extends DaoMaster.OpenHelper {
		/**
		 * Kept only for the upgrade log message.
		 */
		private String dbName;
		public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
			dbName = name;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The second argument true skips tables that already exist.
			DaoMaster.createAllTables(db, true);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			LogHelper.info("greenDAO", "Upgrading db" + dbName + " from version " + oldVersion + " to " + newVersion);
			// remove indexes before rebuilding the tables
			try {
				LogHelper.debug("greenDAO", "drop index IDX_READING_HISTORY_BOOK_ID. ");
				db.execSQL("DROP INDEX IDX_READING_HISTORY_BOOK_ID;");
			}catch(Throwable e){
				LogHelper.error("greenDAO", "drop index failed. ", e);
			}
			try {
				LogHelper.debug("greenDAO", "drop index IDX_LISTEN_HISTORY_COLLECT_ID. ");
				db.execSQL("DROP INDEX IDX_LISTEN_HISTORY_COLLECT_ID;");
			}catch(Throwable e){
				LogHelper.error("greenDAO", "drop index failed. ", e);
			}
			try {
				LogHelper.debug("greenDAO", "drop index IDX_LISTEN_HISTORY_STORY_ID. ");
				db.execSQL("DROP INDEX IDX_LISTEN_HISTORY_STORY_ID;");
			}catch(Throwable e){
				LogHelper.error("greenDAO", "drop index failed. ", e);
			}
			// Rebuilds the listed tables through SchemaBuilder; the following createAllTables then
			// creates any table that still does not exist.
			SchemaBuilder.rebuildTables(db, ReadingHistoryDao.class, TrackingDao.class,
					ReadingStatDao.class,MedalDao.class, ListenHistoryDao.class,
					TaskDao.class, CollectionItemStatusDao.class, BookCollectionItemStatusDao.class,
					CollectionCountInfoDao.class);
			DaoMaster.createAllTables(db, true);
		}
	}

	public static class TaskStore {
		/**
		 * Unlike the other stores, saves here run on the caller's thread; only deleteTasks is
		 * posted, and the handler check just decides whether saveTask writes at all.
		 */
		private Handler handler;
		
		public void setHandler(Handler handler){
			this.handler = handler;
		}
		
		public TaskStore(Handler handler){
			this.handler = handler;
		}
		
		public long countTasks(){
			DaoSession cache = DbManager.getInstance().getEntityCache();
			TaskDao dao = cache.getTaskDao();
			if(dao != null){
				return dao.queryBuilder().count();
			}
			return 0;
		}
		
		/**
		 * First row whose properties b, c and e equal ownerId, coverId and name; null when none
		 * matches.
		 */
		public AlbumRecord findTask(long ownerId, long coverId, String name){
			QueryBuilder<AlbumRecord> queryBuilder = DbManager.getInstance().getEntityCache().getTaskDao().queryBuilder();
			queryBuilder.where(TaskDao.Properties.b.eq(ownerId)).where(TaskDao.Properties.c.eq(coverId)).
			where(TaskDao.Properties.e.eq(name));
			List<AlbumRecord> list = queryBuilder.build().list();
			if(list != null && list.size() > 0){
				return list.get(0);
			}
			return null;
		}
		
		public List<AlbumRecord> listTasks(){
			QueryBuilder<AlbumRecord> queryBuilder = DbManager.getInstance().getEntityCache().getTaskDao().queryBuilder();
			Query<AlbumRecord> query = queryBuilder.build();
			return query.list();
		}

		/**
		 * Groups every stored row by ownerId and coverId into one CommitTaskInfo each, collecting
		 * (name, createdAt) pairs in row order; the first row of a group supplies trackCount.
		 * Returns null, not an empty list, when there are no rows.
		 */
		public List<CommitTaskInfo> buildCommitTasks() {
			List<AlbumRecord> records = listTasks();
			List<CommitTaskInfo> tasks = null;
			if(records!=null&&records.size()>0){
				tasks = new ArrayList<>();
			}else{
				return tasks;
			}
			// Example: rows (1,10,a,5), (1,10,b,3), (2,10,a,1) give two entries, 1/10 with [a=5,
			// b=3] and 2/10 with [a=1].
			for (int i = 0; i < records.size(); i++) {
				AlbumRecord item = records.get(i);
				boolean has = false;
				// Linear search over the groups built so far, so the work grows with rows times
				// groups.
				for (int j = 0; j < tasks.size(); j++) {
					if(item.getOwnerId().equals(tasks.get(j).getTaskId()) && item.getCoverId().equals(tasks.get(j).getSourceId())){
						tasks.get(j).getReadVar().add(new CommitTaskInfo.KeyValue(item.getName(),item.getCreatedAt()));
						has = true;
						break;
					}
				}
				if(has)
					continue;
				List<CommitTaskInfo.KeyValue> readVar = new ArrayList<CommitTaskInfo.KeyValue>();
				readVar.add(new CommitTaskInfo.KeyValue(item.getName(), item.getCreatedAt()));
				CommitTaskInfo commitTaskInfo = new CommitTaskInfo(item.getOwnerId(),
						item.getCoverId(), item.getTrackCount(), readVar);
				tasks.add(commitTaskInfo);

			}
			// Deletion goes through the manager's current TaskStore and is posted, so the rows
			// stay readable until the db thread runs it; the returned list is already built.
			DbManager.getInstance().getTaskStore().deleteTasks(records);
			return tasks;
		}

		public void deleteTasks(final List<AlbumRecord> tasks){
			if(handler != null){
				handler.post(new Runnable(){
					@Override
					public void run() {
						TaskDao dao = DbManager.getInstance().getEntityCache().getTaskDao();
						if(dao != null){
							dao.deleteInTx(tasks);
						}
					}
				});
			}
		}

		/**
		 * A stored row with the same owner, cover and name gets the new createdAt added to its
		 * own, e.g. 3 + 5 stores 8; otherwise the task is inserted as given.
		 */
		public void saveTask(final AlbumRecord task){
			if(handler != null){
				AlbumRecord albumRecord = findTask(task.getOwnerId(),task.getCoverId(),task.getName());
				DaoSession cache = DbManager.getInstance().getEntityCache();
				TaskDao dao = cache.getTaskDao();
				if (albumRecord==null){
					dao.insertOrReplace(task);
				}else {
					albumRecord.setCreatedAt(task.getCreatedAt()+albumRecord.getCreatedAt());
					dao.insertOrReplace(albumRecord);
				}
			}
		}
		
		/**
		 * Each save does its own lookup on the caller's thread, so repeated keys in one list also
		 * add up, e.g. createdAt 5 then 2 for the same key stores 7.
		 */
		public void saveTasks(final List<AlbumRecord> tasks){
			for (AlbumRecord task : tasks) {
				saveTask(task);
			}
		}
	}
	
	public static class CollectionCountStore {
		private Handler handler;
		
		public void setHandler(Handler handler){
			this.handler = handler;
		}
		
		public CollectionCountStore(Handler handler){
			this.handler = handler;
		}

		/**
		 * The write runs later on the db thread; a null handler means nothing is saved.
		 */
		public void saveCountInfo(final CountInfo info){
			if(handler != null){
				handler.post(new Runnable(){
					@Override
					public void run() {
						DbManager instance = DbManager.getInstance();
						if(instance != null){
							instance.getEntityCache().getCollectionCountInfoDao().insertOrReplace(info);
						}
					}
				});
			}
		}
		
		/**
		 * One posted runnable per item, so the saves are not grouped in one transaction.
		 */
		public void saveCountInfos(final List<CountInfo> infos){
			for(CountInfo info : infos){
				saveCountInfo(info);
			}
		}
		
		/**
		 * First row whose property a equals collectId, or null; runs on the caller's thread.
		 */
		public CountInfo findCountInfo(int collectId){
			QueryBuilder<CountInfo> queryBuilder = DbManager.getInstance().getEntityCache().getCollectionCountInfoDao().queryBuilder();
			queryBuilder.where(CollectionCountInfoDao.Properties.a.eq(collectId));
			List<CountInfo> list = queryBuilder.build().list();
			if(list != null && list.size() > 0){
				return list.get(0);
			}
			return null;
		}
		
		
	}
	
	/**
	 * 阅读统计存储
	 */
	public static class ReadingStatStore {
		private Handler handler;
		private SafeHandler uiHandler;
		/**
		 * Weak references so registering does not keep a listener alive; cleared entries stay in
		 * the list and are skipped when notifying.
		 */
		private List<WeakReference<ReadingStatListener>> listeners = new ArrayList<WeakReference<ReadingStatListener>>();
		
		public ReadingStatStore(Handler handler){
			this.handler = handler;
		}

		public void setHandler(Handler handler){
			this.handler = handler;
		}

		/**
		 * Strong references to the listeners still alive; the account switch uses this to carry
		 * them to the new store.
		 */
		public List<ReadingStatListener> getActiveListeners() {
			List<ReadingStatListener> result = new ArrayList<ReadingStatListener>();
			for (WeakReference<ReadingStatListener> lw : listeners) {
				if (lw.get() != null) {
					result.add(lw.get());
				}
			}
			return result;
		}

		/**
		 * 保存阅读阶段
		 */
		public void saveReadingStat(final SeriesRecord stat) {
			if (handler != null) {
				// The row is written and then notifyListeners() runs, both on the db thread, so a
				// listener that queries in onChanged sees the new row.
				handler.post(new Runnable() {
					@Override
					public void run() {
						DbManager instance = DbManager.getInstance();
						if (instance != null) {
							ReadingStatDao dao = instance.getEntityCache().getReadingStatDao();
							dao.insertOrReplace(stat);
						}
						notifyListeners();
					}
				});
			}
		}
		
		/**
		 * Counts reading-history rows, not reading-stat rows, whose property b equals bookId.
		 */
		public long countReadingsByBook(int bookId){
			ReadingHistoryDao dao = DbManager.getInstance().getEntityCache().getReadingHistoryDao();
			if(dao!=null){
				return dao.queryBuilder().where(ReadingHistoryDao.Properties.b.eq(bookId)).count();
			}
			return 0;
		}
		
		/**
		 * 查询游戏阶段有尚未同步的记录
		 */
		public boolean hasUnsyncedStat(int storyId) {
			QueryBuilder<SeriesRecord> queryBuilder = DbManager.getInstance().getEntityCache().getReadingStatDao()
					.queryBuilder();
			queryBuilder.where(ReadingStatDao.Properties.f.eq(false),ReadingStatDao.Properties.e.eq(true),ReadingStatDao.Properties.c.eq(storyId));
			return queryBuilder.count() > 0;
		}
		
		/**
		 * 查询游戏阶段有尚未完成的记录
		 */
		public boolean hasUnfinishedStat(int storyId) {
			QueryBuilder<SeriesRecord> queryBuilder = DbManager.getInstance().getEntityCache().getReadingStatDao()
					.queryBuilder();
			queryBuilder.where(ReadingStatDao.Properties.f.eq(false),ReadingStatDao.Properties.c.eq(storyId));
			return queryBuilder.count() > 0;
		}
		
		/**
		 * Any stat row with f false, for any story.
		 */
		public boolean hasUnsynced(){
			QueryBuilder<SeriesRecord> queryBuilder = DbManager.getInstance().getEntityCache().getReadingStatDao()
					.queryBuilder();
			queryBuilder.where(ReadingStatDao.Properties.f.eq(false));
			return queryBuilder.count() > 0;
		}
		
		/**
		 * 查询游戏阶段有已经同步的记录
		 */
		public boolean hasSynced(){
			QueryBuilder<SeriesRecord> queryBuilder = DbManager.getInstance().getEntityCache().getReadingStatDao()
					.queryBuilder();
			queryBuilder.where(ReadingStatDao.Properties.f.eq(true));
			return queryBuilder.count() > 0;
		}
		
		public long countSynced(){
			QueryBuilder<SeriesRecord> queryBuilder = DbManager.getInstance().getEntityCache().getReadingStatDao()
					.queryBuilder();
			queryBuilder.where(ReadingStatDao.Properties.f.eq(true));
			return queryBuilder.count();
		}
		
		public long countDisabled(){
			ReadingStatDao dao = DbManager.getInstance().getEntityCache().getReadingStatDao();
			return 0;
		}
		
		/**
		 * Passes sql unchanged to queryRawCreate with no bind arguments and lists the result at
		 * once.
		 */
		public List<SeriesRecord> queryRawStats(String sql){
			ReadingStatDao dao = DbManager.getInstance().getEntityCache().getReadingStatDao();
			return dao.queryRawCreate(sql).list();
		}
		
		public long countRaw(String sql) {
			return 0;
		}
		

		/**
		 * 获取所有游戏阶段
		 */
		public List<SeriesRecord> listAllStats(){
			QueryBuilder<SeriesRecord> queryBuilder = DbManager.getInstance().getEntityCache().getReadingStatDao()
					.queryBuilder();
			Query<SeriesRecord> query = queryBuilder.build();
			return query.list();
		}
		
		
		/**
		 * Matches property b against id and caps the query at one row; null when none matches.
		 */
		public SeriesRecord findStatById(long id){
			QueryBuilder<SeriesRecord> queryBuilder = DbManager.getInstance().getEntityCache().getReadingStatDao()
					.queryBuilder();
			queryBuilder.where(ReadingStatDao.Properties.b.eq(id)).limit(1);
			List<SeriesRecord> list = queryBuilder.build().list();
			if(list != null && list.size() > 0){
				return list.get(0);
			}
			return null;
		}
		/**
		 * 添加事件监听
		 */
		public synchronized void addListener(ReadingStatListener l) {
			boolean exist = false;
			for (WeakReference<ReadingStatListener> item : listeners) {
				if (item.get() == l) {
					exist = true;
					break;
				}
			}
			if (!exist) {
				listeners.add(new WeakReference<ReadingStatListener>(l));
			}
		}

		/**
		 * 删除事件监听
		 */
		public synchronized void removeListener(ReadingStatListener l) {
			for (WeakReference<ReadingStatListener> item : listeners) {
				if (item.get() == l) {
					// Stopping right after remove matters: advancing the for-each over the
					// ArrayList after a removal can throw ConcurrentModificationException.
					listeners.remove(item);
					break;
				}
			}
		}

		/**
		 * 通知监听者数据变化事件
		 */
		protected synchronized void notifyListeners(){
			// Posting to the main looper makes onChanged always run on the UI thread, after the db
			// write that triggered it.
			getUiHandler().post(new Runnable() {
				@Override
				public void run() {
					for (WeakReference<ReadingStatListener> item : listeners) {
						if (item.get() != null) {
							item.get().onChanged();
						}
					}
				}
			});
		}

		protected SafeHandler getUiHandler() {
			if (uiHandler == null) {
				// Created on first use and bound to the main looper.
				uiHandler = new SafeHandler(Looper.getMainLooper());
			}
			return uiHandler;
		}

		/**
		 * 释放资源
		 */
		public void release() {
			// Releases the main-thread handler and forgets all listeners; a later notify creates a
			// new handler through getUiHandler().
			if (uiHandler != null) {
				uiHandler.release();
				uiHandler = null;
			}
			listeners.clear();
		}
	}

	/**
	 * 阅读阶段监听器
	 */
	public interface ReadingStatListener {

		/**
		 * 数据发生变化
		 */
		void onChanged();
	}
	
	/**
	 * 跟踪记录存储
	 */
	public static class TrackingStore {
		private Handler handler;
		
		public void setHandler(Handler handler){
			this.handler = handler;
		}

		public TrackingStore(Handler handler) {
			this.handler = handler;
		}

		/**
		 * Single record written on the db thread with insertOrReplace.
		 */
		public void saveTracking(final TrackingRecord record) {
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						DbManager instance = DbManager.getInstance();
						if (instance != null) {
							TrackingDao dao = instance.getEntityCache().getTrackingDao();
							dao.insertOrReplace(record);
						}
					}
				});
			}
		}

		/**
		 * Unlike saveTracking, the whole list is written in one transaction on the db thread.
		 */
		public void saveTrackings(final List<TrackingRecord> trackings) {
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {

						DbManager instance = DbManager.getInstance();
						if (instance != null) {
							TrackingDao dao = instance.getEntityCache().getTrackingDao();
							dao.insertOrReplaceInTx(trackings);
						}
					}
				});
			}
		}
		
		/**
		 * Rows whose property b equals bookId, counted on the caller's thread.
		 */
		public long countTracking(int bookId){
			DaoSession cache = DbManager.getInstance().getEntityCache();
			TrackingDao dao = cache.getTrackingDao();
			if(dao != null){
				return dao.queryBuilder().where(TrackingDao.Properties.b.eq(bookId)).count();
			}
			return 0;
		}

		/**
		 * Ordered by e descending. A negative number means no limit, while 0 is passed to limit()
		 * and so returns no rows; MedalStore.listVisibleLimited instead treats 0 as no limit.
		 */
		public List<TrackingRecord> listRecentTracking(int number) {
			DaoSession cache = DbManager.getInstance().getEntityCache();
			TrackingDao dao = cache.getTrackingDao();

			Query<TrackingRecord> query = null;
			if (number >= 0) {
				query = dao.queryBuilder().limit(number).orderDesc(TrackingDao.Properties.e).build();
			} else {
				query = dao.queryBuilder().orderDesc(TrackingDao.Properties.e).build();
			}

			return query.list();
		}

		/**
		 * Same limit rule as listRecentTracking, restricted to rows whose property b equals
		 * bookId.
		 */
		public List<TrackingRecord> listTrackingByBook(int bookId, int number){
			DaoSession cache = DbManager.getInstance().getEntityCache();
			TrackingDao dao = cache.getTrackingDao();
			
			Query<TrackingRecord> query = null;
			if(number >= 0){
				query = dao.queryBuilder().where(TrackingDao.Properties.b.eq(bookId)).limit(number).orderDesc(TrackingDao.Properties.e).build();
			}else{
				query = dao.queryBuilder().where(TrackingDao.Properties.b.eq(bookId)).orderDesc(TrackingDao.Properties.e).build();
			}
			
			return query.list();
		}
		
		/**
		 * Deletes the given records in one transaction on the db thread.
		 */
		public void deleteTrackings(final List<TrackingRecord> trackings){
			if(handler != null){
				handler.post(new Runnable(){
					@Override
					public void run() {
						TrackingDao dao = DbManager.getInstance().getEntityCache().getTrackingDao();
						if(dao!=null){
							dao.deleteInTx(trackings);
						}
					}
				});
			}
		}
	}
	
	/**
	 * 奖牌存储
	 */
	public static class MedalStore {
		private Handler handler;
		
		public void setHandler(Handler handler){
			this.handler = handler;
		}
		
		public MedalStore(Handler handler){
			this.handler = handler;
		}
		
		/**
		 * 获取显示的奖牌总数
		 */
		public long countVisible(){
			// Rows with property j true.
			MedalDao dao = DbManager.getInstance().getEntityCache().getMedalDao();
			if(dao != null){
				return dao.queryBuilder().where(MedalDao.Properties.j.eq(true)).count();
			}
			return 0;
		}
		
		/**
		 * Visible rows in ascending order of i, unlike listVisibleLimited, which sorts descending.
		 */
		public List<TrackRecord> listVisibleOrdered() {
			MedalDao dao = DbManager.getInstance().getEntityCache().getMedalDao();
			Query<TrackRecord> query = dao.queryBuilder()
					.where(MedalDao.Properties.j.eq(true))
					.orderAsc(MedalDao.Properties.i).build();
			return query.list();
		}

		public List<TrackRecord> listVisibleAll() {
			return listVisibleLimited(-1);
		}

		/**
		 * 显示的奖牌
		 */
		public List<TrackRecord> listVisibleLimited(int max) {
			// Rows with j true, ordered by i descending; only a positive max applies a limit, so 0
			// and negatives return all.
			MedalDao dao = DbManager.getInstance().getEntityCache().getMedalDao();
			Query<TrackRecord> query = null;
			if (max > 0) {
				query = dao.queryBuilder().where(MedalDao.Properties.j.eq(true)).limit(max)
						.orderDesc(MedalDao.Properties.i).build();
			} else {
				query = dao.queryBuilder().where(MedalDao.Properties.j.eq(true))
						.orderDesc(MedalDao.Properties.i).build();
			}
			return query.list();
		}

		/**
		 * 获取奖牌总数
		 */
		public long countAll(){
			MedalDao dao = DbManager.getInstance().getEntityCache().getMedalDao();
			if(dao != null){
				return dao.queryBuilder().count();
			}
			return 0;
		}
		
		/**
		 * First row whose property a equals id, or null.
		 */
		public TrackRecord findMedal(long id){
			List<TrackRecord> list = DbManager.getInstance().getEntityCache().getMedalDao().queryBuilder()
					.where(MedalDao.Properties.a.eq(id)).build().list();
			if(list != null && list.size() > 0){
				return list.get(0);
			}
			return null;
		}
		
		/**
		 * 获取所有奖牌，包括未显示的
		 */
		public List<TrackRecord> listAll(){
			MedalDao dao = DbManager.getInstance().getEntityCache().getMedalDao();
			Query<TrackRecord> allQuery = dao.queryBuilder().build();
			return allQuery.list();
		}
		
		public void saveMedal(final TrackRecord medal){
			if(handler != null){
				handler.post(new Runnable(){
					@Override
					public void run() {
						DaoSession cache = DbManager.getInstance().getEntityCache();
						MedalDao dao = cache.getMedalDao();
						dao.insertOrReplace(medal);
					}
				});
			}
		}
		
		/**
		 * Posts one runnable per medal, each its own insertOrReplace, not one transaction.
		 */
		public void saveMedals(final List<TrackRecord> medals){
			for (TrackRecord medal : medals) {
				saveMedal(medal);
			}
		}

		/**
		 * Rows with j true and k false, ordered by i descending.
		 */
		public List<TrackRecord> listVisibleUnread() {
			MedalDao dao = DbManager.getInstance().getEntityCache().getMedalDao();
			Query<TrackRecord> query = dao.queryBuilder().where(MedalDao.Properties.j.eq(true),
					MedalDao.Properties.k.eq(false))
					.orderDesc(MedalDao.Properties.i).build();
			return query.list();
		}

		/**
		 * setFavorite runs on the db thread, so the caller's objects change only when the runnable
		 * runs; update() rewrites existing rows and does not insert new ones.
		 */
		public void updateMedalsVisible(final List<TrackRecord> medals, final boolean visible) {
			if(handler != null){
				handler.post(new Runnable(){
					@Override
					public void run() {
						DaoSession cache = DbManager.getInstance().getEntityCache();
						MedalDao dao = cache.getMedalDao();
						for (final TrackRecord medal : medals) {
							medal.setFavorite(visible);
							dao.update(medal);
						}
					}
				});
			}
		}

		public List<TrackRecord> listHidden() {
			MedalDao dao = DbManager.getInstance().getEntityCache().getMedalDao();
			// Rows with j false.
			Query<TrackRecord> query = dao.queryBuilder().where(MedalDao.Properties.j.eq(false)).build();
			return query.list();
		}

		public List<TrackRecord> listPending() {
			MedalDao dao = DbManager.getInstance().getEntityCache().getMedalDao();
			QueryBuilder<TrackRecord> builder = dao.queryBuilder();
			// or() builds one combined condition passed to where(); two separate where()
			// conditions would require both.
			Query<TrackRecord> query = builder.where(
					builder.or(MedalDao.Properties.j.eq(false),
							MedalDao.Properties.l.eq(false))).build();
			return query.list();
		}
	}
	
	/**
	 * 听故事历史存储
	 */
	public static class ListenHistoryStore {
		private Handler handler;
		
		public void setHandler(Handler handler){
			this.handler = handler;
		}
		
		public ListenHistoryStore(Handler handler){
			this.handler = handler;
		}
		
		public void saveListenHistory(final BookRecord listenHistory){
			// Runs on the db thread; every lookup below sees writes posted before it.
			if(handler != null){
				handler.post(new Runnable(){
					@Override
					public void run() {
						DbManager instance = DbManager.getInstance();
						if(instance != null){
							// volume serves as the collect id and chapterCount as the story id for
							// the lookups; a null volume means nothing is saved.
							Integer volume = listenHistory.getVolume();
							int chapterCount = listenHistory.getChapterCount();
							if(volume != null){
								if(!hasListen(chapterCount,volume)){
									instance.getEntityCache().getListenHistoryDao()
											.insertOrReplace(listenHistory);
								}else{
									// Only these five fields are copied onto the stored row; its
									// other columns keep their stored values.
									BookRecord listen = findListen(chapterCount,volume);
									if(listen!=null){
										listen.setAuthorId(listenHistory.getAuthorId());
										listen.setYear(listenHistory.getYear());
										listen.setComments(listenHistory.getComments());
										listen.setRating(listenHistory.getRating());
										listen.setLikes(listenHistory.getLikes());
										instance.getEntityCache().getListenHistoryDao()
												.update(listen);
									}
								}
							}
						}
					}
				});
			}
		}
		
		/**
		 * Each item is posted separately and the queue runs in order, so a later item in the list
		 * finds the row an earlier one inserted.
		 */
		public void saveListenHistories(final List<BookRecord> listenHistories){
			for (BookRecord listenHistory : listenHistories) {
				saveListenHistory(listenHistory);
			}
		}
		
		/**
		 * 获取最近听过的故事，每个专辑只返回最后一条记录
		 */
		public List<BookRecord> listRecentListens(int number){
			DaoSession cache = DbManager.getInstance().getEntityCache();
			ListenHistoryDao dao = cache.getListenHistoryDao();
			Query<BookRecord> query = dao.queryBuilder().orderDesc(ListenHistoryDao.Properties.e).build();
			List<BookRecord> result = new ArrayList<BookRecord>();
			List<BookRecord> listens = query.list();
			Set<Integer> collectIds = new HashSet<Integer>();
			for (BookRecord listenHistory : listens) {
				int collectId = listenHistory.getVolume();
				if(collectId == 0){
					result.add(listenHistory);
				}else{
					if(!collectIds.contains(collectId)){
						collectIds.add(collectId);
						result.add(listenHistory);
					}
				}
				if(number > 0){
					if(result.size() >= number){
						break;
					}
				}
			}
			return result;
		}
		
		/**
		 * First row with c equal to storyId and b equal to collectId, or null.
		 */
		public BookRecord findListen(int storyId, int collectId){
			Query<BookRecord> query = DbManager.getInstance().getEntityCache().getListenHistoryDao()
					.queryBuilder().where(ListenHistoryDao.Properties.c.eq(storyId),
							ListenHistoryDao.Properties.b.eq(collectId)).build();
			if(query.list() != null && query.list().size() > 0){
				return query.list().get(0);
			}
			return null;
		}

		/**
		 * 检查故事听过
		 */
		public boolean hasListen(int storyId, int collectId){
			ListenHistoryDao dao = DbManager.getInstance().getEntityCache().getListenHistoryDao();
			if(dao != null){
				Query<BookRecord> query = dao.queryBuilder()
						.where(ListenHistoryDao.Properties.c.eq(storyId),
								ListenHistoryDao.Properties.b.eq(collectId)).build();
				if(query.list() != null && query.list().size() > 0){
					return true;
				}
			}
			return false;
		}
		
		
		/**
		 * 获取某个专辑最近听过的一则收听历史
		 */
		public BookRecord findLatestListen(int collectId){
			List<BookRecord> list = DbManager.getInstance().getEntityCache().getListenHistoryDao()
					.queryBuilder().where(ListenHistoryDao.Properties.b.eq(collectId))
					.orderDesc(ListenHistoryDao.Properties.e).build().list();
			if(list != null && list.size() > 0){
				return list.get(0);
			}
			return null;
		}
		
		/**
		 * Deletes every listen row on the db thread, after any writes posted before it.
		 */
		public void clearListens(){
			if(handler != null){
				handler.post(new Runnable(){
					@Override
					public void run() {
						DbManager.getInstance().getEntityCache().getListenHistoryDao().deleteAll();
					}
				});
			}
		}
	}
	
	/**
	 * 收藏阶段项存储，主要用于出版集体下收藏状态缓存，及收藏项中是否有需要锁定<br/>
	 * 提高列表项判断速度
	 */
	public static class CollectionItemStore {
		private Handler handler;
		/**
		 * Outer map keyed by getLevel() and inner by getIndex(); lookups put collectId and storyId
		 * in those places. Entries are only added by saves and database hits, so a cache miss
		 * still needs the database check.
		 */
		private ConcurrentHashMap<Integer, Map<Integer, ChapterRecord>> itemCache;
		
		public void setHandler(Handler handler){
			this.handler = handler;
		}
		
		public CollectionItemStore(Handler handler){
			this.handler = handler;
			itemCache = new ConcurrentHashMap<Integer, Map<Integer,ChapterRecord>>();
		}
		
		/**
		 * The cache is updated at once on the caller's thread and the row written later on the db
		 * thread, so isCollected already returns true before the write lands. A null item is
		 * ignored.
		 */
		public void saveCollectionItem(final ChapterRecord item){
			if(item != null){
				cacheItem(item);
				if(handler != null){
					handler.post(new Runnable(){
						@Override
						public void run() {
							DbManager instance = DbManager.getInstance();
							if(instance != null){
								instance.getEntityCache().getCollectionItemStatusDao().insertOrReplace(item);
							}
						}
					});
				}
			}
		}
		
		public void saveCollectionItems(final List<ChapterRecord> items){
			for (ChapterRecord item : items) {
				saveCollectionItem(item);
			}
		}
		
		/**
		 * 判断是否已收藏<br/>
		 * 先从缓存中进行判断，如果已经收藏，直接返回，尽可能减少数据库查询
		 */
		public boolean isCollected(int storyId, int collectId){
			Map<Integer,ChapterRecord> itemMap = itemCache.get(collectId);
			if(itemMap != null && itemMap.get(storyId) != null){
				return true;
			}
			// Cache miss: counts rows with b equal to storyId and c equal to collectId.
			DaoSession cache = DbManager.getInstance().getEntityCache();
			CollectionItemStatusDao dao = cache.getCollectionItemStatusDao();
			if (dao!=null){
				QueryBuilder<ChapterRecord> queryBuilder = dao.queryBuilder();
				queryBuilder.where(CollectionItemStatusDao.Properties.b.eq(storyId),
						CollectionItemStatusDao.Properties.c.eq(collectId));
				return queryBuilder.count()>0;
			}
			return false;
		}
		
		/**
		 * 清除所有缓存
		 */
		public void clearAll(){
			// Runs the delete on the caller's thread rather than posting it to the db thread.
			itemCache.clear();
			DbManager.getInstance().getEntityCache().getCollectionItemStatusDao().deleteAll();
		}
		
		/**
		 * 重置锁定标识
		 */
		public void resetAllStatus(){
			// Loads every row, sets locked to false on each and saves them back through
			// saveCollectionItems, which recaches each item and posts one write per row.
			List<ChapterRecord> statList = DbManager.getInstance().getEntityCache().getCollectionItemStatusDao().queryBuilder().build().list();
			if(statList != null && statList.size() > 0){
				for (ChapterRecord collectionItem : statList) {
					collectionItem.setLocked(false);
				}
				saveCollectionItems(statList);
			}
		}
		
		/**
		 * 删除某个专辑的收藏项
		 */
		public void removeByCollection(int collectId){
			// Drops the cache group and deletes matching rows on the caller's thread;
			// executeDeleteWithoutDetachingEntities leaves already-loaded entities in the
			// session's identity scope.
			itemCache.remove(collectId);
			QueryBuilder<ChapterRecord> queryBuilder = DbManager.getInstance().getEntityCache()
					.getCollectionItemStatusDao().queryBuilder();
			queryBuilder.where(CollectionItemStatusDao.Properties.c.eq(collectId));
			queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
		}

		/**
		 * 重置某个专辑的锁定状态
		 */
		public void resetByCollection(int collectId) {
			// Same as resetAllStatus, limited to rows whose c equals collectId.
			List<ChapterRecord> statList = DbManager.getInstance().getEntityCache()
					.getCollectionItemStatusDao().queryBuilder()
					.where(CollectionItemStatusDao.Properties.c.eq(collectId))
					.build().list();
			if(statList != null && statList.size() > 0){
				for (ChapterRecord collectionItem : statList) {
					collectionItem.setLocked(false);
				}
				saveCollectionItems(statList);
			}
		}
		
		/**
		 * 检查大集体是否有flag为E的专辑
		 */
		public boolean hasFlagE(int storyId){
			// Checks the storyId key in every cached group first; since the cache may be
			// incomplete, a miss falls through to all stored rows with b equal to storyId. A null
			// getHidden() counts as false.
			for (Map.Entry<Integer,Map<Integer,ChapterRecord>> entry : itemCache.entrySet()) {
				ChapterRecord item = entry.getValue().get(storyId);
				if(item != null && item.getHidden() != null && item.getHidden()){
					return true;
				}
			}
			List<ChapterRecord> storyList = DbManager.getInstance().getEntityCache()
					.getCollectionItemStatusDao().queryBuilder()
					.where(CollectionItemStatusDao.Properties.b.eq(storyId))
					.build().list();
			if(storyList != null){
				for (int i = 0, size = storyList.size(); i < size; i++) {
					ChapterRecord item = storyList.get(i);
					if(item != null && item.getHidden() != null && item.getHidden()){
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * 检查大集体是否有flag为D的专辑
		 */
		public boolean hasFlagD(int storyId){
			// Same two-step check as hasFlagE, testing getLocked() instead.
			for (Map.Entry<Integer,Map<Integer,ChapterRecord>> entry : itemCache.entrySet()) {
				ChapterRecord item = entry.getValue().get(storyId);
				if(item != null && item.getLocked() != null && item.getLocked()){
					return true;
				}
			}
			List<ChapterRecord> storyList = DbManager.getInstance().getEntityCache()
					.getCollectionItemStatusDao().queryBuilder()
					.where(CollectionItemStatusDao.Properties.b.eq(storyId))
					.build().list();
			if(storyList != null){
				for (int i = 0, size = storyList.size(); i < size; i++) {
					ChapterRecord item = storyList.get(i);
					if(item != null && item.getLocked() != null && item.getLocked()){
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * 获取某个大集体的收藏项的详细信息
		 */
		public List<ChapterRecord> listByCollection(int storyId){
			// Reads the database only, not the cache.
			return DbManager.getInstance().getEntityCache().getCollectionItemStatusDao()
					.queryBuilder().where(CollectionItemStatusDao.Properties.b.eq(storyId)).build().list();
		}
		
		public ChapterRecord findItem(int storyId, int collectId){
			// Cache first, then the database; a database hit is cached so the next call skips the
			// query.
			Map<Integer,ChapterRecord> cache = itemCache.get(collectId);
			if(cache != null){
				ChapterRecord chapterRecord = cache.get(storyId);
				if(chapterRecord != null) {
					return chapterRecord;
				}
			}
			List<ChapterRecord> list = DbManager.getInstance().getEntityCache().getCollectionItemStatusDao().queryBuilder()
					.where(CollectionItemStatusDao.Properties.b.eq(storyId),
							CollectionItemStatusDao.Properties.c.eq(collectId)).build().list();
			if(list != null && list.size() > 0){
				ChapterRecord item = list.get(0);
				cacheItem(item);
				return item;
			}
			return null;
		}
		
		private void cacheItem(ChapterRecord item){
			// Items without a level are not cached. Only the outer map is concurrent; inner maps
			// are plain LinkedHashMaps in insertion order, and a later item with the same index
			// replaces the earlier one.
			if(item != null && item.getLevel() != null){
				Map<Integer,ChapterRecord> itemMap = itemCache.get(item.getLevel());
				if(itemMap == null){
					itemMap = new LinkedHashMap<Integer, ChapterRecord>();
					itemMap.put(item.getIndex(), item);
					itemCache.put(item.getLevel(), itemMap);
				}else{
					itemMap.put(item.getIndex(), item);
				}
			}
		}
	}

	/**
	 * 封面收藏项存储，主要用于出版集体下收藏状态缓存，及收藏项中是否有需要锁定<br/>
	 * 提高列表项判断速度
	 */
	public static class BookCollectionStore {
		private Handler handler;
		/**
		 * Same scheme as CollectionItemStore for ProgressRecord: outer key getLevel(), inner key
		 * getSortOrder(), looked up with collectId and the story or book id.
		 */
		private ConcurrentHashMap<Integer, Map<Integer, ProgressRecord>> itemCache;

		public void setHandler(Handler handler) {
			this.handler = handler;
		}

		public BookCollectionStore(Handler handler) {
			this.handler = handler;
			itemCache = new ConcurrentHashMap<Integer, Map<Integer, ProgressRecord>>();
		}

		public void saveBookItem(final ProgressRecord item) {
			// Caches first and posts the write, so isBookCollected returns true before the row is
			// written; null items are ignored.
			if (item != null) {
				cacheBookItem(item);
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							DbManager instance = DbManager.getInstance();
							if (instance != null) {
								instance.getEntityCache().getBookCollectionItemStatusDao().insertOrReplace(item);
							}
						}
					});
				}
			}
		}

		public void saveBookItems(final List<ProgressRecord> items) {
			for (ProgressRecord item : items) {
				saveBookItem(item);
			}
		}

		/**
		 * 判断是否已收藏<br/>
		 * 先从缓存中进行判断，如果已经收藏，直接返回，尽可能减少数据库查询
		 */
		public boolean isBookCollected(int storyId, int collectId) {
			Map<Integer, ProgressRecord> itemMap = itemCache.get(collectId);
			if (itemMap != null && itemMap.get(storyId) != null) {
				return true;
			}
			// Cache miss: counts rows with b equal to storyId and c equal to collectId.
			DaoSession cache = DbManager.getInstance().getEntityCache();
			BookCollectionItemStatusDao dao = cache.getBookCollectionItemStatusDao();
			if (dao != null) {
				QueryBuilder<ProgressRecord> queryBuilder = dao.queryBuilder();
				queryBuilder.where(BookCollectionItemStatusDao.Properties.b.eq(storyId),
						BookCollectionItemStatusDao.Properties.c.eq(collectId));
				return queryBuilder.count() > 0;
			}
			return false;
		}

		/**
		 * 清除所有缓存
		 */
		public void clearAllBooks() {
			itemCache.clear();
			DbManager.getInstance().getEntityCache().getBookCollectionItemStatusDao().deleteAll();
		}

		/**
		 * 重置锁定标识
		 */
		public void resetAllBookStatus() {
			// Sets active to false on every row and saves them back one posted write per row.
			List<ProgressRecord> statList = DbManager.getInstance().getEntityCache().getBookCollectionItemStatusDao().queryBuilder().build().list();
			if (statList != null && statList.size() > 0) {
				for (ProgressRecord collectionItem : statList) {
					collectionItem.setActive(false);
				}
				saveBookItems(statList);
			}
		}

		/**
		 * 删除某个专辑的收藏项
		 */
		public void removeBookByCollection(int collectId) {
			// Deletes on the caller's thread; already-loaded entities stay in the session's
			// identity scope.
			itemCache.remove(collectId);
			QueryBuilder<ProgressRecord> queryBuilder = DbManager.getInstance().getEntityCache()
					.getBookCollectionItemStatusDao().queryBuilder();
			queryBuilder.where(BookCollectionItemStatusDao.Properties.c.eq(collectId));
			queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
		}

		/**
		 * 重置某个专辑的锁定状态
		 */
		public void resetBookByCollection(int collectId) {
			List<ProgressRecord> statList = DbManager.getInstance().getEntityCache()
					.getBookCollectionItemStatusDao().queryBuilder()
					.where(BookCollectionItemStatusDao.Properties.c.eq(collectId))
					.build().list();
			if (statList != null && statList.size() > 0) {
				for (ProgressRecord collectionItem : statList) {
					collectionItem.setActive(false);
				}
				saveBookItems(statList);
			}
		}

		/**
		 * 检查大集体是否有flag为E的专辑
		 */
		public boolean hasBookFlagE(int storyId) {
			// Checks getPinned() in the cache, then in every stored row with b equal to storyId;
			// null counts as false.
			for (Map.Entry<Integer, Map<Integer, ProgressRecord>> entry : itemCache.entrySet()) {
				ProgressRecord item = entry.getValue().get(storyId);
				if (item != null && item.getPinned() != null && item.getPinned()) {
					return true;
				}
			}
			List<ProgressRecord> storyList = DbManager.getInstance().getEntityCache()
					.getBookCollectionItemStatusDao().queryBuilder()
					.where(BookCollectionItemStatusDao.Properties.b.eq(storyId))
					.build().list();
			if (storyList != null) {
				for (int i = 0, size = storyList.size(); i < size; i++) {
					ProgressRecord item = storyList.get(i);
					if (item != null && item.getPinned() != null && item.getPinned()) {
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * 检查大集体是否有flag为D的专辑
		 */
		public boolean hasBookFlagD(int storyId) {
			// Same two-step check as hasBookFlagE, testing getActive() instead.
			for (Map.Entry<Integer, Map<Integer, ProgressRecord>> entry : itemCache.entrySet()) {
				ProgressRecord item = entry.getValue().get(storyId);
				if (item != null && item.getActive() != null && item.getActive()) {
					return true;
				}
			}
			List<ProgressRecord> storyList = DbManager.getInstance().getEntityCache()
					.getBookCollectionItemStatusDao().queryBuilder()
					.where(BookCollectionItemStatusDao.Properties.b.eq(storyId))
					.build().list();
			if (storyList != null) {
				for (int i = 0, size = storyList.size(); i < size; i++) {
					ProgressRecord item = storyList.get(i);
					if (item != null && item.getActive() != null && item.getActive()) {
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * 获取某个大集体的收藏项的详细信息
		 */
		public List<ProgressRecord> listBooksByCollection(int bookId) {
			return DbManager.getInstance().getEntityCache().getBookCollectionItemStatusDao()
					.queryBuilder().where(BookCollectionItemStatusDao.Properties.b.eq(bookId)).build().list();
		}

		public ProgressRecord findBookItem(int bookId, int collectId) {
			// Cache first, then the database; a database hit is cached for later calls.
			Map<Integer, ProgressRecord> cache = itemCache.get(collectId);
			if (cache != null) {
				ProgressRecord chapterRecord = cache.get(bookId);
				if (chapterRecord != null) {
					return chapterRecord;
				}
			}
			List<ProgressRecord> list = DbManager.getInstance().getEntityCache().getBookCollectionItemStatusDao().queryBuilder()
					.where(BookCollectionItemStatusDao.Properties.b.eq(bookId),
							BookCollectionItemStatusDao.Properties.c.eq(collectId)).build().list();
			if (list != null && list.size() > 0) {
				ProgressRecord item = list.get(0);
				cacheBookItem(item);
				return item;
			}
			return null;
		}

		private void cacheBookItem(ProgressRecord item) {
			// Items without a level are skipped; a later item with the same sort order replaces
			// the earlier one in its group.
			if (item != null && item.getLevel() != null) {
				Map<Integer, ProgressRecord> itemMap = itemCache.get(item.getLevel());
				if (itemMap == null) {
					itemMap = new LinkedHashMap<Integer, ProgressRecord>();
					itemMap.put(item.getSortOrder(), item);
					itemCache.put(item.getLevel(), itemMap);
				} else {
					itemMap.put(item.getSortOrder(), item);
				}
			}
		}
	}
	
	/**
	 * 阅读历史存储
	 */
	public static class ReadingHistoryStore {
		private Handler handler;
		
		public void setHandler(Handler handler){
			this.handler = handler;
		}
		
		public ReadingHistoryStore(Handler handler){
			this.handler = handler;
		}
		
		public void saveReadingHistory(final LessonRecord listenHistory){
			if(handler != null){
				handler.post(new Runnable(){
					@Override
					public void run() {
						// Runs on the db thread, so the lookups below see every write posted
						// before this one.
						DbManager instance = DbManager.getInstance();
						if(instance != null){
							Integer stage = listenHistory.getStage();
							// getSeq() is cast to int and used as the book id, with stage as the
							// series id; a null stage means nothing is saved.
							int bookId = (int) listenHistory.getSeq();
							if(stage != null){
								if(!hasReading(bookId,stage)){
									instance.getEntityCache().getReadingHistoryDao()
											.insertOrReplace(listenHistory);
								}else{
									// Only these six fields are copied onto the stored row; its
									// other columns keep their stored values.
									LessonRecord reading = findReading(bookId,stage);
									if(reading!=null){
										reading.setNote(listenHistory.getNote());
										reading.setFinishedAt(listenHistory.getFinishedAt());
										reading.setScore(listenHistory.getScore());
										reading.setAttempts(listenHistory.getAttempts());
										reading.setRetries(listenHistory.getRetries());
										reading.setHints(listenHistory.getHints());
										instance.getEntityCache().getReadingHistoryDao()
												.update(reading);
									}
								}
							}
						}
					}
				});
			}
		}

		/**
		 * 检查是否读过
		 */
		public boolean hasReading(int bookId, int seriesId){
			// True when a row has b equal to bookId and c equal to seriesId.
			ReadingHistoryDao dao = DbManager.getInstance().getEntityCache().getReadingHistoryDao();
			if(dao != null){
				Query<LessonRecord> query = dao.queryBuilder()
						.where(ReadingHistoryDao.Properties.b.eq(bookId),
								ReadingHistoryDao.Properties.c.eq(seriesId)).build();
				if(query.list() != null && query.list().size() > 0){
					return true;
				}
			}
			return false;
		}
		
		/**
		 * First row with b equal to bookId and c equal to seriesId, or null.
		 */
		public LessonRecord findReading(int bookId, int seriesId){
			Query<LessonRecord> query = DbManager.getInstance().getEntityCache().getReadingHistoryDao()
					.queryBuilder()
					.where(ReadingHistoryDao.Properties.b.eq(bookId),
							ReadingHistoryDao.Properties.c.eq(seriesId))
					.build();
			if(query.list() != null && query.list().size() > 0){
				return query.list().get(0);
			}
			return null;
		}

		/**
		 * 获取最近阅读列表，每个系列只返回最后一条记录
		 */
		public List<LessonRecord> listRecentReadings(){
			return listRecentReadingsLimited(-1);
		}

		/**
		 * 获取最近阅读列表，每个系列只返回最后一条记录
		 * @param number 最大返回数：负数不受限制
		 */
		public List<LessonRecord> listRecentReadingsLimited(int number){
			// Ordered by i descending. Rows with a null stage are skipped, every stage-0 row is
			// kept, and other stages keep only their first row in that order. Only a positive
			// number limits, so 0 behaves like a negative. Example: stages 2,null,2,0,4 with
			// number 2 give 2,0.
			DaoSession cache = DbManager.getInstance().getEntityCache();
			ReadingHistoryDao dao = cache.getReadingHistoryDao();
			Query<LessonRecord> query = dao.queryBuilder().orderDesc(ReadingHistoryDao.Properties.i)
					.build();
			List<LessonRecord> result = new ArrayList<LessonRecord>();
			List<LessonRecord> readings = query.list();
			Set<Integer> stages = new HashSet<Integer>();
			for (LessonRecord reading : readings) {
				Integer stageId = reading.getStage();
				if(stageId != null) {
					if (stageId == 0) {
						result.add(reading);
					} else {
						if (!stages.contains(stageId)) {
							stages.add(stageId);
							result.add(reading);
						}
					}
				}
				if(number > 0){
					if(result.size() >= number){
						break;
					}
				}
			}
			return result;
		}
		
		/**
		 * 获取阅读总数
		 */
		public long countReadings(){
			// Counts all reading-history rows on the caller's thread; 0 when the session returns
			// no DAO.
			ReadingHistoryDao dao = DbManager.getInstance().getEntityCache().getReadingHistoryDao();
			if(dao != null){
				return dao.queryBuilder().count();
			}
			return 0;
		}
		
		/**
		 * Deletes all reading history on the db thread, after any writes posted before it.
		 */
		public void clearReadings(){
			if(handler != null){
				handler.post(new Runnable(){
					@Override
					public void run() {
						DbManager.getInstance().getEntityCache().getReadingHistoryDao().deleteAll();
					}
				});
			}
		}
	}
}

/*
 * Upgrades the download-status data when the main database comes from version 13, 14 or 15. It
 * reads two old status tables, one for books and one for stories. For each row it writes one
 * DOWNLOAD_INFO row into the download database, then drops the old table. insertInto does the copy
 * for one cursor and closes it. A SQL error during a copy is rethrown, and the outer catch then
 * skips the remaining steps.
 */
package com.caldevio.core.db;

import android.database.Cursor;
import android.database.SQLException;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.core.service.UserService;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.logger.LogHelper;

import org.greenrobot.greendao.database.Database;

public class DataMigrationHelper {
    private static final String TAG = "DatabaseManager";

    public static void migrateDownloadData(Database db, int oldVersion) {
        // Any other old version returns without touching either database.
        if (oldVersion != 13 && oldVersion != 14 && oldVersion != 15) {
            return;
        }
        try {
            DatabaseManager.getInstance().downloadDB();
            LogHelper.d(TAG, "开始迁移数据表：迁移主数据库中的两张“下载是否完成”表数据至Download DB。" + "from [主数据库" + oldVersion + "] to [Download数据库" + DatabaseManager.getInstance().downloadDB().getDaoMaster().getSchemaVersion() + "]");
            Cursor c = db.rawQuery("SELECT BOOK_ID, COLLECT_ID, DOWNLOADFINISHED FROM BOOK_COLLECTION_ITEM_STATUS", null);

            // The current user's id is stamped on every copied row, because the old tables had no
            // user column.
            String userId = UserService.getInstance().getCurrentUserId();
            Database targetDb = DatabaseManager.getInstance().downloadDB().getDaoSession().getDatabase();
            // Type 3 marks book rows and 1 marks story rows. It is written to ITEM_TYPE and also
            // picks which id column insertInto reads.
            insertInto(c, userId, targetDb, 3);
            // A failed drop is only logged, and the migration goes on to the story table.
            try {
                db.execSQL("DROP TABLE BOOK_COLLECTION_ITEM_STATUS");
            } catch (SQLException e) {
                LogHelper.e(TAG, "删除 BOOK_COLLECTION_ITEM_STATUS 表失败：" + e.toString());
            }
            // Reassigning c is fine because insertInto has already closed the first cursor.
            c = db.rawQuery("SELECT STORY_ID, COLLECT_ID, DOWNLOADFINISHED FROM COLLECTION_ITEM_STATUS", null);
            insertInto(c, userId, targetDb, 1);
            try {
                db.execSQL("DROP TABLE COLLECTION_ITEM_STATUS");
            } catch (SQLException e) {
                LogHelper.e(TAG, "删除 COLLECTION_ITEM_STATUS 表失败：" + e.toString());
            }
            LogHelper.d(TAG, "迁移数据表结束");
        } catch (Throwable throwable) {
            LogHelper.e(TAG, "migrateDownloadData err:" + throwable.toString());
            UserHabitService.getInstance().trackHabit2Umeng(
                    UserHabitService.newUserHabit("migrateDownloadData err ：" + throwable.toString(), TAG, TimeUtil.currentTime()));
        }
    }

    /**
     * Copies each cursor row into DOWNLOAD_INFO. Every path after the null check closes the
     * cursor.
     */
    private static void insertInto(Cursor c, String userId, Database targetDb, int type) {
        if (c == null) {
            return;
        }
        int itemId = -1;
        if (type == 3) {
            itemId = c.getColumnIndex("BOOK_ID");
        } else {
            itemId = c.getColumnIndex("STORY_ID");
        }

        // Without the id column nothing is copied, and the method returns normally, so the caller
        // still drops the source table.
        if (itemId == -1) {
            c.close();
            return;
        }

        try {
            // getColumnIndex gives -1 for a column the query result lacks.
            int downloadFinished = c.getColumnIndex("DOWNLOADFINISHED");
            int parentId = c.getColumnIndex("COLLECT_ID");
            while (c.moveToNext()) {
                boolean isDownloadFinished = false;
                int mDownloadFinished = c.getInt(downloadFinished);
                int mParentId = c.getInt(parentId);

                // Only DOWNLOADFINISHED equal to 1 counts as finished. Example: BOOK_ID 42,
                // COLLECT_ID 7, DOWNLOADFINISHED 1 with type 3 inserts (42, 3, 7, 3, now, userId);
                // a value of 0 would give status 1.
                if (downloadFinished == -1) {
                    isDownloadFinished = false;
                } else if (mDownloadFinished == 1) {
                    isDownloadFinished = true;
                }
                // LAST_MOD is the time of the copy, not a value taken from the old table.
                String insertSql = "INSERT INTO DOWNLOAD_INFO (ITEM_ID, ITEM_TYPE, PARENT_ID, STATUS, LAST_MOD, USER_ID) VALUES (?, ?, ?, ?, ?, ?)";
                int iid = c.getInt(itemId);
                // status: 3 = finished, 1 = created
                targetDb.execSQL(insertSql, new Object[]{
                        iid,
                        type,
                        mParentId,
                        isDownloadFinished ? 3 : 1,
                        System.currentTimeMillis(),
                        userId,
                });
            }
        } catch (final SQLException e) {
            // A SQL error stops the copy at the failing row, and rows already inserted stay. It is
            // rethrown, so the caller keeps the source table.
            UserHabitService.getInstance().trackHabit2Umeng(
                    UserHabitService.newUserHabit("数据迁移过程出错 ：" + e.toString(), TAG, TimeUtil.currentTime()));
            LogHelper.e(TAG, "数据迁移过程出错：" + e.toString());
            throw e;
        } finally {
            // Runs after a full copy and after a rethrown error alike, so the cursor never stays
            // open.
            c.close();
        }
    }
}

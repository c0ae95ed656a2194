/*
 * Keeps content keys in a local greenDAO database named "security", one row per source id, type
 * and version. The constructor opens the database for writing and creates a session.
 * getSecurityKey and saveSecurityKey both query by the same three columns; keys are stored
 * URL-encoded and returned decoded. Both methods are synchronized on the instance, so a read never
 * overlaps a write through the same CryptoDB.
 */
package com.caldevio.cryptokada;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.caldevio.kada.db.security.dao.DaoMaster;
import com.caldevio.kada.db.security.dao.DaoSession;
import com.caldevio.kada.db.security.dao.SecurityKeyInfoDao;
import com.caldevio.kada.db.security.entities.SecurityKeyInfo;
import com.caldevio.logger.LogHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.Query;

public class CryptoDB {


    public static final String DATABASE_NAME = "security";

    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;

    /**
     * Opening the writable database here runs onCreate or onUpgrade when needed, so construction
     * does disk work and throws if the database can't be opened.
     */
    public CryptoDB(Context context) {
        DBOpenHelper openHelper = new DBOpenHelper(context, DATABASE_NAME, null);
        SQLiteDatabase db = openHelper.getWritableDatabase();

        mDaoMaster = new DaoMaster(db);
        mDaoSession = mDaoMaster.newSession();
    }

    /**
     * 获取安全KEY
     * @param sourceId 源ID
     * @param sourceType 源类型
     * @param sourceVersion 源版本
     * @return 安全KEY，没有时返回空串
     */
    public synchronized String getSecurityKey(long sourceId,
                                 int sourceType,
                                 int sourceVersion) {
        // Only the first row is used if several match.
        Query<SecurityKeyInfo> query = mDaoSession.getSecurityKeyInfoDao().queryBuilder()
                .where(
                        SecurityKeyInfoDao.Properties.ItemId.eq(sourceId),
                        SecurityKeyInfoDao.Properties.Type.eq(sourceType),
                        SecurityKeyInfoDao.Properties.Version.eq(sourceVersion))
                .build();

        SecurityKeyInfo aesstInfo = null;

        List<SecurityKeyInfo> resultList = query.list();

        if (resultList.size() > 0) {
            aesstInfo = resultList.get(0);
        }

        if (aesstInfo != null) {
            try {
                // Stored values are URL-encoded by saveSecurityKey, so decoding restores the
                // original, e.g. "a+b%2Bc" back to "a b+c".
                return URLDecoder.decode(aesstInfo.getAESST(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LogHelper.printStackTrace(e);
            }
        }

        return "";
    }

    /**存数据库*/
    public synchronized void saveSecurityKey(long sourceId,
                                int sourceType,
                                int sourceVersion,
                                String AESST) {
        // The read-then-write is one synchronized step, so two saves for the same source through
        // this object can't both insert a new row.
        SecurityKeyInfoDao securityKeyInfoDao = mDaoSession.getSecurityKeyInfoDao();
        Query<SecurityKeyInfo> query = securityKeyInfoDao.queryBuilder()
                .where(
                        SecurityKeyInfoDao.Properties.ItemId.eq(sourceId),
                        SecurityKeyInfoDao.Properties.Type.eq(sourceType),
                        SecurityKeyInfoDao.Properties.Version.eq(sourceVersion))
                .build();

        SecurityKeyInfo aesstInfo = null;

        List<SecurityKeyInfo> resultList = query.list();

        // Reusing the found entity lets insertOrReplace overwrite that row instead of adding a
        // second one for the same source.
        if (resultList.size() > 0) {
            aesstInfo = resultList.get(0);
        } else {
            aesstInfo = new SecurityKeyInfo();
        }

        aesstInfo.setItemId(sourceId);
        aesstInfo.setType(sourceType);
        aesstInfo.setVersion(sourceVersion);

        try {
            // URLEncoder turns spaces into plus signs and plus signs into %2B, e.g. "a b+c"
            // becomes "a+b%2Bc".
            String encodeAESST = URLEncoder.encode(AESST, "UTF-8");
            aesstInfo.setAESST(encodeAESST);
        } catch (UnsupportedEncodingException e) {
            LogHelper.printStackTrace(e);
        }

        try {
            // Write failures are logged and dropped, so the caller gets no sign that the key
            // wasn't saved.
            securityKeyInfoDao.insertOrReplaceInTx(aesstInfo);
        } catch (Throwable throwable) {
            LogHelper.printStackTrace(throwable);
        }
    }

    public void cleanup() {
    }

    /**
     * Supplies the greenDAO schema hooks for the key database.
     */
    private static class DBOpenHelper extends DaoMaster.OpenHelper {

        public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onCreate(Database db) {
            // Passing true makes creation skip tables that already exist.
            DaoMaster.createAllTables(db, true);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // A schema version change drops every stored key; getAESST then fetches each key from
            // the server again when it is next requested.
            DaoMaster.dropAllTables(db, true);
            onCreate(db);
        }
    }
}

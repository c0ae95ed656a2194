/*
 * Keeps per-item key strings in a local SQLite database through greenDAO, with each row identified
 * by item id, request type and version. The constructor opens the writable database through the
 * nested helper and creates the session that both accessors use. saveKey URL-encodes a key and
 * writes it, and loadKey finds the same row and URL-decodes it. Both accessors are synchronized on
 * the instance, so their calls on one store never interleave.
 */
package com.caldevio.cryptokada;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.caldevio.kada.db.security.dao.DaoMaster;
import com.caldevio.kada.db.security.dao.DaoSession;
import com.caldevio.kada.db.security.dao.SecurityKeyInfoDao;
import com.caldevio.kada.db.security.entity.SecurityKeyInfo;
import com.caldevio.logging.LogHelper;

import de.greenrobot.dao.query.Query;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

public class SecurityKeyStore {
    Context context;
    private DaoMaster daoSession;
    private DaoSession keyDao;
    public static final String DB_NAME = "security";

    public SecurityKeyStore(Context context){
        this.context = context;
        // On first open the helper creates the tables, and on a schema version change it drops
        // them, so every stored key is lost on upgrade.
        SQLiteDatabase storeDb = new SecurityKeyStore.SecurityOpenHelper(context, DB_NAME, null).getWritableDatabase();
        daoSession = new DaoMaster(storeDb);
        keyDao = daoSession.createSession();
    }


    public void release(){

    }

    public synchronized String loadKey(long storyId, int requestType, int currentVersion) {
        Query<SecurityKeyInfo> query = keyDao.getSecurityKeyInfoDao().queryBuilder()
                .where(SecurityKeyInfoDao.Properties.itemId.eq(storyId),
                        SecurityKeyInfoDao.Properties.type.eq(requestType),
                        SecurityKeyInfoDao.Properties.version.eq(currentVersion))
                .build();
        List<SecurityKeyInfo> list =  query.list();
        SecurityKeyInfo info =null;
        // If several rows match, only the first one returned is used.
        if (list.size() > 0) {
            info = list.get(0);
        }
        if(info != null){
            try {
                // A stored value of "a%2Bb" decodes back to "a+b".
                return URLDecoder.decode(info.getAesst(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LogHelper.logException(e);
            }
            // A missing row and a decoding failure both yield "", so callers cannot tell them
            // apart.
            return "";
        }else{
            return "";
        }
    }

    public synchronized void saveKey(long storyId, int requestType, int currentVersion, String key) {
        SecurityKeyInfoDao dao = keyDao.getSecurityKeyInfoDao();
        List<SecurityKeyInfo> list = dao.queryBuilder().where(SecurityKeyInfoDao.Properties.itemId.eq(storyId),
                SecurityKeyInfoDao.Properties.type.eq(requestType),
                SecurityKeyInfoDao.Properties.version.eq(currentVersion)).build().list();



        SecurityKeyInfo info =null;
        // Reusing the matched row means insertOrReplace overwrites it instead of adding a second
        // row for the same id, type and version.
        if (list.size() > 0) {
            info = list.get(0);
        } else {
            info = new SecurityKeyInfo();
        }
        info.setItemId(storyId);
        info.setType(requestType);
        info.setVersion(currentVersion);
        try {
            // "a+b" is stored as "a%2Bb"; if encoding throws, this call leaves aesst unchanged.
            info.setAesst(URLEncoder.encode(key, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            LogHelper.logException(e);
        }
        try{
            // Failures are only logged, so the caller is not told that the save failed.
            dao.insertOrReplaceInTx(info);
        }catch(Throwable e){
            LogHelper.logException(e);
        }
    }

    private static class SecurityOpenHelper extends DaoMaster.OpenHelper
    {

        public SecurityOpenHelper(Context context, String name,
                                 SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            DaoMaster.createAllTables(db, true);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            DaoMaster.dropAllTables(db, true);
            onCreate(db);
        }
    }

}

/*
 * Maps CollectionItemStatus entities to the COLLECTION_ITEM_STATUS SQLite table for greenDAO,
 * keyed by the int storyId. greenDAO calls bindValues to fill insert and update statements, and
 * calls readKey and readEntity to build or refresh entities from query cursors. Because of this,
 * the column order in createTable, the Property ordinals and the cursor offsets must all stay in
 * step. collectId and the two flags are nullable and are stored as NULL when unset, while the
 * flags otherwise hold 0 or 1.
 */
package com.caldevio.kada.db.main.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.caldevio.kada.db.main.entity.CollectionItemStatus;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class CollectionItemStatusDao extends AbstractDao<CollectionItemStatus, Integer> {

    public static final String TABLENAME = "COLLECTION_ITEM_STATUS";

    /**
     * Properties of entity CollectionItemStatus.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position: it is the cursor offset in readEntity and one
         * less than the bind index in bindValues. For example, listenFinished is offset 3 and bind
         * index 4.
         */
        public final static Property storyId = new Property(0, int.class, "storyId", true, "STORY_ID");
        public final static Property collectId = new Property(1, Integer.class, "collectId", false, "COLLECT_ID");
        public final static Property downloadFinished = new Property(2, Boolean.class, "downloadfinished", false, "DOWNLOADFINISHED");
        public final static Property listenFinished = new Property(3, Boolean.class, "listenfinished", false, "LISTENFINISHED");
    }


    public CollectionItemStatusDao(DaoConfig config) {
        super(config);
    }
    
    public CollectionItemStatusDao(DaoConfig config, de.greenrobot.dao.AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when the table already exists instead
        // of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"COLLECTION_ITEM_STATUS\" (" +
                "\"STORY_ID\" INTEGER PRIMARY KEY NOT NULL UNIQUE ," + // 0: storyId
                "\"COLLECT_ID\" INTEGER," + // 1: collectId
                "\"DOWNLOADFINISHED\" INTEGER," + // 2: downloadfinished
                "\"LISTENFINISHED\" INTEGER);"); // 3: listenfinished
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COLLECTION_ITEM_STATUS\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CollectionItemStatus entity) {
        // Clearing first means any parameter left unbound below is written as NULL, not a value
        // from an earlier binding.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getStoryId());
        Integer regesterId =  entity.getCollectId();
        if (regesterId != null) {
            stmt.bindLong(2, regesterId);
        }
 
        Boolean downloadFinished = entity.getDownloadfinished();
        if (downloadFinished != null) {
            // true is written as 1 and false as 0; readEntity turns any non-zero value back into
            // true.
            stmt.bindLong(3, downloadFinished?1:0);
        }
 
        Boolean reportFinished = entity.getListenfinished();
        if (reportFinished != null) {
            stmt.bindLong(4, reportFinished?1:0);
        }
    }

    /** @inheritdoc */
    @Override
    public Integer readKey(Cursor cursor, int offset) {
        return cursor.getInt(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CollectionItemStatus readEntity(Cursor cursor, int offset) {
        // A NULL column becomes a null field, so an unset flag reads back as null rather than
        // false.
        CollectionItemStatus entity = new CollectionItemStatus( //
            cursor.getInt(offset + 0), // storyId
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // collectId
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // downloadfinished
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0 // listenfinished
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CollectionItemStatus entity, int offset) {
        // Fills an existing entity in place, using the same column offsets as the constructor
        // form.
        entity.setStoryId(cursor.getInt(offset + 0));
        entity.setCollectId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setDownloadfinished(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setListenfinished(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Integer updateKeyAfterInsert(CollectionItemStatus entity, long rowId) {
        // STORY_ID is an INTEGER PRIMARY KEY, which SQLite uses as the rowid, so the key already
        // on the entity is returned and rowId is not needed.
        return entity.getStoryId();
    }
    
    /** @inheritdoc */
    @Override
    public Integer getKey(CollectionItemStatus entity) {
        // A null entity has no key, so null is returned instead of throwing.
        if(entity != null) {
            return entity.getStoryId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh entities of this type in place.
        return true;
    }
    
}

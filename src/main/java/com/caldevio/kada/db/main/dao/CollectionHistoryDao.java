/*
 * Maps CollectionHistory entities to the COLLECTION_HISTORY table for greenDAO's AbstractDao,
 * which calls these hooks to create the table, bind inserts and rebuild entities from cursors. The
 * column order ID, INDEX_ID, TYPE is repeated in the Property ordinals 0 to 2, the statement
 * parameters 1 to 3 and the cursor offsets offset+0 to offset+2. A new column must therefore go in
 * the same position in all of them.
 */
package com.caldevio.kada.db.main.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.caldevio.kada.db.main.entity.CollectionHistory;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "COLLECTION_HISTORY".
*/
public class CollectionHistoryDao extends AbstractDao<CollectionHistory, Long> {

    public static final String TABLENAME = "COLLECTION_HISTORY";

    /**
     * Properties of entity CollectionHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals must match the column positions in createTable and the cursor offsets in
         * loadEntity; only Id is marked as the primary key.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "ID");
        public final static Property IndexId = new Property(1, Long.class, "indexId", false, "INDEX_ID");
        public final static Property Type = new Property(2, Integer.class, "type", false, "TYPE");
    };


    public CollectionHistoryDao(DaoConfig config) {
        super(config);
    }
    
    public CollectionHistoryDao(DaoConfig config, de.greenrobot.dao.AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so running it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"COLLECTION_HISTORY\" (" + //
                "\"ID\" INTEGER PRIMARY KEY NOT NULL UNIQUE ," + // 0: id
                "\"INDEX_ID\" INTEGER," + // 1: indexId
                "\"TYPE\" INTEGER);"); // 2: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COLLECTION_HISTORY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CollectionHistory entity) {
        // Clearing first matters because the statement is reused: a null indexId or type skips its
        // bind, and that parameter must then be NULL rather than keep the previous entity's value.
        stmt.clearBindings();
        // SQLite parameters are 1-based, so column 0 (ID) binds at 1.
        stmt.bindLong(1, entity.getId());
 
        Long indexId = entity.getIndexId();
        if (indexId != null) {
            stmt.bindLong(2, indexId);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(3, type);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return readKey2(cursor, offset);
    }
    
    public Long readKey2(Cursor cursor, int offset) {
        // The key is column 0 of the row that starts at offset, so with offset 3 it reads cursor
        // column 3.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CollectionHistory readEntity(Cursor cursor, int offset) {
        return loadEntity(cursor, offset);
    }

    public CollectionHistory loadEntity(Cursor cursor, int offset) {
        // Nullable columns are tested with isNull before reading, because the primitive getters
        // cannot return null.
        CollectionHistory entity = new CollectionHistory( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // indexId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2) // type
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CollectionHistory entity, int offset) {
        readEntityFields(cursor, entity, offset);
    }

    public void readEntityFields(Cursor cursor, CollectionHistory entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setIndexId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
     }   

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CollectionHistory entity, long rowId) {
        return updateKey(entity, rowId);
    }

    protected Long updateKey(CollectionHistory entity, long rowId) {
        // After an insert greenDAO passes the SQLite row id, which becomes the entity's ID because
        // ID is the INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(CollectionHistory entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}

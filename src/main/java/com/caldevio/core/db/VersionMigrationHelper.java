/*
 * migrate handles the DAO classes in the order given. For each one it drops any leftover temp
 * table, renames the live table to the temp name when the table exists, and calls the DAO's static
 * createTable by reflection. Only for a renamed table does it then call restoreData, which copies
 * the rows back and drops the temp table. A table that did not exist before is simply created
 * empty.
 */
package com.caldevio.core.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.caldevio.logger.LogHelper;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Carries the rows of the given DAOs' tables across a schema upgrade. Each table is copied to a
 * temporary table, dropped, created again from its DAO and filled back with the columns that the
 * old and the new table have in common. Columns new in this schema get their default (NULL, or 0
 * for NOT NULL columns).
 */
public class VersionMigrationHelper {

    private static final String TAG = "VersionMigrationHelper";
    private static final String TEMP_SUFFIX = "_TEMP";

    @SafeVarargs
    public static void migrate(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        // Holds the tables that existed and were renamed; this list decides which tables get
        // restored and is logged at the end.
        List<String> migrated = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            DaoConfig config = new DaoConfig(db, daoClass);
            String tempTable = config.tablename + TEMP_SUFFIX;
            // A leftover table with the temp name would make the RENAME below fail, so it is
            // dropped first.
            db.execSQL("DROP TABLE IF EXISTS \"" + tempTable + "\"");
            if (tableExists(db, config.tablename)) {
                db.execSQL("ALTER TABLE \"" + config.tablename + "\" RENAME TO \"" + tempTable + "\"");
                migrated.add(config.tablename);
            }
            // The flag is greenDAO's ifNotExists, and false is enough here because the old table
            // was renamed away or never existed.
            invokeStatic(daoClass, "createTable", db, false);
            if (migrated.contains(config.tablename)) {
                restoreData(db, config, tempTable);
            }
        }
        LogHelper.d(TAG, "migrated tables " + migrated);
    }

    private static void restoreData(Database db, DaoConfig config, String tempTable) {
        List<String> oldColumns = getColumns(db, tempTable);
        List<String> notNullColumns = getNotNullColumns(db, config.tablename);
        List<String> common = new ArrayList<>();
        List<String> selected = new ArrayList<>();
        // Each new column the old table had is copied. A new NOT NULL column without a default
        // gets a literal 0. Any other new column is left out, so SQLite fills in its default.
        // Example: old (A,B) and new (A,B,C NOT NULL) give INSERT (A,B,C) SELECT A,B,0.
        for (String column : config.allColumns) {
            if (oldColumns.contains(column)) {
                common.add("\"" + column + "\"");
                selected.add("\"" + column + "\"");
            } else if (notNullColumns.contains(column)) {
                common.add("\"" + column + "\"");
                selected.add("0");
            }
        }
        // When no column is shared, nothing is inserted, yet the temp table is still dropped, so
        // its rows are gone.
        if (common.size() > 0) {
            String columns = TextUtils.join(",", common);
            db.execSQL("INSERT INTO \"" + config.tablename + "\" (" + columns + ") SELECT " + TextUtils.join(",", selected) + " FROM \"" + tempTable + "\"");
        }
        db.execSQL("DROP TABLE \"" + tempTable + "\"");
    }

    private static boolean tableExists(Database db, String table) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private static List<String> getNotNullColumns(Database db, String table) {
        Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        try {
            List<String> columns = new ArrayList<>();
            while (cursor.moveToNext()) {
                // Only columns declared NOT NULL with no DEFAULT are kept here, because a NOT NULL
                // column that has a default receives it when left out of the INSERT.
                if (cursor.getInt(cursor.getColumnIndex("notnull")) != 0
                        && cursor.isNull(cursor.getColumnIndex("dflt_value"))) {
                    columns.add(cursor.getString(cursor.getColumnIndex("name")));
                }
            }
            return columns;
        } finally {
            cursor.close();
        }
    }

    private static List<String> getColumns(Database db, String table) {
        // LIMIT 0 returns no rows but still carries the column names.
        Cursor cursor = db.rawQuery("SELECT * FROM \"" + table + "\" LIMIT 0", null);
        try {
            return new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
        } finally {
            cursor.close();
        }
    }

    /**
     * The method must be public, static and take exactly (Database, boolean). Any lookup or call
     * failure becomes a RuntimeException, which stops migrate part way through.
     */
    private static void invokeStatic(Class<?> daoClass, String methodName, Database db, boolean flag) {
        try {
            Method method = daoClass.getMethod(methodName, Database.class, boolean.class);
            method.invoke(null, db, flag);
        } catch (Exception e) {
            throw new RuntimeException("cannot call " + daoClass.getSimpleName() + "." + methodName, e);
        }
    }
}

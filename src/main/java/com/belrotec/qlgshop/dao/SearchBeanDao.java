/*
 * Maps SearchBean objects to SEARCH_BEAN rows for greenDAO. The static methods build and drop the
 * table, bindValues writes an entity into an insert or update statement, and readKey and both
 * readEntity methods read cursor columns back. Every method shares one column order: cursor
 * columns 0, 1 and 2 are _id, KEYWORDS and USER_ID, which the statement binds as indexes 1 to 3.
 */
package com.belrotec.qlgshop.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "SEARCH_BEAN".
 */
public class SearchBeanDao extends AbstractDao<SearchBean, Long> {

    public static final String TABLENAME = "SEARCH_BEAN";

    /**
     * Properties of entity SearchBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property ordinals must match the CREATE TABLE column order and the cursor offsets used
         * below. Only _id is marked as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Keywords = new Property(1, String.class, "keywords", false, "KEYWORDS");
        public final static Property UserId = new Property(2, String.class, "userId", false, "USER_ID");
    }

    public SearchBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SEARCH_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"KEYWORDS\" TEXT," + // 1: keywords
                "\"USER_ID\" TEXT);"); // 2: userId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SEARCH_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SearchBean entity) {
        // Clears values left from an earlier use of the statement, so a null field below is
        // written as NULL and not as the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays unbound, so the AUTOINCREMENT column assigns a fresh id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String keywords = entity.getKeywords();
        if (keywords != null) {
            stmt.bindString(2, keywords);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column. A NULL _id yields a null key
        // rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected SearchBean readEntity(Cursor cursor, int offset) {
        SearchBean entity = new SearchBean(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // keywords
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // userId
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, SearchBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKeywords(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(SearchBean entity, long rowId) {
        // Copies the new rowid into the entity so that later update or delete calls on the same
        // object find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(SearchBean entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets update() rewrite existing rows of this table.
        return true;
    }

}

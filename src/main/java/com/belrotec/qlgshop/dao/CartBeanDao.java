/*
 * Maps CartBean objects to rows of the CART_BEAN table through greenDAO's AbstractDao, keyed by
 * the Long _id. Properties fixes each field's ordinal and column name, and createTable lays out
 * the columns in that same order. bindValues writes an entity at bind index ordinal plus one, and
 * both readEntity methods read at cursor offset plus ordinal. Adding or moving a column means
 * changing all four places together.
 */
package com.belrotec.qlgshop.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CART_BEAN".
 */
public class CartBeanDao extends AbstractDao<CartBean, Long> {

    public static final String TABLENAME = "CART_BEAN";

    /**
     * Properties of entity CartBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ProductId = new Property(1, int.class, "productId", false, "PRODUCT_ID");
        public final static Property UserId = new Property(2, String.class, "userId", false, "USER_ID");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Img_url = new Property(4, String.class, "img_url", false, "IMG_URL");
        public final static Property Category_id = new Property(5, int.class, "category_id", false, "CATEGORY_ID");
        public final static Property Row_number = new Property(6, int.class, "row_number", false, "ROW_NUMBER");
        public final static Property Count = new Property(7, int.class, "count", false, "COUNT");
        public final static Property Express = new Property(8, String.class, "express", false, "EXPRESS");
        public final static Property Market_price = new Property(9, float.class, "market_price", false, "MARKET_PRICE");
        public final static Property Sell_price = new Property(10, float.class, "sell_price", false, "SELL_PRICE");
        public final static Property Stock_quantity = new Property(11, int.class, "stock_quantity", false, "STOCK_QUANTITY");
        /**
         * Ordinals run from 0 to 12 without gaps. Each equals the cursor offset used when reading
         * and is one less than the bind index used when writing; for example, productId is ordinal
         * 1 and goes to parameter 2.
         */
        public final static Property Checked = new Property(12, boolean.class, "checked", false, "CHECKED");
    }

    public CartBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "CART_BEAN", so
        // calling it on an existing schema does nothing instead of raising an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Columns backed by primitives are NOT NULL because their Java fields can never hold null,
        // while the String columns allow NULL. AUTOINCREMENT keeps SQLite from reusing the ids of
        // deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"CART_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PRODUCT_ID\" INTEGER NOT NULL ," + // 1: productId
                "\"USER_ID\" TEXT," + // 2: userId
                "\"TITLE\" TEXT," + // 3: title
                "\"IMG_URL\" TEXT," + // 4: img_url
                "\"CATEGORY_ID\" INTEGER NOT NULL ," + // 5: category_id
                "\"ROW_NUMBER\" INTEGER NOT NULL ," + // 6: row_number
                "\"COUNT\" INTEGER NOT NULL ," + // 7: count
                "\"EXPRESS\" TEXT," + // 8: express
                "\"MARKET_PRICE\" REAL NOT NULL ," + // 9: market_price
                "\"SELL_PRICE\" REAL NOT NULL ," + // 10: sell_price
                "\"STOCK_QUANTITY\" INTEGER NOT NULL ," + // 11: stock_quantity
                "\"CHECKED\" INTEGER NOT NULL );"); // 12: checked
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CART_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CartBean entity) {
        // The statement is reused between entities, and its bindings persist until cleared;
        // without this call, a null field would keep the previous entity's value instead of
        // binding NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound, so parameter 1 is NULL and SQLite assigns the next key on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getProductId());

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }

        String img_url = entity.getImg_url();
        if (img_url != null) {
            stmt.bindString(5, img_url);
        }
        stmt.bindLong(6, entity.getCategory_id());
        stmt.bindLong(7, entity.getRow_number());
        stmt.bindLong(8, entity.getCount());

        String express = entity.getExpress();
        if (express != null) {
            stmt.bindString(9, express);
        }
        // The float prices widen to double for the REAL columns; readEntity narrows them back with
        // getFloat, so a stored 9.99f comes back as the same float.
        stmt.bindDouble(10, entity.getMarket_price());
        stmt.bindDouble(11, entity.getSell_price());
        stmt.bindLong(12, entity.getStock_quantity());
        stmt.bindLong(13, entity.isChecked() ? 1L : 0L);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at offset, and returns null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected CartBean readEntity(Cursor cursor, int offset) {
        // Columns are read at offset plus ordinal, in the constructor's argument order. The isNull
        // checks turn SQL NULL into Java null, which primitive getters such as getLong cannot
        // return.
        CartBean entity = new CartBean(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // productId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // img_url
                cursor.getInt(offset + 5), // category_id
                cursor.getInt(offset + 6), // row_number
                cursor.getInt(offset + 7), // count
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // express
                cursor.getFloat(offset + 9), // market_price
                cursor.getFloat(offset + 10), // sell_price
                cursor.getInt(offset + 11), // stock_quantity
                cursor.getShort(offset + 12) != 0 // checked
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, CartBean entity, int offset) {
        // Fills an existing entity in place, with the same column mapping as the constructor
        // version; keep the two versions in step.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProductId(cursor.getInt(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setImg_url(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCategory_id(cursor.getInt(offset + 5));
        entity.setRow_number(cursor.getInt(offset + 6));
        entity.setCount(cursor.getInt(offset + 7));
        entity.setExpress(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMarket_price(cursor.getFloat(offset + 9));
        entity.setSell_price(cursor.getFloat(offset + 10));
        entity.setStock_quantity(cursor.getInt(offset + 11));
        entity.setChecked(cursor.getShort(offset + 12) != 0);
    }

    @Override
    protected Long updateKeyAfterInsert(CartBean entity, long rowId) {
        // Copies the SQLite row id into the entity after the insert, so a CartBean saved with a
        // null id holds its new key afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(CartBean entity) {
        // Returns null both for a null entity and for an entity whose id was never set.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Tells AbstractDao that CartBean can be changed in place, which updateKeyAfterInsert and
        // the second readEntity both do.
        return true;
    }

}

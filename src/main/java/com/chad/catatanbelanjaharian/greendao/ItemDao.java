/*
 * Maps Item objects to rows of the ITEM table and back for greenDAO. Each field's Properties
 * position is its cursor offset in readEntity and one less than its parameter index in bindValues,
 * and createTable lists the columns in that same order. Inserts go through bindValues and then
 * updateKeyAfterInsert, which writes the new row id into the entity; loads go through readEntity.
 */
package com.chad.catatanbelanjaharian.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.chad.catatanbelanjaharian.model.Item;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ITEM". PRICE is text and DATE is stored as epoch milliseconds.
 */
public class ItemDao extends AbstractDao<Item, Long> {

    public static final String TABLENAME = "ITEM";

    /**
     * A Property's first argument is its column position, the boolean marks the primary key, and
     * the last string is the column name used in queries.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property noteId = new Property(1, Long.class, "noteId", false, "NOTEID");
        public final static Property name = new Property(2, String.class, "name", false, "NAME");
        public final static Property qty = new Property(3, Long.class, "qty", false, "QTY");
        public final static Property unit = new Property(4, String.class, "unit", false, "UNIT");
        public final static Property price = new Property(5, String.class, "price", false, "PRICE");
        /**
         * isTotalPrice and isChecked are primitive ints backed by NOT NULL columns, so they are
         * bound and read without null checks.
         */
        public final static Property isTotalPrice = new Property(6, int.class, "isTotalPrice", false, "ISTOTALPRICE");
        public final static Property isChecked = new Property(7, int.class, "isChecked", false, "ISCHECKED");
        public final static Property date = new Property(8, java.util.Date.class, "date", false, "DATE");
        public final static Property description = new Property(9, String.class, "description", false, "DESCRIPTION");
    }

    public ItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only _id is a key; NOTEID is a plain INTEGER with no foreign-key clause, so this table
        // does not depend on NOTE existing.
        db.execSQL("CREATE TABLE " + constraint + "\"ITEM\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"NOTEID\" INTEGER," +
                "\"NAME\" TEXT," +
                "\"QTY\" INTEGER," +
                "\"UNIT\" TEXT," +
                "\"PRICE\" TEXT," +
                "\"ISTOTALPRICE\" INTEGER NOT NULL ," +
                "\"ISCHECKED\" INTEGER NOT NULL ," +
                "\"DATE\" INTEGER," +
                "\"DESCRIPTION\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ITEM\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Item entity) {
        // The statement can be reused across entities; clearing first makes each parameter skipped
        // below go in as SQL NULL rather than the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so the AUTOINCREMENT key assigns the next row id on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Long noteId = entity.getNoteId();
        if (noteId != null) {
            stmt.bindLong(2, noteId);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        Long qty = entity.getQty();
        if (qty != null) {
            stmt.bindLong(4, qty);
        }
        String unit = entity.getUnit();
        if (unit != null) {
            stmt.bindString(5, unit);
        }
        String price = entity.getPrice();
        if (price != null) {
            stmt.bindString(6, price);
        }
        stmt.bindLong(7, entity.getIsTotalPrice());
        stmt.bindLong(8, entity.getIsChecked());
        java.util.Date date = entity.getDate();
        if (date != null) {
            // Dates are written as epoch milliseconds: Date(0) is stored as 0 and readEntity turns
            // it back into new Date(0).
            stmt.bindLong(9, date.getTime());
        }
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(10, description);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Item entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column yields null rather than 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public Item readEntity(Cursor cursor, int offset) {
        Item entity = new Item();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Item entity, int offset) {
        // offset is where this entity's ten columns begin in the cursor row, so the same code
        // reads a plain query at offset 0 or columns placed after others.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setNoteId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setQty(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setUnit(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPrice(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // These NOT NULL columns always hold a value, so they skip the isNull test.
        entity.setIsTotalPrice(cursor.getInt(offset + 6));
        entity.setIsChecked(cursor.getInt(offset + 7));
        entity.setDate(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setDescription(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    @Override
    protected final Long updateKeyAfterInsert(Item entity, long rowId) {
        // rowId equals the _id value because _id is the INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Item entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Item entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true lets the base DAO write generated keys back into inserted entities through
     * updateKeyAfterInsert.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}

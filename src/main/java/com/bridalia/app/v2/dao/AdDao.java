/*
 * Maps AdItem objects to the TB_AD SQLite table for greenDAO. Properties fixes the column order,
 * and createTable and dropTable manage the schema. bindValues writes an entity into an insert
 * statement, and the readEntity methods rebuild an entity from a cursor row. coverList replaces
 * the whole table with a new list.
 */
package com.bridalia.app.v2.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bridalia.app.v2.entity.AdItem;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/** 
 * DAO for table "TB_AD"（首页焦点图）.
*/
public class AdDao extends AbstractDao<AdItem, Long> {

    public static final String TABLENAME = "TB_AD";

    /**
     * Properties of entity AdItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column index. bindValues uses it plus one and readEntity adds
         * it to the cursor offset, so all three must stay in step.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AdType = new Property(1, int.class, "ad_type", false, "AD_TYPE");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property TargetId = new Property(3, long.class, "target_id", false, "TARGET_ID");
        public final static Property Url = new Property(4, String.class, "url", false, "URL");
    };


    public AdDao(DaoConfig config) {
        super(config);
    }

    public AdDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as is instead of causing an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'TB_AD' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'AD_TYPE' INTEGER ," + // 1: ad_type
                "'NAME' TEXT ," + // 2: name
                "'TARGET_ID' INTEGER ," + // 3: target_id
                "'URL' TEXT);"); // 4: url
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /**
     * 清空数据表并插入新的数据（id按列表顺序从0开始重新编号）
     */
    public void coverList(List<AdItem> newList) {
        // Every row is removed first, so an empty list leaves the table empty.
        deleteAll();
        long _id = 0;
        for (AdItem adItem : newList) {
            // The passed-in items are changed in place: the first gets id 0, the second 1, and so
            // on, so _id keeps the list order.
            adItem.setId(_id);
            super.insert(adItem);
            _id++;
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, AdItem entity) {
        // Clearing first means a skipped null field stays NULL, instead of keeping a value bound
        // for the previous entity on this reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Primitive fields are always bound; for example, ad_type 0 is stored as 0, never as NULL.
        stmt.bindLong(2, entity.getAd_type());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        stmt.bindLong(4, entity.getTarget_id());
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, url);
        }
    }

    /** @inheritdoc */
    @Override
    protected Long getKey(AdItem entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected AdItem readEntity(Cursor cursor, int offset) {
        AdItem entity = new AdItem();
        // offset is where this entity's columns start in the cursor row; with offset 0, column 4
        // is URL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Primitive columns are read without an isNull check; only the key and String columns
        // distinguish NULL.
        entity.setAd_type(cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTarget_id(cursor.getLong(offset + 3));
        entity.setUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, AdItem entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAd_type(cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTarget_id(cursor.getLong(offset + 3));
        entity.setUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(AdItem entity, long rowId) {
        // When id was null, SQLite assigns the row id for the INTEGER PRIMARY KEY, and it is
        // copied back here.
        entity.setId(rowId);
        return rowId;
    }

}

/*
 * Stores API response strings keyed by a chosen numeric id in the TB_COMMON_JSON SQLite table,
 * through greenDAO's AbstractDao. The base class calls bindValues to write an entity, readEntity
 * and readKey to read one back, and updateKeyAfterInsert to copy the row id into the entity.
 * coverData writes one item with insert-or-replace semantics, so a given id always holds at most
 * one cached response. The four columns keep the same order, 0–3, in Properties, createTable, the
 * bind indexes minus one and the cursor offsets.
 */
package com.bridalia.app.v2.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bridalia.app.v3.entity.CommonJsonItem;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/** 
 * DAO for table "TB_COMMON_JSON"（接口JSON缓存，id为固定编号）.
*/
public class CommonJsonDao extends AbstractDao<CommonJsonItem, Long> {

    /**
     * createTable writes this name literally, so the two must be kept equal.
     */
    public static final String TABLENAME = "TB_COMMON_JSON";

    /**
     * Properties of entity CommonJsonItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The id is the cache slot; reading by this key returns the response saved under that
         * number.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ApiName = new Property(1, String.class, "apiName", false, "API_NAME");
        public final static Property ApiJson = new Property(2, String.class, "apiJson", false, "API_JSON");
        public final static Property Desc = new Property(3, String.class, "desc", false, "DESC");
    };


    /**
     * Session-less constructor; the other one attaches the DAO to a DaoSession.
     */
    public CommonJsonDao(DaoConfig config) {
        super(config);
    }

    public CommonJsonDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY aliases the SQLite rowid, which is what lets insertOrReplace
        // overwrite the row with the same id.
        db.execSQL("CREATE TABLE " + constraint + "'TB_COMMON_JSON' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'API_NAME' TEXT ," + // 1: apiName
                "'API_JSON' TEXT ," + // 2: apiJson
                "'DESC' TEXT);"); // 3: desc
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /**
     * 保存一条缓存，同一id的旧数据被替换
     */
    public void coverData(CommonJsonItem item) {
        // Saving id 3 twice leaves a single row with id 3 holding the second item's fields. If the
        // item's id is null, a new row with a fresh rowid is added instead.
        insertOrReplace(item);
    }

    /**
     * Bind index is ordinal + 1: apiName goes to 2, apiJson to 3 and desc to 4. Clearing first
     * turns any skipped null field into NULL rather than a stale value.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, CommonJsonItem entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves index 1 NULL, so SQLite picks the rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String apiName = entity.getApiName();
        if (apiName != null) {
            stmt.bindString(2, apiName);
        }
 
        String apiJson = entity.getApiJson();
        if (apiJson != null) {
            stmt.bindString(3, apiJson);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(4, desc);
        }
    }

    /** @inheritdoc */
    @Override
    protected Long getKey(CommonJsonItem entity) {
        // Returns the item's id, or null for a null entity or one that has no id yet.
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

    /**
     * Columns are read at offset + 0 to offset + 3, with each NULL column becoming a null field.
     */
    @Override
    protected CommonJsonItem readEntity(Cursor cursor, int offset) {
        CommonJsonItem entity = new CommonJsonItem();
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setApiName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setApiJson(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDesc(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, CommonJsonItem entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setApiName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setApiJson(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDesc(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // Only _id is read here, so the base class can get the key without building the entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CommonJsonItem entity, long rowId) {
        // After insert or replace, the entity takes the row id SQLite reports, which equals its id
        // when one was set.
        entity.setId(rowId);
        return rowId;
    }

}

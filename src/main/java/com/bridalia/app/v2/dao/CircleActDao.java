/*
 * Persists ActivityItem objects from the v3 entity package in TB_CIRCLE_ACT through greenDAO,
 * using twelve columns from _id to SIGN_STATE. Writes go through bindValues, reads through the two
 * readEntity methods, and coverList swaps the table contents for a new list. Every place that
 * touches a column uses the same index, so adding or moving a column means changing Properties,
 * createTable, bindValues and both readEntity methods together.
 */
package com.bridalia.app.v2.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bridalia.app.v3.entity.ActivityItem;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/** 
 * DAO for table "TB_CIRCLE_ACT"（麦子圈-活动）.
*/
public class CircleActDao extends AbstractDao<ActivityItem, Long> {

    public static final String TABLENAME = "TB_CIRCLE_ACT";

    /**
     * Properties of entity ActivityItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Id is the nullable Long key; every other long or int property is a primitive and cannot
         * hold null.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ActivityId = new Property(1, long.class, "activity_id", false, "ACTIVITY_ID");
        public final static Property UserId = new Property(2, long.class, "user_id", false, "USER_ID");
        public final static Property Nickname = new Property(3, String.class, "nickname", false, "NICKNAME");
        public final static Property Avatar = new Property(4, String.class, "avatar", false, "AVATAR");
        public final static Property Title = new Property(5, String.class, "title", false, "TITLE");
        public final static Property ImgUrl = new Property(6, String.class, "img_url", false, "IMG_URL");
        public final static Property Location = new Property(7, String.class, "location", false, "LOCATION");
        /**
         * Stored as TEXT exactly as the entity holds it; no date conversion happens here.
         */
        public final static Property HappenTime = new Property(8, String.class, "happen_time", false, "HAPPEN_TIME");
        /**
         * IS_FREE and SIGN_COUNT are INTEGER columns, while SIGN_STATE next to them is TEXT.
         */
        public final static Property IsFree = new Property(9, int.class, "is_free", false, "IS_FREE");
        public final static Property SignCount = new Property(10, int.class, "sign_count", false, "SIGN_COUNT");
        public final static Property SignState = new Property(11, String.class, "sign_state", false, "SIGN_STATE");
    };


    public CircleActDao(DaoConfig config) {
        super(config);
    }

    public CircleActDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // There are twelve columns, and the numbers in the trailing comments match the Properties
        // indexes and readEntity offsets.
        db.execSQL("CREATE TABLE " + constraint + "'TB_CIRCLE_ACT' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'ACTIVITY_ID' INTEGER ," + // 1: activity_id
                "'USER_ID' INTEGER ," + // 2: user_id
                "'NICKNAME' TEXT ," + // 3: nickname
                "'AVATAR' TEXT ," + // 4: avatar
                "'TITLE' TEXT ," + // 5: title
                "'IMG_URL' TEXT ," + // 6: img_url
                "'LOCATION' TEXT ," + // 7: location
                "'HAPPEN_TIME' TEXT ," + // 8: happen_time
                "'IS_FREE' INTEGER ," + // 9: is_free
                "'SIGN_COUNT' INTEGER ," + // 10: sign_count
                "'SIGN_STATE' TEXT);"); // 11: sign_state
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // IF EXISTS is added only when ifExists is true; without it, dropping a missing table
        // fails in SQLite.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /**
     * 清空数据表并插入新的数据（id按列表顺序从0开始重新编号）
     */
    public void coverList(List<ActivityItem> newList) {
        // The table is cleared so it ends up holding exactly newList, in list order.
        deleteAll();
        long _id = 0;
        for (ActivityItem activityItem : newList) {
            // Any id the item already had is overwritten, so the fourth item in the list gets 3.
            activityItem.setId(_id);
            super.insert(activityItem);
            _id++;
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ActivityItem entity) {
        // The statement object is reused between rows, so old bindings are wiped before new ones
        // are set.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // activity_id and user_id are primitives and always bound, at positions 2 and 3.
        stmt.bindLong(2, entity.getActivity_id());
        stmt.bindLong(3, entity.getUser_id());
 
        // Each String field is bound only when it is non-null, at its Properties index plus one;
        // for example, nickname, index 3, goes to position 4.
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(4, nickname);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(5, avatar);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(6, title);
        }
 
        String img_url = entity.getImg_url();
        if (img_url != null) {
            stmt.bindString(7, img_url);
        }
 
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(8, location);
        }
 
        String happen_time = entity.getHappen_time();
        if (happen_time != null) {
            stmt.bindString(9, happen_time);
        }
        // is_free and sign_count go to positions 10 and 11, one above their indexes 9 and 10.
        stmt.bindLong(10, entity.getIs_free());
        stmt.bindLong(11, entity.getSign_count());
 
        String sign_state = entity.getSign_state();
        if (sign_state != null) {
            stmt.bindString(12, sign_state);
        }
    }

    /** @inheritdoc */
    @Override
    protected Long getKey(ActivityItem entity) {
        // A null entity gives a null key instead of an exception.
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
    protected ActivityItem readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the row starting at offset; String columns turn NULL into null.
        ActivityItem entity = new ActivityItem();
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setActivity_id(cursor.getLong(offset + 1));
        // Primitive columns are read without isNull, unlike the key and String columns.
        entity.setUser_id(cursor.getLong(offset + 2));
        entity.setNickname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAvatar(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setImg_url(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLocation(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setHappen_time(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // With offset 0, index 9 is IS_FREE and index 11 is SIGN_STATE, matching createTable.
        entity.setIs_free(cursor.getInt(offset + 9));
        entity.setSign_count(cursor.getInt(offset + 10));
        entity.setSign_state(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, ActivityItem entity, int offset) {
        // Reads the same columns as the method above, but into an object the caller already holds,
        // so the two must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setActivity_id(cursor.getLong(offset + 1));
        entity.setUser_id(cursor.getLong(offset + 2));
        entity.setNickname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAvatar(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setImg_url(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLocation(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setHappen_time(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIs_free(cursor.getInt(offset + 9));
        entity.setSign_count(cursor.getInt(offset + 10));
        entity.setSign_state(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // Reads just the key at offset, or null when _id is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ActivityItem entity, long rowId) {
        // Called after insert with SQLite's row id. For an INTEGER PRIMARY KEY that is the _id
        // value, which is set on the entity and returned.
        entity.setId(rowId);
        return rowId;
    }

}

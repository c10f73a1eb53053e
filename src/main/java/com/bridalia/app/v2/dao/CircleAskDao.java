/*
 * Maps AskItem objects to rows of the TB_CIRCLE_ASK SQLite table for greenDAO's AbstractDao. The
 * base class binds an entity into a statement through bindValues on insert or update, and rebuilds
 * entities and keys from cursor rows through readEntity and readKey. After an insert, it hands the
 * row id back through updateKeyAfterInsert. One 18-column layout, ordinals 0–17, is shared by
 * Properties, createTable, the 1–18 bind indexes and the cursor offsets, so all four must change
 * in step. coverList swaps the whole table for a new list, numbering ids by list position.
 */
package com.bridalia.app.v2.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bridalia.app.v3.entity.AskItem;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/** 
 * DAO for table "TB_CIRCLE_ASK"（麦子圈-问答）.
*/
public class CircleAskDao extends AbstractDao<AskItem, Long> {

    /**
     * dropTable uses this constant, while createTable writes the name literally, so the two must
     * agree.
     */
    public static final String TABLENAME = "TB_CIRCLE_ASK";

    /**
     * Properties of entity AskItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Id is the only nullable numeric property and the only primary key; its ordinal 0 is both
         * the cursor offset and, plus one, the bind index.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * AskId, UserId and Type are primitives: they are always written and never come back as
         * null.
         */
        public final static Property AskId = new Property(1, long.class, "ask_id", false, "ASK_ID");
        public final static Property UserId = new Property(2, long.class, "user_id", false, "USER_ID");
        public final static Property Type = new Property(3, int.class, "type", false, "TYPE");
        public final static Property Nickname = new Property(4, String.class, "nickname", false, "NICKNAME");
        public final static Property Avatar = new Property(5, String.class, "avatar", false, "AVATAR");
        public final static Property Title = new Property(6, String.class, "title", false, "TITLE");
        public final static Property ContentDesc = new Property(7, String.class, "content_desc", false, "CONTENT_DESC");
        /**
         * ImgUrls and SmallImgUrls are single TEXT columns, so each holds whatever one string the
         * entity carries.
         */
        public final static Property ImgUrls = new Property(8, String.class, "img_urls", false, "IMG_URLS");
        public final static Property SmallImgUrls = new Property(9, String.class, "small_img_urls", false, "SMALL_IMG_URLS");
        public final static Property LastReply = new Property(10, String.class, "last_reply", false, "LAST_REPLY");
        public final static Property Scope = new Property(11, String.class, "scope", false, "SCOPE");
        public final static Property Source = new Property(12, String.class, "source", false, "SOURCE");
        public final static Property FromDevice = new Property(13, String.class, "from_device", false, "FROM_DEVICE");
        public final static Property HappenTime = new Property(14, String.class, "happen_time", false, "HAPPEN_TIME");
        public final static Property PraiseCount = new Property(15, String.class, "praise_count", false, "PRAISE_COUNT");
        public final static Property ReplyCount = new Property(16, String.class, "reply_count", false, "REPLY_COUNT");
        public final static Property WatchCount = new Property(17, String.class, "watch_count", false, "WATCH_COUNT");
    };


    /**
     * Creates a DAO with no session; the two-argument constructor links it to a DaoSession.
     */
    public CircleAskDao(DaoConfig config) {
        super(config);
    }

    /**
     * Passes the session to the base class together with the config.
     */
    public CircleAskDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, running this against an existing table is a no-op rather than an
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only _id has a constraint; as INTEGER PRIMARY KEY it aliases the SQLite rowid, and every
        // other column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "'TB_CIRCLE_ASK' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'ASK_ID' INTEGER ," + // 1: ask_id
                "'USER_ID' INTEGER ," + // 2: user_id
                "'TYPE' INTEGER ," + // 3: type
                "'NICKNAME' TEXT ," + // 4: nickname
                "'AVATAR' TEXT ," + // 5: avatar
                "'TITLE' TEXT ," + // 6: title
                "'CONTENT_DESC' TEXT ," + // 7: content_desc
                "'IMG_URLS' TEXT ," + // 8: img_urls
                "'SMALL_IMG_URLS' TEXT ," + // 9: small_img_urls
                "'LAST_REPLY' TEXT ," + // 10: last_reply
                "'SCOPE' TEXT ," + // 11: scope
                "'SOURCE' TEXT ," + // 12: source
                "'FROM_DEVICE' TEXT ," + // 13: from_device
                "'HAPPEN_TIME' TEXT ," + // 14: happen_time
                "'PRAISE_COUNT' TEXT ," + // 15: praise_count
                "'REPLY_COUNT' TEXT ," + // 16: reply_count
                "'WATCH_COUNT' TEXT);"); // 17: watch_count
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /**
     * 清空数据表并插入新的数据（id按列表顺序从0开始重新编号）
     */
    public void coverList(List<AskItem> newList) {
        // The table is emptied before inserting, so after the call it holds exactly the given
        // list; an empty list leaves it empty.
        deleteAll();
        // Numbering starts at 0 on every call. A list of four asks gets ids 0, 1, 2 and 3, which
        // keeps list order recoverable by sorting on id.
        long _id = 0;
        for (AskItem askItem : newList) {
            // This overwrites any id the item already had, so ids from a server response are not
            // kept in _id.
            askItem.setId(_id);
            // An explicit id makes the stored rowid equal _id, and updateKeyAfterInsert then sets
            // the item's id to that same value.
            super.insert(askItem);
            _id++;
        }
    }

    /**
     * Bind index is ordinal + 1 because SQLite counts from 1. Source, ordinal 12, goes to index
     * 13, and WatchCount, ordinal 17, goes to index 18.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, AskItem entity) {
        // The statement may still hold values from the last entity. Since null fields are skipped
        // below, clearing makes them NULL rather than leaving stale data.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // With a null id, index 1 stays NULL and SQLite assigns a rowid on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Primitive getters need no null check, so these three columns are always bound.
        stmt.bindLong(2, entity.getAsk_id());
        stmt.bindLong(3, entity.getUser_id());
        stmt.bindLong(4, entity.getType());
 
        // Each String column from here is bound only when non-null; a null field stays SQL NULL.
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(5, nickname);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(6, avatar);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(7, title);
        }
 
        String content_desc = entity.getContent_desc();
        if (content_desc != null) {
            stmt.bindString(8, content_desc);
        }
 
        String img_urls = entity.getImg_urls();
        if (img_urls != null) {
            stmt.bindString(9, img_urls);
        }
 
        String small_img_urls = entity.getSmall_img_urls();
        if (small_img_urls != null) {
            stmt.bindString(10, small_img_urls);
        }
 
        String last_reply = entity.getLast_reply();
        if (last_reply != null) {
            stmt.bindString(11, last_reply);
        }
 
        String scope = entity.getScope();
        if (scope != null) {
            stmt.bindString(12, scope);
        }
 
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(13, source);
        }
 
        String from_device = entity.getFrom_device();
        if (from_device != null) {
            stmt.bindString(14, from_device);
        }
 
        String happen_time = entity.getHappen_time();
        if (happen_time != null) {
            stmt.bindString(15, happen_time);
        }
 
        String praise_count = entity.getPraise_count();
        if (praise_count != null) {
            stmt.bindString(16, praise_count);
        }
 
        String reply_count = entity.getReply_count();
        if (reply_count != null) {
            stmt.bindString(17, reply_count);
        }
 
        // WatchCount is the last column, so 18 is the highest bind index this table uses.
        String watch_count = entity.getWatch_count();
        if (watch_count != null) {
            stmt.bindString(18, watch_count);
        }
    }

    /** @inheritdoc */
    @Override
    protected Long getKey(AskItem entity) {
        // The key is the id field; it is null for an entity not yet inserted, and for a null
        // entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class update and refresh AskItem rows in place.
        return true;
    }

    /**
     * Column k of this table is read at offset + k, where offset is where these columns start in
     * the cursor.
     */
    @Override
    protected AskItem readEntity(Cursor cursor, int offset) {
        AskItem entity = new AskItem();
        // Null-checking the id and String columns turns a NULL column into a null field.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Primitive fields are read without a null check.
        entity.setAsk_id(cursor.getLong(offset + 1));
        entity.setUser_id(cursor.getLong(offset + 2));
        entity.setType(cursor.getInt(offset + 3));
        entity.setNickname(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAvatar(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTitle(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setContent_desc(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setImg_urls(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSmall_img_urls(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLast_reply(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setScope(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setSource(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setFrom_device(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setHappen_time(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setPraise_count(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setReply_count(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setWatch_count(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        return entity;
    }

    /**
     * Refreshes an existing entity with the same column-to-field mapping as the method above; the
     * two must change together.
     */
    @Override
    protected void readEntity(Cursor cursor, AskItem entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAsk_id(cursor.getLong(offset + 1));
        entity.setUser_id(cursor.getLong(offset + 2));
        entity.setType(cursor.getInt(offset + 3));
        entity.setNickname(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAvatar(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTitle(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setContent_desc(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setImg_urls(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSmall_img_urls(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLast_reply(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setScope(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setSource(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setFrom_device(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setHappen_time(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setPraise_count(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setReply_count(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setWatch_count(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // Reads only _id at offset + 0, giving the base class the key without building an entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(AskItem entity, long rowId) {
        // Stores the row id SQLite reports back into the entity, so later updates and deletes can
        // find it by key.
        entity.setId(rowId);
        return rowId;
    }

}

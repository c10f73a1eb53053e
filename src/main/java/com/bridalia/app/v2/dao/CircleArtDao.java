/*
 * Maps ArticleItem objects to rows of the TB_CIRCLE_ART SQLite table through greenDAO's
 * AbstractDao, which calls the overrides here. bindValues fills an insert or update statement from
 * an entity, the two readEntity methods and readKey turn a cursor row back into an entity or its
 * key, and updateKeyAfterInsert writes the stored row id back into the entity. The Properties
 * ordinals, the column order in createTable, the bind indexes and the cursor offsets all follow
 * one 0–15 layout. A new column must therefore be added at the same position in all four places.
 * coverList replaces the whole table with a list whose ids follow the list order.
 */
package com.bridalia.app.v2.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bridalia.app.v3.entity.ArticleItem;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/** 
 * DAO for table "TB_CIRCLE_ART"（麦子圈-文章）.
*/
public class CircleArtDao extends AbstractDao<ArticleItem, Long> {

    /**
     * dropTable reads this constant, but createTable spells the name out, so both must be changed
     * together.
     */
    public static final String TABLENAME = "TB_CIRCLE_ART";

    /**
     * Properties of entity ArticleItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key column _id. Each ordinal equals the cursor offset used in
         * readEntity and is one less than the bind index used in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * ArticleId, UserId and UserType have primitive types, so they are always bound and never
         * read back as null, unlike the String properties that follow.
         */
        public final static Property ArticleId = new Property(1, long.class, "article_id", false, "ARTICLE_ID");
        public final static Property UserId = new Property(2, long.class, "user_id", false, "USER_ID");
        public final static Property UserType = new Property(3, int.class, "user_type", false, "USER_TYPE");
        public final static Property Nickname = new Property(4, String.class, "nickname", false, "NICKNAME");
        public final static Property Avatar = new Property(5, String.class, "avatar", false, "AVATAR");
        public final static Property Title = new Property(6, String.class, "title", false, "TITLE");
        public final static Property ContentDesc = new Property(7, String.class, "content_desc", false, "CONTENT_DESC");
        public final static Property Img = new Property(8, String.class, "img", false, "IMG");
        public final static Property ImgUrl = new Property(9, String.class, "img_url", false, "IMG_URL");
        public final static Property Scope = new Property(10, String.class, "scope", false, "SCOPE");
        public final static Property FromDevice = new Property(11, String.class, "from_device", false, "FROM_DEVICE");
        public final static Property HappenTime = new Property(12, String.class, "happen_time", false, "HAPPEN_TIME");
        public final static Property PraiseCount = new Property(13, String.class, "praise_count", false, "PRAISE_COUNT");
        public final static Property ReplyCount = new Property(14, String.class, "reply_count", false, "REPLY_COUNT");
        public final static Property WatchCount = new Property(15, String.class, "watch_count", false, "WATCH_COUNT");
    };


    /**
     * Builds a DAO with no session; the two-argument form attaches it to a DaoSession.
     */
    public CircleArtDao(DaoConfig config) {
        super(config);
    }

    public CircleArtDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, calling createTable on an existing table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is declared INTEGER PRIMARY KEY, so in SQLite it is the rowid alias: an explicit id
        // is stored as given, and a null id gets a fresh rowid.
        db.execSQL("CREATE TABLE " + constraint + "'TB_CIRCLE_ART' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'ARTICLE_ID' INTEGER ," + // 1: article_id
                "'USER_ID' INTEGER ," + // 2: user_id
                "'USER_TYPE' INTEGER ," + // 3: user_type
                "'NICKNAME' TEXT ," + // 4: nickname
                "'AVATAR' TEXT ," + // 5: avatar
                "'TITLE' TEXT ," + // 6: title
                "'CONTENT_DESC' TEXT ," + // 7: content_desc
                "'IMG' TEXT ," + // 8: img
                "'IMG_URL' TEXT ," + // 9: img_url
                "'SCOPE' TEXT ," + // 10: scope
                "'FROM_DEVICE' TEXT ," + // 11: from_device
                "'HAPPEN_TIME' TEXT ," + // 12: happen_time
                "'PRAISE_COUNT' TEXT ," + // 13: praise_count
                "'REPLY_COUNT' TEXT ," + // 14: reply_count
                "'WATCH_COUNT' TEXT);"); // 15: watch_count
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /**
     * 清空数据表并插入新的数据（id按列表顺序从0开始重新编号）
     */
    public void coverList(List<ArticleItem> newList) {
        // Every existing row is removed first, so rows from an earlier call never mix with the new
        // list; an empty list leaves the table empty.
        deleteAll();
        // Ids restart at 0 on each call. A list of three articles is stored with ids 0, 1 and 2,
        // so reading by ascending id gives back the list order.
        long _id = 0;
        for (ArticleItem articleItem : newList) {
            articleItem.setId(_id);
            // Because the id is set explicitly, the stored rowid equals the loop counter, and
            // updateKeyAfterInsert writes back that same value.
            super.insert(articleItem);
            _id++;
        }
    }

    /**
     * SQLite bind indexes are 1-based while property ordinals start at 0, so property n is bound
     * at index n + 1. For example, WatchCount has ordinal 15 and is bound at 16.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, ArticleItem entity) {
        // Statements are reused between entities, and null fields below are skipped rather than
        // bound. Clearing first leaves each skipped index NULL instead of holding the previous
        // entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves index 1 unbound, so the column receives NULL and SQLite picks a new
        // rowid on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Primitive getters cannot return null, so these three columns are bound without a check.
        stmt.bindLong(2, entity.getArticle_id());
        stmt.bindLong(3, entity.getUser_id());
        stmt.bindLong(4, entity.getUser_type());
 
        // From here on, each String column is bound only when non-null, and a null field is stored
        // as SQL NULL.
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
 
        String img = entity.getImg();
        if (img != null) {
            stmt.bindString(9, img);
        }
 
        String img_url = entity.getImg_url();
        if (img_url != null) {
            stmt.bindString(10, img_url);
        }
 
        String scope = entity.getScope();
        if (scope != null) {
            stmt.bindString(11, scope);
        }
 
        String from_device = entity.getFrom_device();
        if (from_device != null) {
            stmt.bindString(12, from_device);
        }
 
        String happen_time = entity.getHappen_time();
        if (happen_time != null) {
            stmt.bindString(13, happen_time);
        }
 
        String praise_count = entity.getPraise_count();
        if (praise_count != null) {
            stmt.bindString(14, praise_count);
        }
 
        String reply_count = entity.getReply_count();
        if (reply_count != null) {
            stmt.bindString(15, reply_count);
        }
 
        String watch_count = entity.getWatch_count();
        if (watch_count != null) {
            stmt.bindString(16, watch_count);
        }
    }

    /** @inheritdoc */
    @Override
    protected Long getKey(ArticleItem entity) {
        // Returns the entity's id, which may still be null before its first insert. A null entity
        // yields a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class update rows in place and refresh entities from the
        // database.
        return true;
    }

    /**
     * offset is the index of this table's first column in the cursor, so column k is read at
     * offset + k. It is non-zero when these columns follow others in a joined query.
     */
    @Override
    protected ArticleItem readEntity(Cursor cursor, int offset) {
        ArticleItem entity = new ArticleItem();
        // The id and all String fields are null-checked, so a NULL column becomes a null field.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Primitive fields take the cursor value directly, with no null check.
        entity.setArticle_id(cursor.getLong(offset + 1));
        entity.setUser_id(cursor.getLong(offset + 2));
        entity.setUser_type(cursor.getInt(offset + 3));
        entity.setNickname(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAvatar(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTitle(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setContent_desc(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setImg(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setImg_url(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setScope(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setFrom_device(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setHappen_time(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setPraise_count(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setReply_count(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setWatch_count(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        return entity;
    }

    /**
     * Fills an existing entity in place using the same column layout as the method above, so the
     * two must stay in step.
     */
    @Override
    protected void readEntity(Cursor cursor, ArticleItem entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setArticle_id(cursor.getLong(offset + 1));
        entity.setUser_id(cursor.getLong(offset + 2));
        entity.setUser_type(cursor.getInt(offset + 3));
        entity.setNickname(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAvatar(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTitle(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setContent_desc(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setImg(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setImg_url(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setScope(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setFrom_device(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setHappen_time(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setPraise_count(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setReply_count(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setWatch_count(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at offset + 0, which the base class uses to identify a row by
        // key without building the whole entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ArticleItem entity, long rowId) {
        // Copies the row id SQLite stored into the entity, so it carries its key after insert. In
        // coverList this is the same value that was set before the call.
        entity.setId(rowId);
        return rowId;
    }

}

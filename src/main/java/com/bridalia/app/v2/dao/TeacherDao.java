/*
 * Maps TeacherItem objects to rows of the SQLite table TB_TEACHER for the greenDAO AbstractDao
 * base class. The base class calls bindValues to write a row, readEntity and readKey to rebuild an
 * object from a cursor, and updateKeyAfterInsert to store the row id an insert produced. Several
 * things must agree: the column order in createTable, the Properties ordinals, the bind indexes
 * (each ordinal plus one) and the cursor offsets. coverList replaces the table's whole contents
 * with a new list and renumbers the ids from zero.
 */
package com.bridalia.app.v2.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bridalia.app.v2.entity.TeacherItem;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/** 
 * DAO for table "TB_TEACHER".
*/
public class TeacherDao extends AbstractDao<TeacherItem, Long> {

    public static final String TABLENAME = "TB_TEACHER";

    /**
     * Properties of entity TeacherItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal is the column's cursor offset in readEntity and the last argument is its SQL
         * name. Only Id is flagged as the primary key, so _id is the table key and TEACHER_ID is
         * an ordinary nullable column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TeacherID = new Property(1, Long.class, "teacher_id", false, "TEACHER_ID");
        public final static Property TeacherName = new Property(2, String.class, "name", false, "NAME");
        public final static Property TeacherAvatar = new Property(3, String.class, "avatar", false, "AVATAR");
        public final static Property TeacherDesc = new Property(4, String.class, "desc", false, "DESC");
        public final static Property TeacherJob = new Property(5, String.class, "job", false, "JOB");
    };


    public TeacherDao(DaoConfig config) {
        super(config);
    }
    
    public TeacherDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table raises no SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'TB_TEACHER' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TEACHER_ID' INTEGER ," + // 1: teacher_id
                "'NAME' TEXT NOT NULL ," + // 2: name
                "'AVATAR' TEXT ," + // 3: avatar
                "'DESC' TEXT ," + // 4: desc
                "'JOB' TEXT);"); // 5: job
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /**
     * 清空数据表并插入新的数据
     */
    public void coverList(List<TeacherItem> newList) {
        // All rows are deleted before inserting, so the table ends up holding exactly newList. Ids
        // are assigned 0, 1, 2 in list order, overwriting any id already on the items: a
        // three-item list gets _id 0, 1 and 2. An empty list leaves the table empty.
        deleteAll();
        long _id = 0;
        for (TeacherItem teacherItem : newList) {
            teacherItem.setId(_id);
            super.insert(teacherItem);
            _id++;
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, TeacherItem entity) {
        // The statement is reused between entities, and null fields below skip their bind.
        // Clearing first resets every parameter to NULL, so a skipped field is stored as NULL
        // rather than keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long teacher_id = entity.getTeacher_id();
        if (teacher_id != null) {
            stmt.bindLong(2, teacher_id);
        }
        // Name is bound unconditionally to match the NOT NULL column; Android's bindString rejects
        // a null argument with IllegalArgumentException.
        stmt.bindString(3, entity.getName());
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(5, desc);
        }
        String job = entity.getJob();
        if (job != null) {
            stmt.bindString(6, job);
        }
    }

    /** @inheritdoc */
    @Override
    protected Long getKey(TeacherItem entity) {
        // A null entity yields a null key instead of throwing.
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
    protected TeacherItem readEntity(Cursor cursor, int offset) {
        TeacherItem entity = new TeacherItem();
        // offset is where this entity's columns start in the cursor row. The two INTEGER columns
        // are tested with isNull first so that a NULL column becomes a null Long.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTeacher_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.getString(offset + 2));
        entity.setAvatar(cursor.getString(offset + 3));
        entity.setDesc(cursor.getString(offset + 4));
        entity.setJob(cursor.getString(offset + 5));
        return entity;
    }
     
    @Override
    protected void readEntity(Cursor cursor, TeacherItem entity, int offset) {
        // Fills an existing object in the same column order as the method above, so the base class
        // can refresh an instance in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTeacher_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.getString(offset + 2));
        entity.setAvatar(cursor.getString(offset + 3));
        entity.setDesc(cursor.getString(offset + 4));
        entity.setJob(cursor.getString(offset + 5));
     }
    
    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // The key is the first column (_id), read relative to offset; a NULL there gives a null
        // key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TeacherItem entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, which SQLite treats as the rowid. The returned rowId
        // therefore equals any id preset by coverList, or the id SQLite picked when none was
        // bound.
        entity.setId(rowId);
        return rowId;
    }
    
}

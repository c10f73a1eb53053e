/*
 * Stores CareerCourseItem objects in the TB_CAREER table through greenDAO. The Properties indexes,
 * the CREATE TABLE column order, the bind positions and the cursor offsets all follow the same
 * six-column layout, from _id to STUDENT_COUNT. coverList swaps in a whole new list, and the other
 * overrides are the hooks the library calls while inserting, loading and keying entities.
 */
package com.bridalia.app.v2.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bridalia.app.v2.entity.CareerCourseItem;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/** 
 * DAO for table "TB_CAREER"（职业列表）.
*/
public class CareerDao extends AbstractDao<CareerCourseItem, Long> {

    public static final String TABLENAME = "TB_CAREER";

    /**
     * Properties of entity CareerCourseItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Id is the only primary-key property and maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CareerId = new Property(1, long.class, "career_id", false, "CAREER_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property ImgUrl = new Property(3, String.class, "img_url", false, "IMG_URL");
        public final static Property CourseCount = new Property(4, int.class, "course_count", false, "COURSE_COUNT");
        /**
         * STUDENT_COUNT is a String and a TEXT column, unlike COURSE_COUNT, so it is stored
         * exactly as given and may be NULL.
         */
        public final static Property StudentCount = new Property(5, String.class, "student_count", false, "STUDENT_COUNT");
    };


    public CareerDao(DaoConfig config) {
        super(config);
    }

    public CareerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column names are quoted with single quotes, and the order here is the order readEntity
        // reads by offset.
        db.execSQL("CREATE TABLE " + constraint + "'TB_CAREER' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CAREER_ID' INTEGER ," + // 1: career_id
                "'NAME' TEXT ," + // 2: name
                "'IMG_URL' TEXT ," + // 3: img_url
                "'COURSE_COUNT' INTEGER ," + // 4: course_count
                "'STUDENT_COUNT' TEXT);"); // 5: student_count
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /**
     * 清空数据表并插入新的数据（id按列表顺序从0开始重新编号）
     */
    public void coverList(List<CareerCourseItem> newList) {
        // The old rows go first, and the new ids then run from 0 to size minus one; for example,
        // three careers get 0, 1 and 2.
        deleteAll();
        long _id = 0;
        for (CareerCourseItem careerItem : newList) {
            careerItem.setId(_id);
            // insert writes the id set just above, so updateKeyAfterInsert gets that same number
            // back as the row id.
            super.insert(careerItem);
            _id++;
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CareerCourseItem entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id is left unbound, so SQLite picks the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getCareer_id());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String img_url = entity.getImg_url();
        if (img_url != null) {
            stmt.bindString(4, img_url);
        }
        // course_count is bound as a long at position 5, one more than its Properties index 4.
        stmt.bindLong(5, entity.getCourse_count());
 
        String student_count = entity.getStudent_count();
        if (student_count != null) {
            stmt.bindString(6, student_count);
        }
    }

    /** @inheritdoc */
    @Override
    protected Long getKey(CareerCourseItem entity) {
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
    protected CareerCourseItem readEntity(Cursor cursor, int offset) {
        CareerCourseItem entity = new CareerCourseItem();
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // career_id is read without an isNull check, unlike the String columns around it.
        entity.setCareer_id(cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImg_url(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCourse_count(cursor.getInt(offset + 4));
        entity.setStudent_count(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, CareerCourseItem entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCareer_id(cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImg_url(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCourse_count(cursor.getInt(offset + 4));
        entity.setStudent_count(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at the offset, without building an entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CareerCourseItem entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

}

/*
 * Caches ExcellentCourseItem lists in the TB_COURSE SQLite table through greenDAO's AbstractDao,
 * keeping a separate list for each orderCondition value. coverList deletes only the rows tagged
 * with one condition, then inserts the new items with that tag and database-assigned ids. The base
 * class drives bindValues, readEntity, readKey and updateKeyAfterInsert to move entities in and
 * out of rows. The ten columns keep one order, 0–9, across Properties, createTable, the bind
 * indexes minus one and the cursor offsets.
 */
package com.bridalia.app.v2.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bridalia.app.v2.entity.ExcellentCourseItem;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/** 
 * DAO for table "TB_COURSE"（首页课程列表，按排序条件分别缓存）.
*/
public class CourseDao extends AbstractDao<ExcellentCourseItem, Long> {

    /**
     * createTable spells this name out, so a rename must touch both places.
     */
    public static final String TABLENAME = "TB_COURSE";

    /**
     * Properties of entity ExcellentCourseItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CourseId = new Property(1, long.class, "course_id", false, "COURSE_ID");
        public final static Property CourseName = new Property(2, String.class, "course_name", false, "COURSE_NAME");
        public final static Property ImgUrl = new Property(3, String.class, "img_url", false, "IMG_URL");
        public final static Property LessonCount = new Property(4, int.class, "lesson_count", false, "LESSON_COUNT");
        public final static Property StudentCount = new Property(5, String.class, "student_count", false, "STUDENT_COUNT");
        public final static Property Teacher = new Property(6, String.class, "teacher", false, "TEACHER");
        public final static Property Updating = new Property(7, int.class, "updating", false, "UPDATING");
        public final static Property StageId = new Property(8, long.class, "stage_id", false, "STAGE_ID");
        /**
         * ORDER_CONDITION is the tag coverList filters on, so rows cached under different
         * conditions live side by side in one table.
         */
        public final static Property OrderCondition = new Property(9, int.class, "orderCondition", false, "ORDER_CONDITION");
    };


    public CourseDao(DaoConfig config) {
        super(config);
    }

    public CourseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY is the rowid alias. Inserting with a null id lets SQLite
        // assign one above the current largest, which coverList relies on.
        db.execSQL("CREATE TABLE " + constraint + "'TB_COURSE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'COURSE_ID' INTEGER ," + // 1: course_id
                "'COURSE_NAME' TEXT ," + // 2: course_name
                "'IMG_URL' TEXT ," + // 3: img_url
                "'LESSON_COUNT' INTEGER ," + // 4: lesson_count
                "'STUDENT_COUNT' TEXT ," + // 5: student_count
                "'TEACHER' TEXT ," + // 6: teacher
                "'UPDATING' INTEGER ," + // 7: updating
                "'STAGE_ID' INTEGER ," + // 8: stage_id
                "'ORDER_CONDITION' INTEGER);"); // 9: orderCondition
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /**
     * 用新的数据替换某一排序条件下缓存的课程，其他排序条件的缓存保留
     */
    public void coverList(List<ExcellentCourseItem> newList, int orderCondition) {
        // queryRaw adds the where text after a select on this table aliased as T, so
        // T.'ORDER_CONDITION' refers to this table. The condition is passed as a string parameter.
        List<ExcellentCourseItem> oldList = queryRaw("where T.'ORDER_CONDITION' = ?", String.valueOf(orderCondition));
        // Removes the old rows for this condition in one transaction. Rows for any other condition
        // are untouched, so coverList(list, 1) leaves the rows cached under 2 in place.
        deleteInTx(oldList);
        for (ExcellentCourseItem courseItem : newList) {
            // 由数据库分配新的id
            courseItem.setId(null);
            // Tagging each item is what lets the next coverList with the same condition find and
            // delete exactly these rows.
            courseItem.setOrderCondition(orderCondition);
            // Inserts follow list order, so ascending ids within one condition reproduce the order
            // of newList.
            super.insert(courseItem);
        }
    }

    /**
     * Bind index is ordinal + 1, so COURSE_ID is at 2 and ORDER_CONDITION at 10. Clearing first
     * makes skipped null fields NULL instead of stale values.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, ExcellentCourseItem entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // course_id, lesson_count, updating, stage_id and orderCondition are primitives and are
        // always bound without a null check.
        stmt.bindLong(2, entity.getCourse_id());
 
        String course_name = entity.getCourse_name();
        if (course_name != null) {
            stmt.bindString(3, course_name);
        }
 
        String img_url = entity.getImg_url();
        if (img_url != null) {
            stmt.bindString(4, img_url);
        }
        stmt.bindLong(5, entity.getLesson_count());
 
        String student_count = entity.getStudent_count();
        if (student_count != null) {
            stmt.bindString(6, student_count);
        }
 
        String teacher = entity.getTeacher();
        if (teacher != null) {
            stmt.bindString(7, teacher);
        }
        stmt.bindLong(8, entity.getUpdating());
        stmt.bindLong(9, entity.getStage_id());
        // orderCondition is written on every insert and update, so a row's tag always matches its
        // entity.
        stmt.bindLong(10, entity.getOrderCondition());
    }

    /** @inheritdoc */
    @Override
    protected Long getKey(ExcellentCourseItem entity) {
        // The key is the id, which is null for a null entity or one not yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class update and refresh course rows in place.
        return true;
    }

    /**
     * Column k is read at offset + k. The id and String columns are null-checked, and primitive
     * columns are read directly.
     */
    @Override
    protected ExcellentCourseItem readEntity(Cursor cursor, int offset) {
        ExcellentCourseItem entity = new ExcellentCourseItem();
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCourse_id(cursor.getLong(offset + 1));
        entity.setCourse_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImg_url(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLesson_count(cursor.getInt(offset + 4));
        entity.setStudent_count(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTeacher(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUpdating(cursor.getInt(offset + 7));
        entity.setStage_id(cursor.getLong(offset + 8));
        // Reading orderCondition back keeps the tag on loaded entities, so they can be told apart
        // by condition.
        entity.setOrderCondition(cursor.getInt(offset + 9));
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, ExcellentCourseItem entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCourse_id(cursor.getLong(offset + 1));
        entity.setCourse_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImg_url(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLesson_count(cursor.getInt(offset + 4));
        entity.setStudent_count(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTeacher(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUpdating(cursor.getInt(offset + 7));
        entity.setStage_id(cursor.getLong(offset + 8));
        entity.setOrderCondition(cursor.getInt(offset + 9));
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // Reads only _id at offset + 0, giving the base class the key without building an entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ExcellentCourseItem entity, long rowId) {
        // Stores the rowid SQLite assigned during coverList's insert into the entity, so the
        // in-memory item carries its new key.
        entity.setId(rowId);
        return rowId;
    }

}

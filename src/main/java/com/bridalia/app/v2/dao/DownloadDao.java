/*
 * Maps DownloadInfoEntity objects to the eleven columns of TB_DOWNLOAD_INFO for greenDAO. The
 * library's insert and update paths call bindValues, its load paths call readKey and readEntity,
 * and updateKeyAfterInsert copies SQLite's rowid back into the entity. Column positions are shared
 * by Properties, createTable, bindValues (one-based) and readEntity (offset-based), so a column
 * added or moved must change in all four. coverList swaps the whole table for a given list in one
 * transaction.
 */
package com.bridalia.app.v2.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bridalia.app.v2.entity.DownloadInfoEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/**
 * DAO for table "TB_DOWNLOAD_INFO".
*/
public class DownloadDao extends AbstractDao<DownloadInfoEntity, Long> {

    public static final String TABLENAME = "TB_DOWNLOAD_INFO";

    /**
    * Properties of entity DownloadInfoEntity.<br/>
    * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column position: it is the cursor offset in readEntity and,
         * plus one, the bind index in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        public final static Property Length = new Property(3, Long.class, "length", false, "LENGTH");
        public final static Property DownSize = new Property(4, Long.class, "downSize", false, "DOWN_SIZE");
        public final static Property Percent = new Property(5, Integer.class, "percent", false, "PERCENT");
        public final static Property DownState = new Property(6, Integer.class, "downState", false, "DOWN_STATE");
        public final static Property CourseName = new Property(7, String.class, "courseName", false, "COURSE_NAME");
        public final static Property ImgUrl = new Property(8, String.class, "imgUrl", false, "IMG_URL");
        public final static Property CourseId = new Property(9, Long.class, "courseId", false, "COURSE_ID");
        public final static Property StageId = new Property(10, Long.class, "stage_id", false, "STAGE_ID");
    };


    public DownloadDao(DaoConfig config) {
        super(config);
    }
    
    public DownloadDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
	/**
	 * 覆盖table内容
	 * 
	 * @param list
	 */
	public void coverList(List<DownloadInfoEntity> list) {
		// Clears the whole table, then inserts each item, all inside one transaction. An empty
		// list leaves the table empty. Entities with a null id get a new rowid. Two entries with
		// the same non-null id make the second insert throw, and the whole change is rolled back.
		SQLiteDatabase database = getDatabase();
		database.beginTransaction();
		try {
			this.deleteAll();
			for (DownloadInfoEntity entity : list) {
				// insert runs bindValues and then updateKeyAfterInsert, so each list entity comes
				// back holding its rowid; a null name, url, courseName or imgUrl makes bindString
				// throw, and the table rolls back to its old rows.
				super.insert(entity);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // '_id' INTEGER PRIMARY KEY is SQLite's rowid alias, so a row inserted with a NULL id gets
        // the next rowid; the column order here matches the Properties positions.
        db.execSQL("CREATE TABLE " + constraint + "'TB_DOWNLOAD_INFO' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'URL' TEXT," + // 2: url
                "'LENGTH' INTEGER," + // 3: length
                "'DOWN_SIZE' INTEGER," + // 4: downSize
                "'PERCENT' INTEGER," + // 5: percent
                "'DOWN_STATE' INTEGER," + // 6: downState
                "'COURSE_NAME' TEXT," + // 7: courseName
                "'IMG_URL' TEXT," + // 8: imgUrl
                "'COURSE_ID' INTEGER," + // 9: courseId
                "'STAGE_ID' INTEGER);"); // 10: stage_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DownloadInfoEntity entity) {
        // The statement is reused across inserts, so clearing first stops an earlier entity's
        // values from staying bound in a slot this one leaves unbound, such as a null id.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Only id and courseId are null-checked; the four text fields go straight to bindString,
        // which throws on null.
        stmt.bindString(2, entity.getName());
        stmt.bindString(3, entity.getUrl());
        stmt.bindLong(4, entity.getLength());
        stmt.bindLong(5, entity.getDownSize());
        stmt.bindLong(6, entity.getPercent());
        stmt.bindLong(7, entity.getDownState());
        stmt.bindString(8, entity.getCourseName());
        stmt.bindString(9, entity.getImgUrl());
 
        Long courseId = entity.getCourseId();
        if (courseId != null) {
            stmt.bindLong(10, courseId);
        }
        // stage_id takes the last slot, 11, matching Properties.StageId at position 10.
        stmt.bindLong(11, entity.getStage_id());
    }

    @Override
    protected Long getKey(DownloadInfoEntity entity) {
        // A null entity gives a null key, as does an entity that has not been inserted yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    protected DownloadInfoEntity readEntity(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor row, so the same code
        // reads plain and joined queries; only id and courseId keep NULL as null.
        DownloadInfoEntity entity = new DownloadInfoEntity();
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setUrl(cursor.getString(offset + 2));
        entity.setLength(cursor.getLong(offset + 3));
        entity.setDownSize(cursor.getLong(offset + 4));
        entity.setPercent(cursor.getInt(offset + 5));
        entity.setDownState(cursor.getInt(offset + 6));
        entity.setCourseName(cursor.getString(offset + 7));
        entity.setImgUrl(cursor.getString(offset + 8));
        entity.setCourseId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setStage_id(cursor.getLong(offset + 10));
        return entity;
    }
     
    @Override
    protected void readEntity(Cursor cursor, DownloadInfoEntity entity, int offset) {
        // Fills an existing entity in place with the same mapping as the method above; both must
        // change together with bindValues.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setUrl(cursor.getString(offset + 2));
        entity.setLength(cursor.getLong(offset + 3));
        entity.setDownSize(cursor.getLong(offset + 4));
        entity.setPercent(cursor.getInt(offset + 5));
        entity.setDownState(cursor.getInt(offset + 6));
        entity.setCourseName(cursor.getString(offset + 7));
        entity.setImgUrl(cursor.getString(offset + 8));
        entity.setCourseId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setStage_id(cursor.getLong(offset + 10));
     }
    
    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, so greenDAO can consult its identity cache before building a
        // whole entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    @Override
    protected Long updateKeyAfterInsert(DownloadInfoEntity entity, long rowId) {
        // For example, inserting an entity with a null id into an empty table gives rowId 1, which
        // becomes its id so later update or delete calls find the row.
        entity.setId(rowId);
        return rowId;
    }
    
}

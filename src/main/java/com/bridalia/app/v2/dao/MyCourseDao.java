/*
 * Maps MyCourseItem objects to the ten columns of TB_MY_COURSE, where rows are grouped by
 * COURSE_TYPE and RELATION_ID. coverList replaces one group: it loads and deletes the group's
 * rows, then inserts the matching list items with fresh ids, which updateKeyAfterInsert writes
 * back. bindValues and the two readEntity methods translate fields by column position, matching
 * Properties and createTable. bindValues stores a placeholder text when a name is missing.
 */
package com.bridalia.app.v2.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bridalia.app.v2.entity.MyCourseItem;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/**
 * DAO for table "TB_MY_COURSE".
*/
public class MyCourseDao extends AbstractDao<MyCourseItem, Long> {

    public static final String TABLENAME = "TB_MY_COURSE";

    /**
    * Properties of entity MyCourseItem.<br/>
    * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Java field names and column names differ here, for instance CourseID is course_id and
         * CourseImg is img_url; the first argument is the column position used for readEntity
         * offsets and bindValues indexes.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CourseID = new Property(1, Long.class, "course_id", false, "COURSE_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property CourseImg = new Property(3, String.class, "img_url", false, "IMG_URL");
        public final static Property Rank = new Property(4, Integer.class, "rank", false, "RANK");
        public final static Property CourseType = new Property(5, Integer.class, "courseType", false, "COURSE_TYPE");
        public final static Property RelationId = new Property(6, Integer.class, "relationId", false, "RELATION_ID");
        public final static Property LastStudyTime = new Property(7, String.class, "LastStudyTime", false, "LAST_STUDY_TIME");
        public final static Property IsDownload = new Property(8, Boolean.class, "IsDownload", false, "IS_DOWNLOAD");
        public final static Property ViewLenth = new Property(9, String.class, "ViewLenth", false, "VIEW_LENTH");
    };


    public MyCourseDao(DaoConfig config) {
        super(config);
    }
    
    public MyCourseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
	/**
	 * 覆盖分类列表的课程内容
	 * 
	 * @param list
	 */
	public void coverList(List<MyCourseItem> list, int type, long relationId) {
		try {
			// queryRaw appends this clause after a SELECT that aliases the table as T, so it loads
			// every row of one group, for example COURSE_TYPE 2 with RELATION_ID 15; both numbers
			// are concatenated into the SQL text.
			List<MyCourseItem> myCourseList = super.queryRaw("where T.'COURSE_TYPE' = " + type + " and T.'RELATION_ID' = " + relationId);
			if ( myCourseList != null && myCourseList.size() > 0 ) {
				// deleteInTx removes those rows by key in its own transaction and drops them from
				// the identity cache; an empty result skips the call.
				super.deleteInTx(myCourseList);
			}
			// ids are left to the database so rows of different groups never share a key
			long c = type * relationId * 200;
			for ( MyCourseItem entity : list ) {
				// Items of another type are skipped, so with type 2 a list holding types 2, 2 and
				// 1 inserts two rows.
				if ( entity.getCourseType() == type ) {
					entity.setId(null);
					entity.setRelationId(relationId);
					entity.setCourseType(type);
					// insert binds through bindValues and then updateKeyAfterInsert writes the new
					// rowid back into the caller's item.
					super.insert(entity);
					c++;
				}
			}
		} catch ( Exception e ) {
			// Any exception, a null list included, is printed and not rethrown; rows already
			// deleted or inserted stay, since the deletion and each insert commit separately.
			e.printStackTrace();
		}
	}

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // IS_DOWNLOAD is declared BOOLEAN but is written with bindLong and read with getInt, so it
        // holds a number.
        String sql = "CREATE TABLE " + constraint + "'TB_MY_COURSE' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'COURSE_ID' INTEGER ," + // 1: course_id
                "'NAME' TEXT ," + // 2: name
                "'IMG_URL' TEXT ," + // 3: img_url
                "'RANK' INTEGER ," + // 4: rank
                "'COURSE_TYPE' INTEGER ," + // 5: courseType
                "'RELATION_ID' INTEGER ," + // 6: relationId
                "'LAST_STUDY_TIME' TEXT, " + // 7: LastStudyTime 
                "'IS_DOWNLOAD' BOOLEAN, " + // 8: IsDownload 
                "'VIEW_LENTH' TEXT); "; // 9: ViewLenth
        db.execSQL(sql);
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MyCourseItem entity) {
        // Clearing first leaves the slot unbound for a null id, course_id, img_url,
        // last_study_time or viewLenth, so those columns get NULL rather than a previous row's
        // values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long course_id = entity.getCourse_id();
        if (course_id != null) {
            stmt.bindLong(2, course_id);
        }
 
        String course_name = entity.getName();
        // The null name is swapped for a placeholder because bindString rejects null. The other
        // text columns are left unbound when null, so they are stored as NULL.
        if ( null == course_name ) {
        	course_name = "名称未加载";
        }
        stmt.bindString(3, course_name);
 
        String img_url = entity.getImg_url();
        if (img_url != null) {
            stmt.bindString(4, img_url);
        }
        // rank, courseType, relationId and the download flag are bound without null checks, at
        // positions 5, 6, 7 and 9.
        stmt.bindLong(5, entity.getRank());
        stmt.bindLong(6, entity.getCourseType());
        stmt.bindLong(7, entity.getRelationId());
        String last_study_time = entity.getLast_study_time();
        if (last_study_time != null) {
            stmt.bindString(8, last_study_time);
        }
        stmt.bindLong(9, entity.isDownload());
        String viewLenth = entity.getViewLenth();
        if (viewLenth != null) {
            stmt.bindString(10, viewLenth);
        }
    }

    @Override
    protected Long getKey(MyCourseItem entity) {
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
    protected MyCourseItem readEntity(Cursor cursor, int offset) {
        // Only id and course_id keep NULL as null through isNull; the text columns are read with
        // getString.
        MyCourseItem entity = new MyCourseItem();
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCourse_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.getString(offset + 2));
        entity.setImg_url(cursor.getString(offset + 3));
        entity.setRank(cursor.getInt(offset + 4));
        entity.setCourseType(cursor.getInt(offset + 5));
        entity.setRelationId(cursor.getInt(offset + 6));
        entity.setLast_study_time(cursor.getString(offset + 7));
        entity.setIsDownload(cursor.getInt(offset + 8));
        entity.setViewLenth(cursor.getString(offset + 9));
        return entity;
    }
     
    @Override
    protected void readEntity(Cursor cursor, MyCourseItem entity, int offset) {
        // Same mapping as above applied to an existing item; keep both in step with bindValues and
        // createTable.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCourse_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.getString(offset + 2));
        entity.setImg_url(cursor.getString(offset + 3));
        entity.setRank(cursor.getInt(offset + 4));
        entity.setCourseType(cursor.getInt(offset + 5));
        entity.setRelationId(cursor.getInt(offset + 6));
        entity.setLast_study_time(cursor.getString(offset + 7));
        entity.setIsDownload(cursor.getInt(offset + 8));
        entity.setViewLenth(cursor.getString(offset + 9));
     }
    
    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // Reads the key column alone, for identity-cache lookups before a full read.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    @Override
    protected Long updateKeyAfterInsert(MyCourseItem entity, long rowId) {
        // Gives an item inserted by coverList, whose id was set to null, the rowid SQLite chose
        // for it.
        entity.setId(rowId);
        return rowId;
    }
    
}

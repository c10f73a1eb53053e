/*
 * Stores push notifications as rows in a local SQLite table and reports how many rows are recorded
 * under a given page class name. A single lazily created instance owns one SQLiteOpenHelper built
 * on the application context. Every count, insert or delete opens the database through that
 * helper.
 */
package com.bridalia.app.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 推送通知的本地记录（SQLite 表 notification）。每条记录的 activity 列是点击通知后要打开的页面类名，
 * 未读数即该页面名下的记录条数。
 */
public class NotificationService {

	private static final String DB_NAME = "notification.db";
	private static final int DB_VERSION = 1;
	public static final String TABLE = "notification";

	private static NotificationService instance;
	private final DbHelper dbHelper;

	private NotificationService(Context context) {
		// Keeps the application context so the helper does not hold on to whichever Activity first
		// asked for the service.
		dbHelper = new DbHelper(context.getApplicationContext());
	}

	/**
	 * Synchronized so two threads calling at once cannot build two helpers; the context argument
	 * is ignored after the first call.
	 */
	public static synchronized NotificationService getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationService(context);
		}
		return instance;
	}

	/** activity 列等于给定页面类名的记录数 */
	public int getCount(String activity) {
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
				"SELECT COUNT(*) FROM " + TABLE + " WHERE activity = ?", new String[] { activity });
		try {
			// COUNT(*) always yields one row, so the 0 fallback only covers an empty cursor.
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/** 记下一条通知 */
	public void save(String activity, String title, String content) {
		ContentValues values = new ContentValues();
		values.put("activity", activity);
		values.put("title", title);
		values.put("content", content);
		// Stored as milliseconds since the epoch in the INTEGER column.
		values.put("update_time", System.currentTimeMillis());
		dbHelper.getWritableDatabase().insert(TABLE, null, values);
	}

	/** 按 where 子句删除记录（如 "activity = 'com.bridalia.app.PushReceiveActivity'"），null 删除全部 */
	public void deleteAll(String where) {
		// The where text goes into the SQL as written, with no bound arguments.
		dbHelper.getWritableDatabase().delete(TABLE, where, null);
	}

	private static class DbHelper extends SQLiteOpenHelper {

		DbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "activity TEXT, title TEXT, content TEXT, update_time INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Raising DB_VERSION drops every stored notification and recreates an empty table.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}
}

/*
 * Defines the schema at version 1009 by tying ten DAO classes to one SQLite database.
 * createAllTables and dropAllTables call each DAO's static table method. The constructor registers
 * the same classes into daoConfigMap, and newSession hands that map to a DaoSession that builds
 * the DAOs. OpenHelper creates every table when the database is first created. DevOpenHelper
 * answers a version change by dropping every table and creating it again, so stored rows do not
 * survive an upgrade.
 */
package com.bridalia.app.v2.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bridalia.app.v2.utils.LogUtil;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1009): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on existing databases, and with
	 * DevOpenHelper that drops every table along with its rows.
	 */
	public static final int SCHEMA_VERSION = 1009;

	/**
	 * Creates underlying database table using DAOs.
	 */
	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		// The ten calls here, the ten in dropAllTables and the ten registrations in the
		// constructor name the same DAO classes, so a new table needs an entry in all three
		// places.
		TeacherDao.createTable(db, ifNotExists);
		CareerDao.createTable(db, ifNotExists);
		CourseDao.createTable(db, ifNotExists);
		AdDao.createTable(db, ifNotExists);
		MyCourseDao.createTable(db, ifNotExists);
		DownloadDao.createTable(db, ifNotExists);

		CircleAskDao.createTable(db, ifNotExists);
		CircleArtDao.createTable(db, ifNotExists);
		CircleActDao.createTable(db, ifNotExists);
		CommonJsonDao.createTable(db, ifNotExists);

	}

	/**
	 * Drops underlying database table using DAOs.
	 */
	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
		TeacherDao.dropTable(db, ifExists);
		CareerDao.dropTable(db, ifExists);
		CourseDao.dropTable(db, ifExists);
		AdDao.dropTable(db, ifExists);
		MyCourseDao.dropTable(db, ifExists);
		DownloadDao.dropTable(db, ifExists);

		CircleAskDao.dropTable(db, ifExists);
		CircleArtDao.dropTable(db, ifExists);
		CircleActDao.dropTable(db, ifExists);
		CommonJsonDao.dropTable(db, ifExists);
	}

	public DaoMaster(SQLiteDatabase db) {
		// The superclass keeps db and the version; each registerDaoClass then builds a DaoConfig
		// for that class and stores it in daoConfigMap, which DaoSession reads by class.
		super(db, SCHEMA_VERSION);
		registerDaoClass(TeacherDao.class);
		registerDaoClass(CareerDao.class);
		registerDaoClass(CourseDao.class);
		registerDaoClass(AdDao.class);
		registerDaoClass(MyCourseDao.class);
		registerDaoClass(DownloadDao.class);

		registerDaoClass(CircleAskDao.class);
		registerDaoClass(CircleArtDao.class);
		registerDaoClass(CircleActDao.class);
		registerDaoClass(CommonJsonDao.class);
	}

	@Override
	public DaoSession newSession() {
		// Session scope keeps one cached instance per key for as long as the returned session
		// lives.
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	@Override
	public DaoSession newSession(IdentityScopeType type) {
		return new DaoSession(db, type, daoConfigMap);
	}

	/**
	 * Calls {@link #createAllTables(SQLiteDatabase, boolean)} in
	 * {@link OpenHelper#onCreate(SQLiteDatabase)}
	 */
	public static abstract class OpenHelper extends SQLiteOpenHelper {

		/**
		 * OpenHelper declares no onUpgrade, so a concrete subclass such as DevOpenHelper has to
		 * supply it.
		 */
		public OpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			LogUtil.i("greenDAO", "Creating tables for schema version "
					+ SCHEMA_VERSION);
			// ifNotExists is false, so this expects a database without these tables; a table that
			// already exists makes CREATE TABLE throw.
			createAllTables(db, false);
		}
	}

	/**
	 * Drops all tables on upgrade and creates them again.
	 */
	public static class DevOpenHelper extends OpenHelper {

		public DevOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			LogUtil.i("greenDAO", "Upgrading schema from version " + oldVersion
					+ " to " + newVersion + " by dropping all tables");
			// IF EXISTS lets the drop pass for tables an older schema never had; every stored row
			// is gone before onCreate rebuilds empty tables.
			dropAllTables(db, true);
			onCreate(db);
		}
	}

}

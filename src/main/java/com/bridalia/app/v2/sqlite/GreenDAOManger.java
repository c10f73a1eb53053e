package com.bridalia.app.v2.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bridalia.app.v2.dao.DaoMaster;
import com.bridalia.app.v2.dao.DaoSession;

import org.xutils.x;

/**
 * greenDAO 数据库入口。所有实例共用同一个数据库与 DaoSession。
 */
public class GreenDAOManger {

	private static final String DB_NAME = "bridalia-v2-db";

	private static DaoMaster daoMaster;
	private static DaoSession daoSession;
	private static GreenDAOManger instance;

	public GreenDAOManger(Context context) {
		open(context);
	}

	/** 用 xUtils 记下的 Application 取得实例 */
	public static synchronized GreenDAOManger getInstance() {
		if (instance == null) {
			instance = new GreenDAOManger(x.app());
		}
		return instance;
	}

	private static synchronized void open(Context context) {
		if (daoMaster == null) {
			DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DB_NAME, null);
			SQLiteDatabase db = helper.getWritableDatabase();
			daoMaster = new DaoMaster(db);
			daoSession = daoMaster.newSession();
		}
	}

	public DaoSession getDaoSession() {
		return daoSession;
	}
}

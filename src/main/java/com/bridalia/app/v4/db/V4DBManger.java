/*
 * Lazily builds one shared xUtils3 DaoConfig that names the database file and version and allows
 * transactions; the method is synchronized, so concurrent first calls still create only one
 * config.
 */
package com.bridalia.app.v4.db;

import org.xutils.DbManager;

/**
 * v4本地数据库（xUtils3）的配置
 */
public class V4DBManger {

    private static final String DB_NAME = "bridalia_v4.db";

    private static final int DB_VERSION = 1;

    private static DbManager.DaoConfig daoConfig;

    public static synchronized DbManager.DaoConfig getDaoConfig() {
        if (daoConfig == null) {
            daoConfig = new DbManager.DaoConfig()
                    .setDbName(DB_NAME)
                    .setDbVersion(DB_VERSION)
                    .setAllowTransaction(true);
        }
        return daoConfig;
    }
}

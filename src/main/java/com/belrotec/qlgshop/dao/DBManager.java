package com.belrotec.qlgshop.dao;

import android.content.Context;

/**
 * Opens the app's database "qlgshop-db" once, on the application context, and hands out the
 * one DaoSession of it.
 */
public class DBManager {

    private static final String DB_NAME = "qlgshop-db";
    private static DBManager instance;

    private final DaoSession daoSession;

    private DBManager(Context context) {
        DaoMaster.DevOpenHelper helper =
                new DaoMaster.DevOpenHelper(context.getApplicationContext(), DB_NAME, null);
        daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
    }

    public static synchronized DBManager getInstance(Context context) {
        if (instance == null) {
            instance = new DBManager(context);
        }
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}

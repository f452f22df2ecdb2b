package com.calsato.android.database;

import android.content.Context;

/**
 * Hands the repositories one DatabaseHelper per application, so that the repositories built
 * while the helper upgrades the schema share its connection.
 */
public class DatabaseManager {

    private static DatabaseHelper helper;

    private static Context helperContext;

    public DatabaseHelper getHelper(Context context) {
        Context appContext = context.getApplicationContext();
        synchronized (DatabaseManager.class) {
            if (helper == null || helperContext != appContext) {
                helper = new DatabaseHelper(appContext);
                helperContext = appContext;
            }
            return helper;
        }
    }
}

/*
 * Creates the notifications.db SQLite database with two tables: quiet_app_white, one package name
 * per row, and notifications, each row holding a posted notification's id, tag, key, package,
 * title, text and time. Because both statements use "if not exists", running them again leaves
 * existing tables and rows in place.
 */
package com.fenbebex.boost.clean.notification.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBNotificationHelper extends SQLiteOpenHelper{


    private static final String SqLiteName = "notifications.db";
    private static final int mversion = 1;

    public DBNotificationHelper(Context context) {
        super(context, SqLiteName, null, mversion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql1 = "create table if not exists quiet_app_white (_id INTEGER primary key autoincrement, package_name TEXT)";
        // The notification's text is stored in the n_context column, and n_time is the value that
        // callers use to sort and match rows.
        String sql = "create table if not exists notifications (_id INTEGER primary key autoincrement,n_id INTEGER,n_tag INTEGER,n_key TEXT, n_package TEXT,n_title TEXT,n_context TEXT,n_time LONG)";
        db.execSQL(sql1);
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Running onCreate again only adds tables that are missing; it does not change columns or
        // move data between versions.
        onCreate(db);
    }
}

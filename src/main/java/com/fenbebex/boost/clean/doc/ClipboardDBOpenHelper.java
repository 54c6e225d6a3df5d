/*
 * Creates the clipboard.db file with one table that holds clipboard text and a time value, keyed
 * by an autoincrement _id. The upgrade path reruns the create statement, which adds the table only
 * if it is missing and leaves existing rows and columns unchanged.
 */
package com.fenbebex.boost.clean.doc;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ClipboardDBOpenHelper extends SQLiteOpenHelper {
    public static final String SqLiteName = "clipboard.db";
    public static final int mVersion = 1;

    public ClipboardDBOpenHelper(Context context) {
        super(context, SqLiteName, null, mVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists clipboard (_id INTEGER PRIMARY KEY AUTOINCREMENT,text TEXT,time LONG)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}

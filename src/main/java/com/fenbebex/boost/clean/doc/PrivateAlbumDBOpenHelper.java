/*
 * Creates the private_album.db table that records hidden files: their type, title, original and
 * current paths, suffix and thumbnail. The upgrade path reruns the create statement, which keeps
 * an existing table as it is. PrivateAlbumDBUtils uses this helper only when external storage is
 * not mounted.
 */
package com.fenbebex.boost.clean.doc;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PrivateAlbumDBOpenHelper extends SQLiteOpenHelper {
    public static final String SqLiteName = "private_album.db";
    public static final int mVersion = 1;

    public PrivateAlbumDBOpenHelper(Context context) {
        super(context, SqLiteName, null, mVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists private_album (_id INTEGER PRIMARY KEY AUTOINCREMENT,type INTEGER,title TEXT,old_path TEXT,now_path TEXT,suffix TEXT,thumb TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}

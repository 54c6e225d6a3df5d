/*
 * Static helpers to add, list and delete clipboard history rows. Each call opens its own writable
 * database through ClipboardDBOpenHelper and closes it in finally. Every method synchronizes on
 * the class, so calls run one at a time and no connection is kept between them. SQL errors are
 * printed and swallowed, so callers see -1, an empty or partial list, or a partial delete.
 */
package com.fenbebex.boost.clean.doc;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.fenbebex.boost.clean.model.ClipInfo;

import java.util.ArrayList;
import java.util.List;

public class ClipboardDBUtils {

    /**
     * Builds a new helper on each call; the caller must close the returned database.
     */
    public static synchronized SQLiteDatabase getSQLiteDatabase(Context context) {
       return new ClipboardDBOpenHelper(context).getWritableDatabase();
    }

    /**
     * Returns the new row's _id, or -1 when the insert failed.
     */
    public static synchronized long addInfo(Context context, String text, long time) {
        SQLiteDatabase db = null;
        try {
            db = getSQLiteDatabase(context);
            // Bound parameters keep the text out of the SQL string, so quotes in clipboard text
            // need no escaping.
            SQLiteStatement statement = db.compileStatement("insert into clipboard (text,time) values(?,?)");
            statement.bindString(1, text);
            statement.bindLong(2, time);
            return statement.executeInsert();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return -1;
    }

    public static synchronized List<ClipInfo> getClipInfoList(Context context) {
        List<ClipInfo> list = new ArrayList<>();

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getSQLiteDatabase(context);
            // Descending _id puts the newest rows first, since autoincrement ids grow with each
            // insert.
            cursor = db.rawQuery("select * from clipboard order by _id desc", null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ClipInfo clipInfo = new ClipInfo();
                    clipInfo.id = cursor.getInt(cursor.getColumnIndex("_id"));
                    clipInfo.text = cursor.getString(cursor.getColumnIndex("text"));
                    clipInfo.time = cursor.getLong(cursor.getColumnIndex("time"));
                    list.add(clipInfo);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return list;
    }

    public static synchronized void delete(Context context, List<ClipInfo> list) {
        SQLiteDatabase db = null;
        try {
            db = getSQLiteDatabase(context);
            // Runs one delete per item inside a single try. An error on one row skips the rest of
            // the list, and rows already removed stay removed because no transaction wraps the
            // loop. An empty list opens and closes the database without changes.
            for (ClipInfo clipInfo : list) {
                db.execSQL("delete from clipboard where _id=?", new String[]{String.valueOf(clipInfo.id)});
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
}

/*
 * Static helpers to add, list and delete private album records. getSQLiteDatabase decides where
 * the data lives: under Constants.DB_PATH when external storage is mounted, otherwise in app
 * storage through PrivateAlbumDBOpenHelper. Records written while storage is unmounted therefore
 * land in a different database from those written while it is mounted. Every method opens a fresh
 * connection, closes it in finally and synchronizes on the class; SQL errors are printed and
 * swallowed.
 */
package com.fenbebex.boost.clean.doc;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.fenbebex.boost.clean.model.PrivateFile;
import com.fenbebex.boost.clean.utils.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PrivateAlbumDBUtils {

    public static synchronized SQLiteDatabase getSQLiteDatabase(Context context) {
        SQLiteDatabase db = null;
        // The external database is opened directly rather than through the helper, so this branch
        // creates the schema itself.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // mkdirs creates any missing parent folders, since openOrCreateDatabase needs the
            // folder to exist.
            if (!new File(Constants.DB_PATH).exists()) {
                new File(Constants.DB_PATH).mkdirs();
            }
            // DB_PATH is joined to the file name with no separator in between, so it is expected
            // to end with one.
            db = SQLiteDatabase.openOrCreateDatabase(Constants.DB_PATH + PrivateAlbumDBOpenHelper.SqLiteName, null);
            // A newly created file reports version 0, so the table is created and the version set
            // to 1 only once; later opens skip this. The statement must match
            // PrivateAlbumDBOpenHelper.onCreate so that both locations share one schema.
            if (db.getVersion() != 1) {
                String sql = "create table if not exists private_album (_id INTEGER PRIMARY KEY AUTOINCREMENT,type INTEGER,title TEXT,old_path TEXT,now_path TEXT,suffix TEXT,thumb TEXT)";
                db.execSQL(sql);
                db.setVersion(1);
            }
        } else {
            db = new PrivateAlbumDBOpenHelper(context).getWritableDatabase();
        }
        return db;
    }

    public static synchronized void addInfo(Context context, PrivateFile privateFile) {
        SQLiteDatabase db = null;
        try {
            db = getSQLiteDatabase(context);
            // The group field is stored in the title column and read back into group by getList.
            // The argument order must follow the column list.
            db.execSQL("insert into private_album (type,title,old_path,now_path,suffix,thumb) values(?,?,?,?,?,?)",
                    new Object[]{privateFile.type, privateFile.group, privateFile.oldPath, privateFile.nowPath, privateFile.suffix, privateFile.thumb});
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public static synchronized List<PrivateFile> getList(Context context, int type) {
        List<PrivateFile> list = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getSQLiteDatabase(context);
            // Filters by type and returns the newest rows first by _id. type is set from the
            // argument rather than read from the row.
            cursor = db.rawQuery("select * from private_album where type=? order by _id desc", new String[]{String.valueOf(type)});
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    PrivateFile privateFile = new PrivateFile();
                    privateFile.id = cursor.getInt(cursor.getColumnIndex("_id"));
                    privateFile.type = type;
                    privateFile.oldPath = cursor.getString(cursor.getColumnIndex("old_path"));
                    privateFile.nowPath = cursor.getString(cursor.getColumnIndex("now_path"));
                    privateFile.group = cursor.getString(cursor.getColumnIndex("title"));
                    privateFile.suffix = cursor.getString(cursor.getColumnIndex("suffix"));
                    privateFile.thumb = cursor.getString(cursor.getColumnIndex("thumb"));
                    list.add(privateFile);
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

    public static synchronized void delete(Context context, List<PrivateFile> list) {
        SQLiteDatabase db = null;
        try {
            db = getSQLiteDatabase(context);
            // One delete per item; an SQL error stops the loop and leaves earlier deletions in
            // place.
            for (PrivateFile file : list) {
                db.execSQL("delete from private_album where _id=?", new String[]{String.valueOf(file.id)});
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public static synchronized void delete(Context context, PrivateFile privateFile) {
        SQLiteDatabase db = null;
        try {
            db = getSQLiteDatabase(context);
            // Removes the row whose _id equals privateFile.id; an id that matches no row changes
            // nothing.
            db.execSQL("delete from private_album where _id=?", new String[]{String.valueOf(privateFile.id)});
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
}

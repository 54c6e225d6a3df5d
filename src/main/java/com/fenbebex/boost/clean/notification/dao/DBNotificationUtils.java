/*
 * Gives single-instance access to notifications.db for stored notifications and for the quiet-app
 * whitelist. Each method opens its own DBNotificationHelper and writable database, runs its SQL,
 * and closes the cursor, database and helper in a finally block, so no connection outlives a call.
 * Methods marked synchronized take the singleton's lock and so do not overlap one another. Every
 * method that adds or deletes notification rows then broadcasts
 * ACTION_UPDATE_LOCKER_MESSAGE_COUNT, even when the SQL failed or changed nothing. Whitelist
 * changes send no broadcast.
 */
package com.fenbebex.boost.clean.notification.dao;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.fenbebex.boost.clean.notification.model.NotificationChild;

import java.util.ArrayList;

public class DBNotificationUtils {
    private static DBNotificationUtils instance;
    /**
     * Creates the instance on first use; the class lock makes sure concurrent first calls still
     * share one object.
     */
    public static synchronized DBNotificationUtils getInstance(){
        if(instance == null){
            instance = new DBNotificationUtils();
        }
        return instance;
    }

    /**
     * Returns the rows newest first, ordered by n_time descending. An empty table gives an empty
     * list. An exception while reading is printed, and the rows read before it are still returned.
     */
    public synchronized ArrayList<NotificationChild> getNotificationInfos(Context context){
        DBNotificationHelper dbHelper = new DBNotificationHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "select * from notifications order by n_time desc";
        Cursor cursor = db.rawQuery(sql, null);
        ArrayList<NotificationChild> notificationInfos = new ArrayList<>();
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    NotificationChild notificationInfo = new NotificationChild();
                    // Each column is looked up by name, so the mapping does not depend on the
                    // column order in the table.
                    notificationInfo.id = cursor.getInt(cursor.getColumnIndex("n_id"));
                    notificationInfo.tag = cursor.getString(cursor.getColumnIndex("n_tag"));
                    notificationInfo.key = cursor.getString(cursor.getColumnIndex("n_key"));
                    notificationInfo.packageName = cursor.getString(cursor.getColumnIndex("n_package"));
                    notificationInfo.title = cursor.getString(cursor.getColumnIndex("n_title"));
                    notificationInfo.content = cursor.getString(cursor.getColumnIndex("n_context"));
                    // time comes back as a long, which is the same value that the add and delete
                    // methods match on.
                    notificationInfo.time = cursor.getLong(cursor.getColumnIndex("n_time"));
                    notificationInfos.add(notificationInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            dbHelper.close();
        }
        return notificationInfos;
    }

    /**
     * Returns the row count from count(*), or 0 if no row comes back or reading fails.
     */
    public  int  getNotificationCount(Context context){
        DBNotificationHelper dbHelper = new DBNotificationHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "select count(*) from notifications";
        Cursor cursor = db.rawQuery(sql, null);
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // The finally block still closes the cursor and the database before this value
                    // reaches the caller.
                    return cursor.getInt(0);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            dbHelper.close();
        }
        return 0;
    }

    /**
     * Treats the pair of package name and time as the identity of a notification. A second call
     * with the same package and the same time, for example one that repeats a posted notification,
     * finds the existing row and inserts nothing.
     */
    public synchronized void addNotificationInfo(Context context, NotificationChild notificationInfo){
        DBNotificationHelper dbHelper = new DBNotificationHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            String sql = "select * from notifications where n_package=? and n_time=? ";
            // The time is bound as its decimal string, for example 1500 becomes "1500", so the
            // lookup compares against that text form of n_time.
            cursor = db.rawQuery(sql, new String[]{notificationInfo.packageName, notificationInfo.time+""});
            if (cursor == null || cursor.getCount() == 0) {
                sql = "insert into notifications (n_id,n_tag,n_key,n_package,n_title,n_context,n_time) values(?,?,?,?,?,?,?)";
                db.execSQL(sql, new Object[]{notificationInfo.id,
                        notificationInfo.tag,
                        notificationInfo.key,
                        notificationInfo.packageName,
                        notificationInfo.title,
                        notificationInfo.content,
                        notificationInfo.time});
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            dbHelper.close();
        }
        // Sent after the connection is closed, so a receiver that counts rows sees the state after
        // this call.
        Intent intent = new Intent("ACTION_UPDATE_LOCKER_MESSAGE_COUNT");
        context.sendBroadcast(intent);

    }

    /**
     * Removes every stored notification from the given package in one statement.
     */
    public synchronized void deleteNotificationInfo(Context context, String packageName){
        DBNotificationHelper dbHelper = new DBNotificationHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            String sql = "delete from notifications where n_package=?";
            db.execSQL(sql, new Object[]{packageName});
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.close();
            dbHelper.close();
        }
        Intent intent = new Intent("ACTION_UPDATE_LOCKER_MESSAGE_COUNT");
        context.sendBroadcast(intent);

    }

    /**
     * Removes the single record that matches on package and time, the same pair that
     * addNotificationInfo uses to detect duplicates.
     */
    public synchronized void deleteNotificationInfo(Context context, NotificationChild notificationChild){
        DBNotificationHelper dbHelper = new DBNotificationHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            String sql = "delete from notifications where n_package=? and n_time=?";
            db.execSQL(sql, new Object[]{notificationChild.packageName, notificationChild.time});
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.close();
            dbHelper.close();
        }
        Intent intent = new Intent("ACTION_UPDATE_LOCKER_MESSAGE_COUNT");
        context.sendBroadcast(intent);
    }

    public synchronized void deleteAll(Context context) {
        DBNotificationHelper dbHelper = new DBNotificationHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            String sql = "delete from notifications";
            // An empty argument array runs the unconditioned delete, which clears every
            // notification row while keeping the table.
            db.execSQL(sql,new Object[]{});
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.close();
            dbHelper.close();
        }
        Intent intent = new Intent("ACTION_UPDATE_LOCKER_MESSAGE_COUNT");
        context.sendBroadcast(intent);
    }

    /**
     * Adds a package to the quiet-app whitelist only if it is not there yet, so repeated calls
     * leave one row per package.
     */
    public synchronized void addQuietWhiteApp(Context context, String packageName){
        DBNotificationHelper dbHelper = new DBNotificationHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            String sql = "select * from quiet_app_white where package_name=? ";
            cursor = db.rawQuery(sql, new String[]{packageName});
            if (cursor == null || cursor.getCount() == 0) {
                sql = "insert into quiet_app_white (package_name) values(?)";
                db.execSQL(sql, new Object[]{packageName});
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            dbHelper.close();
        }
    }

    /**
     * Uses one open database for the whole list and adds each package not yet present. Each insert
     * is committed on its own, so if an SQLException stops the loop partway, the earlier packages
     * stay stored. This method is not synchronized.
     */
    public void addQuietWhiteApps(Context context, ArrayList<String> apps){
        DBNotificationHelper dbHelper = new DBNotificationHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            String sql;
            for (String packageName : apps) {
                // release the cursor of the previous lookup before opening the next one
                if (cursor != null) {
                    cursor.close();
                }
                sql = "select * from quiet_app_white where package_name=? ";
                cursor = db.rawQuery(sql, new String[]{packageName});
                if (cursor == null || cursor.getCount() == 0) {
                    sql = "insert into quiet_app_white (package_name) values(?)";
                    db.execSQL(sql, new Object[]{packageName});
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            dbHelper.close();
        }
    }

    /**
     * Deletes every whitelist row for the package; a package that is not listed leaves the table
     * unchanged.
     */
    public synchronized void deleteQuietWhitetApp(Context context, String packageName){
        DBNotificationHelper dbHelper = new DBNotificationHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            String sql = "delete from quiet_app_white where package_name=?";
            db.execSQL(sql, new Object[]{packageName});
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.close();
            dbHelper.close();
        }
    }

    /**
     * Collects the package_name of every whitelist row. An empty table gives an empty list, and a
     * reading error returns the names gathered before it.
     */
    public ArrayList<String> getQuietWhiteAppInfos(Context context) {
        DBNotificationHelper dbHelper = new DBNotificationHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "select * from quiet_app_white";
        Cursor cursor = db.rawQuery(sql, null);
        ArrayList<String> packageNames = new ArrayList<>();
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    packageNames.add((cursor.getString(cursor.getColumnIndex("package_name"))));
                }
                cursor.moveToFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            dbHelper.close();
        }
        return packageNames;
    }

    /**
     * Reports true when at least one whitelist row has this exact package name, and false when
     * none does or the query fails.
     */
    public boolean isQuietWhiteApp(Context context, String packageName) {
        DBNotificationHelper dbHelper = new DBNotificationHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "select * from quiet_app_white where package_name = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{packageName});
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    return true;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            dbHelper.close();
        }
        return false;
    }


}

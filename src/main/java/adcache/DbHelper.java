/*
 * Opens the adcache.db SQLite file at schema version 1 and creates the ad table on first use.
 * unique_key is the primary key, so AdDao's replace overwrites the row of each ad.
 */
package adcache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The cache's database: one row per ad (its data and its display life cycle).
 */
public class DbHelper extends SQLiteOpenHelper {
    static final String TABLE_AD = "ad";

    public DbHelper(Context context) {
        super(context, "adcache.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AdDao reads and writes these column names as strings, so renaming a column needs both
        // places changed.
        db.execSQL("CREATE TABLE " + TABLE_AD + " (unique_key TEXT PRIMARY KEY, request_id INTEGER, data BLOB,"
                + " weight INTEGER, remain_display INTEGER, remain_click INTEGER, last_display INTEGER, state INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

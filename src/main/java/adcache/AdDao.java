/*
 * Persists ads in DbHelper's ad table. saveAds writes each AdRecord as one row: the data column
 * holds the Java-serialized UnifiedAdData, and the other columns hold the AdItem counters.
 * readRecord rebuilds a record from such a row. queryAds reads every row of a request id and
 * filters them by template, and queryCachedAds narrows that list to unexpired, available records.
 * updateAdItem rewrites only the counter columns of one unique_key. Every method gets its database
 * from the helper at call time instead of holding one.
 */
package adcache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The ad rows: the ad's data (serialized) and its life cycle in columns, keyed by uniqueKey.
 */
public class AdDao {
    private static final String TAG = "AdDao";
    private final DbHelper helper;

    public AdDao(DbHelper helper) {
        this.helper = helper;
    }

    /** Every stored ad of the request id, of the given templates when the list is not empty. */
    public List<AdRecord> queryAds(int requestId, List<Integer> templateTypes) {
        List<AdRecord> records = new ArrayList<AdRecord>();
        // The request_id filter runs in SQL, but the template filter runs in Java after each row
        // is deserialized, because templateType exists only inside the blob.
        Cursor cursor = helper.getReadableDatabase().query(DbHelper.TABLE_AD, null, "request_id=?",
                new String[]{String.valueOf(requestId)}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                AdRecord record = readRecord(cursor);
                // A row whose blob fails to deserialize comes back null and is skipped, so it does
                // not fail the whole query. A null or empty templateTypes keeps every readable
                // row.
                if (record != null && (CollectionUtils.isEmpty(templateTypes)
                        || templateTypes.contains(record.adData.templateType))) {
                    records.add(record);
                }
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    /** The stored ads of the request id that are neither expired nor used up. */
    public List<AdRecord> queryCachedAds(int requestId) {
        List<AdRecord> records = new ArrayList<AdRecord>();
        // Passing null skips the template filter, so every readable row of the request id is
        // checked for expiry and availability.
        for (AdRecord record : queryAds(requestId, null)) {
            if (!record.isExpired() && record.isFresh()) {
                records.add(record);
            }
        }
        return records;
    }

    public void saveAds(List<AdRecord> records) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The whole batch runs in one transaction. If serializing any record throws IOException,
        // setTransactionSuccessful is skipped and endTransaction rolls back every row written so
        // far in this call.
        db.beginTransaction();
        try {
            for (AdRecord record : records) {
                // itemValues supplies the counter columns. The key, request id and blob are added
                // on top so the row is complete for replace.
                ContentValues values = itemValues(record.item);
                values.put("unique_key", record.adData.uniqueKey);
                values.put("request_id", record.adData.requestId);
                values.put("data", serialize(record.adData));
                // replace removes any row with the same unique_key, which is the primary key, and
                // inserts the new one. Saving a record twice therefore leaves one row holding the
                // latest values.
                db.replace(DbHelper.TABLE_AD, null, values);
            }
            db.setTransactionSuccessful();
        } catch (IOException e) {
            Logger.warn(TAG, "saveAds " + e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes by unique_key one statement at a time, outside a transaction. A key with no row is a
     * no-op.
     */
    public void deleteAds(List<UnifiedAdData> ads) {
        SQLiteDatabase db = helper.getWritableDatabase();
        for (UnifiedAdData ad : ads) {
            db.delete(DbHelper.TABLE_AD, "unique_key=?", new String[]{ad.uniqueKey});
        }
    }

    public void updateAdItem(String uniqueKey, AdItem item) {
        // Only weight, counts, last display time and state change; the data blob and request_id
        // stay as saved. Nothing changes when uniqueKey has no row.
        helper.getWritableDatabase().update(DbHelper.TABLE_AD, itemValues(item), "unique_key=?", new String[]{uniqueKey});
    }

    private static ContentValues itemValues(AdItem item) {
        ContentValues values = new ContentValues();
        values.put("weight", item.weight);
        values.put("remain_display", item.remainDisplayCount);
        values.put("remain_click", item.remainClickCount);
        values.put("last_display", item.lastDisplayTime);
        values.put("state", item.getState());
        return values;
    }

    private static AdRecord readRecord(Cursor cursor) {
        UnifiedAdData adData;
        try {
            // getColumnIndex needs the data column in the result set, which queryAds provides by
            // passing a null projection, meaning all columns.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(cursor.getColumnIndex("data"))));
            adData = (UnifiedAdData) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            Logger.warn(TAG, "unreadable row " + e);
            // Returning null tells queryAds to skip this row, for example a blob that
            // ObjectInputStream cannot read back.
            return null;
        }
        // The constructor seeds item.expireTime from adData; the stored columns then overwrite the
        // counters and state.
        AdRecord record = new AdRecord(adData);
        record.item.weight = cursor.getInt(cursor.getColumnIndex("weight"));
        record.item.remainDisplayCount = cursor.getInt(cursor.getColumnIndex("remain_display"));
        record.item.remainClickCount = cursor.getInt(cursor.getColumnIndex("remain_click"));
        record.item.lastDisplayTime = cursor.getLong(cursor.getColumnIndex("last_display"));
        // The stored state is written straight into mState, without going through any AdItem
        // transition.
        record.item.mState = cursor.getInt(cursor.getColumnIndex("state"));
        return record;
    }

    private static byte[] serialize(UnifiedAdData adData) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(adData);
        // Closing flushes the object stream into the byte buffer; taking the bytes before close
        // could miss buffered data.
        out.close();
        return bytes.toByteArray();
    }
}

/*
 * Stores analytics events in one SQLite database per appKey/appSecret pair, with one helper per
 * pair from getInstance. A row keeps the event key and timestamp as columns for the filtered
 * deletes, and the full JSON in data, from which getEvents rebuilds Events that carry the row id.
 * deleteEvents later removes rows by that id. The insert, query and delete methods are
 * synchronized, and each pair has a single helper, so calls on one database run one at a time.
 */
package com.netease.mcount.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.netease.mcount.event.Event;
import com.netease.mcount.util.CommonUtils2;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The events waiting for upload, in an SQLite database of the app, one per appKey/appSecret pair;
 * oldest first by row id.
 */
public class EventStore extends SQLiteOpenHelper {
    /**
     * Keyed by buildKey(appKey, appSecret), such as "k@s"; entries are never removed, so a helper
     * lasts as long as the process.
     */
    private static final Map<String, EventStore> instances = new ConcurrentHashMap<String, EventStore>();

    private static final String TABLE = "events";

    private EventStore(Context context, String key) {
        // The file name is the name-based UUID of the key's UTF-8 bytes, so the same pair always
        // reopens the same fixed-length file name; schema version 1.
        super(context, "mcount_events_" + UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)) + ".db", null, 1);
    }

    public static EventStore getInstance(Context context, String appKey, String appSecret) {
        String key = CommonUtils2.buildKey(appKey, appSecret);

        // The check without the lock is fast, and the second check under the lock stops two racing
        // threads from each creating a helper for the same key.
        if (!instances.containsKey(key)) {
            synchronized (instances) {
                if (!instances.containsKey(key)) {
                    // The application context is passed on because the helper outlives any
                    // Activity that asked for it.
                    instances.put(key, new EventStore(context.getApplicationContext(), key));
                }
            }
        }

        return instances.get(key);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids rising and never reused, so ordering by id gives insertion
        // order.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, event_key TEXT NOT NULL, timestamp INTEGER NOT NULL, data TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change discards all waiting events instead of migrating them.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public synchronized void insert(Event event) throws JSONException {
        ContentValues values = new ContentValues();
        values.put("event_key", event.getEventKey());
        values.put("timestamp", event.getTimestamp());
        values.put("data", event.toJson().toString());

        getWritableDatabase().insertOrThrow(TABLE, null, values);
    }

    public synchronized long count() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE);
    }

    public synchronized void deleteOldest(long number) {
        // Removes the rows with the lowest ids: with ids 5..14 and number 3, rows 5, 6 and 7 go; 0
        // removes none.
        getWritableDatabase().execSQL("DELETE FROM " + TABLE + " WHERE id IN (SELECT id FROM " + TABLE + " ORDER BY id LIMIT ?)",
                new Object[]{number});
    }

    /**
     * Deletes the events stamped before the given time, in ms.
     */
    public synchronized void deleteBefore(long timeMillis) {
        getWritableDatabase().delete(TABLE, "timestamp < ?", new String[]{String.valueOf(timeMillis)});
    }

    /**
     * The oldest events, at most the given number; a row that cannot be read is left out.
     */
    public synchronized List<Event> getEvents(int number) {
        List<Event> events = new ArrayList<Event>();

        // Ordered by id with LIMIT number, so a batch is the oldest rows; the cursor closes when
        // the try block ends.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"id", "data"}, null, null, null, null, "id",
                String.valueOf(number))) {
            while (cursor.moveToNext()) {
                try {
                    events.add(Event.fromJson(cursor.getLong(0), new JSONObject(cursor.getString(1))));
                } catch (JSONException e) {
                    // A skipped row stays in the table, where count() still counts it and
                    // deleteOldest can still reach it.
                    CommonUtils2.logException(e);
                }
            }
        }

        return events;
    }

    public synchronized void deleteEvents(List<Event> events) {
        SQLiteDatabase db = getWritableDatabase();

        // One transaction: endTransaction in finally commits only if setTransactionSuccessful ran,
        // and otherwise every delete in the batch is rolled back.
        db.beginTransaction();
        try {
            for (Event event : events) {
                db.delete(TABLE, "id = ?", new String[]{String.valueOf(event.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void deleteByEventKey(String eventKey) {
        getWritableDatabase().delete(TABLE, "event_key = ?", new String[]{eventKey});
    }

    public synchronized void clear() {
        getWritableDatabase().delete(TABLE, null, null);
    }
}
